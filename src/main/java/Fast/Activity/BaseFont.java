/*
 * Loads the font asset named by the configured SystemFont path and sets it on every TextView under
 * the given root view, descending through nested ViewGroups. Nothing changes if the root is null,
 * the path is empty or the font cannot be loaded.
 */
package Fast.Activity;

import Fast.Config.AppConfig;
import Fast.Helper.StrHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*******************************************************************
 * 内容： 把配置的默认字体（AppConfig的SystemFont）用到视图树中的所有文字上，
 *       没有配置字体时什么也不做
 *******************************************************************/
public class BaseFont {

	private Context mContext;
	private View mView;

	public BaseFont(Context context, View view) {
		this.mContext = context;
		this.mView = view;
	}

	public void initSystemFont() {
		String fontPath = AppConfig.get(mContext).SystemFont.getFontPath();
		if (mView == null || StrHelper.isEmpty(fontPath)) {
			return;
		}
		Typeface typeface;
		try {
			// createFromAsset throws when the asset is missing or unreadable; the screen then
			// keeps its current fonts.
			typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
		} catch (Exception e) {
			return;
		}
		setFont(mView, typeface);
	}

	private static void setFont(View view, Typeface typeface) {
		// Buttons and EditTexts are TextViews too, so they get the font; a TextView's own children
		// are not visited.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(group.getChildAt(i), typeface);
			}
		}
	}
}
