/*
 * Exercises the map screen and MapRecordCache against an ArcWebServer on a local port that the app
 * uses as its HTTP proxy. One app, cache, menu and server are shared by every test, and each test
 * starts with an empty cache and the main menu showing. server.mapsDrawn counts the maps the
 * server renders, which tells stored maps from fetched ones. The tests cover fetching around the
 * fix, zoom and pan, the end of the key thread, a cut-short download, listing and deleting stored
 * maps, and recovery after a fault and a server restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.zentevia.locviewer.midlet.LocViewer;
import standin.ArcWebServer;

/** The map screen and the stored maps, with tiles from the ArcWeb stand-in reached as HTTP proxy. */
public class MapTest {

    /**
     * Static because the app is started only once, in start, and every test works on the same
     * instances.
     */
    private static ArcWebServer server;
    private static LocViewer app;
    private static MapRecordCache cache;
    private static MainMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server take a free port, and the proxy properties send the app's HTTP
        // traffic to it.
        server = new ArcWebServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("microedition.location.version", "1.0");
        app = Phone.start();
        menu = Phone.waitFor(MainMenu.class, 7000);
        cache = app.getMapStore();
    }

    @Before
    public void showMenu() throws Exception {
        // Clearing the records makes the record counts in each test start at zero, whatever
        // earlier tests stored.
        cache.clearRecords();
        Phone.display().setCurrent(menu);
        // An error alert of the test before stays up to its 3 s timeout.
        Phone.waitFor(MainMenu.class, 5000);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void mapAroundTheFixIsFetchedStoredAndFoundAgainAndZoomAndBackKeepTheView() throws Exception {
        // mapsDrawn keeps growing across tests, so it is compared against the value taken here.
        int drawn = server.mapsDrawn;
        menu.setSelectedIndex(0, true);
        Phone.display().commandAction(List.SELECT_COMMAND, menu);
        MapCanvas map = Phone.waitFor(MapCanvas.class, 2000);
        waitForMaps(1);
        assertEquals(drawn + 1, server.mapsDrawn);
        NmeaReader receiver = app.getGPSReceiver();
        double latitude = CoordinateUtils.parseCoordinate(receiver.latitude);
        double longitude = CoordinateUtils.parseCoordinate(receiver.longitude);
        assertNotNull("stored tile is found again", cache.findCachedMap(map, latitude, longitude, 100));

        // KEY_NUM0 zooms out: option 12 goes from 100 to 200 and a second map is stored. FIRE then
        // returns it to 100.
        map.keyPressed(Canvas.KEY_NUM0);
        waitForMaps(2);
        assertEquals(200.0, app.getOptions().getDouble(12, false), 0);
        map.keyPressed(map.getKeyCode(Canvas.FIRE));
        Phone.waitUntil("zoom back in", 2000, () -> app.getOptions().getDouble(12, false) == 100.0);
        // The pause gives any fetch time to reach the server. mapsDrawn still at drawn + 2 then
        // shows the scale-100 map came from the cache.
        Thread.sleep(500);
        assertEquals("the zoom-100 tile comes from the store", drawn + 2, server.mapsDrawn);

        map.keyPressed(map.getKeyCode(Canvas.LEFT));
        waitForMaps(3);
        // Panning with LEFT stores a third map and turns off following the GPS.
        assertFalse("a pan stops following the GPS", map.gpsEnabled);
        Phone.press(map, Command.BACK, 1);
        Phone.waitFor(MainMenu.class, 2000);
        // Back stores the centre on view: its longitude lies west of the fix after the pan, and
        // its latitude stays within 0.01 degrees.
        assertTrue(app.getOptions().getDouble(15, false) < longitude);
        assertEquals(latitude, app.getOptions().getDouble(14, false), 0.01);
    }

    @Test
    public void optionsDropTheMapScreenAndEndItsKeyThread() throws Exception {
        menu.setSelectedIndex(0, true);
        Phone.display().commandAction(List.SELECT_COMMAND, menu);
        Phone.press(Phone.waitFor(MapCanvas.class, 2000), Command.BACK, 1);
        Phone.waitFor(MainMenu.class, 2000);
        // Counted before the options open, so the check below expects exactly one MapCanvas.run
        // thread fewer.
        int keyThreads = keyThreads();
        Phone.press(menu, Command.SCREEN, 2);
        Phone.press(Phone.waitFor(OptionsForm.class, 2000), Command.OK, 1);
        Phone.waitFor(MainMenu.class, 2000);
        Phone.waitUntil("the map's key thread ends", 2000, () -> keyThreads() == keyThreads - 1);
    }

    @Test
    public void aDownloadThatEndsBeforeItsLengthFails() throws Exception {
        // The server side answers once on loopback with a Content-Length of 100 but sends only 10
        // bytes, and then closes.
        try (ServerSocket tiles = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = tiles.accept()) {
                    // The request is read before the reply is written.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes("US-ASCII"));
                } catch (IOException e) {
                }
            }).start();
            // The stream ends after 10 of the 100 bytes announced, so downloadBytes must throw
            // EOFException; a normal return reaches fail.
            HttpDownloader.downloadBytes("http://127.0.0.1:" + tiles.getLocalPort() + "/map.png");
            fail("a download cut short passed as whole");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void storedMapsAreListedViewedAndDeletedOneByRangeAndAll() throws Exception {
        MapCanvas listener = new MapCanvas(app);
        // Three distinct positions each add one record; the last argument is the expected total
        // after each fetch.
        fetch(listener, 47.3769, 8.5417, 1);
        fetch(listener, 46.9480, 7.4474, 2);
        fetch(listener, 47.5596, 7.5886, 3);
        StoredMapsList list = new StoredMapsList(app);
        Phone.display().setCurrent(list);
        Phone.waitFor(StoredMapsList.class, 1000);
        assertEquals(3, list.size());
        // Each entry is a whole number followed by four numbers with two decimals, separated by
        // slashes.
        assertTrue(list.getString(0), list.getString(0).matches("\\d+/\\d+\\.\\d\\d/\\d+\\.\\d\\d/\\d+\\.\\d\\d/\\d+\\.\\d\\d"));

        for (int i = 0; i < list.size(); i++) {
            // Selects only the entry containing /8.54/, the map fetched at longitude 8.5417, and
            // clears the others.
            list.setSelectedIndex(i, list.getString(i).contains("/8.54/"));
        }
        Phone.display().commandAction(List.SELECT_COMMAND, list);
        MapViewer viewer = Phone.waitFor(MapViewer.class, 2000);
        // This screen command in the viewer removes the viewed map from both the list and the
        // store, leaving two of each.
        Phone.press(viewer, Command.SCREEN, 2);
        Phone.waitFor(StoredMapsList.class, 2000);
        assertEquals(2, list.size());
        assertEquals(2, cache.getRecordCount());

        Phone.press(list, Command.SCREEN, 3);
        DeleteMapsForm range = Phone.waitFor(DeleteMapsForm.class, 2000);
        ((TextField) range.get(2)).setString("7.5");
        Phone.press(range, Command.OK, 1);
        Phone.waitUntil("maps west of 7.5 deleted", 2000, () -> list.size() == 1);
        assertTrue(list.getString(0), list.getString(0).contains("/7.58/"));

        Phone.press(list, Command.SCREEN, 4);
        // Cancel on the confirmation must leave the record in place; OK after the same command
        // then removes every map.
        Phone.press(Phone.waitFor(ConfirmForm.class, 2000), Command.CANCEL, 1);
        Phone.waitFor(StoredMapsList.class, 2000);
        assertEquals(1, cache.getRecordCount());
        Phone.press(list, Command.SCREEN, 4);
        Phone.press(Phone.waitFor(ConfirmForm.class, 2000), Command.OK, 2);
        Phone.waitUntil("all deleted", 2000, () -> list.size() == 0 && cache.getRecordCount() == 0);
    }

    @Test
    public void faultsShowTheErrorAndTheNextMissTriesAgain() throws Exception {
        MapCanvas listener = new MapCanvas(app);
        fetch(listener, 47.3769, 8.5417, 1);

        // An unknown source in option 8, reread by loadOptions, makes the lookup return null, and
        // the fault's code then shows in an alert.
        app.getOptions().setString(8, "ArcWeb:No.Such.Source");
        cache.loadOptions();
        assertEquals(null, cache.findCachedMap(listener, 46.9480, 7.4474, 100));
        Alert alert = Phone.waitFor(Alert.class, 5000);
        assertTrue(alert.getString(), alert.getString().contains("1100:"));

        // A restarted service knows no token it issued before: the cache asks for a new one.
        app.getOptions().setString(8, "ArcWeb:TA.Streets.EU");
        cache.loadOptions();
        int port = server.getPort();
        // The new server takes the same port, so the proxy settings still reach it. The second
        // record appearing shows that fetching has recovered.
        server.stop();
        server = new ArcWebServer(port);
        fetch(listener, 46.9480, 7.4474, 2);
    }

    private static void fetch(MapCanvas listener, double latitude, double longitude, int count) throws Exception {
        // Each round repeats the lookup, which starts a fetch on a miss, then pauses 200 ms before
        // checking the count, for at most 5 s.
        Phone.waitUntil("cache idle", 5000, () -> {
            cache.findCachedMap(listener, latitude, longitude, 100);
            Thread.sleep(200);
            return cache.getRecordCount() == count;
        });
    }

    private static int keyThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Counts MapCanvas.run frames across all threads; a thread running that loop adds
                // one.
                if (frame.getClassName().equals(MapCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void waitForMaps(int count) throws Exception {
        Phone.waitUntil(count + " maps stored", 10000, () -> cache.getRecordCount() == count);
        // The extra pause lets work that follows storing a map finish before the test acts again.
        Thread.sleep(300);
    }
}
