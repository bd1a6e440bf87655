/*
 * A thread that renders HTML with images and posts the result to the TextView on the UI thread,
 * then passes it to send for the caller's Message. The token is claimed when the task is
 * constructed, so a task constructed later for the same view cancels this one's setText.
 */
package com.dorlevel.futc.homework.uitl;

import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * 后台线程解析带图片的 HTML（图片由 getter 下载/取缓存），完成后在界面线程设置到 TextView。
 * 带 key/msg 的构造另把结果发回调用者：msg.obj = Spanned，msg.getData().getString("key") = key，
 * 调用者据此缓存，列表行复用时不必重新解析。
 */
public class TextTask extends Thread {

    private final TextView textView;
    private final String html;
    private final Html.ImageGetter getter;
    private final String key;
    private final Message msg;
    private final Html.TagHandler tagHandler;
    private final Object token;

    public TextTask(TextView textView, String html, Html.ImageGetter getter) {
        // With a null msg, send does nothing, so the result only goes to the view.
        this(textView, html, getter, null, null, null);
    }

    public TextTask(TextView textView, String html, Html.ImageGetter getter, String key,
            Message msg, Html.TagHandler tagHandler) {
        this.textView = textView;
        this.html = html;
        this.getter = getter;
        this.key = key;
        this.msg = msg;
        this.tagHandler = tagHandler;
        this.token = TextSetHtmlUtils.claim(textView);
    }

    @Override
    public void run() {
        final Spanned spanned = TextSetHtmlUtils.render(html, getter, tagHandler);
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when rendering ends, so a claim made
                // in between still wins.
                if (TextSetHtmlUtils.isLatest(textView, token)) {
                    textView.setText(spanned);
                }
            }
        });
        // Sent right away from the worker thread, possibly before the posted setText has run.
        TextSetHtmlUtils.send(msg, spanned, key);
    }
}
