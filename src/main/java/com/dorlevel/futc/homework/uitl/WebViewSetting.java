/*
 * Holds two presets for WebViews. Setting prepares a full-screen page that can zoom and fits the
 * screen width, with JS and DOM storage on and navigation handled by MyWebViewClient. setWebConfig
 * prepares a small transparent view with no scrollbars for use inside list rows.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 设置
 */
public class WebViewSetting {

    /** 全屏显示的网页（作业卡内容）：可缩放、适应屏幕、开启 JS */
    public static void Setting(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode scales the page down to the view's width when it first
        // loads.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient(activity));
    }

    /** 列表行里显示题目的 WebView：透明背景、无滚动条 */
    public static void setWebConfig(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
