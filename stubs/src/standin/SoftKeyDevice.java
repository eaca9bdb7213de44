/*
 * MicroEmulator's default phone for LocViewer's runs (see README), with its soft keys working as on
 * the phones LocViewer was written for:
 * - on a full-screen Canvas they give the screen's commands; MicroEmulator itself hands them to
 *   keyPressed there, which leaves the commands of LocViewer's full-screen screens out of reach;
 * - a command chosen from the Menu reaches the screen once that screen is shown again, as with a
 *   phone's menu, which lies over the screen. MicroEmulator's own menu is a screen of its own and
 *   delivers the command while it is still the current one, where LocViewer's screens take the
 *   current one as the screen to go back to. That menu is kept, as the mouse opens it past the
 *   input method; only what it does with the choice is replaced;
 * - a choice in a popup ChoiceGroup and a move of an interactive Gauge reach the Form's
 *   ItemStateListener. MicroEmulator tells the Form of a popup choice while the popup still covers
 *   it, when the Form has no focused item, so it tells nobody; of a Gauge it tells nothing.
 * Start it with --device standin.SoftKeyDevice.
 */
package standin;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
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
            if (command == CommandManager.CMD_MENU && display != null && display.isFullScreenMode()) {
                CommandManager.getInstance().commandAction(command);
            } else if (command != null && display != null && display.isFullScreenMode()) {
                display.commandAction(command, display.getCurrent());
            } else {
                if (display != null) {
                    tellPopupChoice(display, display.getCurrent());
                    tellGaugeMoves(display.getCurrent());
                }
                super.buttonPressed(button, keyChar);
            }
        }
    };

    private boolean menuChoiceSet;

    /** MicroEmulator's keys reach the phone through the device's input method, this one. */
    public InputMethod getInputMethod() {
        if (!menuChoiceSet && DeviceFactory.getDevice() == this) {
            menuChoiceSet = true;
            setMenuChoice();
        }
        return inputMethod;
    }

    /** Has MicroEmulator's menu, made now or later, hand the chosen command on as menuChoice does. */
    private static void setMenuChoice() {
        CommandListener choice = SoftKeyDevice::menuChoice;
        try {
            field(CommandManager.class, "menuCommandListener").set(CommandManager.getInstance(), choice);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List menu = (List) fieldOf(CommandManager.getInstance(), "menuList");
        if (menu != null) {
            menu.setCommandListener(choice);
        }
    }

    /**
     * MicroEmulator's menu: the chosen command reaches the screen once it is shown again. It is
     * read first: the screen, once shown, fills the menu anew.
     */
    private static void menuChoice(Command chosen, Displayable menu) {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        final Displayable screen = (Displayable) fieldOf(CommandManager.getInstance(), "previous");
        Vector<?> commands = (Vector<?>) fieldOf(CommandManager.getInstance(), "menuCommands");
        final Command command = (Command) commands.elementAt(((List) menu).getSelectedIndex());
        display.setCurrent(screen);
        if (chosen.getCommandType() != Command.BACK) {
            when(() -> display.getCurrent() == screen, () -> display.commandAction(command, screen));
        }
    }

    /** Has a ChoiceGroup's popup tell its Form of the choice once the Form is shown again. */
    private static void tellPopupChoice(final DisplayAccess display, final Displayable popup) {
        try {
            Field listenerField = field(Displayable.class, "listener");
            final CommandListener listener = (CommandListener) listenerField.get(popup);
            if (listener == null || !listener.getClass().getName().equals("javax.microedition.lcdui.ChoiceGroup$ImplicitListener")) {
                return;
            }
            final ChoiceGroup group = (ChoiceGroup) field(listener.getClass(), "this$0").get(listener);
            listenerField.set(popup, (CommandListener) (command, list) -> {
                listener.commandAction(command, list);
                when(() -> display.getCurrent() != list, group::notifyStateChanged);
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells the Form of each Gauge that the key about to be handled moves. */
    private static void tellGaugeMoves(Displayable screen) {
        if (!(screen instanceof Form)) {
            return;
        }
        Form form = (Form) screen;
        int[] values = new int[form.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = form.get(i) instanceof Gauge ? ((Gauge) form.get(i)).getValue() : 0;
        }
        new Thread(() -> {
            for (int i = 0; i < 10; i++) {
                pause();
            }
            for (int i = 0; i < values.length && i < form.size(); i++) {
                if (form.get(i) instanceof Gauge && ((Gauge) form.get(i)).getValue() != values[i]) {
                    form.get(i).notifyStateChanged();
                }
            }
        }).start();
    }

    /** Runs the action on a thread of its own once ready holds, or after 2 s at the latest. */
    private static void when(BooleanSupplier ready, Runnable action) {
        new Thread(() -> {
            for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
                pause();
            }
            action.run();
        }).start();
    }

    /** The field of that name that the type declares, opened to this class. */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object fieldOf(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
