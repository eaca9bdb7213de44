/*
 * Runs LocViewer in the emulator against two receivers: a loopback server socket posing as a
 * serial GPS behind comm:COM1, and the emulator's Location API. The app, its main menu and the
 * socket are static state set up once in start and torn down in stop. serialScheme resets the
 * scheme options and shows the menu before each test. A background thread writes the NmeaTest
 * sentences every 200 ms while sending is true, so a test can silence the stream to let the
 * receiver's watchdog notice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.zentevia.locviewer.midlet.LocViewer;

/** The GPS data screen and the options, fed by a serial GPS (comm:) and the Location API. */
public class ReceiversTest {

    private static ServerSocket serialGps;
    private static volatile boolean sending = true;
    private static LocViewer app;
    private static MainMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes any free port on the loopback address; comm.COM1 below hands that port to
        // the emulator.
        serialGps = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                // One client at a time: when it disconnects the write throws and the outer loop
                // accepts the next, unless stop closed the socket, which ends the thread.
                try (Socket client = serialGps.accept(); OutputStream out = client.getOutputStream()) {
                    while (true) {
                        if (sending) {
                            out.write((NmeaTest.GGA + NmeaTest.RMC + NmeaTest.VTG).getBytes("US-ASCII"));
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    if (serialGps.isClosed()) {
                        return;
                    }
                }
            }
        }).start();
        System.setProperty("microedition.commports", "COM1");
        System.setProperty("comm.COM1", "localhost:" + serialGps.getLocalPort());
        // Set before the phone starts, as the second test switches to GpsLocationReceiver.
        System.setProperty("microedition.location.version", "1.0");
        app = Phone.start();
        // The splash screen comes first, hence the long wait for the menu.
        menu = Phone.waitFor(MainMenu.class, 7000);
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stopGPSReceiver();
        serialGps.close();
    }

    @Before
    public void serialScheme() throws Exception {
        app.stopGPSReceiver();
        // Option 2 holds the scheme and option 3 the URL; clearing the URL lets the first test see
        // the app store it again.
        app.getOptions().setString(2, "comm:COM1;baudrate=4800");
        app.getOptions().setString(3, "");
        Phone.display().setCurrent(menu);
        Phone.waitFor(MainMenu.class, 1000);
    }

    @Test
    public void serialGpsFillsTheGpsDataScreenWhoseKeysCycleAngleFormatAndLayoutUntilTheStreamStops() throws Exception {
        menu.setSelectedIndex(1, true);
        Phone.display().commandAction(List.SELECT_COMMAND, menu);
        MainCanvas screen = Phone.waitFor(MainCanvas.class, 2000);
        NmeaReader receiver = app.getGPSReceiver();
        assertSame(UrlSource.class, receiver.getClass());
        // dataReceived must also be true, so the later wait sees it go false only after data had
        // arrived.
        Phone.waitUntil("a fix", 5000, () -> receiver.hasFix() && receiver.dataReceived);
        assertEquals("48\u00b07.038' N", receiver.latitude);
        assertEquals("the URL is kept", "comm:COM1;baudrate=4800", app.getOptions().getString(3, false));

        screen.keyPressed(Canvas.KEY_STAR);
        // Each key press is stored at once: star puts angle format 3 into option 19, pound puts
        // layout 2 into option 20.
        assertEquals(3, app.getFormat().angleFormat);
        assertEquals(3, app.getOptions().getInt(19, false));
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(2, app.getOptions().getInt(20, false));
        Phone.press(screen, Command.SCREEN, 2);
        CoordinateSystemForm systems = Phone.waitFor(CoordinateSystemForm.class, 2000);
        ((ChoiceGroup) systems.get(0)).setSelectedIndex(1, true);
        Phone.press(systems, Command.OK, 1);
        Phone.waitFor(MainCanvas.class, 2000);
        // Entry 1 of the coordinate system choice is stored as 2 in option 13.
        assertEquals("UTM is kept", 2, app.getOptions().getInt(13, false));
        assertEquals("0687300", app.getFormat().fillLines(new String[8])[3]);
        sending = false;
        // The long limit allows for the watchdog's period; sending is switched back on so later
        // tests get data again.
        Phone.waitUntil("the watchdog to see the stream stop", 25000, () -> !receiver.dataReceived);
        sending = true;
        Phone.press(screen, Command.BACK, 1);
        assertSame(menu, Phone.waitFor(MainMenu.class, 2000));
    }

    @Test
    public void optionsChangeUnitAndCorrectionInPlaceAndASchemeChangeRestartsTheReceiver() throws Exception {
        app.startGPSReceiver();
        NmeaReader serial = app.getGPSReceiver();
        Phone.waitUntil("a fix", 5000, () -> serial.hasFix());

        OptionsForm options = openOptions();
        // The unit choice is found by its first entry km/h and set to entry 1, stored as kn; the
        // correction choice is the item right after it.
        choose(options, choice(options, "km/h"), 1);
        ChoiceGroup correction = (ChoiceGroup) options.get(indexOf(options, choice(options, "km/h")) + 1);
        choose(options, correction, 2);
        Phone.press(options, Command.OK, 1);
        Phone.waitFor(MainMenu.class, 2000);
        // Unit and correction changes are applied to the running receiver, not by replacing it.
        assertSame(serial, app.getGPSReceiver());
        assertEquals("kn", app.getOptions().getString(9, false));
        // 497.4 m is the GGA's 545.4 minus 48.0, the manual result seen in NmeaTest.
        Phone.waitUntil("knots and manual correction", 3000, () -> serial.speed.endsWith(" kn") && serial.altitude.equals("497.4 m"));

        options = openOptions();
        // Entry 0 of the first choice changes the scheme, so OK replaces the serial receiver with
        // a GpsLocationReceiver.
        choose(options, (ChoiceGroup) options.get(0), 0);
        Phone.press(options, Command.OK, 1);
        Phone.waitFor(MainMenu.class, 2000);
        NmeaReader location = app.getGPSReceiver();
        assertNotSame(serial, location);
        assertSame(GpsLocationReceiver.class, location.getClass());
        Phone.waitUntil("a position from the Location API", 5000, () -> location.latitude.startsWith("47\u00b022."));
        assertTrue(location.speed, location.speed.endsWith(" kn"));

        options = openOptions();
        // SCREEN 3 resets the choices to their defaults on screen only; Back then discards them
        // without storing.
        Phone.press(options, Command.SCREEN, 3);
        ChoiceGroup unit = choice(options, "km/h");
        Phone.waitUntil("Default shows km/h", 2000, () -> unit.getSelectedIndex() == 0);
        Phone.press(options, Command.BACK, 2);
        Phone.waitFor(MainMenu.class, 2000);
        assertEquals("Back keeps the stored values", "kn", app.getOptions().getString(9, false));
    }

    @Test
    public void aCommandGivenWhileAnotherRunsReturnsAtOnceAndRunsAfterIt() throws Exception {
        CountDownLatch firstMayEnd = new CountDownLatch(1);
        Vector<String> done = new Vector<String>();
        class Screen extends Form implements CommandListener {
            Screen() {
                super("commands");
            }

            public void commandAction(Command c, Displayable d) {
                try {
                    if (c.getLabel().equals("first")) {
                        firstMayEnd.await();
                    }
                } catch (InterruptedException e) {
                }
                done.addElement(c.getLabel());
            }
        }
        Screen screen = new Screen();
        try {
            app.commandAction(new Command("first", Command.SCREEN, 1), screen);
            Thread.sleep(200);
            Thread second = new Thread(() -> app.commandAction(new Command("second", Command.SCREEN, 1), screen));
            second.start();
            second.join(1000);
            // The first command is still blocked on the latch, so the second call returning within
            // a second shows it was queued, not run in the calling thread.
            assertFalse("commandAction waits for the command before", second.isAlive());
        } finally {
            // Released in finally so the blocked first command ends even when the assertion fails.
            firstMayEnd.countDown();
        }
        Phone.waitUntil("both commands run", 2000, () -> done.size() == 2);
        assertEquals("[first, second]", done.toString());
    }

    private static OptionsForm openOptions() throws Exception {
        Phone.press(menu, Command.SCREEN, 2);
        return Phone.waitFor(OptionsForm.class, 2000);
    }

    /** Selects an entry as the user does: the form's listener hears of it. */
    private static void choose(OptionsForm form, ChoiceGroup group, int index) {
        // In MIDP setSelectedIndex does not notify an ItemStateListener, so the form's
        // itemStateChanged is called directly.
        group.setSelectedIndex(index, true);
        form.itemStateChanged(group);
    }

    private static ChoiceGroup choice(OptionsForm form, String firstEntry) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup && ((ChoiceGroup) form.get(i)).getString(0).equals(firstEntry)) {
                return (ChoiceGroup) form.get(i);
            }
        }
        throw new AssertionError("no choice starting with " + firstEntry);
    }

    /**
     * Compares by identity and returns -1 when the item is not on the form.
     */
    private static int indexOf(OptionsForm form, Object item) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) == item) {
                return i;
            }
        }
        return -1;
    }
}
