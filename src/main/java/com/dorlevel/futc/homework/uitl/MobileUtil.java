/*
 * Decodes an image stored as a classpath resource into a Bitmap and returns null when decoding or
 * reading fails.
 */
package com.dorlevel.futc.homework.uitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 *手机工具类
 * <p>
 */
public class MobileUtil {

    /**
     * 方法注释：通过包下的相对路径获取图片
     * @param src
     * @return Bitmap
     */
    public static Bitmap getBitmapFormSrc(String src) {
        Bitmap bitmap = null;
        // A src without a leading "/" is resolved relative to this class's package, and
        // try-with-resources closes the stream.
        try (InputStream in = MobileUtil.class.getResourceAsStream(src)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {

        }
        return bitmap;
    }
}
