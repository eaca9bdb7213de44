/*
 * Drives the lighting option through the app and checks the level last passed to DeviceControl at
 * each step. The steps are the stored level at start, live changes from the options gauge, a
 * restore on Back, storage on OK, reapplication by the light timer task, and the timer's
 * cancellation on Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import de.zentevia.locviewer.midlet.LocViewer;

/** A Nokia phone: the backlight follows the lighting option (the DeviceControl stand-in is present). */
public class LightTest {

    @Test
    public void lightsFollowTheOptionAtStartInOptionsAndEveryFifteenSecondsUntilExit() throws Exception {
        LocViewer app = Phone.start();
        MainMenu menu = Phone.waitFor(MainMenu.class, 7000);
        LightController lights = (LightController) DeviceDetector.getInstance();
        assertEquals(50, DeviceControl.lastLevel);

        Phone.press(menu, Command.SCREEN, 2);
        OptionsForm options = Phone.waitFor(OptionsForm.class, 2000);
        Gauge gauge = (Gauge) options.get(1);
        gauge.setValue(80);
        // In MIDP, setting a gauge's value from code raises no listener call, so the test calls
        // itemStateChanged itself, as a user's change would.
        options.itemStateChanged(gauge);
        assertEquals("the gauge sets the level as it moves", 80, DeviceControl.lastLevel);
        Phone.press(options, Command.BACK, 2);
        Phone.waitFor(MainMenu.class, 2000);
        assertEquals("Back restores the stored level", 50, DeviceControl.lastLevel);

        // A new form used directly, without the menu, gives an OK path separate from the Back path
        // checked above.
        options = new OptionsForm(app);
        ((Gauge) options.get(1)).setValue(30);
        options.itemStateChanged(options.get(1));
        Phone.press(options, Command.OK, 1);
        Phone.waitUntil("OK stores the level", 2000, () -> app.getOptions().getInt(4, false) == 30);
        // Running the task directly checks the reapplication without waiting for the timer's
        // period.
        lights.lightTask.run();
        assertEquals("the timer reapplies the level given last", 30, DeviceControl.lastLevel);

        Phone.press(menu, Command.EXIT, 4);
        Phone.waitUntil("exit", 2000, () -> app.getOptions() == null);
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so this is how the cancellation on Exit shows.
            lights.lightTimer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 1);
            throw new AssertionError("timer still running after Exit");
        } catch (IllegalStateException cancelled) {
            // Exit cancelled the timer.
        }
    }
}
