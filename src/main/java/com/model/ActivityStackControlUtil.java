/*
 * Records open activities in a static list so the whole program can be finished at once.
 */
package com.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭。
 */
public class ActivityStackControlUtil {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有界面
	public static void finishProgram() {
		// Iterates over a copy so the list may change while activities are finishing.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied afterwards so finished activities are no longer held.
		activityList.clear();
	}
}
