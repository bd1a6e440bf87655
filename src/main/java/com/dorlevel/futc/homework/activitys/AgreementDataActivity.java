/*
 * Screen that shows one of two agreement pages in a WebView, chosen by the intent's "type" extra.
 * onCreate inflates the layout and binds the WebView through ButterKnife before init reads the
 * extra, so loadwebview can use the bound view. Back presses step through the WebView's history
 * first. Only when there is no earlier page does it clear the WebView cache and finish.
 */
package com.dorlevel.futc.homework.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.MyWebViewClient;

public class AgreementDataActivity extends BaseActivity {

    String type;
    @BindView(R.id.web_agree_content)
    WebView webAgreeContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreementdata);
        ButterKnife.bind(this);
        init();
    }


    public void init() {
        // MainAgreementActivity sends "1" or "2". Any other value, or a missing extra (null),
        // matches neither branch, so nothing is loaded.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            loadwebview("http://agreement.example/serverText.html");
        } else if ("2".equals(type)) {
            loadwebview("http://agreement.example/intimateText.html");
        }
    }

    @Override
    public void onBackPressed() {
        if (webAgreeContent.canGoBack()) {
            webAgreeContent.goBack();
        } else {
            // The cache is cleared only on the back press that leaves the screen, not while
            // stepping back through pages.
            ActivityUtils.clearWebViewCache(this);
            finish();
        }
    }

    public void loadwebview(String urlPath) {
        WebSettings settings = webAgreeContent.getSettings();
        settings.setLoadWithOverviewMode(true);//使宽度适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webAgreeContent.getSettings().setJavaScriptEnabled(true);//设置允许使用JavaScript
        webAgreeContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  // 提高渲染的优先级
        webAgreeContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存机制
        webAgreeContent.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webAgreeContent.getSettings().setDatabaseEnabled(true);//开启 database storage API 功能


        // Database and app cache share one directory under the app's internal files dir, i.e.
        // <filesDir>/webcache.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        webAgreeContent.getSettings().setDatabasePath(cacheDirPath);
        webAgreeContent.getSettings().setAppCachePath(cacheDirPath);
        webAgreeContent.getSettings().setAppCacheEnabled(true);
        webAgreeContent.getSettings().setDefaultTextEncodingName("utf-8");
        webAgreeContent.loadUrl(urlPath);
        webAgreeContent.setWebViewClient(new MyWebViewClient(this));

    }
}
