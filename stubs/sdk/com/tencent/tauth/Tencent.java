// Stand-in for the QQ SDK's Tencent and the QQ client behind it: share and sign-in. A share is kept
// and answered "cancelled" through the listener unless a test set its result; a sign-in answers
// "cancelled" unless a test set the identity to sign in with ({"openid","nickname","avatar"}).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static Object nextShare = null;
	private static JSONObject nextUser = null;
	private static Bundle lastShare = null;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		return share(params, listener);
	}

	public int shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		return share(params, listener);
	}

	/** Signs in; onComplete gets a JSONObject with openid, nickname and avatar. */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject user;
		synchronized (Tencent.class) {
			user = nextUser;
			nextUser = null;
		}
		if (user == null) {
			listener.onCancel();
		} else {
			listener.onComplete(user);
		}
		return 0;
	}

	private int share(Bundle params, IUiListener listener) {
		Object answer;
		synchronized (Tencent.class) {
			lastShare = params;
			answer = nextShare;
			nextShare = null;
		}
		if (answer instanceof UiError) {
			listener.onError((UiError) answer);
		} else if (answer != null) {
			listener.onComplete(answer);
		} else {
			listener.onCancel();
		}
		return 0;
	}

	/** For tests: the next share is done (error == null) or fails with that error. */
	public static synchronized void setNextShare(UiError error) {
		nextShare = error != null ? error : new JSONObject();
	}

	/** For tests: the next sign-in is by this user. */
	public static synchronized void setNextUser(String openid, String nickname, String avatar) {
		try {
			nextUser = new JSONObject().put("openid", openid).put("nickname", nickname).put("avatar", avatar);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** For tests: the params of the last share, or null. */
	public static synchronized Bundle getLastShare() {
		return lastShare;
	}

	/** For tests: no answer set, no share kept. */
	public static synchronized void reset() {
		nextShare = null;
		nextUser = null;
		lastShare = null;
	}
}
