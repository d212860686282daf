package Fast.View.PLA.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 多列瀑布流列表的基类
 * 
 * 控件功能：
 * 【1】头部、底部铺满宽度，数据项依次放入当前最短的一列（列数由子类getColumnNumber给出）；
 * 【2】上下拖动、快速滑动，OnScrollListener通知滚动状态和可见位置；
 * 【3】项视图按类型回收重用；项的高度在滚动到它之前测量，内容变高（例如图片加载完）时重排后面的项。
 * 
 * 注意事项：
 * 【1】位置按ListView的方式计算：[头部][数据][底部]，getCount()为总数；
 * 【2】getAdapter()返回setAdapter设置的数据适配器；
 * 【3】数据为空时显示setEmptyView设置的视图并隐藏列表。
 */
public abstract class PLA_AbsListView extends AdapterView<ListAdapter> {

	/**
	 * 滚动事件
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * 子视图的布局参数（记录视图类型用于回收）
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType = ITEM_VIEW_TYPE_IGNORE;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private static class FixedViewInfo {
		View view;
		Object data;
		boolean isSelectable;
	}

	private ListAdapter mAdapter = null;
	private final ArrayList<FixedViewInfo> mHeaders = new ArrayList<FixedViewInfo>();
	private final ArrayList<FixedViewInfo> mFooters = new ArrayList<FixedViewInfo>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	// 位置的测量结果：高度（-1未测量）、顶部（内容坐标）、列（-1铺满宽度）
	private int[] mHeights = new int[0];
	private int[] mTops = new int[0];
	private int[] mColumns = new int[0];
	private int mMeasuredCount = 0; // 已排好位置的个数（从0开始连续）
	private int mContentHeight = 0; // 全部排好后的内容高度
	private final SparseArray<View> mActiveViews = new SparseArray<View>(); // 位置 -> 显示中的视图
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>(); // 类型 -> 回收的视图

	private int mScrollY = 0;
	private int mFirstPosition = 0;
	private int mLastPosition = -1;
	private int mPendingSelection = -1;
	private OnScrollListener mOnScrollListener = null;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private View mEmptyView = null;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinimumVelocity, mMaximumVelocity;
	private float mDownY, mLastY;
	private boolean mDragging = false;

	public PLA_AbsListView(Context context) {
		super(context);
		initThis(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}

	private void initThis(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	/**
	 * 列数
	 */
	protected abstract int getColumnNumber();

	/************************************** [头部、底部] **************************************/
	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaders.add(newFixedViewInfo(v, data, isSelectable));
		dataChanged();
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(newFixedViewInfo(v, data, isSelectable));
		dataChanged();
	}

	public boolean removeHeaderView(View v) {
		for (int i = 0; i < mHeaders.size(); i++) {
			if (mHeaders.get(i).view == v) {
				mHeaders.remove(i);
				if (v.getParent() == this) {
					removeViewInLayout(v);
				}
				dataChanged();
				return true;
			}
		}
		return false;
	}

	private FixedViewInfo newFixedViewInfo(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.data = data;
		info.isSelectable = isSelectable;
		return info;
	}

	/************************************** [适配器] **************************************/
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// 新的适配器：视图类型可能不同，回收的视图全部丢弃，回到顶部
		for (int i = 0; i < mActiveViews.size(); i++) {
			removeViewInLayout(mActiveViews.valueAt(i));
		}
		mActiveViews.clear();
		mScrapViews.clear();
		mScrollY = 0;
		dataChanged();
	}

	private int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public int getCount() {
		return mHeaders.size() + getItemCount() + mFooters.size();
	}

	@Override
	public Object getItemAtPosition(int position) {
		int adjPosition = position - mHeaders.size();
		if (position < 0 || position >= getCount()) {
			return null;
		} else if (adjPosition < 0) {
			return mHeaders.get(position).data;
		} else if (adjPosition < getItemCount()) {
			return mAdapter.getItem(adjPosition);
		}
		return mFooters.get(adjPosition - getItemCount()).data;
	}

	@Override
	public long getItemIdAtPosition(int position) {
		int adjPosition = position - mHeaders.size();
		if (adjPosition >= 0 && adjPosition < getItemCount()) {
			return mAdapter.getItemId(adjPosition);
		}
		return -1;
	}

	private boolean isFixedPosition(int position) {
		return position < mHeaders.size() || position >= mHeaders.size() + getItemCount();
	}

	private FixedViewInfo getFixedViewInfo(int position) {
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		return mFooters.get(position - mHeaders.size() - getItemCount());
	}

	private boolean isEnabledPosition(int position) {
		if (isFixedPosition(position)) {
			return getFixedViewInfo(position).isSelectable;
		}
		return mAdapter.isEnabled(position - mHeaders.size());
	}

	/**
	 * 数据改变：重新测量全部位置，保持滚动位置
	 */
	private void dataChanged() {
		int count = getCount();
		mHeights = new int[count];
		mTops = new int[count];
		mColumns = new int[count];
		Arrays.fill(mHeights, -1);
		mMeasuredCount = 0;
		for (int i = mActiveViews.size() - 1; i >= 0; i--) {
			View child = mActiveViews.valueAt(i);
			removeViewInLayout(child);
			addScrapView(child);
		}
		mActiveViews.clear();
		updateEmptyStatus();
		requestLayout();
		invalidate();
	}

	/************************************** [空数据] **************************************/
	@Override
	public void setEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	private void updateEmptyStatus() {
		if (mEmptyView == null) {
			return;
		}
		boolean empty = mAdapter == null || mAdapter.isEmpty();
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/************************************** [回收] **************************************/
	private void addScrapView(View child) {
		if (child.getLayoutParams() instanceof LayoutParams) {
			int type = ((LayoutParams) child.getLayoutParams()).viewType;
			if (type >= 0) {
				ArrayList<View> scrap = mScrapViews.get(type);
				if (scrap == null) {
					scrap = new ArrayList<View>();
					mScrapViews.put(type, scrap);
				}
				scrap.add(child);
			}
		}
	}

	/**
	 * 取位置的视图（未加入列表）
	 */
	private View obtainView(int position) {
		View child;
		int type;
		if (isFixedPosition(position)) {
			child = getFixedViewInfo(position).view;
			type = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		} else {
			int adjPosition = position - mHeaders.size();
			type = mAdapter.getItemViewType(adjPosition);
			ArrayList<View> scrap = type >= 0 ? mScrapViews.get(type) : null;
			View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
			child = mAdapter.getView(adjPosition, convertView, this);
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams lp;
		if (params instanceof LayoutParams) {
			lp = (LayoutParams) params;
		} else if (params != null) {
			lp = new LayoutParams(params);
		} else {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		lp.viewType = type;
		child.setLayoutParams(lp);
		return child;
	}

	/**
	 * 测量：铺满宽度或一列宽；高度大于0时按它，否则按内容
	 */
	private void measureChild(View child, int position) {
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (!isFixedPosition(position)) {
			width = width / getColumnNumber();
		}
		int height = child.getLayoutParams().height;
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
				height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * 占的高度：隐藏（GONE）的视图不占位置
	 */
	private static int getChildHeight(View child) {
		return child.getVisibility() == View.GONE ? 0 : child.getMeasuredHeight();
	}

	/************************************** [布局] **************************************/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// 宽度改变后全部重新测量
			Arrays.fill(mHeights, -1);
			mMeasuredCount = 0;
			for (int i = 0; i < mActiveViews.size(); i++) {
				measureChild(mActiveViews.valueAt(i), mActiveViews.keyAt(i));
			}
		}
		layoutList();
	}

	/**
	 * 按当前滚动位置排列：测量到可见区域的底部，加入可见的项，移除不可见的项
	 */
	private void layoutList() {
		if (getWidth() == 0) {
			return;
		}
		int count = getCount();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// 显示中的项可能变高或变矮：从最前面变化的位置起重排
		for (int i = 0; i < mActiveViews.size(); i++) {
			int position = mActiveViews.keyAt(i);
			View child = mActiveViews.valueAt(i);
			if (child.isLayoutRequested()) {
				measureChild(child, position);
			}
			if (getChildHeight(child) != mHeights[position]) {
				mHeights[position] = getChildHeight(child);
				mMeasuredCount = Math.min(mMeasuredCount, position);
			}
		}
		if (mPendingSelection >= 0) {
			placeUntil(Math.min(mPendingSelection, count - 1), Integer.MAX_VALUE);
			if (mPendingSelection < mMeasuredCount) {
				mScrollY = mTops[mPendingSelection];
			}
			mPendingSelection = -1;
		}
		placeUntil(count - 1, mScrollY + viewHeight);
		// 全部排好后不能滚出内容
		if (mMeasuredCount == count) {
			mScrollY = Math.max(0, Math.min(mScrollY, mContentHeight - viewHeight));
			placeUntil(count - 1, mScrollY + viewHeight);
		}
		mScrollY = Math.max(0, mScrollY);

		int first = -1, last = -1;
		for (int position = 0; position < mMeasuredCount; position++) {
			boolean visible = mTops[position] < mScrollY + viewHeight && mTops[position] + mHeights[position] >= mScrollY;
			View child = mActiveViews.get(position);
			if (!visible) {
				if (child != null) {
					mActiveViews.remove(position);
					removeViewInLayout(child);
					addScrapView(child);
				}
				continue;
			}
			if (first < 0) {
				first = position;
			}
			last = position;
			if (child == null) {
				child = obtainView(position);
				if (child.getParent() instanceof ViewGroup) {
					((ViewGroup) child.getParent()).removeViewInLayout(child);
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				measureChild(child, position);
				mActiveViews.put(position, child);
			}
			int left = getPaddingLeft();
			if (mColumns[position] >= 0) {
				left += mColumns[position] * ((getWidth() - getPaddingLeft() - getPaddingRight()) / getColumnNumber());
			}
			int top = getPaddingTop() + mTops[position] - mScrollY;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		// 重排后排不到的位置
		for (int i = mActiveViews.size() - 1; i >= 0; i--) {
			if (mActiveViews.keyAt(i) >= mMeasuredCount) {
				View child = mActiveViews.valueAt(i);
				mActiveViews.removeAt(i);
				removeViewInLayout(child);
				addScrapView(child);
			}
		}
		mFirstPosition = Math.max(0, first);
		mLastPosition = last;
		invalidate();
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, last < 0 ? 0 : last - first + 1, count);
		}
	}

	/**
	 * 依次排好位置，直到toPosition或某列顶部超过bottom为止
	 */
	private void placeUntil(int toPosition, int bottom) {
		int columnNumber = Math.max(1, getColumnNumber());
		int[] columnBottoms = new int[columnNumber];
		int y = 0;
		// 重新计算到mMeasuredCount为止各列的底部
		for (int position = 0; position < mMeasuredCount; position++) {
			y = place(position, columnBottoms, y);
		}
		for (int position = mMeasuredCount; position <= toPosition; position++) {
			int top = isFixedPosition(position) ? (position < mHeaders.size() ? y : maxOf(columnBottoms, y)) : columnBottoms[minIndex(columnBottoms)];
			if (top > bottom) {
				break;
			}
			if (mHeights[position] < 0) {
				View child = mActiveViews.get(position);
				boolean scrap = child == null;
				if (scrap) {
					child = obtainView(position);
				}
				measureChild(child, position);
				mHeights[position] = getChildHeight(child);
				if (scrap && !isFixedPosition(position)) {
					addScrapView(child);
				}
			}
			y = place(position, columnBottoms, y);
			mMeasuredCount = position + 1;
		}
		if (mMeasuredCount == getCount()) {
			mContentHeight = maxOf(columnBottoms, y);
		}
	}

	/**
	 * 排一个位置：头部接在上一个头部下，数据放入最短的列，底部接在最长的列下
	 * 
	 * @return 头部、底部的底边
	 */
	private int place(int position, int[] columnBottoms, int y) {
		if (isFixedPosition(position)) {
			if (position >= mHeaders.size()) {
				y = maxOf(columnBottoms, y);
			}
			mTops[position] = y;
			mColumns[position] = -1;
			y += mHeights[position];
			if (position < mHeaders.size()) {
				Arrays.fill(columnBottoms, y);
			}
			return y;
		}
		int column = minIndex(columnBottoms);
		mTops[position] = columnBottoms[column];
		mColumns[position] = column;
		columnBottoms[column] += mHeights[position];
		return y;
	}

	private static int minIndex(int[] values) {
		int index = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] < values[index]) {
				index = i;
			}
		}
		return index;
	}

	private static int maxOf(int[] values, int y) {
		for (int value : values) {
			y = Math.max(y, value);
		}
		return y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 子视图在布局时测量
		setMeasuredDimension(width, height);
	}

	/************************************** [滚动] **************************************/
	/**
	 * 滚动到position（放在顶部）
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = Math.max(0, position);
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mLastPosition;
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	private void scrollListBy(int delta) {
		int old = mScrollY;
		mScrollY += delta;
		layoutList();
		if (mScrollY == old && delta != 0) {
			// 到头了
			mScroller.forceFinished(true);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollListBy(mScroller.getCurrY() - mScrollY);
			postInvalidate();
		} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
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

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastY = ev.getY();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev);
			}
			if (mDragging) {
				scrollListBy((int) (mLastY - ev.getY()));
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, Integer.MAX_VALUE / 2);
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					invalidate();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				clickAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 点击：执行点中的可点击位置的OnItemClickListener
	 */
	private void clickAt(float x, float y) {
		for (int i = 0; i < mActiveViews.size(); i++) {
			View child = mActiveViews.valueAt(i);
			int position = mActiveViews.keyAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				if (isEnabledPosition(position)) {
					performItemClick(child, position, getItemIdAtPosition(position));
				}
				return;
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
}
