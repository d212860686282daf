package Fast.View.Wheel;

import Fast.View.Wheel.Adapter.WheelViewAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * 
 * 控件功能：
 * 【1】上下拖动、快速滑动选择，松手后停在最近的一项；
 * 【2】当前项改变时（拖动经过、setCurrentItem、换适配器后当前项超出范围）通知OnWheelChangedListener，
 *     用于联动（省→市→区，年月→日）。
 */
public class WheelView extends View {

	private static final int DEFAULT_ITEM_HEIGHT = 40; // dp
	private static final int DEFAULT_WIDTH = 100; // dp
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter mAdapter = null;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private int mItemHeight = 0;
	private int mScrollOffset = 0; // 内容相对当前项的偏移 px，正数为向下
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<View> mItemViews = new ArrayList<View>(); // 重用的项视图

	private Drawable mCenterDrawable;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private int mLastScrollY = 0;
	private boolean mTouching = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public WheelView(Context context) {
		super(context);
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	@SuppressWarnings("deprecation")
	private void initThis(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.fast_view_wheel_bg);
		}
		mCenterDrawable = getResources().getDrawable(R.drawable.fast_view_wheel_val);
	}

	/**
	 * 增加当前项改变事件
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/**
	 * 设置显示的项数
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置适配器；当前项超出新的项数时改为最后一项
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemHeight = 0;
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			int old = mCurrentItem;
			mCurrentItem = Math.max(0, count - 1);
			if (old != mCurrentItem) {
				notifyChanged(old, mCurrentItem);
			}
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 设置当前项
	 */
	public void setCurrentItem(int index) {
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChanged(old, index);
		}
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/**
	 * 项高：按第一项的视图测量
	 */
	private int getItemHeight() {
		if (mItemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0, 0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = view.getMeasuredHeight();
		}
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		return (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
	}

	private View getItemView(int slot, int index) {
		View convertView = slot < mItemViews.size() ? mItemViews.get(slot) : null;
		View view = mAdapter.getItem(index, convertView, null);
		if (slot < mItemViews.size()) {
			mItemViews.set(slot, view);
		} else {
			mItemViews.add(view);
		}
		return view;
	}

	/**
	 * 滚动delta像素，经过的项成为当前项；到头时停止
	 * 
	 * @return 是否到头
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			mScrollOffset = 0;
			return true;
		}
		int h = getItemHeight();
		int offset = mScrollOffset + delta;
		int position = mCurrentItem - offset / h;
		position = Math.max(0, Math.min(position, count - 1));
		offset -= (mCurrentItem - position) * h;
		boolean end = false;
		if ((position == 0 && offset > 0) || (position == count - 1 && offset < 0)) {
			offset = 0;
			end = true;
		}
		mScrollOffset = offset;
		changeCurrentItem(position);
		invalidate();
		return end;
	}

	/**
	 * 停到最近的一项
	 */
	private void justify() {
		int h = getItemHeight();
		int target = 0;
		if (Math.abs(mScrollOffset) > h / 2) {
			target = mScrollOffset > 0 ? h : -h;
		}
		if (target != mScrollOffset) {
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, target - mScrollOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (doScroll(delta)) {
				mScroller.forceFinished(true);
			}
			postInvalidate();
		} else if (!mTouching && mScrollOffset != 0) {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			break;
		}
		mGestureDetector.onTouchEvent(event);
		if (!mTouching && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (DEFAULT_WIDTH * getResources().getDisplayMetrics().density);
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
		mCenterDrawable.draw(canvas);

		int count = getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int half = mVisibleItems / 2 + 1;
		int slot = 0;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = getItemView(slot++, i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + (i - mCurrentItem) * h + mScrollOffset);
			view.draw(canvas);
			canvas.restore();
		}
	}
}
