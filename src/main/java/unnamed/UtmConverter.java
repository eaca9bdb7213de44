/*
 * Converts a WGS 84 longitude/latitude pair into a UTM zone and band plus rounded easting and
 * northing, each padded to 7 digits. It also turns such a UTM value into MGRS by deriving the two
 * 100 km square letters and keeping the lower five digits of each coordinate. toMgrs relies on the
 * string layout that toUtm produces.
 */
package unnamed;

public final class UtmConverter
{

	public static UtmCoordinate toUtm(double lambda, double phi)
		throws IllegalArgumentException
	{
		// Accepts longitude in [-180, 180) and latitude in (-80, 84).
		if (	lambda < -180.0 || lambda >= 180.0 ||
				phi <= -80.0 || phi >= 84.0)
			throw new IllegalArgumentException("Werte nicht im Bereich des UTM Systems\n" +
				"-180° <= LW < +180°, -80° < BW < 84° N");
		UtmCoordinate coord = new UtmCoordinate();
		// Berechne Zone und Band, bestimme deren Buchstaben und Zahlen
		int lngn = (int)((lambda + 180.0) / 6.0 + 1.0);
		int latn = (int)(1.0 + (phi + 80.0) / 8.0);
		String zonedef = String.valueOf(lngn) + "CDEFGHJKLMNPQRSTUVWXX".
			substring(latn - 1, latn);
		// UTM x und y
		double k0 = 0.9996,
			latrad = phi * Math.PI / 180;
		double tanLat = Math.tan(latrad),
			T = tanLat * tanLat,
			TPow2 = T * T,
			cosLat = Math.cos(latrad),
			cosPow2 = cosLat * cosLat,
			cosPow4 = cosPow2 * cosPow2,
			cosPow3 = cosPow2 * cosLat,
			cosPow5 = cosPow4 * cosLat,
			eSQ2 = 0.006739496773090375 * cosPow2,
			NE = 6.399593625856431E06 / Math.sqrt(1 + eSQ2),
			// Meridianbogenlaenge
			M = 111132.95254809859 * phi + -16038.508686878376 * Math.sin(2 * latrad)
				+ 16.832627424514854 * Math.sin(4 * latrad)
				+ -0.02198090722059709 * Math.sin(6 * latrad),
			// Laengenabstand zum Mittelmeridian der Zone im Bogenmass
			AA = (lambda - ((lngn - 30) * 6 - 3)) * Math.PI / 180;
		double
			AAPow2 = AA * AA,
			AAPow4 = AAPow2 * AAPow2,
			AAPow3 = AAPow2 * AA,
			AAPow5 = AAPow4 * AA;

		// Southern latitudes get the 10,000,000 m false northing.
		double northing = phi < 0 ?
			10000000.0 + k0 * (M + NE * cosPow2 * tanLat * AAPow2 / 2.0
				+ NE * cosPow4 * tanLat * (5.0 - T + 9.0 * eSQ2) * AAPow4 / 24.0) :
			k0 * (M + NE * cosPow2 * tanLat * AAPow2 / 2.0
				+ NE * cosPow4 * tanLat * (5.0 - T + 9.0 * eSQ2) * AAPow4 / 24.0);
		// Adds 500,000 m so the central meridian, where AA is zero, sits at that easting; for zone
		// 32 the meridian is (32-30)*6-3 = 9°.
		double easting = k0 * (NE * cosLat * AA
			+ NE * cosPow3 * (1.0 - T + eSQ2) * AAPow3 / 6.0
			+ NE * cosPow5 * (5.0 - 18.0 * T + TPow2) * AAPow5 / 120.0) +
			500000.0;

		coord.zoneBand = zonedef;
        // floor(x+0.5) rounds half up, so 1234.5 becomes 1235.
        northing = Math.floor(northing + 0.5);
        easting = Math.floor(easting + 0.5);
		// auf 7 Stellen auffuellen
		coord.northing = CoordinateUtils.padNumber((int)northing, 7);
		coord.easting = CoordinateUtils.padNumber((int)easting, 7);
		return coord;
	} // toUtm(double, double)

	public static MgrsCoordinate toMgrs(UtmCoordinate utm)
		throws IllegalArgumentException
	{
		MgrsCoordinate mgrs = new MgrsCoordinate();
		// Zone ist ein- oder zweistellig, das Band steht am Ende
		final int bandPos = utm.zoneBand.length() - 1;
		final int zone = Integer.parseInt(utm.zoneBand.substring(0, bandPos));
		final char band = utm.zoneBand.charAt(bandPos);
		if (!(zone >= 1 && zone <= 60 && band >= 'C' && band <= 'X'))
			throw new IllegalArgumentException("Keine gültige UTM Rasterangabe");

		// Bestimme den Spaltenindex aus der 100-km-Stelle des Rechtswerts
		int colidx = Integer.parseInt(
			utm.easting.substring(0, 2)) - 1;

		// colidx is the first two easting digits minus one, shifted by the zone's letter set: for
		// 0500000 in zone 32, 5-1+8 = 12 gives N.
		switch (zone % 3)
		{	// Spaltensatz der Zone
			case 0: colidx += 16; break;
			case 2: colidx += 8; break;
		}
		// Zeilenindex aus dem Hochwert, bei geraden Zonen um 5 versetzt
		int rowidx = Integer.parseInt(
			utm.northing.substring(0, 2));
		// For northing 5250000 in zone 32: 52+5 = 57, and 57 mod 20 = 17 gives T.
		if (zone % 2 == 0)
			rowidx += 5;
		rowidx %= 20;
		String gridSquare = new StringBuffer(2).append(
			"ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(colidx)).append(
			"ABCDEFGHJKLMNPQRSTUV".charAt(rowidx)).toString();
		mgrs.zoneBand = utm.zoneBand;
		mgrs.gridSquare = gridSquare;
		// Both strings must be 7 characters, as toUtm pads them; the last five digits are metres
		// inside the square.
		mgrs.easting = utm.easting.substring(2, 7);
		mgrs.northing = utm.northing.substring(2, 7);
		return mgrs;
	} // toMgrs(UtmCoordinate)

} // [END] UtmConverter class
