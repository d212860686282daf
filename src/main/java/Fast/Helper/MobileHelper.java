/*
 * Static device helpers: display metrics and dp/sp conversion, hiding the soft keyboard, the
 * external storage root path, and launching the package installer for an APK file. Each call reads
 * from the Context it is given, and nothing is cached.
 */
package Fast.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/*******************************************************************
 * 内容： 手机设备辅助类
 *******************************************************************/
public class MobileHelper {

	/*
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/*
	 * 隐藏输入法，没有焦点时什么也不做
	 */
	public static void hideSoftInput(Context context) {
		// Only an Activity has a focused view whose window token can be used to close the
		// keyboard.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/*
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/*
	 * 安装apk
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * getDisplayMetrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Same rounding, but with scaledDensity, which also reflects the user's font size setting.
		return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
	}
}
