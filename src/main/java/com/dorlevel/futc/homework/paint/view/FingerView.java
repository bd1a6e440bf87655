/*
 * Records finger strokes into an offscreen bitmap and previews the stroke in progress. When a
 * finger lifts, sending is scheduled 800 ms later. A new touch-down within that time cancels the
 * send, so several strokes build one character. The horizontal extent of all strokes since the
 * last send decides the crop. init must run before touches are accepted, and freemem releases the
 * bitmap and cancels any pending send.
 */
package com.dorlevel.futc.homework.paint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写板：用户写完一个字（停笔片刻）后，把笔迹裁成一张图（宽度取笔迹范围，高度取整个手写板，
 * 以保留字的相对大小），用 what=1、Bundle 键 "bitmap" 发给宿主的 Handler，然后清空手写板。
 */
public class FingerView extends View {
    /**
     * The Message what code used for each cropped character bitmap.
     */
    private static final int SEND_BITMAP = 1;
    /** 停笔多久（毫秒）算写完一个字 */
    private static final long WRITE_DONE_DELAY = 800;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private final Paint mPaint;
    private Handler dataHandler;
    private float mX, mY;
    /**
     * maxX of -1 means nothing has been written since the last send. Only x is tracked because the
     * crop always keeps the full height.
     */
    private float minX = Float.MAX_VALUE, maxX = -1;

    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendBitmap();
        }
    };

    public FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(15);
        mPaint.setColor(0xff011eff);
    }

    /** 按视图大小建立画布（布局完成后调用）。 */
    public void init(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    public Paint getmPaint() {
        return mPaint;
    }

    public void setDataHandler(Handler handler) {
        this.dataHandler = handler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before init there is no canvas, so events are not consumed and nothing is drawn.
        if (mCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This cancels the pending send so the stroke joins the same character as the
                // previous ones.
                removeCallbacks(sendRunnable);
                mPath = new Path();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                track(x);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    // The previous touch point is the control point and the midpoint is the end
                    // point, which smooths the line. E.g. previous (10,10) and current (20,30) end
                    // the curve at (15,20).
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                    track(x);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    mPath.lineTo(mX, mY);
                    // The finished stroke is baked into the bitmap. Clearing mPath makes onDraw
                    // show only the bitmap.
                    mCanvas.drawPath(mPath, mPaint);
                    mPath = null;
                    invalidate();
                    // If no new touch-down arrives within the delay, sendRunnable crops and sends
                    // everything written so far.
                    postDelayed(sendRunnable, WRITE_DONE_DELAY);
                }
                break;
        }
        return true;
    }

    private void track(float x) {
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
    }

    /** 把已写的笔迹裁成图发给宿主，并清空手写板。 */
    private void sendBitmap() {
        // With no bitmap or no stroke since the last send there is nothing to crop.
        if (mBitmap == null || maxX < 0) {
            return;
        }
        // The stroke width is added on both sides so the thick line edges are not cut. E.g. minX
        // 100 and maxX 200 with width 15 give left 85, right 215 and width 130, all clamped to the
        // bitmap.
        int pad = (int) mPaint.getStrokeWidth();
        int left = Math.max(0, (int) minX - pad);
        int right = Math.min(mBitmap.getWidth(), (int) maxX + pad);
        // Without a handler nothing is sent, yet the strokes are still erased below.
        if (right > left && dataHandler != null) {
            Bitmap bitmap = Bitmap.createBitmap(mBitmap, left, 0, right - left, mBitmap.getHeight());
            Message msg = dataHandler.obtainMessage(SEND_BITMAP);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", bitmap);
            msg.setData(bundle);
            dataHandler.sendMessage(msg);
        }
        // Erasing to 0 leaves the bitmap fully transparent. Resetting the extent marks the pad
        // empty for the next character.
        mBitmap.eraseColor(0);
        minX = Float.MAX_VALUE;
        maxX = -1;
        invalidate();
    }

    /** 释放画布。 */
    public void freemem() {
        // The pending send is removed first, so it cannot run against a recycled bitmap.
        removeCallbacks(sendRunnable);
        mPath = null;
        mCanvas = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
