/*
 * Loads one image into an ImageView on a new background thread and hands the result back on the
 * main thread. It can make the image round and can hide a ProgressBar. A static map of the latest
 * url asked for each view keeps a stale load from overwriting a newer one. When a Message is
 * given, the image is copied to disk and the Message is sent whether or not the image loaded.
 */
package com.dorlevel.futc.homework.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image (through AsyncImageGetter: memory/disk cache, else download) off the UI thread
 * and shows it in an ImageView. With a Message, a copy of the image is also saved in
 * FileUtil.getPath() and the Message is sent with obj = its path ("" on failure), arg1 = child
 * position, arg2 = group position.
 */
public class LoadImageTask {
    /**
     * Bound to the main looper, so every posted result touches views on the UI thread. It is
     * shared by all tasks.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** the last url asked for each view, so a recycled list row shows only its own image */
    private static final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();

    /**
     * When null, no copy is saved and nothing is sent; only the view and the progress bar are
     * updated.
     */
    private Message msg;
    private ImageView imageView;
    private ProgressBar progressBar;
    private String url;
    private AsyncImageGetter getter;
    /** 2: round (head photo) */
    private int mode;
    /**
     * childPos and groupPos are set only by the seven-argument constructor; with the other
     * constructors they stay 0 when the Message is sent.
     */
    private int childPos;
    private int groupPos;

    public LoadImageTask(ImageView imageView, String url, AsyncImageGetter getter) {
        this(imageView, url, getter, 0);
    }

    public LoadImageTask(ImageView imageView, String url, AsyncImageGetter getter, int mode) {
        this.imageView = imageView;
        this.url = url;
        this.getter = getter;
        this.mode = mode;
    }

    public LoadImageTask(Message msg, ImageView imageView, String url, AsyncImageGetter getter) {
        this(imageView, url, getter, 0);
        this.msg = msg;
    }

    public LoadImageTask(Message msg, ImageView imageView, ProgressBar progressBar, String url,
                         AsyncImageGetter getter, int childPos, int groupPos) {
        this(msg, imageView, url, getter);
        this.progressBar = progressBar;
        this.childPos = childPos;
        this.groupPos = groupPos;
    }

    public void execution() {
        synchronized (latest) {
            // The url is registered before the thread starts. If a later task runs for the same
            // view, it replaces this entry and this task's bitmap is dropped on arrival.
            latest.put(imageView, url);
        }
        new Thread() {
            @Override
            public void run() {
                // A blank url skips the getter entirely. The task then continues with a null
                // bitmap, still hides the progress bar and sends the Message with "".
                Drawable d = CommonUtil.isBlank(url) ? null : getter.getDrawable(url);
                // A drawable that is not a BitmapDrawable is treated the same as a failed load.
                Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
                if (bitmap != null && mode == 2) {
                    bitmap = CommonUtil.toRoundBitmap(bitmap);
                }
                final Bitmap result = bitmap;
                // The copy runs here on the worker thread, not the UI thread, and only when a
                // Message is waiting and the load succeeded.
                final String path = msg != null && bitmap != null ? saveCopy() : "";
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean current;
                        synchronized (latest) {
                            // This compares references, not contents, so only the exact String
                            // object this task stored counts as current.
                            current = latest.get(imageView) == url;
                        }
                        if (result != null && current) {
                            imageView.setImageBitmap(result);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The Message is sent even when the view has moved on to another url, so
                        // the receiver always gets exactly one reply per task.
                        if (msg != null) {
                            msg.obj = path;
                            msg.arg1 = childPos;
                            msg.arg2 = groupPos;
                            msg.sendToTarget();
                        }
                    }
                });
            }
        }.start();
    }

    /** copies the cached image to FileUtil.getPath()/<name in the url>; "" on failure */
    private String saveCopy() {
        File src = new File(ImageCacheManager.getPathStr(url));
        // If the cache manager has no file for this url, the copy fails and "" is returned.
        if (!src.isFile()) {
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf('?'));
        }
        // A url ending in '/' leaves the name empty, so the cache file's own name is used instead.
        if (CommonUtil.isBlank(name)) {
            name = src.getName();
        }
        File dest = new File(FileUtil.getPath(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The absolute path is returned only after every byte has been written; any
            // IOException returns "" instead.
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
