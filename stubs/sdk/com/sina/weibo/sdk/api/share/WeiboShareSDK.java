// Stand-in for the Weibo SDK's WeiboShareSDK and the Weibo client behind it. A post is kept and the
// listener hears "cancelled" unless a test set the sign-in values the user gave (onComplete).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public final class WeiboShareSDK {
	private static Bundle nextAuth = null;
	private static SendMultiMessageToWeiboRequest lastRequest = null;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				Bundle auth;
				synchronized (WeiboShareSDK.class) {
					lastRequest = request;
					auth = nextAuth;
					nextAuth = null;
				}
				if (listener != null) {
					if (auth == null) {
						listener.onCancel();
					} else {
						listener.onComplete(auth);
					}
				}
				return true;
			}
		};
	}

	/** For tests: the next post's sign-in completes with these values (the token Bundle). */
	public static synchronized void setNextAuth(Bundle values) {
		nextAuth = values;
	}

	/** For tests: the last post requested, or null. */
	public static synchronized SendMultiMessageToWeiboRequest getLastRequest() {
		return lastRequest;
	}

	/** For tests: no answer set, no post kept. */
	public static synchronized void reset() {
		nextAuth = null;
		lastRequest = null;
	}
}
