/*
 * Scroll view that declines to intercept touches falling inside a configured rectangle, so a child
 * there keeps the gesture instead of the view scrolling.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dorlevel.futc.homework.uitl.CommonUtil;

public class CustomScrollView extends ScrollView {
    /**
     * 禁止触摸事件的区域
     */
    private  Rect forbiddenRect;
    private int height;
    private Context context;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this. context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float xLast = ev.getX();//获取X轴坐标。
        float yLast = ev.getY();//获取Y轴坐标。

        if(forbiddenRect != null){
            int px = (int) xLast;
            // The touch y is moved into the rectangle's frame by adding the scroll offset and the
            // stored height; negative results are clamped to 0.
            int py = (int)yLast +getScrollY()+height;
            if(px<0) px = 0;
            if(py<0) py = 0;
            if(forbiddenRect.contains(px,py)){
                //禁止的区域。
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置禁止触摸的区域。
     */
    public void setForbiddenRect(Rect rect,int height){
        if (null != rect) {
            // The caller's Rect is changed in place: the top shifts by the current scroll and the
            // bottom becomes top plus 570dp, so with scrollY 100 a top of 200 becomes 300.
            rect.top += getScrollY();
            rect.bottom = rect.top + (int) CommonUtil.dip2px(context, 570);
        }
        forbiddenRect = rect;
        this.height = height;
    }
}
