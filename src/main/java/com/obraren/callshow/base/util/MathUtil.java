/*
 * Formats numbers as strings for display.
 */
package com.obraren.callshow.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * 保留 scale 位小数（四舍五入），如 formatDouble(0.08, 2) 得 "0.08"
     */
    public static String formatDouble(double value, int scale) {
        // Going through String.valueOf rounds the printed value, not the binary one: 1.005 at
        // scale 2 gives "1.01", not "1.00". NaN or infinity throw NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 补 0 到 length 位，如 formatLong(5, 2) 得 "05"
     */
    public static String formatLong(long value, int length) {
        // The length is only a minimum width: formatLong(123, 2) gives "123" and formatLong(-5, 3)
        // gives "-05".
        return String.format("%0" + length + "d", value);
    }
}
