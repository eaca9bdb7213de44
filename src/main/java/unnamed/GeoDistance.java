package unnamed;

/** Die Klasse <code>GeoDistance</code> bietet Methoden zur Berechnung von
 * Entfernungen auf der Erdoberflaeche.
 */
public final class GeoDistance
{

private static final double EARTH_RADIUS_WGS84 = 6371000.785;

/* Berechnet den Kosinus aus dem Sinus.
*/
private static double cosineFromSine(double sine)
{
	// Takes the non-negative root, which fits because latitudes within ±90 degrees have a
	// non-negative cosine.
	return Math.sqrt(1 - sine * sine);
}

/**
 * Berechnet die Grosskreisdistanz (die kuerzeste Distanz) zwischen zwei
 * geographischen Positionen.
 *
 * @return double Entfernung zwischen zwei Koordinatenpunkten in Metern.
 * @param phi1 Breite der ersten Position in Grad.
 * @param phi2 Breite der zweiten Position in Grad.
 * @param lambda1 Laenge der ersten Position in Grad.
 * @param lambda2 Laenge der zweiten Position in Grad.
 */
public static double greatCircleDistance(
	double phi1, double phi2, double lambda1, double lambda2)
{
	double sine_phi1 = Math.sin(Math.toRadians(phi1));
	double sine_phi2 = Math.sin(Math.toRadians(phi2));
	double cosine_phi1 = cosineFromSine(sine_phi1),
		cosine_phi2 = cosineFromSine(sine_phi2);
	// The spherical law of cosines. For example, two equator points 90 degrees apart give pi/2,
	// about 10,007,545 m.
	double sphericalAngle = ArcMath.acos(sine_phi1 * sine_phi2 +
		cosine_phi1 * cosine_phi2
		* Math.cos(Math.toRadians(lambda1 - lambda2)));
	return EARTH_RADIUS_WGS84 * sphericalAngle;
} // greatCircleDistance(double, double, double, double)

/**
 * Degrees of longitude that a distance along a parallel spans at the given latitude.
 *
 * @param phi Breite in Grad.
 * @param meters Entfernung in Metern.
 */
public static double longitudeSpan(double phi, double meters)
{
	return Math.toDegrees(meters / (EARTH_RADIUS_WGS84 * Math.cos(Math.toRadians(phi))));
}

/**
 * Degrees of latitude that a distance along a meridian spans.
 *
 * @param meters Entfernung in Metern.
 */
public static double latitudeSpan(double meters)
{
	return Math.toDegrees(meters / EARTH_RADIUS_WGS84);
}

} // [END] GeoDistance class
