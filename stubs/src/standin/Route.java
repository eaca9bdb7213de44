/*
 * Part of the GPS device stand-ins (see README): the track that they report, a straight line
 * north-east out of Zurich at a steady speed, starting where and when the route is made.
 */
package standin;

public class Route {
    public static final double START_LATITUDE = 47.3769;
    public static final double START_LONGITUDE = 8.5417;
    /** Metres above the ellipsoid; the geoid lies GEOID_SEPARATION above it here. */
    public static final double ALTITUDE = 456.3;
    public static final double GEOID_SEPARATION = 48.0;
    /** Degrees from true north. */
    public static final double COURSE = 45.0;
    /** Metres per second. */
    public static final double SPEED = 10.0;

    private static final double METRES_PER_DEGREE = 6371000.785 * Math.PI / 180;

    private final long start = System.currentTimeMillis();

    /** @return latitude and longitude in degrees, and the altitude in metres, at that time */
    public double[] positionAt(long millis) {
        double metres = SPEED * (millis - start) / 1000.0;
        double north = metres * Math.cos(Math.toRadians(COURSE));
        double east = metres * Math.sin(Math.toRadians(COURSE));
        double latitude = START_LATITUDE + north / METRES_PER_DEGREE;
        double longitude = START_LONGITUDE + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(START_LATITUDE)));
        return new double[] { latitude, longitude, ALTITUDE };
    }
}
