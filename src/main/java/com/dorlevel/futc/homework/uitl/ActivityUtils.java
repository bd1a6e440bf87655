/*
 * Static helpers for activities: reading input, request codes, clearing WebView data, hiding
 * system buttons, launching screens and guarding against double clicks.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * Activity 相关工具
 */
public class ActivityUtils {
    /**
     * One timestamp shared by every caller in the process, so a click on any screen blocks the
     * others for a second.
     */
    private static long lastClickTime;

    /** 输入框内容（去掉首尾空白） */
    public static String getViewContent(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Request code and Const.numMap key for a media pick of question questionId. It fits the 16
     * bits FragmentActivity allows and stays clear of the screens' fixed codes (0-400).
     */
    public static int gethwhqId(int questionId) {
        // The result stays within 1000 to 60999. E.g. 123 gives 1123, -5 gives 1005, and 60123
        // also gives 1123, because ids 60000 apart share a code.
        return 1000 + Math.abs(questionId % 60000);
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /** 清除 WebView 的数据库与缓存目录 */
    public static void clearWebViewCache(Context context) {
        // These are the database files deleted by name; the two cache directories below are
        // removed with FileUtil.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        FileUtil.deleteFile(new File(context.getFilesDir().getAbsolutePath() + "/webcache"));
        FileUtil.deleteFile(new File(context.getCacheDir().getAbsolutePath() + "/webviewCache"));
    }

    /** 隐藏虚拟按键（沉浸式） */
    public static void hideVirtualButton(Activity activity) {
        // IMMERSIVE_STICKY brings the navigation buttons back briefly on a swipe and then hides
        // them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** 跳转，requestCode 为 -1 时普通启动 */
    public static void jump(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Any requestCode other than -1, negative ones included, goes through
        // startActivityForResult.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** 防重复点击：1 秒内再次调用返回 false */
    public static boolean noDoubleClick() {
        long now = System.currentTimeMillis();
        // The first call passes because the timestamp starts at 0. Rejected calls do not reset it,
        // so the second is timed from the last accepted call, e.g. accepted at 0, rejected at 600,
        // accepted at 1000.
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
