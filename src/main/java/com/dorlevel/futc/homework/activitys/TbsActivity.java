/*
 * Opens the local document named by the "filePath" extra inside a TbsReaderView that fills the
 * tbsView layout. onCreate hides two views inherited from BaseActivity, adds the reader view, then
 * calls displayFile. displayFile makes sure the reader's temp folder exists and opens the file
 * only if the reader accepts its extension, found by getFileType. onDestroy stops the reader.
 */
package com.dorlevel.futc.homework.activitys;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class TbsActivity extends BaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * The download path is kept with a trailing slash so a file name can be added directly.
     */
    private String download = Environment.getExternalStorageDirectory()+"/download"+"/test" + "/document" + "/";
    //缓存文件夹
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    private TbsReaderView mTbsReaderView;

    RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.activity_tbs);
        initView();
        //x5内核支持页面加载
        mTbsReaderView = new TbsReaderView(this, this);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.tbsView);
        mRelativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // 读取x5文档文件
        displayFile(getIntent().getExtras().getString("filePath"), "");
    }

    public void initView() {
        iv_show.setVisibility(View.GONE);
        relative.setVisibility(View.GONE);
    }

    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {

    }

    /**
     * 读取文档加载步骤，先检查文档，再读取缓存文件装载
     *
     * @param path    文件路径
     * @param bscetoc 未使用
     */
    private void displayFile(String path, String bscetoc) {
        // mkdir creates only the last folder, so this works only because the parent is the storage
        // root.
        String bsTempPath = tbsReaderTemp;
        File bsBaseFile = new File(bsTempPath);
        if (!bsBaseFile.exists()) {
            //创建/TbsReaderTemp
            Log.d("print", "准备创建/TbsReaderTemp！！");
            if (!bsBaseFile.mkdir()) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        //传递文档地址
        bundle.putString("filePath", path);
        //传递缓存文件地址
        bundle.putString("tempPath", tbsReaderTemp);
        //读取文档
        if (mTbsReaderView.preOpen(getFileType(path), false)) {
            //加载x5缓存文件
            mTbsReaderView.openFile(bundle);
        }
    }

    /**
     * 返回文档后缀
     *
     * @param paramString 文件路径
     * @return 后缀，没有则为空串
     */
    private String getFileType(String paramString) {
        String str = "";

        if (TextUtils.isEmpty(paramString)) {
            return str;
        }

        // The last dot is used, so "/sdcard/a.report.pdf" gives "pdf", while a path with no dot
        // gives an empty string.
        int i = paramString.lastIndexOf('.');
        if (i == -1) {
            return str;
        }

        str = paramString.substring(i + 1);
        return str;
    }

    //页面销毁时，释放资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is created in onCreate, so the null check only matters if onCreate stopped
        // before that line.
        if (mTbsReaderView != null)
            mTbsReaderView.onStop();
    }
}
