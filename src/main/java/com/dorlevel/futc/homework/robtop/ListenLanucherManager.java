package com.dorlevel.futc.homework.robtop;

import android.content.Context;
import android.content.Intent;

/**
 * 前台应用监听（YtService）的开关。StopListen 让 YtService 停止检查前台应用，
 * 例如管理员账号登录或安装新版本之前。
 */
public class ListenLanucherManager {
    private static ListenLanucherManager instance;
    private final Context context;

    private ListenLanucherManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ListenLanucherManager getInstance(Context context) {
        if (instance == null) {
            instance = new ListenLanucherManager(context);
        }
        return instance;
    }

    /** 暂停监听 */
    public void StopListen() {
        Intent intent = new Intent(context, YtService.class);
        intent.setAction("stop");
        context.startService(intent);
    }
}
