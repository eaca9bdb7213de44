/*
 * Lists the map store's record keys and lets the user open a map, delete one, delete a filtered
 * range or delete all. Each entry's text starts with the numeric record id before a '/', and
 * getSelectedMapId parses it to reach the store. Single and full deletes go through a ConfirmForm,
 * which calls answered with the command that opened it. Range deletes go through DeleteMapsForm,
 * which calls deleteMatching. The title shows the store's record count and is refreshed after each
 * change.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class StoredMapsList extends List implements CommandListener, ConfirmListener
{

    private LocViewer app;

    private Displayable previousDisplayable;

    private Command deleteCommand;

    private Command deleteRangeCommand;

    private Command deleteAllCommand;

    public StoredMapsList(LocViewer app)
    {
        // An implicit list, so choosing an entry fires List.SELECT_COMMAND.
        super(null, Choice.IMPLICIT);

        this.app = app;
        this.previousDisplayable = Display.getDisplay(app).getCurrent();

        try
        {
            createCommands();
            reloadMaps();
            updateTitle();
        }
        catch (IllegalArgumentException rse)
        {
            // An IllegalArgumentException reaches the caller; any other failure during setup is
            // only printed.
            throw rse;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void createCommands() throws Exception
    {
        setCommandListener(app);
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 1));

        this.deleteCommand = new Command(Messages.getString("LABEL_DELETE"), Command.ITEM, 2);
        addCommand(this.deleteCommand);

        this.deleteRangeCommand = new Command(Messages.getString("LABEL_DELETE_RANGE"), Command.SCREEN, 3);
        addCommand(this.deleteRangeCommand);

        this.deleteAllCommand = new Command(Messages.getString("LABEL_DELETE_ALL"), Command.SCREEN, 4);
        addCommand(this.deleteAllCommand);
    }

    public final void commandAction(Command c, Displayable d)
    {
        try
        {
            if (c == List.SELECT_COMMAND)
            {
                int mapId = getSelectedMapId();
                if (mapId != -1)
                {
                    // The viewer is built while this list is still current, so MapViewer's
                    // constructor can keep it as the screen to return to.
                    Display.getDisplay(app).setCurrent( //
                            new MapViewer(app, app.getMapStore().getRecord(mapId)));
                }
            }
            else if (c.getCommandType() == Command.BACK)
            {
                Display.getDisplay(app).setCurrent(this.previousDisplayable);
            }
            else if (c == this.deleteCommand)
            {
                Display.getDisplay(app).setCurrent( //
                        new ConfirmForm( //
                                Messages.getString("TITLE_DELETE_MAP"),
                                Messages.format("TEXT_DELETE_MAP", new Object[] { new Integer(getSelectedMapId()) }),
                                this.app, c, this));
            }
            else if (c == this.deleteRangeCommand)
            {
                // DeleteMapsForm likewise takes the current screen as its list, so it is built
                // before setCurrent switches away.
                Display.getDisplay(app).setCurrent(new DeleteMapsForm(this.app));
            }
            else if (c == this.deleteAllCommand)
            {
                Display.getDisplay(app).setCurrent( //
                        new ConfirmForm(Messages.getString("TITLE_DELETE_ALL"), Messages.getString("TEXT_DELETE_ALL_MAPS"), this.app, c, this));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void deleteSelected() throws RecordStoreException
    {
        int selected = getSelectedMapId();
        if (selected != -1)
        {
            // The store record is deleted first, then the list row at the same selected index.
            this.app.getMapStore().deleteRecord(selected);
            super.delete(super.getSelectedIndex());
            updateTitle();
        }
    }

    public final void deleteMatching(String dataSource, int xOp, Double x, int yOp, Double y) throws IOException, RecordStoreException
    {
        this.app.getMapStore().deleteMatching(dataSource, xOp, x, yOp, y);
        // After a filtered delete the rows are rebuilt from the store, because any number of them
        // may be gone.
        super.deleteAll();
        reloadMaps();
        updateTitle();
    }

    private void deleteAllMaps() throws RecordStoreException
    {
        this.app.getMapStore().clearRecords();
        super.deleteAll();
        updateTitle();
    }

    private int getSelectedMapId() throws NumberFormatException
    {
        int selected = super.getSelectedIndex();
        if (selected != -1)
        {
            String entry = super.getString(selected);
            // Relies on each entry having a '/' after its id; for example, "17/..." yields 17.
            return Integer.parseInt(entry.substring(0, entry.indexOf('/')));
        }
        else
        {
            return -1;
        }
    }

    private void updateTitle() throws RecordStoreNotOpenException
    {
        setTitle(Messages.format("TITLE_STORED_MAPS", new Integer[] { new Integer(this.app.getMapStore().getRecordCount()) }));
    }

    private void reloadMaps() throws IOException, RecordStoreException
    {

        // Appends without clearing; every caller starts from an empty list, either a new one or
        // one just passed to deleteAll.
        for (Enumeration eMaps = this.app.getMapStore().listRecordKeys(); eMaps.hasMoreElements();)
        {
            super.append((String) eMaps.nextElement(), null);
        }

    }

    /**
     * Called from ConfirmForm with the command that opened it. A refusal changes nothing, and
     * either answer returns to this list.
     */
    public final void answered(Command c, boolean confirm) throws Exception
    {
        if (confirm)
        {
            if (c == this.deleteCommand)
            {
                deleteSelected();
            }
            else if (c == this.deleteAllCommand)
            {
                deleteAllMaps();
            }
        }
        Display.getDisplay(this.app).setCurrent(this);
    }
}
