package Fast.Helper;

import android.content.Intent;

// 定时广播当前歌词索引
class LyricTimerListener implements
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
		// Refreshes position before computing the index so it matches current playback.
		service.readTime();
		Intent lyricIntent = new Intent(MusicServiceHelper.ConstUtil.Music_ACTION);
		lyricIntent.putExtra("control", MusicServiceHelper.ConstUtil.STATE_LYRIC);
		lyricIntent.putExtra("lyricIndex", service.lyricIndex());
		service.sendBroadcast(lyricIntent);
	}
}
