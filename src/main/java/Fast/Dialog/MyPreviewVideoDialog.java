/*
 * Full-screen dialog that plays one recorded video and lets the user confirm it or go back.
 * setVideoPath must be called before show, because show hands mVideoPath to the texture view and
 * starts playback right after the dialog appears. Confirming hides the dialog and passes that same
 * path to the listener's onSuccess, while back only hides it.
 */
package Fast.Dialog;

import Fast.View.MyTextureVideoView;

import android.content.Context;
import android.view.View;

import com.beltadex.R;

public class MyPreviewVideoDialog extends BaseDialog {
	private MyTextureVideoView mTextureVideo;
	private String mVideoPath = "";// 视频
	public MyPreviewVideoDialog(Context context) {
		super(context, R.layout.fast_dialog_mypreviewvideodialog, -1, -1);
		currView.setOnClickListener(null);
		bindTextureVideo();
		bindBtns();
	}

	public interface MyPreviewVideoListener {
		public void onSuccess(String filePath);
		public void onFail(String err);
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}

	private void bindTextureVideo() {
		mTextureVideo = (MyTextureVideoView) __.get(R.id.myTextureVideoView1);
	}

	private void bindBtns() {
		__.get("ok").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MyPreviewVideoDialog.this.hide();
				// Without a listener, ok just hides the dialog.
				if(mListener != null)
					mListener.onSuccess(mVideoPath);
			}});
		__.get("back").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				MyPreviewVideoDialog.this.hide();
			}});
	}

	@Override
	public void show() {
		super.show();
		mTextureVideo.setVideoPath(mVideoPath);
		mTextureVideo.start();
	}

	private MyPreviewVideoListener mListener;

	public void setPreviewVideoListener(MyPreviewVideoListener listener) {
		this.mListener = listener;
	}
}
