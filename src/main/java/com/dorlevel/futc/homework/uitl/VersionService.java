/*
 * Shows the progress of a new-version download as notification 0 by polling the shared
 * Const.loading_process every 500 ms on the main thread. onCreate puts the NotificationManager
 * into a static field and, on Android O and later, registers the low-importance channel the
 * builder posts to. onStartCommand restarts the poll loop. Each tick rebuilds the notification: -1
 * ends it as failed, 100 or more ends it as finished, and any other value shows a determinate bar.
 * Both end states stop the service.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * 新版本下载的通知栏进度（下载由 DownVersion 完成，进度在 Const.loading_process）
 */
public class VersionService extends Service {
    /**
     * Channel id used by every builder; on O and later it has to match the channel created in
     * onCreate.
     */
    private static final String CHANNEL = "version";
    /** 通知 id 为 0 */
    public static NotificationManager notificationMrg;
    /**
     * Created while the service is constructed on the main thread, so each poll runs on the main
     * looper.
     */
    private Handler handler = new Handler();

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            int process = Const.loading_process;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(VersionService.this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOnlyAlertOnce(true);
            // Example: 37 shows "37%" with the bar at 37 of 100, marked ongoing so it can't be
            // swiped away; -1 and 100 give a plain notification that clears when tapped.
            if (process == -1) {
                builder.setContentTitle("新版本下载失败").setAutoCancel(true);
            } else if (process >= 100) {
                builder.setContentTitle("新版本下载完成").setAutoCancel(true);
            } else {
                builder.setContentTitle("正在下载新版本").setContentText(process + "%")
                        .setProgress(100, process, false).setOngoing(true);
            }
            // The same id each tick updates the one notification in place, and setOnlyAlertOnce
            // keeps the updates silent.
            notificationMrg.notify(0, builder.build());
            if (process == -1 || process >= 100) {
                stopSelf();
            } else {
                // Re-posts itself; the loop ends only on an end state or when onDestroy removes
                // it.
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationMrg.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a second start from running two poll loops side by side.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending poll so it never runs after the service is gone.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
