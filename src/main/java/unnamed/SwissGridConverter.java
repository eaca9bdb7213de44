package unnamed;

/**
 * Die Klasse <code>SwissGridConverter</code> bietet Methoden zur Umrechnung von WGS 84 Koordinaten
 * in Koordinaten im Schweizer Landesgitternetz (CH1903).
 */
public final class SwissGridConverter {

/**
 * Wandelt die geographischen WGS 84 Koordinaten in Koordinaten im Schweizer Landesgitternetz um.
 *
 * @param lambda Breitengrad in Dezimalgrad.
 * @param phi Laengengrad in Dezimalgrad.
 * @return Koordinaten im Schweizer Landesgitternetz.
 */
public static SwissPoint toSwissGrid(
	double lambda, double phi)
{
	// Degrees to arc seconds, so both arguments must be decimal degrees; e.g. 47.0 becomes 169200.
	lambda *= 3600;							//Umrechnen in Sekunden
	phi *= 3600;
									
	// Shift by a fixed offset and scale by 10000; e.g. 169200 gives (169200 - 169028.66) / 10000 =
	// 0.017134.
	lambda = (lambda - 169028.66) / 10000;	//Hilfsgroessen
	phi = (phi - 26782.5) / 10000;
									
	SwissPoint point = new SwissPoint();
	double easting, northing;
	northing = 200147.07 + 308807.95 * lambda + 3745.25 * phi * phi
		+ 76.63 * lambda * lambda - 194.56 * phi * phi * lambda
		+ 119.79 * lambda * lambda * lambda;
	easting = 600072.37 + 211455.93 * phi - 10938.51 * phi * lambda
		- 0.36 * phi * lambda * lambda - 44.54 * phi * phi * phi;
	point.easting = CoordinateUtils.round(easting);	//Rundung
	point.northing = CoordinateUtils.round(northing);
	return point;
} //toSwissGrid(double, double)

} //SwissGridConverter
