/*
 * Bakes finger strokes into a transparent bitmap and keeps each finished stroke with the Paint it
 * was drawn with. Undo and clear rebuild the bitmap by erasing it and replaying that list. Colour
 * and width are read from the static fields only when a stroke begins, so a later change does not
 * alter earlier strokes. init must run before touches are accepted, and it replays the saved
 * strokes onto the new bitmap.
 */
package com.dorlevel.futc.homework.paint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦画板：透明画布叠在背景图上，手指画出的每一笔都记录下来，以便撤销和清空。
 * 颜色和宽度是静态的，由各涂鸦界面的工具栏设置。
 */
public class TuyaView extends View {
    /**
     * Shared by every instance and read only at touch-down through newPaint; the default is opaque
     * red.
     */
    public static int color = 0xfffe0000;
    public static int srokeWidth = 5;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private float mX, mY;
    /**
     * Oldest first, so replay paints overlapping strokes in their original order.
     */
    private final List<DrawPath> savePath = new ArrayList<DrawPath>();

    private static class DrawPath {
        Path path;
        Paint paint;
    }

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 按视图大小建立画布（布局完成后调用）。 */
    public void init(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        redraw();
    }

    private Paint newPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(srokeWidth);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (mPath != null && mPaint != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                // A fresh Paint per stroke captures the current colour and width for this stroke
                // alone.
                mPaint = newPaint();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    mPath.lineTo(mX, mY);
                    // The stroke is drawn into the bitmap for display and stored for replay; its
                    // Path and Paint are no longer changed afterwards.
                    mCanvas.drawPath(mPath, mPaint);
                    DrawPath dp = new DrawPath();
                    dp.path = mPath;
                    dp.paint = mPaint;
                    savePath.add(dp);
                    mPath = null;
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void redraw() {
        if (mBitmap == null) {
            return;
        }
        // This clears to transparent and then redraws every saved stroke, so the cost grows with
        // the number of strokes.
        mBitmap.eraseColor(0);
        for (DrawPath dp : savePath) {
            mCanvas.drawPath(dp.path, dp.paint);
        }
        invalidate();
    }

    /**
     * 撤销最后一笔。返回剩下的笔数；没有可撤销的笔时返回 -1。
     */
    public int undo() {
        // -1 tells "nothing to undo" apart from 0, which means the last stroke was just removed.
        // E.g. with one stroke the first call returns 0 and the second returns -1.
        if (savePath.isEmpty()) {
            return -1;
        }
        savePath.remove(savePath.size() - 1);
        redraw();
        return savePath.size();
    }

    /** 清空所有笔迹。 */
    public void clear() {
        savePath.clear();
        // Dropping mPath discards a stroke still in progress; later MOVE and UP events are ignored
        // until the next touch-down.
        mPath = null;
        redraw();
    }

    /** 释放画布。 */
    public void freemem() {
        // After this, touches return false and draw nothing until init runs again.
        savePath.clear();
        mPath = null;
        mCanvas = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
