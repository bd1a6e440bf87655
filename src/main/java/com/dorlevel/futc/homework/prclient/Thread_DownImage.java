/*
 * Runs a looper thread whose Handler is registered with TuringServer as the watcher. It launches
 * ScreenPushActivity1 when a "101" command arrives while that screen is closed and an app context
 * is available.
 */
package com.dorlevel.futc.homework.prclient;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.socket.TuringServer;
import com.dorlevel.futc.homework.uitl.pubFunc;

import java.util.Date;

/**
 * 推屏守候：推屏界面未打开时接收教师机的推屏指令，收到 "101"（显示图片）就打开推屏界面
 * ScreenPushActivity1，之后的指令由该界面自己接收。
 */
public class Thread_DownImage extends Thread {

    public Thread_DownImage() {
        super("Thread_DownImage");
        // As a daemon it does not keep the process alive by itself.
        setDaemon(true);
    }

    @Override
    public void run() {
        // The looper must be prepared before the Handler is created, so the Handler binds to this
        // thread and handleMessage runs here.
        Looper.prepare();
        TuringServer.setWatcher(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Checking that insta is null keeps a second push screen from opening while one is
                // already shown.
                if (msg.what == 138 && "101".equals(msg.getData().getString("code"))
                        && ScreenPushActivity1.insta == null && pubFunc.context != null) {
                    // The launch time is stored in Keys.erval before the screen starts.
                    Keys.erval = new Date().getTime();
                    Intent intent = new Intent(pubFunc.context, ScreenPushActivity1.class);
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pubFunc.context.startActivity(intent);
                }
            }
        });
        Looper.loop();
    }
}
