/*
 * The login classes call onComplete with the parsed user info, or they call onError or onCancel
 * with only the platform.
 */
package Fast.D3;

/*******************************************************************
 * 内容： 第三方授权登录回调，在UI线程中执行
 *******************************************************************/
public interface D3OAuthListener {
	void onComplete(D3Platform platform, D3UserInfo userInfo);

	void onError(D3Platform platform);

	void onCancel(D3Platform platform);
}
