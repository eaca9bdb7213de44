package unnamed;

/**
 * Fixed-point decimal arithmetic on numbers represented as Strings.
 */
public final class DecimalMath {

    /**
     * Adds a fixed-point long to a decimal. The result keeps the number of fractional digits of the decimal; the
     * operand is rescaled to it, dropping digits it has beyond that.
     * 
     * @param number The decimal represented as a String, with an optional '.' as decimal point.
     * @param operand The fixed-point value to be added.
     * @param scale The number of fractional digits of the operand.
     * @return The sum of the numbers
     * @throws ArithmeticException if the scale is negative.
     * @throws NumberFormatException if number isn't a valid decimal.
     */
    private static String add (String number, long operand, int scale) throws ArithmeticException, NumberFormatException {
        // first, check sanity
        if (scale < 0) {
            throw new ArithmeticException(scale + "");
        }
        // detect number of digits
        int pointAt = number.lastIndexOf('.');
        String newNumber;
        int digits;
        if (pointAt == -1) {
            newNumber = number;
            digits = 0;
        } else {
            newNumber = new StringBuffer(number).deleteCharAt(pointAt).toString();
            // Fractional digits are the characters after the last '.': "12.345" has pointAt 2 and
            // length 6, so 6 - 1 - 2 = 3.
            digits = number.length() - 1 - pointAt;
        }
        // rescale the operand to the fractional digits of the number
        int diff = digits - scale;
        // Scaling up multiplies by ten per digit with no overflow check. Scaling down divides,
        // which truncates toward zero. Adding 1234 at scale 3 to "1.5" turns the operand into 12,
        // giving 15 + 12 = 27 and "2.7".
        if (diff > 0) {
            while (diff > 0) {
                operand *= 10;
                diff--;
            }
        } else if (diff < 0) {
            while (diff < 0) {
                operand /= 10;
                diff++;
            }
        }
        // add the assumed-integers together
        newNumber = new StringBuffer(String.valueOf(Long.parseLong(newNumber) + operand)).toString();
        // now replace the decimal point
        // prefix zeroes if necessary
        StringBuffer buf = new StringBuffer(newNumber);
        // Pad with zeroes so that at least one digit precedes the point; for a negative sum the
        // zeroes go after the '-'. A sum of -5 with 2 digits gets 2 + 2 - 2 = 2 zeroes, "-005",
        // then "-0.05".
        if (newNumber.charAt(0) == '-') {
            int zeroCount = 2 + digits - newNumber.length();
            for (int j = 0; j < zeroCount; j++) {
                buf.insert(1, '0');
            }
        } else {
            int zeroCount = 1 + digits - newNumber.length();
            for (int j = 0; j < zeroCount; j++) {
                buf.insert(0, '0');
            }
        }
        // With no fractional digits the point is appended, so "12" plus 3 at scale 0 returns
        // "15.".
        buf.insert(buf.length() - digits, '.');
        return buf.toString();
    }

    /**
     * Subtracts a fixed-point long from a decimal. The result keeps the number of fractional digits of the decimal.
     * 
     * @param number The decimal represented as a String, with an optional '.' as decimal point.
     * @param operand The fixed-point amount to subtract.
     * @param scale The number of fractional digits of the operand.
     * @return The difference of the numbers
     * @throws ArithmeticException if the scale is negative.
     * @throws NumberFormatException if number isn't a valid decimal.
     */
    public static String subtract (String number, long operand, int scale) throws ArithmeticException, NumberFormatException {
        return add(number, -operand, scale);
    }

    /**
     * Multiplies a decimal by a fixed-point long. The result keeps the number of fractional digits of the decimal;
     * further digits are cut off.
     * 
     * @param number The decimal represented as a String, with an optional '.' as decimal point.
     * @param operand The fixed-point value to multiply with.
     * @param scale The number of fractional digits of the operand.
     * @return The product of the numbers
     * @throws ArithmeticException if the scale is negative.
     * @throws NumberFormatException if number isn't a valid decimal.
     */
    public static String multiply (String number, long operand, int scale) throws ArithmeticException, NumberFormatException {
        // first, check sanity
        if (scale < 0) {
            throw new ArithmeticException(scale + "");
        }
        int pointAt = number.lastIndexOf('.');
        String newNumber;
        int digits;
        // fractional digits of the full product
        int totalDigits;
        if (pointAt == -1) {
            newNumber = number;
            digits = 0;
            totalDigits = scale;
        } else {
            newNumber = new StringBuffer(number).deleteCharAt(pointAt).toString();
            digits = number.length() - 1 - pointAt;
            // The product of two fixed-point integers has the sum of both scales as its fractional
            // digits.
            totalDigits = digits + scale;
        }
        newNumber = new StringBuffer(String.valueOf(Long.parseLong(newNumber) * operand)).toString();
        // now replace the decimal point
        // prefix zeroes if necessary
        StringBuffer buf = new StringBuffer(newNumber);
        if (newNumber.charAt(0) == '-') {
            int zeroCount = 2 + totalDigits - newNumber.length();
            for (int j = 0; j < zeroCount; j++) {
                buf.insert(1, '0');
            }
        } else {
            int zeroCount = 1 + totalDigits - newNumber.length();
            for (int j = 0; j < zeroCount; j++) {
                buf.insert(0, '0');
            }
        }
        buf.insert(buf.length() - totalDigits, '.');
        // cut off the amount of digits now
        int length = buf.length();
        // Drop as many trailing digits as the operand's scale, so the result keeps the number's
        // fractional digits; this truncates rather than rounds. "1.25" times 15 at scale 1 gives
        // 1875, then "1.875", then "1.87".
        buf.delete(length - scale, length);
        return buf.toString();
    }

}
