/*
 * Wraps a single Android View, kept in the public currView field that the constructor sets.
 */
package Fast.jQuery;

import android.view.View;

/*******************************************************************
 * 内容： 对单个View的包装（BaseView.jQuery返回）
 *******************************************************************/
public class jQ {
	public View currView;

	public jQ(View view) {
		this.currView = view;
	}
}
