/*
 * Horizontal AdapterView that keeps a window of adapter views around the current position, lays
 * child i out at x = i × width and shows the current one by scrolling itself. mLoadedViews holds
 * the same views in child order; mCurrentBufferIndex is the current view's place in it and
 * mCurrentAdapterIndex its adapter position. A drag moves scrollX directly, and release starts a
 * Scroller snap. When the snap ends, computeScroll shifts the window by one in postViewSwitched or
 * rebuilds it with resetViews, then notifies. Auto flow repeats through a main-thread Handler and
 * pauses during touches.
 */
package Fast.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向切换的视图流（广告轮播）
 * 
 * 控件功能：
 * 【1】左右滑动切换，每个视图占满控件；
 * 【2】自动切换：setTimeSpan设置间隔，startAutoFlowTimer启动，stopAutoFlowTimer停止，到最后一个时回到第一个；
 * 【3】点击当前视图时执行OnItemClickListener（视图自己设置了点击事件时由视图处理）；
 * 【4】切换后通知MyViewFlowSwitchListener和圆点指示器。
 * 
 * 注意事项：
 * 【1】当前视图两边各保留setSideBuffer个视图；
 * 【2】循环的适配器（getCount极大，位置取模）把一轮的视图数设为sideBuffer，指示器按它画圆点。
 */
public class MyViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling threshold, converted to px/s in initThis: density 3 gives 1800.
	 */
	private static final int SNAP_VELOCITY = 600; // dp/秒
	/**
	 * Snap animation length in ms.
	 */
	private static final int SNAP_DURATION = 400;

	private Adapter mAdapter = null;
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mCurrentAdapterIndex = 0; // 当前视图的适配器位置
	private int mCurrentBufferIndex = 0; // 当前视图在mLoadedViews中的位置
	private int mSideBuffer = -1; // -1：未设置
	/**
	 * Target child index of a running snap, -1 when none; computeScroll acts on it once the
	 * Scroller finishes.
	 */
	private int mNextScreen = -1;
	/**
	 * Makes onLayout scroll to the current child; set whenever the children change.
	 */
	private boolean mFirstLayout = true;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mSnapVelocity;
	private float mDownX, mDownY, mLastMotionX;
	private boolean mDragging = false;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			autoFlowNext();
		}
	};

	private MyViewFlowSwitchListener mSwitchListener = null;
	private MyViewFlowIndicator mIndicator = null;
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews(mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
			resetViews(mCurrentAdapterIndex);
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyViewFlow(Context context) {
		super(context);
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 切换事件
	 */
	public interface MyViewFlowSwitchListener {
		void onSwitched(View view, int position);
	}

	public void setOnViewSwitchListener(MyViewFlowSwitchListener listener) {
		mSwitchListener = listener;
	}

	/**
	 * 设置圆点指示器
	 */
	public void setFlowIndicator(MyViewFlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			// Pushes the current position at once, so the indicator does not wait for the next
			// switch.
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	/**
	 * 设置自动切换的间隔
	 * 
	 * @param timeSpan：毫秒
	 */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/**
	 * 启动自动切换
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		scheduleAutoFlow();
	}

	/**
	 * 停止自动切换
	 */
	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		// Removes the pending step; a snap already running still completes.
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	/**
	 * 设置当前视图两边保留的视图数（循环适配器为一轮的视图数）
	 */
	public void setSideBuffer(int sideBuffer) {
		mSideBuffer = Math.max(0, sideBuffer);
		// Changes the window size, so the views are reloaded around the same position.
		resetViews(mCurrentAdapterIndex);
	}

	/**
	 * 一轮的视图数（指示器的圆点数）
	 */
	int getViewsCount() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Example: a side buffer of 4 with a looping adapter of count 1000 gives 4 dots; unset
		// (-1) uses the full count.
		return mSideBuffer >= 0 ? Math.min(count, mSideBuffer) : count;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// resetViews notifies no listener; only setSelection and finished snaps call
		// notifySwitched.
		resetViews(0);
	}

	@Override
	public View getSelectedView() {
		// null when there is no adapter or it is empty.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		// Cancels a running snap, so computeScroll does not apply its stale direction after the
		// rebuild.
		mNextScreen = -1;
		mScroller.forceFinished(true);
		resetViews(position);
		notifySwitched();
	}

	/**
	 * 以position为当前视图重新载入两边的视图
	 */
	private void resetViews(int position) {
		// Views are rebuilt from the adapter with no convert view, so every reset creates them
		// anew.
		removeAllViewsInLayout();
		mLoadedViews.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mCurrentAdapterIndex = 0;
			mCurrentBufferIndex = 0;
			requestLayout();
			return;
		}
		// Clamping keeps the position valid when a data change shrinks the adapter.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
		int side = getSide();
		// Example: count 5, position 3 and side 2 load adapter views 1..4, with
		// mCurrentBufferIndex 2.
		int first = Math.max(0, mCurrentAdapterIndex - side);
		int last = Math.min(count - 1, mCurrentAdapterIndex + side);
		for (int i = first; i <= last; i++) {
			mLoadedViews.addLast(makeView(i, -1));
		}
		mCurrentBufferIndex = mCurrentAdapterIndex - first;
		mFirstLayout = true;
		requestLayout();
	}

	private int getSide() {
		// A side buffer of 0 still loads one neighbour on each side, and unset (-1) loads two.
		return mSideBuffer > 0 ? mSideBuffer : mSideBuffer == 0 ? 1 : 2;
	}

	private View makeView(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends, keeping child order equal to mLoadedViews, which
		// onLayout relies on when it positions by child index.
		addViewInLayout(child, index, params, true);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly this view's width; height is the tallest child unless the
		// parent fixes it.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-scrolls only after a reset or window shift, or on a size change while no snap runs,
		// so an animating Scroller is not cut short.
		if (mFirstLayout || (changed && mScroller.isFinished())) {
			mFirstLayout = false;
			scrollTo(mCurrentBufferIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands during a snap is taken at once, stopping the page where it is.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Intercepts only moves past the slop that are more horizontal than vertical, leaving
			// vertical moves to children or ancestors.
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mDragging = true;
			}
			// Auto flow pauses for the touch; endTouch schedules it again.
			mHandler.removeCallbacks(mAutoFlowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the horizontal distance is tested here.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev);
			}
			if (mDragging) {
				int delta = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				int max = (getChildCount() - 1) * getWidth();
				// Clamped to the loaded children: with 3 children and width 1080, scrollX stays
				// within 0..2160.
				scrollTo(Math.max(0, Math.min(getScrollX() + delta, max)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// Positive velocity means the finger moves right, which reveals the previous
				// child.
				if (velocityX > mSnapVelocity && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -mSnapVelocity && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			} else if (mAdapter != null && getSelectedView() != null) {
				// 点击
				performItemClick(getSelectedView(), mCurrentAdapterIndex, mAdapter.getItemId(mCurrentAdapterIndex));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snapToDestination();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastMotionX = ev.getX();
		mHandler.removeCallbacks(mAutoFlowRunnable);
		if (getParent() != null) {
			// Stops ancestors, such as a vertical list, from taking the gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		scheduleAutoFlow();
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest child: scrollX at 1.6 widths gives floor(1.6 + 0.5) = 2.
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : mCurrentBufferIndex);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Zero movement gets zero duration; mNextScreen then equals the current index, so
		// computeScroll ends with direction 0 and does nothing.
		mScroller.startScroll(getScrollX(), 0, delta, 0, delta == 0 ? 0 : SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != -1) {
			int direction = mNextScreen - mCurrentBufferIndex;
			mNextScreen = -1;
			// A one-child move shifts the window; a longer jump, possible when a drag crossed
			// several children, rebuilds it around the new position.
			if (direction == 1 || direction == -1) {
				postViewSwitched(direction);
			} else if (direction != 0) {
				resetViews(mCurrentAdapterIndex + direction);
				notifySwitched();
			}
		}
	}

	/**
	 * 切换完成：当前位置前移或后移一个，补上前方的视图，去掉远端的视图
	 */
	private void postViewSwitched(int direction) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int side = getSide();
		if (direction > 0) {
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;
			// Trace with side 1: [A,B,C] at index 1 snapped to 2 removes A, sets the index back to
			// 1 and appends D if it exists, giving [B,C,D] with C current; mFirstLayout then
			// re-scrolls to 1 × width so C stays on screen.
			if (mCurrentBufferIndex > side) {
				removeViewInLayout(mLoadedViews.removeFirst());
				mCurrentBufferIndex--;
			}
			int newPosition = mCurrentAdapterIndex + side;
			if (newPosition < count) {
				mLoadedViews.addLast(makeView(newPosition, -1));
			}
		} else {
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;
			// Trims the far right once more than side views lie past the current one.
			if (mLoadedViews.size() - 1 - mCurrentBufferIndex > side) {
				removeViewInLayout(mLoadedViews.removeLast());
			}
			int newPosition = mCurrentAdapterIndex - side;
			if (newPosition >= 0) {
				mLoadedViews.addFirst(makeView(newPosition, 0));
				// Prepending moves the current view one place right in the list.
				mCurrentBufferIndex++;
			}
		}
		mFirstLayout = true;
		requestLayout();
		notifySwitched();
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (view == null) {
			return;
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentAdapterIndex);
		}
		if (mSwitchListener != null) {
			mSwitchListener.onSwitched(view, mCurrentAdapterIndex);
		}
	}

	private void scheduleAutoFlow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		if (mAutoFlow) {
			mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	private void autoFlowNext() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Skips a step while the user drags but still reschedules below, so the timer keeps
		// running while mAutoFlow is true.
		if (count > 1 && !mDragging) {
			if (mCurrentAdapterIndex + 1 < count) {
				snapToScreen(mCurrentBufferIndex + 1);
			} else {
				// At the last item, setSelection jumps back to the first at once, without
				// animation.
				setSelection(0);
			}
		}
		scheduleAutoFlow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the timer on reattach if auto flow was started.
		scheduleAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		super.onDetachedFromWindow();
	}
}
