package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Spherical Mercator projection onto a pixel grid whose full world width is
 * 2^29 pixels at zoom level 21. Pixel distances at lower zoom levels are
 * obtained by shifting right by (21 - zoom).
 */
public abstract class MercatorProjection {


    public abstract String fetchTileUrl(double upperLeftLatitude, double upperLeftLongitude, int width, int height, int zoom) throws IOException, XmlPullParserException;

    public Envelope getBounds(double centerLatitude, double centerLongitude,
                                    int width, int height, int zoom) {
        // zoom is expected in 0..21; above 21 the shift count turns negative and Java keeps only
        // its low five bits.
        int centerX = lonToX(centerLongitude);
        int centerY = latToY(centerLatitude);

        // half the screen size, scaled to zoom level 21 pixels
        int halfCols = width / 2 << (21 - zoom);
        // Division binds before the shift: width 240 at zoom 15 gives 120 << 6 = 7680 level-21
        // pixels.
        int halfRows = height / 2 << (21 - zoom);

        // minX holds the west longitude, minY the south latitude, maxX the east longitude, maxY
        // the north latitude.
        Envelope bounds = new Envelope();
        bounds.minX = xToLon(centerX - halfCols);
        // Y grows southward, so centerY + halfRows is the bottom edge.
        bounds.minY = yToLat(centerY + halfRows);
        bounds.maxX = xToLon(centerX + halfCols);
        bounds.maxY = yToLat(centerY - halfRows);

        return bounds;
    }

    /**
     * Translates two longitudes to a horizontal pixel distance at the given zoom level.
     */
    public static int tileDeltaX(double lon1, double lon2, int zoom) {
        // Arithmetic shift rounds toward negative infinity, so -1 level-21 pixel becomes -1, not
        // 0.
        return (lonToX(lon1) - lonToX(lon2)) >> (21 - zoom);
    }

    /**
     * Translates two latitudes to a vertical pixel distance at the given zoom level.
     */
    public static int tileDeltaY(double lat1, double lat2, int zoom) {
        return (latToY(lat1) - latToY(lat2)) >> (21 - zoom);
    }

    /**
     * Converts a longitude to an X pixel coordinate.<br>
     * 2^28 is half the world width, 2^29 / (2 * PI) the pixels per radian.
     *
     * @param lon the longitude to convert
     * @return Longitude converted to a fitting pixel coordinate
     */
    public static int lonToX(double lon) {
        // Longitude -180 maps to 0, 0 to 2^28 and 180 to 2^29, which still fits an int.
        return CoordinateUtils.round(2.68435456E08
                + 8.544565944705395E07 * lon * Math.PI / 180.0);
    }

    /**
     * Converts a latitude to an Y pixel coordinate using the Mercator formula.
     *
     * @param lat the latitude to convert
     * @return Latitude converted to a fitting pixel coordinate
     */
    public static int latToY(double lat) {
        double sinus = Math.sin(lat * Math.PI / 180.0);
        // Latitude 0 maps to 2^28; northern latitudes get smaller Y.
        return CoordinateUtils.round(2.68435456E08 -
                8.544565944705395E07 *
                ArcMath.ln((1 + sinus) / (1 - sinus)) / 2.0);
    }

    /**
     * Converts an X pixel coordinate to longitude.
     */
    public static double xToLon(int x) {
        // Example: x = 2^29 gives 2^28 / (2^29 / 2pi) radians = 180 degrees.
        return (x - 2.68435456E08) / 8.544565944705395E07 * 180.0 / Math.PI;
    }

    /**
     * Converts an Y pixel coordinate to latitude.
     */
    public static double yToLat(int y) {
        // Example: y = 2^28 gives exp(0) = 1, atan(1) = pi/4, so pi/2 - pi/2 = 0 degrees.
        return (Math.PI / 2 - 2.0 * ArcMath.atan(ArcMath.exp((y - 2.68435456E08)
                / 8.544565944705395E07))) * 180.0 / Math.PI;
    }
}
