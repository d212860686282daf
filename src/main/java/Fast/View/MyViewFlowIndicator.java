/*
 * Draws a row of dots with one highlighted dot for either a MyViewFlow or a MyViewPager, whichever
 * was bound last. The flow reports whole positions through onSwitched. The pager feeds scroll
 * offsets to onScrolled, which gives fractional positions, so the dot slides. Only set__Init reads
 * the appearance fields; it rebuilds both Paints and lays the view out again. Width follows the
 * dot count, and onDraw centres the dots in the padded space.
 */
package Fast.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器
 * 
 * 控件功能：
 * 【1】配合MyViewFlow：切换时移动到当前圆点；
 * 【2】配合MyViewPager：滑动时圆点跟随移动。
 * 
 * 注意事项：
 * 【1】set__XXX设置外观后执行set__Init()生效；
 * 【2】类型1为实心圆，其它为空心圆。
 */
public class MyViewFlowIndicator extends View {

	private String mActiveColor = "#FFD700"; // 活动时候的颜色
	private String mInActiveColor = "#FFFFF0"; // 不活动时候的颜色
	private int mActiveType = 1; // 1：实心
	private int mInActiveType = 1;
	private int mRadius; // 圆圈半径 px
	/**
	 * Defaults come from initThis as 4dp and 14dp, for example 12px and 42px at density 3.
	 */
	private int mCircleSeparation; // 圆心之间的距离 px

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private MyViewFlow mViewFlow = null;
	private MyViewPager mViewPager = null;
	private int mCount = 0; // 圆点数
	private float mCurrent = 0; // 当前位置（MyViewPager滑动时有小数）

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyViewFlowIndicator(Context context) {
		super(context);
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyViewFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = (int) (4 * density);
		mCircleSeparation = (int) (14 * density);
		// Builds the Paints from the default colours and types.
		set__Init();
	}

	public void set__ActiveColor(String activeColor) {
		mActiveColor = activeColor;
	}

	public void set__InActiveColor(String inActiveColor) {
		mInActiveColor = inActiveColor;
	}

	public void set__ActiveType(int activeType) {
		mActiveType = activeType;
	}

	public void set__InActiveType(int inActiveType) {
		mInActiveType = inActiveType;
	}

	/**
	 * 圆心之间的距离
	 * 
	 * @param circleSeparation：px
	 */
	public void set__CircleSeparation(int circleSeparation) {
		mCircleSeparation = circleSeparation;
	}

	/**
	 * 圆圈半径
	 * 
	 * @param radius：px
	 */
	public void set__Radius(int radius) {
		mRadius = radius;
	}

	/**
	 * 使外观设置生效
	 */
	public void set__Init() {
		initPaint(mActivePaint, mActiveColor, mActiveType);
		initPaint(mInActivePaint, mInActiveColor, mInActiveType);
		requestLayout();
		invalidate();
	}

	private void initPaint(Paint paint, String color, int type) {
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
		// text it cannot parse.
		paint.setColor(Color.parseColor(color));
		paint.setStyle(type == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		// Stroke width is taken from mRadius at this moment, so set__Radius must come before
		// set__Init: radius 12 gives 3px, and small radii give at least 1.
		paint.setStrokeWidth(Math.max(1, mRadius / 4));
	}

	/**
	 * 绑定MyViewFlow
	 */
	public void setViewFlow(MyViewFlow viewFlow) {
		mViewFlow = viewFlow;
		mViewPager = null;
		// The count is read at bind time and again on each onSwitched, so a side buffer change
		// shows after the next switch.
		mCount = viewFlow.getViewsCount();
		requestLayout();
		invalidate();
	}

	/**
	 * 绑定MyViewPager
	 * 
	 * @param count：页数
	 */
	public void setViewFlow(MyViewPager viewPager, int count) {
		mViewPager = viewPager;
		mViewFlow = null;
		mCount = count;
		mCurrent = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/**
	 * MyViewFlow切换后
	 */
	public void onSwitched(View view, int position) {
		if (mViewFlow != null) {
			mCount = mViewFlow.getViewsCount();
		}
		// Looping adapters give large positions, and the modulo folds them: position 7 with 4 dots
		// gives 3.
		mCurrent = mCount > 0 ? position % mCount : 0;
		requestLayout();
		invalidate();
	}

	/**
	 * MyViewPager滑动时
	 * 
	 * @param h：横向滚动位置 px
	 */
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (mViewPager != null) {
			int pageWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
			if (pageWidth > 0) {
				// Page width includes the margin: width 1080, margin 0 and scroll 1620 give 1.5,
				// halfway between the second and third dot.
				mCurrent = (float) h / pageWidth;
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 3 with 5 dots and no padding: 24 + 4 × 42 + 2 = 194px wide and 26px
		// high.
		int width = getPaddingLeft() + getPaddingRight() + (mCount > 0 ? 2 * mRadius + (mCount - 1) * mCircleSeparation : 0) + 2;
		int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		// 圆点在控件内居中
		int content = 2 * mRadius + (mCount - 1) * mCircleSeparation;
		int space = getWidth() - getPaddingLeft() - getPaddingRight();
		// left is the first dot's centre; when the view is narrower than the dots, they start at
		// the left padding and run past the right edge.
		float left = getPaddingLeft() + Math.max(0, (space - content) / 2f) + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			// All dots are drawn inactive first, and the active dot is painted over them at
			// mCurrent.
			canvas.drawCircle(left + i * mCircleSeparation, cy, mRadius, mInActivePaint);
		}
		// Clamped, so positions beyond the row keep the active dot on an end dot.
		float current = Math.max(0, Math.min(mCurrent, mCount - 1));
		canvas.drawCircle(left + current * mCircleSeparation, cy, mRadius, mActivePaint);
	}
}
