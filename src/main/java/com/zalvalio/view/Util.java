package com.zalvalio.view;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The shared list of open screens that register themselves here.
 */
public class Util {
	private static Util instance;
	private List<Activity> activityList = new LinkedList<Activity>();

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
	}

}
