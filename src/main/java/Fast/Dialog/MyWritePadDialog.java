/*
 * A full-screen handwriting dialog built on BaseDialog. _OnInit adds a PaintView to the
 * tablet_view container and routes the ok, clear and cancel buttons to onClick. PaintView gathers
 * the current stroke in a Path while the finger moves and, when the finger lifts, draws that
 * stroke onto a white bitmap the size of the view. Ok saves the bitmap as a PNG under a random
 * name in the write-pad directory and passes the path to the listener without hiding the dialog,
 * while cancel hides it.
 */
package Fast.Dialog;

import Fast.Config.AppConfig;
import Fast.Helper.BitmapHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.beltadex.R;

/**
 * 手写板
 * 
 * 在tablet_view中手写，确定时把笔迹存为PNG（BaseApplication.getCurrWritePadDir()），
 * 通过WritePadListener.onSuccess返回文件路径。
 */
public class MyWritePadDialog extends BaseDialog implements View.OnClickListener {

	public interface WritePadListener {
		public void onSuccess(String filePath);
	}

	private PaintView mPaintView;
	private WritePadListener mListener;

	public MyWritePadDialog(Context context) {
		// super() has already run _OnInit and wired the buttons by this point; the next line then
		// removes the tap-to-hide listener that BaseDialog put on the root.
		super(context, R.layout.fast_dialog_mywritepaddialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 手写时点到背景不关闭
		currView.setOnClickListener(null);
	}

	/**
	 * This runs inside the BaseDialog constructor, before this class's constructor body, so it can
	 * use only the state that BaseDialog has already set.
	 */
	@Override
	public void _OnInit() {
		mPaintView = new PaintView(currContext);
		((ViewGroup) __.get(R.id.tablet_view)).addView(mPaintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		__.get(R.id.tablet_ok).setOnClickListener(this);
		__.get(R.id.tablet_clear).setOnClickListener(this);
		__.get(R.id.tablet_cancel).setOnClickListener(this);
	}

	public void setWritePadListener(WritePadListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tablet_ok) {
			// No separator is added between the directory string and the name; the .png suffix
			// makes saveBitmap write PNG.
			String path = AppConfig.get(currContext).getCurrWritePadDir() + FileHelper.getRndName() + ".png";
			// getBitmap is null until the view has been laid out with a non-zero size; in that
			// case saveBitmap returns false and the toast is shown.
			if (BitmapHelper.saveBitmap(path, mPaintView.getBitmap())) {
				if (mListener != null) {
					mListener.onSuccess(path);
				}
			} else {
				UtilHelper.showToast(currContext, "保存手写失败");
			}
		} else if (id == R.id.tablet_clear) {
			mPaintView.clear();
		} else if (id == R.id.tablet_cancel) {
			hide();
		}
	}

	/**
	 * 手写画布：白底黑字
	 */
	private static class PaintView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();
		private Bitmap mBitmap;
		private Canvas mCanvas;

		public PaintView(Context context) {
			super(context);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			// The stroke width is 6 dp converted with the display density, for example 18 px at
			// density 3.
			mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				// Each size change allocates a new white bitmap, so strokes drawn before a resize
				// are lost.
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
				mCanvas.drawColor(Color.WHITE);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Finished strokes come from the bitmap, and the path in progress is drawn over them
			// so the current stroke is visible before it is committed.
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				mPath.lineTo(x, y);
				break;
			// When the finger lifts, the stroke is drawn into the bitmap and the path is reset, so
			// mPath only ever holds the stroke in progress.
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				// 一笔结束，画到底图上
				if (mCanvas != null) {
					mCanvas.drawPath(mPath, mPaint);
				}
				mPath.reset();
				break;
			}
			invalidate();
			// Returning true on ACTION_DOWN makes the view keep receiving the MOVE and UP events
			// that follow.
			return true;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void clear() {
			mPath.reset();
			if (mCanvas != null) {
				// Filling the existing bitmap with white removes all finished strokes without
				// allocating a new one.
				mCanvas.drawColor(Color.WHITE);
			}
			invalidate();
		}
	}
}
