/*
 * Renders HTML on its own thread and sends the Spanned with an int key through msg. It never
 * touches a view, so there is no latest-request check.
 */
package com.dorlevel.futc.homework.uitl;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

/**
 * 只在后台解析 HTML（含图片），不碰界面：结果经 msg 发回，msg.obj = Spanned，
 * msg.getData().getInt("key") = key。
 */
public class TextThread extends Thread {

    private final String html;
    private final Html.ImageGetter getter;
    private final int key;
    private final Message msg;
    private final Html.TagHandler tagHandler;

    public TextThread(String html, Html.ImageGetter getter, int key, Message msg,
            Html.TagHandler tagHandler) {
        this.html = html;
        this.getter = getter;
        this.key = key;
        this.msg = msg;
        this.tagHandler = tagHandler;
    }

    @Override
    public void run() {
        // msg must be non-null and have a target. The key lets the handler match each result to
        // its item, because results can arrive in any order.
        msg.obj = TextSetHtmlUtils.render(html, getter, tagHandler);
        Bundle data = new Bundle();
        data.putInt("key", key);
        msg.setData(data);
        msg.sendToTarget();
    }
}
