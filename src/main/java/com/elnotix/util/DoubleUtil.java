/*
 * Arithmetic on doubles done in decimal: each operand goes through Double.toString into a
 * BigDecimal, so add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004.
 */
package com.elnotix.util;

import java.math.BigDecimal;

/** 精确的小数运算 */
public class DoubleUtil {
	private static final int DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		// The quotient is kept to 10 decimals, rounded half up; a zero divisor makes BigDecimal
		// throw ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), DIV_SCALE,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 四舍五入保留 scale 位小数 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 两位小数的文字 */
	public static String getValueWith2Suffix(double value) {
		// 1.005 gives "1.01" because its string form 1.005 is what gets rounded; toPlainString
		// never uses exponent notation.
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
