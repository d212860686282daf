/*
 * Draws a background drawable stretched over the whole view, then a value drawable from the left
 * edge to a width proportional to mValue / mMaxValue. Each setter stores its input and calls
 * invalidate, so onDraw repaints with the new state.
 */
package Fast.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片进度条
 * 
 * 底图铺满控件，进度图按 value/maxValue 的比例从左边画出。
 */
public class MyProgressView extends View {

	private Drawable mMaxBG = null; // 底图
	private Drawable mValueBG = null; // 进度图
	private int mValue = 0;
	private int mMaxValue = 100;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyProgressView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置底图
	 * 
	 * @param resId
	 */
	@SuppressWarnings("deprecation")
	public void setMaxBG(int resId) {
		mMaxBG = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 设置进度图
	 * 
	 * @param resId
	 */
	@SuppressWarnings("deprecation")
	public void setValueBG(int resId) {
		mValueBG = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 设置进度值
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		mValue = value;
		invalidate();
	}

	/**
	 * 设置最大值
	 * 
	 * @param maxValue
	 */
	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (mMaxBG != null) {
			mMaxBG.setBounds(0, 0, w, h);
			mMaxBG.draw(canvas);
		}
		// 最大值未设置（0）时不画进度
		if (mValueBG != null && mMaxValue > 0) {
			// Values outside the range are clamped, so a negative value draws nothing and a value
			// above the maximum draws full width.
			int value = Math.max(0, Math.min(mValue, mMaxValue));
			// Example: w = 300, mMaxValue = 100, value = 40 gives a width of 120. The long cast
			// keeps w * value from overflowing int.
			mValueBG.setBounds(0, 0, (int) ((long) w * value / mMaxValue), h);
			mValueBG.draw(canvas);
		}
	}
}
