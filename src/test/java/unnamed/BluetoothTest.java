/*
 * Checks the Bluetooth GPS path from start to end. A second JVM publishes a serial port service on
 * BlueCove's emulated stack, and the app finds it by discovery and keeps its btspp URL. The app
 * then reconnects by that URL and, once the device process is gone, shows a connect error. The two
 * JVMs meet through an RMI registry on a port found free at the start. The test reads the child's
 * output until the service announces itself, so the app never searches before the service exists.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import de.zentevia.locviewer.midlet.LocViewer;

/** A Bluetooth GPS on BlueCove's emulated radio, found by discovery, then by the URL kept. */
public class BluetoothTest {

    @Test
    public void gpsIsFoundByDiscoveryThenReachedByItsUrlAndAFailedConnectIsShown() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free port. The socket closes at once, and its
        // number is handed to both JVMs for the emulator registry.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
        // Starts the emulated stack in this JVM, the only one given rmiRegistry=true, before the
        // child is launched with just the port.
        LocalDevice.getLocalDevice();
        Process device = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryPort=" + port,
                "standin.GpsDevice", "bluetooth").redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
            // readLine returns null if the child exits before announcing the service, so the loop
            // then ends with a NullPointerException instead of waiting forever.
            for (String line = out.readLine(); !line.contains("Bluetooth serial port service"); line = out.readLine()) {
                System.out.println(line);
            }

            LocViewer app = Phone.start();
            MainMenu menu = Phone.waitFor(MainMenu.class, 7000);
            app.getOptions().setString(2, "btspp");
            // Emptying option 3 makes the receiver discover the device; the btspp URL it finds is
            // then read back from the same option.
            app.getOptions().setString(3, "");
            app.startGPSReceiver();
            assertSame(BluetoothReceiver.class, app.getGPSReceiver().getClass());
            awaitFix(app);
            String url = app.getOptions().getString(3, false);
            assertTrue(url, url.startsWith("btspp://"));

            app.stopGPSReceiver();
            app.startGPSReceiver();
            awaitFix(app);
            // The second start must reuse the stored URL unchanged, and it reaches the same device
            // without a new search.
            assertTrue(app.getGPSReceiver().url, app.getGPSReceiver().url.equals(url));

            app.stopGPSReceiver();
            device.destroy();
            // Waiting for the process to end ensures the stored URL points at nothing when the
            // third start tries it.
            device.waitFor();
            app.startGPSReceiver();
            NmeaReader receiver = app.getGPSReceiver();
            Phone.waitUntil("the connect error", 10000,
                () -> Phone.display().getCurrent() instanceof Alert && ((Alert) Phone.display().getCurrent()).getString().startsWith("connect: "));
            assertSame("the alert leaves for the screen it covered", menu, Phone.waitFor(MainMenu.class, 5000));
            Phone.press(menu, Command.EXIT, 4);
            Phone.waitUntil("Exit stops the receiver", 10000, () -> !receiver.isAlive());
        } finally {
            device.destroy();
        }
    }

    private static void awaitFix(LocViewer app) throws Exception {
        NmeaReader receiver = app.getGPSReceiver();
        // Only a fix whose latitude begins 47°22. passes, so a fix must carry the device's
        // position.
        Phone.waitUntil("a fix over Bluetooth", 30000, () -> receiver.hasFix() && receiver.latitude.startsWith("47\u00b022."));
    }
}
