/*
 * Shows a centered popup while a voice clip is recorded and runs its countdown with a Handler.
 * show inflates the layout, resets videoTime and posts the first tick. Each tick counts one second
 * up in videoTime and down from 60, and calls UdeskTimeEndCallback when the countdown reaches
 * zero. The caller switches the display with readyToContinue, readyToCancelRecord and
 * showTooShortHint, and feeds volume levels to updateRecordStatus, which swaps the state image
 * unless a cancel image is showing. Dismissing the popup clears pending messages and nulls the
 * handler, callback and strings, so each instance serves one recording.
 */
package cn.udesk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvalio.chijiet1.R;

/**
 * 录制弹出框封装类
 *
 *
 */
public class UdeskPopVoiceWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    // popup窗口大小
    private int WIDTH;
    /**
     * Both sizes are pixel offsets read once in initResId and applied on every show.
     */
    private int HEIGHT;

    // 录制时间
    private  int videoTime=0;

    // UI
    private TextView mRecordHint;
    /**
     * These views are looked up in show, so they stay null until show has run; the state methods
     * and updateRecordStatus need show to be called first.
     */
    private ImageView mIvState;
    private ImageView mIvCancle;
    private View stateLinear;

    // ID资源
    private int ID_udesk_im_record_cancel;
    /**
     * Drawable ids used both to set images and, through mAudioTipsImgId, to tell which state the
     * popup is in.
     */
    private int ID_udesk_im_record_too_short;
    private int ID_udesk_im_recording;
    private String udeskHintRecording;
    private String udeskHintCancel;
    private String udeskHintTooShort;

    // 录制超时回调
    public interface UdeskTimeEndCallback {
        void onTimeOver();
    }

    /**
     * Message codes for the once-per-second countdown tick and for the delayed dismissal posted by
     * showTooShortHint.
     */
    private  final  int HandleTypeTimeOver=0;
    private  final  int HandleTypeShowTooShort=1;
    private UdeskTimeEndCallback mCallback;
    /**
     * A Handler built with no Looper binds to the thread that constructs the window, so the window
     * must be constructed on the UI thread for these messages to touch views.
     */
    Handler mTimeHandler = new Handler() {
        // 剩余秒数
        int time = 60;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked timing: show posts the first tick at once, giving time 59 and videoTime
                // 1. Later ticks follow every second, so the tick about 59 seconds after show
                // brings time to 0 and videoTime to 60, calls onTimeOver and posts no further
                // tick. time is set only when the handler is created and show does not reset it.
                case HandleTypeTimeOver:
                    time--;
                    videoTime++;
                    if (time == 0) {
                        if(mCallback!=null) {
                            mCallback.onTimeOver();
                        }
                    } else {
                        sendEmptyMessageDelayed(HandleTypeTimeOver, 1000);//1秒之后发消息
                    }
                    break;
                case HandleTypeShowTooShort:
                    // Dismissing here triggers onDismiss and so recycleResource.
                    UdeskPopVoiceWindow.this.dismiss();
                    break;
            }
        }

    };

    /**
     * Id of the drawable last shown as the state or cancel image. It is 0 until a state method or
     * a level update sets it.
     */
    private int mAudioTipsImgId = 0;
    private Context mContext;

    /**
     * @param context
     * @param callback 录制超时回调
     */
    public UdeskPopVoiceWindow(Context context, UdeskTimeEndCallback callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;

        init(context);
    }

    private void init(Context context) {
        // 初始化资源文件
        initResId(context);

        // The window neither takes focus nor receives touches, so touch events go to the window
        // behind it.
        setFocusable(false);
        // 禁用touch事件
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(
                android.R.color.transparent));
    }

    /**
     * Each call inflates a fresh layout and rebinds the views. It must run before readyToContinue,
     * readyToCancelRecord, showTooShortHint or updateRecordStatus.
     */
    public void show(Context content,View locationView){
        LayoutInflater layoutInflater = LayoutInflater.from(content);
        final ViewGroup rootView = (ViewGroup) layoutInflater.inflate(
                R.layout.udesk_im_record_popup, null);

        setContentView(rootView);

        // 初始化UI
        mRecordHint = (TextView) rootView.findViewById(R.id.udesk_im_record_hint);
        mIvState = (ImageView) rootView.findViewById(R.id.udesk_im_record_state);
        mIvCancle = (ImageView) rootView.findViewById(R.id.udesk_im_record_cancle);
        stateLinear = rootView.findViewById(R.id.udesk_record_linearLayout);
        setOnDismissListener(UdeskPopVoiceWindow.this);
        setWidth(WIDTH);
        setHeight(HEIGHT);

        // Reset so that getVideoTime counts only this showing.
        videoTime=0;

        // 显示于Window的中央
        showAtLocation( locationView, Gravity.CENTER, 0, 0);
        // The first tick is handled at once, so videoTime is already 1 right after show.
        mTimeHandler
                .sendEmptyMessage(HandleTypeTimeOver);
    }


    /**
     * Afterwards mTimeHandler and the hint strings are null, so this instance cannot be shown
     * again and a new one is needed for each recording.
     */
    private void recycleResource() {
        // Drops pending ticks and any queued too-short dismissal before the handler reference is
        // cleared.
        mTimeHandler.removeCallbacksAndMessages(null);
        mCallback=null;
        udeskHintRecording = null;
        udeskHintCancel = null;
        mTimeHandler = null;
        mContext = null;
        udeskHintTooShort = null;
    }


    /**
     * Resetting mAudioTipsImgId to the recording image lets updateRecordStatus animate levels
     * again after a cancel hint.
     */
    public void readyToContinue() {
        mRecordHint.setText(udeskHintRecording);
        stateLinear.setVisibility(View.VISIBLE);
        mIvCancle.setVisibility(View.GONE);
        mIvState.setImageResource(ID_udesk_im_recording);
        mAudioTipsImgId = ID_udesk_im_recording;
    }

    /**
     * With mAudioTipsImgId equal to the cancel id, updateRecordStatus ignores level updates while
     * this hint is shown.
     */
    public void readyToCancelRecord() {
        mRecordHint.setText(udeskHintCancel);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        mIvCancle.setImageResource(ID_udesk_im_record_cancel);
        mAudioTipsImgId = ID_udesk_im_record_cancel;
    }

    public void showTooShortHint() {
        mRecordHint.setText(udeskHintTooShort);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        mIvCancle.setImageResource(ID_udesk_im_record_too_short);
        // This id makes the guard in updateRecordStatus skip level updates while the too-short
        // hint is shown.
        mAudioTipsImgId = ID_udesk_im_record_cancel;
        // The popup closes itself 600 ms later through the handler, which also runs
        // recycleResource.
        mTimeHandler.sendEmptyMessageDelayed(HandleTypeShowTooShort, 600);
    }

    @Override
    public void onDismiss() {
        recycleResource();
    }

    /*******************************
     * 内部Api
     ******************************/

    private void initResId(Context context) {
        Resources res = context.getResources();
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        WIDTH = res.getDimensionPixelOffset(R.dimen.udesk_im_record_popup_width);
        HEIGHT = res.getDimensionPixelOffset(R.dimen.udesk_im_record_popup_height);

        udeskHintRecording = res.getString(R.string.udesk_label_hint_recording);
        udeskHintCancel = res.getString(R.string.udesk_label_hint_cancel);
        udeskHintTooShort = res.getString(R.string.udesk_label_hint_too_short);

        ID_udesk_im_record_cancel = R.drawable.udesk_im_record_cancel;
        ID_udesk_im_record_too_short = R.drawable.udesk_im_record_too_short;
        // The fullest level image also serves as the default recording image.
        ID_udesk_im_recording = R.drawable.udesk_im_recording10;
    }

    /**
     * Levels 1 to 8 map to recording2 through recording9. Any other value, including 0, negatives
     * and values above 8, shows recording10. For example, level 3 picks recording4.
     */
    public void updateRecordStatus(int mAudioLevel) {
        // Returns early while a cancel or too-short image is set, so volume updates cannot
        // overwrite that hint.
        if(mAudioTipsImgId==ID_udesk_im_record_cancel||mAudioTipsImgId==ID_udesk_im_record_too_short){
            return;
        }
        switch (mAudioLevel) {
            case 1:
                changePopupTips(R.drawable.udesk_im_recording2);
                break;
            case 2:
                changePopupTips(R.drawable.udesk_im_recording3);
                break;
            case 3:
                changePopupTips(R.drawable.udesk_im_recording4);
                break;
            case 4:
                changePopupTips(R.drawable.udesk_im_recording5);
                break;
            case 5:
                changePopupTips(R.drawable.udesk_im_recording6);
                break;
            case 6:
                changePopupTips(R.drawable.udesk_im_recording7);
                break;
            case 7:
                changePopupTips(R.drawable.udesk_im_recording8);
                break;
            case 8:
                changePopupTips(R.drawable.udesk_im_recording9);
                break;
            default:
                changePopupTips(R.drawable.udesk_im_recording10);
                break;
        }

    }

    private void changePopupTips(int resid) {
        // The ImageView is only updated when the image id actually changes, so repeated equal
        // levels cost nothing.
        if (resid != mAudioTipsImgId) {
            mAudioTipsImgId = resid;
            mIvState.setImageResource(resid);
        }
    }

    /**
     * Counts ticks since the last show, including the immediate first one. For example, 2.5
     * seconds after show it returns 3.
     */
    public int getVideoTime(){
       return videoTime;
    }
}
