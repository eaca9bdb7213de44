/*
 * The form remembers the list screen that is current when it is built and returns to it after any
 * command. The blank first data-source entry and the two number fields, which go through
 * CoordinateUtils.parseNullableDouble, become the filter arguments.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Filter form for deleting maps by data source and two threshold comparisons. OK hands the filter
 * to StoredMapsList.deleteMatching.
 */
public final class DeleteMapsForm extends Form implements CommandListener
{

    private LocViewer app;

    private StoredMapsList storedMapsList;

    private ChoiceGroup dataSource;

    private ChoiceGroup operationX;

    private TextField valueX;

    private ChoiceGroup operationY;

    private TextField valueY;

    public DeleteMapsForm(LocViewer app)
    {
        super(Messages.getString("TITLE_DELETE_MAPS"));

        this.app = app;
        // Assumes the current screen is the StoredMapsList that opened this form; any other screen
        // makes this cast throw ClassCastException, and the constructor does not catch it.
        this.storedMapsList = (StoredMapsList) Display.getDisplay(app).getCurrent();

        try
        {
            buildForm();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void buildForm() throws Exception
    {
        this.dataSource = new ChoiceGroup(Messages.getString("LABEL_DATA_SOURCE"), Choice.POPUP, DefaultOptions.services, null);
        // A blank entry at index 0, selected by default, stands for no data-source filter;
        // commandAction turns it into null.
        this.dataSource.insert(0, "", null);
        this.dataSource.setSelectedIndex(0, true);

        this.operationX = new ChoiceGroup(Messages.getString("LABEL_OPERATION_X"), Choice.POPUP, new String[] { "<", ">" }, null);
        this.valueX = new TextField(Messages.getString("LABEL_X"), null, 9, TextField.DECIMAL);

        this.operationY = new ChoiceGroup(Messages.getString("LABEL_OPERATION_Y"), Choice.POPUP, new String[] { "<", ">" }, null);
        this.valueY = new TextField(Messages.getString("LABEL_Y"), null, 8, TextField.DECIMAL);

        // Command events are delivered to the app object rather than straight to this form's
        // commandAction.
        setCommandListener(this.app);
        addCommand(new Command(Messages.getString("LABEL_OK"), Command.OK, 1));
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 2));

        append(this.dataSource);
        append(this.operationX);
        append(this.valueX);
        append(this.operationY);
        append(this.valueY);
    }

    public final void commandAction(Command c, Displayable d)
    {
        try
        {
            // Only OK deletes anything; other commands, such as BACK, skip this block.
            if (c.getCommandType() == Command.OK)
            {
                String dataSource = this.dataSource.getString(this.dataSource.getSelectedIndex());
                if (dataSource.length() == 0)
                {
                    dataSource = null;
                }
                this.storedMapsList.deleteMatching( //
                        dataSource, //
                        parseOperator(this.operationX),
                        CoordinateUtils.parseNullableDouble(this.valueX.getString()),
                        parseOperator(this.operationY),
                        CoordinateUtils.parseNullableDouble(this.valueY.getString())
                        );
            }
            // Runs for OK and for every other command, so both return to the list, which
            // deleteMatching has already rebuilt after OK.
            Display.getDisplay(this.app).setCurrent(this.storedMapsList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the chosen symbol to an operator code: "<" gives 1, ">" gives 2, and anything else
     * gives 0.
     */
    private static int parseOperator(ChoiceGroup operationChoice)
    {
        int op = 0;
        String opStr = operationChoice.getString(operationChoice.getSelectedIndex());
        if (opStr.equals("<"))
        {
            op = 1;
        }
        else if (opStr.equals(">"))
        {
            op = 2;
        }
        return op;
    }

}
