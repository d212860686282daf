/*
 * Wraps java.util.Timer to call a listener repeatedly: start schedules a fresh timer, pause
 * suppresses callbacks while it keeps ticking, and stop cancels it and clears the pause.
 */
package Fast.Helper;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
	
	public static interface TimerListener {
		public void run();
	}
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int mInterval = 1000;// 默认一秒

	private boolean isRunning = false;
	private boolean isPause = false;
	private TimerListener mListener;
	private Object tag = "";

	public TimerHelper() {

	}

	public TimerHelper(int interval) {
		mInterval = interval;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public Object getTag(){
		return this.tag;
	}

	// 设置提醒时间 单位是毫秒
	public void setInterval(int interval) {
		mInterval = interval;
	}

	public void setTimerListener(TimerListener timerListener) {
		mListener = timerListener;
	}

	public void start() {
		// Cancelling first lets start act as a restart that picks up the current interval and
		// leaves pause.
		stop();
		if (!isRunning) {
			isRunning = true;
			mTimer = new Timer();
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (mListener != null && !isPause) {
						mListener.run();
					}
				}
			};
			// Delay 0: the listener runs at once, then every mInterval ms on the Timer's own
			// thread, not the caller's.
			mTimer.schedule(mTimerTask, 0, mInterval);
		}
	}

	public void stop() {
		if (isRunning) {
			mTimer.cancel();
			isRunning = false;
		}
		isPause = false;
	}

	public void pause() {
		isPause = true;
	}
	
}
