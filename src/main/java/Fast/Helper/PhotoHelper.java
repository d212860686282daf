/*
 * Shows a bottom dialog offering camera, gallery, short video and handwriting pad, and hands the
 * chosen image or video path to static listeners. doTakePhoto and doPickPhotoFromGallery start
 * other activities, so the host activity must pass its onActivityResult through to this class,
 * which for the camera reads the static filePath set before launch. The short video and pad
 * dialogs report back through their own listeners instead. The nested CameraFileProvider serves
 * the file the camera writes, resolving it under the same camera folder that doTakePhoto uses.
 */
package Fast.Helper;

import Fast.Config.AppConfig;
import Fast.Dialog.BaseAnimationStyle;
import Fast.Dialog.BaseDialog;
import Fast.Dialog.MyShortVideoDialog;
import Fast.Dialog.MyWritePadDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.beltadex.R;

import java.io.File;
import java.io.FileNotFoundException;

//选择图片
public class PhotoHelper extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "PhotoHelper";

	/**
	 * Receives the local file path of an image from the camera, the gallery or the writing pad.
	 */
	public static interface OnPhotoListener {
		public void onSelected(String photoPath);
	}

	public static interface OnVideoListener {
		public void onSelected(String videoThumb, String videoUrl);

		/**
		 * Called before recording starts; returning true makes doShortVideo return without opening
		 * the recorder.
		 */
		public boolean notSelected();
	}

	/**
	 * In Min mode show gives the gallery button the bottom-button background; Full keeps the
	 * layout's own.
	 */
	public static enum PhotoType {
		Min, Full
	};

	// 主要用户保存拍照的路径
	private static String filePath = "";
	// 拍照结果
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 从相册中选择
	public static final int PHOTO_REQUEST_GALLERY = 2;
	// 回调函数
	private static OnPhotoListener mOnPhotoListener;
	/**
	 * Listeners and filePath are static, so they are shared by every instance that getInstance
	 * creates, and setting a listener on one instance replaces it for all of them.
	 */
	private static OnVideoListener mOnVideoListener;
	private static PhotoHelper instance;
	private PhotoType mPhotoType = PhotoType.Min;// 默认最小模式
	
	/**
	 * Makes this the click handler of all five buttons, and hides video and pad until their
	 * setters reveal them.
	 */
	private PhotoHelper(Context context) {
		super(context, R.layout.fast_helper_photohelper, -1, -1);
		super.setWindowAnimations(BaseAnimationStyle.Bottom_In_Out);
		__.get("拍照").setOnClickListener(this);
		__.get("短视频").setOnClickListener(this);
		__.get("从相册选择").setOnClickListener(this);
		__.get("手写板").setOnClickListener(this);
		__.get("取消").setOnClickListener(this);
		
		//短视频拍摄和手写板默认隐藏
		__.get("手写板").setVisibility(View.GONE);
		__.get("短视频").setVisibility(View.GONE);
	}
	public static PhotoHelper getInstance(Context context){
		// Builds a fresh dialog on each call and overwrites the stored instance, so callers should
		// keep the returned object to route onActivityResult to.
		instance = new PhotoHelper(context);
		return instance;
	}
	
	// 设置选择类别
	public void setPhotoType(PhotoType photoType) {
		mPhotoType = photoType;
	}
	
	// 设置是否显示手写板
	public void setWritePadVisibility(int visibility){
		// Takes a View visibility constant such as View.VISIBLE or View.GONE.
		__.get("手写板").setVisibility(visibility);
	}
	// 设置是否显示短视频
	public void setVideoVisibility(int visibility){
		__.get("短视频").setVisibility(visibility);
	}

	@Override
	public void show() {
		super.show(Gravity.BOTTOM);

		switch (mPhotoType) {
			case Min:
				__.get("从相册选择").setBackgroundResource(R.drawable.fast_helper_photohelper__btn_bottom);
				break;
			case Full:
				break;
		}
	}
	
	// 设置回调方法
	public void setOnPhotoListener(OnPhotoListener paramOnPhotoListener) {
		mOnPhotoListener = paramOnPhotoListener;
	}

	// 设置回调方法
	public void setOnVideoListener(OnVideoListener paramOnVideoListener) {
		mOnVideoListener = paramOnVideoListener;
	}

	// 拍照
	@SuppressLint("NewApi")
	public void doTakePhoto() {
		try {
			// Launch camera to take photo
			filePath = AppConfig.get(currContext).getCurrCameraDir() + "/"
					+ FileHelper.getRndName() + ".jpg";

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// Android 7 and later refuse a file address here: the camera writes the file through
			// CameraFileProvider.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://"
					+ currContext.getPackageName() + ".camera/" + new File(filePath).getName()));
			// Without the write grant the camera app could not open the content URI that the
			// provider serves.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			((Activity) currContext).startActivityForResult(intent,
					PHOTO_REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {
		}
	}

	// 拍短视频
	@SuppressLint("NewApi")
	public void doShortVideo() {
		// A listener that reports nothing selected stops the recorder from opening; with no
		// listener the recorder always opens.
		if (mOnVideoListener != null) {
			// 没有选择返回，true，否则false
			if (mOnVideoListener.notSelected()) {
				return;
			}
		}

		String fileName = FileHelper.getRndName() + ".mp4";
		final MyShortVideoDialog dlg = new MyShortVideoDialog(currContext);
		// The recorder writes into the same camera folder as photos, under a random .mp4 name.
		dlg.setVideoDir(AppConfig.get(currContext).getCurrCameraDir(), fileName);
		dlg.setVideoRecordListener(new MyShortVideoDialog.MyShortVideoListener() {

			@Override
			public void onSuccess(String videoThumb, String videoUrl) {
				// Only the recorder is hidden; this picker dialog stays open until exitPopup or
				// cancel.
				dlg.hide();
				if (mOnVideoListener != null) {
					// 选择完成
					mOnVideoListener.onSelected(videoThumb, videoUrl);
				}
			}

			@Override
			public void onFail(String err) {
				// 失败
				UtilHelper.showToast(currContext, err);
			}
		});
		dlg.show();
	}

	// 从相册中选择
	@SuppressLint("NewApi")
	public void doPickPhotoFromGallery() {
		try {
			// Launch picker to choose photo
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			// Limits the picker to images in the shared image collection; the result returns as
			// PHOTO_REQUEST_GALLERY.
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) currContext).startActivityForResult(intent,
					PHOTO_REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
		}
	}

	// 手写板
	public void doWritePad() {
		final MyWritePadDialog dlg = new MyWritePadDialog(currContext);
		dlg.setWritePadListener(new MyWritePadDialog.WritePadListener() {
			@Override
			public void onSuccess(String filePath) {
				// The pad's image path goes to the photo listener exactly like a camera or gallery
				// photo.
				dlg.hide();
				// 选择完成
				if (mOnPhotoListener != null) {
					// 选择完成
					mOnPhotoListener.onSelected(filePath);
				}
			}
		});
		dlg.show();
	}
	
	// 选择回调函数
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity activity = (Activity) currContext;
		// Cancelled results end here without any message.
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO:// 拍照完成
					// Uses the path saved by doTakePhoto; it stays empty only if no capture has
					// been started since the class loaded.
					if (!StrHelper.isEmpty(filePath)) {
						if (mOnPhotoListener != null) {
							// 选择完成
							mOnPhotoListener.onSelected(filePath);
						}
					} else {
						UtilHelper.showToast(currContext,
								"从照相机获取图片失败:" + filePath);
					}
					break;
				case PHOTO_REQUEST_GALLERY:// 选择完成
					((Activity) currContext).getContentResolver();
					// The gallery returns a content URI that FileHelper turns into a file path,
					// replacing filePath; a null URI ends the call silently and any exception is
					// only printed.
					Uri originalUri = data.getData();
					if (originalUri != null) {
						try {
							filePath = FileHelper.getUriFilePath(currContext, originalUri);

							if (!StrHelper.isEmpty(filePath)) {
								if (mOnPhotoListener != null) {
									// 选择完成
									mOnPhotoListener.onSelected(filePath);
								}
							} else {
								UtilHelper.showToast(currContext,
										"从相册中去获取图片失败:" + filePath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}
	
	// 按钮点击，按标签区分
	@Override
	public void onClick(View arg0) {
		// Tags match the button labels; any other tag, the cancel button's included, closes the
		// dialog.
		if (arg0.getTag().equals("拍照")) {
			doTakePhoto();
		} else if (arg0.getTag().equals("短视频")) {
			doShortVideo();
		} else if (arg0.getTag().equals("从相册选择")) {
			doPickPhotoFromGallery();
		} else if (arg0.getTag().equals("手写板")) {
			doWritePad();
		} else {
			super.hide();
		}
	}

	// 对外保留的关闭子窗口
	public void exitPopup() {
		// Selection callbacks do not close the dialog, so the host calls this when it is done.
		super.hide();
	}

	/**
	 * Opens the picture files of the camera folder by name, for the camera that doTakePhoto starts.
	 */
	public static class CameraFileProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(AppConfig.get(getContext()).getCurrCameraDir(), new File(uri.getPath()).getName());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as JPEG, matching the .jpg names doTakePhoto creates.
			return "image/jpeg";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only openFile is served; queries and inserts return null, deletes and updates zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
