package com.dalrator.alipay;

/**
 * The raw answer of PayTask.pay, e.g. resultStatus={9000};memo={…};result={…}, split into its three
 * parts (null when a part is missing).
 */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult != null) {
			resultStatus = value(rawResult, "resultStatus");
			memo = value(rawResult, "memo");
			result = value(rawResult, "result");
		}
	}

	/** The text between key={ and the next "};" (or the last '}'). */
	static String value(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		return raw.substring(start, end < 0 ? Math.max(start, raw.lastIndexOf('}')) : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
