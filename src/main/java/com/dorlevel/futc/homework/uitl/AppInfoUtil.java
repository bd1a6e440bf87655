package com.dorlevel.futc.homework.uitl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * 可下载的应用，以及前台应用的包名
 */
public class AppInfoUtil {
    /** 应用名称（也是下载后的文件名），与 urls 一一对应 */
    public static String[] appNames = {"WPS Office", "扇贝单词", "每日英语听力", "阿凡题"};
    /** 服务器上的安装包名（不含 .apk） */
    public static String[] urls = {"wps", "shanbaywords", "ting", "afanti"};
    /** 安装包所在目录 */
    public static String serverUrl = Const.WEB_URL + "uploadFile/app/";

    /**
     * Package of the app in front, or null if unknown. From API 22 on the system lists only this
     * app's own processes, so another app in front cannot be named: then "whitelist" is returned.
     */
    public static String getAppName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 22) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo p : processes) {
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return p.processName;
                    }
                }
            }
            return "whitelist";
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
