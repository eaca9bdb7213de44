package unnamed;

/**
 * A UTM position as UtmConverter gives it: zone number with latitude band, and easting and
 * northing as seven-digit strings.
 */
public final class UtmCoordinate {
    public String zoneBand;
    public String easting;
    public String northing;
}
