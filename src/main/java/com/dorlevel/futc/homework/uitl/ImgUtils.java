/*
 * Loads an image from a URL through Glide as a Bitmap and reports its pixel size in a two-element
 * array. One method uses a bare target that only measures the image. The other attaches a listener
 * to a request that also displays the image in the given ImageView. Both methods return before
 * loading finishes, so the array only gains values when Glide's success callback runs. Each
 * successful load also overwrites the static width and height fields, which both methods share.
 */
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
     * Shared by every call of both methods and overwritten on each successful load, so it holds
     * the size of whichever image finished last.
     */
    private static int width;

    private static int height;

    // 第一种获取图片长宽的方法(不设置ImageView的大小)
    public static int[] getImgHW(Context context, String url) {
        // Index 0 receives the width and index 1 the height.
        final int[] hw = new int[2];
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
                hw[0] = width = resource.getWidth();
                hw[1] = height = resource.getHeight();
                Log.d("tag", "width " + width);
                Log.d("tag", "height " + height);
            }
        });
        // The callback above fills this call's array once Glide delivers the bitmap; until then it
        // holds zeros, never another image's size.
        return hw;
    }

    /**
     * 获取网络图片的长宽，并设置给ImageVIew（监听）
     * @param context
     * @param url
     * @param imageView
     */
    public static int[] getImgHW(Context context, String url, ImageView imageView) {
        final int[] hw = new int[2];
        // Both callbacks return false, so Glide still does its own handling afterwards: on success
        // it sets the bitmap into imageView, and on failure it shows any error placeholder.
        Glide.with(context).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                    boolean isFirstResource) {
                Log.d("tag", "onException " + e.toString());

                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {

                hw[0] = width = resource.getWidth();
                hw[1] = height = resource.getHeight();
                Log.d("tag", "width2 " + width);
                Log.d("tag", "height2 " + height);
                return false;
            }
        }).into(imageView);
        // If the load fails, onResourceReady never runs and this array stays {0, 0}.
        return hw;
    }
}
