/*
 * Copies the current GpsReceiver strings into a caller-supplied array of display slots, choosing a
 * coordinate system and a value order from public settings. coordOrder selects latitude and
 * longitude text (1), UTM (2) or MGRS (3), and coordFormat selects how formatCoordinate re-renders
 * latitude and longitude text. fieldOrder orders altitude, course and speed in the eight-slot
 * layout. Arrays of eight and six slots get different layouts; any other length, or a null data,
 * comes back untouched.
 */
package unnamed;

public final class LocationFormatter {
  /**
   * Source of the strings; until it is set, fillFields changes nothing.
   */
  public GpsReceiver data;
  /**
   * 2, and any value other than 1, 3 and 4, leaves coordinate text as received.
   */
  public int coordFormat = 2;
  public int fieldOrder = 1; // altitude, course, speed
  public int coordOrder = 1; // latitude, longitude


  /**
   * Fills slots in place and returns the same array. An unrecognised coordOrder or fieldOrder
   * leaves its slots holding whatever they held before.
   */
  public final String[] fillFields(String[] slots) {
    if (data != null) {
      if (slots.length == 8) {
        // Stays empty except in the UTM branch; a non-empty zone is merged into slot 5 at the end.
        String zone = "";

        // date & time
        slots[0] = data.date;
        slots[1] = data.time;
        slots[2] = data.status;

        if (coordOrder == 1) {
          slots[3] = formatCoordinate(data.latitude);
          slots[4] = formatCoordinate(data.longitude);
        } else if (coordOrder == 2) {
          // convert coordinates to UTM grid
          String lat = data.latitude;
          String lon = data.longitude;
          if (NumberUtils.isValidNumber(lat) && NumberUtils.isValidNumber(lon)) {
            // toUtm takes the longitude first, then the latitude.
            ConvertedPoint utm = UtmConverter.toUtm(NumberUtils.parseDegrees(lon), NumberUtils.parseDegrees(lat));
            slots[3] = utm.easting;
            slots[4] = utm.northing;
            zone = utm.zone;
          } else {
            slots[3] = "";
            slots[4] = "";
          }
        } else if (coordOrder == 3) {
          // convert coordinates to MGRS grid
          String lat = data.latitude;
          String lon = data.longitude;
          if (NumberUtils.isValidNumber(lat) && NumberUtils.isValidNumber(lon)) {
            ConvertedPoint mgrs = UtmConverter.toMgrs(UtmConverter.toUtm(NumberUtils.parseDegrees(lon), NumberUtils.parseDegrees(lat)));
            // MGRS puts zone and band in slot 3 and easting and northing in slot 4, and leaves
            // zone empty, so slot 5 gets no prefix.
            slots[3] = new StringBuffer().append(mgrs.zone).append(" ").append(mgrs.band).toString();
            slots[4] = new StringBuffer().append(mgrs.easting).append(" ").append(mgrs.northing).toString();
          } else {
            slots[3] = "";
            slots[4] = "";
          }
        }
        if (fieldOrder == 1) {
          slots[5] = data.altitude;
          slots[6] = data.course;
          slots[7] = data.speed;
        } else if (fieldOrder == 2) {
          slots[5] = data.course;
          slots[6] = data.speed;
          slots[7] = data.altitude;
        } else if (fieldOrder == 3) {
          slots[5] = data.speed;
          slots[6] = data.altitude;
          slots[7] = data.course;
        }
        // The UTM zone goes ahead of slot 5 with two spaces when slot 5 holds a valid number, and
        // replaces slot 5 otherwise.
        if (zone.length() > 0) {
          if (NumberUtils.isValidNumber(slots[5])) {
            slots[5] = zone + "  " + slots[5];
          } else {
            slots[5] = zone;
          }
        }
      } else if (slots.length == 6) {
        // The six-slot layout alternates coordinates and values and ignores fieldOrder; in this
        // branch slot 5 is not written.
        if (coordOrder == 1) {
          // latitude & longitude
          slots[0] = formatCoordinate(data.latitude);
          slots[1] = data.speed;
          slots[2] = formatCoordinate(data.longitude);
          slots[3] = data.course;
          slots[4] = data.altitude;
        } else if (coordOrder == 2) {
          // convert coordinates to UTM grid
          String lat = data.latitude;
          String lon = data.longitude;
          if (NumberUtils.isValidNumber(lat) && NumberUtils.isValidNumber(lon)) {
            ConvertedPoint utm = UtmConverter.toUtm(NumberUtils.parseDegrees(lon), NumberUtils.parseDegrees(lat));
            // Zone, easting and northing take the even slots, and the odd slots get altitude,
            // speed and course whether or not conversion ran.
            slots[0] = utm.zone;
            slots[2] = utm.easting;
            slots[4] = utm.northing;
          } else {
            slots[0] = "";
            slots[2] = "";
            slots[4] = "";
          }
          // plus altitude, speed and course
          slots[1] = data.altitude;
          slots[3] = data.speed;
          slots[5] = data.course;
        } else if (coordOrder == 3) {
          // convert coordinates to MGRS grid
          String lat = data.latitude;
          String lon = data.longitude;
          if (NumberUtils.isValidNumber(lat) && NumberUtils.isValidNumber(lon)) {
            ConvertedPoint mgrs = UtmConverter.toMgrs(UtmConverter.toUtm(NumberUtils.parseDegrees(lon), NumberUtils.parseDegrees(lat)));
            slots[0] = new StringBuffer().append(mgrs.zone).append(" ").append(mgrs.band).toString();
            slots[2] = mgrs.easting;
            slots[4] = mgrs.northing;
          } else {
            slots[0] = "";
            slots[2] = "";
            slots[4] = "";
          }
          // plus altitude, speed and course
          slots[1] = data.altitude;
          slots[3] = data.speed;
          slots[5] = data.course;
        }
      }
    }
    return slots;
  }

  /**
   * Strings of five characters or fewer are returned unchanged. Longer ones are taken to end in a
   * two-character hemisphere suffix such as " N", which formats 1 and 3 put after the absolute
   * value.
   */
  private String formatCoordinate(String coordinate) {
    if (coordFormat == 1) {
      int sign;
      if ((sign = coordinate.length()) > 5) {
        // Format 1 gives absolute decimal degrees truncated to six places, then a degree sign and
        // the suffix.
        coordinate = NumberUtils.truncateDouble(Math.abs(NumberUtils.parseDegrees(coordinate)), 6) + "\u00B0" + coordinate.substring(sign - 2, sign);
      }
    } else if (coordFormat == 3) {
      // degrees °minutes’seconds”
      int sign;
      if ((sign = coordinate.length()) > 5) {
        StringBuffer buffer = new StringBuffer(13);
        // For 48.5 this gives 48 degrees; the remainder 0.5 times 60 is 30 minutes, which leaves 0
        // seconds, truncated to two places.
        double number = Math.abs(NumberUtils.parseDegrees(coordinate));
        double remainder, unit = Math.floor(number);
        buffer.append((int)unit).append('\u00B0');
        remainder = number - unit;
        unit = Math.floor(remainder *= 60);
        buffer.append((int)unit).append('\'');
        remainder -= unit;
        buffer.append(NumberUtils.truncateDouble(remainder *= 60, 2)).append('"');
        buffer.append(coordinate.substring(sign - 2, sign));
        coordinate = buffer.toString();
      }
    } else if (coordFormat == 4) {
      int sign;
      if ((sign = coordinate.length()) > 5) {
        // Format 4 keeps parseDegrees' result as it comes, with no Math.abs and no suffix.
        coordinate = NumberUtils.truncateDouble(NumberUtils.parseDegrees(coordinate), 6);
      }
    }
    return coordinate;
  }
}
