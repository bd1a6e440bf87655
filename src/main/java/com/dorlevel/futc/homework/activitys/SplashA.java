/*
 * Shows an update prompt for the VersionInfo passed in the "data" extra and, if the user agrees,
 * downloads the new version while showing its progress. The confirm button swaps the prompt for a
 * progress bar, sets the shared Const.loading_process to 0, starts DownVersion, and starts a
 * thread that posts a message to the handler once a second. The handler either shows the current
 * percentage or, when the value is -1, brings the prompt back. The screen cannot be left with back
 * or by touching outside it, and onPause pulls its task back to the front.
 */
package com.dorlevel.futc.homework.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mypc.VersionInfo;
import com.dorlevel.futc.homework.net.download.DownVersion;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;

/**
 * 版本更新提示界面
 * 第一步、权限验证
 * 第二步、显示新版本信息
 * 第三步、是否升级
 */
public class SplashA extends Activity implements View.OnClickListener {
    private View layout;
    private ProgressBar pb;
    private TextView tv, num, content;
    private View btn, btn1;

    /**
     * Runs on the main thread for each tick of the polling thread; the message's what value is not
     * used to choose a branch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Any value other than -1, including 100, is shown as progress; -1 restores the prompt
            // so the user can try again.
            if (Const.loading_process != -1) {
                pb.setProgress(Const.loading_process);
                num.setText(Const.loading_process + "%");
            } else {
                data2();
            }
        }

        ;
    };
    /**
     * Replaced in init by the "data" extra, so the intent must carry a VersionInfo.
     */
    private VersionInfo info = new VersionInfo();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalsh);
        // The storage permission is only requested here; the prompt is built at once without
        // waiting for the user's answer.
        checkSelfPermission();
        this.setFinishOnTouchOutside(false);//点击外部不退出
        init();
    }

    private void checkSelfPermission() {
        //读写权限
        if (ActivityCompat.checkSelfPermission(
                SplashA.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            requestContactsPermission();
        }
    }

    private void requestContactsPermission() {
        // 请求权限
        ActivityCompat.requestPermissions(SplashA.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void init() {
        layout = findViewById(R.id.layout);
        btn = findViewById(R.id.btn);
        btn1 = findViewById(R.id.btn1);
        content = (TextView) findViewById(R.id.content);
        tv = (TextView) findViewById(R.id.tv);
        num = (TextView) findViewById(R.id.num);
        pb = (ProgressBar) findViewById(R.id.pb);
        btn.setOnClickListener(this);
        btn1.setOnClickListener(this);
        // data reads info.name and info.memo right after this, so a missing extra would fail
        // there.
        this.info = (VersionInfo) this.getIntent().getSerializableExtra("data");
        data();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                data1();
                break;
            case R.id.btn1:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 显示更新信息
     */

    private void data() {
        layout.setVisibility(View.VISIBLE);
        // For example a name of 2.1 and a memo of "fixes" give the text: 检查到新版本2.1, a line 更新内容：,
        // the indented memo, and 是否更新?.
        content.setText("检查到新版本" + info.name + "\n更新内容：\n   " + info.memo + "\n是否更新?");
    }

    ;

    /**
     * Reverses data1's visibility changes so the prompt and the confirm button show again.
     */
    private void data2() {
        content.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
        tv.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        num.setVisibility(View.GONE);
    }

    ;

    private void data1() {
        content.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        num.setVisibility(View.VISIBLE);
        //下载
        Const.loading_process = 0;
        CommonUtil.LogD("downurl", "下载地址是=========" + Const.WEB_URL + info.downloadUrl);
        // The download URL is the server base in Const.WEB_URL followed by the version's relative
        // downloadUrl.
        new DownVersion(this, Const.WEB_URL + info.downloadUrl).start();
        new Thread(new Runnable() {
            public void run() {
                // The loop sends a tick before it checks the value, so the handler always sees the
                // final 100 or -1 before the thread ends.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(2);
                        if (Const.loading_process == 100) {
                            break;
                        }
                        if (Const.loading_process == -1) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Whenever the activity pauses, its task is moved back to the front together with the home
        // screen, which keeps this prompt in view.
        mActivityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
    }

    /**
     * Left empty so the back key does nothing while the prompt or the download is shown.
     */
    public void onBackPressed() {

    }

}
