/*
 * Handles avatar bitmaps: loadBitmapByPath reads a file, sampledToFit builds decode options that
 * shrink a large image by a power of two, getRoundedCornerBitmap masks a copy to rounded corners,
 * and saveImage writes the result as PNG. The methods share no state; a typical path is load,
 * round, then save, and those three steps pass null through by returning null or doing nothing.
 */
package com.dorlevel.futc.homework.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片处理：读取、圆角、保存。
 */
public class BitmapUtils {

    /** 读取图片文件；不存在或无法解码时返回 null */
    public static Bitmap loadBitmapByPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 解码选项：按 2 的幂采样，使图片仍不小于 w×h；w 或 h 为 0 时不缩小 */
    public static BitmapFactory.Options sampledToFit(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only pass: decodeFile fills outWidth and outHeight without allocating pixels, so
        // the loop below can choose a sample size cheaply.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        // Doubles the sample size while the next halving would still be at least w by h. Example:
        // a 4000x3000 image with w=h=1000 gives 2000x1500 at 2, which fits, so the size becomes 2;
        // at 4 it would be 1000x750, too short, so it stays 2.
        while (w > 0 && h > 0
                && opts.outWidth / (opts.inSampleSize * 2) >= w
                && opts.outHeight / (opts.inSampleSize * 2) >= h) {
            opts.inSampleSize *= 2;
        }
        // Reset so that the caller's later decode with these options returns real pixels.
        opts.inJustDecodeBounds = false;
        return opts;
    }

    /**
     * 返回一张圆角副本，四角半径为 pixels（半径不小于边长一半时即为圆形）；bitmap 为 null 时返回 null。
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 has an alpha channel, so the area outside the rounded shape stays transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // Draws the opaque rounded shape first; its alpha is the mask for the next draw.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
        // shows only inside the shape drawn above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 以 PNG（保留圆角外的透明）保存到 path，必要时建目录；bitmap 为 null 时不做任何事。
     */
    public static void saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG keeps the transparency; the quality value 100 is ignored for this lossless
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
