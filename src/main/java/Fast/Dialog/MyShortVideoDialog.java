/*
 * Press-and-hold short video recorder with a fixed maximum length. Touching the record view starts
 * recording and a repeating animation on the recordAnim view; lifting the finger stops both. The
 * recorder's callbacks drive the progress bar, the seconds label and the success flag. A recording
 * that reaches the full length opens the preview by itself, while shorter ones wait for the ok
 * button. Confirming in the preview hides both dialogs, saves a PNG thumbnail next to the video
 * and hands both paths to the listener. Every show overload calls _OnInit after the base show, so
 * state is reset and views are rebound on each opening.
 */
package Fast.Dialog;

import Fast.Helper.AnimationHelper;
import Fast.Helper.BitmapHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.MediaMetadataHepler;
import Fast.Helper.StrHelper;
import Fast.Helper.UtilHelper;
import Fast.View.MyProgressView;
import Fast.View.MyVideoRecordView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.beltadex.R;

@SuppressLint("ClickableViewAccessibility")
public class MyShortVideoDialog extends BaseDialog {

	/* 
	 * 视频录像
	 */
	private final int mRecordLength = 10;// 录像最大时长
	private boolean isDownKeypress = false;
	private MyVideoRecordView mVideoRecord;
	private boolean isSuccess = false;
	private String mVideoPath = "";// 视频
	private MyProgressView mProgressBar;// [进度]
	private TextView mTextView;
	private MyPreviewVideoDialog mPreviewVideoDlg;// [预览视频]
	private String mVideoDir;
	private String mFilePath;

	public interface MyShortVideoListener {
		public void onSuccess(String filePath, String videoPath);
		public void onFail(String err);
	}

	public MyShortVideoDialog(Context context) {
		super(context, R.layout.fast_dialog_myshortvideodialog, -1, -1);
		super.setWindowDimAmount(0.0f);
		currView.setOnClickListener(null);
	}

	@Override
	public void _OnInit() {
		// This also runs from each show, so every opening starts with no recording and a fresh
		// preview dialog.
		isSuccess = false;
		isDownKeypress = false;
		mVideoPath = "";
		bindProgress();
		bindVideoRecview();
		bindPreviewVideo();
		bindBtns();
	}

	/**
	 * Must be called before show, because bindVideoRecview passes mFilePath to the recorder; a
	 * later call only takes effect on the next show. For example, directory "/x" and file "a.mp4"
	 * give "/x/a.mp4".
	 */
	public void setVideoDir(String videoDir, String fileName) {
		mVideoDir = videoDir;
		FileHelper.MkDirs(mVideoDir);
		mFilePath = mVideoDir + "/" + fileName;// 视频路径
	}

	/************************************** [进度条] **************************************/
	private void bindProgress() {
		mProgressBar = (MyProgressView) __.get(R.id.progressBar1);
		mProgressBar.setMaxBG(R.drawable.fast_view_myprogressview_bg);
		mProgressBar.setValueBG(R.drawable.fast_view_myprogressview_value);
		mProgressBar.setValue(0);

		mTextView = (TextView) __.get(R.id.textView1);
		mTextView.setText("0.0秒");
	}

	/************************************** [视频录像] **************************************/
	private void bindVideoRecview() {
		mVideoRecord = (MyVideoRecordView)__.get(R.id.myVideoRecView1);
		// The same cap is used again in onSuccess to detect a recording that ran the full length.
		mVideoRecord.setMaxDuration(mRecordLength);
		mVideoRecord.setOutputFile(mFilePath);
		mVideoRecord.setVideoRecordListener(new MyVideoRecordView.MyVideoRecordListener() {
			@Override
			public void onSuccess(String filePath) {
				isSuccess = true;
				mVideoPath = filePath;// 视频
				// Only a recording that reached the cap opens the preview automatically; shorter
				// ones need the ok button.
				if(mVideoRecord.getTimeLength() == mRecordLength)
					showPreviewVideoFirst(mVideoPath);
			}

			@Override
			public void onProgress(int value, int maxValue) {
				mProgressBar.setValue(value);
				mProgressBar.setMaxValue(maxValue);
				// The value is divided by 100 for the label, so 350 gives 3.5 before one-decimal
				// formatting.
				mTextView.setText(StrHelper.toDecimal(value / 100f, 1) + "秒");
			}

			@Override
			public void onFail(String err) {
				// Clearing isSuccess makes the ok button show the too-short toast instead of a
				// preview.
				isSuccess = false;
				if(mListener != null)
					mListener.onFail(err);
			}
		});
	}

	/************************************** [视频预览] **************************************/
	private void bindPreviewVideo() {
		// Created anew on every _OnInit, so each opening gets its own preview dialog and listener.
		mPreviewVideoDlg = new MyPreviewVideoDialog(currContext);
		mPreviewVideoDlg.setPreviewVideoListener(new MyPreviewVideoDialog.MyPreviewVideoListener(){
			@Override
			public void onSuccess(String videoPath) {
				mPreviewVideoDlg.hide();
				MyShortVideoDialog.this.hide();

				if(mListener != null) {
					// The thumbnail sits beside the video with .png appended, so a.mp4 becomes
					// a.mp4.png. It is only made when a listener is set.
					String imagePath = videoPath + ".png";
					Bitmap bitmap;
					bitmap = MediaMetadataHepler.getVideoThumbnail(videoPath);
					BitmapHelper.saveBitmap(imagePath, bitmap);
					mListener.onSuccess(imagePath, videoPath);
				}
			}

			@Override
			public void onFail(String err) {
			}});
	}

	private void showPreviewVideoFirst(String videoPath) {
		// Keeps the preview from opening twice when both the automatic path and the ok button fire
		// for the same recording.
		if(!mPreviewVideoDlg.isShowing()) {
			mPreviewVideoDlg.setVideoPath(videoPath);
			mPreviewVideoDlg.show();
		}
	}

	/************************************** [按钮] **************************************/
	private void bindBtns() {
		final Animation animation = AnimationHelper.loadAnimation(currContext, R.anim.fast_dialog_myshortvideodialog_record_btn_anim);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation p1) {
				// Restarting on each end repeats the animation only while the finger is down;
				// ACTION_UP clears it.
				if(isDownKeypress) {
					((View)__.get("recordAnim")).clearAnimation();
					((View)__.get("recordAnim")).startAnimation(animation);
				}}
			@Override
			public void onAnimationRepeat(Animation p1) {}
			@Override
			public void onAnimationStart(Animation p1) {}
		});

		// [录像按钮]-触屏事件
		__.get("record").setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isDownKeypress = true;
						// Back and ok are hidden during recording, so neither can be tapped
						// mid-capture.
						__.hide("back");
						__.hide("ok");
						((View)__.get("recordAnim")).clearAnimation();
						((View)__.get("recordAnim")).startAnimation(animation);
						mVideoRecord.startRecord();
						break;

					case MotionEvent.ACTION_UP:
						isDownKeypress = false;
						__.show("back");
						__.show("ok");
						((View)__.get("recordAnim")).clearAnimation();// 停止当前动画
						mVideoRecord.stopRecord();
						break;}
				// Consuming every event keeps the gesture on this view, so the ACTION_UP that
				// stops recording is delivered here.
				return true;
			}
		});
		// [返回录像按钮]-点击事件
		__.get("back").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MyShortVideoDialog.this.hide();
			}});
		// [完成录像按钮]-点击事件
		__.get("ok").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Requires a finished recording and no finger on the record button; otherwise the
				// too-short toast is shown.
				if(isSuccess && !isDownKeypress) {
					showPreviewVideoFirst(mVideoPath);
				} else {
					UtilHelper.showToast(currContext, "录制视频时间太短");
				}
			}});
	}

	@Override
	public void show() {
		super.show();
		_OnInit();
	}

	@Override
	public void show(int gravity) {
		super.show(gravity);
		_OnInit();
	}

	@Override
	public void show(int gravity, int x, int y) {
		super.show(gravity, x, y);
		_OnInit();
	}

	@Override
	public void show(View parent, int gravity, int x, int y) {
		super.show(parent, gravity, x, y);
		_OnInit();
	}

	/************************************** [监听回调] **************************************/
	private MyShortVideoListener mListener;

	public void setVideoRecordListener(MyShortVideoListener listener) {
		this.mListener = listener;
	}
}
