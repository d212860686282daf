/*
 * A ViewPager whose swiping can be turned off, which forwards scroll positions to optional
 * indicator views and lets zoomable image children take horizontal drags first. It installs its
 * own page-change listener on the superclass and keeps the caller's listener in a field, so the
 * text indicator gets scroll updates while the caller still receives all three callbacks. When
 * swiping is off, touch and key paging are refused, and a gesture detector decides whether the
 * parent view group set through setViewGroup may intercept the touch.
 */
package Fast.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MyViewPager extends ViewPager {
	private boolean mSlider = true;
	private MyViewFlowIndicator mViewFlow;
	private MyTextFlowIndicator mTextFlow;
	private OnPageChangeListener mOnPageChangeListener = null;

	public MyViewPager(Context context) {
		super(context);
		initThis(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		// The detector is used only by onInterceptTouchEvent while swiping is off.
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		// Calls super directly, because the override below only stores the caller's listener.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (mTextFlow != null) {
					mTextFlow.onScrolled(MyViewPager.this.getWidth(), position,
							positionOffset);
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position,
							positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setSliderEnabled(boolean enabled) {
		this.mSlider = enabled;
	}

	public void setFlowIndicator(MyViewFlowIndicator viewFlow) {
		mViewFlow = viewFlow;
		if (getAdapter() != null) {
			// The indicator is bound here if an adapter is already set. If the adapter is set
			// later, setAdapter binds it.
			mViewFlow.setViewFlow(this, getAdapter().getCount());
		}
	}

	public void setFlowIndicator(MyTextFlowIndicator textFlow) {
		mTextFlow = textFlow;
		// The argument must not be null; it is bound at once whether or not an adapter is set.
		mTextFlow.setViewFlow(this);
	}

	@Override
	public void setAdapter(PagerAdapter pagerAdapter) {
		super.setAdapter(pagerAdapter);
		if (mViewFlow != null && pagerAdapter != null) {
			mViewFlow.setViewFlow(this, pagerAdapter.getCount());
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mOnPageChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The view indicator receives raw pixel scroll offsets, while the text indicator gets page
		// positions from onPageScrolled instead.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mViewFlow != null) {
			mViewFlow.onScrolled(l, t, oldl, oldt);
		}
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof MyTouchImageView) {
			// -dx turns the finger movement into a scroll direction: dragging right (dx > 0) asks
			// whether the image can still scroll toward its left edge. If it can, the drag goes to
			// the image instead of changing the page.
			return ((MyTouchImageView) v).canScrollHorizontallyFroyo(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when swiping is off leaves the event unconsumed, so the pages do not
		// move.
		if (mSlider) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// Also blocks paging with arrow and tab keys while swiping is off.
		if (mSlider) {
			return super.executeKeyEvent(event);
		} else {
			return false;
		}
	}

	private ViewGroup viewGroup;
	public void setViewGroup(ViewGroup viewGroup){
		this.viewGroup = viewGroup;
	}
    private GestureDetector mGestureDetector;
	// 纵向滑动距离大于横向时返回 true
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        return (Math.abs(distanceY) > Math.abs(distanceX));
	    }
	}
	 @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
		 if (mSlider) {
				return super.onInterceptTouchEvent(ev);
			} else {
				// Swiping is off here, and the pager itself never intercepts. On a down event the
				// detector's onDown returns false, so the parent is blocked. During moves the
				// parent may intercept only while the drag is mostly vertical.
				switch (ev.getAction()){
		            case MotionEvent.ACTION_DOWN:
		            	if(viewGroup != null){
		            		viewGroup.requestDisallowInterceptTouchEvent(!mGestureDetector.onTouchEvent(ev) );
		            	}
		            	return false;
		            case MotionEvent.ACTION_MOVE:
		            	if(viewGroup != null){
		            		viewGroup.requestDisallowInterceptTouchEvent(!mGestureDetector.onTouchEvent(ev) );
		            	}
		            	return false;
		            case MotionEvent.ACTION_CANCEL:
		            // Once the gesture ends or is cancelled, the parent may intercept again.
		            case MotionEvent.ACTION_UP:
		            	if(viewGroup != null){
		            		viewGroup.requestDisallowInterceptTouchEvent(false);
		            	}
		            	return false;
		        }
		        return false;
			}
	  
	    }
}
