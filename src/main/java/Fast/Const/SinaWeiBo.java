/*
 * Holds the app key and redirect URL behind getters; the SinaWeibo login class reads both to build
 * its AuthInfo.
 */
package Fast.Const;

/*******************************************************************
 * 内容： 新浪微博配置（本应用未配置，取值为空）
 *******************************************************************/
public class SinaWeiBo {

	private String mApp_KEY = "";
	private String mRedirect_URL = "";

	public String getApp_KEY() {
		return mApp_KEY;
	}

	public String getRedirect_URL() {
		return mRedirect_URL;
	}

}
