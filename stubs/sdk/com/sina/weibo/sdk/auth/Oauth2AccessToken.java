/*
 * Stand-in for the Weibo SDK's access token (no Weibo service here): the token, user id and
 * expiry that a sign-in answers with, read from its Bundle.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_UID = "uid";
	public static final String KEY_EXPIRES_IN = "expires_in";

	private String mToken = "";
	private String mUid = "";
	private long mExpiresTime = 0;

	/*
	 * Reads access_token, uid and expires_in (seconds from now) from a sign-in answer; null when
	 * there is no bundle.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mToken = bundle.getString(KEY_ACCESS_TOKEN, "");
		token.mUid = bundle.getString(KEY_UID, "");
		String expiresIn = bundle.getString(KEY_EXPIRES_IN);
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
			token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
		return token;
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	/*
	 * A token is valid when it is set and has not expired.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}
}
