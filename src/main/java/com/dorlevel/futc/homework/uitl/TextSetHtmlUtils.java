/*
 * setHtml shows the HTML as text at once. If it contains an img tag, setHtml renders it again on a
 * new thread with an AsyncImageGetter and posts the result. Every request, including those of
 * TextTask and TextAsyncTask, calls claim for a fresh token, and a finished render is applied only
 * if isLatest still finds that token.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 把 HTML 设置到 TextView：文字立即显示，含 &lt;img&gt; 时图片在后台线程取回后再整体刷新一次。
 * <p>
 * 也为 TextTask / TextAsyncTask 提供共用的解析方法，以及“每个 TextView 只认最后一次请求”的登记，
 * 这样列表行被复用后，上一行迟到的结果不会覆盖当前行的内容。
 */
public class TextSetHtmlUtils {

    /** TextView → 最近一次给它排的渲染请求 */
    private static final Map<TextView, Object> LATEST = new WeakHashMap<TextView, Object>();

    public static void setHtml(Context context, String html, final TextView textView) {
        final Object token = claim(textView);
        // A null html is treated as empty text.
        final String source = html == null ? "" : html;
        // First pass, with no image getter; img tags get the framework's default placeholder until
        // the second pass arrives.
        textView.setText(Html.fromHtml(source));
        // Text without images needs no second pass. The lowercase check also catches <IMG.
        if (!source.toLowerCase().contains("<img")) {
            return;
        }
        final AsyncImageGetter getter = new AsyncImageGetter(context);
        new Thread() {
            @Override
            public void run() {
                final Spanned spanned = render(source, getter, null);
                // setText has to run on the UI thread, so the result is posted to the view.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLatest(textView, token)) {
                            textView.setText(spanned);
                        }
                    }
                });
            }
        }.start();
    }

    /** 解析 HTML（图片经 getter 取得，可能联网，所以只在后台线程调用）；null 按空串处理 */
    static Spanned render(String html, Html.ImageGetter getter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, getter, tagHandler);
    }

    /** 登记一次新的渲染请求，之前对同一 TextView 的请求随之作废 */
    /** Hands the rendered text to the caller's message, if any, with its String "key". */
    static void send(Message msg, Spanned spanned, String key) {
        // With a null msg the call does nothing. Otherwise msg needs a target Handler, which then
        // receives the result on its own thread.
        if (msg != null) {
            msg.obj = spanned;
            Bundle data = new Bundle();
            data.putString("key", key);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    static Object claim(TextView textView) {
        Object token = new Object();
        // Locked because tokens are claimed and checked from different threads, and WeakHashMap
        // does not lock by itself.
        synchronized (LATEST) {
            // A newer token replaces the older one. The weak key lets a discarded TextView drop
            // out of the map without explicit removal.
            LATEST.put(textView, token);
        }
        return token;
    }

    /** token 是否仍是该 TextView 最近一次的请求 */
    static boolean isLatest(TextView textView, Object token) {
        synchronized (LATEST) {
            // Compares identity. If request A and then request B claim the same view, A's check
            // fails and only B's text is set.
            return LATEST.get(textView) == token;
        }
    }
}
