/*
 * Shows a caller-supplied view as a system overlay window that covers the screen. It also
 * broadcasts intents asking for the status bar and navigation bar to be locked or hidden. The
 * constructor builds the WindowManager and layout parameters once. setLockView must be called
 * before lock or unlock, because both skip the window step while the view is null. permission
 * checks the overlay permission on Android 6.0 and later and opens the settings screen if it is
 * missing; otherwise it removes the lock view. Each step catches and prints its own exceptions, so
 * one failing step does not stop the next.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 锁屏和解锁工具的封装
 * <p>
 */
public class LockLayer {

    /**
     * 上层窗口工具管理类
     */
    private WindowManager mWindowManager;

    /**
     * 锁屏视图
     */
    private View mLockView;

    /**
     * 布局参数
     */
    private LayoutParams mLockViewLayoutParams;

    /**
     * Any Context, used for the window service, for the broadcasts and for starting the settings
     * screen.
     */
    private Context mActivty;

    /**
     * 实例化
     * @param context
     */
    public LockLayer(Context context) {
        this.mActivty = context;
        init();
    }

    /**
     * 初始化布局参数
     */
    private void init() {
        // The WindowManager comes from the application context, not directly from the Context that
        // was passed in.
        mWindowManager = (WindowManager) mActivty.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        mLockViewLayoutParams = new LayoutParams();
        // This value is always replaced by the version check below.
        mLockViewLayoutParams.type = LayoutParams.TYPE_PHONE;
        mLockViewLayoutParams.format = PixelFormat.TRANSLUCENT;
        //Android系统版本8.0及以上使用TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, apps can no longer add the older system window types, so this branch
            // picks the overlay type there.
            mLockViewLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLockViewLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
    }

    /**
     * 锁定整个屏幕
     */
    public void lock() {
        CommonUtil.log(LockLayer.class, "屏幕加锁");
        //上锁状态栏
        try {
            // The broadcasts go out before the view is added, and an exception in them is caught
            // here so the overlay is still attempted.
            lockStatusBar(true);
            lockNavigationBarView(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mWindowManager != null && mLockView != null) {
                // Calling lock twice without unlock makes addView throw because the view is
                // already attached, and the catch below prints it.
                mWindowManager.addView(mLockView, mLockViewLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解锁整个屏幕
     */
    public void unlock() {
        CommonUtil.log(LockLayer.class, "解除锁屏");
        //解锁状态栏
        try {
            lockStatusBar(false);
            lockNavigationBarView(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mWindowManager != null && mLockView != null) {
                // removeView throws if the view was never added, for example when unlock comes
                // without lock; the exception is caught below.
                mWindowManager.removeView(mLockView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置锁屏显示的View
     * @param mLockView
     */
    public void setLockView(View mLockView) {
        this.mLockView = mLockView;
    }

    /**
     * 发送广播锁定状态栏
     * @param lockBoolean
     */
    private void lockStatusBar(boolean lockBoolean) {
        Intent intent = new Intent();
        intent.setAction("customer.control.statusbar");
        intent.putExtra("lock", lockBoolean);
        // Sent as an implicit broadcast, so any effect depends on a receiver for this action; the
        // "lock" extra is true from lock and false from unlock.
        mActivty.sendBroadcast(intent);
    }

    /**
     * 发送广播锁定导航栏
     * @param lockInt
     */
    private void lockNavigationBarView(int lockInt) {
        Intent intent = new Intent();
        intent.setAction("customer.control.NavigationBarView");
        // The "isgone" extra is 1 from lock and 0 from unlock.
        intent.putExtra("isgone", lockInt);
        mActivty.sendBroadcast(intent);
    }

    /**
     * 顶层window的权限处理
     */
    public void permission() {
        // Settings.canDrawOverlays exists from API 23; below that, the branch goes straight to
        // removing the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = Settings.canDrawOverlays(mActivty);
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            if (!canDraw) {
                // The settings result is not awaited, so the caller must check the permission
                // again later.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                mActivty.startActivity(intent);
            } else {
                // When the permission is granted, the lock view is removed if one is set.
                try {
                    if (mWindowManager != null && mLockView != null) {
                        mWindowManager.removeView(mLockView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (mWindowManager != null && mLockView != null) {
                    mWindowManager.removeView(mLockView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
