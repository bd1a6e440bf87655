/*
 * Exposes callbacks that JavaScript in a WebView can call. openImage shows a tapped image in
 * PicActivity, processHTML logs page HTML, and imgerror retries after an image failure by
 * reloading the stored string into the WebView. The retry counter belongs to this instance and is
 * shared by all imgerror calls.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlevel.futc.homework.activitys.PicActivity;

/**
 * JS调用Android原生的接口 从Native 到 JS直接执行JavaScrip方法

 */
public class JavaScriptInterface {

    /**
     * 重试次数
     */
    private int retryCount;

    /**
     * 上下文
     */
    private Context context;

    /**
     * WebView
     */
    private WebView webView;

    /**
     * 地址
     */
    private String url;

    public JavaScriptInterface(Context context, WebView webView, String url) {
        this.context = context;
        this.webView = webView;
        this.url = url;
        // Starting at 1 with the limit `< 3` in imgerror allows exactly two reloads: calls one and
        // two raise it to 2 and 3, and later calls do nothing.
        this.retryCount = 1;
    }

    /**
     * 开启图片浏览器
     * @param imgSrc
     */
    @JavascriptInterface
    public void openImage(String imgSrc) {
        Log.i("TAG", "响应点击事件!" + imgSrc);
        CommonUtil.showToast(context, "正在加载图片,请稍后...");
        Intent intent = new Intent();
        // The tapped image source travels under "url", together with the fixed type string "1".
        intent.putExtra("url", imgSrc);
        intent.putExtra("type", "1");
        intent.setClass(context, PicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 在webview中获取html数据
     * @param html
     */
    @JavascriptInterface
    public void processHTML(String html) {
        Log.d("tag", "html===========" + html);
    }

    /**
     * 加载图片失败,实现重试
     */
    @JavascriptInterface
    public synchronized void imgerror() {
        Log.d("tag", "===========++++++++++图片加载失败");
        if (retryCount < 3) {
            retryCount++;
            // WebView methods must run on the UI thread, so the reload is posted there.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    //将网页数据加载到网页中
                    webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                }
            });
        }
    }
}
