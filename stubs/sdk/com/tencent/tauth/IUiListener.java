// Stand-in for the QQ SDK's IUiListener: how a share or sign-in through QQ ends.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
