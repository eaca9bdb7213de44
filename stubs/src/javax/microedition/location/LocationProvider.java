/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 * Its one provider is the phone's GPS, travelling along standin.Route: every interval it reports
 * the route's position with time, altitude, course and speed.
 */
package javax.microedition.location;

import standin.Route;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private final Route route = new Route();
    private Thread reporter;

    /** The route's GPS reports altitude, speed and course at no cost, so it meets any criteria. */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    public int getState() {
        return AVAILABLE;
    }

    /**
     * @param interval seconds between reports, -1 for the default of one second
     */
    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        reset();
        if (listener == null) {
            return;
        }
        final long period = interval > 0 ? interval * 1000L : 1000L;
        reporter = new Thread("LocationProvider") {
            public void run() {
                listener.providerStateChanged(LocationProvider.this, AVAILABLE);
                while (reporter == this) {
                    long now = System.currentTimeMillis();
                    double[] fix = route.positionAt(now);
                    listener.locationUpdated(LocationProvider.this, new Location(
                            new QualifiedCoordinates(fix[0], fix[1], (float) fix[2]),
                            (float) Route.COURSE, (float) Route.SPEED, now, true));
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        reporter.setDaemon(true);
        reporter.start();
    }

    public synchronized void reset() {
        if (reporter != null) {
            reporter.interrupt();
            reporter = null;
        }
    }
}
