/*
 * Stand-in for a GPS receiver (see README): a plain Java program that sends NMEA GGA, RMC and VTG
 * sentences once a second for the position along Route (the first seconds without a fix), to each
 * client of a TCP port on loopback (the serial GPS, reached through the comm: stand-in) and of a
 * Bluetooth Serial Port Profile service on BlueCove's emulated radio.
 *
 * java standin.GpsDevice [tcp=PORT] [bluetooth]
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

public class GpsDevice {

    /** Like a receiver searching for satellites, it has no fix for this long after it starts. */
    static final long ACQUISITION_MILLIS = 5000;

    private final Route route = new Route();
    private final long start = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        GpsDevice device = new GpsDevice();
        for (String arg : args) {
            if (arg.startsWith("tcp=")) {
                ServerSocket server = new ServerSocket(Integer.parseInt(arg.substring(4)), 5, InetAddress.getLoopbackAddress());
                System.out.println("GPS device: NMEA on TCP port " + server.getLocalPort());
                device.serve(() -> server.accept().getOutputStream());
            } else if (arg.equals("bluetooth")) {
                StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                        "btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
                System.out.println("GPS device: NMEA on Bluetooth serial port service GPS");
                device.serve(() -> notifier.acceptAndOpen().openOutputStream());
            }
        }
    }

    interface Clients {
        OutputStream accept() throws IOException;
    }

    /** Sends to each client that connects, on a thread of its own. */
    void serve(Clients clients) {
        new Thread(() -> {
            while (true) {
                try {
                    OutputStream out = clients.accept();
                    new Thread(() -> {
                        try {
                            send(out);
                        } catch (IOException e) {
                            System.out.println("GPS device: a client left");
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    /** Writes the sentences of the current position every second until the client leaves. */
    void send(OutputStream out) throws IOException {
        while (true) {
            for (String sentence : sentences(System.currentTimeMillis())) {
                out.write(sentence.getBytes("US-ASCII"));
            }
            out.flush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * GGA, RMC and VTG for the route's position at that time, each with its checksum; before the
     * fix, GGA and RMC with time only.
     */
    String[] sentences(long millis) {
        double[] fix = route.positionAt(millis);
        Date date = new Date(millis);
        String time = utc("HHmmss.SS", date).substring(0, 9);
        if (millis - start < ACQUISITION_MILLIS) {
            return new String[] {
                sentence("GPGGA," + time + ",,,,,0,00,,,M,,M,,"),
                sentence("GPRMC," + time + ",V,,,,,,," + utc("ddMMyy", date) + ",,,N"),
            };
        }
        String lat = angle(fix[0], 2) + "," + (fix[0] < 0 ? 'S' : 'N');
        String lon = angle(fix[1], 3) + "," + (fix[1] < 0 ? 'W' : 'E');
        double knots = Route.SPEED * 3600 / 1852;
        return new String[] {
            sentence(String.format(Locale.ROOT, "GPGGA,%s,%s,%s,1,08,0.9,%.1f,M,%.1f,M,,", time, lat, lon, fix[2], Route.GEOID_SEPARATION)),
            sentence(String.format(Locale.ROOT, "GPRMC,%s,A,%s,%s,%.2f,%.1f,%s,,,A", time, lat, lon, knots, Route.COURSE, utc("ddMMyy", date))),
            sentence(String.format(Locale.ROOT, "GPVTG,%.1f,T,,M,%.2f,N,%.2f,K,A", Route.COURSE, knots, Route.SPEED * 3.6)),
        };
    }

    private static String utc(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Degrees and decimal minutes, e.g. 47.3769 with two degree digits gives "4722.6140". */
    private static String angle(double degrees, int degreeDigits) {
        double value = Math.abs(degrees);
        int whole = (int) value;
        return String.format(Locale.ROOT, "%0" + degreeDigits + "d%07.4f", whole, (value - whole) * 60);
    }

    /** "$" + body + "*" + the XOR of the body's bytes in two hex digits + CR LF. */
    public static String sentence(String body) {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, checksum);
    }
}
