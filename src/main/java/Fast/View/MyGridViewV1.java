/*
 * Extends a header/footer grid with a pull-to-refresh header and a load-more footer, both
 * MyStatusView instances whose padding shows how far they have been dragged. The touch handler
 * turns finger movement into padding and a status, and on release a Scroller animates the padding
 * back. In computeScroll, when the animation reaches exactly zero, the listener's onRefresh or
 * onLoadMore fires. Paging state (page index and last-page flag) is reset on refresh and advanced
 * by nextPage. The caller sets the adapter, then calls nextPage and setDone after each load. When
 * a MyRefreshLayout is attached, refresh and the empty view are handed to it.
 */
package Fast.View;

import Fast.Adapter.V1Adapter;
import Fast.View.MyRefreshLayout.Mode;
import Fast.View.MyRefreshLayout.OnRefreshListener;
import Fast.View.MyStatusView.Status;
import Fast.View.MyStatusView.ViewType;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

public class MyGridViewV1 extends MyHeaderFooterGridView implements AbsListView.OnScrollListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Duration of each padding animation passed to Scroller.startScroll, in milliseconds.
     */
    private final static int SCROLLBACK_DURATION = 320;
    /**
     * Values of mScrollBack telling computeScroll whether the running animation drives the
     * header's top padding or the footer's bottom padding.
     */
    private final static int SCROLLBACK_HEADER = 1;
    private final static int SCROLLBACK_FOOTER = 2;

    /**
     * Outside listener; scroll events reach it only by being forwarded from onScroll and
     * onScrollStateChanged, because this view registers itself as the real listener.
     */
    public OnScrollListener mOnScrollListener;

    private MyStatusView mRefreshView;
    private MyStatusView mMoreView;
    /**
     * Headers added through this class, the refresh header included, compared by identity;
     * getHeaderViewCount reports this list's size.
     */
    private final ArrayList<View> mHeaderViewInfos = new ArrayList<View>();
    private ListAdapter mAdapter;
    private Context mContext;
    private Scroller mScroller;
    private MyRefreshLayout mRefreshLayout;

    private final static int ITEM_FLAG_NONE = 0;
    private final static int ITEM_FLAG_FIRST = 1;
    private final static int ITEM_FLAG_LAST = 2;
    /**
     * Set by onScroll: FIRST when the first item is visible, LAST when the last is visible. Pull
     * gestures and release animations are allowed only in the matching state.
     */
    private int ITEM_STATE = ITEM_FLAG_NONE;

    private OnRefreshListener mOnRefreshListener;

    /**
     * Default page size; mPageIndex starts at 1 and is set back to 1 on every refresh.
     */
    private int mPageSize = 12;
    private int mPageIndex = 1;

    private String mNoDataText = null;
    private String mNoMoreText = null;

    /**
     * Finger y at ACTION_DOWN; set to -1 on release and by setDone, and move events are ignored
     * while it is -1.
     */
    private float downY = Float.MAX_VALUE;

    /**
     * Header top padding captured at ACTION_DOWN, so a drag continues from wherever the header
     * already sits.
     */
    private int headerHeight = 0;

    public MyGridViewV1(Context context) {
        super(context);
        initThis(context);
    }

    public MyGridViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public MyGridViewV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    /**
     * 构造初始化
     */
    private void initThis(Context context) {

        // Kept for inflating and creating empty views later.
        mContext = context;
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // 设置监听器
        super.setOnScrollListener(this);


        // 刷新头
        mRefreshView = new MyStatusView(context);
        mRefreshView.initStatusTexts("下拉刷新", "松开刷新", "正在刷新", "刷新完成", "", "");
        mRefreshView.setViewType(ViewType.HEADER);
        // Routed through the override so the refresh header is recorded in mHeaderViewInfos;
        // hidden until an adapter is set.
        addHeaderView(mRefreshView, null, false);
        mRefreshView.hide();


        // 加载更多
        mMoreView = new MyStatusView(context);
        mMoreView.initStatusTexts("查看更多", "松开加载", "正在加载", "加载完成", "没有更多了", "暂无数据");
        mMoreView.setViewType(ViewType.FOOTER);
        addFooterView(mMoreView, null, false);
        mMoreView.hide();

    }

    /**
     * 获取刷新头状态控件
     *
     * @return 刷新头
     */
    public MyStatusView getRefreshView() {
        // With a refresh layout attached, its header is the one users see, so it is returned
        // instead of the built-in one.
        return mRefreshLayout != null ? mRefreshLayout.getRefreshView() : mRefreshView;
    }

    /**
     * 获取加载更多状态控件
     *
     * @return 加载更多
     */
    public MyStatusView getMoreView() {
        return mMoreView;
    }

    @Override
    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    @Override
    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    @Override
    public void addHeaderView(View head, Object data, boolean isSelectable) {
        if (null == head) {
            return;
        }

        // A view already tracked is ignored, so adding the same header twice has no effect.
        if (!isHeaderView(head, this.mHeaderViewInfos)) {
            //移除父视图
            boolean isRemove = false;
            if (head.getParent() instanceof ViewGroup) {
                ((ViewGroup) head.getParent()).removeView(head);
                isRemove = true;
            }
            //重置头部布局
            if (isRemove) {
                // A view taken from another parent gets new params: full width, keeping a positive
                // height (e.g. 120 stays 120) and using MATCH_PARENT when the height is
                // WRAP_CONTENT or MATCH_PARENT.
                int i = head.getLayoutParams().height > 0 ? head.getLayoutParams().height
                        : LayoutParams.MATCH_PARENT;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, i);
                head.setLayoutParams(params);
            }
            this.mHeaderViewInfos.add(head);
            super.addHeaderView(head, data, isSelectable);
        }
    }

    @Override
    public boolean removeHeaderView(View v) {
        // Returns true only when an adapter is set and super removed the view. When the list holds
        // any header, the view's entry is dropped from it whatever super returned.
        int len = this.mHeaderViewInfos.size();
        boolean z = false;

        if (len > 0) {
            z = false;
            ListAdapter adapter = getAdapter();
            if ((adapter != null) && (super.removeHeaderView(v))) {
                z = true;
            }
            removeFixedViewInfo(v, this.mHeaderViewInfos);
        }
        return z;
    }

    /**
     * Removes only the first entry that is the same object as v.
     */
    private void removeFixedViewInfo(View v, ArrayList<View> where) {
        int len = where.size();
        for (int i = 0; i < len; ++i) {
            if (where.get(i) == v) {
                where.remove(i);
                break;
            }
        }
    }

    /**
     * Identity comparison, not equals.
     */
    private boolean isHeaderView(View v, ArrayList<View> where) {
        int len = where.size();
        boolean z;
        for (int i = 0; i < len; i++) {
            if (where.get(i) == v) {
                z = true;
                return z;
            }
        }
        z = false;
        return z;
    }

    /**
     * Set by setAdapter and consumed by initLayout, so statuses and the footer click are set up
     * once per adapter.
     */
    private boolean isDataReady = false;

    @Override
    public void setAdapter(ListAdapter adapter) {
        isDataReady = true;
        mAdapter = adapter;

        // 隐藏刷新头和加载更多
        mRefreshView.hide();
        mMoreView.hide();

        // bindItemClick is called through a cast to V1Adapter, so only a V1Adapter is bound
        // here.
        if (mAdapter instanceof V1Adapter) {
            V1Adapter<?> v1 = (V1Adapter<?>) mAdapter;
            v1.bindItemClick(this);
        }

        super.setAdapter(mAdapter);
        // Already laid out: onSizeChanged may not run again.
        if (getWidth() > 0) {
            initLayout();
        }
    }

    /**
     * 设置空数据
     */
    public void setEmptyView(int resid) {
        setEmptyView(View.inflate(mContext, resid, null));
    }

    /**
     * 设置空数据
     */
    public void setEmptyView(String text) {
        // Builds a centered 16sp text view as the empty view.
        TextView emptyView = new TextView(mContext);
        emptyView.setText(text);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setEmptyView(emptyView);
    }

    @Override
    public void setEmptyView(View emptyView) {
        // Without a refresh layout the call does nothing. With one, the layout takes the view and
        // its new parent container becomes this grid's empty view.
        if (mRefreshLayout != null) {
            mRefreshLayout.setEmptyView(emptyView);
            super.setEmptyView((ViewGroup) emptyView.getParent());
        }
    }


    /**
     * 添加刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * 手动刷新
     */
    public void setDoRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setDoRefreshing();
        } else {
            // Without a refresh layout the refresh starts after 500 ms on a Handler bound to the
            // calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefreshing();
                }
            }, 500);
        }
    }

    /**
     * When true, reaching the bottom in onScroll starts a load with no gesture.
     */
    private boolean mWhenBottom = false;

    /**
     * 设置滑动至底部加载更多
     */
    public void setDoLoadMoreWhenBottom(boolean flag) {
        mWhenBottom = flag;
    }

    /**
     * Decides which of header and footer respond to gestures, auto-load and initLayout's statuses.
     */
    private MyRefreshLayout.Mode mMode = Mode.Both;

    /**
     * 设置模式
     */
    public void setDoMode(MyRefreshLayout.Mode mode) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setMode(mode);
        }
        mMode = mode;
    }

    /**
     * When false, dispatchTouchEvent neither drags nor animates back either status view.
     */
    private boolean isPull = true;

    public void setDoPull(boolean flag) {
        isPull = flag;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first 0 gives FIRST even if the last item is also visible, so a short list
        // never auto-loads. First 10, visible 6, total 16 gives LAST and one autoLoadMore call.
        // The state stays LAST, with no further calls, until the bottom leaves the screen.
        if (firstVisibleItem == 0) {
            ITEM_STATE = ITEM_FLAG_FIRST; // 滑到顶部
        } else if ((firstVisibleItem + visibleItemCount == totalItemCount) && ITEM_STATE != ITEM_FLAG_LAST) {
            ITEM_STATE = ITEM_FLAG_LAST;
            // 滑动显示更多
            autoLoadMore();
        } else if (firstVisibleItem + visibleItemCount != totalItemCount) {
            ITEM_STATE = ITEM_FLAG_NONE; // 既不在顶部也不在底部
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    private boolean isKeyPressDown = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 处理刷新
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Aborting a running padding animation here lets the drag start from the current
                // padding.
                downY = (int) event.getY();
                headerHeight = getHeaderHeight();
                isKeyPressDown = true;
                endScrollerAnimation();
                break;

            case MotionEvent.ACTION_UP:
                downY = -1;
                // Cleared before the reset calls, which return early while a finger is down.
                isKeyPressDown = false;
                if (isPull) {
                    if (ITEM_STATE == ITEM_FLAG_FIRST) {
                        resetHeaderHeight();
                    }
                    if (ITEM_STATE == ITEM_FLAG_LAST) {
                        resetFooterHeight();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float curY = event.getY();
                float deltaY = curY - downY;
                if (isPull) {

                    // Header drag moves at half the finger speed. Example: status height 100, rest
                    // padding -100, a 300 px drag gives -100+150=50, below 100, so NORMAL. A 500
                    // px drag gives 150, so RELEASE_TO_REFRESH.
                    if (downY != -1 && deltaY > 0 && (mMode == Mode.OnlyRefresh || mMode == Mode.Both) && ITEM_STATE == ITEM_FLAG_FIRST && isPullDown) {
                        int newY = headerHeight + (int) (deltaY / 2);
                        if (mRefreshView.getStatus() != Status.DONE
                                && mRefreshView.getStatus() != Status.REFRESHING) {
                            if (newY > mRefreshView.getStatusHeight()) {
                                mRefreshView.changeStatus(Status.RELEASE_TO_REFRESH);// 头部视图不手动赋值，利用手势来改变刷新状态
                            } else {
                                mRefreshView.changeStatus(Status.NORMAL);// 正常状态
                            }
                        }

                        // 下拉刷新
                        updateHeaderHeight(newY);// 主要是控制 刷新头的y轴，根据y轴来决定状态
                        setSelection(0);// 使第一行显示刷新头
                    }

                    // Footer padding is half the upward drag, measured from the down point only.
                    // Example: 300 px up gives bottom padding 150. The status is left alone while
                    // loading or on the last page, but the padding still follows the finger.
                    if (downY != -1 && deltaY < 0 && (mMode == Mode.OnlyLoadMore || mMode == Mode.Both) && ITEM_STATE == ITEM_FLAG_LAST && isPullUp) {
                        int newY = (int) (deltaY / 2);
                        if (mMoreView.getStatus() != Status.REFRESHING && !isPageLast()) {
                            if (-newY > mMoreView.getStatusHeight()) {
                                mMoreView.changeStatus(Status.RELEASE_TO_REFRESH);// 底部视图不手动赋值，利用手势来改变加载状态
                            } else {
                                mMoreView.changeStatus(Status.NORMAL);// 正常状态
                            }
                        }

                        // 上拉加载更多
                        updateFooterHeight(-newY);// 主要是控制 加载更多的底部偏移，根据偏移来决定状态
                        // Keeps the end of the grid in view while the footer grows.
                        setSelection(getCount());// 滚动到最后一行
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's y to the padding. startRefresh and startLoadMore act
        // only when y is exactly 0, which the last frame delivers as the final position.
        // endRefresh acts when y equals the hidden position.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                updateHeaderHeight(mScroller.getCurrY());
                startRefresh(mScroller.getCurrY());
                endRefresh(mScroller.getCurrY());
            } else if (mScrollBack == SCROLLBACK_FOOTER) {
                updateFooterHeight(mScroller.getCurrY());
                startLoadMore(mScroller.getCurrY());
            }
            // Requests another frame until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 停止动画
     */
    public void endScrollerAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private void updateHeaderHeight(int height) {
        mRefreshView.setPadding(0, height, 0, 0);
    }

    /**
     * 获取刷新头的顶部偏移量
     */
    private int getHeaderHeight() {
        return mRefreshView.getPaddingTop();
    }

    /**
     * 重置
     */
    private void resetHeaderHeight() {
        // Runs only after the finger is lifted.
        if (isKeyPressDown) {
            return;
        }

        int paddingTop = mRefreshView.getPaddingTop();
        int finalHeight = 0;

        // NONE, NORMAL and DONE hide the header at -statusHeight. Any other status, such as
        // RELEASE_TO_REFRESH, animates it to 0, where startRefresh fires. Example: padding 150 in
        // RELEASE_TO_REFRESH scrolls by -150 to 0.
        if (mRefreshView.getStatus() == Status.NONE
                || mRefreshView.getStatus() == Status.NORMAL
                || mRefreshView.getStatus() == Status.DONE) {
            finalHeight = mRefreshView.getStatusHeight();
        }
        // Already at the target, so no animation is started.
        if (paddingTop + finalHeight == 0) {
            return;
        }

        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, paddingTop, 0, -paddingTop - finalHeight,
                SCROLLBACK_DURATION);
        invalidate();
    }

    private void updateFooterHeight(int height) {
        mMoreView.setPadding(0, 0, 0, height);
    }

    /**
     * 重置
     */
    private void resetFooterHeight() {
        if (isKeyPressDown) {
            return;
        }

        int paddingBottom = mMoreView.getPaddingBottom();
        int finalHeight = 0;

        // Only NONE hides the footer; every other status animates its bottom padding to 0, where
        // startLoadMore may fire.
        if (mMoreView.getStatus() == Status.NONE) {
            finalHeight = mMoreView.getStatusHeight();
        }
        if (paddingBottom + finalHeight == 0) {
            return;
        }

        mScrollBack = SCROLLBACK_FOOTER;
        mScroller.startScroll(0, paddingBottom, 0, -paddingBottom - finalHeight, SCROLLBACK_DURATION);
        invalidate();
    }


    private int mScrollBack = 0;

    /**
     * Force flags for programmatic and click starts, letting startRefresh or startLoadMore run
     * when the status is not RELEASE_TO_REFRESH.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    private void startRefresh(Integer value) {
        // Integer compared with int literals unboxes, so this is a value comparison.
        if (value == 0 && (mRefreshView.getStatus() == Status.RELEASE_TO_REFRESH || isRefresh)) {
            mRefreshView.changeStatus(Status.REFRESHING);
            isRefresh = false;
            // A refresh starts paging over at page 1 with more pages assumed.
            isPageLast = false;
            mPageIndex = 1;
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    }

    private void endRefresh(Integer value) {
        // Once the hiding animation ends at -statusHeight, DONE becomes NORMAL, so the next pull
        // starts fresh.
        if (value == mRefreshView.getStatusHeight() * (-1) && mRefreshView.getStatus() == Status.DONE) {
            mRefreshView.changeStatus(Status.NORMAL);
        }
    }

    private void startLoadMore(Integer value) {
        // 底部偏移回到0时触发加载更多
        if (value == 0 && (mMoreView.getStatus() == Status.RELEASE_TO_REFRESH || isLoadMore)) {
            mMoreView.changeStatus(Status.REFRESHING);
            isLoadMore = false;
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadMore();
            }
        }
    }

    /**
     * 刷新数据
     */
    private void startRefreshing() {
        // Animates the header from hidden (-statusHeight) to 0; isRefresh makes startRefresh fire
        // at 0 even though the status is already REFRESHING.
        isRefresh = true;
        mRefreshView.changeStatus(Status.REFRESHING);
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, -mRefreshView.getStatusHeight(), 0, mRefreshView.getStatusHeight(),
                SCROLLBACK_DURATION);
        invalidate();
    }

    /**
     * 自动加载更多
     */
    private void autoLoadMore() {
        // Calls startLoadMore(0) directly, so onLoadMore runs synchronously inside onScroll with
        // no animation.
        if (mWhenBottom) {
            if (!isPageLast() && mMoreView.getStatus() != Status.REFRESHING) {
                if (mMode == Mode.Both || mMode == Mode.OnlyLoadMore) {
                    mMoreView.changeStatus(Status.REFRESHING);
                    isLoadMore = true;
                    startLoadMore(0);
                }
            }
        }
    }

    private void stopRefresh() {
        // DONE makes resetHeaderHeight hide the header, and endRefresh turns it back to NORMAL
        // when hidden.
        if (mRefreshView.getStatus() == Status.REFRESHING) {
            mRefreshView.changeStatus(Status.DONE);
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多
     */
    private void stopLoadMore() {
        if (mMoreView.getStatus() == Status.REFRESHING) {
            mMoreView.changeStatus(Status.NORMAL);
            resetFooterHeight();
        }

        // Footer status after a load: NODATA with mNoDataText when the adapter is empty, else
        // NOMORE with mNoMoreText on the last page, else NORMAL. It is shown only when load-more
        // is enabled.
        if (mMode == Mode.Both || mMode == Mode.OnlyLoadMore) {
            if (isNoData()) {
                mMoreView.changeStatus(Status.NODATA);
                mMoreView.changeText(mNoDataText);
            } else {
                if (isPageLast()) {
                    mMoreView.changeStatus(Status.NOMORE);
                    mMoreView.changeText(mNoMoreText);
                } else {
                    mMoreView.changeStatus(Status.NORMAL);
                }
            }
            // 控制加载更多的显示
            mMoreView.show();
        }
    }

    private boolean isPullDown = true;
    private boolean isPullUp = true;

    /**
     * 实例化刷新控件
     */
    public void instanceRefreshLayout(MyRefreshLayout refreshLayout) {
        // The refresh layout owns pulling down, so the header gesture here is turned off.
        isPullDown = false;
        mRefreshLayout = refreshLayout;
        // Wraps the user's listener so a refresh from the layout also resets paging to page 1
        // before forwarding.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPageLast = false;
                mPageIndex = 1;
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 控件尺寸变化回调
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Status views size themselves for the new width first, then deferred adapter setup runs.
        super.onSizeChanged(w, h, oldw, oldh);

        mRefreshView.initLayout();
        mMoreView.initLayout();
        initLayout();
    }

    /**
     * 初始化View
     */
    private void initLayout() {

        if (isDataReady) {
            isDataReady = false;

            // 按模式初始化刷新头和加载更多的状态
            mRefreshView.changeStatus((mMode == Mode.Both || mMode == Mode.OnlyRefresh) ? Status.NORMAL : Status.NONE);
            mRefreshView.refreshViewStatus();
            mMoreView.changeStatus((mMode == Mode.Both || mMode == Mode.OnlyLoadMore) ? Status.NORMAL : Status.NONE);
            mMoreView.refreshViewStatus();

            // 监听点击查看更多
            mMoreView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A click loads more only when load-more is enabled, no load is running and a
                    // next page exists.
                    if (mMoreView.getStatus() != Status.NONE && mMoreView.getStatus() != Status.REFRESHING
                            && !isPageLast()) {
                        isLoadMore = true;
                        mMoreView.changeStatus(Status.REFRESHING);
                        startLoadMore(0);
                    }
                }
            });

            // An empty adapter hides the footer.
            if (isNoData()) {
                mMoreView.hide();
            } else {
                mMoreView.show();
            }
        }
    }

    /**
     * 设置完成
     */
    public void setDone() {
        // Call after each load completes, after nextPage, because stopLoadMore reads isPageLast to
        // pick the footer status.
        downY = -1;
        stopRefresh();
        stopLoadMore();
        if (mRefreshLayout != null) {
            mRefreshLayout.setDone();
        }
    }

    /**
     * 获取当前滑动高度
     */
    public int getCurrentScrollY() {
        int i = 0;
        final View childView = super.getChildAt(0);
        if (childView != null) {
            int firstVisiblePosition = super.getFirstVisiblePosition();
            int top = childView.getTop();
            // Estimates the offset as if every earlier item were as tall as the first visible
            // child. Example: position 4, height 200, top -50 gives 50+800=850.
            i = -top + childView.getHeight() * firstVisiblePosition;
        }
        return i;
    }

    /**
     * 设置无更多数据提示字符
     */
    public void setNoMoreText(String noMoreText) {
        mNoMoreText = noMoreText;
    }

    /**
     * 设置无数据提示字符
     */
    public void setNoDataText(String noDataText) {
        mNoDataText = noDataText;
    }

    /**
     * 是否正在刷新
     */
    public boolean isRefresh() {
        return mRefreshView.getStatus() == Status.REFRESHING;
    }

    /**
     * 是否正在加载
     */
    public boolean isLoadMore() {
        return mMoreView.getStatus() == Status.REFRESHING;
    }

    /**
     * 设置分页大小
     */
    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    /**
     * 设置当前页码
     */
    public void setPageIndex(int pageIndex) {
        this.mPageIndex = pageIndex;
    }

    /**
     * 获取默认分页大小
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * 获取当前页码
     */
    public int getPageIndex() {
        return mPageIndex;
    }

    private boolean isPageLast = false;

    /**
     * 是否为最后一页
     */
    public boolean isPageLast() {
        return isPageLast;
    }

    /**
     * 是否为空数据
     */
    public boolean isNoData() {
        // Counts only the adapter's items, not the header or footer.
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * 是否下一页数据
     */
    public void nextPage(boolean next) {
        // Example: index 1, nextPage(true) makes it 2 with more pages. nextPage(false) marks the
        // last page and leaves the index unchanged.
        isPageLast = !next;
        if (next) {
            mPageIndex++;
        }
    }




}
