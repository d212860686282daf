// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, given to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	private final int type;

	/** type: one of ConstantsAPI's COMMAND_* values, that of the request answered. */
	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
