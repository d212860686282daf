package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView
 * 
 * 放在ScrollView等可滚动的父控件中时按全部行的高度展开，由父控件滚动。
 */
public class MyGridView extends GridView {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyGridView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The content height is measured as AT_MOST Integer.MAX_VALUE >> 2, the largest size a
	 * MeasureSpec can carry because its top two bits hold the mode. The GridView then reports the
	 * height of all its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，网格展开全部行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
