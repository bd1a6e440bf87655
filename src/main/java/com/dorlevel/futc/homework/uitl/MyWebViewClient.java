/*
 * Keeps http and https links inside the WebView and hands any other scheme to the system through
 * an ACTION_VIEW intent, with a toast when no app can open it.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页在本 WebView 内打开；其他协议（tel:、mailto: 等）交给系统应用
 */
public class MyWebViewClient extends WebViewClient {
    private Activity activity;

    public MyWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            CommonUtil.showToast(activity, "无法打开该链接");
        }
        // Returning true for every url tells the WebView that loading is handled here; for web
        // links that is the explicit loadUrl above.
        return true;
    }
}
