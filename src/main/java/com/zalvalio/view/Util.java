/*
 * Keeps a process-wide list of activities: getInstance creates the one instance on first use, and
 * addActivity appends an activity and, on its first call only, hooks the application's lifecycle
 * callbacks so that each destroyed activity leaves the list again.
 */
package com.zalvalio.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * The shared list of open screens that register themselves here.
 */
public class Util {
	private static Util instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private boolean callbacksRegistered;

	private Util() {
	}

	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
		// The flag registers the hook once for the whole list, and later adds rely on that first
		// registration.
		if (!callbacksRegistered) {
			callbacksRegistered = true;
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity a, Bundle b) {}
				public void onActivityStarted(Activity a) {}
				public void onActivityResumed(Activity a) {}
				public void onActivityPaused(Activity a) {}
				public void onActivityStopped(Activity a) {}
				public void onActivitySaveInstanceState(Activity a, Bundle b) {}
				public void onActivityDestroyed(Activity a) {
					activityList.remove(a);
				}
			});
		}
	}

}
