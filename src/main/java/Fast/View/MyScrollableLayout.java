/*
 * The layout measures itself taller than its parent by the height of its first child (mMaxY), then
 * scrolls its own content between 0 and mMaxY, so the header collapses upward.
 * onInterceptTouchEvent uses canScrollHead to decide when a vertical drag belongs to the header.
 * onTouchEvent scrolls with scrollBy and starts a Scroller fling on release, and computeScroll
 * drives the fling. All scrolling goes through the overridden scrollTo, which clamps the value and
 * notifies the listener.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/*******************************************************************
 * 内容： 可收起头部的布局（竖直）：第一个子视图为头部，其后为导航和ViewPager等
 * 
 * 控件功能：
 * 【1】向上拖动时先收起头部，收起后由当前页面的列表滚动；
 * 【2】向下拖动时当前页面的可滚动View在顶部才展开头部（getHelper().setCurrentScrollableContainer设置当前页面）；
 * 【3】头部滚动时通知OnScrollListener（currentY：已收起的高度，maxY：头部高度）。
 * 
 * 注意事项：
 * 【1】布局比自己高出一个头部的高度，头部收起后其余子视图占满布局。
 *******************************************************************/
public class MyScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}

	private final MyScrollableHelper mHelper = new MyScrollableHelper();
	private OnScrollListener mOnScrollListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinimumVelocity, mMaximumVelocity;
	/**
	 * The header's height plus its vertical margins, recomputed on every measure; it is the upper
	 * limit for scrollY.
	 */
	private int mMaxY = 0;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging = false;

	public MyScrollableLayout(Context context) {
		super(context);
		initThis(context);
	}

	public MyScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public MyScrollableHelper getHelper() {
		return mHelper;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View head = getChildAt(0);
		if (head != null && head.getVisibility() != View.GONE) {
			// The header is measured with an UNSPECIFIED height, so it takes its full content
			// height.
			measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			LayoutParams params = (LayoutParams) head.getLayoutParams();
			mMaxY = head.getMeasuredHeight() + params.topMargin + params.bottomMargin;
		} else {
			mMaxY = 0;
		}
		// Example: a parent height of 1000 and a header of 300 give an exact height of 1300. When
		// fully collapsed, the children below the header fill the visible 1000.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + mMaxY, MeasureSpec.EXACTLY));
		// Pulls the scroll back into range if the header got shorter.
		if (getScrollY() > mMaxY) {
			scrollTo(0, mMaxY);
		}
	}

	/*
	 * 头部可以随拖动滚动：向上（dy>0）时未收起，向下时已收起一部分且当前页面在顶部
	 */
	private boolean canScrollHead(float dy) {
		// dy is in scroll direction: positive means the finger moves up and the header collapses.
		return dy > 0 ? getScrollY() < mMaxY : getScrollY() > 0 && mHelper.isTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
			// The move must be past the slop and more vertical than horizontal. -dy turns finger
			// movement into scroll direction.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && canScrollHead(-dy)) {
				mDragging = true;
				mLastY = ev.getY();
			}
			break;
		}
		// mDragging is reset on each DOWN, so each gesture is decided afresh.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the DOWN; returning true keeps the rest of the
			// gesture here.
			mDownY = mLastY = ev.getY();
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY - ev.getY();
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				// The move that starts the drag scrolls 0, so the slop distance does not make the
				// content jump.
				dy = 0;
			}
			if (mDragging) {
				mLastY = ev.getY();
				// scrollBy goes through the overridden scrollTo, so the result stays between 0 and
				// mMaxY.
				scrollBy(0, (int) dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					// The velocity is negated because an upward swipe has negative Y velocity but
					// increases scrollY. The fling is bounded to 0..mMaxY.
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, mMaxY);
					invalidate();
				}
			}
			mDragging = false;
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// postInvalidate keeps computeScroll being called until the fling ends.
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// The x argument is ignored and horizontal scroll is always 0. The listener fires only
		// when y actually changes.
		y = Math.max(0, Math.min(y, mMaxY));
		if (y != getScrollY()) {
			super.scrollTo(0, y);
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(y, mMaxY);
			}
		}
	}
}
