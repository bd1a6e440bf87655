/*
 * Keeps one progress dialog in a static field. show dismisses any previous dialog before creating
 * one for the given context, and hide dismisses it and clears the field.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;

import com.dorlevel.futc.homework.uitl.dialog.CustomProgressDialog;

/**
 * 全局唯一的加载进度框
 */
public class ProgressUtil {
    private static CustomProgressDialog dialog;

    public static void show(Context context, String msg) {
        hide();
        dialog = CustomProgressDialog.createDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a dialog that is no longer used is not
        // kept.
        dialog = null;
    }
}
