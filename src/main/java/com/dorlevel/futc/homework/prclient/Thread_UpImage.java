/*
 * Processes screen-upload requests one at a time from a queue. For each request it captures
 * mScreenActivity on the UI thread, writes a JPEG, uploads it over FTP and broadcasts a 009 reply
 * through the queued context. The activity is read when the request is processed, not when it is
 * queued.
 */
package com.dorlevel.futc.homework.prclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 上传学生屏幕：mScreenActivity 是当前显示的界面（各界面 onResume 时登记）。
 * 每个请求截一次该界面，存成 JPEG，经 FTP 传到教师机根目录，再用 009 回复
 * {"accounts","result"(1 成功/2 失败),"filename"}。
 */
public class Thread_UpImage extends Thread {
    /**
     * Written by other threads and read once per request when the capture begins.
     */
    public Activity mScreenActivity;
    private final LinkedBlockingQueue<Context> requests = new LinkedBlockingQueue<Context>();

    public Thread_UpImage() {
        super("Thread_UpImage");
        setDaemon(true);
    }

    /** 请求上传一次当前屏幕，结果用 replyTo 发出。 */
    public void request(Context replyTo) {
        // The queue is unbounded, so offer never blocks the caller.
        requests.offer(replyTo);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            Context replyTo;
            try {
                // take blocks until a request arrives; an interrupt ends the loop.
                replyTo = requests.take();
            } catch (InterruptedException e) {
                break;
            }
            String path = capture(mScreenActivity);
            boolean ok = false;
            if (path != null) {
                // The one-element array lets the listener write a result. ok holds only what the
                // listener has set by the time upload_out returns, and stays false otherwise.
                final boolean[] result = {false};
                FTPUtil.upload_out("/", path, new FTP.ResultListener() {
                    @Override
                    public void onResult(boolean r) {
                        result[0] = r;
                    }

                    @Override
                    public void onResult(boolean r, String fileName, String ID) {
                        result[0] = r;
                    }

                    @Override
                    public void onProcess(long process) {
                    }
                });
                ok = result[0];
            }
            // The reply carries only the file name, or "" when the capture failed.
            reply(replyTo, ok, path == null ? "" : new File(path).getName());
        }
    }

    /** 在界面线程上截图并存盘，返回文件路径；失败返回 null。 */
    private String capture(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Bitmap[] shot = new Bitmap[1];
        // The worker waits on the latch for the UI-thread drawing. The finally block counts down
        // even if drawing throws, so the wait always ends.
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = activity.getWindow().getDecorView();
                    // Before layout the decor view has zero size, so no bitmap is made and the
                    // capture fails.
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                Bitmap.Config.RGB_565);
                        view.draw(new Canvas(bitmap));
                        shot[0] = bitmap;
                    }
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            // After 5 seconds without the UI thread finishing, the capture is given up as failed.
            if (!latch.await(5, TimeUnit.SECONDS) || shot[0] == null) {
                return null;
            }
            File dir = new File(FileUtil.getPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // E.g. accounts "s01" gives screen_s01_<current millis>.jpg; the time keeps repeated
            // captures from overwriting each other.
            File file = new File(dir, "screen_" + Const.accounts + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The JPEG is written at quality 80, and the bitmap is recycled once it is on disk.
            shot[0].compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            shot[0].recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private void reply(Context context, boolean ok, String fileName) {
        // With no context the result is dropped silently.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("action_activity_send_message");
        intent.putExtra("intent_name_send_content", "009{\"accounts\":\"" + Const.accounts
                + "\",\"result\":" + (ok ? 1 : 2) + ",\"filename\":\"" + fileName + "\"}");
        context.sendBroadcast(intent);
    }
}
