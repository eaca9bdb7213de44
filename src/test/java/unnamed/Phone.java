package unnamed;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import de.zentevia.locviewer.midlet.LocViewer;

/**
 * MicroEmulator without a window, as its Headless start builds it, running LocViewer from the
 * class path. Its state is static: one phone per test JVM (Surefire forks one per test class).
 */
final class Phone {

    private Phone() {
    }

    /** Starts LocViewer as the emulator starts a MIDlet, with in-memory record stores. */
    static LocViewer start(String... emulatorOptions) {
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final DeviceDisplay[] deviceDisplay = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        deviceDisplay[0] = new J2SEDeviceDisplay(context);
        Common common = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList(emulatorOptions));
        params.addAll(Arrays.asList("--rms", "memory", "--appclassloader", "system", LocViewer.class.getName()));
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        return (LocViewer) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits up to the given time for the condition. */
    static void waitUntil(String what, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits up to the given time for a screen of that type to be shown. */
    static <T> T waitFor(Class<T> type, long millis) throws Exception {
        waitUntil(type.getSimpleName() + " shown", millis, () -> type.isInstance(display().getCurrent()));
        return type.cast(display().getCurrent());
    }

    /** The command of that type and priority on the screen, as its soft keys offer it. */
    static Command command(Displayable screen, int type, int priority) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Enumeration<?> e = ((java.util.Vector<?>) commands.invoke(screen)).elements(); e.hasMoreElements();) {
            Command command = (Command) e.nextElement();
            if (command.getCommandType() == type && command.getPriority() == priority) {
                return command;
            }
        }
        throw new AssertionError("no command " + type + "/" + priority + " on " + screen);
    }

    /** Presses the soft key of that command: the screen's listener gets it. */
    static void press(Displayable screen, int type, int priority) throws Exception {
        display().commandAction(command(screen, type, priority), screen);
    }
}
