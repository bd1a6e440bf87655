/*
 * Downloads one lesson resource on a worker thread into the FileUtil.getPath directory and reports
 * to the caller's Handler with CrDown objects in what-1 messages. Before downloading, a relative
 * URL is completed with the school address or the default web address and then URL-encoded. While
 * bytes arrive, progress messages carry the percent in arg2, but only when key is non-blank. The
 * final message carries arg2 -1 and obj set to either the local path or an error code. Calling
 * stopSelf from another thread makes the loop drop the file at its next read; the constructor also
 * requests storage permission through the given Activity.
 */
package com.dorlevel.futc.homework.net.download;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.dorlevel.futc.homework.model.classroom.CrDown;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载
 */
public class Download1Task extends Thread  {

    private Handler handler;
    private String urlDownload = "";
    private int id;
    private String  key;
    private int versionNumber;
    /**
     * volatile because stopSelf writes it from a caller thread while the download thread reads it
     * in FileDownloader.
     */
    private volatile boolean isRunning;

    public Download1Task(Activity activity, Handler handler, String urlDownload,
                        int id, String  key,int versionNumber) {

        this.handler = handler;
        this.urlDownload = urlDownload;
        this.id = id;
        this.key = key;
        this.versionNumber=versionNumber;
        this.isRunning=true;

        // Asks only when write permission is missing; the answer arrives asynchronously through
        // the Activity's callback, so this constructor does not wait for it.
        verifyStoragePermissions(activity);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 存储卡权限申请
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    public void stopSelf() {
        isRunning=false;
    }

    @Override
    public void run() {
        super.run();

        // A path such as /res/a.mp4 gets the school address prefixed, or Const.WEB_URL when no
        // school address is set.
        if(!urlDownload.startsWith("http")){
            String schoolUrl = Const.schoolUrl;
            urlDownload = (CommonUtil.isBlank(schoolUrl)?Const.WEB_URL:schoolUrl) + urlDownload;
            CommonUtil.log(Download1Task.class,"资源下载地址："+urlDownload);
        }
        // If encoding throws, the unencoded URL built above is used.
        try{
            this.urlDownload= MyUrlEncode.URLencoding(this.urlDownload,"utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
            String result = FileDownloader(urlDownload);

        CommonUtil.LogD("MyLessonInfoA","下载到本地后文件名字======"+result);

            // arg2 -1 marks this as the final message rather than a progress update; obj holds the
            // path, "" when the directory can't be made, or "-1", "-2" or "-3".
            CrDown crDown = new CrDown();
            crDown.arg2 = -1;
            crDown.id = id;
            crDown.key = key;
            crDown.obj = result;
            handler.obtainMessage(1, crDown).sendToTarget();
    }

    // 文件下载，返回本地路径或错误码
    private String FileDownloader(String fileUrl) {

        CommonUtil.LogD("MyLessonInfoA","要下载到本地的文件名字======"+fileUrl);

        String path = FileUtil.getPath();
        File dir = new File(path);
        boolean isDirCreatedSuccess = true;
        if (!dir.exists())
            isDirCreatedSuccess = dir.mkdirs();
        if (!isDirCreatedSuccess)
            return "";
        int idx = fileUrl .lastIndexOf("/");
        // The version number is prefixed so a newer version of the same file gets a new name:
        // versionNumber 3 and .../docs/unit1.pdf give 3unit1.pdf.
        String fileName = versionNumber + fileUrl.substring(idx + 1);

        // A non-blank answer from getFiles is treated as an existing copy and returned without any
        // network access.
        String realFile= FileUtil.getFiles(fileName);
        if(!CommonUtil.isBlank(realFile)){
            return realFile;
        }

        OutputStream output = null;
        InputStream input = null;
        try {
            CommonUtil.log(Download1Task.class,"Download1Task下载地址："+fileUrl);
            URL url = new URL(fileUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            float totalFileSize = urlConnection.getContentLength();
            float currentDownloadSize = 0;

            File downloadFile = new File(path, fileName);

            input = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int lenght;
            output = new FileOutputStream(downloadFile);

            while ((lenght = input.read(buffer)) != -1) {
                currentDownloadSize += lenght;
                // Checked after each read, so a stop takes effect within one buffer; the partial
                // file is removed and "-3" is returned.
                if(!isRunning){
                    // 已停止，删除未完成的文件
                    downloadFile.delete();
                    output.close();
                    input.close();
                    return "-3";
                }else{
                    output.write(buffer, 0, lenght);
                    // Skipped when the length is unknown or zero, so no progress is posted then;
                    // 3072 of 4096 bytes gives 75.
                    if (totalFileSize > 0) {
                        int progress = (int) ((currentDownloadSize / totalFileSize) * 100);
                        sendMsg(progress);
                    }
                }
            }

            output.close();
            input.close();

            return downloadFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception ee) {

            }
            if (output != null)
                new File(path, fileName).delete();
            // 找不文件下载并不完整
            return "-1";
        } catch (Exception e) {
            // Any other failure, such as a 60-second timeout, returns "-2" after the same cleanup.
            e.printStackTrace();
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception ee) {

            }
            if (output != null)
                new File(path, fileName).delete();
            // 下载时网络异常
            return "-2";
        }
    }

    /**
     * arg2 holds the percent and obj is empty, so the receiver can tell progress from the final
     * message, whose arg2 is -1.
     */
    private void sendMsg(int arg2) {
        if (!CommonUtil.isBlank(key)) {
            CrDown crDown = new CrDown();
            crDown.arg2 = arg2;
            crDown.id = id;
            crDown.key = key;
            crDown.obj = "";
            handler.obtainMessage(1, crDown).sendToTarget();
        }

    }

}
