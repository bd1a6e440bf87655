/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes the stack trace with
 * the app version and thread name through LogUtil.saveError, then hands the exception to the
 * handler that was in place before. init must run with a Context before any crash, since
 * uncaughtException reads the version through that Context.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：写入错误日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Saved before replacing it, so the earlier handler still gets the exception after
        // logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.saveError("crash version " + version + " thread " + thread.getName() + "\n" + sw);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here so the app does not keep running
            // after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
