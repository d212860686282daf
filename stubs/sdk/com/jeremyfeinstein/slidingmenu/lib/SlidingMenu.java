// Stand-in for the SlidingMenu library's SlidingMenu: a content view over a menu ("behind") view; a
// sideways drag on the content pulls it aside to show the menu and pushes it back, and a tap on the
// pulled-aside content closes the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Touch mode in which a drag anywhere on the content opens the menu; in any other mode no drag opens it. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindWidth = 0;
	private int mBehindOffset = 0;
	private boolean mUseOffset = false;
	private int mShadowWidth = 0;
	private Drawable mShadow;
	private float mFadeDegree = 0;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private final int mTouchSlop;
	// How far the content is pulled aside, 0 (closed) to the behind width (open)
	private float mOffset = 0;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/** Puts the view shown above the menu. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** Puts the view of the menu. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mUseOffset = false;
		requestLayout();
	}

	/** The width of the content left showing when the menu is open; replaces setBehindWidth. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mUseOffset = true;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** How much the menu fades while the content covers it, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		setOffset(mOffset);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		((LayoutParams) mBehind.getLayoutParams()).width = Math.max(0, Math.min(width, mUseOffset ? width - mBehindOffset : mBehindWidth));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps an open menu open at the new width
		if (mOffset > 0 && !mDragging) {
			setOffset(mBehind.getWidth());
		}
	}

	private void setOffset(float offset) {
		mOffset = Math.max(0, Math.min(mBehind.getWidth(), offset));
		mAbove.setTranslationX(mOffset);
		mBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		float shown = mBehind.getWidth() > 0 ? mOffset / mBehind.getWidth() : 0;
		mBehind.setAlpha(1 - mFadeDegree * (1 - shown));
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// A touch on the pulled-aside content belongs to the menu, not to the content
			return mOffset > 0 && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			return startsDrag(event);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return mTouchMode == TOUCHMODE_FULLSCREEN || mOffset > 0;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startsDrag(event)) {
				setOffset(mDownOffset + event.getX() - mDownX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Snaps by position at once. The library also weighs fling speed and scrolls there
				// smoothly.
				setOffset(mOffset > mBehind.getWidth() / 2f ? mBehind.getWidth() : 0);
			} else if (mOffset > 0 && event.getX() >= mOffset) {
				setOffset(0);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	// A drag is a sideways move past the touch slop, on an open menu or in full-screen mode
	private boolean startsDrag(MotionEvent event) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		if (!mDragging && (mTouchMode == TOUCHMODE_FULLSCREEN || mOffset > 0) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mShadowWidth > 0 && mOffset > 0) {
			mShadow.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, getHeight());
			mShadow.draw(canvas);
		}
	}
}
