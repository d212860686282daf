// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** Echoed back in the answer's BaseResp.transaction. */
	public String transaction;

	/** One of ConstantsAPI's COMMAND_* values. */
	public abstract int getType();
}
