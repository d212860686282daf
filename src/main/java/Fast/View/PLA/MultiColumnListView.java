package Fast.View.PLA;

import Fast.View.PLA.internal.PLA_AbsListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 多列瀑布流列表（两列）
 * 
 * 数据项依次放入当前最短的一列，头部、底部铺满宽度；用法同ListView：
 * addHeaderView、addFooterView、setAdapter、setOnScrollListener、setOnItemClickListener。
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMN_NUMBER = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getColumnNumber() {
		return COLUMN_NUMBER;
	}
}
