/*
 * Holds payment account settings in private fields with read-only getters. Nothing in the class
 * assigns them, so each getter returns its field's initializer.
 */
package Fast.Const;

/*******************************************************************
 * 内容： 支付宝配置（本应用未配置，取值为空）
 *******************************************************************/
public class Alipay {

	private String mPartner = "";
	private String mSeller = "";
	private String mRSA_Private = "";
	private String mRSA_Public = "";
	private String mNotifyUrl = "";

	public String getPartner() {
		return mPartner;
	}

	public String getSeller() {
		return mSeller;
	}

	public String getRSA_Private() {
		return mRSA_Private;
	}

	public String getRSA_Public() {
		return mRSA_Public;
	}

	public String getNotifyUrl() {
		return mNotifyUrl;
	}

}
