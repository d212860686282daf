/*
 * Opens the default camera when its surface appears, shows a portrait preview, retriggers
 * autofocus on a timer, and on take() saves a rotated JPEG to the output directory, then reports
 * the path or the error to a listener. The SurfaceHolder callbacks drive the lifecycle:
 * surfaceCreated opens the camera and starts the focus timer, surfaceChanged reapplies sizes, and
 * surfaceDestroyed stops and releases both. The isPreview and isTakePicture flags, shared by these
 * paths, the focus timer and the picture callback, decide which camera calls may run.
 */
package Fast.View;

import Fast.Helper.CameraHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.MobileHelper;
import Fast.Helper.TimerHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class MyTakePhotoView extends FrameLayout implements
        SurfaceHolder.Callback {

    public interface MyTakePhotoListener {
        /**
         * 成功并返回文件地址
         *
         * @param resultCode 成功时的文件地址
         */
        void onSuccess(String resultCode);

        /**
         * 失败并返回失败原因
         *
         * @param error 失败原因
         */
        void onFail(String error);
    }

    private Context context;

    private final String TAG = "MyTakePhotoView";
    private String mOutputDir = "";// 输出目录
    private String mOutputFile = "";// 输出图片的名称
    private MyTakePhotoListener mListener;// 监听照相的动作
    private boolean isPreview = false;// IF:正在预览
    private boolean isTakePicture = false;// IF:正在拍照(已按拍照按钮，尚未返回数据)

    public MyTakePhotoView(Context context) {
        super(context);
        initThis(context);
    }

    public MyTakePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public MyTakePhotoView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    /**
     * In the layout editor no surface or callback is created.
     */
    private void initThis(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            // surfaceview
            mSurfaceView = new SurfaceView(this.context);
            mSurfaceView.setId(UtilHelper.getRndViewId());
            addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(3);

            // The focus result is ignored; focus is simply requested again on the next timer tick.
            mAutoFocusCallback = new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera mCamera) {
                }
            };
        }
    }

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;

    /**
     * If the camera failed to open, mCamera is null and updateCameraParameters does nothing.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // 更新相机参数
        updateCameraParameters(mCamera);
    }

    private void initCamera() {
        // The camera is opened only while no preview runs; if open throws, the error is only
        // logged and mCamera keeps its previous value, normally null.
        if (!isPreview) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.d(TAG, e.toString());
            }
        }
        if (mCamera != null && !isPreview) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                parameters.set("jpeg-quality", 100);

                // This turns only the on-screen preview; the captured bytes are not affected by
                // display orientation, which is why the picture callback rotates the bitmap
                // itself.
                mCamera.setDisplayOrientation(90);

                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
                // Set before the size update so the focus timer may start calling autoFocus; if
                // any earlier step throws, isPreview stays false and initAutoFocus does nothing.
                isPreview = true;
                // 更新相机参数
                updateCameraParameters(mCamera);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, e.toString());
            }
        }
    }

    private TimerHelper mTimeFocus = null;
    /**
     * The Handler is built when the listener is created, here on the thread calling
     * surfaceCreated, so each tick is posted back to that thread's Looper before autoFocus runs.
     */
    private void initAutoFocus() {
        if (!isPreview) return;
        if (mTimeFocus == null) {
            mTimeFocus = new TimerHelper(3000);
            mTimeFocus.setTimerListener(new TimerHelper.TimerListener() {
                Handler h = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Checked again at delivery time because take() clears isPreview and
                        // surfaceDestroyed releases the camera between ticks.
                        if (isPreview && mCamera != null)
                            mCamera.autoFocus(mAutoFocusCallback);
                        return false;
                    }
                });
                @Override
                public void run() {
                    h.sendEmptyMessage(0);
                }
            });
        }
        mTimeFocus.start();
    }
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
        initAutoFocus();
    }

    /**
     * Resetting mCamera, isPreview and the timer lets the next surfaceCreated reopen the camera
     * and build a fresh timer.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            if (isPreview)
                mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isPreview = false;
        }
        if (mTimeFocus != null) {
            mTimeFocus.stop();
            mTimeFocus = null;
        }
    }

    /**
     * 设置输出目录
     *
     * @param outputDir 输出目录
     */
    public void setOutputDir(String outputDir) {
        mOutputDir = outputDir;
    }

    /**
     * 设置监听事件
     *
     * @param listener 监听的事件
     */
    public void setTakePhotoListener(MyTakePhotoListener listener) {
        mListener = listener;
    }

    private Camera.AutoFocusCallback mAutoFocusCallback = null;

    /**
     * 执行拍照
     */
    public void take() {
        // isTakePicture blocks repeated calls until the picture callback finishes, and clearing
        // isPreview keeps the focus timer from calling autoFocus during capture.
        if (mCamera != null && !isTakePicture) {
            isPreview = false;
            isTakePicture = true;
            mCamera.takePicture(null, null, new PictureCallbackListener());
        }
    }

    private final class PictureCallbackListener implements Camera.PictureCallback {
        public void onPictureTaken(byte[] data, Camera mCamera) {

            try {
                mOutputDir = (mOutputDir == null) ? "" : mOutputDir;
                // With no output directory the shot is dropped and reported through onFail.
                if ("".equals(mOutputDir)) {
                    throw new IllegalStateException("output dir is empty");
                }
                FileHelper.MkDirs(mOutputDir);

                // Each shot gets a new random name, so earlier files are not overwritten.
                mOutputFile = mOutputDir + "/" + FileHelper.getRndName()
                        + ".jpg";
                Bitmap bitmap;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                Matrix matrix = new Matrix();
                // Rotating by 90 degrees matches the portrait preview and swaps the dimensions; a
                // 640×480 capture is saved as 480×640.
                matrix.preRotate(90.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                File file = new File(mOutputFile);

                FileOutputStream outStream = new FileOutputStream(file);
                // The bitmap is re-encoded at quality 80, so the camera's jpeg-quality setting
                // does not carry over to the saved file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                outStream.close();
                // 重新开始预览
                mCamera.stopPreview();
                mCamera.startPreview();
                isPreview = true;

                if (mListener != null) {
                    mListener.onSuccess(mOutputFile);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // Preview restart has its own try so that a camera error here cannot stop onFail
                // from being called.
                try {
                    mCamera.startPreview();
                    isPreview = true;
                } catch (RuntimeException re) {
                    Log.e(TAG, re.toString());
                }
                if (mListener != null) {
                    mListener.onFail(e.toString());
                }
            }
            // Reset on success and on failure alike, so take() works
            // again.
            isTakePicture = false;
        }
    }

    /**
     * Picks picture and preview sizes from the screen size through CameraHelper, then resizes the
     * surface to the preview's aspect ratio.
     */
    private void updateCameraParameters(Camera mCamera) {
        if (mCamera != null) {
            Camera.Parameters p = mCamera.getParameters();

            long time = new Date().getTime();
            // The value passed is the current time in milliseconds.
            p.setGpsTimestamp(time);

            DisplayMetrics display = MobileHelper.getDisplayMetrics(context);
            int srcWidth = display.widthPixels;
            int srcHeight = display.heightPixels;

            // pictureSize
            Point pictureSize = CameraHelper.findBestPictureSize(p,new Point(srcWidth, srcHeight));
            p.setPictureSize(pictureSize.x, pictureSize.y);
            // This overrides the best-fit size just chosen when the camera supports 640×480.
            for (Camera.Size s : p.getSupportedPictureSizes()) {
                if (s.width == 640 && s.height == 480) {
                    p.setPictureSize(640,480);//最终画面为640 * 480
                    break;
                }
            }
            // previewSize
            Point previewSize = CameraHelper.findBestPreviewSize(p,new Point(srcWidth, srcHeight));
            // The chosen preview size also sets the surface dimensions computed below.
            p.setPreviewSize(previewSize.x, previewSize.y);// 摄像分辨率

            // Set Camera Param.
            mCamera.setParameters(p);
            //因为预览图比监控是横板,所以宽度和高度互换
            int supportPreviewWidth = previewSize.x;
            int supportPreviewHeight = previewSize.y;
            //监控总是以横的来计算,如果srcWidth大于srcHeight,需要把这两值调换,防止预览图被拉伸
            int width = Math.min(srcWidth,srcHeight);
            // Example: a 1080×1920 screen with a 1920×1080 preview gives width 1080 and height
            // 1080 × 1920 / 1080 = 1920; the multiplication happens before the integer division.
            int height = width * supportPreviewWidth / supportPreviewHeight;
            mSurfaceView.setLayoutParams(new LayoutParams(width, height));
        }
    }


}
