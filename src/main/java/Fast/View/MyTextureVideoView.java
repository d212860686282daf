/*
 * Plays one video through a MediaPlayer that draws into this TextureView's surface. setVideoPath
 * and the surface callback both call openVideo, which releases any old player and builds a new one
 * only once both a path and a Surface exist, so the two may arrive in either order. start() plays
 * at once when prepared or else sets mStartWhenPrepared, which the prepared callback consumes.
 * Surface destruction and window detach both release the player.
 */
package Fast.View;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 视频播放控件（TextureView + MediaPlayer）
 * 
 * 注意事项：
 * 【1】setVideoPath后执行start()播放，画面准备好后自动开始；
 * 【2】重新setVideoPath会从头播放新的（或同一个）视频；
 * 【3】控件从窗口移除时释放播放器。
 */
public class MyTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "MyTextureVideoView";

	private MediaPlayer mMediaPlayer = null;
	private Surface mSurface = null;
	private String mPath = null;
	/**
	 * True only between onPrepared and the next release or error; start() checks it because
	 * starting a player that is not prepared puts it into an error state.
	 */
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;

	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnErrorListener mOnErrorListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyTextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyTextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	/**
	 * 设置视频地址（本地路径或网络地址）
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		mPath = path;
		// Cleared here, so start() must follow setVideoPath; a start() made before it is
		// forgotten.
		mStartWhenPrepared = false;
		openVideo();
	}

	/**
	 * 播放；视频还没准备好时，准备好后开始
	 */
	public void start() {
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * 打开视频；画面（Surface）还没有时，等onSurfaceTextureAvailable再打开
	 */
	private void openVideo() {
		// Releasing first means every path change, even to the same path, plays from the beginning
		// with a new player.
		release();
		if (TextUtils.isEmpty(mPath) || mSurface == null) {
			// Without a surface, onSurfaceTextureAvailable calls openVideo again later with the
			// stored path.
			return;
		}
		MediaPlayer player = new MediaPlayer();
		mMediaPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mStartWhenPrepared = false;
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPrepared = false;
				// With no listener, returning true marks the error as handled, so MediaPlayer does
				// not go on to call OnCompletion.
				return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
			}
		});
		try {
			player.setDataSource(mPath);
			player.setSurface(mSurface);
			// Preparation is asynchronous; playback waits for onPrepared above.
			player.prepareAsync();
		} catch (Exception e) {
			// setDataSource or setSurface can throw, for example on a bad path; the listener gets
			// MEDIA_ERROR_UNKNOWN and the half-built player is released.
			Log.e(TAG, "openVideo: " + e);
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			release();
		}
	}

	private void release() {
		mPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = new Surface(surface);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		release();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets TextureView release the SurfaceTexture itself after the Surface
		// wrapper is released above.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the player is released here; mPath and mSurface stay, so setVideoPath or a new
		// available surface opens the video again.
		release();
		super.onDetachedFromWindow();
	}
}
