/*
 * Zoomable image in which one Matrix holds the fit-to-view scale, the zoom and the pan, pushed
 * with setImageMatrix after each change. resetZoom rebuilds the fit whenever the drawable or the
 * view size changes. Pinch and double tap go through zoomBy, which clamps mZoom and scales about
 * the focus point, and drags translate the matrix. Both zoom and drag end in fixTranslation, which
 * keeps the image centred or flush with the edges.
 */
package Fast.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片
 * 
 * 控件功能：
 * 【1】双指缩放，双击在原始大小与放大之间切换；
 * 【2】放大后单指拖动查看；
 * 【3】canScrollHorizontallyFroyo：MyViewPager用它判断放大的图片还能否横向拖动，能拖动时不翻页。
 */
public class MyTouchImageView extends ImageView {

	private static final float MAX_ZOOM = 3f; // 最大放大倍数
	private static final float DOUBLE_TAP_ZOOM = 2f; // 双击放大倍数

	private Matrix mMatrix;
	/**
	 * 1 means fitted; zoomBy keeps it between 1 and MAX_ZOOM.
	 */
	private float mZoom = 1f; // 相对于适应控件大小的放大倍数
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private final RectF mRect = new RectF();

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyTouchImageView(Context context) {
		super(context);
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	private void initThis(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fitted size the image does not pan, though the drag is still consumed.
				if (mZoom > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoom > 1f) {
					// Factor 1/mZoom returns exactly to 1, and fixTranslation then recentres
					// because the fitted image fits the view.
					zoomBy(1f / mZoom, e.getX(), e.getY());
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
		resetZoom();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造函数中也会执行，此时本类尚未初始化
		if (mMatrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumed, even at zoom 1, so both detectors see the whole gesture.
		return true;
	}

	/**
	 * 是否还能横向拖动
	 * 
	 * @param direction：负数为向左（看图片左边），正数为向右（看图片右边）
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		if (mZoom <= 1f || !getImageRect(mRect)) {
			return false;
		}
		if (direction < 0) {
			// Half a pixel of slack absorbs float rounding, so an edge sitting flush does not
			// count as scrollable.
			return mRect.left < -0.5f;
		} else if (direction > 0) {
			return mRect.right > getWidth() + 0.5f;
		}
		return false;
	}

	/**
	 * 按中心适应控件大小显示（原始大小）
	 */
	private void resetZoom() {
		mMatrix.reset();
		mZoom = 1f;
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		// Before layout, or with no drawable, the matrix stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			// Fit-centre example: view 1080x1920 and image 2000x1000 give scale min(0.54, 1.92) =
			// 0.54, size 1080x540 and offset (0, 690).
			float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((vw - d.getIntrinsicWidth() * scale) / 2f, (vh - d.getIntrinsicHeight() * scale) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamp first, then recompute the factor actually applied: mZoom 2.5 with factor 1.5 would
		// be 3.75, clamped to 3, so the matrix scales by 1.2.
		float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
		factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * 图片比控件小的方向上居中，比控件大的方向上不留空白
	 */
	private void fixTranslation() {
		if (getImageRect(mRect)) {
			mMatrix.postTranslate(fixDelta(mRect.left, mRect.right, getWidth()), fixDelta(mRect.top, mRect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float fixDelta(float start, float end, int size) {
		// If it fits, centre it; otherwise close any gap. With size 1080, an image at 50..1650
		// moves by -50, and one at -100..1500 already covers both edges and moves by 0.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private boolean getImageRect(RectF rect) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		// The intrinsic size mapped through the matrix gives the image's on-screen rectangle.
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return true;
	}
}
