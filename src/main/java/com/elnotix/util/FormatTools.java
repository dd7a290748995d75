/*
 * Regex checks on user input, trimmed first; null always fails.
 */
package com.elnotix.util;

import java.util.regex.Pattern;

/** 输入格式检查 */
public class FormatTools {
	/**
	 * A 1 followed by ten more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * Digits with an optional fractional part; "5.", ".5" and any sign fail.
	 */
	private static final Pattern DECIMAL = Pattern.compile("^\\d+(\\.\\d+)?$");
	/**
	 * No leading zero and ending in 00: "100" and "2500" pass, while "0", "00" and "0100" fail.
	 */
	private static final Pattern HUNDREDS = Pattern.compile("^[1-9]\\d*00$");

	/** 11 位手机号 */
	public static boolean IsPhoneNum(String text) {
		return text != null && PHONE.matcher(text.trim()).matches();
	}

	/** 非负小数 */
	public static boolean isDouble(String text) {
		return text != null && DECIMAL.matcher(text.trim()).matches();
	}

	/** 100 的正整数倍 */
	public static boolean isBai(String text) {
		return text != null && HUNDREDS.matcher(text.trim()).matches();
	}
}
