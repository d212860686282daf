/*
 * Builds an auto-switching image banner: a RelativeLayout inflates a layout holding a MyViewFlow
 * and a MyViewFlowIndicator, and feeds image addresses through a V2Adapter whose item views are
 * ImageViews loaded by ImageHelper. Callers add addresses and then call notifyDataSetChanged,
 * which binds the adapter, styles the indicator from the stored color, size and spacing fields,
 * selects the first item and starts the auto-switch timer. clearImageUrl stops the timer and
 * detaches the adapter before emptying the data. Flow positions are turned into real image indexes
 * by taking them modulo getTrueCount before reaching the MyBannerListener. Touch interception uses
 * a gesture detector so that a registered parent ViewGroup can take vertical scrolls while
 * horizontal swipes stay in the banner.
 */
package Fast.View;

import Fast.Adapter.V2Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.ImageHelper;
import Fast.Helper.MobileHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltadex.R;

/**
 * 控件功能：
 * 【1】支持网络图片地址；
 * 【2】支持自动切换；
 * 
 * 注意事项：
 * 【1】当addImageUrl操作结束后必须执行notifyDataSetChanged方法同步数据；
 * 【2】需要重新绑定图片地址，先clearImageUrl()，然后执行addImageUrl
 */

public class MyBannerView extends RelativeLayout {


	/**
	 * 构建
	 * 型1
	 * @param context
	 */
	public MyBannerView(Context context) {
		super(context);
		initThis(context);
	}
	
	/**
	 * 构建
	 * 型2
	 * @param context
	 * @param attrs
	 */
	public MyBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}
	
	/**
	 * 构建
	 * 型3
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}
	
	
	
	/**
	 * 初始化
	 * @param context
	 */
	private void initThis(Context context) {
		// In the layout editor nothing is built, so the views, adapter and gesture detector all
		// stay unset.
		if (isInEditMode() == false) {
			currView = View.inflate(context, R.layout.fast_view_mybannerview, null);
			mContext = context;
			imageHelper = new ImageHelper(mContext);
			// The detector is fed in onInterceptTouchEvent; YScrollDetector makes it report true
			// only for a mostly vertical scroll.
			mGestureDetector = new GestureDetector(this.getContext(), new YScrollDetector()); // 手势控制类
																						
			/*** ▲配置控件▲ ***/
			this.addView(currView, new RelativeLayout.LayoutParams(-1, -1));
			
			// 初始化
			initData();
		}
	}
	
	/**
	 * 初始化
	 */
	private void initData() {
		/*** ■初始化数据适配器■ ***/
		mData = new V2Adapter<ImageModel>(mContext);
		mData.bindListener(new V2Adapter.V2AdapterListener<ImageModel>() {

			/**
			 * 初始化项目控件
			 */
			@Override
			public View Item_MakeView(int viewType, ViewGroup parent, int position) {
				ImageView img = new ImageView(mContext);
				img.setAdjustViewBounds(isAdjustViewBounds); // 拉伸效果
				// A scale type applies only to views made after setScaleType is called; while it
				// is null the ImageView keeps its own default.
				if (mScaleType != null) {
					img.setScaleType(mScaleType); // 缩放样式
				}
				return img;
			}

			/**
			 * 设置项目参数值
			 */
			public void Item_View(int viewType, ViewHolder view, ImageModel src, int position) {
				// This guard avoids a modulo by zero when no addresses have been added.
				if (mData.getTrueCount() > 0) {
					// Positions may run past the real image count, so the modulo wraps them; with
					// 3 images, position 7 shows image 7 % 3 = 1. The src argument is not used.
					ImageModel item = mData.get((position % mData.getTrueCount()));
					imageHelper.displayImage(((ImageView) view.convertView), item.pic);

				}
			}

			/**
			 * 项目控件的事件
			 */
			public void Item_Click(ViewHolder view, ImageModel src, int position) {
				
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public int getViewTypeCount() {
				return 0;
			}

		});
		
		mIndic = (MyViewFlowIndicator) findViewById(R.id.viewflowindic);
		mViewFlow = (MyViewFlow) findViewById(R.id.viewflow);
		// Interval given to the flow's auto-switch timer, which notifyDataSetChanged starts.
		mViewFlow.setTimeSpan(4500);
		mViewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.Item_Click(view, position);
				}
			}
		});
		mViewFlow.setOnViewSwitchListener(new MyViewFlow.MyViewFlowSwitchListener() {

			@Override
			public void onSwitched(View view, final int position) {
				if (mData.getTrueCount() > 0) {
					// The same wrap is used here, so listeners always get an index below
					// getTrueCount, e.g. position 5 with 2 images gives 1.
					final int abjposition = (position % mData.getTrueCount());
					if (mListener != null) {
						mListener.Item_Switch(view, abjposition);
					}
					// The click listener is set again on every switch so that the shown view
					// reports the wrapped index captured for this switch.
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mListener != null) {
								mListener.Item_Click(v, abjposition);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 设置活动颜色
	 * @param activeColor：字符颜色
	 */
	public void setCircleActiveColor(String activeColor) {
		this.mActiveColor = activeColor;
	}
	
	/**
	 * 设置不活动颜色
	 * @param inactiveColor：字符颜色
	 */
	public void setCircleInActiveColor(String inactiveColor) {
		this.mInActiveColor = inactiveColor;
	}
	
	/**
	 * 设置圆圈尺寸
	 * @param circleSize：圆圈dp尺寸
	 */
	public void setCircleSizeDp(int circleSize) {
		this.mCircleSize = circleSize;
	}
	
	/**
	 * 设置圆圈的分隔距离
	 * @param circleSeparation：圆圈dp分隔距离
	 */
	public void setCircleSeparationDp(int circleSeparation) {
		this.mCircleSeparation = circleSeparation;
	}
	
	/**
	 * 设置缩放样式
	 * @param scaleType
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.mScaleType = scaleType;
	}
	
	/**
	 * 设置拉伸效果
	 * @param flag：是否拉伸
	 */
	public void setAdjustViewBounds(boolean flag) {
		isAdjustViewBounds = flag;
	}
	/**
	 * 增加图片
	 * @param url：网络地址
	 */
	public void addImageUrl(String url) {
		mData.add(new ImageModel(url));
	}
	
	/**
	 * 增加图片
	 * @param urls：网络地址集数组
	 */
	public void addImageUrl(String[] urls) {
		for (String url : urls) {
			if (!url.trim().isEmpty()) {
				mData.add(new ImageModel(url));
			}
		}
	}
	
	/**
	 * 清空
	 */
	public void clearImageUrl() {
		// The timer is stopped and the adapter detached before the data is cleared, so the flow is
		// not left showing an emptied adapter.
		mViewFlow.stopAutoFlowTimer();
		mViewFlow.setAdapter(null);
		mData.clear();
	}

	/**
	 * 更新数据
	 */
	public void notifyDataSetChanged() {
		// This must run after every change to the addresses; it rebinds the adapter and rebuilds
		// the indicator, so the circle setters take effect only through this call.
		mData.setMaxValue();
		mViewFlow.stopAutoFlowTimer();
		mViewFlow.setAdapter(mData); // 数据加载控件
		mViewFlow.setSideBuffer(mData.getTrueCount());
		mIndic = (MyViewFlowIndicator) findViewById(R.id.viewflowindic);
		mIndic.set__ActiveColor(mActiveColor); // 活动时候的颜色
		mIndic.set__InActiveColor(mInActiveColor);
		mIndic.set__ActiveType(1);
		mIndic.set__InActiveType(1);
		// Spacing and radius are held in dp and turned into pixels here.
		mIndic.set__CircleSeparation(MobileHelper.dip2px(mContext,mCircleSeparation));//分隔距离
		mIndic.set__Radius(MobileHelper.dip2px(mContext,mCircleSize));//圆圈尺寸
		// Called after all indicator setters so that it starts from the final values.
		mIndic.set__Init();
		/**
		 * 设置默认选中项
		 */
		mViewFlow.setSelection(0);
		mViewFlow.startAutoFlowTimer();// 启动自动播放
		mViewFlow.setFlowIndicator(mIndic);
	}
	
	/**
	 * 设置事件
	 * @param listener
	 */
	public void setBannerListener(MyBannerListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 设置父节点
	 * @param viewGroup
	 */
	public void setViewGroup(ViewGroup viewGroup) {
		// Without a parent set here, onInterceptTouchEvent changes nothing.
		this.mViewGroup = viewGroup;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When nothing is inflated (edit mode) there is nothing to route.
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getAction()) {
		// 按下时，除非是上下滑动，否则不允许父视图拦截触屏事件
		case MotionEvent.ACTION_DOWN: {
			// 如果用户向上或者向下滑动，则判定为滑动屏幕事件，允许父视图拦截
			if (mViewGroup != null) {
				// The detector returns true only for a mostly vertical scroll; the negation blocks
				// the parent for horizontal or no movement and lets it intercept a vertical
				// scroll.
				mViewGroup.requestDisallowInterceptTouchEvent(!mGestureDetector.onTouchEvent(ev));
			}
		}
			break;
		// 如果抬起，将允许父视图拦截触屏事件
		case MotionEvent.ACTION_UP: {
			if (mViewGroup != null) {
				// Once the gesture ends, the parent may intercept again.
				mViewGroup.requestDisallowInterceptTouchEvent(false);
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			if (mViewGroup != null) {
				mViewGroup.requestDisallowInterceptTouchEvent(false);
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mViewGroup != null) {
				mViewGroup.requestDisallowInterceptTouchEvent(!mGestureDetector.onTouchEvent(ev));
			}
			break;
		}
		// Always false, so this view never takes the event stream itself and its children keep
		// receiving the touches.
		return false;
	}
	/*************************************************************************/
	private MyViewFlow mViewFlow;
	private MyViewFlowIndicator mIndic;
	private V2Adapter<ImageModel> mData;
	private Context mContext;
	private ViewGroup mViewGroup;
	private View currView;
	public ImageHelper imageHelper;
	private String mActiveColor="#FFD700"; // 活动时候的颜色
	private String mInActiveColor="#FFFFF0";
	/**
	 * Radius in dp, converted to pixels in notifyDataSetChanged.
	 */
	private int mCircleSize=6; //dp 圆圈半径
	private int mCircleSeparation=20;//dp 圆圈之间的分隔距离
	private MyBannerListener mListener = null;
	private ImageView.ScaleType mScaleType = null;
	private boolean isAdjustViewBounds = false;
	private GestureDetector mGestureDetector;
	
	/*************************************************************************/
	public interface MyBannerListener {
		void Item_Switch(View currFlowView, int currPosition); // 切换图

		void Item_Click(View currFlowView, int currPosition); // 事件
	}

	
	
	
	/**
	 * Holds one image address; pic is what Item_View passes to ImageHelper.
	 */
	public class ImageModel {
		public String pic = "";

		public ImageModel(String pic) {
			this.pic = pic;
		}
	}
	
	/**
	 * 手势控制功能检测
	 * @ClassName: YScrollDetector 
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical wins when its distance is larger: distanceX 3 and distanceY 10 return true,
			// while equal distances return false.
			if(Math.abs(distanceY) > Math.abs(distanceX)) {
				// 如果用户向上或者向下滑动，则判定为滑动屏幕事件
				return true;
			}
			return false;
		}
	}
}
