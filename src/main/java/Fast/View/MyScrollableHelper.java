/*
 * Keeps the page currently shown in MyScrollableLayout and reports whether that page's scrollable
 * view is at its top. The caller must swap the container whenever the visible page changes, or
 * isTop answers for the old page.
 */
package Fast.View;

import android.view.View;

/*******************************************************************
 * 内容： MyScrollableLayout的协助类：记录当前页面中可滚动的View
 *******************************************************************/
public class MyScrollableHelper {

	/*
	 * 提供可滚动View的页面（如BaseFragment），没有时返回null
	 */
	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer mCurrentScrollableContainer;

	public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
		this.mCurrentScrollableContainer = scrollableContainer;
	}

	/*
	 * 可滚动View是否已在顶部；没有可滚动View时视为在顶部
	 */
	public boolean isTop() {
		View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
		return view == null || !view.canScrollVertically(-1);
	}
}
