/*
 * Measures the list with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size that fits
 * beside the mode bits of a MeasureSpec. ListView then adds up the heights of all its rows and
 * sizes itself to its content, so a scrolling parent does the scrolling.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView
 * 
 * 放在ScrollView等可滚动的父控件中时按全部行的高度展开，由父控件滚动。
 */
public class MyListView extends ListView {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyListView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，列表展开全部行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
