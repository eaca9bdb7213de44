package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the answer of a ConfirmForm: the command that was to be confirmed and whether the
 * answer was yes.
 */
public interface ConfirmListener {
    void answered(Command command, boolean confirmed) throws Exception;
}
