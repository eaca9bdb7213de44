package unnamed;

import de.zentevia.midlet.AbstractMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows a simple Yes/No form for the specified Command and passes the answer on to a listener.
 */
public final class ConfirmForm extends Form implements CommandListener {

    /**
     * The parent midlet that contains this dialog.
     */
    private AbstractMIDlet midlet;

    /**
     * The command to be confirmed.
     */
    private Command command;

    /**
     * The listener notified of the answer.
     */
    private ConfirmListener listener;

    /**
     * Constructs a form with the options yes and no.
     * 
     * @param title The title of this form
     * @param text The text shown in the form
     * @param m The parent midlet
     * @param command the command to be confirmed
     * @param listener the listener to notify when the answer is yes or no
     */
    public ConfirmForm (String title, String text, AbstractMIDlet m, Command command, ConfirmListener listener) {
        super(title);
        midlet = m;
        this.command = command;
        this.listener = listener;
        setCommandListener(midlet);
        // No is a CANCEL command and Yes an OK command; only the command type decides the answer.
        addCommand(new Command(Messages.getString("LABEL_NO"), Command.CANCEL, 1));
        addCommand(new Command(Messages.getString("LABEL_YES"), Command.OK, 2));
        append(text);
    }

    public final void commandAction (Command c, Displayable d) {
        try {
            // Any command of type OK counts as yes; every other type counts as no.
            listener.answered(command, c.getCommandType() == Command.OK);
        } catch (Exception e) {
            // Listener errors are shown through the midlet instead of propagating to the caller.
            midlet.showError(e.toString());
            e.printStackTrace();
        }
    }
}
