package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * 获取图片长宽的工具类
 * <p>
 */

public class ImgUtils {

    /**
     * Shared by both overloads and every call, so these hold the size of whichever bitmap finished
     * loading last.
     */
    private static int width;

    private static int height;

    // 第一种获取图片长宽的方法(不设置ImageView的大小)
    public static int[] getImgHW(Context context, String url) {
        // Loads the bitmap only to read its size; nothing is displayed.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
                width = resource.getWidth();
                height = resource.getHeight();
                Log.d("tag", "width " + width);
                Log.d("tag", "height " + height);
            }
        });
        // The array is read from the shared fields when this line runs; the callback above updates
        // them only once Glide delivers the bitmap.
        return new int[] {width, height};
    }

    /**
     * 获取网络图片的长宽，并设置给ImageVIew（监听）
     * @param context
     * @param url
     * @param imageView
     */
    public static int[] getImgHW(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                    boolean isFirstResource) {
                Log.d("tag", "onException " + e.toString());

                // Returning false lets Glide carry on with its own error handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {

                width = resource.getWidth();
                height = resource.getHeight();
                Log.d("tag", "width2 " + width);
                Log.d("tag", "height2 " + height);
                // Returning false lets Glide still set the bitmap on imageView.
                return false;
            }
        }).into(imageView);
        return new int[] {width, height};
    }
}
