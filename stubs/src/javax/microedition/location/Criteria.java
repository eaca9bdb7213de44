/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only the members LocViewer calls.
 */
package javax.microedition.location;

public class Criteria {
    int preferredResponseTime;
    boolean costAllowed = true;
    boolean speedAndCourseRequired;
    boolean altitudeRequired;

    public void setPreferredResponseTime(int time) {
        preferredResponseTime = time;
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }
}
