// Stand-in for the edmodo cropper fork's CropImageView (the Central build lacks CropperMode): shows a
// bitmap with its crop rectangle, which a drag moves; rotates the bitmap and crops it for real.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.util.CropperMode;

public class CropImageView extends View {
	private Bitmap mBitmap;
	private CropperMode mMode = CropperMode.Custom;
	private int mRatioX = 1;
	private int mRatioY = 1;
	// 0: no guidelines, 1: while dragging, 2: always
	private int mGuidelines = 1;
	// The crop rectangle in bitmap pixels
	private final RectF mCrop = new RectF();
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1;
	private boolean mDragging = false;
	private float mLastX;
	private float mLastY;
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0xB0000000);
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		resetCrop();
	}

	/** Turns the image clockwise by whole quarter turns (degrees / 90; 270 is a quarter turn left). */
	public void rotateImage(int degrees) {
		// Only whole quarter turns are made here (45 degrees gives no turn), unlike the edmodo
		// cropper, which rotates the bitmap by the given degrees with a Matrix.
		int turns = (degrees / 90 % 4 + 4) % 4;
		if (mBitmap == null || turns == 0) {
			return;
		}
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int[] from = new int[w * h];
		int[] to = new int[w * h];
		mBitmap.getPixels(from, 0, w, 0, 0, w, h);
		int newWidth = turns == 2 ? w : h;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int index;
				if (turns == 1) {
					index = x * newWidth + (h - 1 - y);
				} else if (turns == 2) {
					index = (h - 1 - y) * newWidth + (w - 1 - x);
				} else {
					index = (w - 1 - x) * newWidth + y;
				}
				to[index] = from[y * w + x];
			}
		}
		mBitmap = Bitmap.createBitmap(to, newWidth, w * h / newWidth, Bitmap.Config.ARGB_8888);
		resetCrop();
	}

	public void setCropperMode(CropperMode mode) {
		mMode = mode == null ? CropperMode.Custom : mode;
		resetCrop();
	}

	public void setAspectRatio(int ratioX, int ratioY) {
		if (ratioX > 0 && ratioY > 0) {
			mRatioX = ratioX;
			mRatioY = ratioY;
			resetCrop();
		}
	}

	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	/** The part of the image inside the crop rectangle, or null without an image. */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		int left = Math.max(0, Math.round(mCrop.left));
		int top = Math.max(0, Math.round(mCrop.top));
		int width = Math.max(1, Math.min(mBitmap.getWidth() - left, Math.round(mCrop.width())));
		int height = Math.max(1, Math.min(mBitmap.getHeight() - top, Math.round(mCrop.height())));
		return Bitmap.createBitmap(mBitmap, left, top, width, height);
	}

	private void resetCrop() {
		if (mBitmap == null) {
			mCrop.setEmpty();
		} else {
			float w = mBitmap.getWidth();
			float h = mBitmap.getHeight();
			if (mMode == CropperMode.Custom) {
				mCrop.set(0, 0, w, h);
			} else {
				// The largest rectangle of the aspect ratio that fits, centred
				float cw = w;
				float ch = w * mRatioY / mRatioX;
				if (ch > h) {
					ch = h;
					cw = h * mRatioX / mRatioY;
				}
				mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
			}
		}
		invalidate();
	}

	// Fits the bitmap into the view, centred
	private void updateMatrix() {
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2, (getHeight() - mBitmap.getHeight() * mScale) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		RectF crop = new RectF();
		mMatrix.mapRect(image);
		mMatrix.mapRect(crop, mCrop);
		canvas.drawRect(image.left, image.top, image.right, crop.top, mShadePaint);
		canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mShadePaint);
		canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mShadePaint);
		canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mShadePaint);
		canvas.drawRect(crop, mLinePaint);
		if (mGuidelines == 2 || (mGuidelines == 1 && mDragging)) {
			for (int i = 1; i < 3; i++) {
				float x = crop.left + crop.width() * i / 3;
				float y = crop.top + crop.height() * i / 3;
				canvas.drawLine(x, crop.top, x, crop.bottom, mLinePaint);
				canvas.drawLine(crop.left, y, crop.right, y, mLinePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
		// Touches outside the crop rectangle are ignored and a drag only moves it, unlike the
		// edmodo cropper, whose corner and edge handles also resize it.
		case MotionEvent.ACTION_DOWN:
			updateMatrix();
			RectF crop = new RectF();
			mMatrix.mapRect(crop, mCrop);
			if (!crop.contains(event.getX(), event.getY())) {
				return false;
			}
			mDragging = true;
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				// Moves the rectangle with the finger, keeping it inside the image
				float dx = (event.getX() - mLastX) / mScale;
				float dy = (event.getY() - mLastY) / mScale;
				dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
				dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
				mCrop.offset(dx, dy);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			invalidate();
			return true;
		default:
			return mDragging;
		}
	}
}
