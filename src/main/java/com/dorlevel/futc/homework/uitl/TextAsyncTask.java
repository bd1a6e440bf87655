/*
 * Renders HTML with images in an AsyncTask. On the UI thread it sets the result on the TextView,
 * unless a later request for that view has been registered since, and it always hands the result
 * to send.
 */
package com.dorlevel.futc.homework.uitl;

import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * TextTask 的 AsyncTask 版：后台解析带图片的 HTML，完成后设置到 TextView，
 * 并把结果发回调用者（msg.obj = Spanned，data 中 "key" = key）。
 */
public class TextAsyncTask extends AsyncTask<Void, Void, Spanned> {

    private final TextView textView;
    private final String html;
    private final Html.ImageGetter getter;
    private final String key;
    private final Message msg;
    private final Html.TagHandler tagHandler;
    private final Object token;

    public TextAsyncTask(TextView textView, String html, Html.ImageGetter getter, String key,
            Message msg, Html.TagHandler tagHandler) {
        this.textView = textView;
        this.html = html;
        this.getter = getter;
        this.key = key;
        this.msg = msg;
        this.tagHandler = tagHandler;
        // Registering in the constructor makes any earlier pending render for this view stale at
        // the moment this task is created.
        this.token = TextSetHtmlUtils.claim(textView);
    }

    /** 在线程池中并行执行（各行的解析互不等待） */
    public void execution() {
        // Plain execute runs AsyncTasks one after another; the thread pool executor lets several
        // renders run at once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Spanned doInBackground(Void... params) {
        return TextSetHtmlUtils.render(html, getter, tagHandler);
    }

    @Override
    protected void onPostExecute(Spanned spanned) {
        if (TextSetHtmlUtils.isLatest(textView, token)) {
            textView.setText(spanned);
        }
        // The result is sent even when the view was taken by a newer request, so the caller can
        // still store it under key.
        TextSetHtmlUtils.send(msg, spanned, key);
    }
}
