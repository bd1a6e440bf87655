/*
 * Runs the login screen in two modes: a normal login checked over HTTP, and an in-class login
 * that, after the same HTTP check, also logs in to a classroom machine through NetService
 * broadcasts. A button click validates the fields, then login() posts the form, and NetTaskBase
 * returns the reply to handler under a message code equal to the mode (1 normal, 2 in-class).
 * Codes 3 and 4 carry the class-list and base-class replies, and code 0 carries the in-class
 * timeout from ConnectionOutTimeProcess. A successful reply passes through record(), which fills
 * Const and ShareData, including the credential list that judgment() later reads for offline
 * login. Leaving through toIntent() marks the exit as a jump; any other destroy ends the process.
 */
package com.dorlevel.futc.homework.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.activitys.interclass.InterMainActivity;
import com.dorlevel.futc.homework.adapter.SelcetClassAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.ClassInfo;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.UserInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.robtop.ListenLanucherManager;
import com.dorlevel.futc.homework.socket.MsgSocket;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.socket.ResposeListener;
import com.dorlevel.futc.homework.socket.TuringServer;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.AppInfoUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.PermissionUtils;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.uitl.Version1Service;
import com.dorlevel.futc.homework.uitl.VersionService;
import com.dorlevel.futc.homework.uitl.WifiAutoConnectManager;
import com.dorlevel.futc.homework.uitl.pubFunc;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles its own button clicks and, through SelcetClassAdapter, class picks in the class-grid
 * popup.
 */
public class LoginA extends Activity implements View.OnClickListener, SelcetClassAdapter.IClassItemClick {
    public static final String STATUS_BAR_SERVICE = "statusbar";
    private ScrollView acrv;
    private RelativeLayout bg;
    private MesssageReceiver msgReceiver;
    private EditText name;
    private String nameStr;
    private EditText pwd;
    private String pwdStr;
    /**
     * Checkbox state read at each login click; record() reads it to decide whether the password is
     * stored or blanked.
     */
    private Boolean recordPwd;
    private TextView btn_down, btn_up;
    private CheckBox cb;
    private WifiManager mWifiManager;
    /**
     * Mode codes. login() passes the mode as the message what, so in-class replies arrive at
     * handler case 2 and normal replies at case 1.
     */
    private final int type_up = 2;
    private final int type_down = 1;
    /**
     * Mode of the current attempt, set by the button click; handler case 1 reads it again when it
     * retries.
     */
    public int type;
    private Intent netIntent;
    /**
     * Package prefix that taskRunnable leaves in front.
     */
    private String wifiPn = "org.kman.WifiManager";
    /**
     * Stays true until toIntent() runs; restartRunnable relaunches this screen only while it is
     * still true.
     */
    private boolean forceStop = true;
    private SelcetClassAdapter mAdapter;
    /**
     * Request code that onActivityResult matches to the SelectClassActivity result.
     */
    private int setclass_requestCode = 10;
    /**
     * Selected class. Its id and name go into the login form, and its id goes into setBaseClass.
     * login() treats id 0 as no class picked.
     */
    ClassInfo info = new ClassInfo();
    List<ClassInfo> classInfoList = new ArrayList<>();
    /**
     * Runs on the main thread and receives every network result of this screen plus the in-class
     * timeout. The what value selects the case.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            CommonUtil.LogD("login", msg.toString());
            // Every message is cast up front. LOGIN_OUT_TIME is sent with sendEmptyMessage, so rb
            // is null there, and that case does not read it.
            final ResponseBody rb = (ResponseBody) msg.obj;
            switch (msg.what) {
                // Reached once 12 s pass without a classroom answer. It drops the socket, stops
                // the timer, and undoes the receiver and the NetService started in case 2.
                case LOGIN_OUT_TIME:
                    progressHide();

                    Log.d("tag", "666666666666666");

                    MsgSocket.getInstance(getApplicationContext()).disconnect();
                    CommonUtil.showLongToast(LoginA.this, "课上模式登陆失败，可能原因：教室机未开启或课上模式地址设置错误");

                    // After expiry the timer posts this message about every 10 ms, so it is
                    // stopped here. The running check skips the stop if it already happened.
                    if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running)
                        mLoginOutTimeProcess.stop();
                    unregistMsgReceiver();
                    stopService(netIntent);
                    break;
                // Normal-mode reply. Const.result marks success; codes "1" and "0" show the server
                // message; any other code counts as a failure and is retried.
                case 1:
                    progressHide();
                    if (Const.result.equals(rb.base.code)) {//成功
                        // On success the school address used for this login is also saved as
                        // typedownurl.
                        Const.schoolUrl = ShareData.getShareStringData("startUrl", "");
                        ShareData.setShareStringData("typedownurl", Const.schoolUrl);
                        // For the two listed accounts, ListenLanucherManager stops listening.
                        if (nameStr.equals("100000001") || nameStr.equals("100000002")) {
                            ListenLanucherManager.getInstance(LoginA.this).StopListen();
                        }
                        UserInfo user = (UserInfo) rb;
                        ShareData.setShareStringData("class_name", user.className);
                        // record() must run before navigation, because it fills Const and the
                        // saved credentials that the next screen and offline login read.
                        record(user);
                        // In ischaungxin mode (set by setVersion), an empty baseClassName makes
                        // the user pick a base class in a popup before MainActivity opens.
                        if (Const.ischaungxin) {
                            if ("".equals(user.baseClassName)) {
                                ShowSelectXZClass();
                            } else {
                                toIntent(MainActivity.class, true);
                            }
                        } else {
                            toIntent(MainActivity.class, true);
                        }
                    } else if ("1".equals(rb.base.code)) {
                        // handleMessage already runs on the main thread, so runOnUiThread runs the
                        // toast at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(LoginA.this, rb.base.message);
                            }
                        });
                    } else if ("0".equals(rb.base.code)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                CommonUtil.showToast(LoginA.this, rb.base.message);
                            }
                        });
                    } else {
                        // The counter lives in ShareData and judgment1() resets it to 0 per click.
                        // Example: the first failure reads 0, stores 1 and retries against
                        // Const.WEB_URL1. The second reads 1 and retries. The third reads 2 and
                        // shows the error, so one click makes at most three requests. The local
                        // type shadows the field, so LoginA.this.type carries the mode.
                        int type = ShareData.getShareIntData("num");
                        ShareData.setShareIntData("num", type + 1);
                        if (type < 2) {
                            login(LoginA.this.type, Const.WEB_URL1);
                        } else {
                            // After retries run out, code 999 gets a fixed timeout text instead of
                            // the server message.
                            if (rb.base.code.equals("999")) {
                                CommonUtil.showToast(LoginA.this, "登录失败，原因：连接超时，请稍后再试！");
                            } else {
                                CommonUtil.showToast(LoginA.this, rb.base.message);
                            }
                        }
                    }
                    break;
                // In-class reply. On success NetService starts, the receiver is registered, and
                // the 001 login is broadcast 5 s later. The 12 s timer starts now, which leaves
                // about 7 s for the classroom answer.
                case 2:
                    if (Const.result.equals(rb.base.code)) {// 课上模式：连教室机并发送001
                        record((UserInfo) rb);
                        startService(netIntent);
                        // The receiver is registered before the delayed send, so the reply to 001
                        // can be received.
                        regisClassUp();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendloginClassUp();
                            }
                        }, 5000);
                        mLoginOutTimeProcess.start();
                    } else {
                        progressHide();
                        CommonUtil.showToast(LoginA.this, rb.base.message);
                    }
                    break;
                // Class-list reply for the ShowSelectXZClass popup. A null base means no usable
                // reply. On success the list replaces classInfoList and the adapter is reattached
                // to the grid.
                case 3:
                    progressHide();
                    if (rb.base == null) {
                        CommonUtil.showToast(LoginA.this, "网络异常请重试！");
                        return;
                    }
                    if (Const.result.equals(rb.base.code)) {
                        classInfoList = rb.baselist;
                        mAdapter.setData(classInfoList);
                        gvClasslist.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetInvalidated();
                    break;
                // Reply to setBaseClass. On success MainActivity opens and the class popup closes.
                case 4:
                    progressHide();
                    if (rb.base == null) {
                        CommonUtil.showToast(LoginA.this, "网络异常请重试！");
                        return;
                    }
                    if (Const.result.equals(rb.base.code)) {
                        toIntent(MainActivity.class, true);
                        window.dismiss();
                    }
                    break;
            }
        }

        ;

        private void cloudNoAnswer() {
            progressHide();
            unregistMsgReceiver();
        }

    };
    private Button confirm;
    TextView tevCurrentClassname;
    TextView tevSet;
    TextView tevSetclassname;
    ConfirmPopupWindow dialog;
    /**
     * Message what for the in-class timeout. 0 does not clash with the mode codes 1 and 2 or the
     * list codes 3 and 4.
     */
    private static final int LOGIN_OUT_TIME = 0x0000;
    PopupWindow window;
    ImageView img_name, img_pass;
    View view1, view2;
    /**
     * Socket and target address that UdpSendThread sends through.
     */
    DatagramSocket socket = null;
    InetAddress serverAddress = null;
    Boolean permission;
    private final int mRequestCode = 100;
    /**
     * Whether a saved account and password were found at start. Only both together switch the
     * buttons to the active look in init().
     */
    Boolean nameContent = false;
    Boolean passContent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        pubFunc.aFlag = 0;
        ResposeListener.isFinish = true;
        // With no stored startUrl, the default Const.WEB_URL becomes the saved school address.
        // Const.schoolUrl then always comes from the stored value.
        if ("".equals(ShareData.getShareStringData("startUrl", ""))) {
            ShareData.setShareStringData("startUrl", Const.WEB_URL);
        }

        Const.schoolUrl = ShareData.getShareStringData("startUrl", "");
        // A stored roleid means an earlier online login went through record(). If UserUtil accepts
        // the stored account and password, the screen jumps to MainActivity, and init() still runs
        // afterwards on the finishing activity.
        String roleid = ShareData.getShareStringData("roleid", "");
        if (Validate.isEmpty(roleid)) {
        } else if (UserUtil.getUser(this, ShareData.getShareStringData("accounts"), ShareData.getShareStringData("pwd"), true)) {
            toIntent(MainActivity.class, true);
        }
        init();
        // Starts QbSdk initialization; both callbacks only log the result.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.e("tag", "LoginA===加载内核是否成功:-----------------------");
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("tag", "LoginA===加载内核是否成功:" + arg0);
            }
        });

        // Created after init(). Handler case 2 starts it, the timeout and failure paths stop it,
        // and onDestroy stops and clears it.
        mLoginOutTimeProcess = new ConnectionOutTimeProcess();
    }

    /**
     * 获取权限并初始化登录界面
     */
    private void init() {
        PermissionUtils.initPermission1(this, mRequestCode);
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiAutoConnect = new WifiAutoConnectManager(mWifiManager);
        //初始化Wifimanager

        startService(new Intent(this, Version1Service.class));
        Const.isStart = true;
        // initView() binds the views that setVersion(), the credential prefill and the checkbox
        // setup below use, so it must run first.
        initView();


//获取文字版本号
        setVersion();

        // One intent for NetService. It is started in handler case 2 and stopped on timeout or on
        // a failed classroom login.
        netIntent = new Intent(this, NetService.class);
        // Prefills the saved account and password. setText fires the text watchers, which set the
        // button look from the current field contents.
        name.setText(ShareData.getShareStringData("accounts"));
        pwd.setText(ShareData.getShareStringData("pwd"));
        SharedPreferences settings = getSharedPreferences("share", Context.MODE_PRIVATE);
        // On the very first run the remember box starts checked and the flag is cleared. Later
        // runs restore the last choice saved by record().
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = settings.edit();// 获取编辑器
        if (isFirstRun) {
            cb.setChecked(true);
            editor.putBoolean("isFirstRun", false);
            editor.commit();
        } else {
            boolean record = ShareData.getShareBooleanData("record");
            cb.setChecked(record);
        }
        tevSet.setOnClickListener(this);
        mAdapter = new SelcetClassAdapter(this);
        mAdapter.onClassClick(this);
        // A non-empty saved value switches that field's icon and underline to the filled look.
        if (!"".equals(ShareData.getShareStringData("accounts"))) {
            img_name.setImageResource(R.drawable.s_yhm);
            view1.setBackgroundResource(R.drawable.line1);
            nameContent = true;
        }

        if (!"".equals(ShareData.getShareStringData("pwd"))) {

            img_pass.setImageResource(R.drawable.s_mima);
            view2.setBackgroundResource(R.drawable.line1);
            passContent = true;
        }

        if (nameContent == true && passContent == true) {
            btn_down.setBackgroundResource(R.drawable.button02);
            btn_up.setBackgroundResource(R.drawable.button02);
        }
        downDialog();
    }

    /**
     * 点击监听
     */
    private void initView() {
        name = (EditText) findViewById(R.id.ed_username);
        pwd = (EditText) findViewById(R.id.ed_pass);
        btn_down = (TextView) findViewById(R.id.btn);
        btn_up = (TextView) findViewById(R.id.btn_up);
        tevCurrentClassname = (TextView) findViewById(R.id.tev_current_classname);
        tevSet = (TextView) findViewById(R.id.tev_set);
        cb = (CheckBox) findViewById(R.id.cb);
        img_pass = (ImageView) findViewById(R.id.img_pass);
        img_name = (ImageView) findViewById(R.id.img_usermane);
        view1 = findViewById(R.id.view_line1);
        view2 = findViewById(R.id.view_line2);
        acrv = (ScrollView) findViewById(R.id.scrv);
        btn_down.setOnClickListener(this);
        btn_up.setOnClickListener(this);

        // On focus, a 500 ms delayed task scrolls the form to y = 250 and requests focus on the
        // field again.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            acrv.scrollTo(0, 250);
                            name.setFocusable(true);
                            name.setFocusableInTouchMode(true);
                            name.requestFocus();
                        }
                    }, 500);

                }
            }
        });
        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            acrv.scrollTo(0, 250);
                            pwd.setFocusable(true);
                            pwd.setFocusableInTouchMode(true);
                            pwd.requestFocus();
                        }
                    }, 500);
                }
            }
        });
        // Both watchers apply the same rule: the active look only when the name is non-empty and
        // the password has at least 6 characters. Example: name "abc" with password "12345" gives
        // "0"; a sixth character gives "1".
        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // In ischaungxin mode the current-class line stays visible only while the name
                // equals the saved account, whose class that line shows.
                if (Const.ischaungxin) {
                    if (s.toString().equals(ShareData.getShareStringData("accounts"))) {
                        tevCurrentClassname.setVisibility(View.VISIBLE);
                    } else {
                        tevCurrentClassname.setVisibility(View.INVISIBLE);
                    }
                }
                if ("".equals(s.toString())) {
                    setButtonBag("0");
                } else if ("".equals(pwd.getText().toString())) {
                    setButtonBag("0");
                } else if (pwd.getText().toString().length() < 6) {
                    setButtonBag("0");
                } else {
                    setButtonBag("1");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Checks in afterTextChanged and reads both fields directly, so it sees the final password
        // text.
        pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(pwd.getText().toString())) {
                    setButtonBag("0");
                } else if (pwd.getText().toString().length() < 6) {
                    setButtonBag("0");
                } else if ("".equals(name.getText().toString())) {
                    setButtonBag("0");
                } else {
                    setButtonBag("1");
                }
            }
        });
    }

    /**
     * Only "0" selects the inactive look; any other string selects the active look.
     */
    public void setButtonBag(String index) {
        if ("0".equals(index)) {
            btn_down.setBackgroundResource(R.drawable.button01);
            btn_up.setBackgroundResource(R.drawable.button01);
        } else {
            btn_down.setBackgroundResource(R.drawable.button02);
            btn_up.setBackgroundResource(R.drawable.button02);
        }
    }

    /**
     * 判断是否在其他平台进行登陆
     */
    private void downDialog() {
        // A caller that starts this screen with extra type 1 triggers the forced-logout notice. A
        // missing extra reads as 0 and shows nothing.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            new AlertDialog.Builder(this).setTitle("下线通知")
                    .setMessage("您的帐号在另一平板登录，您被迫下线。\n如果这不是你本人的操作，那么您的密码很可能已泄露。建议你修改密码。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    WifiAutoConnectManager wifiAutoConnect;

    /**
     * 注册课上模式消息广播接收器
     */
    private void regisClassUp() {
        // Pairs with unregistMsgReceiver(), which unregisters the receiver held in msgReceiver and
        // clears the field.
        msgReceiver = new MesssageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_activity_receive_message");
        intentFilter.addAction("action_connection_time_out");
        registerReceiver(msgReceiver, intentFilter);
    }

    /**
     * 登陆监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the soft keyboard using the window token of the currently focused view.
            case R.id.bg:

                InputMethodManager manager = ((InputMethodManager) this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.btn:
                // Permissions are requested again on each click, then noDoubleClick() drops a
                // repeated tap.
                PermissionUtils.initPermission1(this, mRequestCode);//获取权限
                if (!ActivityUtils.noDoubleClick()) {
                    return;
                }
                // Keys.LOGINTYPE false marks normal mode; the in-class button sets it true.
                Keys.LOGINTYPE = false;
                type = type_down;
                progressShow();
                // Const.WEB_URL is refreshed from the stored school address before the request.
                Const.WEB_URL = ShareData.getShareStringData("startUrl");
                nameStr = name.getText().toString();
                // Each failed check hides the progress shown above and leaves the switch. A
                // password under 6 characters is rejected before any request is made.
                if (CommonUtil.isBlank(nameStr)) {
                    progressHide();
                    CommonUtil.showToast(this, "用户名为空");
                    break;
                }
                pwdStr = pwd.getText().toString();
                if (CommonUtil.isBlank(pwdStr)) {
                    progressHide();
                    CommonUtil.showToast(this, "密码为空");
                    break;
                }
                if (pwdStr.length() < 6) {
                    progressHide();
                    CommonUtil.showToast(this, "密码错误");
                    break;
                }

                recordPwd = cb.isChecked();
                Const.logined = false;
                // With a network the server decides. Without one, judgment() checks the saved
                // credential list instead.
                if (CommonUtil.isNetworkAvailable(this)) {
                    judgment1();
                    break;
                } else {
                    judgment();// 离线登录
                }
                break;
            case R.id.btn_up:
                PermissionUtils.initPermission1(this, mRequestCode);
                if (!ActivityUtils.noDoubleClick()) {
                    return;
                }
                Keys.LOGINTYPE = true;
                // Stores the current Wi-Fi name and drops any earlier classroom socket before a
                // new in-class attempt.
                Keys.wifiname = WifiAutoConnectManager.getWifiName(this);
                MsgSocket.getInstance(getApplicationContext()).disconnect();
                type = type_up;
                progressShow();
                nameStr = name.getText().toString();
                if (CommonUtil.isBlank(nameStr)) {
                    progressHide();
                    CommonUtil.showToast(this, "用户名为空");
                    break;
                }
                pwdStr = pwd.getText().toString();
                if (CommonUtil.isBlank(pwdStr)) {
                    progressHide();
                    CommonUtil.showToast(this, "密码为空");
                    break;
                }
                if (pwdStr.length() < 6) {
                    progressHide();
                    CommonUtil.showToast(this, "密码错误");
                    break;
                }
                recordPwd = cb.isChecked();
                // In-class login needs a network; it has no offline path.
                if (CommonUtil.isNetworkAvailable(this)) {
                    judgment1();
                    break;
                } else {
                    progressHide();
                    CommonUtil.showLongToast(this, "请检查网络是否连接");
                }

                break;
            case R.id.tev_set:
                // Opens SelectClassActivity with the typed name. The chosen class comes back
                // through onActivityResult.
                Intent intent = new Intent(this, SelectClassActivity.class);
                intent.putExtra("username", name.getText().toString());
                startActivityForResult(intent, setclass_requestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the presence of data decides. Data replaces info and
        // shows its name. No data resets info to an empty ClassInfo, so the next login sends no
        // class.
        if (requestCode == setclass_requestCode) {
            if (data != null) {
                info = (ClassInfo) data.getSerializableExtra("classinfo");
                tevCurrentClassname.setVisibility(View.VISIBLE);
                tevCurrentClassname.setText("当前班级：" + info.className);
            } else {
                info = new ClassInfo();
            }
        }
    }

    /**
     * Builds the in-class login message: the code 001 directly followed by a JSON object of the
     * user fields that record() filled. setPackage limits the broadcast to this app's package,
     * where NetService sends it on.
     */
    private void sendloginClassUp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction("action_activity_send_message");
        sendIntent.setPackage(getPackageName());
        //发送消息001 用户登录，意图名称：intent_name_send_content
        StringBuilder sb = new StringBuilder();
        sb.append("001");
        sb.append("{\"accounts\":\"");
        // accounts, name, password and classname go through jsonEscape; the other values are
        // appended as they are.
        sb.append(jsonEscape(Const.accounts));
        sb.append("\",\"name\":\"");
        sb.append(jsonEscape(Const.username));
        sb.append("\",\"classid\":\"");
        sb.append(Const.classid);
        sb.append("\",\"password\":\"");
        sb.append(jsonEscape(Const.password));
        sb.append("\",\"gender\":\"");
        sb.append(Const.gender);
        sb.append("\",\"classname\":\"");
        sb.append(jsonEscape(Const.classname));
        sb.append("\",\"schoolid\":\"");
        sb.append(Const.schoolId);
        sb.append("\",\"schoolname\":\"");
        sb.append(Const.schoolname);
        sb.append("\",\"schooltype\":\"");
        sb.append(Const.schooltype);
        sb.append("\" }");
        sendIntent.putExtra("intent_name_send_content", sb.toString());
        sendBroadcast(sendIntent);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again. Example: a"b\c becomes a\"b\\c. A null becomes the text null.
     */
    private static String jsonEscape(Object o) {
        return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 显示等待提示
     */
    private void progressShow() {
        ProgressUtil.show(this, "");
    }

    /**
     * 关闭等待提示
     */
    private void progressHide() {
        ProgressUtil.hide();
    }

    /**
     * 离线登录 判断是否存在
     */
    private void judgment() {
        // The stored user string holds entries of the form ,(account,password), written by
        // record(). Example: with ",(a,123456),(b,654321)" and name b, the first search finds
        // ",(b,", and the second needs ",(b,654321)" exactly, so a different password fails there.
        String user = ShareData.getShareStringData("user");

        int indexOf = user.indexOf("," + "(" + nameStr + ",");
        if (indexOf == -1) {
            progressHide();
            CommonUtil.showToast(this, "无网络环境，离线登录失败，原因：该帐号无成功登录记录！");
            return;
        }
        String str = "," + "(" + nameStr + "," + pwdStr + ")";
        indexOf = user.indexOf(str);

        if (indexOf == -1) {
            progressHide();
            CommonUtil.showToast(this, "无网络环境，离线登录失败，原因：用户名或密码错误！");
            return;
        }

        // After the string checks, UserUtil.getUser must also accept the pair, with the remember
        // flag, before MainActivity opens.
        boolean bool = UserUtil
                .getUser(this, nameStr, pwdStr,
                        recordPwd);

        if (bool) {
            CommonUtil.showToast(this, "无网络环境，离线登录成功！");
            progressHide();
            toIntent(MainActivity.class, true);
        } else {
            progressHide();
            CommonUtil.showToast(this, "无网络环境，离线登录失败，原因：用户名或密码错误！");
        }
    }

    /**
     * 判断登陆状态
     */
    private void judgment1() {
        // Resets the retry counter that handler case 1 reads and sends the first request to
        // Const.DEFAULT_IP. Retries go to Const.WEB_URL1.
        if (type == type_up) {
            ShareData.setShareIntData("num", 0);
            login(type, Const.DEFAULT_IP);
        } else {
            ShareData.setShareIntData("num", 0);
            login(type, Const.DEFAULT_IP);
        }
    }

    /**
     * A class id of 0 is sent as an empty classid. Each value is URL-encoded as UTF-8, so "a b&c"
     * becomes "a+b%26c". The reply is parsed as UserInfo and reaches handler with what equal to
     * type.
     */
    private void login(int type, String url) {
        String classid = "";
        if (info.id != 0) {
            classid += info.id;
        }
        ClientParams param = new ClientParams();
        param.http_grammar = "utf-8";
        param.url = "/home/androidlogin.action";
        param.params = "accounts=" + encodeParam(nameStr, param.http_grammar)
                + "&password=" + encodeParam(pwdStr, param.http_grammar)
                + "&classid=" + encodeParam(classid, param.http_grammar)
                + "&classname=" + encodeParam(info.className, param.http_grammar);
        param.schoolUrl = url;
        CommonUtil.log(LoginA.class, "登录地址：" + param.schoolUrl);
        new NetTaskBase(handler.obtainMessage(type), param, UserInfo.class)
                .execute();
    }

    /**
     * String.valueOf turns null into the text null before encoding. UTF-8 is always supported in
     * Java, so login() never takes the fallback. On an unsupported charset the value is sent
     * unencoded.
     */
    private static String encodeParam(String value, String charset) {
        try {
            return URLEncoder.encode(String.valueOf(value), charset);
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Set by toIntent() before finish(). onDestroy reads it to tell a hand-over to another screen
     * apart from closing the app.
     */
    private boolean jumping;

    /**
     * Sets jumping and clears forceStop before finish(), so onDestroy neither ends the process nor
     * relaunches this screen. Const.SHOWMENU tells the next screen whether to show its menu.
     */
    private void toIntent(Class<?> cls, boolean isShowMenu) {
        jumping = true;
        startActivity(new Intent(this, cls));
        forceStop = false;
        finish();
        Const.SHOWMENU = isShowMenu;
    }

    @Override
    public void onDestroy() {
        // Without a jump, the notification with id 0 is cancelled, VersionService is stopped and
        // the process ends with System.exit, so the lines below run only after a jump.
        if (!jumping) {
            // 未跳转到其他界面：直接退出程序
            if (VersionService.notificationMrg != null) {
                VersionService.notificationMrg.cancel(0);
            }
            stopService(new Intent(this, VersionService.class));
            System.exit(0);
        }
        // After a jump, the timeout thread is stopped and the receiver removed, so neither
        // outlives the activity.
        if (mLoginOutTimeProcess != null) {
            mLoginOutTimeProcess.stop();
            mLoginOutTimeProcess = null;
        }
        unregistMsgReceiver();
        super.onDestroy();
        // restartRunnable runs 10 ms later and relaunches this screen only when forceStop is still
        // true.
        handler.postDelayed(restartRunnable, 10);
    }

    /**
     * The null check lets the timeout, failure, success and destroy paths all call this; only the
     * first call after a registration unregisters anything. Progress is hidden every time.
     */
    private void unregistMsgReceiver() {
        progressHide();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    /**
     * 接收消息
     */
    private class MesssageReceiver extends BroadcastReceiver {
        /**
         * Handles NetService replies to the 001 message. Only action_activity_receive_message is
         * processed; any other registered action only hides the progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            progressHide();
            if (intent.getAction().equals("action_activity_receive_message")) {
                progressHide();
                String code = intent.getStringExtra("intent_name_receive_code");
                CommonUtil.log(LoginA.class, "code：" + code);
                // A missing code is reported without stopping NetService or removing the receiver.
                if (code == null) {
                    CommonUtil.showToast(context, "课上模式登陆失败，请稍后重试");
                    return;
                }
                // Code 002 carries JSON with a result field. Result 1 means the classroom machine
                // accepted the login and InterActivty opens; any other value stops NetService, the
                // receiver and the timer.
                if (code.equals("002")) {
                    String json = intent.getStringExtra("intent_name_receive_json");
                    ResultInfo info = CommonUtil.gson.fromJson(
                            json, ResultInfo.class);
                    int state = info.result;
                    CommonUtil.log(LoginA.class, "登录結果：" + state);
                    // The timer is not stopped here. Because toIntent() set jumping, onDestroy
                    // stops it when this activity finishes.
                    if (info.result == 1) {
                        toIntent(InterActivty.class, false);
                        Const.logined = true;
                        Const.loginedsuccess = true;
                        unregistMsgReceiver();
                    } else {
                        stopService(netIntent);
                        unregistMsgReceiver();
                        if (mLoginOutTimeProcess != null) {
                            mLoginOutTimeProcess.stop();
                        }
                        CommonUtil.showToast(context, "课上模式登陆失败，该账户不存在");
                        int result = info.result;
                        CommonUtil.log(LoginA.class, "课上模式登陆失败，该账户不存在：" + result);
                    }
                } else {
                    // Any code other than 002 stops NetService and removes the receiver.
                    stopService(netIntent);
                    unregistMsgReceiver();
                    CommonUtil.showToast(context, "课上模式登陆失败");
                    CommonUtil.log(LoginA.class, "课上模式登陆失败code：" + code);
                }
            }
        }
    }

    /**
     * 登录超时检测
     */
    private ConnectionOutTimeProcess mLoginOutTimeProcess;

    /**
     * Polls on its own thread every 10 ms. Once more than 12000 ms have passed since start(), it
     * posts LOGIN_OUT_TIME on every pass until stop() clears running. running is volatile, so the
     * loop sees a stop() made on the main thread.
     */
    class ConnectionOutTimeProcess implements Runnable {
        public volatile boolean running = false;
        private long startTime = 0;
        private Thread thread = null;

        @Override
        public void run() {
            while (running) {
                if ((System.currentTimeMillis() - startTime) > 12000)
                    handler.sendEmptyMessage(LOGIN_OUT_TIME);
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Each call records a new start time and runs a new thread.
         */
        public void start() {
            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        /**
         * Only clears the flag and fields; the thread leaves its loop on its next pass, within
         * about 10 ms.
         */
        public void stop() {
            running = false;
            thread = null;
            startTime = 0;
        }
    }

    /**
     * Main-thread handler used for the delayed scroll after a field gains focus.
     */
    private Handler mHandler = new Handler();

    /**
     * 重新启动登录界面
     */
    Runnable restartRunnable = new Runnable() {

        @SuppressWarnings("static-access")
        @Override
        public void run() {
            // Relaunches LoginA with FLAG_ACTIVITY_CLEAR_TOP only while forceStop is true, that
            // is, when toIntent() has not run.
            if (forceStop) {
                CommonUtil.log(LoginA.class, "登录方法再启动");
                Intent intent = new Intent(LoginA.this, LoginA.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginA.this.startActivity(intent);
            }
        }
    };

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Decides whether to bring this app's task back to the front, from the foreground app name
     * that AppInfoUtil returns. A null name moves the task to the front at once. A name matching
     * any allowed pattern below returns and leaves the foreground app alone. Any other name moves
     * this task to the front.
     */
    Runnable taskRunnable = new Runnable() {
        @SuppressLint({"NewApi", "DefaultLocale"})
        @Override
        public void run() {
            String currentPN = AppInfoUtil.getAppName(getApplicationContext());
            if (currentPN == null) {
                ActivityManager am = (ActivityManager) getSystemService(
                        Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), 0x0002);
                return;
            }
            // On API 22 and later, the value whitelist also counts as allowed.
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                if (currentPN.equals("whitelist")) {
                    return;
                }
            }
            // Lowercased substring checks allow camera, sound recorder, gallery, system UI and any
            // launcher. The exact name android is also allowed.
            if (currentPN.toLowerCase().indexOf("camera") >= 0
                    || currentPN.toLowerCase().indexOf("soundrecorder") >= 0
                    || currentPN.toLowerCase().indexOf("gallery") >= 0
                    || currentPN.toLowerCase().equals("android")
                    || currentPN.toLowerCase().indexOf("system:ui") >= 0) {
                return;
            }
            if (currentPN.toLowerCase().indexOf("launcher") >= 0) {
                return;
            }
            // Case-sensitive substring checks against allowed package names, including this app's
            // own prefix and wifiPn.
            if (currentPN
                    .indexOf("com.adobe.flashplayer") >= 0
                    || currentPN.indexOf("com.storm.smart") >= 0
                    || currentPN.indexOf("com.microsoft.office") >= 0
                    || currentPN.indexOf("com.zhizhi.firefoxme") >= 0
                    || currentPN.indexOf("com.google.android.inputmethod.pinyin") >= 0
                    || currentPN.indexOf("com.trueease.sparklehome") >= 0
                    || currentPN.indexOf("com.trueease.unregister") >= 0
                    || currentPN.indexOf("com.downloadcenter") >= 0
                    || currentPN.indexOf("cn.wps.moffice") >= 0
                    || currentPN.indexOf("com.example.com.test") >= 0
                    || currentPN.indexOf("com.dorlevel.futc") >= 0
                    || currentPN.indexOf(wifiPn) >= 0
                    || currentPN.indexOf("com.eis.lenovo.launcher.activity") >= 0
                    || currentPN.toLowerCase().indexOf("android.internal.app.resolveractivity") >= 0
                    || currentPN.indexOf("com.johdan.paint") >= 0
                    || currentPN.indexOf("safecenter") >= 0
                    || currentPN.indexOf("com.baidu.zuowen") >= 0
                    || currentPN.indexOf("com.cn.niubegin") >= 0
                    || currentPN.indexOf("com.crane.edu.gaokaoyuwen") >= 0
                    || currentPN.indexOf("com.dasheng.talk") >= 0
                    || currentPN.indexOf("com.eusoft.ting") >= 0
                    || currentPN.indexOf("com.fenbi") >= 0
                    || currentPN.indexOf("com.ganpurj.quyixian") >= 0
                    || currentPN.indexOf("com.hwl.universitystrategy") >= 0
                    || currentPN.indexOf("com.jtlyuan.highschoolmath") >= 0
                    || currentPN.indexOf("com.lejent.zuoyeshenqi.afanti_1") >= 0
                    || currentPN.indexOf("com.lejent.zuoyeshenqi.afanti") >= 0
                    || currentPN.indexOf("com.ljy") >= 0
                    || currentPN.indexOf("com.mduckstudio.dailywords") >= 0
                    || currentPN.indexOf("com.rainsponsor.android.huaxue") >= 0
                    || currentPN.indexOf("com.rainsponsor.android.wuli") >= 0
                    || currentPN.indexOf("com.umeng.update") >= 0
                    || currentPN.indexOf("com.secretlisa.xueba") >= 0
                    || currentPN.indexOf("com.shanbay.listen") >= 0
                    || currentPN.indexOf("com.shanbay.sentence") >= 0
                    || currentPN.indexOf("com.shanbay.words") >= 0
                    || currentPN.indexOf("com.skyapp.zidiannew2013") >= 0
                    || currentPN.indexOf("com.toastmemo") >= 0
                    || currentPN.indexOf("com.xdf.recite") >= 0
                    || currentPN.indexOf("com.youdao.dict") >= 0
                    || currentPN.indexOf("com.zhouyue.Bee") >= 0
                    || currentPN.indexOf("com.gkfb") >= 0
                    || currentPN.indexOf("exam.recite") >= 0
                    || currentPN.indexOf("net.yyasp.gaokao") >= 0
                    || currentPN.indexOf("com.shenxingtianxia.shishenwar") >= 0
                    ) {
                return;
            }
            ActivityManager am = (ActivityManager) getSystemService(
                    Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0x0002);
        }
    };

    @Override
    protected void onResume() {
        // Builds a TuringServer with handler, calls setRun(false) on a second instance, and stops
        // the TuringServer service. Any exception is ignored, so onResume always continues.
        try {
            TuringServer turing = new TuringServer();
            turing.TuringServerho(handler);
            new TuringServer().setRun(false);

            stopService(new Intent(this, TuringServer.class));
        } catch (Exception e) {
        }
        // Stores the current Wi-Fi name and this task's id in shared static fields on every
        // resume.
        Keys.wifiname = WifiAutoConnectManager.getWifiName(this);
        Log.d("tag", "当前连接的wifi名称是" + Keys.wifiname);
        pubFunc.TaskID = getTaskId();
        super.onResume();
        pubFunc.aFlag = 0;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows versionName. If versionName contains the marker text, Const.ischaungxin is turned on
     * and the class controls are shown, with the saved class name if there is one. A missing
     * package only prints the stack trace.
     */
    private void setVersion() {
        try {
            TextView v = (TextView) findViewById(R.id.tv_version);
            String verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            v.setText(verName);
            if (verName.contains("创新国际")) {
                tevSet.setVisibility(View.VISIBLE);
                tevCurrentClassname.setVisibility(View.VISIBLE);
                String classname = ShareData.getShareStringData("class_name");
                if (!Validate.isEmpty(classname)) {
                    tevCurrentClassname.setText("当前班级：" + classname);
                }
                Const.ischaungxin = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-width popup centred on the window with a class grid. getClassList() fills the
     * grid through handler case 3, onClassClick updates info, and confirm sends info.id to
     * setBaseClass. With no pick, info keeps its earlier value.
     */
    public void ShowSelectXZClass() {
        View inflate = LayoutInflater.from(this).inflate(
                R.layout.select_xzclass, null, false);
        window = new PopupWindow(inflate, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        confirm = (Button) inflate.findViewById(R.id.ture);
        gvClasslist = (GridView) inflate.findViewById(R.id.gv_classlist);
        tevSetclassname = (TextView) inflate.findViewById(R.id.tev_setclassname);
        getClassList();
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBaseClass(info.id + "");
            }
        });
    }

    /**
     * Requests the class list from the stored school address with GB2312 and no parameters.
     * Progress stays up until handler case 3 hides it.
     */
    private void getClassList() {
        Const.WEB_URL = ShareData.getShareStringData("startUrl");
        progressShow();
        ClientParams param = new ClientParams();
        param.http_grammar = "gb2312";
        param.url = "/home/androidinterface/getClassByZouban.action";
        param.params = "";
        param.schoolUrl = Const.WEB_URL;
        CommonUtil.log(InterMainActivity.class, param.schoolUrl);
        // The TypeToken asks for a list of ClassInfo; handler case 3 reads the list from
        // rb.baselist.
        Type type = new TypeToken<List<ClassInfo>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(3), param, type).execute();
    }

    private GridView gvClasslist;

    @Override
    public void onClassClick(ClassInfo info, int postion) {
        this.info = info;
        tevSetclassname.setText(this.info.className);
        Const.baseClassName = this.info.className;
        mAdapter.setNum(postion);
        gvClasslist.smoothScrollToPositionFromTop(postion, -10);
    }

    /**
     * classId is info.id as text, so a class that was never picked sends "0". The reply reaches
     * handler case 4.
     */
    public void setBaseClass(String classId) {
        ClientParams param = new ClientParams();
        param.http_grammar = "gb2312";
        param.url = "/home/setBaseClassInfo.action";
        param.params = "accounts=" + encodeParam(Const.accounts, param.http_grammar)
                + "&baseclassid=" + encodeParam(classId, param.http_grammar);
        param.schoolUrl = Const.WEB_URL;
        Type type = new TypeToken<List<ClassInfo>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(4), param, type).execute();
    }

    private boolean cb_fag = false;

    /**
     * Shows a prompt anchored to R.id.bg with no close button. Confirm opens the system Wi-Fi
     * settings and dismisses it; cancel only dismisses it.
     */
    public void showSettingWifi() {

        //联网失败提示框
        dialog = new ConfirmPopupWindow(this, "提示", "联网失败,请手动设置网络！", "去设置");
        //弹出框不显关闭按钮
        dialog.isShowCloseBut(false);
        dialog.showAtLocation((View) findViewById(R.id.bg), Gravity.CENTER, 0, 0);
        dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }

            @Override
            public void doSubmit() {

            }
        });
    }

    /**
     * Sends the fixed NBREQ bytes once to UDP port 8955 of one address and does not wait for a
     * reply.
     */
    public class UDPThread extends Thread {
        public static final short NBUDPP = 8955;
        private String target_ip = "";

        public final byte[] NBREQ;

        public UDPThread(String ip) {
            NBREQ = new byte[]{(byte) 0x82, 0x28, 0x00, 0x00, 0x00, 0x01, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x20, 0x43, 0x4b, 0x41, 0x41,
                    0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                    0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
                    0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x00, 0x00,
                    0x21, 0x00, 0x01};
            target_ip = ip;
        }

        /**
         * A null or empty target skips the send. Errors are ignored, and the finally block closes
         * a socket that a failed send left open.
         */
        @Override
        public void run() {
            synchronized (this) {
                if (target_ip == null || target_ip.equals(""))
                    return;

                DatagramSocket sock = null;
                try {
                    InetAddress addr = InetAddress.getByName(target_ip);
                    DatagramPacket pack = new DatagramPacket(NBREQ, NBREQ.length,
                            addr, NBUDPP);
                    sock = new DatagramSocket();
                    sock.setSoTimeout(200);
                    sock.send(pack);
                    sock.close();
                    sock = null;
                } catch (SocketException e) {
                } catch (UnknownHostException e) {
                } catch (IOException e) {
                } finally {
                    if (sock != null)
                        sock.close();
                }

            }
        }
    }

    /**
     * WifiInfo returns the IPv4 address as an int with the first octet in the low byte.
     */
    private String getIP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int i = wifiInfo.getIpAddress();

        return intToIp(i);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF)
                + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    private void discover(String ip_addr) {
        if (!ip_addr.equals("")) {
            String prefix = ip_addr.substring(0,
                    ip_addr.lastIndexOf(".") + 1);
            for (int i = 2; i < 255; i++) {
                String ip = prefix + String.valueOf(i);
                if (!ip.equals(ip_addr))
                    new UDPThread(ip).start();
            }
        }
    }

    /**
     * Reads /proc/net/arp as fixed columns: address in characters 0–17, flags in 29–32, hardware
     * address in 41–63. It skips lines shorter than 63 characters, the header (which contains IP)
     * and entries whose hardware address is all zeros. Each remaining entry is only logged. A bad
     * line is skipped by the inner catch, and an unreadable file ends the method silently.
     */
    private void readArp() {
        try {
            BufferedReader br = new BufferedReader(new FileReader(
                    "/proc/net/arp"));
            String line = null;

            while ((line = br.readLine()) != null) {
                try {
                    line = line.trim();
                    if (line.length() < 63)
                        continue;

                    if (line.toUpperCase(Locale.US).contains("IP"))
                        continue;

                    String ip = line.substring(0, 17).trim();

                    String flag = line.substring(29, 32).trim();
                    String mac = line.substring(41, 63).trim();

                    if (mac.contains("00:00:00:00:00:00"))
                        continue;

                    Log.e("scanner", "readArp: mac= " + mac + " ;" + " ip= "
                            + ip + " ;" + "flag= " + flag);

                } catch (Exception e) {
                }
            }

            br.close();

        } catch (Exception e) {
        }

    }

    /**
     * Saves the login and copies the server's user data into Const for the rest of the app. With
     * remember off, the account is still saved but the password is stored empty. The roleid saved
     * here enables auto-login in onCreate.
     */
    private void record(UserInfo user) {
        if (recordPwd) {
            ShareData.setShareBooleanData("record", true);
            ShareData.setShareStringData("accounts", nameStr);
            ShareData.setShareStringData("pwd", pwdStr);
        } else {
            ShareData.setShareBooleanData("record", false);
            ShareData.setShareStringData("accounts", nameStr);
            ShareData.setShareStringData("pwd", "");
        }
        ShareData.setShareStringData("roleid", user.roleId + "");
        ShareData.setShareStringData("class_name", user.className);
        Const.accounts = user.accounts;
        Const.username = user.userName;
        Const.schoolname = user.schoolName;
        Const.classname = user.className;
        Const.classid = user.classId;
        Const.schooltype = user.schoolType;
        Const.schoolId = user.schoolId;
        Const.roleid = user.roleId;
        Const.gender = user.gender;
        Const.password = user.password;
        Const.baseClassId = user.baseClassId;
        Const.baseClassName = user.baseClassName;
        Const.ap = user.ap;
        Const.apm = user.apm;
        Const.ip = user.ip;
        Keys.newMessage = user.newMessage;

        // user1 is read before UserUtil.add, and later the rebuilt string overwrites the stored
        // one.
        String user1 = ShareData.getShareStringData("user");//用户信息
        UserUtil.add(LoginA.this, user, pwdStr);
        // an earlier password of this account is dropped, so that offline only the last one logs in
        int old;
        // Example: ",(a,1),(b,2)" with name a gives old 0 and end 5 (the ")" before ",(b"),
        // leaving ",(b,2)". The new ",(a,<password>)" is then appended. An entry with no later
        // entry is cut off to the end.
        while ((old = user1.indexOf(",(" + nameStr + ",")) != -1) {
            int end = user1.indexOf("),(", old);
            user1 = user1.substring(0, old) + (end == -1 ? "" : user1.substring(end + 1));
        }
        user1 += (",(" + nameStr + "," + pwdStr + ")");
        ShareData.setShareStringData("user", user1);
        // The classroom host address comes from the server's ip field.
        ShareData.setShareStringData("socket_host", Const.ip);
        // Keys.isnanhe is set only when the school name contains the marker text; otherwise it is
        // cleared.
        if (user.schoolName.contains("南和")) {
            Keys.isnanhe = true;
        } else {
            Keys.isnanhe = false;
        }
    }

    /**
     * Sends one datagram to port 8966 of serverAddress over the socket field, then closes that
     * socket, so both fields must be set before each start. The payload is 102 followed by JSON
     * with the saved account and result 1, wrapped in <*#*#*#> and <?#?#?#> and ending with a
     * newline. getBytes uses the platform default charset, which is UTF-8 on Android.
     */
    public class UdpSendThread extends Thread {
        public final static String TAG = "UdpSendThread";

        @Override
        public void run() {
            try {
                JSONObject js = new JSONObject();
                try {
                    js.put("accounts", ShareData.getShareStringData("accounts"));
                    js.put("result", 1);
                } catch (Exception e) {
                }
                Log.i("tag", "UDP send: ============");
                String msg = "<*#*#*#>" + "102" + js.toString() + "<?#?#?#>" + "\n";
                // send msg
                byte[] data = msg.getBytes();
                DatagramPacket packet
                        = new DatagramPacket(data, data.length
                        , serverAddress, 8966);
                socket.send(packet);
                Log.i("tag", "UDP send: " + msg);
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
