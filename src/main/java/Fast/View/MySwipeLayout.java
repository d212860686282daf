/*
 * Extends SwipeLayout with a check of whether the content under the finger can still scroll along
 * a drag, searching down through nested views at the touch point. canChildScroll turns the sign of
 * the drag into a scroll direction and starts at this layout's topmost child under the point.
 * canScroll tests that view and then recurses into its own topmost child at the point, converting
 * the coordinates at each level.
 */
package Fast.View;

import Fast.View.SwipeLayout.SwipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上下两页的拉出布局（商品、项目详情：上拉查看下一页）
 * 
 * 控件功能：
 * 【1】与SwipeLayout相同：最后一个子视图是上一页（表面视图），它前面的一个是下一页（底部视图）；
 * 【2】手指下的内容（ScrollView、列表、网页等）还能沿拖动方向滚动时由内容滚动，滚动到头后再拖动才翻页；
 * 【3】页面中的MyViewPager通过setViewGroup(本布局)在上下拖动时让出触摸事件。
 */
public class MySwipeLayout extends SwipeLayout {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MySwipeLayout(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MySwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean canChildScroll(int delta, float x, float y) {
		// 手指向下移动时内容向上滚动（direction -1），反之向下
		int direction = delta > 0 ? -1 : 1;
		// Children are tried from last to first, the order in which later children cover earlier
		// ones, and only the first hit is tested.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (isUnder(child, x, y)) {
				// Local coordinates remove the child's position and translation: a child with top
				// 0 translated by -300 turns a touch at y 100 into y 400.
				return canScroll(child, direction, x - child.getLeft() - child.getTranslationX(), y - child.getTop() - child.getTranslationY());
			}
		}
		return false;
	}

	/**
	 * 视图v或它在(x, y)处的子视图能否沿方向滚动，x、y为v中的坐标
	 */
	private boolean canScroll(View v, int direction, float x, float y) {
		if (isVertical() ? v.canScrollVertically(direction) : v.canScrollHorizontally(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Adding the group's scroll offset moves the point into content coordinates, where the
			// children's left and top are measured.
			float gx = x + group.getScrollX(), gy = y + group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (isUnder(child, gx, gy)) {
					return canScroll(child, direction, gx - child.getLeft() - child.getTranslationX(), gy - child.getTop() - child.getTranslationY());
				}
			}
		}
		return false;
	}

	private static boolean isUnder(View child, float x, float y) {
		float cx = x - child.getTranslationX(), cy = y - child.getTranslationY();
		// INVISIBLE and GONE views are never hit, so a hidden view cannot block the drag.
		return child.getVisibility() == View.VISIBLE && cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom();
	}
}
