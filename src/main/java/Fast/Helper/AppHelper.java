/*
 * Static helpers that pass activity registration, app exit and logout on to the AppConfig object
 * found from the given context, plus a reader for the installed version name.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.content.Context;

/*******************************************************************
 * 内容： 应用程序辅助类（委托给BaseApplication）
 *******************************************************************/
public class AppHelper {

	/*
	 * 注册activity，用于统一关闭
	 */
	public static void registerActivity(Context context) {
		// The context passed in is used both to find AppConfig and as the activity that gets
		// registered.
		AppConfig.get(context).registerActivity(context);
	}

	/*
	 * 完全退出app
	 */
	public static void exitActivity(Context context) {
		AppConfig.get(context).exitActivity();
	}

	/*
	 * 关闭所有已注册的activity
	 */
	public static void logoutActivity(Context context) {
		AppConfig.get(context).logoutActivity();
	}

	/*
	 * 当前版本名称，取不到时返回""
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
