/*
 * Downloads a PDF from the URL in the "url" extra and shows it in a paging view once the download
 * finishes. init prefixes relative paths with Const.schoolUrl. setDownloadListener then creates a
 * RemotePDFViewPager with this activity as its DownloadFile.Listener. onSuccess hides the progress
 * bar, builds a PDFPagerAdapter for the file and puts the pager into the root layout. onFailure
 * only hides the bar and shows a toast. The adapter is closed in onDestroy if one was created.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.coder.zzq.smartshow.toast.SmartToast;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.RemotePDFViewPager;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class PDFViewPagerActivity extends Activity implements DownloadFile.Listener {

    private PDFPagerAdapter adapter;
    String url;
    private ProgressBar pb_bar;
    private RelativeLayout pdf_root;
    private RemotePDFViewPager remotePDFViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a successful download, hence the null check.
        if (adapter != null) {
            adapter.close();
        }
    }

    public void init() {
        pdf_root = (RelativeLayout) findViewById(R.id.remote_pdf_root);
        url = getIntent().getStringExtra("url");
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);

        // Any URL containing "http" is used as is. Otherwise it is treated as a path, e.g. "a.pdf"
        // becomes Const.schoolUrl + "a.pdf".
        if (!url.contains("http")) {
            url = Const.schoolUrl + url;
        }
        Log.d("tag","要加载的pdf文件地址是============="+url);
        setDownloadListener(url);
    }

    protected void setDownloadListener(String url) {
        // Constructing the pager with this activity as listener is what routes results to
        // onSuccess and onFailure below.
        remotePDFViewPager =
                new RemotePDFViewPager(this, url, PDFViewPagerActivity.this);
        remotePDFViewPager.setId(R.id.pdfViewPager);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        pb_bar.setVisibility(View.GONE);

        // The adapter is built from the file name extracted from the download URL.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
    }

    @Override
    public void onFailure(Exception e) {
        pb_bar.setVisibility(View.GONE);
        SmartToast.show("数据加载错误");
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    private void updateLayout() {
        // Clears everything in the root so the pager is its only child. removeAllViewsInLayout
        // does not request a layout itself, but the addView that follows does.
        pdf_root.removeAllViewsInLayout();
        pdf_root.addView(remotePDFViewPager,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
