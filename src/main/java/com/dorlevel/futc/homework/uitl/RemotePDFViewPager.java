/*
 * A ViewPager that starts downloading its PDF as soon as it is constructed. The file is written
 * into the app cache directory under the file name taken from the url.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * 远程 PDF 的翻页视图：创建时即在后台下载 url，存为应用缓存目录下的
 * FileUtil.extractFileNameFromURL(url)（PDFPagerAdapter 按同一文件名在缓存目录中打开），
 * 进度、成功、失败在界面线程回调 listener；下载成功后由调用者 setAdapter。
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        // The target depends only on the url's file name, so two urls that end in the same name
        // write to the same cache file.
        File target = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        new DownloadFileUrlConnectionImpl(listener).download(url, target.getAbsolutePath());
    }
}
