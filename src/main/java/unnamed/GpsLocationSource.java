/*
 * Receives positions from a JSR-179 location provider and turns each update into the display
 * strings held by GpsReceiver: time, latitude, longitude, altitude, course, speed and a validity
 * flag. start sets up the provider and registers this object as its listener before calling
 * super.start. The provider then calls locationUpdated about once a second and
 * providerStateChanged on state changes, and each update ends by notifying updateListener.
 * shutdown cancels the timeout, sets the stop flags, detaches the listener and waits for worker to
 * end.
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

/**
 * NMEA data receiver. This class handles connections using JSR-179.
 */
public final class GpsLocationSource extends GpsReceiver implements LocationListener {
  private LocationProvider provider;


  public final void start() throws IOException {
    // Any LocationException from getInstance becomes an IOException carrying its message, so
    // callers handle one exception type.
    try {
      // get location provider and set it up
      Criteria criteria = new Criteria();
      criteria.setPreferredResponseTime(1000);
      criteria.setCostAllowed(false);
      criteria.setSpeedAndCourseRequired(true);
      criteria.setAltitudeRequired(true);
      provider = LocationProvider.getInstance(criteria);
    } catch (LocationException e) {
      throw new IOException(e.getMessage());
    }
    // getInstance gives null when no provider meets the criteria.
    if (provider == null) {
      throw new IOException(Messages.getString("TEXT_NO_LOCATION_PROVIDER_FOUND"));
    }
    // Interval 1 asks for an update every second; -1 for timeout and maximum age selects the
    // provider defaults.
    provider.setLocationListener(this, 1, -1, -1);
    active = true;
    super.start();
  }

  public final void stop() {
    if (provider != null) {
      // A null listener detaches this object, and reset then cancels any pending location request
      // on the provider.
      provider.setLocationListener(null, -1, -1, -1);
      provider.reset();
    }
    super.stop();
  }

  public final void run() {
    try {
      // Startup failures are dropped here, so a failed start ends this thread without a report.
      start();
    } catch (IOException e) { }
  }

  public final void shutdown() {
    if (timeoutTask != null) {
      timeoutTask.cancel();
      timeoutTask = null;
    }
    active = false;
    stopRequested = true;
    stop();
    try {
      // An interrupted wait is ignored, so shutdown can return before worker has ended.
      worker.join();
    } catch (InterruptedException e) { }
  }

  public final void locationUpdated(LocationProvider provider, Location location) {
    handleNmea(location.getExtraInfo("application/X-jsr179-location-nmea"));

    // Calendar.getInstance uses the default time zone, so the time is local. Each field below 10
    // gets a leading zero, so 9:05:07 becomes "09:05:07".
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(location.getTimestamp()));
    StringBuffer time = new StringBuffer(8);
    int values;
    if ((values = calendar.get(Calendar.HOUR_OF_DAY)) < 10)time.append('0');
    time.append(values).append(':');
    if ((values = calendar.get(Calendar.MINUTE)) < 10) time.append('0');
    time.append(values).append(':');
    if ((values = calendar.get(Calendar.SECOND)) < 10) time.append('0');
    time.append(values);
    this.time = time.toString();

    Coordinates coords = location.getQualifiedCoordinates();
    // An invalid location has no coordinates; the last position stays.
    if (coords != null) {
      double latitude = coords.getLatitude();
      String hemisphere = latitude >= 0 ? " N" : " S";
      this.latitude = formatDegrees(Math.abs(latitude)) + hemisphere;
      double longitude = coords.getLongitude();
      hemisphere = longitude >= 0 ? " E" : " W";
      this.longitude = formatDegrees(Math.abs(longitude)) + hemisphere;
      this.altitude = NumberUtils.truncateFloat(coords.getAltitude(), 1) + " m";
    }
    this.course = NumberUtils.truncateFloat(location.getCourse(), 2) + "\u00B0"; // degree sign
    // getSpeed is in metres per second: 10 m/s gives 36 km/h, or about 19.44 kn before truncation.
    if (metric) {
      this.speed = NumberUtils.truncateFloat(location.getSpeed() * 3.6F, 2) + " km/h";
    } else {
      // 1 kn = 1.852 km/h
      this.speed = NumberUtils.truncateFloat(location.getSpeed() * 3.6F / 1.852F, 2) + " kn";
    }
    // valid is set and the listener notified even when coords was null, so the view sees the flag
    // change next to the previous position.
    valid = location.isValid() ? "1" : "0";
    updateListener.notifyUpdate();
  }

  public final void providerStateChanged(LocationProvider provider, int newState) {
    // Only AVAILABLE counts as active; temporarily unavailable and out of service both clear it.
    this.active = newState == LocationProvider.AVAILABLE;
  }

  /**
   * Turns non-negative degrees into whole degrees plus minutes with exactly four decimals. For
   * 48.5 the minutes string is "30.0", which is padded to give "48°30.0000'". Longer fractions are
   * cut after four digits, not rounded.
   */
  private static String formatDegrees(final double degrees) {
    double deg = Math.floor(degrees);
    double minutes = degrees - deg;
    minutes *= 60;

    StringBuffer buffer = new StringBuffer();
    buffer.append((int)deg).append("\u00B0");
    String minutesStr = Double.toString(minutes);
    int index = minutesStr.indexOf('.');
    int diff = minutesStr.length() - index - 1;
    if (diff > 4) buffer.append(minutesStr.substring(0, index + 5));
    else {
      buffer.append(minutesStr);
      for (int i = diff; i < 4; i++) buffer.append('0');
    }
    buffer.append('\'');
    return buffer.toString();
  }
}
