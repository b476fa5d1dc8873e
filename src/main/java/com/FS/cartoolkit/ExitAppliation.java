/*
 * Lazily creates one shared instance that collects the activities the app opens. getInstance is
 * synchronized, so concurrent first calls still share a single instance.
 */
package com.FS.cartoolkit;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存程序打开的Activity
 */
public class ExitAppliation {
	private static ExitAppliation instance;
	/**
	 * Activities are appended in the order they are added; nothing here removes them.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitAppliation() {
	}

	public static synchronized ExitAppliation getInstance() {
		if (instance == null) {
			instance = new ExitAppliation();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
