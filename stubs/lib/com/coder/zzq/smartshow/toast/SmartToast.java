// Stand-in for the SmartShow library's SmartToast (com.coder.zzq.smartshow): shows a short
// android.widget.Toast from any thread without being handed a Context. Only the member the app calls.
package com.coder.zzq.smartshow.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class SmartToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SmartToast() {
    }

    public static void show(final CharSequence msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Application app = currentApplication();
                if (app != null) {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The running Application, as the framework's ActivityThread knows it (the app never hands one over). */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
