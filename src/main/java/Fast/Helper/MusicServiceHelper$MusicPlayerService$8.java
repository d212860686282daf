package Fast.Helper;

import android.content.Intent;

// 定时广播当前播放进度
class ProgressTimerListener implements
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
		// Skipped while the seek bar is dragged so the broadcast position does not fight the user.
		if (!service.isChanging)
		{
			service.readTime();
			// While preparing the player has no valid position, so zeros are reported.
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
