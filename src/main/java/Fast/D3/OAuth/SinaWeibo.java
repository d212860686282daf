/*
 * Runs a Weibo SSO authorization from an activity, saves a valid token to private
 * SharedPreferences and reports the result through D3OAuthListener. The SsoHandler and the
 * listener are static. This lets the static authorizeCallBack, called from onActivityResult, route
 * the returned result into the handler created by the latest login. AccessTokenKeeper reads the
 * saved token back and recomputes the time left from the stored expiry.
 */
package Fast.D3.OAuth;

import Fast.Config.AppConfig;
import Fast.Const.SinaWeiBo;
import Fast.D3.D3OAuthListener;
import Fast.D3.D3Platform;
import Fast.D3.D3UserInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/*******************************************************************
 * 内容： 新浪微博授权登录
 *******************************************************************/
public class SinaWeibo {
	private static final String TAG = "SinaWeibo - OAuth";

	// 授权进行中的SSO，activity的回调结果转给它
	private static SsoHandler mSsoHandler = null;
	/**
	 * Replaced on every login, so a result from an earlier attempt reaches the newest listener.
	 */
	private static D3OAuthListener _d3AuthListener = null;
	private static D3Platform _d3Platform = D3Platform.SinaWeiBo;

	private final String SCOPE = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog,"
			+ "invitation_write";

	private final Context mContext;
	private final AuthInfo mAuthInfo;

	public SinaWeibo(Context context) {
		mContext = context;
		SinaWeiBo sinaWeiBo = AppConfig.get(context).SinaWeiBo;
		mAuthInfo = new AuthInfo(context, sinaWeiBo.getApp_KEY(), sinaWeiBo.getRedirect_URL(), SCOPE);
	}

	/*
	 * 授权登录，结果在UI线程中回调
	 */
	public void login(D3OAuthListener d3AuthListener) {
		_d3AuthListener = d3AuthListener;
		// Each login replaces the static handler, so authorizeCallBack forwards to the most recent
		// attempt; the context must be an Activity.
		mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// Only a token whose session is valid is saved and reported as complete; any other
				// result goes to onError.
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (token != null && token.isSessionValid()) {
					// Saved before the listener runs, so the listener can already read the token
					// back with readAccessToken.
					AccessTokenKeeper.writeAccessToken(mContext, token);
					D3UserInfo userInfo = new D3UserInfo();
					userInfo.name = TAG;
					userInfo.access_token = token.getToken();
					userInfo.openid = token.getUid();
					// The same absolute expiry that readAccessToken later compares with
					// System.currentTimeMillis, passed on as text.
					userInfo.expires = String.valueOf(token.getExpiresTime());
					if (_d3AuthListener != null) {
						_d3AuthListener.onComplete(_d3Platform, userInfo);
					}
				} else if (_d3AuthListener != null) {
					_d3AuthListener.onError(_d3Platform);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				if (_d3AuthListener != null) {
					_d3AuthListener.onError(_d3Platform);
				}
			}

			@Override
			public void onCancel() {
				if (_d3AuthListener != null) {
					_d3AuthListener.onCancel(_d3Platform);
				}
			}
		});
	}

	/*
	 * 每个activity的onActivityResult都会调用；没有进行中的授权时什么也不做，
	 * 其它请求的结果由SsoHandler忽略
	 */
	public static void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/*
	 * 保存授权得到的token
	 */
	public static class AccessTokenKeeper {
		/**
		 * One preferences file holds a single token; each write overwrites the previous uid, token
		 * and expiry.
		 */
		private static final String PREFERENCES_NAME = "Fast_SinaWeibo";
		private static final String KEY_UID = "uid";
		private static final String KEY_ACCESS_TOKEN = "access_token";
		private static final String KEY_EXPIRES_TIME = "expires_time";

		public static void writeAccessToken(Context context, Oauth2AccessToken token) {
			if (context == null || token == null) {
				return;
			}
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_UID, token.getUid());
			editor.putString(KEY_ACCESS_TOKEN, token.getToken());
			editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
			// commit writes synchronously, so the values are stored before the login listener is
			// called.
			editor.commit();
		}

		/*
		 * 读取保存的token，没有保存过时返回null
		 */
		public static Oauth2AccessToken readAccessToken(Context context) {
			if (context == null) {
				return null;
			}
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			if (!pref.contains(KEY_ACCESS_TOKEN)) {
				return null;
			}
			Bundle values = new Bundle();
			values.putString(KEY_UID, pref.getString(KEY_UID, ""));
			values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
			// Converts the stored absolute expiry back into seconds left, the form read under
			// expires_in. Example: an expiry 90000 ms ahead gives 90; an expiry 5000 ms past gives
			// -5, which is clamped to 0.
			long expiresIn = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
			values.putString("expires_in", String.valueOf(Math.max(0, expiresIn)));
			return Oauth2AccessToken.parseAccessToken(values);
		}
	}
}
