/*
 * A vertical layout that adds a MyStatusView header at index 0 and expects the scrollable content
 * at child 1. onInterceptTouchEvent takes a downward drag beyond touch slop only when canRefresh
 * allows it. onTouchEvent then pulls the header down by changing its top padding. On release in
 * RELEASE_TO_REFRESH, startRefresh sets REFRESHING and calls the listener. setDone moves
 * REFRESHING to DONE. mMode decides whether pulling is allowed.
 */
package Fast.View;

import Fast.View.MyStatusView.Status;
import Fast.View.MyStatusView.ViewType;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/*******************************************************************
 * 内容： 下拉刷新布局：顶部为刷新栏，其下为布局中的内容（列表）
 * 
 * 控件功能：
 * 【1】内容在顶部时下拉拉出刷新栏，松开时超过刷新栏高度则刷新（OnRefreshListener.onRefresh）；
 * 【2】setEmptyView的视图放在内容下方的容器中，列表把这个容器作为自己的空视图。
 * 
 * 注意事项：
 * 【1】加载更多由列表自己的底部完成；
 * 【2】刷新结束时执行setDone。
 *******************************************************************/
public class MyRefreshLayout extends LinearLayout {

	public enum Mode {
		Both, OnlyRefresh, OnlyLoadMore, Disabled
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private MyStatusView mRefreshView;
	private FrameLayout mEmptyLayout;
	private OnRefreshListener mOnRefreshListener;
	private Mode mMode = Mode.Both;
	/**
	 * Y of the last ACTION_DOWN, shared by the intercept handler and the touch handler.
	 */
	private float mDownY;
	private int mTouchSlop;

	public MyRefreshLayout(Context context) {
		super(context);
		initThis(context);
	}

	public MyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshView = new MyStatusView(context);
		mRefreshView.initStatusTexts("下拉刷新", "松开刷新", "正在刷新", "刷新完成", "", "");
		mRefreshView.setViewType(ViewType.HEADER);
		mRefreshView.changeStatus(Status.NORMAL);
		mRefreshView.refreshViewStatus();
		// The header is added in the constructor, before any children from layout inflation, so
		// the content ends up at index 1, where canRefresh looks for it.
		addView(mRefreshView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public MyStatusView getRefreshView() {
		return mRefreshView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	public void setMode(Mode mode) {
		this.mMode = mode;
	}

	// 空数据视图放入内容下方的容器
	public void setEmptyView(View emptyView) {
		// The container is created once, placed after the existing children, and starts hidden;
		// this method does not change its visibility.
		if (mEmptyLayout == null) {
			mEmptyLayout = new FrameLayout(getContext());
			mEmptyLayout.setVisibility(View.GONE);
			addView(mEmptyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Replaces any earlier empty view.
		mEmptyLayout.removeAllViews();
		mEmptyLayout.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
	}

	// 延时开始刷新
	public void setDoRefreshing() {
		// A Handler created here uses the calling thread's Looper, so this must be called on a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefresh();
			}
		}, 500);
	}

	// 刷新结束，收起刷新栏
	public void setDone() {
		// Does nothing unless a refresh is in progress.
		if (mRefreshView.getStatus() == Status.REFRESHING) {
			mRefreshView.changeStatus(Status.DONE);
			mRefreshView.refreshViewStatus();
		}
	}

	private boolean canRefresh() {
		View content = getChildAt(1);
		// A pull is possible only when the mode allows refreshing, no refresh is running and the
		// content cannot scroll further up.
		return (mMode == Mode.Both || mMode == Mode.OnlyRefresh) && mRefreshView.getStatus() != Status.REFRESHING
				&& content != null && !content.canScrollVertically(-1);
	}

	private void startRefresh() {
		mRefreshView.changeStatus(Status.REFRESHING);
		mRefreshView.refreshViewStatus();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Intercepts only once the finger has moved down more than the touch slop; upward
			// moves are left to the content.
			return ev.getY() - mDownY > mTouchSlop && canRefresh();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Returning canRefresh keeps the rest of the gesture only when a pull could start.
			// This is reached when no child took the DOWN.
			return canRefresh();
		case MotionEvent.ACTION_MOVE:
			// 手指移动距离的一半拉出刷新栏
			int top = (int) (ev.getY() - mDownY) / 2 - mRefreshView.getStatusHeight();
			mRefreshView.changeStatus(top > 0 ? Status.RELEASE_TO_REFRESH : Status.NORMAL);
			// The padding never goes below -statusHeight, the fully hidden position.
			mRefreshView.setPadding(0, Math.max(top, -mRefreshView.getStatusHeight()), 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL always resets the header; only UP can start a refresh.
			if (mRefreshView.getStatus() == Status.RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
				startRefresh();
			} else {
				mRefreshView.changeStatus(Status.NORMAL);
				mRefreshView.refreshViewStatus();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
