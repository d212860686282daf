/*
 * Static UI shortcuts that share process-wide state. register() stores the context used by the
 * context-less showToast and showProgrssDialog overloads. One progress dialog reference is shared,
 * so showing a dialog first dismisses the previous one. isValidClick() throttles repeated taps
 * using the time of the last accepted click, and the class also wraps Log and
 * View.generateViewId().
 */
package Fast.Helper;

import com.beltadex.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/*******************************************************************
 * 内容： 常用快捷方法：Toast、加载对话框、日志
 *******************************************************************/
public class UtilHelper {

	// 当前的activity，供不带Context的方法使用
	private static Context mCurrContext;
	// 共用的加载对话框
	private static Dialog mProgressDialog;
	// 上次有效点击的时间
	private static long mLastClickTime = 0;
	// 两次有效点击的最小间隔（毫秒）
	private static final int CLICK_SPAN = 800;

	/*
	 * 注册当前activity
	 */
	public static void register(Context context) {
		// Overwrites the previous context; the reference stays held statically until it is
		// replaced.
		mCurrContext = context;
	}

	/*
	 * 显示Toast
	 */
	public static void showToast(String message) {
		showToast(mCurrContext, message);
	}

	public static void showToast(Context context, String message) {
		// With no registered context, the toast is skipped without error.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 显示加载对话框，同一时间只有一个；message为空时显示默认文字
	 */
	public static void showProgrssDialog(String message) {
		showProgrssDialog(mCurrContext, message);
	}

	public static void showProgrssDialog(Context context, String message) {
		// Runs before the context checks, so even a call that then returns early still closes the
		// old dialog.
		hideProgressDialog();
		// A finishing Activity cannot host a new window, so no dialog is shown there.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		Dialog dialog = new Dialog(context, R.style.SF_dialogCustom);
		dialog.setContentView(R.layout.fast_dialog_mysfprogrssdialog);
		// The back key cannot close it; hideProgressDialog() or the next show call does.
		dialog.setCancelable(false);
		TextView text = (TextView) dialog.findViewById(R.id.sf_tv_progress_dialog_loading);
		if (StrHelper.isEmpty(message)) {
			text.setText(R.string.sf_progress_dialog_image_loading);
		} else {
			text.setText(message);
		}
		ImageView image = (ImageView) dialog.findViewById(R.id.sf_iv_progress_dialog_loading);
		Drawable anim = image.getDrawable();
		// The loading animation only starts if the layout's image is an AnimationDrawable.
		if (anim instanceof AnimationDrawable) {
			((AnimationDrawable) anim).start();
		}
		dialog.show();
		mProgressDialog = dialog;
	}

	/*
	 * 隐藏加载对话框
	 */
	public static void hideProgressDialog() {
		if (mProgressDialog != null) {
			try {
				// dismiss() can throw once the dialog's Activity has gone; the reference is
				// cleared either way.
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// 所在的activity已关闭
			}
			mProgressDialog = null;
		}
	}

	/*
	 * 显示日志
	 */
	public static void showLogDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void showLogError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/*
	 * 不重复的View ID
	 */
	public static int getRndViewId() {
		// Returns an ID that does not clash with resource IDs generated at build time.
		return View.generateViewId();
	}

	/*
	 * 防止连击：距上次有效点击不足CLICK_SPAN毫秒时返回false
	 */
	public static synchronized boolean isValidClick() {
		long now = System.currentTimeMillis();
		// For example, clicks at 1000 ms and 1500 ms: the second is rejected because 500 < 800,
		// and mLastClickTime stays 1000, so a third click at 1850 passes.
		if (now - mLastClickTime < CLICK_SPAN) {
			return false;
		}
		mLastClickTime = now;
		return true;
	}
}
