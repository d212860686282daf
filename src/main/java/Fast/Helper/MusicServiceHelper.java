/*
 * Plays a track list kept in a SQLite table through a service that the header comment registers in
 * its own process, and reports playback back to the caller. MusicServiceHelper edits the table
 * through MusicDAL and sends commands to the service: as startService intents carrying a "control"
 * code, or as MusicService_ACTION broadcasts for seeking. MusicPlayerService reads the same table,
 * chooses a track, streams remote URLs through a local HttpGetProxy, and plays them on one static
 * MediaPlayer, while two timers broadcast progress and lyric index on Music_ACTION.
 * MediaPlayerServiceReceiver turns those broadcasts into MusicPlayServiceListener callbacks, and
 * broadcasts that arrive while no listener is set are dropped, apart from the track index.
 */
package Fast.Helper;

import Fast.Config.AppConfig;
import Fast.SQLite.DbKEY;
import Fast.SQLite.DbModel;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

/*
 * <br>
 * <br>1.简易音频播放服务信息
 * <br>2.简易音频播放服务音频缓存
 * <br>3.简易音频服务辅助类
 * <br>4.在使用时需要在注册一个service<br>
		        <service android:name="Fast.Helper.MusicServiceHelper$MusicPlayerService"  android:process=":MusicService"></service>

 *
 */
public class MusicServiceHelper {
	private final String TAG = "MusicServiceHelper";
	private Context mContext;
	private MusicDAL mMusicDal;
	/**
	 * Service class that receives every command intent; it must be the class registered for the
	 * service in the manifest.
	 */
	private Class<?> mMusicService;
	private MediaPlayerServiceReceiver mReceiver;
	private MusicPlayServiceListener mListener;
	/**
	 * Position in mModes that changeMode uses next when it is called without an explicit mode.
	 */
	private int mModeIndex = 0;
	/**
	 * Copied from each GET_SERVICE_INFO broadcast by MediaPlayerServiceReceiver, so it lags behind
	 * the service until the next status broadcast arrives.
	 */
	private int mMusicIndex = 0;
	/**
	 * The order changeMode cycles through; MODE_NON is left out, so cycling never gets back to it.
	 */
	private final int[] mModes = new int[] { ConstUtil.MODE_SINGLE_LOOP,
			ConstUtil.MODE_ALL_LOOP, ConstUtil.MODE_SEQUENCE,
			ConstUtil.MODE_RANDOM };

	public MusicServiceHelper(Context ctx, Class<?> musicService) {
		mContext = ctx;
		mMusicDal = new MusicDAL(mContext);
		mMusicService = musicService;
		// Starting the service here runs its onCreate, which registers its seek receiver and opens
		// its MusicDAL, before any play command arrives.
		mContext.startService(new Intent(mContext, mMusicService)); // 启动服务进程
		mReceiver = new MediaPlayerServiceReceiver();
		// Must be balanced by destroy(); otherwise the receiver leaks with the context.
		// Android 13+ needs to know that only this app (the service's process) sends to it
		if (Build.VERSION.SDK_INT >= 33)
			mContext.registerReceiver(mReceiver, new IntentFilter(
					ConstUtil.Music_ACTION), Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(mReceiver, new IntentFilter(
					ConstUtil.Music_ACTION));
	}

	/**
	 * 音乐列表为空时才写入音乐信息
	 * 
	 * @param models
	 */
	public void loadMusicInfo(ArrayList<MusicInfo> models) {
		// The "id>=0" condition is how every method here selects the whole track list.
		ArrayList<MusicInfo> musics = mMusicDal.where("id>=0");
		// Models are only written into an empty table, so calling this again with a different list
		// leaves the stored tracks as they are.
		if (musics.size() == 0) {
			mMusicDal.saveAll(models);
		}
	}

	public void addAllMusic(ArrayList<MusicInfo> models) {
		mMusicDal.saveAll(models);
	}

	public void addMusic(MusicInfo model) {
		mMusicDal.save(model);
	}

	public void removeAllMusic() {
		mMusicDal.deleteWhere("id>=0");
	}

	/**
	 * The index refers to the order that where("id>=0") returns, but the delete matches on
	 * song_name, so every row sharing that name goes. An index outside the list does nothing.
	 */
	public void removeMusic(int music_index) {
		ArrayList<MusicInfo> musics = mMusicDal.where("id>=0");
		if (music_index >= 0 && music_index < musics.size()) {
			String songName = musics.get(music_index).song_name;
			// 转义单引号，避免拼接SQL出错
			String escapedName = songName == null ? null : songName.replace("'", "''");
			mMusicDal.deleteWhere("song_name='"
					+ escapedName + "'");
		}
	}

	public ArrayList<MusicInfo> getMusicList() {
		return mMusicDal.where("id>=0");
	}

	public int getMusicIndex() {
		// The index that the service last reported; the service runs in its own process.
		return mMusicIndex;
	}

	/**
	 * A positive mode is sent unchanged and leaves the cycle position alone. A mode of zero or
	 * less sends the next entry of mModes: if mModeIndex is 3 it sends MODE_RANDOM and becomes 4,
	 * and the next call resets it to 0 and sends MODE_SINGLE_LOOP.
	 */
	public void changeMode(int mode) {
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_MODE);
		if (mode > 0) {
			intent.putExtra("value", mode);
		} else {
			mModeIndex = mModeIndex >= 4 ? 0 : mModeIndex;
			intent.putExtra("value", mModes[mModeIndex]);
			mModeIndex++;
		}
		mContext.startService(intent);
	}

	public void play() {
		// 如果第一次开启，就初始化后播放第0首，如果音乐暂停状态就恢复，如果是播放状态则不处理
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_PLAY);
		mContext.startService(intent);
	}

	/**
	 * The service clamps the index into the list, so 99 on a three-track list plays track 2 and -5
	 * plays track 0.
	 */
	public void play(int music_index) {
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_PLAY);
		intent.putExtra("music_index", music_index);
		mContext.startService(intent);
	}

	public void pause() {
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_PAUSE);
		mContext.startService(intent);
	}

	/**
	 * The service decrements its own index and clamps it, so on track 0 this replays track 0.
	 */
	public void previous() {
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_PREVIOUS);
		mContext.startService(intent);
	}

	/**
	 * The service increments its own index and clamps it, so on the last track this replays the
	 * last track.
	 */
	public void next() {
		Intent intent = new Intent(mContext, mMusicService);
		intent.putExtra("control", ConstUtil.STATE_NEXT);
		mContext.startService(intent);
	}

	/**
	 * 跳转到指定播放位置
	 * 
	 * @param progress
	 */
	public void seekTo(int progress) {
		// Sent as a broadcast straight to the service's receiver, which seeks only while the state
		// is STATE_PLAY. The value goes to MediaPlayer.seekTo, so it is a position in
		// milliseconds.
		Intent seekToIntent = new Intent(ConstUtil.MusicService_ACTION);
		seekToIntent.putExtra("control", ConstUtil.STATE_PROGRESS_SEEK_STOP);
		seekToIntent.putExtra("value", progress);
		mContext.sendBroadcast(seekToIntent);
	}

	/**
	 * seekBar触发通知
	 */
	public void seekToNotify() {
		// Sets the service's isChanging flag, which stops progress broadcasts so a dragged seek
		// bar is not overwritten; seekTo clears the flag. Call this when a drag starts and seekTo
		// when it ends.
		Intent seekToIntent = new Intent(ConstUtil.MusicService_ACTION);
		seekToIntent.putExtra("control", ConstUtil.STATE_PROGRESS_SEEK_START);
		mContext.sendBroadcast(seekToIntent);
	}

	/**
	 * 设置播放信息监听
	 * 
	 * @param listener
	 */
	public void setMusicPlayServiceListener(MusicPlayServiceListener listener) {
		mListener = listener;
	}

	/**
	 * 释放
	 */
	public void destroy() {
		// Only the receiver is unregistered, and the service keeps running. The null check makes a
		// second call do nothing.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	//=====================================================
	//
	//                      内 部 类
	//
	//=====================================================
	public static class MusicInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Key column for DbModel; both sides select rows with id>=0.
		 */
		@DbKEY
		public int id = 0;
		public String song_name = "";
		public String media_url = "";
		/**
		 * When non-empty, this is handed directly to MediaPlayer and no proxy is started.
		 */
		public String media_path = "";
		/**
		 * readLyricList replaces ".mp3" with ".lrc" in this path before opening it.
		 */
		public String lyric_path = "";
		public long duration = 0;
		public long len = 0;
		public String tag = "";
		public int current = -1;
	}

	public static class MusicProgress {
		public int valueProgress = 0;
		public int maxProgress = 0;
		public int bufferProgress = 0;
	}

	/**
	 * 播放辅助类
	 * 
	 * 
	 */
	public static class ConstUtil {
		/**
		 * Music_ACTION carries service-to-helper broadcasts and MusicService_ACTION carries
		 * helper-to-service broadcasts. Command codes sit in 0x1xx, progress and mode codes in
		 * 0x2xx, play modes in 0x3xx, and the status report in 0x4xx.
		 */
		public static final String  Music_ACTION        	   = "Music_ACTION";
		public static final String  MusicService_ACTION    	   = "MusicService_ACTION";	
		public static final int   	STATE_NON   			   = 0x100;
		public static final int 	STATE_PREPARE			   = 0x101;    // 0x100+0x001
		public static final int 	STATE_PLAY    			   = 0x102;    // 0x100+0x002
		public static final int 	STATE_PAUSE   			   = 0x103;    // 0x100+0x003
		public static final int 	STATE_STOP    			   = 0x104;    // 0x100+0x004
		public static final int 	STATE_PREVIOUS 			   = 0x105;    // 0x100+0x005
		public static final int 	STATE_NEXT    			   = 0x106;    // 0x100+0x006
		public static final int     STATE_BUFFER  			   = 0x201;    // 0x200+0x001
		public static final int     STATE_PROGRESS 			   = 0x202;    // 0x200+0x002
		public static final int     STATE_PROGRESS_SEEK_START  = 0x203;    // 0x200+0x003
		public static final int     STATE_PROGRESS_SEEK_STOP   = 0x204;    // 0x200+0x004
		public static final int     STATE_LYRIC   			   = 0x205;    // 0x200+0x005
		public static final int     STATE_MODE    			   = 0x206;    // 0x200+0x006
		public static final int     GET_SERVICE_INFO           = 0x401;    // 0x400+0x001
		// modes
		public static final int     MODE_NON                   = 0x300;    // 单次模式
		public static final int     MODE_SINGLE_LOOP           = 0x301;    // 单曲循环
		public static final int     MODE_ALL_LOOP              = 0x302;    // 列表循环
		public static final int     MODE_SEQUENCE              = 0x303;    // 顺序播放
		public static final int     MODE_RANDOM            	   = 0x304;    // 随机播放
	}

	/**
	 * 歌词管理器
	 * 
	 * 
	 */
	public static class LyricContent {
		private String lrcStr;
		/**
		 * Milliseconds from the start of the track, as computed by time2Str.
		 */
		private int lrcTime;

		public String getLrcStr() {
			return lrcStr;
		}

		public void setLrcStr(String lrcStr) {
			this.lrcStr = lrcStr;
		}

		public int getLrcTime() {
			return lrcTime;
		}

		public void setLrcTime(int lrcTime) {
			this.lrcTime = lrcTime;
		}

	}

	public static class LyricProcess {

		// 读取歌词列表
		public static ArrayList<LyricContent> readLyricList(String path) {
			// An empty list comes back for a null or empty path, a missing file, or a file with no
			// usable lines.
			ArrayList<LyricContent> lyricList = new ArrayList<LyricContent>();
			if (!"".equals(path) && path != null) {
				File f = new File(path.replace(".mp3", ".lrc"));
				if (f.exists()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
						InputStreamReader isr = new InputStreamReader(fis,
								"utf-8");
						BufferedReader br = new BufferedReader(isr);
						String s = "";
						while ((s = br.readLine()) != null) {
							// "[01:02.34]Hello" becomes "01:02.34@Hello" and splits into the time
							// and the text. A tag with no text after it gives one part, because
							// split drops the trailing empty string, so the line is skipped.
							String[] splitLrcData = s.replace("[", "")
									.replace("]", "@").split("@");
							if (splitLrcData.length > 1) {
								LyricContent temp = new LyricContent();
								temp.setLrcStr(splitLrcData[1]);
								int lrcTime = time2Str(splitLrcData[0]);
								temp.setLrcTime(lrcTime);
								lyricList.add(temp);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return lyricList;
		}

		// 解析歌词时间
		private static int time2Str(String timeStr) {
			// "01:02.34" becomes "01.02.34" and then "01@02@34", giving minute 1, second 2 and
			// hundredths 34. That yields (60 + 2) * 1000 + 34 * 10 = 62340 ms. A time with fewer
			// than three parts throws, and readLyricList catches it.
			String[] timeData = timeStr.replace(":", ".").replace(".", "@")
					.split("@");
			int minute = Integer.parseInt(timeData[0]);
			int second = Integer.parseInt(timeData[1]);
			int millisecond = Integer.parseInt(timeData[2]);
			int currentTime = (minute * 60 + second) * 1000 + millisecond * 10;
			return currentTime;
		}
	}

	public static class MusicDAL extends DbModel<MusicInfo> {
		public MusicDAL(Context ctx) {
			super(ctx);
		}
	}

	public static class MusicPlayerService extends Service {

		private static final String TAG = "MusicPlayerService";
		private MusicSercieReceiver mReceiver;

		public interface CacheListener {
			void onReady(String path);
		}

		/**
		 * Static so the timer listeners see the same index and player.
		 */
		static MusicDAL mMusicDAL;
		/**
		 * Static so that the timer listeners and later instances in the same process see the same
		 * index.
		 */
		static int mMusicIndex = 0;
		private ArrayList<LyricContent> mLyricList = null;
		private static TimerHelper mTimer;
		private static TimerHelper mTimerLyric;
		static MediaPlayer mMediaPlayer = null;
		int mCurrentPosition = 0;
		int mDuration = 0;
		/**
		 * Moves through STATE_NON, STATE_PREPARE, STATE_PLAY, STATE_PAUSE and STATE_STOP as
		 * commands and player callbacks arrive.
		 */
		int mState = ConstUtil.STATE_NON;
		/**
		 * Read only when a track completes, to choose what plays next.
		 */
		int mMode = ConstUtil.MODE_NON;
		/**
		 * Set between a seek-start and a seek-stop broadcast; while it is true,
		 * ProgressTimerListener sends nothing.
		 */
		boolean isChanging = false;
		private Thread proxyThread = null;
		private String MUSIC_CACHE_DIR = "musicTemp";
		HttpGetProxy proxy;
		/**
		 * Makes proxy threads start their proxies one at a time; the service monitor, taken inside
		 * it, guards the proxy field.
		 */
		private final Object proxyLock = new Object();
		public Object objLock = new Object();

		@Override
		public IBinder onBind(Intent intent) {
			// Commands arrive only through startService and broadcasts, so binding is not
			// supported.
			return null;
		}

		public MusicPlayerService() {
			mLyricList = new ArrayList<LyricContent>();
			mReceiver = new MusicSercieReceiver();
		}

		@Override
		public void onCreate() {
			super.onCreate();

			IntentFilter filter = new IntentFilter();
			// The same string as ConstUtil.MusicService_ACTION, which seekTo and seekToNotify
			// send.
			filter.addAction("MusicService_ACTION");
			if (Build.VERSION.SDK_INT >= 33)
				registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(mReceiver, filter);

			mMusicDAL = new MusicDAL(MusicPlayerService.this);
			Log.d(TAG, "MusicPlayerService --> create");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Commands without a "control" extra, and the null intent of a sticky restart, fall
			// through the switch and only trigger a status broadcast.
			int control = intent == null ? -1 : intent.getIntExtra("control", -1);
			switch (control) {
			case ConstUtil.STATE_PLAY:
				// An index of -1 means the play() overload without an index was called.
				int music_index = intent.getIntExtra("music_index", -1);
				if (music_index != -1) {
					// 切换播放
					play(music_index);
				} else {
					// A paused track resumes in place, and a playing track is left alone. Any
					// other state, including STATE_PREPARE, starts the list again: play(-1) clamps
					// to track 0.
					if (mState == ConstUtil.STATE_PAUSE) {
						mState = ConstUtil.STATE_PLAY;
						if (mMediaPlayer != null)
							mMediaPlayer.start();
					} else {
						// 首次播放
						if (mState != ConstUtil.STATE_PLAY)
							play(music_index);
					}
				}
				break;
			case ConstUtil.STATE_PAUSE:
				if (mState == ConstUtil.STATE_PLAY) {
					mState = ConstUtil.STATE_PAUSE;
					if (mMediaPlayer != null)
						mMediaPlayer.pause();
				}
				break;
			case ConstUtil.STATE_STOP:
				if (mState == ConstUtil.STATE_PLAY
						|| mState == ConstUtil.STATE_PAUSE) {
					mState = ConstUtil.STATE_STOP;
					if (mMediaPlayer != null)
						mMediaPlayer.stop();
				}
				break;
			case ConstUtil.STATE_PREVIOUS:
				// play() clamps the decremented index, so the static mMusicIndex ends up back in
				// range.
				play(--mMusicIndex);
				break;
			case ConstUtil.STATE_NEXT:
				play(++mMusicIndex);
				break;
			case ConstUtil.STATE_MODE:
				mMode = intent.getIntExtra("value", 0);
				break;
			}

			// Every command, including unknown ones, ends with a status broadcast so the helper
			// can refresh its index and listener.
			sendServiceInfo();
			Log.d(TAG, "MusicPlayerService --> start[0x" + control + "]");

			return super.onStartCommand(intent, flags, startId);
		}

		/**
		 * 缓存音频文件至本地目录
		 * 
		 */
		private void runCacheMusic(final MusicInfo model,
				final CacheListener cacheListener) {
			String strCurrDir = AppConfig.get(this).getCurrAppDir() + "/"
					+ MUSIC_CACHE_DIR;
			// The cache folder is created even when a local media_path is played.
			FileHelper.MkDirs(strCurrDir);
			if (!"".equals(model.media_path)) {
				cacheListener.onReady(model.media_path);
			} else {
				if (model.media_url.indexOf("http://") != -1) {
					// Interrupts the earlier download thread and closes its proxy before starting
					// the new one.
					stopProxy();

					proxyThread = new Thread() {
						@Override
						public void run() {
							try {
								mMusicDAL.saving(model);
								HttpGetProxy newProxy;
								// One proxy starts at a time, so an earlier one gives up port 8080
								// before this one opens it.
								synchronized (proxyLock) {
									if (isInterrupted())
										return;
									newProxy = new HttpGetProxy(model, 8080,
											mMusicIndex);
									newProxy.setFakeMp3HeaderLen(39943);
									newProxy.init();
									synchronized (MusicPlayerService.this) {
										// A later track came while this one started: it stops here.
										if (isInterrupted()) {
											newProxy.closeProxy();
											return;
										}
										proxy = newProxy;
									}
								}
								// Runs on proxyThread, so for streamed tracks playMusicUrl is
								// called off the thread that handled the command; for local files
								// it is called on the calling thread.
								cacheListener.onReady(newProxy.getLocalURL());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					proxyThread.start();
				}
			}
		}

		/**
		 * Stops the download and the proxy, which gives up port 8080.
		 */
		private synchronized void stopProxy() {
			if (proxyThread != null) { // 停止正在下载的音频
				proxyThread.interrupt();
				proxyThread = null;
			}

			if (proxy != null) {
				// 释放代理
				proxy.closeProxy();
				proxy = null;
			}
		}

		/**
		 * 播放音乐
		 * 
		 * @param music_index
		 */
		final void play(int music_index) {
			// With an empty table the call returns before the index, lyrics or timers change.
			ArrayList<MusicInfo> musics = mMusicDAL.where("id>=0");
			if (musics.size() == 0)
				return;
			// Clamps into the list: with three tracks, 5 becomes 2 and -1 becomes 0.
			if (music_index <= 0)
				mMusicIndex = 0;
			else if (music_index >= musics.size())
				mMusicIndex = musics.size() - 1;
			else
				mMusicIndex = music_index;
			final MusicInfo model = musics.get(mMusicIndex);

			// Lyrics are loaded before the audio is requested, so the lyric timer already uses the
			// new list while the track prepares.
			mLyricList = LyricProcess.readLyricList(model.lyric_path);
			// The timers are created only the first time; later calls do nothing.
			playerTimer();

			runCacheMusic(model, new CacheListener() {
				@Override
				public void onReady(String path) {
					playMusicUrl(path);
				}
			});
		}

		/**
		 * 播放音频
		 * 
		 * @param music_url
		 *            音频路径
		 */
		final void playMusicUrl(String music_url) {
			// One static player is reused for every track; reset() brings it back to the idle
			// state, where setDataSource is accepted again.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
				mMediaPlayer.reset(); // 将MediaPlayer对象重置到刚刚创建的状态
			}
			try {
				mMediaPlayer.setDataSource(music_url);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what, int extra) {
								mMediaPlayer.reset();
								return false;
							}
						});

				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// The player starts once preparation finishes, unless the state is
								// STATE_PAUSE.
								if (mState != ConstUtil.STATE_PAUSE) {
									mState = ConstUtil.STATE_PLAY;
									mMediaPlayer.start();
								}
								sendServiceInfo();
							}
						});

				mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								sendServiceInfo();
							}
						});

				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// MODE_NON, the default, matches no case, so nothing is queued
								// after the track ends.
								switch (mMode) {
								case ConstUtil.MODE_SINGLE_LOOP:
									play(mMusicIndex);
									break;
								// ALL_LOOP goes round to the first track after the last; SEQUENCE
								// stops there (play() would clamp and repeat the last track).
								case ConstUtil.MODE_ALL_LOOP:
									// With three tracks on index 2, the increment gives 3, which
									// is not less than 3, so play(0) starts the list again.
									play(++mMusicIndex < mMusicDAL.where("id>=0").size() ? mMusicIndex : 0);
									break;
								case ConstUtil.MODE_SEQUENCE:
									if (mMusicIndex + 1 < mMusicDAL.where("id>=0").size()) {
										play(++mMusicIndex);
									} else {
										mState = ConstUtil.STATE_STOP;
										sendServiceInfo();
									}
									break;
								case ConstUtil.MODE_RANDOM:
									ArrayList<MusicInfo> musics = mMusicDAL.where("id>=0");
									int size = musics.size();
									// getRandomIndex(0) gives 0, and play() then returns because
									// the list is empty.
									play(getRandomIndex(size));
									break;
								}
							}
						});

				mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								return false;
							}
						});

				// prepareAsync returns at once; onPrepared fires later. Until then the state is
				// STATE_PREPARE and the progress timer reports zeros. An exception from any
				// earlier step skips these lines and leaves mState unchanged.
				mMediaPlayer.prepareAsync();
				mState = ConstUtil.STATE_PREPARE;
				sendServiceInfo();
			} catch (Exception e) {
			}
		}

		/**
		 * 通知当前播放信息
		 */
		final void sendServiceInfo() {
			// The status broadcast becomes onPlayInfo. The second broadcast always carries zeros,
			// so onPlayBuffer receives (0, 0).
			Intent infoGetIntent = new Intent(ConstUtil.Music_ACTION);
			infoGetIntent.putExtra("control", ConstUtil.GET_SERVICE_INFO);
			infoGetIntent.putExtra("state", mState);
			infoGetIntent.putExtra("mode", mMode);
			infoGetIntent.putExtra("music_index", mMusicIndex);
			sendBroadcast(infoGetIntent);

			Intent bufferIntent = new Intent(ConstUtil.Music_ACTION);
			bufferIntent.putExtra("control", ConstUtil.STATE_BUFFER);
			bufferIntent.putExtra("bufferProgress", 0);
			bufferIntent.putExtra("duration", 0);
			sendBroadcast(bufferIntent);
		}

		class MusicSercieReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// objLock makes each broadcast handled one at a time.
				synchronized (objLock) {
					int control = intent.getIntExtra("control", -1);
					switch (control) {
					case ConstUtil.STATE_PROGRESS_SEEK_START:
						// A seek that starts while the track is not playing is ignored, and
						// isChanging stays false.
						if (mState == ConstUtil.STATE_PLAY)
							isChanging = true;
						break;
					case ConstUtil.STATE_PROGRESS_SEEK_STOP:
						if (mState == ConstUtil.STATE_PLAY) {
							int value = intent.getIntExtra("value", 0);
							if (mMediaPlayer != null)
								mMediaPlayer.seekTo(value);
							isChanging = false;
						}
						break;
					}
				}
			}
		}

		/**
		 * 获取随机索引值
		 * 
		 * @param end
		 * @return
		 */
		protected int getRandomIndex(int end) {
			// 取0-size之间的随机数
			int index = (int) (Math.random() * end);
			return index;
		}

		/**
		 * 启动播放定时器
		 * 
		 * @return
		 */
		private boolean playerTimer() {
			// Timers are static, so one pair per process serves every track; each listener holds
			// the service instance that created it.
			if (mTimer == null) {
				mTimer = new TimerHelper();
				mTimer.setInterval(10);
				mTimer.setTimerListener(new ProgressTimerListener(this));
				mTimer.start();
			}

			if (mTimerLyric == null) {
				mTimerLyric = new TimerHelper();
				mTimerLyric.setInterval(100);
				mTimerLyric.setTimerListener(new LyricTimerListener(this));
				mTimerLyric.start();
			}
			return true;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			try {
				// Releasing the player and nulling the static fields lets a later service instance
				// in the same process build new ones.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			} catch (Exception ex) {
			}

			if (mTimer != null) {
				mTimer.stop();
				mTimer = null;
			}

			if (mTimerLyric != null) {
				mTimerLyric.stop();
				mTimerLyric = null;
			}

			stopProxy();

			if (mReceiver != null) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception ex) {
				}
			}
			Log.d(TAG, "MusicPlayerService --> start");
		}

		/**
		 * 读取当前音频播放持续时间和总时间
		 */
		final void readTime() {
			if (mMediaPlayer != null) {
				// Values update only while playing, so a paused track keeps reporting its last
				// position.
				if (mMediaPlayer.isPlaying()) {
					mCurrentPosition = mMediaPlayer.getCurrentPosition();
					mDuration = mMediaPlayer.getDuration();
				}
			}
		}

		/**
		 * 读取歌词索引值
		 * 
		 * @return
		 */
		final int lyricIndex() {
			// Returns the last line whose time is before the position. With times 1000, 5000 and
			// 9000, position 6000 gives 1, 500 gives 0 and 9500 gives 2. Before any reading,
			// position and duration are both 0, so the result is 0.
			int index = 0;
			if (mCurrentPosition < mDuration) {
				for (int i = 0; i < mLyricList.size(); i++) {
					if (i < mLyricList.size() - 1) {
						if (mCurrentPosition < mLyricList.get(i).getLrcTime()
								&& i == 0) {
							index = i;
						}
						if (mCurrentPosition > mLyricList.get(i).getLrcTime()
								&& mCurrentPosition < mLyricList.get(i + 1)
										.getLrcTime()) {
							index = i;
						}
					}
					if (i == mLyricList.size() - 1
							&& mCurrentPosition > mLyricList.get(i)
									.getLrcTime()) {
						index = i;
					}
				}
			}

			return index;
		}

		// 定时广播当前播放进度
		static class ProgressTimerListener implements
				TimerHelper.TimerListener
		{
			final MusicServiceHelper.MusicPlayerService service;

			ProgressTimerListener(
					MusicServiceHelper.MusicPlayerService musicPlayerService)
			{
				service = musicPlayerService;
			}

			@Override
			public void run()
			{
				// Skipping while a seek bar is being dragged keeps the bar from jumping back to
				// the playing position.
				if (!service.isChanging)
				{
					service.readTime();
					// During preparation the player's values belong to the previous track, so
					// zeros are reported instead.
					if (service.mState == MusicServiceHelper.ConstUtil.STATE_PREPARE)
					{
						service.mCurrentPosition = 0;
						service.mDuration = 0;
					}
					Intent progressIntent = new Intent(
							MusicServiceHelper.ConstUtil.Music_ACTION);
					progressIntent.putExtra("control",
							MusicServiceHelper.ConstUtil.STATE_PROGRESS);
					progressIntent.putExtra("currentPosition", service.mCurrentPosition);
					progressIntent.putExtra("duration", service.mDuration);
					service.sendBroadcast(progressIntent);
				}
			}
		}

		// 定时广播当前歌词索引
		static class LyricTimerListener implements
				TimerHelper.TimerListener
		{
			final MusicServiceHelper.MusicPlayerService service;

			LyricTimerListener(
					MusicServiceHelper.MusicPlayerService musicPlayerService)
			{
				service = musicPlayerService;
			}

			@Override
			public void run()
			{
				// Unlike the progress timer, this one keeps sending while a seek is in progress.
				service.readTime();
				Intent lyricIntent = new Intent(MusicServiceHelper.ConstUtil.Music_ACTION);
				lyricIntent.putExtra("control", MusicServiceHelper.ConstUtil.STATE_LYRIC);
				lyricIntent.putExtra("lyricIndex", service.lyricIndex());
				service.sendBroadcast(lyricIntent);
			}
		}
	}

	/**
	 * 简易媒体播放器接口
	 * 
	 * 
	 */
	public interface MusicPlayServiceListener {
		/**
		 * The model is looked up in the helper's own copy of the list using the index the service
		 * sent.
		 */
		public void onPlayInfo(MusicInfo model, int state, int mode);

		public void onPlayBuffer(int progress, int maxProgress);

		public void onPlayProgress(int progress, int maxProgress);

		public void onLyricIndex(int lyricIndex);
	}

	class MediaPlayerServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The index is saved before the listener check, so getMusicIndex stays current even
			// when no listener is set.
			if (intent.getIntExtra("control", -1) == ConstUtil.GET_SERVICE_INFO)
				mMusicIndex = intent.getIntExtra("music_index", mMusicIndex);
			if (mListener == null)
				return;

			int control = intent.getIntExtra("control", -1);
			switch (control) {
			case ConstUtil.GET_SERVICE_INFO:
				int state = intent.getIntExtra("state", -1);
				int mode = intent.getIntExtra("mode", -1);
				int music_index = intent.getIntExtra("music_index", -1);
				ArrayList<MusicInfo> musics = mMusicDal.where("id>=0");
				// A status report whose index falls outside the helper's list produces no
				// callback.
				if (music_index >= 0 && music_index < musics.size()) {
					MusicInfo info = musics.get(music_index);
					if (mListener != null) {
						mListener.onPlayInfo(info, state, mode);
					}
				}
				break;
			case ConstUtil.STATE_BUFFER:
				int bufferProgress = intent.getIntExtra("bufferProgress", -1);
				int duration = intent.getIntExtra("duration", -1);
				if (mListener != null) {
					mListener.onPlayBuffer(bufferProgress, duration);
				}
				break;
			case ConstUtil.STATE_PROGRESS:
				int currentPosition = intent
						.getIntExtra("currentPosition", -1);
				int max = intent.getIntExtra("duration", -1);
				if (mListener != null) {
					mListener.onPlayProgress(currentPosition, max);
				}
				break;
			case ConstUtil.STATE_LYRIC:
				int lyricIndex = intent.getIntExtra("lyricIndex", -1);
				if (mListener != null) {
					mListener.onLyricIndex(lyricIndex);
				}
				break;
			}

		}
	}
}
