/*
 * Turns the receiver's latest text fields into display lines for an eight-line or a six-line
 * screen. Its public fields choose the coordinate system, the angle style and the order of the
 * secondary values. Geographic values are reformatted from the receiver text by formatCoordinate,
 * UTM and MGRS go through UtmConverter, and CH1903 goes through SwissGridConverter. The projected
 * systems convert only after both coordinates pass CoordinateUtils.isValidCoordinate; otherwise
 * their coordinate slots are blanked. The caller supplies the array and gets the same array back,
 * filled in place.
 */
package unnamed;

public final class CoordinateFormat {

    // 1 geographic, 2 UTM, 3 MGRS, 4 CH1903
    public int system = 1;
    /**
     * Source of every displayed value; while null, fillLines returns the array untouched.
     */
    public NmeaReader receiver;
    // 1 decimal degrees with hemisphere, 2 receiver text unchanged,
    // 3 degrees/minutes/seconds, 4 decimal degrees without hemisphere
    public int angleFormat = 2;
    /**
     * Runs from 1 to 3 and sets the order of slots 5, 6 and 7 in the eight-line view: 1 gives
     * altitude, bearing, speed; 2 gives bearing, speed, altitude; 3 gives speed, altitude,
     * bearing.
     */
    public int layout = 1;

    /**
     * Fills only arrays of length 8 or 6; any other length, or a null receiver, returns the array
     * as passed. In the eight-line view an unknown system leaves slots 3 and 4 as passed, and an
     * unknown layout leaves slots 5 to 7 as passed.
     */
    public String[] fillLines(String line[]) {
        if (receiver != null) {
            if (line.length == 8) {
                line[0] = receiver.satellites;
                line[1] = receiver.time;
                line[2] = receiver.hdop;
                // Only the UTM branch sets a zone, which is later merged into slot 5.
                String zone = "";
                if (system == 1) {
                    line[3] = formatCoordinate(receiver.latitude);
                    line[4] = formatCoordinate(receiver.longitude);
                } else if (system == 2) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        // UtmConverter takes longitude first, while SwissGridConverter below takes
                        // latitude first.
                        UtmCoordinate utm = UtmConverter.toUtm(
                                CoordinateUtils.parseCoordinate(lng),
                                CoordinateUtils.parseCoordinate(lat));
                        line[3] = utm.easting;
                        line[4] = utm.northing;
                        zone = utm.zoneBand;
                    } else {
                        line[3] = "";
                        line[4] = "";
                    }
                } else if (system == 3) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        UtmCoordinate utm = UtmConverter.toUtm(
                                CoordinateUtils.parseCoordinate(lng),
                                CoordinateUtils.parseCoordinate(lat));
                        MgrsCoordinate mgrs = UtmConverter.toMgrs(utm);
                        // Zone band and grid square share slot 3, separated by a space; easting
                        // and northing share slot 4 in the same way.
                        line[3] = new StringBuffer()
                                .append(mgrs.zoneBand).append(" ")
                                .append(mgrs.gridSquare).toString();
                        line[4] = new StringBuffer()
                                .append(mgrs.easting).append(" ")
                                .append(mgrs.northing).toString();
                    } else {
                        line[3] = "";
                        line[4] = "";
                    }
                } else if (system == 4) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        SwissPoint chpt = SwissGridConverter.toSwissGrid(
                                CoordinateUtils.parseCoordinate(lat),
                                CoordinateUtils.parseCoordinate(lng));
                        // CH1903 values get a metre unit appended.
                        line[3] = new StringBuffer()
                                .append(chpt.easting).append(" m").toString();
                        line[4] = new StringBuffer()
                                .append(chpt.northing).append(" m").toString();
                    } else {
                        line[3] = "";
                        line[4] = "";
                    }
                }
                if (layout == 1) {
                    line[5] = receiver.altitude;
                    line[6] = receiver.bearing;
                    line[7] = receiver.speed;
                } else if (layout == 2) {
                    line[5] = receiver.bearing;
                    line[6] = receiver.speed;
                    line[7] = receiver.altitude;
                } else if (layout == 3) {
                    line[5] = receiver.speed;
                    line[6] = receiver.altitude;
                    line[7] = receiver.bearing;
                }
                // The UTM zone goes in front of slot 5, two spaces apart, if isValidCoordinate
                // accepts that slot; otherwise the zone replaces it. Example: zone Z and an
                // accepted value A become "Z  A".
                if (zone.length() > 0) {
                    if (CoordinateUtils.isValidCoordinate(line[5])) {
                        line[5] = new StringBuffer()
                                .append(zone)
                                .append("  ")
                                .append(line[5]).toString();
                    } else {
                        line[5] = zone;
                    }
                }
            } else if (line.length == 6) {
                if (system == 1) {
                    line[0] = formatCoordinate(receiver.latitude);
                    line[1] = receiver.speed;
                    line[2] = formatCoordinate(receiver.longitude);
                    line[3] = receiver.bearing;
                    line[4] = receiver.altitude;
                } else if (system == 2) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        UtmCoordinate utm = UtmConverter.toUtm(
                                CoordinateUtils.parseCoordinate(lng),
                                CoordinateUtils.parseCoordinate(lat));
                        line[0] = utm.zoneBand;
                        line[2] = utm.easting;
                        line[4] = utm.northing;
                    } else {
                        line[0] = "";
                        line[2] = "";
                        line[4] = "";
                    }
                    line[1] = receiver.altitude;
                    line[3] = receiver.speed;
                    line[5] = receiver.bearing;
                } else if (system == 3) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        UtmCoordinate utm = UtmConverter.toUtm(
                                CoordinateUtils.parseCoordinate(lng),
                                CoordinateUtils.parseCoordinate(lat));
                        MgrsCoordinate mgrs = UtmConverter.toMgrs(utm);
                        line[0] = new StringBuffer()
                                .append(mgrs.zoneBand).append(" ")
                                .append(mgrs.gridSquare).toString();
                        line[2] = mgrs.easting;
                        line[4] = mgrs.northing;
                    } else {
                        line[0] = "";
                        line[2] = "";
                        line[4] = "";
                    }
                    line[1] = receiver.altitude;
                    line[3] = receiver.speed;
                    line[5] = receiver.bearing;
                } else if (system == 4) {
                    String lat = receiver.latitude,
                            lng = receiver.longitude;
                    if (CoordinateUtils.isValidCoordinate(lat)
                            && CoordinateUtils.isValidCoordinate(lng)) {
                        SwissPoint chpt = SwissGridConverter.toSwissGrid(
                                CoordinateUtils.parseCoordinate(lat),
                                CoordinateUtils.parseCoordinate(lng));
                        line[0] = new StringBuffer()
                                .append(chpt.easting).append(" m").toString();
                        line[2] = new StringBuffer()
                                .append(chpt.northing).append(" m").toString();
                    } else {
                        line[0] = "";
                        line[2] = "";
                    }
                    line[1] = receiver.speed;
                    line[3] = receiver.bearing;
                    line[4] = receiver.altitude;
                }
            }
        }
        return line;
    }

    /**
     * Values of five characters or fewer, such as blank placeholders, come back unchanged in every
     * format, and format 2 returns every value unchanged. Formats 1 and 3 use the absolute value
     * and take the last two characters of the receiver text as the hemisphere suffix, so the text
     * is expected to end in a space and a letter.
     */
    private String formatCoordinate(String coord) {
        if (angleFormat == 1) {
            int len = coord.length();
            if (len > 5) {
                coord = new StringBuffer().append(CoordinateUtils.formatDecimal(Math.abs(
                        CoordinateUtils.parseCoordinate(coord)), 6))
                        .append("\u00b0")
                        .append(coord.substring(len - 2, len)).toString();
            }
        } else if (angleFormat == 3) {
            int len = coord.length();
            if (len > 5) {
                double val = Math.abs(CoordinateUtils.parseCoordinate(coord));
                double deg = Math.floor(val);
                // Example: 47.5125 gives 47 degrees, about 30.75 minutes, 30 whole minutes and
                // 45.0 seconds formatted with two decimals, printed as 47°30'45.00" followed by
                // the suffix.
                double min = (val - deg) * 60.0;
                double minFloor = Math.floor(min);
                double sec = (min - minFloor) * 60.0;
                StringBuffer sb = new StringBuffer(13);
                sb.append((int) deg).append('\u00b0');
                sb.append((int) minFloor).append('\'');
                sb.append(CoordinateUtils.formatDecimal(sec, 2)).append('"');
                sb.append(coord.substring(len - 2, len));
                coord = sb.toString();
            }
        } else if (angleFormat == 4) {
            int len = coord.length();
            if (len > 5) {
                // Format 4 keeps the sign that parseCoordinate returns instead of a hemisphere
                // suffix.
                coord = CoordinateUtils.formatDecimal(CoordinateUtils.parseCoordinate(coord), 6);
            }
        }
        return coord;
    }
}
