/*
 * Looks up and stores images by URL in two layers. One is a SoftReference map owned by the caller
 * and passed into getDrawable. The other is a set of JPEG or PNG files in CacheConstant.CACHE,
 * named by the hex MD5 of the URL. addImageCache fills the disk layer, getDrawable reads the map
 * and then the disk and refills the map, and getPathStr maps a URL to its cached file. All three
 * name files through cacheFile, so a URL must be spelled identically, including its encoding, when
 * stored and when looked up.
 */
package com.dorlevel.futc.homework.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 图片缓存：内存（调用方的软引用表）+ 磁盘（CacheConstant.CACHE，文件名为地址的 MD5）
 */
public class ImageCacheManager {
    /**
     * The single instance keeps only the application context, so it never holds on to an Activity.
     */
    private static ImageCacheManager instance;
    private Context context;

    private ImageCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so threads racing on the first call share one instance; later context arguments
     * are ignored.
     */
    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
        return instance;
    }

    /**
     * Cached image of url: from the soft map, else from disk (then kept in the map), scaled down
     * to zoomWidth when that is set and smaller. Null when not cached.
     */
    public Drawable getDrawable(String url, Map<String, SoftReference<Drawable>> cache, int zoomWidth) {
        SoftReference<Drawable> ref = cache.get(url);
        // A cleared soft reference falls through to the disk lookup as if the entry were absent.
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        File file = cacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        // Only shrinks: 800x600 with zoomWidth 400 becomes 400x300, while a 300-wide image or
        // zoomWidth 0 stays as is. Math.max keeps the height at least 1 for very wide images.
        if (zoomWidth != 0 && bitmap.getWidth() > zoomWidth) {
            int height = bitmap.getHeight() * zoomWidth / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, zoomWidth, Math.max(height, 1), true);
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The scaled drawable is stored under the url alone, so a later call with a different
        // zoomWidth gets this same size back.
        cache.put(url, new SoftReference<Drawable>(drawable));
        return drawable;
    }

    /** 把下载的图片写入磁盘缓存 */
    public void addImageCache(String url, Bitmap bitmap) {
        File file = cacheFile(url);
        // Creates the cache directory on first write; an existing file for the same url is
        // overwritten.
        file.getParentFile().mkdirs();
        String lower = url.toLowerCase();
        // .jpg or .jpeg in any letter case gives JPEG, anything else PNG; the quality of 90
        // matters only for JPEG.
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(format, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local file of the cached image of url, or the (absolute) url itself when it is not cached
     * yet. A server path is resolved against Const.schoolUrl and encoded as AsyncImageGetter does.
     */
    public static String getPathStr(String url) {
        // Any url not starting with "http" is taken as a server path and prefixed with
        // Const.schoolUrl, with no slash adjustment.
        if (!url.startsWith("http")) {
            url = Const.schoolUrl + url;
        }
        try {
            url = MyUrlEncode.URLencoding(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        File file = cacheFile(url);
        // When no cache file exists, the encoded absolute url is returned instead of a local path.
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private static File cacheFile(String url) {
        String name;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // signum 1 keeps the digest positive, and toString(16) drops leading zeros, so names
            // can be shorter than 32 hex digits.
            name = new BigInteger(1, md5.digest(url.getBytes("utf-8"))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // The fallback name comes from String.hashCode, so it never matches a name produced by
            // the MD5 branch.
            name = Integer.toHexString(url.hashCode());
        } catch (UnsupportedEncodingException e) {
            name = Integer.toHexString(url.hashCode());
        }
        return new File(CacheConstant.CACHE, name);
    }
}
