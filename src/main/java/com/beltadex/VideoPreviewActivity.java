/*
 * Plays a local video file scaled to the screen width inside a SurfaceView. Callers start it
 * through start, passing the file path as the "videoPath" extra. _OnInit checks the path and the
 * file, creates the MediaPlayer and wires the exit tap. Playback begins when the window gains
 * focus while isPlay is false. onPause saves the position, stops the player and clears isPlay so
 * that the next focus gain replays from that position, and onDestroy releases the player.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public class VideoPreviewActivity extends BaseActivity {

    private MediaPlayer player;
    private SurfaceView mSurfaceView; // SurfaceView对象：(视图组件)视频显示
    /**
     * Keeps play from running on every focus change; only onPause clears it.
     */
    private boolean isPlay=false;
    /**
     * Playback position in milliseconds, saved when the player stops and used by play to seek.
     */
    private int position;
    private String videoPath="";
    public static void start(Context context,String videoPath)
    {
        Intent intent=new Intent();
        intent.putExtra("videoPath",videoPath);
        intent.setClass(context, VideoPreviewActivity.class);
        // With SINGLE_TOP, no second instance is created if this activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void _OnInit() {


        setContentView(R.layout.fast_activity_videopreviewactivity);

        initData();
        initPlayer();
        initEvents();
    }


    @Override
    protected void _OnResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after creation or after a pause starts playback.
        if (isPlay==false&&hasFocus) {
            isPlay=true;
            play();
        }
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void initData()
    {
        videoPath=getIntent().getStringExtra("videoPath");
        // finish only schedules the close. _OnInit still goes on to initPlayer and initEvents
        // after this method returns.
        if (videoPath==null)
        {
            showToast("无效参数");
            finish();
            return;
        }

        if (new File(videoPath).exists()==false)
        {
            showToast("视频文件不存在");
            finish();
            return;
        }
    }

    private void initPlayer() {
        player = new MediaPlayer();
        mSurfaceView=(SurfaceView)__.get(R.id.surfaceview1);
        // This surface type only matters on old platform versions and is ignored where it is
        // deprecated.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // All three callbacks are empty; the player is bound to the holder inside play instead.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                       int arg3) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {

            }
        });
    }

    private void initEvents()
    {
        __.get("轻触退出").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Only a player that is playing saves its position. Otherwise isPlay stays as it was and
        // position keeps its earlier value.
        if(player!=null&&player.isPlaying()){
            //获取当前播放到的位置
            position = player.getCurrentPosition();
            //立即关闭Media
            player.stop();
            //恢复时重新播放
            isPlay=false;
        }
        super.onPause();
    }

    /**
     * reset returns the player to idle, which is required before setDataSource can be called again
     * after a stop.
     */
    private synchronized void play() {
        if (null != player) {
            try {
                Log.d("play:","");
                //重设Media
                player.reset();
                //将声音设置为系统默认的声音
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //数据源
                player.setDataSource(videoPath);
                Log.d("play:",videoPath);
                //设置用于显示媒体的surfaceholder。
                player.setDisplay(mSurfaceView.getHolder());
                //准备:进入prepared状态
                player.prepare();
                //开始播放
                player.start();
                // Resumes from the saved position; 0 means play from the start.
                if (position > 0) {
                    player.seekTo(position);
                }
            } catch (Exception e) {
            }
            // Sizing runs even when preparing failed, and any exception it throws is swallowed.
            try {
                setSurfaceViewSize();
            } catch (Exception e) {
            }
        }
    }

    /**
     *  添加函数用于调整SurfaceView的大小
     *  */
    public synchronized void setSurfaceViewSize() {
        // 取得视频的长度(width)跟高度(height)
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        // 按屏幕宽度缩放
        final float scale = (float) _screenWitdh / (float)player.getVideoWidth();

        // 调整surfaceView 的宽高
        mSurfaceView.setLayoutParams(
                new FrameLayout.LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale)));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player's resources, and nulling the field makes the null checks in
        // play and onPause skip it.
        if(player!=null){
            if(player.isPlaying()){
                //获取当前播放到的位置
                position = player.getCurrentPosition();
                //立即关闭Media
                player.stop();
            }
            player.release();
            player=null;
        }
    }

}
