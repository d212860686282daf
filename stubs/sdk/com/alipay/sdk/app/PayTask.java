// Stand-in for Alipay's PayTask: a payment is kept and answered unpaid (6001, cancelled by the user)
// unless a test's own call set the next one paid (9000). The answer has Alipay's
// resultStatus={..};memo={..};result={..} form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean nextPaid = false;
	private static String lastPayInfo = null;

	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once. Alipay's pay blocks while its payment screen shows.
	 */
	public String pay(String payInfo, boolean showLoading) {
		boolean paid;
		synchronized (PayTask.class) {
			lastPayInfo = payInfo;
			paid = nextPaid;
			nextPaid = false;
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	public String getVersion() {
		return "15.0.0";
	}

	/** For tests: the next payment is paid. */
	public static synchronized void setNextPaid() {
		nextPaid = true;
	}

	/** For tests: the order string of the last payment, or null. */
	public static synchronized String getLastPayInfo() {
		return lastPayInfo;
	}

	/** For tests: no payment set paid, none kept. */
	public static synchronized void reset() {
		nextPaid = false;
		lastPayInfo = null;
	}
}
