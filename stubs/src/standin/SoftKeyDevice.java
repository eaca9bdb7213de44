/*
 * MicroEmulator's default phone for LocViewer's runs (see README), with one change: its soft keys
 * give a full-screen Canvas its commands, as the phones LocViewer was written for do. MicroEmulator
 * itself hands soft keys to keyPressed there, which leaves the commands of LocViewer's full-screen
 * screens (GPS data, map, stored map) out of reach. Start it with --device standin.SoftKeyDevice.
 */
package standin;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class SoftKeyDevice extends J2SEDevice {
    private final J2SEInputMethod inputMethod = new J2SEInputMethod() {
        public void buttonPressed(J2SEButton button, char keyChar) {
            MIDletAccess midlet = MIDletBridge.getMIDletAccess();
            DisplayAccess display = midlet == null ? null : midlet.getDisplayAccess();
            Command command = button instanceof SoftButton ? ((SoftButton) button).getCommand() : null;
            if (command != null && display != null && display.isFullScreenMode()) {
                if (command.equals(CommandManager.CMD_MENU)) {
                    CommandManager.getInstance().commandAction(command);
                } else {
                    display.commandAction(command, display.getCurrent());
                }
                return;
            }
            super.buttonPressed(button, keyChar);
        }
    };

    /** MicroEmulator's keys reach the phone through the device's input method, this one. */
    public InputMethod getInputMethod() {
        return inputMethod;
    }
}
