/*
 * Dialog that, when given a non-zero layout id, inflates that layout as its content on creation
 * and exposes it through getView so callers can reach its child views. Its window background is
 * always replaced with an empty BitmapDrawable, which makes it transparent.
 */
package com.dorlevel.futc.homework.uitl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 自定义dialog
 */

public class CacheDialog extends Dialog {

    private Context mContext;
    private int mLayoutId;

    private View v;

    public CacheDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * theme is passed to Dialog as its style resource. A layoutId of zero leaves the dialog
     * without inflated content.
     */
    public CacheDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        mContext = context;
        mLayoutId = layoutId;
    }

    public View getView() {
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // v, and so getView(), stays null until onCreate runs on first show, and without a layout id.
        if (mLayoutId != 0) {
            v = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            // 设置内容视图
            setContentView(v);
        }
        // 设置透明背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }
}
