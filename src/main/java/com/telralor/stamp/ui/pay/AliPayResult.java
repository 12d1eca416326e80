package com.telralor.stamp.ui.pay;

/**
 * The answer of the Alipay SDK, "resultStatus={9000};memo={..};result={..}"; only the status is
 * read.
 */
public class AliPayResult {
	private String rawResult;
	private String resultStatus;

	public AliPayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * Splits on ';' and keeps the content of the last "resultStatus={..}" part. Null input, or no
	 * such part, leaves the status null.
	 */
	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
