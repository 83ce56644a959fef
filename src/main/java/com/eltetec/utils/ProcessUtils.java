/*
 * Tells whether the current process is the app's main process by finding its pid among running
 * processes and comparing that entry's name with the application's default process name; an
 * unlisted pid gives false.
 */
package com.eltetec.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    public static boolean isRunningInMainProcess(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String applicationProcessName = context.getApplicationInfo().processName;

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (pid == appProcess.pid) {
                return applicationProcessName.equals(appProcess.processName);
            }
        }

        return false;
    }
}
