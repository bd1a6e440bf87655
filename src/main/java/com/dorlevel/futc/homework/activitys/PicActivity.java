/*
 * Shows one image full-screen from the url extra and closes when the image is tapped. onCreate
 * picks one of three Glide sources. An absolute http(s) url is loaded directly. When type is "1",
 * a server path is joined to Const.schoolUrl. Anything else is loaded as a local File.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;

import java.io.File;

/**
 * 看大图：extra "url" 是网络地址或本地路径；extra "type" 为 "1" 时不以 http 开头的 url
 * 是服务器上的相对路径（前面加 Const.schoolUrl），否则是本地文件。点图片关闭。
 */
public class PicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, or the framework throws, so
        // it comes before setContentView and even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        ImageView image = (ImageView) findViewById(R.id.iv_pic);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        // With an empty url the activity stays open on a blank image, which still closes on tap.
        if (TextUtils.isEmpty(url)) {
            CommonUtil.showToast(this, "图片地址为空");
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Glide.with(this).load(url).into(image);
        } else if ("1".equals(type)) {
            String base = Const.schoolUrl == null ? "" : Const.schoolUrl;
            if (base.endsWith("/") && url.startsWith("/")) {
                url = url.substring(1);
            } else if (!base.endsWith("/") && !url.startsWith("/")) {
                url = "/" + url;
            }
            Glide.with(this).load(base + url).into(image);
        } else {
            Glide.with(this).load(new File(url)).into(image);
        }
    }
}
