package com.dalrator.alipay;

/**
 * Checks the raw answer of PayTask.pay. A payment is good only when resultStatus is 9000 and its
 * result carries success="true"; a 9000 without it counts as tampered. The RSA sign in the result
 * is not verified: no public key of the payment service exists for this app.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		if (content == null) {
			return RESULT_INVALID_PARAM;
		}
		PayResult r = new PayResult(content);
		if ("9000".equals(r.getResultStatus()) && (r.getResult() == null || !r.getResult().contains("success=\"true\""))) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
