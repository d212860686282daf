/*
 * Holds an app id and an app secret behind read-only getters; nothing in the class assigns either
 * field.
 */
package Fast.Const;

/*******************************************************************
 * 内容： 微信配置（本应用未配置，取值为空）
 *******************************************************************/
public class WeiXin {

	private String mApp_ID = "";
	private String mApp_SECRET = "";

	public String getApp_ID() {
		return mApp_ID;
	}

	public String getApp_SECRET() {
		return mApp_SECRET;
	}

}
