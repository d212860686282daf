// Stand-in for JPush's JPushInterface (push service, not rebuilt): keeps what it is told, the alias and
// tags this device is pushed to, whether push is stopped and whether the app is in the foreground.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static String alias = null;
	private static Set<String> tags = null;
	private static boolean stopped = false;
	private static boolean resumed = false;

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
			tags = newTags;
		}
		// Called back at once with 0. JPush answers later, after asking its server.
		if (callback != null) {
			callback.gotResult(0, newAlias, newTags);
		}
	}

	public static synchronized void onResume(Context context) {
		resumed = true;
	}

	public static synchronized void onPause(Context context) {
		resumed = false;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	/** For tests: the alias last set, or null. */
	public static synchronized String getAlias() {
		return alias;
	}

	/** For tests: the tags last set, or null. */
	public static synchronized Set<String> getTags() {
		return tags;
	}

	/** For tests: whether stopPush was called. */
	public static synchronized boolean isStopped() {
		return stopped;
	}

	/** For tests: whether onResume came after the last onPause. */
	public static synchronized boolean isResumed() {
		return resumed;
	}

	/** For tests: nothing set, push running, app not resumed. */
	public static synchronized void reset() {
		alias = null;
		tags = null;
		stopped = false;
		resumed = false;
	}
}
