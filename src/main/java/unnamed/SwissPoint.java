package unnamed;

/**
 * A position in the Swiss grid (CH1903), in whole metres.
 */
public final class SwissPoint {
    public int easting;
    public int northing;
}
