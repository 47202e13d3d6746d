/*
 * Tells whether the app is in the foreground by scanning the running processes that
 * ActivityManager reports for one named like the package.
 */
package com.dalvivo.actibook.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * State of the app.
 */
public class AppUtil {

	/**
	 * Returns true if the app's process is in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package counts, so not a separate ":name"
			// process, and only IMPORTANCE_FOREGROUND counts, so an app that is visible but not
			// focused gives false.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
