/*
 * Plain holder for one point as geographic longitude and latitude and as projected easting and
 * northing.
 */
package unnamed;

public final class ProjectedPoint {

    public double longitude;
    public double latitude;
    public double easting;
    public double northing;
}
