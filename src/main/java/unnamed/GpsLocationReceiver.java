/*
 * Feeds the NMEA reader's fields from a JSR-179 location provider instead of a byte stream.
 * openConnection finds a provider and registers for updates. Each locationUpdated call then
 * rewrites time, position, altitude, bearing, speed and fix quality as display text before telling
 * the listener. The reader thread only performs that setup, and the provider keeps delivering
 * updates through the callbacks until closeConnections detaches the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class GpsLocationReceiver extends NmeaReader implements LocationListener {

    private LocationProvider provider;

    public void openConnection() throws IOException {
        try {
            Criteria criteria = new Criteria();
            criteria.setPreferredResponseTime(1000);
            int flags = 0;
            // Tries up to eight criteria sets, from strictest to loosest, and stops at the first
            // that yields a provider; cost is refused in steps 0 to 3 and allowed in steps 4 to 7.
            while (provider == null && flags < 8) {
                configureCriteria(criteria, flags++);
                provider = LocationProvider.getInstance(criteria);
            }
            if (provider != null) {
                // Requests an update every second, with the default timeout and maximum age.
                provider.setLocationListener(this, 1, -1, -1);
                // Mirrors provider availability; providerStateChanged keeps it current afterwards.
                dataReceived = (provider.getState() == LocationProvider.AVAILABLE);
            } else {
                listener.showError(Messages.getString("TEXT_NO_LOCATION_PROVIDER_FOUND"));
            }
        } catch (LocationException ex) {
            listener.showError(ex.toString());
        }
        super.openConnection();
    }

    public void closeConnections() {
        if (provider != null) {
            provider.setLocationListener(null, -1, -1, -1);
            // reset also releases any getLocation call still blocked in the provider.
            provider.reset();
        }
        super.closeConnections();
    }

    /**
     * Does not call super.run: once the listener is registered the work happens in the callbacks,
     * so the thread ends right after setup.
     */
    public void run() {
        try {
            openConnection();
        } catch (IOException ioex) {
            //ignore
        }
    }

    public void shutdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        dataReceived = false;
        stopped = true;
        closeConnections();
        try {
            thread.join();
        } catch (InterruptedException exInterrupted) {
        }
    }

    public void locationUpdated(LocationProvider p, Location loc) {
        sendCommand(loc.getExtraInfo("application/X-jsr179-location-nmea"));
        // Calendar.getInstance uses the default time zone, so the timestamp is shown as local
        // time, zero-padded to HH:MM:SS; for example 9:05:03 becomes "09:05:03".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(loc.getTimestamp()));
        StringBuffer buffer = new StringBuffer(8);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay < 10) {
            buffer.append('0');
        }
        buffer.append(hourOfDay).append(':');
        int minutes = calendar.get(Calendar.MINUTE);
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes).append(':');
        int seconds = calendar.get(Calendar.SECOND);
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        time = buffer.toString();
        Coordinates coords = loc.getQualifiedCoordinates();
        // Without coordinates, position and altitude keep their previous text.
        if (coords != null) {
            double lat = coords.getLatitude();
            String northSouth = (lat >= 0) ? " N" : " S";
            latitude = formatDegrees(Math.abs(lat)) + northSouth;
            double lon = coords.getLongitude();
            String eastWest = (lon >= 0) ? " E" : " W";
            longitude = formatDegrees(Math.abs(lon)) + eastWest;
            altitude = CoordinateUtils.formatDecimal(coords.getAltitude(), 1);
            // In mode 2, DecimalMath subtracts the stored correction from the altitude text before
            // the unit is added.
            if (mode == 2) {
                altitude = DecimalMath.subtract(altitude, correction, correctionScale);
            }
            altitude = altitude + " m";
        }
        bearing = CoordinateUtils.formatDecimal(loc.getCourse(), 2) + "\u00b0";
        if (metric) {
            // Speed arrives in metres per second: 10 m/s gives 36 km/h, or 36 / 1.852, about 19.44
            // knots.
            double speedkmh = loc.getSpeed() * 3.6F;
            speed = CoordinateUtils.formatDecimal(speedkmh, 2) + " km/h";
        } else {
            double speedknots = loc.getSpeed() * 3.6F / 1.852F;
            speed = CoordinateUtils.formatDecimal(speedknots, 2) + " kn";
        }
        // Gives 1 for a valid fix and 0 otherwise; MainCanvas shows red text when data arrives
        // without a fix.
        fixQuality = (loc.isValid()) ? "1" : "0";
        listener.notifyUpdate();
    }

    public void providerStateChanged(LocationProvider p, int newState) {
        dataReceived = (newState == LocationProvider.AVAILABLE);
    }

    /**
     * Writes whole degrees and decimal minutes, with the minutes cut (not rounded) to four places
     * or padded with zeros to four. Example: 47.5125 gives minutes 30.75, padded to "30.7500", so
     * the result is "47°30.7500'"; minutes of 12.345678 become "12.3456". Double.toString can use
     * exponent notation for small minutes, so the string goes through expandExponent before the
     * decimal point is searched.
     */
    private static String formatDegrees(double d) {
        double deg = Math.floor(d);
        double min = (d - deg) * 60.0;
        StringBuffer sb = new StringBuffer();
        sb.append((int) deg).append("\u00b0");
        String ms = CoordinateUtils.expandExponent(Double.toString(min));
        int mp = ms.indexOf('.');
        int cnt = (ms.length() - mp - 1);
        if (cnt > 4) {
            sb.append(ms.substring(0, mp + 5));
        } else {
            sb.append(ms);
            for (int i = cnt; i < 4; i++) {
                sb.append('0');
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Step n refuses cost for n below 4, requires speed and course when n mod 4 is 0 or 1, and
     * requires altitude when n is even; any value above 6 gets the loosest set.
     */
    private static void configureCriteria(Criteria criteria, int flags) {
        switch (flags) {
            case 0: {
                criteria.setCostAllowed(false);
                criteria.setSpeedAndCourseRequired(true);
                criteria.setAltitudeRequired(true);
                break;
            }
            case 1: {
                criteria.setCostAllowed(false);
                criteria.setSpeedAndCourseRequired(true);
                criteria.setAltitudeRequired(false);
                break;
            }
            case 2: {
                criteria.setCostAllowed(false);
                criteria.setSpeedAndCourseRequired(false);
                criteria.setAltitudeRequired(true);
                break;
            }
            case 3: {
                criteria.setCostAllowed(false);
                criteria.setSpeedAndCourseRequired(false);
                criteria.setAltitudeRequired(false);
                break;
            }
            case 4: {
                criteria.setCostAllowed(true);
                criteria.setSpeedAndCourseRequired(true);
                criteria.setAltitudeRequired(true);
                break;
            }
            case 5: {
                criteria.setCostAllowed(true);
                criteria.setSpeedAndCourseRequired(true);
                criteria.setAltitudeRequired(false);
                break;
            }
            case 6: {
                criteria.setCostAllowed(true);
                criteria.setSpeedAndCourseRequired(false);
                criteria.setAltitudeRequired(true);
                break;
            }
            default: {
                criteria.setCostAllowed(true);
                criteria.setSpeedAndCourseRequired(false);
                criteria.setAltitudeRequired(false);
            }
        }
    }
}
