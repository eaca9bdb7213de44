/*
 * Starts the app on an emulated phone that has the FileConnection file system implementation. It
 * checks that device detection picks DataDirectoryLocator, that the directory ending in Data inbox
 * exists on disk under the emulator's home, and that the NMEA log path lies in that directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import de.zentevia.locviewer.midlet.LocViewer;

/**
 * A FileConnection 1.0 phone without the Nokia UI API. Surefire runs it against the packaged
 * MIDlet jar, which holds no stand-ins.
 */
public class DataDirectorySuiteTest {

    @Test
    public void dataInboxIsCreatedInTheFirstRootAndNamesTheNmeaLog() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Pointing user.home at a new temporary directory gives the emulated file system an empty
        // start, and the created directory can then be checked there on disk.
        System.setProperty("user.home", home.getPath());
        LocViewer app = Phone.start("--impl", "org.microemu.cldc.file.FileSystem");
        Phone.waitFor(MainMenu.class, 7000);

        DeviceDetector device = DeviceDetector.getInstance();
        assertEquals(DataDirectoryLocator.class, device.getClass());
        String directory = device.getDataDirectory();
        assertTrue(directory, directory.endsWith("/Data inbox"));
        assertTrue(new File(home, ".microemulator/filesystem/" + directory).isDirectory());
        assertEquals(directory + "/nmea.log", app.getOptions().getString(16, true));
    }
}
