/*
 * Moves the activity's task to the front unless a running process whose name equals the app's
 * package name is already at foreground importance.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统相关
 */
public class SystemHelper {

    /** 本应用不在前台时把 activity 所在任务切回前台 */
    public static void setTopApp(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the check is then skipped and the task is moved
        // to the front anyway.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(activity.getPackageName())
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return;
                }
            }
        }
        // With MOVE_TASK_NO_USER_ACTION the move does not count as a user action, so
        // onUserLeaveHint is not called.
        am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }
}
