/*
 * Mutable static fields that any class can read and overwrite; nothing here sets or resets them.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.Context;

/**
 * 全局对象
 */
public class pubFunc {
    /** 应用上下文 */
    public static Context context;
    /** 0：登录界面，1：主界面 */
    public static int aFlag;
    public static int TaskID;
    public static Activity mMainActivity;
}
