/*
 * Answers a request to view the student's screen. Without an activity it broadcasts a failure
 * reply at once. Otherwise it hands the activity to the shared upload thread, which captures and
 * replies on its own.
 */
package com.dorlevel.futc.homework.prclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlevel.futc.homework.uitl.Const;

/**
 * 指令 008（教师要看学生屏幕）：本应用在前台时（activity 不为 null）把它交给上传线程截屏上传；
 * 应用在后台时回复 009 result 2。
 */
public class NetTask5Thread extends Thread {
    private final Context service;
    private final Activity activity;

    public NetTask5Thread(Context service, Activity activity) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity == null) {
            // The broadcast carries the 009 reply with result 2 and an empty filename.
            Intent intent = new Intent("action_activity_send_message");
            intent.putExtra("intent_name_send_content", "009{\"accounts\":\"" + Const.accounts
                    + "\",\"result\":2,\"filename\":\"\"}");
            service.sendBroadcast(intent);
            return;
        }
        // Constructing a SocketHelper registers it in Command and starts the upload thread if none
        // exists yet, so sThread_UpImage is set after this.
        if (Command.sThread_UpImage == null) {
            new SocketHelper();
        }
        // The upload thread reads mScreenActivity when it dequeues the request, so a later
        // assignment before then would be the one captured.
        Command.sThread_UpImage.mScreenActivity = activity;
        Command.sThread_UpImage.request(service);
    }
}
