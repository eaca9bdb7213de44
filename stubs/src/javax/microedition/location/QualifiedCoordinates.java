/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
