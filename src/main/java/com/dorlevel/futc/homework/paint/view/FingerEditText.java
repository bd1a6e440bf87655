/*
 * Draws evenly spaced ruled lines under the text, running from the top padding down.
 */
package com.dorlevel.futc.homework.paint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手写输入框：放手写字图片（ImageSpan）的 EditText，每行下面画一条横线，像作业本。
 */
public class FingerEditText extends EditText {
    private final Paint linePaint = new Paint();

    public FingerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            // The larger of the text line count and the lines that fit in the view's height is
            // used, so the ruling fills an empty box too, e.g. height 400 and line height 50 give
            // 8 lines.
            int lines = Math.max(getLineCount(), getHeight() / lineHeight);
            int top = getPaddingTop();
            for (int i = 1; i <= lines; i++) {
                int y = top + i * lineHeight;
                canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
            }
        }
        // The lines are drawn before super.onDraw so the text and image spans paint over them.
        super.onDraw(canvas);
    }
}
