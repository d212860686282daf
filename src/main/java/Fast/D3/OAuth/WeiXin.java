/*
 * Signs a user in through the IWXAPI client and reports the outcome to a D3OAuthListener. login
 * stores the listener and a fresh D3UserInfo in static fields, then sends a SendAuth request whose
 * reply reaches onResp. On success a worker thread trades the returned code for a token and
 * openid, fetches the profile, and posts to mHandler. mHandler maps what codes 1, -1 and -2 to
 * onComplete, onCancel and onError.
 */
package Fast.D3.OAuth;

import Fast.Config.AppConfig;
import Fast.D3.D3OAuthListener;
import Fast.D3.D3Platform;
import Fast.D3.D3UserInfo;
import Fast.Helper.HttpHelper;
import Fast.Helper.URLHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeiXin {
	private static final String TAG = "WeiXin - OAuth";
	
	/**
	 * Reassigned on each getInstance call, so it holds only the latest instance.
	 */
	private static WeiXin instance = null;
	private static String weixinCode = "";
	private static D3UserInfo _d3UserInfo = new D3UserInfo();
	private static D3OAuthListener _d3AuthListener = null;
	private static D3Platform _d3Platform = D3Platform.WeiXin;

	private final String WEIXIN_SCOPE = "snsapi_userinfo";
	private final String WEIXIN_STATE = "none";

	private final Context mContext;
	private final Fast.Const.WeiXin mWeiXin;
	private final IWXAPI wxApi;
	private BaseResp resp;

	public WeiXin(Context context) {
		mContext = context;
		mWeiXin = AppConfig.get(context).WeiXin;

		wxApi = WXAPIFactory.createWXAPI(context, mWeiXin.getApp_ID());
		wxApi.registerApp(mWeiXin.getApp_ID());
	}

	public void login(D3OAuthListener d3AuthListener) {
		// Without the client installed only a toast appears; the listener is not stored and no
		// callback follows.
		if (wxApi.isWXAppInstalled() == false) {
			UtilHelper.showToast(mContext, "请安装微信客户端");
		} else {
			_d3AuthListener = d3AuthListener;

			// A fresh object per login keeps the profile fields of an earlier sign-in out of this
			// one.
			_d3UserInfo = new D3UserInfo();
			_d3UserInfo.name = TAG;

			final SendAuth.Req req = new SendAuth.Req();
			req.scope = WEIXIN_SCOPE;
			req.state = WEIXIN_STATE;
			wxApi.sendReq(req);
		}
	}

	public static WeiXin getInstance(Context context) {
		instance = new WeiXin(context);
		return instance;
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Code 1 comes from the worker after both lookups succeed; -1 from a cancelled reply;
			// -2 from a denied reply or any exception in the worker.
			if (msg.what == 1) {
				// 授权成功
				Log.d(TAG, _d3UserInfo.openid + "," + _d3UserInfo.nickname + "," + _d3UserInfo.avatar);
				if (_d3AuthListener != null) {
					_d3AuthListener.onComplete(_d3Platform, _d3UserInfo);
				}
			} else if (msg.what == -2) {
				// 授权错误，如授权失败
				if (_d3AuthListener != null) {
					_d3AuthListener.onError(_d3Platform);
				}
			} else if (msg.what == -1) {
				// 授权取消
				if (_d3AuthListener != null) {
					_d3AuthListener.onCancel(_d3Platform);
				}
			}

		}
	};

	public void onResp(BaseResp resp) {

		this.resp = resp;

		// Other reply types, and error codes outside the three cases below, are dropped with no
		// callback.
		if (this.resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				weixinCode = ((SendAuth.Resp) resp).code;

				// The two HTTP calls run off the calling thread, and their results return through
				// mHandler.
				final Thread thread = new Thread(WXClass);
				thread.start();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				mHandler.sendEmptyMessage(-1);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
				mHandler.sendEmptyMessage(-2);
				break;
			}
		}
	}

	private final Runnable WXClass = new Runnable() {
		@Override
		public void run() {
			WXClass();
		}
	};

	private void WXClass() {
		try {
			String json = "";
			JSONObject jsonObject = null;

			String weixin_twoStepAccess = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
			// Trades the one-time code, together with the app ID and secret, for access_token and
			// openid, each value URL-encoded; a missing key makes getString throw, which ends in
			// onError.
			json = HttpHelper.get(String.format(weixin_twoStepAccess, //
					URLHelper.toUTF8(mWeiXin.getApp_ID()), //
					URLHelper.toUTF8(mWeiXin.getApp_SECRET()), //
					URLHelper.toUTF8(weixinCode) //
					));

			jsonObject = new JSONObject(json);

			_d3UserInfo.access_token = jsonObject.getString("access_token");
			_d3UserInfo.openid = jsonObject.getString("openid");

			String weixin_twoStepUserinfo = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
			json = HttpHelper.get(String.format(weixin_twoStepUserinfo, //
					URLHelper.toUTF8(_d3UserInfo.access_token), //
					URLHelper.toUTF8(_d3UserInfo.openid) //
					));

			jsonObject = new JSONObject(json);

			// openid is read again from the profile reply, replacing the value from the token
			// step.
			_d3UserInfo.openid = jsonObject.getString("openid");
			_d3UserInfo.nickname = jsonObject.getString("nickname");
			_d3UserInfo.avatar = jsonObject.getString("headimgurl");

			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		} catch (Exception ex) {
			Log.e(TAG, "WeiXin login failed", ex);
			mHandler.sendEmptyMessage(-2);
		}
	}
}
