/*
 * Starts a Tencent login from an activity and turns the SDK callbacks into D3OAuthListener calls
 * posted to the main looper. Fields of the JSON response are copied into a D3UserInfo, and a
 * result without an openid is reported as an error. The listener sits in a static field, so a
 * newer login replaces the listener that pending callbacks reach.
 */
package Fast.D3.OAuth;

import Fast.Config.AppConfig;
import Fast.D3.D3OAuthListener;
import Fast.D3.D3Platform;
import Fast.D3.D3UserInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/*******************************************************************
 * 内容： QQ授权登录，结果在UI线程中回调
 *******************************************************************/
public class QQ {
	private static final String TAG = "QQ - OAuth";
	private static final String SCOPE = "all";

	/**
	 * Read only when the posted runnable runs, so any result goes to the most recent login's
	 * listener.
	 */
	private static D3OAuthListener _d3AuthListener = null;
	private static D3Platform _d3Platform = D3Platform.QQ;

	private final Context mContext;
	private final Tencent mTencent;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public QQ(Context context) {
		mContext = context;
		mTencent = Tencent.createInstance(AppConfig.get(context).QQ.getApp_ID(), context);
	}

	/*
	 * 授权登录
	 */
	public void login(D3OAuthListener d3AuthListener) {
		_d3AuthListener = d3AuthListener;
		// The stored context is cast here, so the instance must have been created with an
		// Activity.
		mTencent.login((Activity) mContext, SCOPE, new BaseUiListener());
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// name is set to the TAG constant, not to a user's name.
			final D3UserInfo userInfo = new D3UserInfo();
			userInfo.name = TAG;
			if (response instanceof JSONObject) {
				JSONObject json = (JSONObject) response;
				// optString yields an empty string for a missing key, which the openid check below
				// turns into onError.
				userInfo.openid = json.optString("openid");
				userInfo.access_token = json.optString("access_token");
				userInfo.expires = json.optString("expires_in");
				userInfo.nickname = json.optString("nickname");
				userInfo.avatar = json.optString("avatar");
			}
			// Posting to the main looper runs the listener on the UI thread whichever thread the
			// SDK called from.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_d3AuthListener == null) {
						return;
					}
					// 没有openid的结果不能用来登录
					if ("".equals(userInfo.openid)) {
						_d3AuthListener.onError(_d3Platform);
					} else {
						_d3AuthListener.onComplete(_d3Platform, userInfo);
					}
				}
			});
		}

		@Override
		public void onError(UiError e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_d3AuthListener != null) {
						_d3AuthListener.onError(_d3Platform);
					}
				}
			});
		}

		@Override
		public void onCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_d3AuthListener != null) {
						_d3AuthListener.onCancel(_d3Platform);
					}
				}
			});
		}
	}
}
