/*
 * Appends timestamped text lines to daily files on external storage. Each public save method
 * prefixes the message with the current time through nowDate. It then passes a file prefix and a
 * folder name to the three-argument save, which appends to <external
 * storage>/crash/<folder>/<prefix><yyyy-MM-dd>.txt and creates the folder if needed. Writes happen
 * only while external storage is mounted, and any exception is swallowed, so a failed write loses
 * the line silently.
 */
package com.dorlevel.futc.homework.uitl;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写入文件的工具类
 * <p>
 */

public class LogUtil {

    public static void saveLogs(String log) {
        save(nowDate(log), "log-", "log");
    }

    public static void saveTests(String log) {
        save(nowDate(log), "test-", "pushscreen");
    }

    public static void saveUpLoad(String log) {
        save(nowDate(log), "uploadfile-", "uploadfile");
    }

    public static void saveDrops(String log) {
        save(nowDate(log), "drops-", "drops");
    }

    public static void saveFtp(String log) {
        save(nowDate(log), "ftp-", "ftp");
    }

    public static void saveAnswertime(String log) {
        save(nowDate(log), "answertime-", "answertime");
    }

    public static void saveError(String log) {
        save(nowDate(log), "error-", "error");
    }

    public static void saveIJKError(String log) {
        // Uses the same "error-" prefix as saveError, but the ijk_error folder keeps its files
        // apart.
        save(nowDate(log), "error-", "ijk_error");
    }

    /**
     * 方法注释：格式化日期
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    private static String nowDate(String log) {
        // A formatter is built per call; SimpleDateFormat is not thread-safe, so callers on
        // different threads never share one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // The result has the shape "yyyy-MM-dd-HH-mm-ss-<log>" plus a newline, and the newline
        // keeps each entry on its own line in the appended file.
        return str + "-" + log + "\n";
    }

    /**
     * 方法注释：往文件中存日志
     * @param log
     * @param type
     * @return void
     */
    @SuppressLint("SimpleDateFormat")
    private static void save(String log, String type) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 获取当前文件夹路径
                String path = Environment.getExternalStorageDirectory() + "/crash/";
                //获取日期
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Only the day goes into the file name, so all entries of one day append to one
                // file, and the next day starts a new one.
                String time = dateFormat.format(new Date());
                File name = new File(path);
                if (!name.exists()) {
                    name.mkdirs();
                }
                // 创建并写入到文件
                FileOutputStream fos = null;
                fos = new FileOutputStream(path + type + time + ".txt", true);
                fos.write(log.getBytes());
                fos.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 方法注释：往文件中存日志
     * @param log
     * @param type
     * @param foldName
     * @return void
     */
    @SuppressLint("SimpleDateFormat")
    private static void save(String log, String type, String foldName) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 获取当前文件夹路径
                String path = Environment.getExternalStorageDirectory() + "/crash/" + foldName + "/";
                //获取日期
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String time = dateFormat.format(new Date());
                File name = new File(path);
                if (!name.exists()) {
                    name.mkdirs();
                }
                // 创建并写入到文件
                FileOutputStream fos = null;
                // The true argument opens in append mode; saveFtp, for example, ends up in
                // crash/ftp/ftp-<day>.txt.
                fos = new FileOutputStream(path + type + time + ".txt", true);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fos.write(log.getBytes());
                fos.close();
            }
        } catch (Exception e) {
        }
    }
}
