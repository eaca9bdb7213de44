/*
 * Static helpers for coordinate text: a validity check, parsing degrees and minutes into signed
 * decimal degrees, zero padding, and decimal formatting that expands negative exponents and cuts,
 * rather than rounds, to a fixed number of decimals.
 */
package unnamed;

public final class CoordinateUtils {
    public static boolean isValidCoordinate(String s) {
        // Empty text and text starting with NaN count as invalid; s must not be null.
        return (s.length() > 0) && !s.startsWith("NaN");
    }

    public static Double parseNullableDouble(String s) throws NumberFormatException {
        Double d = null;
        // Null and empty text both give null; any other text that is no number makes
        // Double.valueOf throw.
        if ((s != null) && (s.length() > 0)) {
            d = Double.valueOf(s);
        }
        return d;
    }

    public static double parseCoordinate(String s) throws NumberFormatException {
        // erwartetes Format: Grad°Minuten' mit Himmelsrichtung, S und W werden negativ
        int degree = s.indexOf('°');
        if (degree >= 0) {
            String d = s.substring(0, degree);
            double dd = Double.parseDouble(d);
            // A missing quote makes indexOf return -1 and the substring call throw.
            int quote = s.indexOf('\'');
            String m = s.substring(degree + 1, quote);
            // For example 52°30.0'N gives 52 + 30.0 / 60 = 52.5, and 13°24.0'W gives -13.4.
            dd += Double.parseDouble(m) / 60.0;
            if (s.endsWith("S") || s.endsWith("W")) {
                dd = -dd;
            }
            return dd;
        }
        throw new NumberFormatException(s);
    }

    public static String padNumber(int i, int numberOfDigits) {
        String s = String.valueOf(i);
        // For example padNumber(7, 3) gives 007; text already as long as numberOfDigits is
        // returned as is.
        if (s.length() < numberOfDigits) {
	        StringBuffer buffer = new StringBuffer(numberOfDigits);
            for (int j = numberOfDigits - s.length(); j > 0; --j) {
                buffer.append('0');
            }
            buffer.append(s);
            s = buffer.toString();
        }
        return s;
    }

    public static String formatDecimal(double d, int n) {
        return truncateDecimals(expandExponent(String.valueOf(d)), n);
    }

    public static String formatDecimal(float f, int n) {
        return truncateDecimals(expandExponent(String.valueOf(f)), n);
    }

    private static String truncateDecimals(String value, int n) {
        int dot = value.indexOf('.');
        if (dot != -1) {
            // Keeps n digits after the dot without rounding: 3.14159 with n = 2 gives 3.14, and n
            // = 0 leaves 3. with the dot.
            int length = dot + 1 + n;
            if (length < value.length()) {
                value = value.substring(0, length);
            }
        }
        return value;
    }

    /**
     * Only negative exponents are expanded. "1.5E-3" becomes "0.0015", "-1.5E-3" becomes
     * "-0.0015", and positive exponents are returned unchanged.
     */
    public static String expandExponent(String value) {
        int exp = value.indexOf('E');
        if (exp != -1) {
            int e = Integer.parseInt(value.substring(exp + 1, value.length()));
            if (e < 0) {
                int sign = value.startsWith("-") ? 1 : 0;
                // v holds the digits without the dot; for 1.5E-3, e = -3, so the loop adds -e - 1
                // = 2 zeros after 0. before appending 15.
                String v = value.substring(sign, sign + 1) + value.substring(sign + 2, exp);
	            StringBuffer buffer = new StringBuffer(value.substring(0, sign)).append("0.");
                for (int i = e; i < -1; ++i) {
                    buffer.append('0');
                }
                buffer.append(v);
                return buffer.toString();
            }
        }
        return value;
    }
    
    public static int round(double f) {
        // Rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.floor(f + 0.5);
    }
}
