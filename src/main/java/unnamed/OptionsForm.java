/*
 * Edits the app's RecordSettings in a form whose items change with the selections. A baud-rate
 * choice sits under the scheme only for comm schemes, and a correction-value field sits under the
 * correction mode only in manual mode. schemeIds runs parallel to schemeGroup and holds the
 * connection scheme id for each entry found by location API, Bluetooth and comm-port detection.
 * loadOptions fills the items from settings or their defaults, and the item listener keeps the
 * layout and URL editability in step. OK writes the values back and tells the app whether anything
 * changed and whether a reconnect is needed.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener, ItemStateListener
{

    /**
     * Base label for the gauge; the current percentage is appended to it wherever the value is
     * shown.
     */
    private static final String lightingLabel = Messages.getString("LABEL_LIGHTING_LEVEL");

    private LocViewer app;

    /**
     * The screen that is current at construction, shown again on OK and Back.
     */
    private Displayable previousDisplayable;

    private ChoiceGroup schemeGroup;

    private ChoiceGroup baudrateGroup;

    private Gauge lightingGauge;

    private ChoiceGroup dataSourceGroup;

    private ChoiceGroup unitGroup;

    private ChoiceGroup corrModeGroup;

    private TextField corrValueField;

    private TextField urlField;

    /**
     * Read from settings in loadOptions and written back on OK; no item on the form edits it.
     */
    private String mapScale;

    /**
     * Scheme ids in the same order as schemeGroup's entries, so a selected index maps straight to
     * its id.
     */
    private Vector schemeIds;

    /**
     * True while baudrateGroup is part of the form, so insert and delete happen only on a change
     * of state.
     */
    private boolean baudrateShown;

    /**
     * True while corrValueField is part of the form, used the same way as baudrateShown.
     */
    private boolean corrValueShown;

    public OptionsForm(LocViewer app)
    {
        super(Messages.getString("TITLE_OPTIONS"));

        this.app = app;
        this.previousDisplayable = Display.getDisplay(app).getCurrent();

        try
        {
            buildForm();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Fills the items from the stored settings, not the defaults.
        loadOptions(false);
        setItemStateListener(this);

    }

    private void buildForm() throws Exception
    {
        this.schemeIds = new Vector();

        this.schemeGroup = new ChoiceGroup(Messages.getString("LABEL_SCHEME"), Choice.POPUP);
        // Each detected connection type adds an id to schemeIds and a label to schemeGroup in the
        // same step, which keeps the two aligned by index.
        if (DeviceDetector.hasSystemProperty("microedition.location.version"))
        {
            this.schemeIds.addElement("loc");
            this.schemeGroup.append(Messages.getString("ELEMENT_SCHEME_LOCATION"), null);
        }
        if (DeviceDetector.hasBluetooth())
        {
            this.schemeIds.addElement("btspp");
            this.schemeGroup.append(Messages.getString("ELEMENT_SCHEME_BTSPP"), null);
        }

        Enumeration commPorts = DeviceDetector.getCommPorts();
        while (commPorts.hasMoreElements())
        {
            String portId = (String) commPorts.nextElement();
            // Comm ids carry the port name after "comm:"; on OK the selected rate is appended
            // after ";baudrate=".
            this.schemeIds.addElement("comm:" + portId);
            this.schemeGroup.append(Messages.format("ELEMENT_SCHEME_COMM", new Object[] { portId }), null);
        }

        this.baudrateGroup = new ChoiceGroup(Messages.getString("LABEL_BAUDRATE"), Choice.POPUP, RecordSettings.BAUD_RATES, null);

        // Interactive gauge from 0 to 100, read as a lighting percentage.
        this.lightingGauge = new Gauge(lightingLabel, true, 100, 0);

        this.dataSourceGroup = new ChoiceGroup(Messages.getString("LABEL_DATA_SOURCE"), Choice.POPUP, DefaultOptions.services, null);

        this.unitGroup = new ChoiceGroup(Messages.getString("LABEL_UNIT"), Choice.POPUP, new String[] { "km/h", "kn" }, null);

        this.corrModeGroup = new ChoiceGroup(Messages.getString("LABEL_CORR_MODE"), Choice.POPUP, //
                new String[] { Messages.getString("ELEMENT_MODE_NONE"), Messages.getString("ELEMENT_MODE_AUTO"), Messages.getString("ELEMENT_MODE_MANU") }, null);

        this.corrValueField = new TextField(Messages.getString("LABEL_CORR_VALUE"), null, 7, TextField.DECIMAL);

        this.urlField = new TextField(Messages.getString("LABEL_URL"), null, 80, //
                TextField.URL | TextField.UNEDITABLE);

        setCommandListener(this.app);
        addCommand(new Command(Messages.getString("LABEL_OK"), Command.OK, 1));
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 2));
        addCommand(new Command(Messages.getString("LABEL_DEFAULT"), Command.SCREEN, 3));

        // baudrateGroup and corrValueField are not appended here; they are inserted under their
        // controlling choice when needed.
        append(this.schemeGroup);
        DeviceDetector.getInstance();
        // The gauge is added only where the Nokia DeviceControl class exists, but commandAction
        // and loadOptions read and set it either way.
        if(DeviceDetector.hasClass("com.nokia.mid.ui.DeviceControl")) append(lightingGauge);
        append(this.dataSourceGroup);
        append(this.unitGroup);
        append(this.corrModeGroup);
        append(this.urlField);

    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            boolean optionsChanged = false;
            boolean requiresReconnect = false;

            RecordSettings settings = this.app.getOptions();
            // Settings keys used here: 2 scheme, 3 URL, 4 lighting, 8 data source, 9 unit, 10
            // correction mode, 11 correction value, 12 map scale.
            String oldScheme = settings.getString(2, false);
            String oldUnit = settings.getString(9, false);
            int oldCorrMode = settings.getInt(10, false);
            String oldCorrValue = settings.getString(11, false);

            //Set new values only, if selection is present
            String newScheme = null;
            // The index is -1 when no scheme was detected, and then the stored scheme is left
            // alone.
            int schemeIndex = this.schemeGroup.getSelectedIndex();
            if (schemeIndex != -1)
            {
                newScheme = (String) this.schemeIds.elementAt(schemeIndex);
                if (newScheme.startsWith("comm"))
                {
                    // For example, port COM1 with rate string 9600 selected gives
                    // "comm:COM1;baudrate=9600".
                    newScheme = newScheme + ";baudrate=" + this.baudrateGroup.getString(this.baudrateGroup.getSelectedIndex());
                }
            }

            // Index 1 is "kn"; any other selection counts as km/h.
            String newUnit = this.unitGroup.isSelected(1) ? "kn" : "km/h";

            // The index order matches the mode labels: 0 none, 1 auto, 2 manual.
            int newCorrMode = this.corrModeGroup.getSelectedIndex();
            String newCorrValue = this.corrValueField.getString();

            String newUrl = this.urlField.getString();

            // scheme
            if (newScheme != null && !newScheme.equals(oldScheme))
            {
                // Only a scheme change sets requiresReconnect.
                settings.setString(2, newScheme);
                optionsChanged = true;
                requiresReconnect = true;
            }

            // unit
            if (!newUnit.equals(oldUnit))
            {
                settings.setString(9, newUnit);
                optionsChanged = true;
            }

            // corr mode
            if (newCorrMode != oldCorrMode)
            {
                settings.setInt(10, newCorrMode);
                optionsChanged = true;
            }

            // corr value (manually specified)
            if ((newCorrMode == 2) && !newCorrValue.equals(oldCorrValue))
            {
                // The value is saved only in manual mode; in other modes the field is hidden and
                // the stored value is kept.
                settings.setString(11, newCorrValue);
                optionsChanged = true;
            }

            // lighting level
            settings.setInt(4, this.lightingGauge.getValue());

            // custom data source
            settings.setString(8, this.dataSourceGroup.getString(this.dataSourceGroup.getSelectedIndex()));

            // url/bdaddr
            settings.setString(3, newUrl);

            // map scale
            settings.setString(12, this.mapScale);

            // Lighting, data source, URL and map scale are written every time but never set
            // optionsChanged.
            this.app.notifyOptionsChange(optionsChanged, requiresReconnect);
            Display.getDisplay(this.app).setCurrent(this.previousDisplayable);
        }
        else if (c.getCommandType() == Command.BACK)
        {
            // restore the stored lighting level
            DeviceDetector.getInstance().setLights(this.app.getOptions().getInt(4, false));
            Display.getDisplay(this.app).setCurrent(this.previousDisplayable);
        }
        else if (c.getCommandType() == Command.SCREEN)
        {
            // The SCREEN command is Default. It reloads every item from default values without
            // saving them, and OK is still needed to store them. The listener is detached during
            // the reload and attached again afterwards.
            setItemStateListener(null);
            loadOptions(true);
            setItemStateListener(this);
        }
    }

    public final void itemStateChanged(Item item)
    {
        if (item == this.schemeGroup)
        {
            // Relies on schemeIds matching schemeGroup's order.
            String schemeId = (String) this.schemeIds.elementAt(this.schemeGroup.getSelectedIndex());

            if (schemeId.startsWith("comm"))
            {
                if (!this.baudrateShown)
                {
                    insert(indexOfItem(this.schemeGroup) + 1, this.baudrateGroup);
                    this.baudrateShown = true;
                }
                // Switching to a comm scheme always resets the rate to entry 3 of BAUD_RATES,
                // which is also the fallback in loadOptions.
                this.baudrateGroup.setSelectedIndex(3, true);
            }
            else
            {
                if (this.baudrateShown)
                {
                    delete(indexOfItem(this.baudrateGroup));
                    this.baudrateShown = false;
                }
            }

            // Any scheme change clears the URL, and the field is editable only for btspp schemes.
            this.urlField.setString("");
            if (((String) this.schemeIds.elementAt(this.schemeGroup.getSelectedIndex())).startsWith("btspp"))
            {
                this.urlField.setConstraints(this.urlField.getConstraints() & ~TextField.UNEDITABLE);
            }
            else
            {
                this.urlField.setConstraints(this.urlField.getConstraints() | TextField.UNEDITABLE);
            }
        }
        else if (item == this.baudrateGroup)
        {
            // Changing the rate also clears the URL.
            this.urlField.setString("");
        }
        else if (item == this.lightingGauge)
        {
            this.lightingGauge.setLabel(lightingLabel + this.lightingGauge.getValue() + " %");
            // Gauge moves change the lights at once as a preview; Back sets them to the stored
            // level again.
            DeviceDetector.getInstance().setLights(this.lightingGauge.getValue());
        }
        else if (item == this.corrModeGroup)
        {
            if (this.corrModeGroup.getSelectedIndex() == 2)
            {
                if (!this.corrValueShown)
                {
                    insert(indexOfItem(this.corrModeGroup) + 1, this.corrValueField);
                    this.corrValueShown = true;
                }
                // Fills the field with the default correction value (second argument true), not
                // the stored one.
                this.corrValueField.setString(this.app.getOptions().getString(11, true));
            }
            else if (this.corrValueShown)
            {
                delete(indexOfItem(this.corrValueField));
                this.corrValueShown = false;
            }
        }
    }

    /**
     * Sets every item from settings, or from their defaults when defaultValues is true, and
     * inserts or removes the baud-rate and correction items to match.
     */
    private void loadOptions(boolean defaultValues)
    {
        RecordSettings settings = this.app.getOptions();

        String fullSchemeId = settings.getString(2, defaultValues);
        String schemeId = fullSchemeId;

        String baudrate = null;

        // Stored scheme ids may carry options after ';', and only the part before it is matched
        // against schemeIds.
        int split = schemeId.indexOf(';');
        if (split >= 0)
        {
            schemeId = fullSchemeId.substring(0, split);
        }

        int selectIndex = this.schemeIds.indexOf(schemeId);
        // An id not offered on this device leaves the current selection unchanged.
        if (selectIndex != -1)
        {
            this.schemeGroup.setSelectedIndex(selectIndex, true);
        }

        if (fullSchemeId.startsWith("comm"))
        {
            // skip ";baudrate="
            baudrate = fullSchemeId.substring(split + 10, fullSchemeId.length());

            // For example, "comm:COM1;baudrate=9600" has ';' at index 9, so the rate starts at
            // index 19 and reads "9600". A rate not found in BAUD_RATES falls back to index 3.
            int baudrateIndex = 3;
            for (int i = 0; i < RecordSettings.BAUD_RATES.length; i++)
            {
                if (baudrate.equals(RecordSettings.BAUD_RATES[i]))
                {
                    baudrateIndex = i;
                    break;
                }
            }
            this.baudrateGroup.setSelectedIndex(baudrateIndex, true);
            insert(indexOfItem(this.schemeGroup) + 1, this.baudrateGroup);
            this.baudrateShown = true;
        }
        else if (this.baudrateShown)
        {
            delete(indexOfItem(this.baudrateGroup));
            this.baudrateShown = false;
        }

        int lightingValue = settings.getInt(4, defaultValues);

        this.lightingGauge.setLabel(lightingLabel + lightingValue + " %");
        this.lightingGauge.setValue(lightingValue);

        String dataSource = settings.getString(8, defaultValues);
        // A data source not found among the services selects the first one.
        int dataSourceIndex = 0;
        for (int i = 0; i < DefaultOptions.services.length; i++)
        {
            if (dataSource.equals(DefaultOptions.services[i]))
            {
                dataSourceIndex = i;
                break;
            }
        }
        this.dataSourceGroup.setSelectedIndex(dataSourceIndex, true);

        // A unit other than the two known strings leaves the selection as it is.
        String mode = settings.getString(9, defaultValues);
        if (mode.equals("km/h"))
        {
            this.unitGroup.setSelectedIndex(0, true);
        }
        else if (mode.equals("kn"))
        {
            this.unitGroup.setSelectedIndex(1, true);
        }

        int corrMode = settings.getInt(10, defaultValues);
        // The mode is used directly as the index: 0 none, 1 auto, 2 manual.
        this.corrModeGroup.setSelectedIndex(corrMode, true);

        if (corrMode == 2)
        {
            this.corrValueField.setString(settings.getString(11, defaultValues));
            insert(indexOfItem(this.corrModeGroup) + 1, this.corrValueField);
            this.corrValueShown = true;
        }
        else
        {
            if (this.corrValueShown)
            {
                delete(indexOfItem(this.corrValueField));
                this.corrValueShown = false;
            }
        }

        // An empty record reads as null, which is an empty field; MicroEmulator's TextField takes "" only.
        String url = settings.getString(3, defaultValues);
        this.urlField.setString(url != null ? url : "");
        if (fullSchemeId.startsWith("btspp"))
        {
            this.urlField.setConstraints(this.urlField.getConstraints() & ~TextField.UNEDITABLE);
        }
        else
        {
            this.urlField.setConstraints(this.urlField.getConstraints() | TextField.UNEDITABLE);
        }

        this.mapScale = settings.getString(12, defaultValues);
    }

    /**
     * Finds an item's position by an identity scan and returns -1 if the item is absent. Insert
     * and delete need the index because the positions shift as the optional items come and go.
     */
    private int indexOfItem(Item item)
    {
        int index = -1;
        for (int i = 0; i < size(); i++)
        {
            if (get(i) == item)
            {
                index = i;
                break;
            }
        }
        return index;
    }

}
