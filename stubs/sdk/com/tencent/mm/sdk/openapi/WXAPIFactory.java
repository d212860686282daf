// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat client behind it. No client is installed
// unless a test sets one; a request is kept and answered "cancelled" (for a payment: not paid) unless a
// test set what the user did. The answer comes as WeChat's does: an Intent to the app's
// <package>.wxapi.WXEntryActivity (WXPayEntryActivity for payments), which handleIntent turns into a
// BaseResp for the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	private static final String EXTRA_TYPE = "wx_type";
	private static final String EXTRA_ERR_CODE = "wx_errCode";
	private static final String EXTRA_ERR_STR = "wx_errStr";
	private static final String EXTRA_TRANSACTION = "wx_transaction";
	private static final String EXTRA_CODE = "wx_code";

	private static boolean installed = false;
	private static Integer nextErrCode = null;
	private static String nextCode = null;
	private static BaseReq lastReq = null;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Client(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Client(context);
	}

	/** For tests: whether the WeChat client is installed (false until set). */
	public static synchronized void setWXAppInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/**
	 * For tests: what the user does with the next request. errCode is one of BaseResp.ErrCode
	 * (ERR_OK: signed in, shared or paid); code is the sign-in's authorisation code.
	 */
	public static synchronized void setNextAnswer(int errCode, String code) {
		nextErrCode = errCode;
		nextCode = code;
	}

	/** For tests: the last request sent, or null. */
	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}

	/** For tests: no client installed, no answer set, no request kept. */
	public static synchronized void reset() {
		installed = false;
		nextErrCode = null;
		nextCode = null;
		lastReq = null;
	}

	private static class Client implements IWXAPI {
		private final Context context;

		Client(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			synchronized (WXAPIFactory.class) {
				return installed;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			String code = null;
			synchronized (WXAPIFactory.class) {
				lastReq = req;
				if (nextErrCode != null) {
					errCode = nextErrCode;
					code = nextCode;
				}
				nextErrCode = null;
				nextCode = null;
			}
			String pkg = context.getPackageName();
			String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + entry);
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? null : "errCode " + errCode);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			intent.putExtra(EXTRA_CODE, code);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else {
				resp = new BaseResp(type);
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
