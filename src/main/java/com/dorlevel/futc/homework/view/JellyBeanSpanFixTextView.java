/*
 * Measures like a normal TextView, but if the first pass throws IndexOutOfBoundsException it swaps
 * in span-free text and measures once more; the second pass is not guarded.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带图片/样式 span 的讨论内容。Android 4.1 的 TextView 在测量某些 span 文本时会抛
 * IndexOutOfBoundsException；此时改用去掉 span 的纯文本再测一次，避免整个列表崩溃。
 */
public class JellyBeanSpanFixTextView extends TextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // Replacing the text drops every span for good, so images and styles stay gone after
            // recovery.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
