package unnamed;

/**
 * Implementiert Arkusfunktionen, die Exponentialfunktion und den natuerlichen
 * Logarithmus.
 */
public final class ArcMath {

/* Berechnet den Arkussinus mittels der Formel:
 * <br>arcSin(x) = arcTan(x / Wurzel(1 - x^2))
 */
private static double asin(double a)
{
	if ((a < -1.0) || (a > 1.0))
		return Double.NaN;
	// Exact ±1 is answered directly because a / sqrt(1 - a*a) would divide by zero.
	if (a == -1.0) return -1.5707963267948966;
	else if (a == 1.0) return 1.5707963267948966 ;
	return atan(a / Math.sqrt(1.0 - a * a));
}

/**
 * Berechnet pi/2 minus den Arkussinus von a, also den Arkuskosinus.
 *
 * @param	a double [-1|1]
 *          Kosinuswert.
 * @return  Winkel im Bogenmass.
 */
public static double acos(double a)
{
	double t = 0 ;
	if ((t = asin(a)) == Double.NaN)
		return t;
	return 1.5707963267948966 - t;
}

/**
 * Berechnet den Arkustangens.
 *
 * @param	a double
 *          Tangenswert.
 * @return  double Winkel im Bogenmass.
 */
public static double atan(final double a)
{
	boolean neg = false;
	int fourthCount = 0;
	boolean major_optimized = false;
	final double sqrt3 = Math.sqrt(3);
	double b = a;
	if (a < 0.0)
	{
		neg = true;
		b = -b;
	}
	// Uses atan(b) = pi/2 - atan(1/b), which keeps b in [0, 1] for the reduction below.
	if (b > 1.0)
	{
		b = 1.0 / b;
		major_optimized = true;
	}
	// Winkel in Schritten von 30 Grad verkleinern
	while (b > Math.PI / 12)
	{
		// Uses tan(x - 30°) = (b·√3 - 1) / (b + √3). For example, b = 1 gives 0.268 and then
		// -0.268, so there are at most two steps and b may end negative.
		double tmp = b * sqrt3;
		b = (tmp - 1) * (1 / (b + sqrt3));
		fourthCount++;
	}
	//jetzt < Math.PI/12

	// rationale Naeherung fuer kleine Werte
	double b2 = b * b;
	// This rational approximation is odd in b, so a negative b left by the reduction is handled.
	b = (0.55913709 / (b2 + 1.4087812) + 0.60310579 - 0.05160454 * b2) * b;
	while (fourthCount > 0)
	{
		b += Math.PI / 6; // 30 Grad je Reduktionsschritt wieder hinzufuegen
		fourthCount--;
	}

	if (major_optimized)
		b = Math.PI / 2 - b;
	if (neg) b = -b;
	return b;
}

/**
 * Berechnet die Exponentialfunktion mittels Taylor-Reihe.
 *
 * @param x double Exponent.
 * @return Exponentialfunktion von x.
 */
public static double exp(double x)
{
	if(x == 0.0) return 1.0;
	double a = 1.0;
	boolean neg = false;
	if (x<0.0) { neg = true; x = -x; }
	double h = x / 1.0;
	long n = 2;
	// Sums 1 + x + ... + x^48/48!. Negative x is handled as 1/exp(|x|).
	while (n < 50)	// feste Anzahl Reihenglieder
	{
		a += h;
		h = (h * x) / n;
		n ++;
	}
	return neg ? 1.0 / a : a;
}

/**
 * Natuerlicher Logarithmus fuer Werte aus (0, 1] mittels Reihenentwicklung.
 */
private static double lnSeries(double x)
{
	if (!(x > 0.0)) return Double.NaN;
	double result = 0.0;
	int powersOf2 = 0;
	// Doubles x into (1, 2] and then halves it back. For example, 0.3 becomes 1.2 and then 0.6
	// with powersOf2 = 1, giving ln 0.6 - ln 2.
	while (x > 0.0 && x <= 1) // x <= 1.0 ==> result < 0.0
	{
		x *= 2;
		powersOf2 ++;
	}
	x = x/2;
	// x jetzt in (0.5, 1]
	powersOf2--;
	double y = (x - 1) / (x + 1);
	final double y2 = y*y;
	long n = 1;
	double addend = y;
	// Odd-power series ln x = 2·(y + y^3/3 + ... + y^49/49) with y = (x - 1)/(x + 1).
	while (n < 50)
	{
		result += addend / n;
		addend *= y2;
		n += 2;
	}
	result = 2 * result;
	//"Anpassen" der Binaerstellen: ln 2 je Verdopplung abziehen
	for (int q = 0; q < powersOf2; q++)
		result += -0.6931471805599453;
	return result;
} // lnSeries(double)

/** Natuerlicher Logarithmus ln x.
*/
public static double ln(double x)
{
	// NaN also fails x > 0, so it returns NaN.
	if (!(x > 0.0))
		return Double.NaN;
	if (x == 1.0)
		return 0.0;
	// Values above 1 go through ln x = -ln(1/x), so lnSeries only receives (0, 1).
	if (x > 1.0)
	{
		final double y = 1.0 / x;
		return -lnSeries(y);
	}
	else
		return lnSeries(x);
} // ln(double)

} // [END] ArcMath class
