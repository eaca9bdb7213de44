/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
