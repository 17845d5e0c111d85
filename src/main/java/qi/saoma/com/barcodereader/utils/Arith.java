/*
 * Does decimal arithmetic on doubles by turning each operand into a BigDecimal through
 * Double.toString, which gives the short decimal form instead of the full binary expansion, then
 * converting the result back to double.
 */
package qi.saoma.com.barcodereader.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles (0.1 + 0.2 = 0.3).
 */
public class Arith {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * 四舍五入到 scale 位小数
     */
    public static double round(double v, int scale) {
        // A negative scale would round to tens or hundreds, so it is refused.
        if (scale < 0) {
            throw new IllegalArgumentException("scale must not be negative");
        }
        // round(2.345, 2) reads "2.345" and gives 2.35; rounding the binary value 2.34499...
        // directly would give 2.34.
        return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
