/*
 * A GridView that ignores the parent's height limit and measures itself to the full height of all
 * its rows.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义优化的GridView
 *
 */

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height spec is replaced with AT_MOST of the largest size a spec can carry
     * (Integer.MAX_VALUE / 4, as the mode takes the top two bits), so GridView measures every row.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * widthMeasureSpec  -->宽测量的说明
         * heightMeasureSpec->高测量的说明
         */
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
