/*
 * Runs a dialog-style activity that downloads one app's .apk from AppInfoUtil.serverUrl to
 * external storage, shows its progress and then launches the package installer. The download runs
 * on an AppDownTask thread, and a second polling thread sends a tick once a second. Both threads
 * talk to the UI only through handler messages, which are keyed by msg.what. Progress, the last
 * file name, the expected size and the in-progress flag live in static Const fields, so they
 * outlive this activity and steer a later attempt to resume or restart. The launcher listener is
 * stopped before installing and restarted on cancel or on the home key.
 */
package com.dorlevel.futc.homework.activitys.mypc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.robtop.ListenLanucherManager;
import com.dorlevel.futc.homework.uitl.AppInfoUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.pubFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppDownActivity extends Activity implements View.OnClickListener{

    private TextView tv_content, tv_progress;
    public Button btn_ok;
    private ProgressBar progressbar;
    public Button btn_cancal;
    private LinearLayout ll_btn;
    public Button btn_cancal1;
    /**
     * Index into the parallel AppInfoUtil.appNames and AppInfoUtil.urls arrays; it names both the
     * download URL and the local file.
     */
    private int selectedPosition = 0;  //选择安装的应用程序位置

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appdown_layout);
        // Keeps the dialog open when the user touches outside it, so only the buttons or the home
        // key end it.
        setFinishOnTouchOutside(false);
        init();
        Bundle bundle = getIntent().getExtras();
        // The caller must pass a "position" extra; the install step and the file name later depend
        // on it.
        selectedPosition = bundle.getInt("position");

        tv_progress.setText("0%");
        btn_ok.setOnClickListener(this);
        btn_cancal.setOnClickListener(this);
        btn_cancal1.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(mHomeKeyEventReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));  //  注册监听home键广播
    }

    private void init(){
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        btn_cancal = (Button) findViewById(R.id.btn_cancal);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        btn_cancal1 = (Button) findViewById(R.id.btn_cancal1);
    }

    /**
     * Swaps the confirm and cancel row for the progress bar, the percentage and a single cancel
     * button.
     */
    private void show(int position) {
        tv_content.setText("正在下载：" + AppInfoUtil.appNames[position]);
        progressbar.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        ll_btn.setVisibility(View.GONE);
        btn_cancal1.setVisibility(View.VISIBLE);
    }

    /**
     * 监听按键事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Starts the download before the UI switch, so the threads are already running
                // when the progress views appear.
                beginDown();
                show(selectedPosition);  // 显示进度对话框
                break;
            case R.id.btn_cancal:
                finish();
                // Cancelling gives control back to the launcher listener that the install path
                // stops.
                startListen();
                break;
            case R.id.btn_cancal1:
                finish();
                startListen();
                break;
        }
    }

    /**
     * 开始下载任务
     */
    private void beginDown(){
        // Clears a stale 100 or -1 left by an earlier run; otherwise the polling loop would stop
        // after its first tick.
        Const.loading_process = 0;   // loading进度初始化
        String urlStr = AppInfoUtil.serverUrl;
        // The URL is serverUrl + urls[i] + ".apk", while the saved file is appNames[i] + ".apk",
        // so the two arrays must stay aligned.
        AppDownTask appDownTask = new AppDownTask(urlStr + AppInfoUtil.urls[selectedPosition] + ".apk",
                AppInfoUtil.appNames[selectedPosition]);
        appDownTask.start();

        new Thread(new Runnable(){
            @Override
            public void run() {
                while(true){   // loading进度条不停更新
                    try{
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(0);   // 更新loading进度
                        // Ends once the download reports 100 or fails (-1), posting 3 so the
                        // handler closes the activity.
                        if (Const.loading_process == 100 ||Const.loading_process == -1 )
                        {
                            handler.sendEmptyMessage(3);
                            break;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //updateUIThread异步更新界面
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 repaints progress, 1 stores a new percentage, 2 installs, 3 closes,
            // 4 checks a resumed file, -1 records a failure, and any other code restarts
            // listening.
            switch(msg.what){
                case 0:    // 进度号为0时更新loading
                    Const.loading_num = 1;
                    progressbar.setProgress(Const.loading_process);
                    tv_progress.setText(Const.loading_process + "%");
                    break;
                case 1:  // 进度号为1时 loading进度提高
                    // Progress is only stored here; it reaches the screen on the next
                    // once-a-second tick (code 0).
                    Const.loading_process = msg.arg1;
                    break;
                case 2:  // 进度号为2时 下载完成  安装应用
                    Const.loading_num = 0;
                    // The listener is stopped so it does not react while the installer comes to
                    // the front.
                    ListenLanucherManager.getInstance(AppDownActivity.this).StopListen();   // 暂停监听
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= 24)
                    {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = FileProvider.getUriForFile(pubFunc.context, "com.zz.fileprovider", new File(Environment.getExternalStorageDirectory(), AppInfoUtil.appNames[selectedPosition] + ".apk"));
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else
                    {
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), AppInfoUtil.appNames[selectedPosition] + ".apk"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }
                    pubFunc.context.startActivity(intent);
                    finish();
                    break;
                case 3:   // 进度号为3时
                    Const.loading_num = 0;  // loading状态为未loading
                    finish();
                    break;
                case 4:  // 进度号为4时 当正在下载时
                    tv_content.setText("正在下载：" + msg.obj.toString());
                    try
                    {
                        File file = new File(Environment.getExternalStorageDirectory(), msg.obj.toString() + ".apk");
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // If the file on disk already matches the recorded full size, the state is
                        // reset and the download starts over. For example, last_filesize 2048000
                        // and available() 2048000 means a restart.
                        if (file.exists() && fileInputStream.available() == Const.last_filesize && Const.last_filesize != 0)
                        {
                            file.delete();
                            Const.loading_num = 0;
                            Const.last_filesize = 0;
                            tv_content.setText("正在下载：" + AppInfoUtil.appNames[selectedPosition]);
                            beginDown();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case -1:    // 进度号为-1时 应用下载失败，重置参数
                    // Setting -1 here also makes the polling loop stop and close the activity on
                    // its next tick.
                    Const.loading_process = -1;
                    Const.lastName = "";
                    Const.loading_num = 0;
                    Const.last_filesize = 0;
                    CommonUtil.showToast(AppDownActivity.this, "数据库加载失败，请重试");
                    break;
                default:
                    startListen();
                    // This is also the fallback for codes such as 3 arriving late. It closes the
                    // activity only when progress has reached at least 99.
                    if (Const.loading_process >= 99)
                    {
                        Const.loading_num = 0;
                        Const.loading_process = 0;
                        finish();
                    }
                    break;
            }
        };
    };

    // 选择所要安装的应用进行下载安装
    public class AppDownTask extends Thread{

        private String _urlStr;
        /**
         * Running byte total, kept as a float so the percentage division below isn't truncated to
         * zero early.
         */
        float count = 0;
        private String name;

        public AppDownTask(String urlstr,String name){
            this._urlStr = urlstr;
            this.name = name;
        }

        @Override
        public void run() {
            super.run();
            loadFile(name);

        }


        // load文件
        private void loadFile(String name) {
            // Compares by reference, so this branch runs only when name is the same String object
            // stored in Const.lastName by an earlier download.
            if (Const.lastName == name)
            {
                try
                {
                    File file = new File(Environment.getExternalStorageDirectory(), name + ".apk");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // A file smaller than the recorded full size counts as an unfinished download
                    // still in progress (loading_num 1). Anything else resets the state so a fresh
                    // download follows.
                    if (file.exists() && fileInputStream.available() < Const.last_filesize)
                    Const.loading_num = 1;
                    else {
                        Const.loading_num = 0;
                        Const.last_filesize = 0;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // loading_num 0 means no download is in progress, so the file is fetched from scratch.
            // Otherwise, code 4 is posted so the handler can check the existing file.
            if (Const.loading_num == 0)
            {
                File file = new File(Environment.getExternalStorageDirectory()   ,name+".apk");
                Const.lastName = name;
                // 如果文件已存在 删除已经存在的文件 以便再下
                if (file.exists())
                {
                    file.delete();
                }
                try {
                    URL url = new URL(_urlStr);
                    CommonUtil.log(AppDownActivity.class,_urlStr);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    // The content length is saved in Const.last_filesize so that a later run can
                    // tell a partial file from a complete one.
                    float length = Const.last_filesize = conn.getContentLength();
                    InputStream inputStream = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    OutputStream fos = new FileOutputStream(file);
                    int ch = -1;
                    while ((ch = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                        // Percentage of the expected length. For example, 512000 of 1024000 bytes
                        // gives 50, which is posted as arg1 of message 1.
                        sendMsg(1, (int) (count * 100 / length));
                    }
                    // Posted before the streams are closed; the handler opens the installer for
                    // the file at that point.
                    sendMsg(2, 0);
                    fos.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or file error reports -1, which resets the Const state and shows
                    // a toast.
                    sendMsg(-1, 0);
                }
            }else{
                handler.obtainMessage(4, Const.lastName).sendToTarget();
            }

        }
    }

    /**
     * Packs the code into what and the value into arg1, so that case 1 can read the percentage
     * from msg.arg1.
     */
    private void sendMsg(int flag, int i) {
        handler.obtainMessage(flag, i, 0).sendToTarget();
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS tells a home press ("homekey")
                // apart from the recent-apps list ("recentapps").
                if (TextUtils.equals(reason,SYSTEM_HOME_KEY))
                {
                    //表示按了home键, 程序到了后台
                    Const.loading_num = 0;
                    // On a home press, the in-progress flag is cleared and the launcher listener
                    // resumes.
                    startListen();
                }else if (TextUtils.equals(reason,SYSTEM_HOME_KEY_LONG)){
                    //表示长按home键,显示最近使用程序列表
                }
            }
        }
    };

    private void startListen() {
        ListenLanucherManager.getInstance(this).StartListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering, so the receiver can't be unregistered a second
        // time through this reference.
        this.unregisterReceiver(mHomeKeyEventReceiver);
        mHomeKeyEventReceiver = null;
    }
}
