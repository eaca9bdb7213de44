/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
