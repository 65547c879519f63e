/*
 * Static helpers only. isAppIsInBackground asks ActivityManager for the running processes and
 * reports background unless one at foreground importance lists this app's package.
 */
package com.ce.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Helpers shared by the SDK and the app.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * True when no process of this app runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list, or no match in it, counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only processes at foreground importance count; a null package list is skipped.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
