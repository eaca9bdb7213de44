/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 */
package javax.microedition.location;

public class Location {
    private QualifiedCoordinates coordinates;
    private float course;
    private float speed;
    private long timestamp;
    private boolean valid;

    Location(QualifiedCoordinates coordinates, float course, float speed, long timestamp, boolean valid) {
        this.coordinates = coordinates;
        this.course = course;
        this.speed = speed;
        this.timestamp = timestamp;
        this.valid = valid;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /** Degrees from true north. */
    public float getCourse() {
        return course;
    }

    /** Metres per second. */
    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        return valid;
    }

    /** This provider has no extra information, such as NMEA sentences, to give. */
    public String getExtraInfo(String mimetype) {
        return null;
    }
}
