/*
 * Checks the coordinate code against fixed expected values: UTM and MGRS for four points, the
 * Swiss grid, CoordinateFormat's display lines for each angle format and grid system, the
 * DecimalMath string arithmetic, and map scale to zoom level. CoordinateFormat reads an NmeaReader
 * whose fields format() sets directly, so no GPS connection is involved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Coordinate systems against known values, the display lines, and the arithmetic they rest on. */
public class CoordinateTest {

    @Test
    public void utmAndMgrsOfKnownPlacesInAllThreeColumnSetsAndBothHemispheres() {
        // Zones 31, 32 and 33 fall in the three residues of the zone number modulo 3, which choose
        // the MGRS column letter set; the last point has a negative latitude, which covers the
        // southern hemisphere.
        assertUtm(3, 0, "31N", "0500000", "0000000", "EA");
        assertUtm(8.5417, 47.3769, "32T", "0465403", "5247151", "MT");
        assertUtm(16.3738, 48.2082, "33U", "0602065", "5340354", "XP");
        assertUtm(151.2153, -33.8568, "56H", "0334901", "6252289", "LH");
    }

    @Test
    public void swissGridOfTheBernObservatoryIsItsOrigin() {
        // Expected values in whole metres pin the converter's rounding, so a one-metre change in
        // its result fails here.
        SwissPoint bern = SwissGridConverter.toSwissGrid(46.95240555, 7.43958333);
        assertEquals(600072, bern.easting);
        assertEquals(200147, bern.northing);
    }

    @Test
    public void geographicLinesFollowTheAngleFormat() {
        CoordinateFormat format = format();
        // All four entries show the same latitude. For example 48 + 7.038/60 = 48.1173 degrees,
        // and 0.038 minutes × 60 = 2.28 seconds; angle formats 1 to 4 give the four texts in turn.
        String[] expected = { "48.1173\u00b0 N", "48\u00b07.038' N", "48\u00b07'2.28\" N", "48.1173" };
        for (int angleFormat = 1; angleFormat <= 4; angleFormat++) {
            format.angleFormat = angleFormat;
            // Element 3 of the filled array is the latitude line under the default system and
            // layout.
            assertEquals(expected[angleFormat - 1], format.fillLines(new String[8])[3]);
        }
    }

    @Test
    public void gridSystemsFillTheMainScreenAndTheMapLines() {
        CoordinateFormat format = format();
        format.system = 2;
        format.layout = 2;
        assertArrayEquals(new String[] { "8", "12:35:19", "0.9", "0687300", "5332401", "32U  54.7\u00b0", "10.2 km/h", "545.4 m" },
                format.fillLines(new String[8]));
        format.system = 3;
        // System 3 drops the first two digits of each UTM value, as MGRS writes them: 0687300
        // becomes 87300 within square PU.
        assertArrayEquals(new String[] { "32U PU", "545.4 m", "87300", "10.2 km/h", "32401", "54.7\u00b0" }, format.fillLines(new String[6]));
        format.system = 4;
        format.layout = 3;
        // System 4 and layout 3 show Swiss grid values in metres.
        assertArrayEquals(new String[] { "8", "12:35:19", "0.9", "903563 m", "337564 m", "10.2 km/h", "545.4 m", "54.7\u00b0" },
                format.fillLines(new String[8]));
    }

    @Test
    public void decimalArithmeticKeepsTheNumbersDigits() {
        // The integer counts units at the given scale: 469 at scale 1 is 46.9. So 545.4 − 46.9 =
        // 498.5, 10.0 − 46.9 = −36.9, and 0.5 − 1.0 = −0.5, which keeps the sign when the integer
        // part is zero.
        assertEquals("498.5", DecimalMath.subtract("545.4", 469, 1));
        assertEquals("-36.9", DecimalMath.subtract("10.0", 469, 1));
        assertEquals("-0.5", DecimalMath.subtract("0.5", 10, 1));
        assertEquals("-0.00015", CoordinateUtils.formatDecimal(-1.5e-4, 6));
        // 22.4 × 1.852 = 41.4848, and the result keeps one decimal as the input does and drops the
        // leading zero, giving 41.4.
        assertEquals("41.4", DecimalMath.multiply("022.4", 1852, 3));
        try {
            // A negative scale must raise ArithmeticException instead of returning a value.
            DecimalMath.multiply("1.0", 1, -1);
            throw new AssertionError("negative scale accepted");
        } catch (ArithmeticException expected) {
        }
    }

    @Test
    public void mapScaleGivesTheMercatorZoomLevelWithinItsRange() {
        // 100 maps to level 16, while 0.1 and 1e9 show the clamp at both ends of the range, 21 and
        // 0.
        assertEquals(16, MapRecordCache.zoomLevelFor(100));
        assertEquals(21, MapRecordCache.zoomLevelFor(0.1));
        assertEquals(0, MapRecordCache.zoomLevelFor(1e9));
        // 10007545 m is π/2 × 6371 km, a quarter of a great circle, which fixes the earth radius
        // in use to within a metre.
        assertEquals(10007545, GeoDistance.greatCircleDistance(0, 0, 0, 90), 1);
        // longitudeSpan and greatCircleDistance must invert each other: the span for 400 m at
        // latitude 47 measures back to 400 m within half a metre.
        assertEquals(400, GeoDistance.greatCircleDistance(47, 47, 8, 8 + GeoDistance.longitudeSpan(47, 400)), 0.5);
    }

    private static void assertUtm(double longitude, double latitude, String zone, String easting, String northing, String square) {
        UtmCoordinate utm = UtmConverter.toUtm(longitude, latitude);
        // Joining the fields into one string makes a failure show all three values at once.
        assertEquals(zone + " " + easting + " " + northing, utm.zoneBand + " " + utm.easting + " " + utm.northing);
        MgrsCoordinate mgrs = UtmConverter.toMgrs(utm);
        // MGRS easting and northing are the UTM strings without their first two digits.
        assertEquals(zone + " " + square + " " + easting.substring(2) + " " + northing.substring(2),
                mgrs.zoneBand + " " + mgrs.gridSquare + " " + mgrs.easting + " " + mgrs.northing);
    }

    private static CoordinateFormat format() {
        NmeaReader receiver = new NmeaReader();
        receiver.latitude = "48\u00b07.038' N";
        receiver.longitude = "11\u00b031.000' E";
        receiver.altitude = "545.4 m";
        receiver.bearing = "54.7\u00b0";
        receiver.speed = "10.2 km/h";
        receiver.satellites = "8";
        receiver.time = "12:35:19";
        receiver.hdop = "0.9";
        CoordinateFormat format = new CoordinateFormat();
        format.receiver = receiver;
        return format;
    }
}
