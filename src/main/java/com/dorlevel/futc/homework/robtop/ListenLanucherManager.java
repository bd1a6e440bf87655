/*
 * Holds a single instance that starts or stops YtService's checking of the foreground app. Each
 * call sends YtService an Intent whose action says what to do.
 */
package com.dorlevel.futc.homework.robtop;

import android.content.Context;
import android.content.Intent;

/**
 * 前台应用监听（YtService）的开关。StartListen 让 YtService 开始检查前台应用，
 * StopListen 让它停止，例如安装新版本之前；下载框关闭后再恢复。
 */
public class ListenLanucherManager {
    private static ListenLanucherManager instance;
    private final Context context;

    private ListenLanucherManager(Context context) {
        // The application context is kept where available, so the singleton does not hold on to
        // the activity that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized ListenLanucherManager getInstance(Context context) {
        if (instance == null) {
            instance = new ListenLanucherManager(context);
        }
        return instance;
    }

    /** 开始（恢复）监听 */
    public void StartListen() {
        Intent intent = new Intent(context, YtService.class);
        // startService delivers the action to a service that is already running as well as to a
        // new one; the stop request below works the same way.
        intent.setAction("run");
        context.startService(intent);
    }

    /** 暂停监听 */
    public void StopListen() {
        Intent intent = new Intent(context, YtService.class);
        intent.setAction("stop");
        context.startService(intent);
    }
}
