/*
 * Lets the user pick one of four coordinate systems from a single-choice list. On OK it stores the
 * choice as option 13 and hands it to the midlet, then returns to the screen that was current when
 * the form was built.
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

public final class CoordinateSystemForm extends Form implements CommandListener {

    private LocViewer midlet;
    /**
     * Captured at construction; both OK and Back return to it.
     */
    private Displayable previous;
    private ChoiceGroup systemChoice;

    public CoordinateSystemForm(LocViewer app) {
        super(Messages.getString("TITLE_COORDINATE_SYSTEM"));
        midlet = app;
        previous = Display.getDisplay(midlet).getCurrent();
        try {
            // Any failure while building is only printed, so the form is still created.
            buildForm();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildForm() throws Exception {
        // Commands go to the midlet, whose command thread hands them on to commandAction below.
        setCommandListener(midlet);
        addCommand(new Command(Messages.getString("LABEL_OK"), Command.OK, 1));
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 2));

        String[] systemNames = new String[]{
            Messages.getString("ELEMENT_SYSTEM_GEO"),
            Messages.getString("ELEMENT_SYSTEM_UTM"),
            Messages.getString("ELEMENT_SYSTEM_MGRS"),
            Messages.getString("ELEMENT_SYSTEM_CH1903")};
        systemChoice = new ChoiceGroup(null, Choice.EXCLUSIVE, systemNames, null);
        // option 13 holds the coordinate system
        int index = midlet.getOptions().getInt(13, false) - 1;
        // Stored values run from 1 to 4 while list indexes run from 0 to 3, hence the minus one
        // here and the plus one on OK.
        systemChoice.setSelectedIndex(index, true);
        append(systemChoice);
    }

    public void commandAction(Command command, Displayable d) {
        try {
            if (command.getCommandType() == Command.OK) {
                int system = systemChoice.getSelectedIndex() + 1;
                // The option is saved first; then the midlet switches system and is told to
                // refresh.
                midlet.getOptions().setInt(13, system);
                midlet.setSystem(system);
                midlet.notifyUpdate();
            }
            Display.getDisplay(midlet).setCurrent(previous);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
