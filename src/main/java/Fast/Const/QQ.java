/*
 * Holds a single app id setting behind a read-only getter; nothing in the class assigns it.
 */
package Fast.Const;

/*******************************************************************
 * 内容： QQ配置（本应用未配置，取值为空）
 *******************************************************************/
public class QQ {

	private String mApp_ID = "";

	public String getApp_ID() {
		return mApp_ID;
	}

}
