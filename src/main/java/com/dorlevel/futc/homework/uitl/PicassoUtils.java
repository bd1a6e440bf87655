/*
 * Loads images into ImageViews through Picasso. Every overload goes through load, which maps a
 * blank url to null, and then adds its own options: placeholder and error drawables, a
 * cache-bypassing square crop made round by RoundTransformation, or a downscale to the screen
 * width.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Picasso 图片加载
 */
public class PicassoUtils {

    public static void loadIMG(Context context, ImageView imageView, String url) {
        load(context, url).into(imageView);
    }

    public static void loadIMG(Context context, ImageView imageView, String url, int placeholder, int error) {
        load(context, url).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Round head photo of size x size px. It is read past the caches, so a photo just uploaded
     * replaces the old one.
     */
    public static void loadIMG(Context context, ImageView imageView, String url, int size, int placeholder, int error) {
        // The memory policies skip reading and writing Picasso's memory cache, and
        // NetworkPolicy.NO_CACHE skips the HTTP disk cache. Picasso requires resize before
        // centerCrop.
        load(context, url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE).resize(size, size).centerCrop()
                .transform(new RoundTransformation()).placeholder(placeholder).error(error).into(imageView);
    }

    /** 题目图片：按屏幕宽度缩小（不放大） */
    public static void loadIMG1(Context context, ImageView imageView, String url, int placeholder, int error) {
        RequestCreator request = load(context, url).placeholder(placeholder).error(error);
        if (GetDefaultDisplay.screenwidth > 0) {
            // A height of 0 keeps the aspect ratio, and onlyScaleDown leaves images narrower than
            // the screen at their own size. Resizing is skipped while screenwidth is still 0 or
            // below.
            request.resize(GetDefaultDisplay.screenwidth, 0).onlyScaleDown();
        }
        request.into(imageView);
    }

    /** a blank url shows the placeholder (Picasso rejects an empty path) */
    private static RequestCreator load(Context context, String url) {
        return Picasso.with(context).load(CommonUtil.isBlank(url) ? null : url);
    }

    private static class RoundTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap round = CommonUtil.toRoundBitmap(source);
            // Picasso expects the source to be recycled when a new bitmap is returned. If
            // toRoundBitmap handed back the same bitmap, recycling it would destroy the result.
            if (round != source) {
                source.recycle();
            }
            return round;
        }

        @Override
        public String key() {
            // Becomes part of Picasso's cache key, so round results are kept apart from plain
            // loads of the same url.
            return "round";
        }
    }
}
