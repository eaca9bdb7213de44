package unnamed;

/**
 * An MGRS position: UTM zone with band, the 100 km grid square letters, and five-digit easting
 * and northing within that square.
 */
public final class MgrsCoordinate {
    public String zoneBand;
    public String gridSquare;
    public String easting;
    public String northing;
}
