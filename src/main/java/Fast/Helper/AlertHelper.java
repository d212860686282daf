/*
 * Builds and shows one of two Android AlertDialogs from values set on the instance: a confirm box
 * with a title, a message and OK/Cancel buttons, or a list of the added items. A static context
 * stored by register() is used when the constructor receives null, so in that case register must
 * have been called first. The setters can be called in any order before show.
 */
package Fast.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： 提示框：确认框（标题、内容、确定/取消）和选择列表
 *******************************************************************/
public class AlertHelper {

	public interface OnClickListener {
		void onClick();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(String item, String value);
	}

	// 当前的activity
	private static Context mCurrContext;

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private List<String> mItems = new ArrayList<String>();

	/*
	 * 注册当前activity
	 */
	public static void register(Context context) {
		mCurrContext = context;
	}

	public AlertHelper(Context context) {
		// The fallback is read only once here, so a later register() does not affect an existing
		// instance.
		this.mContext = context != null ? context : mCurrContext;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void addItem(String item) {
		mItems.add(item);
	}

	/*
	 * 确认框，点确定时回调
	 */
	public void show(final OnClickListener listener) {
		new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/*
	 * 选择列表，选中时回调所选项
	 */
	public void show(final OnItemSelectedListener listener) {
		final String[] items = mItems.toArray(new String[mItems.size()]);
		new AlertDialog.Builder(mContext).setTitle(mTitle).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// Only strings are stored, so the item text is passed as both the item and the
					// value.
					listener.onItemSelected(items[which], items[which]);
				}
			}
		}).show();
	}
}
