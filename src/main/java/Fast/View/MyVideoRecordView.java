/*
 * Shows a portrait camera preview and records video from it into a file the caller chooses. The
 * camera is opened and its preview started when the surface is created, and everything is released
 * when the surface is destroyed, so recording only works while the surface exists. startRecord
 * unlocks the camera and gives it to a MediaRecorder. stopRecord stops the recorder, locks the
 * camera again and reports success or failure to the listener, depending on how long the recording
 * ran. With a positive max duration, a timer sends ticks through a Handler that count mCurrentTime
 * in hundredths of a second, report progress and stop the recording once the limit is passed.
 */
package Fast.View;

import Fast.Helper.CameraHelper;
import Fast.Helper.MobileHelper;
import Fast.Helper.TimerHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.beltadex.R;

import java.util.Date;

public class MyVideoRecordView extends FrameLayout implements
        SurfaceHolder.Callback, MediaRecorder.OnErrorListener {
    private static final String TAG = "MyVideoRecordView";
    private Context mContext;
    /**
     * Static, so every instance of this view shares one recorder. It is created lazily in
     * startRecord, reset there when it is reused, and released and nulled in surfaceDestroyed.
     */
    private static MediaRecorder mMediaRecorder;
    private SurfaceHolder mSurfaceHolder;
    private String mOutputFile = "";
    /**
     * Limit in seconds, compared against mCurrentTime as mMaxDuration * 100. Zero or a negative
     * value means no limit and no timer; stopRecord then measures the length from the wall clock
     * instead.
     */
    private int mMaxDuration = 0;
    private Camera mCamera;
    private boolean isPreview = false; // 是否预览
    private boolean isRecording = false;
    /**
     * Counted in hundredths of a second, which is why stopRecord divides milliseconds by 10 and
     * getTimeLength divides by 100.
     */
    private int mCurrentTime = 0;// 时长（当前进行到的时长）
    /**
     * Preview size chosen in updateCameraParameters; startRecord takes the video size from it, so
     * a camera preview must have been set up before recording.
     */
    private Point mPoint;
    private SurfaceView mSurfaceView;
    private View mCurrView;
    private TimerHelper mTimer;
    private DisplayMetrics mDisplay;
    /**
     * Read only by stopRecord when there is no max duration.
     */
    private long mStartTime = 0;

    private MyVideoRecordListener mListener;

    public interface MyVideoRecordListener {
        void onFail(String msg);

        void onProgress(int currentTime, int totalTime);

        void onSuccess(String file);
    }

    @SuppressWarnings("deprecation")
    public MyVideoRecordView(Context context) {
        super(context);
        initThis(context);
    }

    public MyVideoRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    public MyVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    @SuppressWarnings("deprecation")
    private void initThis(Context context) {
        // In the layout editor nothing is inflated and no surface callback is registered, so the
        // camera is never touched.
        if (isInEditMode()) {
            return;
        }
        mDisplay = MobileHelper.getDisplayMetrics(context);
        mContext = context;
        mCurrView = LayoutInflater.from(context).inflate(
                R.layout.fast_view_myvideorecordview, null);
        addView(mCurrView);

        // 预览窗口
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The push-buffers type is needed for camera preview on old Android versions; newer
        // versions ignore this deprecated setter.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The preview size changes only while the preview is stopped.
        if (isPreview) {
            mCamera.stopPreview();
        }
        // Does nothing when mCamera is null, for example when Camera.open failed.
        updateCameraParameters(mCamera);
        if (isPreview) {
            mCamera.startPreview();
        }
    }

    /**
     * Runs on every surfaceCreated. A camera that is already open is reused. If Camera.open
     * throws, the error is only logged, mCamera stays null, and startRecord later returns early.
     */
    private synchronized void initCamera() {
        if (isPreview || mCamera != null) { // 二次进入不加载
        } else {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.d(TAG, e.toString());
            }
        }
        if (!isPreview && mCamera != null) {
            // Set before the try, so the flag stays true even if the preview setup below throws.
            isPreview = true;
            try {
                // 设置摄像头角度
                Camera.Parameters params = mCamera.getParameters();
                // Rotates only what is shown on screen; startRecord's setOrientationHint(90) marks
                // the recorded file for the same rotation.
                mCamera.setDisplayOrientation(90); // 只是预览翻转了，结果视频并未翻转
                mCamera.setParameters(params);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
                // Runs after the preview has started; surfaceChanged repeats it, stopping and
                // restarting the preview around it.
                updateCameraParameters(mCamera);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }
        }
    }

    private void initTimer() {
        if (mTimer == null) {
            // surfaceDestroyed nulls the timer, so each new surface gets a fresh one.
            mTimer = new TimerHelper(10);
            mTimer.setTimerListener(new TimerHelper.TimerListener() {
                // The Handler binds to the looper of the thread that calls surfaceCreated,
                // normally the UI thread, so ticks update state and call stopRecord there rather
                // than on the timer's thread.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message arg0) {
                        if (mListener != null) {
                            // With mMaxDuration = 10 the limit is 1000: ticks 0 through 1000
                            // report progress, and tick 1001 calls stopRecord. Counting advances
                            // only while a listener is set.
                            if (mCurrentTime <= mMaxDuration * 100) {
                                mListener.onProgress(mCurrentTime,
                                        mMaxDuration * 100);
                            } else {
                                stopRecord();
                            }
                            mCurrentTime++;
                        }
                        return false;
                    }
                });

                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
        initTimer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 记得要销毁各种东西
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        // Same stop sequence as stopRecord, but with no listener callbacks, and the recorder is
        // released rather than kept.
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                if (isRecording) {
                    mMediaRecorder.stop();
                }
            } catch (Exception e) {
                Log.w(TAG, "stopRecord", e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                // Takes the camera back from the recorder before stopping the preview and
                // releasing it. A failure to re-lock is ignored so that release still happens.
                mCamera.lock();
            } catch (RuntimeException e) {
            }
            if (isPreview) {
                mCamera.stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
        isRecording = false;
        isPreview = false;
    }

    public void setOutputFile(String outputFile) {
        this.mOutputFile = outputFile;
    }

    public void setVideoRecordListener(MyVideoRecordListener listener) {
        this.mListener = listener;
    }

    public void setMaxDuration(int time) {
        this.mMaxDuration = time;
    }

    /**
     * Whole seconds, truncated: 1234 ticks gives 12.
     */
    public int getTimeLength() {
        return mCurrentTime / 100;
    }

    /**
     * 开始录制
     */
    public synchronized void startRecord() {
        // The call is dropped whenever UtilHelper.isValidClick() returns false.
        if (!UtilHelper.isValidClick()) {
            return;
        }
        if (isRecording || mCamera == null) {
            return;
        }
        // 复用已有的录制器，否则新建
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(this);
        } else {
            // reset returns a reused recorder to its idle state so it can be configured again.
            mMediaRecorder.reset();
        }

        try {
            // The camera must be unlocked before setCamera so the recorder can use it; exceptions
            // here are ignored.
            mCamera.unlock();
        } catch (Exception e) {
        }
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // The sources must be set before setProfile, which sets the output format and encoders.
        // The video size and bit rate set after it override the profile's values, and the
        // orientation hint must come before prepare.
        CamcorderProfile mProfile = CamcorderProfile
                .get(CamcorderProfile.QUALITY_HIGH);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setProfile(mProfile);
        // The larger side of the preview becomes the width: a 1080×1920 or a 1920×1080 preview
        // both record at 1920×1080.
        mMediaRecorder.setVideoSize(Math.max(mPoint.y, mPoint.x),
                Math.min(mPoint.y, mPoint.x));
        // 2097152 is 2 × 1024 × 1024 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(2097152);
        mMediaRecorder.setOutputFile(mOutputFile);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The counters and the flag change only after start succeeds. On failure the listener
            // gets the exception text and isRecording stays false, so the timer below is not
            // started.
            mCurrentTime = 0;
            mStartTime = System.currentTimeMillis();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onFail(e.toString());
            }
        }
        // The timer starts only when recording began and there is a positive limit.
        if (isRecording && mMaxDuration > 0 && mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * 停止录制
     */
    public synchronized void stopRecord() {
        // With a max duration the timer ticks already hold the length. Otherwise it comes from the
        // clock, for example 3450 ms elapsed gives 345 ticks.
        if (isRecording && mMaxDuration <= 0) {
            mCurrentTime = (int) ((System.currentTimeMillis() - mStartTime) / 10);
        }
        if (mTimer != null) {
            mTimer.stop();
        }
        if (mMediaRecorder != null) {
            // MediaRecorder.stop throws if no valid data was captured, such as right after start;
            // that error is logged and stopping goes on. The recorder is kept for reuse by the
            // next startRecord.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                if (isRecording) {
                    mMediaRecorder.stop();
                }
            } catch (Exception e) {
                Log.w(TAG, "stopRecord", e);
            }
        }
        if (mCamera != null) {
            try {
                // Gives the camera back to this view after the recorder used it. A failure is
                // ignored.
                mCamera.lock();
            } catch (RuntimeException e) {
            }
        }
        // Checking isRecording means a second call, such as a late timer tick after a manual stop,
        // reports nothing.
        if (mListener != null && isRecording) {
            // Anything under 200 ticks (2 s) is reported as a failure. Without a max duration,
            // mCurrentTime is taken from the elapsed time since the recording started.
            if (mCurrentTime < 100 * 2) {
                mListener.onFail("录制视频时间太短");
            } else {
                mListener.onSuccess(mOutputFile);
            }
        }
        // Cleared last so that the checks above still see whether a recording was running.
        isRecording = false;
    }

    /**
     * Recorder errors are not acted on.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    private void updateCameraParameters(Camera camera) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            Date currDate = new Date();
            long timeInMillis = currDate.getTime();
            p.setGpsTimestamp(timeInMillis);

            // The target passes the screen height as x and the width as y, so it is compared in
            // the same landscape order as the preview size that mPoint then holds.
            mPoint = CameraHelper.findBestPreviewSize(p, new Point(
                    mDisplay.heightPixels, mDisplay.widthPixels));
            Log.d("xxxxxxxx", mPoint.toString());
            p.setPreviewSize(mPoint.x, mPoint.y);
            camera.setParameters(p);
            float mRate = 0;
            // The scale fits the preview to the screen height. The preview's x and y are swapped
            // for the portrait view. For example, a 1920×1080 preview on a 1920-pixel-tall screen
            // gives a rate of 1920/1920 = 1, so the view is 1080 wide and 1920 tall.
            mRate = (float) mDisplay.heightPixels / mPoint.x;
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) mSurfaceView
                    .getLayoutParams();
            mParams.width = (int) (mPoint.y * mRate);
            mParams.height = (int) (mPoint.x * mRate);
            mSurfaceView.setLayoutParams(mParams);
        }
    }
}
