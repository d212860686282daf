/*
 * Posts one notification with a custom RemoteViews layout. The setters only store values; show()
 * assembles the notification from them, adds a channel on Android 8 and later, and posts it under
 * a fixed id, so each show replaces the last one. clear cancels it.
 */
package Fast.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.beltadex.R;

import java.util.Date;

/**
 * 
 * App notify helper
 * 
 * 
 */
public class NotifyHelper {
	/**
	 * A fixed id, so every show() replaces the previous notification and clear() removes it.
	 */
	private final static int NOTIFICATION_FLAG = 1;
	private NotificationManager mManager;
	private long mWhen;

	/**
	 * Used both as the small icon and in the layout's image view, so setIcon should come before
	 * show().
	 */
	private int mIcon = -1;
	private String mTitle = "";
	private String mContent = "";
	private Class<?> mClassActivity = null;
	/**
	 * Passed to PendingIntent.getActivity as the request code.
	 */
	private int mAppName = -1;
	private Uri mSound = null;
	private boolean isVibrate = false;

	private Context mContext;

	public NotifyHelper(Context context) {
		mContext = context;
		mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Defaults to the time the helper was built, not the time show() runs.
		mWhen = System.currentTimeMillis();
		mTitle = "您有新短消息，请注意查收";
		mContent = "您有新短消息，请注意查收";
	}

	public void setAppName(int appName) {
		mAppName = appName;
	}

	public void setIcon(int drawable_id) {
		mIcon = drawable_id;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setClassActivity(Class<?> classActivity) {
		mClassActivity = classActivity;
	}

	public void setWhen(long when) {
		mWhen = when;
	}

	public void setWhen(Date when) {
		mWhen = when.getTime();
	}

	public void setSound(int raw_sound) {
		// Builds an android.resource URI from the package name and the raw resource id.
		mSound = Uri.parse("android.resource://" + mContext.getPackageName()
				+ "/" + raw_sound);
	}

	public void openVibrate() {
		isVibrate = true;
	}

	/**
	 * 显示通知
	 */
	public void show() {
		Notification myNotify = new Notification();
		myNotify.icon = mIcon;
		myNotify.tickerText = mTitle;
		myNotify.when = mWhen;
		myNotify.flags = Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除
		if (isVibrate)
			myNotify.vibrate = new long[] { 200, 200, 200, 200 };
		if (mSound != null)
			myNotify.sound = mSound;
		else
			myNotify.defaults = Notification.DEFAULT_SOUND;

		// Without an activity class, the intent carries only the MAIN action.
		Intent intent = new Intent("android.intent.action.MAIN");
		if (mClassActivity != null)
			intent = new Intent(mContext, mClassActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				mAppName, intent, PendingIntent.FLAG_UPDATE_CURRENT
				| PendingIntent.FLAG_IMMUTABLE); // Android 12+ refuses one without a mutability flag
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.fast_helper_notifyhelper);
		rv.setTextViewText(R.id.content, mContent);
		rv.setTextViewText(R.id.title, mTitle);
		rv.setImageViewResource(R.id.icon, mIcon);
		myNotify.contentView = rv;
		myNotify.contentIntent = contentIntent;

		// Android 8+ shows a notification only on a channel
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists does not add a second one, so calling
			// show() repeatedly is fine.
			mManager.createNotificationChannel(new NotificationChannel("NotifyHelper", "通知", NotificationManager.IMPORTANCE_DEFAULT));
			// Converts the notification built from fields into a Builder so the channel id can be
			// set.
			myNotify = Notification.Builder.recoverBuilder(mContext, myNotify).setChannelId("NotifyHelper").build();
		}
		mManager.notify(NOTIFICATION_FLAG, myNotify);
	}

	public void clear() {
		mManager.cancel(NOTIFICATION_FLAG);
	}

}
