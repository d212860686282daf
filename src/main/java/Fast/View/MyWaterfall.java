/*
 * Adds a built-in pull-to-refresh header and a load-more footer to a multi-column list, and keeps
 * paging state for the caller. Touch moves set the padding of the two status rows, and a Scroller
 * springs that padding back. When the animation lands on zero, computeScroll fires the refresh or
 * load-more callback. Refresh sets mPageIndex back to 1, nextPage advances it or marks the last
 * page, and setDone ends both loads. When a MyRefreshLayout is attached, it takes over pull-down,
 * and refresh callbacks are routed through it.
 */
package Fast.View;

import Fast.Adapter.V1Adapter;
import Fast.View.PLA.MultiColumnListView;
import Fast.View.PLA.internal.PLA_AbsListView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Listens to its own scrolling so it can tell top from bottom. An outside scroll listener is kept
 * separately and forwarded.
 */
public class MyWaterfall extends MultiColumnListView implements PLA_AbsListView.OnScrollListener {

    private final String TAG = getClass().getSimpleName();
    //滚动扩展
    private static final int ITEM_FLAG_NONE = 0;
    /**
     * Position flags: set in onScroll and read by dispatchTouchEvent to decide whether a drag
     * pulls the header, the footer or neither.
     */
    private static final int ITEM_FLAG_FIRST = 1;
    private static final int ITEM_FLAG_LAST = 2;
    /**
     * Tells computeScroll which status row the running Scroller animation belongs to.
     */
    private static final int SCROLLBACK_HEADER = 1;
    private static final int SCROLLBACK_FOOTER = 2;
    /**
     * Spring-back duration in milliseconds, passed to Scroller.startScroll.
     */
    private static final int SCROLLBACK_DURATION = 320;

    /**
     * Local record of added headers, compared by identity, so the same view is never added twice.
     * It includes the internal refresh header.
     */
    private final ArrayList<View> mHeaderViewInfos = new ArrayList<>();
    private Context mContext;
    private int ITEM_STATE = ITEM_FLAG_NONE;
    private int mScrollBack;
    private Scroller mScroller;
    /**
     * Outside listener; setOnScrollListener stores it here instead of replacing this list as the
     * real listener.
     */
    public PLA_AbsListView.OnScrollListener mOnScrollListener;
    // 适配器
    private ListAdapter mAdapter;
    /**
     * Caller's callback, invoked directly by startRefresh/startLoadMore or through the wrapper set
     * in instanceRefreshLayout.
     */
    private MyRefreshLayout.OnRefreshListener mOnRefreshListener;
    /**
     * When non-null, this layout supplies the refresh view, the empty view and setDone handling.
     */
    private MyRefreshLayout mRefreshLayout;
    private MyStatusView mRefreshView;
    private MyStatusView mMoreView;
    private int mPageSize = 12;
    /**
     * Starts at 1, goes back to 1 on every refresh, and is advanced by nextPage(true).
     */
    private int mPageIndex = 1;
    private boolean isPageLast = false;
    /**
     * Set by setAdapter and consumed by initLayout, so the status rows are initialised once per
     * adapter.
     */
    private boolean isDataReady = false;


    // 对下拉或上拉进行控制, 在dispatchTouchEvent(MotionEvent ev)方法中使用
    //手指放下列表时Y位置
    private float downY = Float.MAX_VALUE;
    //向下滑动列表时,刷新头的高度
    private int headerHeight = 0;
    //是否刷新
    private boolean isRefresh = false;
    //是否加载更多
    private boolean isLoadMore = false;
    //正在摸着列表
    private boolean isKeyPressDown = false;
    //上拉下拉模式记录
    private MyRefreshLayout.Mode mMode = MyRefreshLayout.Mode.Both;
    //是否当列表滑动到最底部自动加载分页数据
    private boolean mWhenBottom = false;
    //是否拉动
    private boolean isPull = true;
    //是否允许列表自身下拉刷新
    private boolean isPullDown = true;
    //是否允许列表自身上拉加载
    private boolean isPullUp = true;
    /**
     * Both texts may stay null; stopLoadMore passes them to changeText as they are.
     */
    private String mNoMoreText = null;
    private String mNoDataText = null;

    /**
     * Every constructor ends in initThis, so both status rows exist before any adapter is set.
     */
    public MyWaterfall(Context context) {
        super(context);
        initThis(context);
    }

    public MyWaterfall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public MyWaterfall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    /**
     * The refresh row goes through this class's addHeaderView, so it is recorded and counted. The
     * footer goes straight to super and is not recorded. Both stay hidden until initLayout runs.
     */
    private void initThis(Context context) {
        mContext = context;
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super because the override only stores an outside listener.
        super.setOnScrollListener(this);

        mRefreshView = new MyStatusView(context);
        mRefreshView.initStatusTexts("下拉刷新", "松开刷新", "正在刷新", "刷新完成", "", "");
        mRefreshView.setViewType(MyStatusView.ViewType.HEADER);
        addHeaderView(mRefreshView, null, false);
        mRefreshView.hide();

        mMoreView = new MyStatusView(context);
        mMoreView.initStatusTexts("查看更多", "松开加载", "正在加载", "加载完成", "没有更多了", "暂无数据");
        mMoreView.setViewType(MyStatusView.ViewType.FOOTER);
        super.addFooterView(mMoreView, null, false);
        mMoreView.hide();
    }

    public MyStatusView getRefreshView(){
        // With an outside layout attached, its refresh view is returned because that is the one
        // shown.
        if(mRefreshLayout!=null)return mRefreshLayout.getRefreshView();
        return mRefreshView;
    };

    public MyStatusView getMoreView(){
        return mMoreView;
    };

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    @Override
    public void addHeaderView(View v) {
        // Single-argument form: adds the header as non-selectable, with no data.
        addHeaderView(v, null, false);
    }

    @Override
    public void addHeaderView(View head, Object data, boolean isSelectable) {
        // The identity check makes repeated adds of the same view a no-op.
        if (head != null && !isHeaderView(head, mHeaderViewInfos)) {
            boolean isRemove = false;
            /*每次加入View先从其Parent中移除掉 */
            if (head.getParent() instanceof ViewGroup) {
                ((ViewGroup) head.getParent()).removeView(head);
                // Only a view taken from another parent gets new layout params.
                isRemove = true;
            }

            if (isRemove) {
                // Keeps a positive fixed height and turns anything else into MATCH_PARENT.
                // WRAP_CONTENT and MATCH_PARENT are negative constants, so a wrap-content header
                // ends up full height.
                int height = head.getLayoutParams().height > 0 ? head.getLayoutParams().height : LayoutParams.MATCH_PARENT;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                head.setLayoutParams(params);
            }
            mHeaderViewInfos.add(head);
            super.addHeaderView(head, data, isSelectable);
        }
    }

    @Override
    public boolean removeHeaderView(View v) {
        // Nothing happens when no header was ever added. The local record is cleared even if super
        // removal fails or no adapter is set; the result is true only if super removed it.
        int len = mHeaderViewInfos.size();
        boolean result = false;
        if (len > 0) {
            ListAdapter adapter = getAdapter();
            if (adapter != null && super.removeHeaderView(v)) {
                result = true;
            }
            removeFixedViewInfo(v, mHeaderViewInfos);
        }
        return result;
    }

    /**
     * Removes only the first identical entry; equals() is not used.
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

    private boolean isHeaderView(View v, ArrayList<View> where){
        int len = where.size();
        for(int i = 0; i < len; ++i){
            if(where.get(i) == v) return true;
        }
        return false;
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Marks the data as ready for initLayout and hides both rows until then. V1Adapter
        // instances get this list bound for item clicks.
        isDataReady = true;
        mAdapter = adapter;
        mRefreshView.hide();
        mMoreView.hide();
        if (mAdapter instanceof V1Adapter) {
            V1Adapter<?> v1Adapter = (V1Adapter<?>) mAdapter;
            v1Adapter.bindItemClick(this);
        }
        super.setAdapter(mAdapter);
        // Already laid out: onSizeChanged may not run again.
        if (getWidth() > 0) {
            // Before the first layout, initLayout waits for onSizeChanged instead.
            initLayout();
        }
    }

    //无数据时显示
    public void setEmptyView(int resid){
        // Inflated with no parent, so root layout params from the resource are not applied.
        View view = View.inflate(mContext,resid, null);
        setEmptyView(view);
    }
    //无数据时显示
    public void setEmptyView(String text){
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        setEmptyView(view);
    }

    @Override
    public void setEmptyView(View emptyView){
        // With no refresh layout attached this does nothing. Otherwise the layout places the view,
        // and the list's empty view becomes that view's parent group.
        if(mRefreshLayout!=null){
            mRefreshLayout.setEmptyView(emptyView);
            super.setEmptyView((ViewGroup) emptyView.getParent());
        }
    }

    /**
     * 刷新回调事件
     *
     */
    public void setOnRefreshListener(MyRefreshLayout.OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Without an outside layout, the built-in refresh starts 500 ms later on a Handler bound to
     * the calling thread's looper.
     */
    public void setDoRefreshing() {
        if(mRefreshLayout!=null){
            mRefreshLayout.setDoRefreshing();
        }else {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefreshing();
                }
            }, 500);
        }

    }

    /**
     * 滚动到最底部时是否自动加载下一页
     *
     */
    public void setDoLoadMoreWhenBottom(boolean flag) {
        // Read by autoLoadMore when the last item scrolls into view.
        this.mWhenBottom = flag;
    }

    /**
     * 显示隐藏下拉 仅下拉刷新 仅查看更多 全部显示
     *
     */
    public void setDoMode(MyRefreshLayout.Mode mode) {
        // The mode is stored locally and forwarded. It decides which pulls are allowed and the
        // initial status of each row.
        if(mRefreshLayout!=null) mRefreshLayout.setMode(mode);
        this.mMode = mode;
    }

    /**
     * 拉动开关
     *
     */
    public void setDoPull(boolean flag) {
        // Turns off every drag and spring-back handled in dispatchTouchEvent; the list still
        // scrolls normally.
        this.isPull = flag;
    }

    @Override
    public void setOnScrollListener(PLA_AbsListView.OnScrollListener l) {
        // Only the forwarding target changes; this list stays the listener registered with super.
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A visible first item wins over the bottom check. When everything fits on screen, the
        // state stays FIRST and never becomes LAST.
        if (firstVisibleItem == 0) {
            ITEM_STATE = ITEM_FLAG_FIRST;
        } else if ((firstVisibleItem + visibleItemCount == totalItemCount) && ITEM_STATE != ITEM_FLAG_LAST) {
            // Entered only on the change into LAST, so repeated callbacks at the bottom do not
            // start more loads. Example: first 10 plus visible 5 equals total 15.
            ITEM_STATE = ITEM_FLAG_LAST;
            /**监测滚动到最后一条记录时，是否自动加载更多*/
            autoLoadMore();

        } else if ((firstVisibleItem + visibleItemCount != totalItemCount)) {
            ITEM_STATE = ITEM_FLAG_NONE;
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    /**
     * 拉起和拉起再释放时处理下拉刷新及上拉加载
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drags are measured from this point and from the header padding at touch-down,
                // and any running spring-back is stopped.
                downY = (int) event.getY();
                headerHeight = getHeaderHeight();
                isKeyPressDown = true;
                endScrollerAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = event.getY();
                // Positive deltaY means the finger moved down, which pulls the header; negative
                // deltaY pulls the footer.
                float deltaY = curY - downY;
                if(isPull) {
                    // A downY of -1, set by ACTION_UP or setDone, ignores moves until the next
                    // ACTION_DOWN.
                    if (downY != -1 && deltaY > 0 && (mMode == MyRefreshLayout.Mode.OnlyRefresh || mMode == MyRefreshLayout.Mode.Both)) {
                        //列表位于顶部
                        if (ITEM_STATE == ITEM_FLAG_FIRST   && isPullDown) {
                            // The header follows half the drag distance. Example: padding 0,
                            // deltaY 200 gives newY 100; with a status height of 80 that shows
                            // RELEASE_TO_REFRESH.
                            int newY = headerHeight + (int) (deltaY / 2);
                            // Status is frozen while refreshing or done, but the padding still
                            // follows the finger.
                            if (mRefreshView.getStatus() != MyStatusView.Status.DONE && mRefreshView.getStatus() != MyStatusView.Status.REFRESHING) {
                                if (newY > mRefreshView.getStatusHeight()) {
                                    mRefreshView.changeStatus(MyStatusView.Status.RELEASE_TO_REFRESH);
                                } else {
                                    mRefreshView.changeStatus(MyStatusView.Status.NORMAL);
                                }
                            }
                            updateHeaderHeight(newY);
                            // Keeps the header row in view while it stretches.
                            setSelection(0);

                        }
                    }

                    if (downY != -1 && deltaY < 0 && (mMode == MyRefreshLayout.Mode.OnlyLoadMore || mMode == MyRefreshLayout.Mode.Both)) {

                        //列表位于底部
                        if (ITEM_STATE == ITEM_FLAG_LAST   && isPullUp) {
                            // newY is negative here, and its negation becomes the footer's bottom
                            // padding. Example: deltaY -150 gives 75 px.
                            int newY = (int) (deltaY / 2);
                            // On the last page the footer still stretches, but its status is left
                            // alone.
                            if (mMoreView.getStatus() != MyStatusView.Status.REFRESHING &&  !isPageLast()) {
                                if ((-newY) > mMoreView.getStatusHeight()) {
                                    mMoreView.changeStatus(MyStatusView.Status.RELEASE_TO_REFRESH);
                                } else {
                                    mMoreView.changeStatus(MyStatusView.Status.NORMAL);
                                }
                            }
                            updateFooterHeight(-newY);
                            // Keeps the footer row in view while it stretches.
                            setSelection(getCount());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Marks that no gesture is active, so a stray move cannot pull the header or
                // footer.
                downY = -1;
                isKeyPressDown = false;
                if(isPull) {
                    // Springs back whichever end was being pulled; resetHeaderHeight and
                    // resetFooterHeight pick the target.
                    if (ITEM_STATE == ITEM_FLAG_FIRST) {
                        resetHeaderHeight();
                    }
                    if (ITEM_STATE == ITEM_FLAG_LAST) {
                        resetFooterHeight();
                    }
                }
                break;
        }
        // Every event still reaches super, so normal list scrolling and clicks continue.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 回弹滚动
     *
     */

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's Y as padding. The start checks fire only on the frame
        // that reaches exactly 0, and endRefresh fires on the frame that reaches -statusHeight.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                updateHeaderHeight(mScroller.getCurrY());
                startRefresh(mScroller.getCurrY());
                endRefresh(mScroller.getCurrY());

            } else if (mScrollBack == SCROLLBACK_FOOTER) {
                updateFooterHeight(mScroller.getCurrY());
                startLoadMore(mScroller.getCurrY());
            }
            // Requests another frame so computeScroll runs until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    //停止滚动
    public void endScrollerAnimation() {
        if (!mScroller.isFinished()){
            mScroller.abortAnimation();
        }
    }

    private void updateHeaderHeight(int height) {
        // Top padding is the header's offset; the resting target is -statusHeight.
        mRefreshView.setPadding(0,height,0,0);
    }

    private int getHeaderHeight(){
        return mRefreshView.getPaddingTop();
    }

    /**
     * Skipped while a finger is down. In NONE, NORMAL or DONE the header slides to -statusHeight;
     * otherwise it slides to 0, where startRefresh runs. Example: padding 100 in
     * RELEASE_TO_REFRESH scrolls by -100 to 0.
     */
    private void resetHeaderHeight() {
        if (!isKeyPressDown) {
            int paddingTop  = mRefreshView.getPaddingTop();
            int finalHeight = 0;
            if (mRefreshView.getStatus() == MyStatusView.Status.NONE || mRefreshView.getStatus() == MyStatusView.Status.NORMAL
                    || mRefreshView.getStatus() == MyStatusView.Status.DONE) {
                finalHeight = mRefreshView.getStatusHeight();
            }
            // Skips the animation when the padding already equals the target.
            if((paddingTop + finalHeight) != 0 ){
                mScrollBack = SCROLLBACK_HEADER;
                mScroller.startScroll(0, paddingTop, 0, -paddingTop - finalHeight, SCROLLBACK_DURATION);
                invalidate();
            }
        }
    }

    private void updateFooterHeight(int height) {
        // Bottom padding drives the footer's extra stretch.
        mMoreView.setPadding(0,0,0,height);
    }

    /**
     * Only NONE hides the footer at -statusHeight; every other status returns to 0, where
     * startLoadMore checks for RELEASE_TO_REFRESH.
     */
    private void resetFooterHeight() {
        if (!isKeyPressDown) {
            int paddingBottom  = mMoreView.getPaddingBottom();
            int finalHeight = 0;
            if (mMoreView.getStatus() == MyStatusView.Status.NONE) {
                finalHeight = mMoreView.getStatusHeight();
            }
            if((paddingBottom + finalHeight) != 0 ){
                mScrollBack = SCROLLBACK_FOOTER;
                mScroller.startScroll(0, paddingBottom, 0, -paddingBottom - finalHeight, SCROLLBACK_DURATION);
                invalidate();
            }
        }
    }

    private void startRefresh(Integer value) {
        // Fires for a released pull or for startRefreshing, whose flag is cleared here. Paging
        // goes back to page 1 before the callback runs.
        if (value == 0 && (mRefreshView.getStatus() == MyStatusView.Status.RELEASE_TO_REFRESH || isRefresh)) {
            mRefreshView.changeStatus(MyStatusView.Status.REFRESHING);
            isRefresh     = false;
            isPageLast    = false;
            mPageIndex    = 1;
            if (mOnRefreshListener != null) mOnRefreshListener.onRefresh();
        }
    }

    private void endRefresh(Integer value) {
        // After a finished refresh has slid the header shut, it returns to NORMAL and is ready for
        // the next pull.
        if (value == mRefreshView.getStatusHeight() * -1 && mRefreshView.getStatus() == MyStatusView.Status.DONE) {
            mRefreshView.changeStatus(MyStatusView.Status.NORMAL);
        }
    }

    private void startLoadMore(Integer value) {
        // Also called directly with 0 by autoLoadMore and footer clicks, which set isLoadMore
        // first so the check passes.
        if (value == 0 && (mMoreView.getStatus() == MyStatusView.Status.RELEASE_TO_REFRESH || isLoadMore)) {
            mMoreView.changeStatus(MyStatusView.Status.REFRESHING);
            isLoadMore = false;
            if (mOnRefreshListener != null) mOnRefreshListener.onLoadMore();
        }
    }

    // 开始刷新
    private void startRefreshing() {
        // Opens the header from -statusHeight to 0. The last frame reaches 0, and startRefresh
        // then fires because isRefresh is set.
        isRefresh = true;
        mRefreshView.changeStatus(MyStatusView.Status.REFRESHING);
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, -mRefreshView.getStatusHeight(), 0, mRefreshView.getStatusHeight(), SCROLLBACK_DURATION);
        invalidate();
    }

    private void autoLoadMore() {
        // Blocks duplicate loads while one is running, after the last page, or in modes without
        // load-more.
        if (mWhenBottom && !isPageLast() && mMoreView.getStatus() != MyStatusView.Status.REFRESHING
                && (mMode == MyRefreshLayout.Mode.Both || mMode == MyRefreshLayout.Mode.OnlyLoadMore)) {
            mMoreView.changeStatus(MyStatusView.Status.REFRESHING);
            isLoadMore = true;
            startLoadMore(0);
        }
    }

    //停止刷新或取消刷新
    private void stopRefresh(){
        // DONE makes resetHeaderHeight close the header; endRefresh then restores NORMAL.
        if (mRefreshView.getStatus() == MyStatusView.Status.REFRESHING) {
            mRefreshView.changeStatus(MyStatusView.Status.DONE);
            resetHeaderHeight();
        }
    }

    //停止加载更多或取消加载更多
    private void stopLoadMore(){
        // NORMAL makes resetFooterHeight slide the footer to 0 padding.
        if (mMoreView.getStatus() == MyStatusView.Status.REFRESHING) {
            mMoreView.changeStatus(MyStatusView.Status.NORMAL);
            resetFooterHeight();
        }

        // The footer then shows the no-data text, the no-more text or the normal prompt, checked
        // in that order.
        if (mMode == MyRefreshLayout.Mode.Both || mMode == MyRefreshLayout.Mode.OnlyLoadMore){
            if(isNoData()){
                mMoreView.changeStatus(MyStatusView.Status.NODATA);
                mMoreView.changeText(mNoDataText);
            }else if(isPageLast()){
                mMoreView.changeStatus(MyStatusView.Status.NOMORE);
                mMoreView.changeText(mNoMoreText);
            }else {
                mMoreView.changeStatus(MyStatusView.Status.NORMAL);
            }
            mMoreView.show();
        }
    }

    /**
     * 关联外部下拉控件,需要手动初始化
     * @param refreshLayout 外部下拉控件
     **/
    public void instanceRefreshLayout(MyRefreshLayout refreshLayout) {
        // The outer layout owns pull-down from now on; pull-up stays on this list. The wrapper
        // resets paging before forwarding a refresh.
        isPullDown               = false;
        mRefreshLayout           = refreshLayout;
        mRefreshLayout.setOnRefreshListener(new MyRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                isPageLast = false;
                mPageIndex = 1;
                if(mOnRefreshListener!=null)mOnRefreshListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                if(mOnRefreshListener!=null)mOnRefreshListener.onLoadMore();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Status rows are re-measured on every size change; initLayout does the rest only once per
        // adapter.
        super.onSizeChanged(w, h, oldw, oldh);
        mRefreshView.initLayout();
        mMoreView.initLayout();
        initLayout();
    }

    private void initLayout(){
        if(isDataReady) {
            isDataReady = false;
            // A row whose action the mode excludes is set to NONE.
            mRefreshView.changeStatus(mMode == MyRefreshLayout.Mode.Both || mMode == MyRefreshLayout.Mode.OnlyRefresh ? MyStatusView.Status.NORMAL : MyStatusView.Status.NONE);
            mRefreshView.refreshViewStatus();
            mMoreView.changeStatus(mMode == MyRefreshLayout.Mode.Both || mMode == MyRefreshLayout.Mode.OnlyLoadMore ? MyStatusView.Status.NORMAL : MyStatusView.Status.NONE);
            mMoreView.refreshViewStatus();
            // 点击页脚：加载下一页
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing when load-more is disabled (NONE), while a load runs or on
                    // the last page.
                    if (mMoreView.getStatus() != MyStatusView.Status.NONE && mMoreView.getStatus() != MyStatusView.Status.REFRESHING
                            && !isPageLast()) {
                        // Same steps as autoLoadMore; isLoadMore lets startLoadMore(0) pass its
                        // check.
                        isLoadMore = true;
                        mMoreView.changeStatus(MyStatusView.Status.REFRESHING);
                        startLoadMore(0);
                    }
                }
            });
            // An empty list shows no footer.
            if(isNoData()){
                mMoreView.hide();
            }else{
                mMoreView.show();
            }

        }
    }

    //加载完成后调用,结束刷新和加载更多
    public void setDone() {
        // Resetting downY first stops an unfinished drag from reopening a row. The refresh layout
        // is notified last.
        downY = -1;
        stopRefresh();
        stopLoadMore();
        if(mRefreshLayout!=null)mRefreshLayout.setDone();
    }

    /**
     * Y轴位置
     */
    public int getCurrentScrollY() {
        int scrollY = 0;
        View childView = super.getChildAt(0);
        if (childView != null) {
            int firstVisiblePosition = super.getFirstVisiblePosition();
            int top = childView.getTop();
            // Assumes every row is as tall as the first visible child. Example: position 3, height
            // 200 and top -50 give 650.
            scrollY = -top + childView.getHeight() * firstVisiblePosition;
        }
        return scrollY;
    }

    /**
     * 分页到最后一页时,显示文案
     */
    public void setNoMoreText(String noMoreText) {
        mNoMoreText = noMoreText;
    }

    /**
     * 无数据时,显示文案
     */
    public void setNoDataText(String noDataText) {
        mNoDataText = noDataText;
    }

    //取值
    public boolean isRefresh(){
        // True only while the built-in header shows REFRESHING.
        return  mRefreshView.getStatus() == MyStatusView.Status.REFRESHING;
    }

    public boolean isLoadMore(){
        return  mMoreView.getStatus() == MyStatusView.Status.REFRESHING;
    }

    //分页pageSize
    public void setPageSize(int pageSize) {
        // Only stored for the caller; no loading logic here reads it.
        mPageSize = pageSize;
    }

    //当前分页pageIndex
    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    //分页pageSize
    public int getPageSize() {
        return mPageSize;
    }

    //当前分页pageIndex
    public int getPageIndex() {
        return mPageIndex;
    }

    //是否是最后一页
    public boolean isPageLast(){
        return isPageLast;
    }

    public boolean isNoData(){
        // Uses the raw adapter's count, so header and footer rows are not counted; no adapter
        // counts as empty.
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    //动态加载结束后调用当前方法告知是否是最后一页
    public void nextPage(boolean next){
        // nextPage(true) moves, for example, from page 2 to 3. nextPage(false) keeps the index and
        // marks the last page, which blocks further load-more.
        isPageLast  = !next;
        if(next) mPageIndex++;
    }

}
