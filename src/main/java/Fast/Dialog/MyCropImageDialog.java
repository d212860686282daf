/*
 * Full-screen dialog that shows an image file in a crop view and lets the user rotate it and
 * adjust a crop frame. The cropped result is written to a JPEG file. Callers set the path, crop
 * mode and aspect ratio before showing, and show reloads the file on each opening. Every show
 * overload is routed to the plain show, so gravity and offsets are ignored. Pressing OK crops the
 * image, saves it into the app's download directory under a millisecond-timestamp name, and passes
 * the path to the listener without hiding the dialog.
 */
package Fast.Dialog;

import Fast.Config.AppConfig;
import Fast.Helper.BitmapHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.util.CropperMode;
import com.beltadex.R;

import java.io.File;
import java.io.FileOutputStream;

public class MyCropImageDialog extends BaseDialog implements OnClickListener {
	private static final String TAG = "MyCropImageDialog";
	private static final int ON_TOUCH = 1;
	private String mPATH = "";
	private CropImageView mCropImageView;
	private Bitmap mBitmap;
	private CropperMode mCropperMode = CropperMode.Custom;
	/**
	 * The default 100:100 ratio gives a square frame when the mode uses the ratio.
	 */
	private int mRatioX = 100;
	private int mRatioY = 100;
	
	private MyCropImageListener mListener;

	public MyCropImageDialog(Context context) {
		super(context, R.layout.fast_dialog_mycropimagedialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		currView.setOnClickListener(null);
	}

	@Override
	public void _OnInit() {
		bindBtns();
	}

	private void bindBtns() {
		__.get(R.id.okBtn).setOnClickListener(this);
		__.get(R.id.cancelBtn).setOnClickListener(this);
		__.get(R.id.rotateLeft).setOnClickListener(this);
		__.get(R.id.rotateRight).setOnClickListener(this);
	}

	public void setCropImagePath(String path) {
		mPATH = path;
	}

	public void setCropRatioY(int ratioY) {
		mRatioY = ratioY;
	}

	public void setCropRatioX(int ratioX) {
		mRatioX = ratioX;
	}
	
	/**
	 * Codes 1, 2 and 3 select Custom, Ratio and Fixed; any other value falls back to Custom. The
	 * mode only reaches the view at the next show.
	 */
	public void setCropMode(int mode) {
		switch(mode) {
	    	case 1:
	    		mCropperMode = CropperMode.Custom;
	    		break;
	    	case 2:
	    		mCropperMode = CropperMode.Ratio;
	    		break;
	    		
	    	case 3:
	    		mCropperMode = CropperMode.Fixed;
	    		break;
	    	default:
	    		mCropperMode = CropperMode.Custom;
	    }
	}

	private void showCropImageView() {
		// If the file is missing or can't be decoded, the user gets a toast and the dialog hides
		// before the crop view is touched, so it keeps whatever it showed before.
		final File mFile = new File(mPATH);
		if (!mFile.exists()) {
			UtilHelper.showToast(currContext, "没有找到图片");
			hide();
			return;
		}
		mBitmap = BitmapHelper.getBitmap(mPATH, -1, -1);
		if (mBitmap == null) {
			UtilHelper.showToast(currContext, "没有找到图片");
			hide();
			return;
		}
		mCropImageView = (CropImageView)__.get(R.id.CropImageView);
		mCropImageView.setImageBitmap(mBitmap);
        mCropImageView.rotateImage(0);
        mCropImageView.setCropperMode(mCropperMode);
        // Mode and ratio are applied after the bitmap is set, so each opening uses the values
        // current at show time.
        mCropImageView.setAspectRatio(mRatioX, mRatioY);
        mCropImageView.setGuidelines(1);
	}

	@Override
	public void show() {
		// The dialog is shown before the image is loaded, so a load failure hides a dialog that is
		// already on screen.
		super.show();
		showCropImageView();
	}

	@Override
	public void show(int gravity) {
		show();
	}

	@Override
	public void show(int gravity, int x, int y) {
		show();
	}

	@Override
	public void show(View parent, int gravity, int x, int y) {
		show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancelBtn) {
			hide();
		}
		if (id == R.id.okBtn) {
			// The listener gets an empty string when the crop returns null and gets null when
			// saving fails, so it must handle both.
			Bitmap bitmap = mCropImageView.getCroppedImage();
			String CropImagePath = "";
			if (bitmap != null) {
				CropImagePath = saveBitmap(bitmap);
			}

			if (mListener != null) {
				mListener.onSuccess(CropImagePath);
			}
		}
		if (id == R.id.rotateLeft) {
			// Rotating by 270 turns the image a quarter turn the opposite way to the 90 used by
			// the right button.
			mCropImageView.rotateImage(270);

		}
		if (id == R.id.rotateRight) {
			mCropImageView.rotateImage(90);
		}
	}

	public String saveBitmap(Bitmap bitmap) {
		// The name comes from the current millisecond, so two saves in the same millisecond would
		// write to the same file.
		String mFileName = System.currentTimeMillis()+".jpg";
		String path = AppConfig.get(currContext).getCurrDownLoadDir()+ File.separator +mFileName;
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any failure while writing makes the method return null instead of the path.
			path = null;
		}
		
		return path;
	}
	
	public void setCropImageListener (MyCropImageListener listener) {
		mListener = listener;
	}
	
	public interface MyCropImageListener {
		public void onSuccess(String imagePath);
	}
}
