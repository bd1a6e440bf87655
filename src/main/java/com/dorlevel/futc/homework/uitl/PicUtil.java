/*
 * Decodes an image file at reduced size for previews. A bounds-only pass reads the dimensions,
 * then a power-of-two sample size is chosen and the real decode is done with it.
 */
package com.dorlevel.futc.homework.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 预览用图片读取：按边长缩小采样后解码，避免大照片占满内存。
 */
public class PicUtil {

    /** 预览图较长边的上限（像素） */
    private static final int MAX_SIDE = 480;

    /**
     * 读取 path 处的图片，较长边缩到不超过 {@link #MAX_SIDE}（按 2 的幂采样）。
     * 文件不存在或不是图片时返回 null。
     */
    public static Bitmap compressPic(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated; only outWidth and outHeight are filled in.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A longest side of 4000 gives 4000, 2000, 1000 and 500, all above 480, so sampling ends
        // at 16, about 250 px. Unreadable files report -1, so the loop never runs.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Two bytes per pixel and no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
