/*
 * Draws the view's drawable clipped to the largest circle that fits inside the padding. onDraw
 * works out the padded content box, gets a bitmap from getBitmap, scales it so it covers the
 * circle's diameter, centres it, and paints the circle with a BitmapShader. Drawables that are not
 * BitmapDrawable are rendered once into an ARGB_8888 bitmap, which is reused while getDrawable
 * returns that same object. The paint and shader matrix are reused on every draw.
 */
package Fast.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 * 
 * 图片按中心裁剪的方式缩放后画在控件内最大的圆中。
 */
public class MyCircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/**
	 * The last non-bitmap drawable that was rendered, and its bitmap (next field). The cache is
	 * hit only when the current drawable is this exact object.
	 */
	private Drawable mCachedDrawable = null;
	private Bitmap mCachedBitmap = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyCircleImageView(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = getBitmap(getDrawable(), w, h);
		// getBitmap runs before the size check, so it can see w or h of zero or less; in that case
		// nothing is drawn.
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// Example: a 200x100 content box gives radius 50. A 400x200 bitmap gets scale max(100/400,
		// 100/200) = 0.5, so it becomes 200x100 and its 100-pixel short side exactly spans the
		// circle.
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// 中心裁剪：短边铺满圆的直径
		float scale = Math.max(radius * 2 / bitmap.getWidth(), radius * 2 / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		// postTranslate applies after the scale, so the offsets use scaled sizes and put the
		// bitmap's centre on (cx, cy).
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	/**
	 * 取图片的位图；非位图图片（颜色、形状）按控件尺寸画成位图，并缓存到图片改变为止
	 */
	private Bitmap getBitmap(Drawable drawable, int w, int h) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// A drawable with no intrinsic size, such as a colour (which reports -1), is rendered at
		// the content size instead.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		// Returns null when there is no usable size, for example before layout when w and h are 0.
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
