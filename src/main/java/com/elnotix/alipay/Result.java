/*
 * Parses a semicolon-separated status string into display text. Known resultStatus codes map to
 * fixed messages, any other status falls back to a non-empty memo, and failing that to a generic
 * failure text.
 */
package com.elnotix.alipay;

/**
 * 支付结果：形如 resultStatus={9000};memo={...};result={...} 的字符串，取出状态对应的说明。
 */
public class Result {
	private final String result;

	public Result(String raw) {
		String status = field(raw, "resultStatus");
		String memo = field(raw, "memo");
		if ("9000".equals(status)) {
			result = "支付成功";
		} else if ("8000".equals(status)) {
			result = "正在处理中";
		} else if ("6001".equals(status)) {
			result = "已取消支付";
		} else if ("6002".equals(status)) {
			result = "网络连接出错";
		} else if (memo != null && memo.length() > 0) {
			result = memo;
		} else {
			result = "支付失败";
		}
	}

	private static String field(String raw, String key) {
		if (raw == null) {
			return null;
		}
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		// The value ends at the first '}', so "memo={a};" yields "a". A missing key or a missing
		// closing brace gives null.
		int end = raw.indexOf('}', start);
		return end < 0 ? null : raw.substring(start, end);
	}

	public String getResult() {
		return result;
	}
}
