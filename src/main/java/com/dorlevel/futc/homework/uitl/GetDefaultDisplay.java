/*
 * Caches the screen width in pixels in a static field; countScreenDisplaySize must run before
 * screenwidth is read, which is 0 until then.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class GetDefaultDisplay {
    /** 屏幕宽度（px） */
    public static int screenwidth;

    public static void countScreenDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenwidth = dm.widthPixels;
    }
}
