/*
 * Shared static helpers: the server base url, two-decimal money text, blank checks, and hiding the
 * soft keyboard when a page opens.
 */
package com.zalvalio.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 公共方法
 */
public final class CommonUtily {

	/** 服务器地址（末尾不带"/"），取自系统属性 chijiet.url */
	public static String url = System.getProperty("chijiet.url", "http://127.0.0.1:8008");

	private CommonUtily() {
	}

	/**
	 * 金额保留两位小数（四舍五入，不分组），如 1234.5 为 "1234.50"
	 */
	public static String calculation(float value) {
		// Float.toString gives the shortest decimal that reads back as the same float, e.g.
		// "2.675" for 2.675f, so HALF_UP rounds that text to "2.68" rather than rounding the
		// float's exact binary value.
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * null或去掉空白后为空
	 */
	public static boolean isNull(Object value) {
		// Works on any object through toString; e.g. "  " and "" both give true.
		return value == null || value.toString().trim().length() == 0;
	}

	/**
	 * 进入页面时不弹出输入法
	 */
	public static void SoftInputMode(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
