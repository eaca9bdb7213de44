/*
 * Feeds NMEA sentences to an NmeaReader through an injected stream and checks the text fields it
 * fills: time, position, fix, satellites, HDOP, altitude, bearing and speed. start makes a reader
 * with the scheme "none", sets its inputStream and starts it. read then waits for the Listener to
 * count one more update, the state every wait here rests on, before shutting the reader down. The
 * default zone is UTC around each test, since the reader shows the sentences' UTC times as local
 * time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.GpsDevice;

/** NmeaReader on a stream: the sentences, checksums, modes, units, time zone and corrections. */
public class NmeaTest {

    /**
     * Sentences with their checksums; ReceiversTest streams the same three, so changing one
     * changes both tests.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n";
    static final String VTG = "$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*48\r\n";

    /**
     * JUnit builds a new instance per test before utc() runs, so this holds the JVM's zone and
     * restoreZone puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Listener listener = new Listener();

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void ggaAndVtgGiveTimePositionFixAltitudeCourseAndKmh() throws Exception {
        NmeaReader reader = read(true, 1, "0", GGA + RMC + VTG);
        assertEquals("12:35:19", reader.time);
        assertEquals("48\u00b07.038' N", reader.latitude);
        assertEquals("11\u00b031.000' E", reader.longitude);
        assertEquals("8", reader.satellites);
        assertEquals("0.9", reader.hdop);
        assertTrue(reader.hasFix());
        // Automatic mode 1 takes the GGA altitude 545.4 minus its geoid separation 46.9, giving
        // 498.5.
        assertEquals("automatic correction subtracts the geoid separation", "498.5 m", reader.altitude);
        assertEquals("054.7\u00b0", reader.bearing);
        // Course and speed match the VTG rather than the RMC, and metric selects its km/h field
        // 010.2.
        assertEquals("010.2 km/h", reader.speed);
    }

    @Test
    public void rmcSpeedInKnotsBecomesKmhAndManualCorrectionSubtractsTheValue() throws Exception {
        NmeaReader reader = read(true, 2, "48.0", GGA + RMC);
        // Without a VTG the RMC speed of 22.4 knots is converted and shows as 41.4 km/h.
        assertEquals("41.4 km/h", reader.speed);
        assertEquals("084.4\u00b0", reader.bearing);
        // Manual mode 2 subtracts the given 48.0 from 545.4, giving 497.4.
        assertEquals("497.4 m", reader.altitude);
    }

    @Test
    public void knotsAndNoCorrectionKeepTheSentencesValues() throws Exception {
        NmeaReader reader = read(false, 0, "48.0", GGA + VTG);
        // Mode 0 ignores the correction value, and with metric false the VTG's knots field is kept
        // as it stands.
        assertEquals("005.5 kn", reader.speed);
        assertEquals("545.4 m", reader.altitude);
    }

    @Test
    public void aCorrectionValueThatIsNoNumberCountsAsNone() throws Exception {
        NmeaReader reader = read(true, 2, "", GGA + RMC);
        // An empty correction string in manual mode leaves the altitude at 545.4.
        assertEquals("545.4 m", reader.altitude);
    }

    @Test
    public void sentenceWithAWrongChecksumIsDropped() throws Exception {
        NmeaReader reader = read(true, 0, "0", GGA.replace("*47", "*46") + RMC);
        // The altered checksum drops the GGA, so no satellite count is set, while the following
        // RMC still supplies the position.
        assertEquals("", reader.satellites);
        assertEquals("48\u00b07.038' N", reader.latitude);
    }

    @Test
    public void aFullBufferWithoutALineEndIsDroppedAndReadingGoesOn() throws Exception {
        // 680 characters with no line end come first; the GGA after them is still parsed.
        char[] noise = new char[680];
        Arrays.fill(noise, 'x');
        NmeaReader reader = read(true, 0, "0", new String(noise) + GGA + RMC);
        assertEquals("8", reader.satellites);
    }

    @Test
    public void localTimeWrapsPastMidnight() throws Exception {
        // 23:35:19 UTC plus two hours passes midnight to 01:35:19.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        NmeaReader reader = read(true, 0, "0", GpsDevice.sentence("GPRMC,233519,A,4807.038,N,01131.000,E,022.4,084.4,230394,,"));
        assertEquals("01:35:19", reader.time);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // 02:35:19 UTC minus five hours wraps back to 21:35:19; the next read checks the same wrap
        // from an RMC.
        reader = read(true, 0, "0", GpsDevice.sentence("GPGGA,023519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"));
        assertEquals("21:35:19", reader.time);
        reader = read(true, 0, "0", GpsDevice.sentence("GPRMC,033519,A,4807.038,N,01131.000,E,022.4,084.4,230394,,"));
        assertEquals("22:35:19", reader.time);
    }

    @Test
    public void onceGgaAndVtgAreSeenAGgaWaitsForItsVtg() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        // A pipe keeps the stream open, so the reader waits for more input instead of reaching its
        // end.
        NmeaReader reader = start(true, 0, "0", new PipedInputStream(device, 4096));
        device.write((GGA + RMC + VTG).getBytes("US-ASCII"));
        listener.await(1);
        // The pause lets the updates of all three sentences land before the count is taken.
        Thread.sleep(300);
        int updates = listener.updates;
        device.write(GpsDevice.sentence("GPGGA,123520,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,").getBytes("US-ASCII"));
        Thread.sleep(500);
        // Once a GGA and a VTG have been seen, the new GGA's time 12:35:20 is not published until
        // a VTG follows it.
        assertEquals("12:35:19", reader.time);
        device.write(VTG.getBytes("US-ASCII"));
        listener.await(updates + 1);
        assertEquals("12:35:20", reader.time);
        reader.shutdown();
    }

    @Test
    public void createPicksTheReaderOfTheScheme() {
        // create picks the reader class from the scheme string; "none" gives a plain NmeaReader,
        // which start relies on.
        assertSame(BluetoothReceiver.class, NmeaReader.create(listener, "btspp", true, 0, "0").getClass());
        assertSame(UrlSource.class, NmeaReader.create(listener, "comm:COM1;baudrate=4800", true, 0, "0").getClass());
        assertSame(GpsLocationReceiver.class, NmeaReader.create(listener, "loc", true, 0, "0").getClass());
        assertSame(NmeaReader.class, NmeaReader.create(listener, "none", true, 0, "0").getClass());
    }

    private NmeaReader read(boolean metric, int mode, String correction, String sentences) throws Exception {
        // Taken before starting, so await waits for this reader's first update and not one left
        // from an earlier call.
        int updates = listener.updates;
        NmeaReader reader = start(metric, mode, correction, new ByteArrayInputStream(sentences.getBytes("US-ASCII")));
        listener.await(updates + 1);
        // The extra time lets the sentences after the first update be processed before shutdown.
        Thread.sleep(300);
        reader.shutdown();
        return reader;
    }

    private NmeaReader start(boolean metric, int mode, String correction, InputStream in) {
        NmeaReader reader = NmeaReader.create(listener, "none", metric, mode, correction);
        reader.inputStream = in;
        reader.start();
        return reader;
    }

    static final class Listener implements MessageSink {
        volatile int updates;

        public synchronized void notifyUpdate() {
            updates++;
            notifyAll();
        }

        synchronized void await(int count) throws InterruptedException {
            // Polls every 100 ms for up to 3 seconds, then fails with the count reached.
            long end = System.currentTimeMillis() + 3000;
            while (updates < count && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertTrue("updates: " + updates, updates >= count);
        }

        public void showError(String message) {
            throw new AssertionError(message);
        }

        public void showInfo(String message) {
        }

        public void setConnectionURL(String url) {
        }
    }
}
