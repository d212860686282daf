/*
 * Adds a pull-down-to-refresh header and a pull-up or tap load-more footer to a ListView, both
 * built as MyStatusView rows. onScroll records whether the list sits at its top or bottom, and
 * dispatchTouchEvent uses that to grow the header's top padding or the footer's bottom padding
 * while the finger drags. On release a Scroller animates the padding back, and computeScroll steps
 * it each frame, firing onRefresh or onLoadMore when it reaches zero. The caller must call setDone
 * once data arrives, and it tracks paging through nextPage. When a MyRefreshLayout is attached,
 * that layout handles pull-down and its callbacks are forwarded here.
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
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The class registers itself with super as the only scroll listener; an outside listener is kept
 * separately and forwarded each callback.
 */
public class MyListViewV1 extends ListView implements AbsListView.OnScrollListener{
	private final String TAG=this.getClass().getSimpleName();
    
    /* Scroll state flag. One of {@link #ITEM_FLAG_NONE}, {@link #ITEM_FLAG_FIRST} or {@link #ITEM_FLAG_LAST}. */
    private static final int ITEM_FLAG_NONE = 0; 			// 无flag状态
    private static final int ITEM_FLAG_FIRST = 1; 			// 顶部状态
    private static final int ITEM_FLAG_LAST = 2; 			// 底部状态
    /**
     * Written only by onScroll. Only FIRST allows pull-down and header snap-back, and only LAST
     * allows pull-up and footer snap-back.
     */
    private int ITEM_STATE=ITEM_FLAG_NONE;					// 状态设定
	
    
	// 滚动事件 实现类
	public OnScrollListener mOnScrollListener;
	
	// 刷新事件 接口
	private OnRefreshListener mOnRefreshListener;
	
	// 刷新界面
	private MyStatusView mRefreshView;
	// 加载更多界面
	private MyStatusView mMoreView;
	
	// 刷新布局
	private MyRefreshLayout mRefreshLayout;
    
	
	// 滚动返回 Refresh Mode
    private static final int SCROLLBACK_HEADER = 1;		// 滚动至 Header 
    // 滚动返回 Loadmore Mode
    private static final int SCROLLBACK_FOOTER = 2;		// 滚动至 Footer
    // 正在滚动的 Mode
    private int mScrollBack;							// 根据 ITEM_STATE 切换滚动模式
	
    // 动画时间
    private static final int SCROLLBACK_DURATION = 320;
	
    
	private Context mContext;
    /**
     * Holds every header added through addHeaderView, mRefreshView included, so getHeaderViewCount
     * counts the refresh header too. The same view is never added twice.
     */
    private final ArrayList<View> mHeaderViewInfos = new ArrayList<View>();

    /**
     * ACTION_DOWN sets this, and ACTION_UP and setDone set it to -1; while it is -1 the move
     * handling skips both drags.
     */
    private float downY=Float.MAX_VALUE;
    /**
     * The header's top padding at touch-down, so a new drag continues from wherever the header
     * already is.
     */
    private int headerHeight=0;
    
    
    //三种模式 Refresh LoadMore Both
    private boolean isRefresh=false;
    /**
     * A one-shot flag, set by autoLoadMore or a footer tap, that lets startLoadMore fire even
     * though the status is REFRESHING rather than RELEASE_TO_REFRESH; startLoadMore clears it.
     */
    private boolean isLoadMore=false;
    /**
     * True between down and up. The reset methods return early while it is set, so a snap-back
     * never starts under the finger.
     */
    private boolean isKeyPressDown=false;
    private MyRefreshLayout.Mode mMode=MyRefreshLayout.Mode.Both;
    private Scroller mScroller;
    private ListAdapter mAdapter;
    
    
    private int mPageSize=12;
    /**
     * Reset to 1 on every refresh and increased by nextPage(true).
     */
    private int mPageIndex=1;
    private String mNoDataText=null;
    private String mNoMoreText=null;
    private boolean isPull=true;
    /**
     * Set by nextPage(false) and cleared on refresh; while true, pull-up and taps stop loading and
     * the footer shows NOMORE.
     */
    private boolean isPageLast=false;
    /**
     * Set by setAdapter and consumed once by initLayout, so statuses are applied once per adapter.
     */
    private boolean isDataReady=false;
    
    /**
     * Cleared when a MyRefreshLayout is attached, which turns off this view's own header drag.
     */
    private boolean isPullDown=true;
    private boolean isPullUp=true;
    

	public MyListViewV1(Context context) {
		super(context);
		
		initThis(context);
	}
	
	public MyListViewV1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}
	
	public MyListViewV1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}
	
	
	/** 初始化 
	 * @param context */
	private void initThis(Context context){
		this.mContext=context;
		
		// The decelerating interpolator makes the padding snap-back slow down as it reaches its
		// target.
		mScroller=new Scroller(context, new DecelerateInterpolator());
		
		// 设置状态滚动事件
		super.setOnScrollListener(this);
		
		// 添加状态栏视图
		mRefreshView=new MyStatusView(context);
		mRefreshView.initStatusTexts("下拉刷新", "松开刷新", "正在刷新", "刷新完成", "", "");
		mRefreshView.setViewType(ViewType.HEADER);
		// Routed through the overriding addHeaderView, so the header is recorded in
		// mHeaderViewInfos and is not selectable.
		this.addHeaderView(mRefreshView, null, false);
		// Both status rows stay hidden until initLayout decides what to show.
		mRefreshView.hide();
		
		// 添加更多状态栏视图
		mMoreView=new MyStatusView(context);
		mMoreView.initStatusTexts("查看更多", "松开加载", "正在加载", "加载完成", "没有更多了", "暂无数据");
		mMoreView.setViewType(ViewType.FOOTER);
		this.addFooterView(mMoreView, null, false);
		mMoreView.hide();
		
		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);
		this.setDividerHeight(0);
	}
	
	
	public MyStatusView getRefreshView(){
		// With a refresh layout attached, that layout's header is the one in use, not
		// mRefreshView.
		return mRefreshLayout != null ? mRefreshLayout.getRefreshView() : this.mRefreshView;
	}
	
	
	public MyStatusView getMoreView(){
		return this.mMoreView;
	}
	
	
	public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }
	
	
	@Override
    public void addHeaderView(View v) {
        // Unlike the single-argument ListView call, the header is added as not selectable, and the
        // three-argument override records it.
        addHeaderView(v, null, false);
    }

	// Add a fixed view to appear at the top of the list. 
	@Override
	public void addHeaderView(View head, Object data, boolean isSelectable) {
		
		if (head == null) {
            return;
        }
		
		// Duplicates are compared by reference and ignored.
		if(isHeaderView(head, mHeaderViewInfos)){
			return;
		}
		
		boolean isRemove=false;
		
		// A view that still has a parent must be detached before the list can take it.
		if (head.getParent() instanceof ViewGroup) {
			((ViewGroup) head.getParent()).removeView(head);
			isRemove=true;
		}

		if (isRemove) {
			// 从原父布局移除后重新设置列表布局参数
			int h = head.getLayoutParams().height > 0 ? head.getLayoutParams().height
					: ViewGroup.LayoutParams.MATCH_PARENT;
			// The params are replaced with AbsListView.LayoutParams, which the list needs for its
			// rows.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					h);
			head.setLayoutParams(params);
		}
		
		mHeaderViewInfos.add(head);
		super.addHeaderView(head,data,isSelectable);
	}
	

	@Override
	public boolean removeHeaderView(View v) {
		
		boolean result = false;
		
        if (getHeaderViewCount() > 0) {
            result = false;
            
            // Super is asked to remove the view only when an adapter is set, and without one the
            // result stays false. The tracked entry is dropped either way.
            if (getAdapter() != null) {
                if (super.removeHeaderView(v)) {
                    result = true;
                }
            }
            removeFixedViewInfo(v, mHeaderViewInfos);
        }

        return result;
	}
	
	
    private void removeFixedViewInfo(View v, ArrayList<View> where) {
    	
    	int len = where.size();
    	
        // Removes only the first entry identical by reference.
        for (int i = 0; i < len; ++i) {
            View view = where.get(i);
            if (view == v) {
                where.remove(i);
                break;
            }
        }
    }
    
    
    private boolean isHeaderView(View v, ArrayList<View> where){
    	
    	int len = where.size();
    	
        for (int i = 0; i < len; ++i) {
            View view = where.get(i);
            if (view == v) {
                return true;
            }
        }
        
        return false;
    }
	
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		
		// When the list is not laid out yet, onSizeChanged later runs initLayout and consumes this
		// flag.
		isDataReady=true;
		
		this.mAdapter=adapter;
		mRefreshView.hide();
		mMoreView.hide();
		
		// Only V1Adapter instances get item clicks bound, through the cast to V1Adapter.
		if(mAdapter instanceof V1Adapter){
			// Only V1Adapter instances get item clicks bound to this list.
			V1Adapter<?> v1=(V1Adapter<?>)mAdapter;
			v1.bindItemClick(this);
		}
		
		super.setAdapter(mAdapter);
		// Already laid out: onSizeChanged may not run again.
		if(getWidth() > 0){
			initLayout();
		}
	}
	
	
	/**
	 * Set the View to show if the adapter is empty 
	 * 
	 * @param resid
	 */
	public void setEmptyView(int resid) {
		setEmptyView(View.inflate(mContext, resid, null));
	}
	
	/**
	 * Set the View to show if the adapter is empty 
	 * 
	 * @param text
	 */
	public void setEmptyView(String text) {
		
		TextView emptyView = new TextView(mContext);
		emptyView.setText(text);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		setEmptyView(emptyView);
	}
	
	
	/**
	 * Set the View to show if the adapter is empty 
	 * 
	 * @param emptyView
	 */
	@Override
	public void setEmptyView(View emptyView) {
		// Does nothing unless a refresh layout is attached. Super receives the empty view's parent
		// container, cast to ViewGroup, so the list toggles that container.
		if(mRefreshLayout != null){
			mRefreshLayout.setEmptyView(emptyView);
			super.setEmptyView((ViewGroup)emptyView.getParent());
		}
	}
	
	
	/**
	 * Register a callback to be invoked when list item is on refresh callback.
	 * @param onRefreshListener The callback that will run
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener=onRefreshListener;
	}
	
	
	/**
	 * 延时开始刷新
	 */
	public void setDoRefreshing(){
		
		if(mRefreshLayout != null){
			mRefreshLayout.setDoRefreshing();
		}else{
			
			// Without a refresh layout, startRefreshing runs 500 ms later on a Handler bound to
			// the calling thread's looper.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startRefreshing();
				}
			}, 500);
		}
	}
	
	
	/**
	 * 设置是否滚动到尾部加载更多
	 * @param flag
	 */
	private boolean mWhenBottom=false;
	public void setDoLoadMoreWhenBottom(boolean flag){
		mWhenBottom=flag;
	}
	
	
	/**
	 * 设置MyListViewV1的行为
	 * @param md Mode
	 */
	public void setDoMode(Mode md){
		if(mRefreshLayout != null){
			// The mode is also passed to the layout so both agree on what is enabled.
			mRefreshLayout.setMode(md);
		}
		mMode=md;
	}
	
	
	/**
	 * 设置MyListViewV1 可以拉动(滚动)
	 * @param flag true/false
	 */
	public void setDoPull(boolean flag){
		this.isPull=flag;
	}
	
	// 设置滚动事件
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only stored, not registered with super, so this class stays the
		// registered listener.
		mOnScrollListener=l;
	}
	
	/**
	 *  该函数为滚动显示的时候调用，而且一直在循环判断.<br>
		
		firstVisibleItem:当前能看见的第一个列表项ID（从0开始）<br>
		visibleItemCount:当前能看见的列表项个数（小半截也算）<br>
		totalItemCount:列表项共数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// The refresh header is adapter position 0, so FIRST means the header row is at least
		// partly on screen.
		if(firstVisibleItem == 0){
            ITEM_STATE = ITEM_FLAG_FIRST;
            
        }else if(firstVisibleItem + visibleItemCount == totalItemCount){
        	
            // Auto-load fires only on entering LAST, not on every callback while at the bottom.
            // For example, 14 rows with first 5 and 9 visible gives 5+9=14, so the state is LAST.
            if(ITEM_STATE != ITEM_FLAG_LAST ){
                ITEM_STATE = ITEM_FLAG_LAST;
                
                autoLoadMore();
            }
            
        }else{
            ITEM_STATE = ITEM_FLAG_NONE;
        }
		
	
		// 调取扩展OnScrollListener事件
		if(mOnScrollListener!=null){
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	
	/**
	 * 当滑动状态发生改变的时候调用此方法<br>
	   
	   scrollState 状态：<br>
	   
	   SCROLL_STATE_TOUCH_SCROLL(1) 触屏滚动状态<br>
	   
	   SCROLL_STATE_FLING(2) 惯性滚动状态<br>
	   
	   SCROLL_STATE_IDLE(0) 不滚动状态<br>
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 调取扩展OnScrollListener事件
		if(mOnScrollListener!=null){
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			
			downY=(int)ev.getY();
			// The header's current padding is captured so the drag starts from it.
			headerHeight=getHeaderHeight();
			
			isKeyPressDown=true;
			
			// 停止mScroller自动返位
			endScrollerAnimation();
			break;
			
		case MotionEvent.ACTION_UP:
			
			downY=-1;
			isKeyPressDown=false;
			
			if(isPull){
				// On release, only the side the list currently rests on snaps back.
				if(ITEM_STATE == ITEM_FLAG_FIRST){
					resetHeaderHeight();
				}
				if(ITEM_STATE == ITEM_FLAG_LAST){
					resetFooterHeight();
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			float curY=ev.getY();
			float deltaY=curY - downY;
			
			if(isPull){
				
				// Scroll to the top
				if(downY != -1 && deltaY > 0 	&& (mMode == Mode.OnlyRefresh || mMode == Mode.Both) && ITEM_STATE == ITEM_FLAG_FIRST && isPullDown){
					
					
					// Half the drag distance is added to the starting padding. With statusHeight
					// 60, a hidden header at -60 dragged 200px gives 40, which is NORMAL; dragged
					// 300px it gives 90, past 60, so RELEASE_TO_REFRESH.
					int newY=headerHeight + (int)(deltaY / 2);
					
					// Do not let it change to status :refreshing and done
					if(mRefreshView.getStatus() != Status.DONE && mRefreshView.getStatus() != Status.REFRESHING ){
						
						if(newY > (mRefreshView.getStatusHeight())){
							mRefreshView.changeStatus(Status.RELEASE_TO_REFRESH);
						}else{
							mRefreshView.changeStatus(Status.NORMAL);
						}
					}
					
					
					updateHeaderHeight(newY);
					
					
					// Keeps the header row pinned at the top while its padding grows.
					setSelection(0);
				}
				
				if(downY != -1 && deltaY < 0 && (mMode == Mode.OnlyLoadMore || mMode == Mode.Both) && ITEM_STATE == ITEM_FLAG_LAST && isPullUp){
					// newY is negative, so the footer padding is half the upward drag. For
					// example, -160px gives padding 80, which with statusHeight 60 is
					// RELEASE_TO_REFRESH.
					int newY=(int)(deltaY / 2);
					
					if(mMoreView.getStatus() != Status.REFRESHING && !isPageLast()){
						
						if( -newY > mMoreView.getStatusHeight()){
							mMoreView.changeStatus(Status.RELEASE_TO_REFRESH);
						}else{
							mMoreView.changeStatus(Status.NORMAL);
						}
					}
					
					updateFooterHeight( -newY);
					
					// Keeps the last row, the footer, in view while its padding grows.
					setSelection(getCount());
				}
			}
			
			break;
			
			default:
			break;
		}
		
		// Every event still reaches super, so normal scrolling and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}
	
	
	/**  
     * Called to do the scroll animation
     */
	@Override
	public void computeScroll() {
		
		if ( mScroller.computeScrollOffset() ) {
			if ( mScrollBack == SCROLLBACK_HEADER ) {
				updateHeaderHeight( mScroller.getCurrY() );
				// Each frame checks whether the header reached 0, which starts a refresh, or
				// reached -statusHeight after DONE, which returns it to NORMAL.
				startRefresh( mScroller.getCurrY() );
				endRefresh( mScroller.getCurrY() );
			}else if ( mScrollBack == SCROLLBACK_FOOTER ) {
				updateFooterHeight( mScroller.getCurrY() );
				startLoadMore( mScroller.getCurrY() );
			}
			// Asks for another frame so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}
	
	/**
	 * 停止mScroller对象
	 */
	public void endScrollerAnimation() {
		
		if (! mScroller.isFinished() ) {
			mScroller.abortAnimation();
		}
	}
	
	
	// Refresh View AND LoadMore View BEGIN
	
    private void updateHeaderHeight(int height) {
    	
    	mRefreshView.setPadding(0, height, 0, 0);
    }
    
    
	
	private int getHeaderHeight(){
		return mRefreshView.getPaddingTop();
	}
	
	
    private void resetHeaderHeight() {
    	if(isKeyPressDown){
    		return;
    	}
    	
        // Get top position
        int top = mRefreshView.getPaddingTop();
        // The target padding is -statusHeight for NONE, NORMAL and DONE, which hides the header,
        // and 0 otherwise. It returns when already at that target. For example, top 90 with
        // RELEASE_TO_REFRESH scrolls by -90 to 0, and arriving at 0 starts the refresh.
        if(top + (mRefreshView.getStatus() == Status.NONE || mRefreshView.getStatus() == Status.NORMAL	|| mRefreshView.getStatus() == Status.DONE ? mRefreshView.getStatusHeight() : 0)==0){
        	return;
        }
        
        // Set Scroller
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, top, 0, -top - (mRefreshView.getStatus() == Status.NONE || mRefreshView.getStatus() == Status.NORMAL	|| mRefreshView.getStatus() == Status.DONE ? mRefreshView.getStatusHeight() : 0), SCROLLBACK_DURATION);
        invalidate();
    }
	
	
    private void updateFooterHeight(int height) {
    	
    	mMoreView.setPadding(0, 0, 0, height);
    }
    
    
    private void resetFooterHeight() {
    	if(isKeyPressDown){
    		return;
    	}
    	
        // Get Padding Bottom
        int bottom = mMoreView.getPaddingBottom();
        
        // Only NONE hides the footer at -statusHeight; every other status returns to 0. For
        // example, bottom 80 with RELEASE_TO_REFRESH scrolls to 0 and starts the load.
        if(bottom + (mMoreView.getStatus() == Status.NONE ? mMoreView.getStatusHeight() : 0)==0){
        	return;
        }
        
        // Set Scroller
        mScrollBack = SCROLLBACK_FOOTER;
        mScroller.startScroll(0, bottom, 0, -bottom - (mMoreView.getStatus() == Status.NONE ? mMoreView.getStatusHeight() : 0), SCROLLBACK_DURATION);
        invalidate();
    }    
    
    
	private void startRefresh(Integer value) {
		
		// Fires when the animation hits 0 after a release past the threshold or a startRefreshing
		// request. Paging goes back to the first page before the listener runs.
		if(value == 0 && (mRefreshView.getStatus() == Status.RELEASE_TO_REFRESH || isRefresh)){
			
			mRefreshView.changeStatus(Status.REFRESHING);
			isRefresh=false;
			isPageLast=false;
			mPageIndex=1;
			
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		}
	}
	
	
	private void endRefresh(Integer value) {
		
		// Once the header has hidden again after DONE, it becomes NORMAL, ready for the next pull.
		if(value == -mRefreshView.getStatusHeight() && mRefreshView.getStatus() == Status.DONE){
			
			mRefreshView.changeStatus(Status.NORMAL);
		}
	}
	
	
	private void startLoadMore(Integer value) {
		
		// Same trigger as startRefresh, but paging state is left alone.
		if(value == 0 && (mMoreView.getStatus() == Status.RELEASE_TO_REFRESH || isLoadMore)){
			
			mMoreView.changeStatus(Status.REFRESHING);
			isLoadMore=false;
			
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadMore();
			}
		}
	}
	
	
	/**
	 * 开始刷新动画
	 */
	private void startRefreshing(){
		// isRefresh lets startRefresh fire at 0 even though the status is already REFRESHING. The
		// scroll runs from -statusHeight to 0, revealing the header.
		isRefresh=true;
		mRefreshView.changeStatus(Status.REFRESHING);
		
		mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, -mRefreshView.getStatusHeight(), 0, mRefreshView.getStatusHeight(),SCROLLBACK_DURATION);
        invalidate();
	}
	

	private void autoLoadMore() {
		
		if(mWhenBottom){
			
			if(!isPageLast() && mMoreView.getStatus() != Status.REFRESHING && (mMode == Mode.Both || mMode == Mode.OnlyLoadMore)){
				mMoreView.changeStatus(Status.REFRESHING);
				isLoadMore=true;
				
				// Called directly with 0, with no animation; isLoadMore makes its condition pass.
				startLoadMore(0);
			}
		}
	}
	
	
	/*
	 * 停止刷新
	 */
	private void stopRefresh(){
		if(mRefreshView.getStatus() == Status.REFRESHING){
			// DONE plus snap-back; endRefresh sets NORMAL once the header reaches -statusHeight.
			// Nothing animates if a finger is still down.
			mRefreshView.changeStatus(Status.DONE);
			resetHeaderHeight();
		}
	}
	
	
	private void stopLoadMore(){
		if(mMoreView.getStatus() == Status.REFRESHING){
			mMoreView.changeStatus(Status.NORMAL);
			resetFooterHeight();
		}
		

		
		// Runs even if no load was in progress. An empty adapter shows NODATA, the last page shows
		// NOMORE, and anything else shows NORMAL, with texts from setNoDataText and setNoMoreText.
		if(mMode == Mode.Both || mMode == Mode.OnlyLoadMore) {
			
			if( isNoData() ){
				
				mMoreView.changeStatus(Status.NODATA);
				mMoreView.changeText(mNoDataText);
			}else{
				
				if( isPageLast() ){
					
					mMoreView.changeStatus(Status.NOMORE);
					mMoreView.changeText(mNoMoreText);
				}else{
					
					mMoreView.changeStatus(Status.NORMAL);
				}
			}
			
			mMoreView.show();
		}
	}
	
	
	/**
	 * 设置mRefreshLayout
	 * @param refreshLayout
	 */
	public void instanceRefreshLayout(MyRefreshLayout refreshLayout){
		
		// Pull-down moves to the layout, while pull-up is still handled here.
		isPullDown=false;
		mRefreshLayout=refreshLayout;
		
		this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// Resets paging just as startRefresh does before forwarding.
				isPageLast=false;
				mPageIndex=1;
				if (null != mOnRefreshListener) {
					mOnRefreshListener.onRefresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				
				if (null != mOnRefreshListener) {
					mOnRefreshListener.onLoadMore();
				}
			}
		});
	}
	
	
	
	// Refresh View AND LoadMore View END
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {	// 控件大小发生改变时回调这个方法
        
        super.onSizeChanged(w, h, oldw, oldh);
        
		// Both status rows recompute their layout for the new size before pending adapter setup is
		// applied.
		mRefreshView.initLayout();
		mMoreView.initLayout();
		
		initLayout();
	}
	
	
	private void initLayout(){
		
		if( !isDataReady ){
			return;
		}
		
		isDataReady=false;
		
		// A side disabled by the mode gets NONE; for the footer this also makes its snap-back hide
		// it.
		mRefreshView.changeStatus((mMode == Mode.Both || mMode == Mode.OnlyRefresh) ? Status.NORMAL : Status.NONE);
		mRefreshView.refreshViewStatus();
		
		mMoreView.changeStatus((mMode == Mode.Both || mMode == Mode.OnlyLoadMore) ? Status.NORMAL : Status.NONE);
		mMoreView.refreshViewStatus();
		
			// Each initLayout sets a new listener, replacing the earlier one. A tap loads more
			// unless the footer is NONE, already loading, or on the last page.
			mMoreView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (mMoreView.getStatus() != Status.NONE && mMoreView.getStatus() != Status.REFRESHING && !isPageLast()) {
						
						isLoadMore=true;
						
						mMoreView.changeStatus(Status.REFRESHING);
						startLoadMore(0);
					}
				}
			});
			
		if(isNoData()){
			mMoreView.hide();
		}else{
			mMoreView.show();
		}
	}
	
	
	/*
	 * 停止刷新
	 */
	public void setDone(){
		// Call after a refresh or load completes. Setting -1 ignores moves until the next
		// touch-down.
		downY=-1;
		
		stopRefresh();
		stopLoadMore();
		
		if(mRefreshLayout != null){
			mRefreshLayout.setDone();
		}
	}
	


    /**
     * Simply calculate the current scroll Y position according to the first visible child in
     * the visible screen
     * 
     * @return the current Y position in list view
     */
    public int getCurrentScrollY() {
    	
        View c = super.getChildAt(0);
        
        if (c == null) {
            return 0;
        }
        
        int firstVisiblePosition = super.getFirstVisiblePosition();
        int top = c.getTop();
        
        // Assumes every row has the first child's height. For example, first visible 3, height 100
        // and top -40 give 40+300=340.
        return -top + c.getHeight() * firstVisiblePosition;
    }


	public void setNoMoreText(String noMoreText) {
		mNoMoreText=noMoreText;
	}


	public void setNoDataText(String noDataText) {
		mNoDataText=noDataText;
	}
	
	
	public boolean isRefresh(){
		
		// Read from the view status, not from the one-shot isRefresh field.
		return mRefreshView.getStatus() == Status.REFRESHING;
	}
	
	
	public boolean isLoadMore(){
		
		return mMoreView.getStatus() == Status.REFRESHING;
	}
	
	
	// 设置condition参数
	public void setPageSize(int pageSize){
		mPageSize=pageSize;
	}
	
	
	public void setPageIndex(int pageIndex){
		mPageIndex=pageIndex;
	}
	
	
	// 获取condition参数
	public int getPageSize(){
		return mPageSize;
	}
	
	
	public int getPageIndex(){
		return mPageIndex;
	}
	
	
	// 具体获取方法
	public boolean isPageLast(){
		return isPageLast;
	}
	
	
	public boolean isNoData(){
		
		// mAdapter is the adapter passed in, so the header and footer are not counted, and a null
		// adapter counts as no data.
		return mAdapter==null || mAdapter.getCount() == 0;
	}
	
	
	public void nextPage(boolean next){
		
		// nextPage(false) marks the last page and leaves the index; nextPage(true) moves, say,
		// page 1 to 2.
		isPageLast = !next ;
		
		if(next){
			mPageIndex++;
		}
	}

	
}
