/*
 * Stand-in for the Weibo SDK's sign-in (the Weibo app or its web sign-in; neither exists here).
 * authorize() answers on the main thread: "cancelled", unless a test's own call to setUser gave
 * the identity a user signs in with; then the answer carries that user's access_token, uid and
 * expires_in.
 */
package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SsoHandler {
	/* The request code a sign-in activity would answer with through onActivityResult. */
	public static final int REQUEST_CODE = 0x5757;

	private static Bundle sUser = null;

	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/*
	 * For tests: the user who signs in next (uid and token), or null for a user who cancels.
	 */
	public static void setUser(String uid, String token) {
		if (uid == null) {
			sUser = null;
			return;
		}
		Bundle user = new Bundle();
		user.putString(Oauth2AccessToken.KEY_UID, uid);
		user.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token);
		user.putString(Oauth2AccessToken.KEY_EXPIRES_IN, "86400");
		sUser = user;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		final Bundle user = sUser == null ? null : new Bundle(sUser);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer(user);
			}
		});
	}

	/*
	 * Results of other requests are not this sign-in's and are ignored.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			answer(resultCode == Activity.RESULT_OK && data != null ? data.getExtras() : null);
		}
	}

	private void answer(Bundle user) {
		WeiboAuthListener listener = mListener;
		mListener = null;
		if (listener == null) {
			return;
		}
		if (user == null) {
			listener.onCancel();
		} else {
			listener.onComplete(user);
		}
	}
}
