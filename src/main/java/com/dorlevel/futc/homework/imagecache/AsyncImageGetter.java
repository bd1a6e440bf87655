/*
 * Supplies drawables for HTML image tags through Android's Html.ImageGetter hook. getDrawable
 * reads a numeric prefix from the address: "1," and "2," return bundled video and audio icons, and
 * "3," is stripped off. Relative paths are prefixed with the school URL and then encoded. The
 * encoded URL is looked up in ImageCacheManager, and on a miss it is downloaded, decoded with
 * subsampling, capped at imageWidth and optionally zoomed, then handed back to the manager. Every
 * returned drawable gets its on-screen size from defaultBounds, which picks a scale from half the
 * screen width and the image's intrinsic size. Calls on one instance are serialized on the
 * instance monitor.
 */
package com.dorlevel.futc.homework.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.GetDefaultDisplay;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存获取
 *
 */
public class AsyncImageGetter implements Html.ImageGetter {

    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Shared process-wide cache obtained through ImageCacheManager.getInstance; getDrawable checks
     * it first and adds each newly downloaded bitmap to it.
     */
    private ImageCacheManager manager;
    /**
     * Target width for PicZoom; 0 means no zoom step, and only the two-argument constructor sets
     * another value.
     */
    private int zoomWidth = 0;// 相对缩放宽度

    /**
     * Soft-reference map owned by this instance and passed into every manager.getDrawable call.
     */
    private Map<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Set of URLs whose download has started; only the keys matter, as every value put is null. A
     * key is removed when a download fails or yields nothing and kept when it succeeds, so on a
     * later cache miss this instance returns null for that URL instead of fetching it again.
     */
    private Map<String, String> download = new HashMap<String, String>();
    /**
     * Upper bound in pixels on a stored bitmap's width: half the screen width, or a quarter with
     * the boolean constructor. It also sets the decode sample size in getBitmapFromUrl.
     */
    private int imageWidth;
    /**
     * Chooses between the two bounds-setting branches in getDrawable; it starts false and only
     * setInterrpution changes it.
     */
    private boolean isInterruption;

    /**
     * Default setup: no zoom and a width cap of half the display width, for example 540 px on a
     * 1080 px wide screen.
     */
    public AsyncImageGetter(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        imageWidth = (int) displayMetrics.widthPixels / 2;
        manager = ImageCacheManager.getInstance(context);
        isInterruption = false;
    }

    /**
     * 参数带图片宽度
     *
     * @param context
     * @param zoomWidth
     */
    public AsyncImageGetter(Context context, int zoomWidth) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        imageWidth = (int) displayMetrics.widthPixels / 2;
        // Same as the one-argument form, plus a zoom width that PicZoom applies after the width
        // cap.
        this.zoomWidth = zoomWidth;

        manager = ImageCacheManager.getInstance(context);
        isInterruption = false;
    }

    /**
     * 图片宽度取屏幕宽度的四分之一
     *
     * @param context
     * @param success
     */
    public AsyncImageGetter(Context context, boolean success) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        // The cap here is a quarter of the display width, e.g. 270 px on a 1080 px screen,
        // whatever boolean is passed.
        imageWidth = (int) displayMetrics.widthPixels / 4;

        manager = ImageCacheManager.getInstance(context);
        isInterruption = false;
    }

    /**
     * Can be changed between calls; each getDrawable call reads it after the cache lookup and
     * again after a download.
     */
    public void setInterrpution(boolean isInterter) {
        this.isInterruption = isInterter;
    }

    /**
     * Html calls this once per image source on the thread that parses the HTML, so a cache miss
     * performs a blocking network download on that thread and holds this instance's lock until it
     * ends. Returns null when a download throws, when it yields no bitmap, or when the URL is
     * already marked in the download map.
     */
    @Override
    public Drawable getDrawable(String url) {
        CommonUtil.log(AsyncImageGetter.class, "图片获取：" + url);
        boolean resetBounds = false;// 以"3,"开头的地址，返回前重新设置边界
        // 视频和音频的处理方式
        synchronized (this) {
            // Prefix handling applies only when the address has a comma and both the part before
            // it and the part after it are non-blank. An address such as "5,a.png" or ",a.png"
            // passes through unchanged, comma included.
            if (!CommonUtil.isBlank(url) && url.contains(",")) {
                // The limit of 2 splits only at the first comma, so "3,img/a,b.png" gives "3" and
                // "img/a,b.png" and keeps the remainder intact.
                String[] urls = url.split(",", 2);
                if (urls.length == 2 && !CommonUtil.isBlank(urls[0])
                        && !CommonUtil.isBlank(urls[1])) {
                    if ("1".equals(urls[0])) {
                        // Video marker: the bundled icon is returned at once with defaultBounds,
                        // so the rest of the address is never fetched or cached.
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.shipin);
                        d.setBounds(defaultBounds(d));
                        return d;
                    } else if ("2".equals(urls[0])) {
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.yinpin);
                        d.setBounds(defaultBounds(d));
                        return d;
                    } else if ("3".equals(urls[0])) {
                        // For "3," addresses only the path after the prefix is resolved, and the
                        // flag makes the method reapply defaultBounds just before it returns.
                        url = urls[1];
                        resetBounds = true;
                    }
                }
            }

            // Anything not starting with "http" counts as relative and gets Const.schoolUrl in
            // front, e.g. "img/a.png" becomes schoolUrl + "img/a.png".
            if (!url.startsWith("http")) {
                url = Const.schoolUrl + url;
            }

            try {
                // If the encoding is unsupported, the unencoded URL is kept. The resulting string
                // is the key for the manager cache, the download map and addImageCache alike.
                url = MyUrlEncode.URLencoding(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // A non-null result skips the network entirely; only its bounds are set before it is
            // returned.
            Drawable drawable = manager.getDrawable(url, cache, zoomWidth);
            if (drawable != null) {
                try {
                    // Both branches finish by setting bounds from defaultBounds. The width
                    // arithmetic in the first branch only feeds the log lines.
                    if (isInterruption) {
                        int imgWidth = drawable.getIntrinsicWidth();
                        int imgHeight = drawable.getIntrinsicHeight();
                        // 将dp值转换为px
                        imgWidth = (int) CommonUtil.dip2px(context, imgWidth) + 1;
                        imgWidth = (int) CommonUtil.dip2px(context, imgWidth) + 1;
                        imgHeight = (int) CommonUtil.dip2px(context, imgHeight) + 1;
                        imgHeight = (int) CommonUtil.dip2px(context, imgHeight) + 1;
                        int width = imageWidth;
                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight + ":" + width);

                        // 图片宽度大于限定宽度的，按照宽度的比例压缩图片
                        if (imgWidth > width) {
                            // Proportional shrink to the cap: with width 540 and a measured
                            // 1081x601, the height becomes 540*601/1081 = 300 in integer math, and
                            // the width becomes 540.
                            imgHeight = (int) (width * imgHeight / imgWidth);
                            imgWidth = width;
                        }

                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight + ":width");

                        imgWidth = drawable.getIntrinsicWidth();
                        imgHeight = drawable.getIntrinsicHeight();
                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight);
                        drawable.setBounds(defaultBounds(drawable));
                    } else {
                        drawable.setBounds(defaultBounds(drawable));
                    }
                } catch (Exception e) {
                }

                // Any exception in the block above is swallowed, so this re-application makes sure
                // "3," addresses leave with defaultBounds set.
                if (resetBounds)
                    drawable.setBounds(defaultBounds(drawable));
                return drawable;
            }

            Bitmap mBitmap = null;
            try {
                // downloadCheck marks the URL as started; if it was already marked, no fetch
                // happens and mBitmap stays null.
                if (!downloadCheck(url)) {
                    CommonUtil.log(AsyncImageGetter.class,"download_image：" + url);
                    mBitmap = getBitmapFromUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.log(AsyncImageGetter.class,"download_error：" + url);
                // Unmarking the URL on failure lets a later call try the download again.
                download.remove(url);
                return null;
            }

            // Covers an HTTP error, a decode failure and a URL that was already marked; each of
            // these unmarks the URL and returns null, since drawable is still null here.
            if (mBitmap == null) {
                CommonUtil.log(AsyncImageGetter.class,"download_null：" + url);
                download.remove(url);
            } else {
                // Bitmaps wider than the cap are scaled down to exactly imageWidth first. For
                // example, 1000x750 with a 540 cap becomes 540x405.
                if (mBitmap.getWidth() > imageWidth) {
                    Bitmap thumBitmap = resizeBitmap(mBitmap, imageWidth);
                    // The full-size bitmap is recycled once the scaled copy exists; only
                    // thumBitmap is used from here on.
                    mBitmap.recycle();

                    // 图片缩放
                    if (zoomWidth != 0) {
                        // PicZoom may build another scaled bitmap for display, but the cache
                        // receives the capped bitmap, not the zoomed one.
                        drawable = PicZoom(thumBitmap, zoomWidth);
                    } else {
                        drawable = new BitmapDrawable(thumBitmap);
                    }
                    manager.addImageCache(url, thumBitmap);
                } else {
                    // Already within the cap: the decoded bitmap is used as is, apart from the
                    // optional zoom, and cached unchanged.
                    if (zoomWidth != 0) {
                        drawable = PicZoom(mBitmap, zoomWidth);
                    } else {
                        drawable = new BitmapDrawable(mBitmap);
                    }
                    manager.addImageCache(url, mBitmap);
                }
                try {
                    // Same bounds logic as the cache-hit path: both branches end with
                    // defaultBounds, and the computed sizes are only logged.
                    if (isInterruption) {
                        int imgWidth = drawable.getIntrinsicWidth();
                        int imgHeight = drawable.getIntrinsicHeight();
                        // 将dp值转换为px
                        imgWidth = (int) CommonUtil.dip2px(context, imgWidth) + 1;
                        imgWidth = (int) CommonUtil.dip2px(context, imgWidth) + 1;
                        imgHeight = (int) CommonUtil.dip2px(context, imgHeight) + 1;
                        imgHeight = (int) CommonUtil.dip2px(context, imgHeight) + 1;
                        int width = imageWidth;
                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight + ":" + width);

                        // 图片宽度大于限定宽度的，按照宽度的比例压缩图片
                        if (imgWidth > width) {
                            imgHeight = (int) (width * imgHeight / imgWidth);
                            imgWidth = width;
                        }

                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight + ":width");

                        imgWidth = drawable.getIntrinsicWidth();
                        imgHeight = drawable.getIntrinsicHeight();
                        CommonUtil.log(AsyncImageGetter.class,imgWidth + ":" + imgHeight);
                        drawable.setBounds(defaultBounds(drawable));
                    } else {
                        drawable.setBounds(defaultBounds(drawable));
                    }
                } catch (Exception e) {
                }
            }
            // The null check is needed because drawable stays null when the download produced no
            // bitmap.
            if (resetBounds && drawable != null)
                drawable.setBounds(defaultBounds(drawable));
            return drawable;
        }
    }

    /**
     * @Title: PicZoom
     * @Description:按指定宽度等比缩放图片
     */
    private BitmapDrawable PicZoom(Bitmap bmp, int zoomWidth) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Zoom only shrinks: if zoomWidth is at least the bitmap width, the bitmap is wrapped
        // without scaling.
        if (zoomWidth >= w) {// 缩放宽度大于实际宽度
            return new BitmapDrawable(bmp);
        }

        Matrix matrix = new Matrix();
        // One factor for both axes keeps the aspect ratio. An 800x600 bitmap with zoomWidth 400
        // scales by 0.5 to 400x300.
        float scaleWidght = ((float) zoomWidth / w);
        matrix.postScale(scaleWidght, scaleWidght);
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        return new BitmapDrawable(newBmp);
    }

    /**
     * Check and insert happen under the map's lock as one step, so only the first caller for a URL
     * gets false and goes on to download.
     */
    private boolean downloadCheck(String url) {
        synchronized (download) {
            if (download.containsKey(url)) {
                return true;
            }
            download.put(url, null);
            return false;
        }
    }

    private Bitmap getBitmapFromUrl(String url) {
        byte[] data = getImageFromURL(url);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts, without pixel data, so the sample
        // size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                opts);
        opts.inJustDecodeBounds = false;
        // The sample size is the truncated ratio of the source width to the cap, at least 1. A
        // 2000 px source with a 540 cap gives 3, and BitmapFactory may round it down to a power of
        // two. The next step in getDrawable then brings the result to the exact cap.
        int ratio = (int) ((float) opts.outWidth / (float) imageWidth);
        opts.inSampleSize = ratio > 0 ? ratio : 1;
        try {
            // If this decode throws or runs out of memory, bitmap keeps the null returned by the
            // bounds-only pass, so the caller sees null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 通过网络地址获取图片
    private byte[] getImageFromURL(String path_str) {
        InputStream inStream = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path_str);

            conn = (HttpURLConnection) url.openConnection();
            // Only an HTTP 200 response is read; any other status is logged and gives null. Every
            // exception, including timeouts and malformed URLs, is caught and also gives null.
            conn.setRequestMethod("GET");
            // Both connecting and reading the body have a limit of 6 seconds.
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            if (conn.getResponseCode() == 200) {
                inStream = conn.getInputStream();
            } else {
                int error_code = conn.getResponseCode();
                CommonUtil.log(AsyncImageGetter.class,"发生异常！======" + error_code);
                return null;
            }
            // The whole body is buffered in memory before decoding, because getBitmapFromUrl
            // decodes the same byte array twice.
            byte[] datas = readInputStream(inStream);
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit path, including the early null return for a non-200 status, so
            // the connection is always released.
            if (null != conn) {
                conn.disconnect();
            }
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Copies the stream into a growable byte buffer and closes the input stream itself after a
     * successful read.
     */
    private byte[] readInputStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // The loop runs until read returns -1 at end of stream; each chunk is up to 1024
            // bytes, and only the len bytes actually read are appended.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // If reading failed partway, null is returned instead of the bytes read so far.
        byte[] datas = out.toByteArray();
        try {
            inputStream.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Scales to an exact target width and keeps the aspect ratio through a height derived from it.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The height is computed in float and then truncated: 1000x750 to width 540 gives
        // 750/1000*540 = 405.
        int newHeight = (int) ((float) height / width * newWidth);

        // With the height truncated, the two factors can differ slightly, e.g. 0.54 and 405/750 =
        // 0.54 here, but not always exactly.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }

    /**
     * Returns a rectangle anchored at 0,0 whose size is the intrinsic size scaled by a factor or
     * offset looked up in a table. The table row is chosen by band on half the static screen width
     * and then by ranges of intrinsic width and height. Within a band the branches are tested in
     * order and the first match wins, so a size that fits several ranges takes the earliest one.
     */
    public Rect defaultBounds(Drawable d) {
        // Reads the static GetDefaultDisplay.screenwidth, not displayMetrics. For example, a 1440
        // px screen gives 720 and selects the 481–768 band.
        int width = GetDefaultDisplay.screenwidth / 2;
        CommonUtil.log(AsyncImageGetter.class,"屏幕宽度    " + width);

        // Widest band, with factors of 3 to 5 for small images. A 40x40 icon becomes 200x200.
        if (width >= 1080) {
            if (d.getIntrinsicWidth() <= 50 && d.getIntrinsicHeight() <= 50) {
                // 宽高都小于等于50
                CommonUtil.log(AsyncImageGetter.class,"格式1");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 5,
                        d.getIntrinsicHeight() * 5);
                return r;
            } else if (d.getIntrinsicWidth() <= 100
                    && d.getIntrinsicHeight() <= 100) {
                // 宽高都小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式2");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicHeight()>100&&d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 200) {
                // 100<宽高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式3");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 5,
                        d.getIntrinsicHeight() * 5);
                return r;
            } else if ((d.getIntrinsicWidth() > 200 && d.getIntrinsicHeight()>200&&d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 300)) {
                // 200<宽高<=300
                CommonUtil.log(AsyncImageGetter.class,"格式4");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            }else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 100) {
                // 100<宽<=200，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式5");
                // Example: a 150x80 image fails the first three tests, because 150 > 100 and the
                // height is not above 100, and lands here at x5, giving 750x400.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 5,
                        d.getIntrinsicHeight() * 5);
                return r;
            } else if (d.getIntrinsicWidth() > 200 && d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 100) {
                // 200<宽<=300，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式6");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 5,
                        d.getIntrinsicHeight() * 5);
                return r;
            } else if (d.getIntrinsicWidth() >= 300&& d.getIntrinsicWidth() <= 350
                    && d.getIntrinsicHeight() <= 100) {
                // 300<=宽<=350，高小于等于100，很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式7");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() > 100&& d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 100<宽<=200，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式8");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 5,
                        d.getIntrinsicHeight() * 5);
                return r;
            } else if (d.getIntrinsicWidth() > 200&& d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 200<宽<=300，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式9");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() >= 300 && d.getIntrinsicWidth() <= 400
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 宽度在300~400，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式10");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 100) {
                // 宽350-400和高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式11");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4, d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 200) {
                // 宽350-400和高小于等于200
                CommonUtil.log(AsyncImageGetter.class,"格式12");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4, d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() > 400 && d.getIntrinsicWidth() <= 450 && d.getIntrinsicHeight() <= 50) {
                // 宽和高都很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式13");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3, d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() >= 600 && d.getIntrinsicHeight() >= 400) {
                // 很大的图片
                CommonUtil.log(AsyncImageGetter.class,"格式14");
                // Large images of at least 600x400 keep their intrinsic size in this band; every
                // size matching no range does the same.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return r;
            } else {
                Rect r = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return r;
            }

        } else if (width > 768 && width < 1080) {
            // Band for half-widths of 769 to 1079, with smaller factors and some fixed offsets. A
            // 40x40 icon becomes 160x160.
            if (d.getIntrinsicWidth() <= 50 && d.getIntrinsicHeight() <= 50) {
                // 宽高都小于等于50
                CommonUtil.log(AsyncImageGetter.class,"格式1");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() <= 100
                    && d.getIntrinsicHeight() <= 100) {
                // 宽高都小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式2");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicHeight()>100&&d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 200) {
                // 100<宽高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式3");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if ((d.getIntrinsicWidth() > 200 && d.getIntrinsicHeight()>200&&d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 300)) {
                // 200<宽高<=300
                CommonUtil.log(AsyncImageGetter.class,"格式4");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            }else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 100) {
                // 100<宽<=200，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式5");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() > 200 && d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 100) {
                // 200<宽<=300，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式6");
                // Example: a 250x80 image gives 250*3-100 = 650 wide and 240 high.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3 - 100,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() >= 300&& d.getIntrinsicWidth() <= 350
                    && d.getIntrinsicHeight() <= 100) {
                // 300<=宽<=350，高小于等于100，很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式7");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 100,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 100&& d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 100<宽<=200，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式8");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 200&& d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 200<宽<=300，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式9");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 300 && d.getIntrinsicWidth() <= 400
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 宽度在300~400，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式10");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 100,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 100) {
                // 宽350-400和高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式11");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 200, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 200) {
                // 宽350-400和高小于等于200
                CommonUtil.log(AsyncImageGetter.class,"格式12");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 200, d.getIntrinsicHeight() * 2 - 80);
                return r;
            } else if (d.getIntrinsicWidth() > 400 && d.getIntrinsicWidth() <= 450 && d.getIntrinsicHeight() <= 50) {
                // 宽和高都很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式13");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 30, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 600 && d.getIntrinsicHeight() >= 400) {
                // 很大的图片
                CommonUtil.log(AsyncImageGetter.class,"格式14");
                // In this band, images of at least 600x400 are halved, so 800x600 becomes 400x300.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                return r;
            } else {


                Rect r = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return r;
            }

        } else if (width > 480 && width <= 768) {
            // Band for half-widths of 481 to 768. Unlike the wider bands, its fallback halves any
            // unmatched size instead of keeping it.
            if (d.getIntrinsicWidth() <= 50 && d.getIntrinsicHeight() <= 50) {
                // 宽高都小于等于50
                CommonUtil.log(AsyncImageGetter.class,"格式1");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 4,
                        d.getIntrinsicHeight() * 4);
                return r;
            } else if (d.getIntrinsicWidth() <= 100
                    && d.getIntrinsicHeight() <= 100) {
                // 宽高都小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式2");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicHeight()>100&&d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 200) {
                // 100<宽高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式3");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if ((d.getIntrinsicWidth() > 200 && d.getIntrinsicHeight()>200&&d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 300)) {
                // 200<宽高<=300
                CommonUtil.log(AsyncImageGetter.class,"格式4");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            }else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 100) {
                // 100<宽<=200，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式5");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 3);
                return r;
            } else if (d.getIntrinsicWidth() > 200 && d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 100) {
                // 200<宽<=300，高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式6");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 300&& d.getIntrinsicWidth() <= 350
                    && d.getIntrinsicHeight() <= 100) {
                // 300<=宽<=350，高小于等于100，很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式7");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 100,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 100&& d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 100<宽<=200，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式8");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 3,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 200&& d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 200<宽<=300，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式9");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 300 && d.getIntrinsicWidth() <= 400
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 宽度在300~400，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式10");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 100,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 100) {
                // 宽350-400和高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式11");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 200, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 200) {
                // 宽350-400和高小于等于200
                CommonUtil.log(AsyncImageGetter.class,"格式12");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 200, d.getIntrinsicHeight() * 2 - 80);
                return r;
            } else if (d.getIntrinsicWidth() > 400 && d.getIntrinsicWidth() <= 450 && d.getIntrinsicHeight() <= 50) {
                // 宽和高都很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式13");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 30, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 600 && d.getIntrinsicHeight() >= 400) {
                // 很大的图片
                CommonUtil.log(AsyncImageGetter.class,"格式14");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                return r;
            } else if (d.getIntrinsicWidth() >= 600 && d.getIntrinsicHeight() >= 350) {
                // 很大的图片
                CommonUtil.log(AsyncImageGetter.class,"格式15");
                // Example: a 640x360 image misses the branch above, since 360 < 400, matches here
                // and becomes 320x180.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                return r;
            } else {

                Rect r = new Rect(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                return r;
            }

        } else if (width <= 480) {
            // Narrowest band, for half-widths up to 480. Small images are doubled, and several
            // width ranges subtract a fixed amount from the doubled width.
            if (d.getIntrinsicWidth() <= 50 && d.getIntrinsicHeight() <= 50) {
                // 宽高都小于等于50
                CommonUtil.log(AsyncImageGetter.class,"格式1");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() <= 100
                    && d.getIntrinsicHeight() <= 100) {
                // 宽高都小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式2");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicHeight()>100&&d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() <= 200) {
                // 100<宽高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式3");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if ((d.getIntrinsicWidth() > 200 && d.getIntrinsicHeight()>200&&d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() <= 300)) {
                // 200<宽高<=300
                CommonUtil.log(AsyncImageGetter.class,"格式4");
                // Example: a 250x250 image becomes 500-150 = 350 on each side.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 150,
                        d.getIntrinsicHeight() * 2 - 150);
                return r;
            }else if (d.getIntrinsicWidth() > 100 && d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() < 100) {
                // 100<宽<=200，高小于100
                CommonUtil.log(AsyncImageGetter.class,"格式5");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 200 && d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() < 100) {
                // 200<宽<=300，高小于100
                CommonUtil.log(AsyncImageGetter.class,"格式6");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 180,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 300&& d.getIntrinsicWidth() <= 350
                    && d.getIntrinsicHeight() < 100) {
                // 300<=宽<=350，高小于100，很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式7");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 250,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 100&& d.getIntrinsicWidth() <= 200
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 100<宽<=200，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式8");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 200&& d.getIntrinsicWidth() <= 300
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 200<宽<=300，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式9");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 100,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 300 && d.getIntrinsicWidth() <= 400
                    && d.getIntrinsicHeight() > 100&&d.getIntrinsicHeight()<=200) {
                // 宽度在300~400，100<高<=200
                CommonUtil.log(AsyncImageGetter.class,"格式10");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 80,
                        d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 100) {
                // 宽350-400和高小于等于100
                CommonUtil.log(AsyncImageGetter.class,"格式11");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 300, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() > 350 && d.getIntrinsicWidth() <= 400 && d.getIntrinsicHeight() <= 200) {
                // 宽350-400和高小于等于200
                CommonUtil.log(AsyncImageGetter.class,"格式12");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2 - 300, d.getIntrinsicHeight() );
                return r;
            } else if (d.getIntrinsicWidth() > 400 && d.getIntrinsicWidth() <= 450 && d.getIntrinsicHeight() <= 50) {
                // 宽和高都很扁平的
                CommonUtil.log(AsyncImageGetter.class,"格式13");
                Rect r = new Rect(0, 0, d.getIntrinsicWidth() + 20, d.getIntrinsicHeight() * 2);
                return r;
            } else if (d.getIntrinsicWidth() >= 480 && d.getIntrinsicHeight() >= 300) {
                // 很大的图片
                CommonUtil.log(AsyncImageGetter.class,"格式14");
                // Here the size that counts as a large image is lower, at least 480x300, and such
                // images are halved, e.g. 600x400 becomes 300x200.
                Rect r = new Rect(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                return r;
            } else {
                Rect r = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return r;
            }

        } else {
            Rect r = new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return r;
        }
    }

}
