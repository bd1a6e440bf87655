/*
 * Hosts two tabs, one for doodling and one for handwriting. Each tab runs its own activity,
 * started from a plain Intent aimed at this activity's context, and the doodle tab opens first.
 */
package com.dorlevel.futc.homework.paint;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorlevel.futc.homework.R;

/**
 * 画板：涂鸦（TuyaActivity）和手写（FingerActivity）两个页签的宿主。
 * 子页面通过 getParent() 读取本页的 Intent（如背景图 "path"），发送时在本页上
 * setResult(RESULT_OK, 本页Intent + "filename")，调用者由此拿回 position/id 等原样参数和图片路径。
 */
@SuppressWarnings("deprecation")
public class PaintActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);
        TabHost tabHost = getTabHost();
        // Tabs are indexed in the order they are added, so "tuya" is index 0, the one selected
        // below.
        tabHost.addTab(tabHost.newTabSpec("tuya").setIndicator("涂鸦")
                .setContent(new Intent(this, TuyaActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("finger").setIndicator("手写")
                .setContent(new Intent(this, FingerActivity.class)));
        tabHost.setCurrentTab(0);
    }
}
