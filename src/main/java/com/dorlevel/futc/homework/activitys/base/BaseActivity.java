/*
 * Supplies the shared top bar and socket-driven navigation that each screen in the app inherits.
 * onCreate loads the base layout, and subclasses add their own content through baseSetContentView.
 * When SHOWMENU is off, a broadcast receiver keeps the connection icons and the static Const state
 * in step with socket messages. Pushed content is routed by relaunching the class stored through
 * setCurrentActivity with FLAG_ACTIVITY_CLEAR_TOP and a "cls" extra, and onNewIntent then opens
 * that class. setCurrentActivity must therefore run before any such push arrives, because both the
 * receiver and onNewIntent dereference the stored activity.
 */
package com.dorlevel.futc.homework.activitys.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.classroom.CRA;
import com.dorlevel.futc.homework.activitys.interclass.CardActivity;
import com.dorlevel.futc.homework.activitys.interclass.ExploreActivity;
import com.dorlevel.futc.homework.activitys.interclass.HomeWorkActivity;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.activitys.interclass.WorkActivity;
import com.dorlevel.futc.homework.activitys.mylesson.CardA;
import com.dorlevel.futc.homework.activitys.mylesson.ClassNoticeActivity;
import com.dorlevel.futc.homework.activitys.mylesson.ExploreA;
import com.dorlevel.futc.homework.activitys.mylesson.HwA;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonInfoA;
import com.dorlevel.futc.homework.activitys.mylesson.XQAnalysisActivity;
import com.dorlevel.futc.homework.activitys.mypc.MypcA;
import com.dorlevel.futc.homework.activitys.mytest.MyTestA;
import com.dorlevel.futc.homework.activitys.selftest.TestMainActivity;
import com.dorlevel.futc.homework.activitys.wrong.WrongMenuActivity;
import com.dorlevel.futc.homework.adapter.PopAdapter;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.SynchroInfo;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.prclient.Command;
import com.dorlevel.futc.homework.socket.SendMsg;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.AppInfoUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.Futils;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.PermissionUtils;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.BasePopupMenu;

/**
 * 此Activity中有顶部通用的相同布局
 */
@SuppressLint({"DefaultLocale", "InflateParams"})
public class BaseActivity extends FragmentActivity implements OnClickListener, BasePopupMenu.CSSGetBaseMenuOnClick {
    // Sets the keep-screen-on flag before super.onCreate and registers this activity with
    // BMapApiDemoApp, which menu item 0 later uses through BMapApiDemoApp.finishActivity().
    // setContentView must come before init(), because init looks up every header view in
    // R.layout.base and would get null otherwise.
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        BMapApiDemoApp.add(this);
        setContentView(R.layout.base);
        init();
        // The subject label is filled from Const only once a login has succeeded and a subject
        // name is known; otherwise it keeps whatever the layout defines.
        if (Const.logined) {
            if (Const.SUBJECTNAME != null)
                setSubject(Const.SUBJECTNAME);
        }
    }

    // Created in init() and bound to this activity, so subclasses can use it any time after
    // super.onCreate returns.
    public GetUrlDataBo getUrlDataBo;

    /**
     * 为基类布局指定内容
     *
     * @param layoutId 内容布局id
     */
    public void baseSetContentView(int layoutId) {
        //向baseActivity中的linyout中添加指定id的布局
        LinearLayout container = (LinearLayout) findViewById(R.id.content);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the inflate uses no parent, the root layout parameters from the XML are dropped,
        // and the next line has to supply MATCH_PARENT in both directions.
        View childView = inflater.inflate(layoutId, null);
        childView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(childView);
    }

    // 通用界面
    protected ImageView ivHead;
    protected ImageView ivPc;
    private View viewMenu;
    protected TextView courseshow;
    protected RelativeLayout relative;
    protected ImageView iv_show;
    protected TextView serach;
    protected TextView tv_2;
    protected TextView tv_subjectName;
    // Static, so every new BaseActivity overwrites it in init(); it always refers to the cancel
    // button of the most recently created instance.
    public static View ivCancel;

    // Set to true by onNewIntent when a CLEAR_TOP intent arrives; it is never reset in this class.
    protected boolean isTongbu = false;

    // Menu popup that receives this activity as its CSSGetBaseMenuOnClick callback, so item taps
    // arrive in menuOnClick.
    BasePopupMenu credentials3dialog;

    private void init() {
        getUrlDataBo = new GetUrlDataBo(this);
        credentials3dialog = new BasePopupMenu(this, this);
        // The course-menu trigger is hidden when the popup opens (see the tev_courseshow click),
        // and this listener brings it back on dismiss.
        credentials3dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                courseshow.setVisibility(View.VISIBLE);
            }
        });

        // mRequestCode (1000) tags this permission request.
        PermissionUtils.initPermission(this, mRequestCode);


        // The socket receiver is registered only when SHOWMENU is false; onDestroy tests the same
        // flag before unregistering.
        if (!Const.SHOWMENU) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_activity_receive_message");
            intentFilter.addAction("action_activity_extra_isconnected");
            registerReceiver(myReceiver, intentFilter);

        }
        viewMenu = findViewById(R.id.viewMenu);
        relative = (RelativeLayout) findViewById(R.id.relative);
        iv_show = (ImageView) findViewById(R.id.ivShow);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        courseshow = (TextView) findViewById(R.id.tev_courseshow);
        courseshow.setOnClickListener(this);
        iv_show.setOnClickListener(this);
        ivPc = (ImageView) findViewById(R.id.ivPc);
        ivPc.setOnClickListener(this);
        tv_2 = (TextView) findViewById(R.id.tvTitle);
        tv_subjectName = (TextView) findViewById(R.id.tv_subjectName);
        serach = (TextView) findViewById(R.id.tv_serach);
        ivCancel = findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(this);
        mutual = (TextView) findViewById(R.id.mutual);
        mutual.setOnClickListener(this);
        huping = (TextView) findViewById(R.id.huping);
        huping.setOnClickListener(this);
        // Despite its name, hideMenu only makes courseshow visible, and only in SHOWMENU mode;
        // otherwise the layout's own visibility is kept.
        hideMenu();
    }

    // Refreshes the connection icons from the static Const flags. The online drawables are used
    // only when logged in and not in SHOWMENU mode. In SHOWMENU mode it also loads the account
    // photo, e.g. accounts 123 gives schoolUrl + "/uploadFile/photo/123.jpg".
    private void setIVPC() {
        if (Const.logined && !Const.SHOWMENU) {
            ivPc.setBackgroundDrawable(Const.head_online);
            ivHead.setBackgroundResource(R.drawable.ic_connect_ok);
        } else {
            ivPc.setBackgroundDrawable(Const.bead_out);
            ivHead.setBackgroundResource(R.drawable.ic_connect_fail);
        }

        if (Const.SHOWMENU) {
            String head_img_url = Const.schoolUrl + "/uploadFile/photo/" + Const.accounts + ".jpg";
            PicassoUtils.loadIMG(this, ivPc, head_img_url, 150,
                    R.color.transparent, R.color.transparent);
        }


        // After a login, the status badge is shown as a transient indicator and hidden again 2000
        // ms later. The posted Runnable keeps a reference to this activity until it runs.
        if (Const.loginedtag && !Const.SHOWMENU) {
            ivHead.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ivHead.setVisibility(View.GONE);
                }

            }, 2000);
        } else {
            ivHead.setVisibility(View.GONE);
        }
    }

    // Gates the header buttons. A value of 0 (the default) or -1 lets ivCancel finish the screen,
    // and -1 also blocks the ivPc popup. Any other value keeps the screen open but allows the
    // popup.
    private int num = 0;

    public void setNum(int num) {
        this.num = num;
    }

    // In non-menu mode, each resume points Command.sThread_UpImage.mScreenActivity at this
    // activity, so the field always holds the last activity that resumed. setIVPC then redraws the
    // icons, because the Const flags may have changed while paused.
    @Override
    protected void onResume() {
        super.onResume();
        // 注册回调
        if (!Const.SHOWMENU)
            Command.sThread_UpImage.mScreenActivity = this;
        setIVPC();
    }

    // Static and shared by every subclass; set only by setCurrentActivity. The "027" and "029"
    // handlers and onNewIntent read its class, so it must be set before any of them runs.
    private static Activity preActivity;

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on any header control are dropped before the switch is reached.
        if (Futils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.ivCancel:
                if (num == 0 || num == -1)
                    finish();
                break;
            case R.id.ivPc:
                if (num != -1) {
                    // The ischaungxin flag picks a 350-pixel popup with 4 rows; otherwise the
                    // popup is 280 pixels tall with 3 rows. The row count goes to PopAdapter.
                    if (Const.ischaungxin)
                        showPopup(350, 4);
                    else
                        showPopup(280, 3);
                }
                break;
            case R.id.ivShow:
                // Reveals the menu strip and hides its own trigger; nothing in this class reverses
                // it.
                viewMenu.setVisibility(View.VISIBLE);
                iv_show.setVisibility(View.GONE);
                break;
            case R.id.tev_courseshow:
                // The menu popup is anchored to the faybase view with right gravity, and
                // courseshow stays hidden until the dismiss listener from init restores it.
                View v1 = findViewById(R.id.faybase);
                int[] location = new int[2];
                v1.getLocationOnScreen(location);
                credentials3dialog.showAtLocation(v1, Gravity.RIGHT, 0, 0);
                courseshow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    protected void hideMenu() {
        if (Const.SHOWMENU) {
            courseshow.setVisibility(View.VISIBLE);
        }
    }

    public void setSubject(String name) {
        tv_subjectName.setText(name);
    }

    // String-resource variant; it writes to the same label as the String overload.
    public void setSubject(int res) {
        tv_subjectName.setText(res);

    }

    // Overrides Activity.setTitle(int) so titles go to the custom header text instead of the
    // window title.
    @Override
    public void setTitle(int res) {
        tv_2.setText(res);
    }

    public void setTitle(String name) {
        tv_2.setText(name);
    }

    private PopupWindow mPopup;

    // Builds a fresh popup on every call, always 400 pixels wide and h pixels tall. The parameter
    // num shadows the field of the same name and is only the row count handed to PopAdapter. The
    // popup appears just below ivPc, offset 20 pixels left and 3 up.
    protected void showPopup(int h, int num) {
        LayoutInflater factory = LayoutInflater.from(this);
        View v = factory.inflate(R.layout.pop, null);
        int w = 400;
        mPopup = new PopupWindow(v, w, h);

        // 必须设置，否则点击外部不会消失
        mPopup.setBackgroundDrawable(new BitmapDrawable());

        mPopup.setOutsideTouchable(true);
        // 需要设置一下此参数，点击外边可消失

        mPopup.showAsDropDown(ivPc, -20, -3);

        // Focusability is set after the popup is already showing, so update() is needed to apply
        // the change to the visible window.
        mPopup.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
        mPopup.update();
        ListView lv = (ListView) v.findViewById(R.id.lv);
        lv.setAdapter(new PopAdapter(this, num));

    }

    // vs takes View visibility constants such as View.VISIBLE or View.GONE.
    public void setCancel(int vs) {
        ivCancel.setVisibility(vs);
    }

    private void log(String s) {
        CommonUtil.log(BaseActivity.class, s);
    }

    // Handles socket broadcasts on the main thread, which is why it can touch views directly.
    // Every message carries a code extra and a JSON extra. The code is stored under
    // Keys.socketCode before the branches pick a handler by its value.
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_activity_receive_message")) {
                String code = intent.getStringExtra("intent_name_receive_code");
                // A message without a code is ignored, and nothing is stored for it.
                if (code == null)
                    return;

                ShareData.setShareStringData(Keys.socketCode, code);

                String jsonString = intent.getStringExtra("intent_name_receive_json");
                // The login reply clears Const.logining, so a later reconnect can send login()
                // again. A result of 1 sets Const.logined and shows the online icons; any other
                // result shows the offline icons and leaves Const.logined unchanged.
                if ("002".equals(code)) {
                    ResultInfo result = CommonUtil.gson.fromJson(jsonString, ResultInfo.class);

                    Const.logining = false;
                    if (result.result != 1) {
                        ivPc.setBackgroundDrawable(Const.bead_out);
                        ivHead.setBackgroundResource(R.drawable.ic_connect_fail);
                    } else {
                        Const.logined = true;
                        ivPc.setBackgroundDrawable(Const.head_online);
                        ivHead.setBackgroundResource(
                                R.drawable.ic_connect_ok);
                    }
                    if (Const.loginedtag) {
                        ivHead.setVisibility(View.VISIBLE);
                    } else {
                        ivHead.setVisibility(View.GONE);
                    }
                } else if (code.equals(Const.accounts + "000")) {
                    ivHead.setVisibility(View.GONE);
                } else if (code.equals("020")) {
                    // Lessons are cached by "courseid,partid", e.g. course 7 part 3 gives the key
                    // "7,3"; a repeat with the same pair replaces the earlier entry.
                    LessonItem course = CommonUtil.gson.fromJson(jsonString, LessonItem.class);
                    Const.mapHw.put(course.courseid + "," + course.partid, course);

                    // answertime + "" is never an empty string, so in practice this branch runs
                    // whenever answertime is nonzero.
                    if (!Validate.isEmpty(course.answertime + "") && course.answertime != 0) {
                        Const.mapTime.put(course.hwid + "", course.answertime + "");

                        LogUtil.saveAnswertime("倒计时作业id:" + course.hwid + "__________"
                                + Const.mapTime.get(course.hwid + ""));

                        // Stores "currentTime,answertime" per homework id, so the receive time and
                        // the duration can both be read back later by splitting on the comma.
                        Keys.mapIsShowAnswer.put(course.hwid + "", TimeUtils.getNowTime() + "," + course.answertime);

                    }
                } else if ("027".equals(code)) {
                    if (!CommonUtil.getActivity(BaseActivity.this))
                        return;

                    Const.sInfo = CommonUtil.gson.fromJson(jsonString, SynchroInfo.class);
                    Intent ii = new Intent(BaseActivity.this, preActivity.getClass());

                    ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (Const.SHOWMENU) {

                        ii.putExtra("cls", MyLessonInfoA.class);
                    } else {
                        ii.putExtra("cls", InterMainInfoActivity.class);
                    }

                    startActivity(ii);

                } else if ("029".equals(code)) {
                    ShareData.setShareStringData(Keys.socketCode, code);
                    // The "030" reply is sent before any early return, so the push is answered
                    // even when this activity does not act on it.
                    SendMsg.answer1(BaseActivity.this, "030");
                    if (!CommonUtil.getActivity(BaseActivity.this))
                        return;
                    if (BaseActivity.this instanceof InterMainInfoActivity)
                        return;// 课堂详情自己打开 029 推送的内容
                    Const.sContent = CommonUtil.gson.fromJson(jsonString, SynchroInfo.class);
                    Intent aintent = new Intent(BaseActivity.this, preActivity.getClass());
                    aintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Type 1 opens lesson info, type 2 homework, type 3 exploration, and type 4
                    // lesson info unless Keys.isnanhe is set. Any other type starts nothing, but
                    // Const.sContent stays set for the next onNewIntent to consume.
                    switch (Const.sContent.type) {
                        case 1: {
                            if (Const.SHOWMENU) {
                                aintent.putExtra("cls", MyLessonInfoA.class);
                            } else {
                                // These extras reach the preActivity class itself. onNewIntent
                                // reads only "cls" from this intent and rebuilds its own extras
                                // from Const.sContent.
                                aintent.putExtra("id", Const.sContent.courseid + "");
                                aintent.putExtra("partid", Const.sContent.partid);
                                aintent.putExtra("subjectid",
                                        Const.sContent.subjectid);
                                aintent.putExtra("p_type",
                                        Const.sContent.type);
                                aintent.putExtra("infoid",
                                        Const.sContent.infoid);
                                aintent.putExtra("versionNumber", 0);
                                aintent.putExtra("cls",
                                        InterMainInfoActivity.class);

                            }
                            startActivity(aintent);
                        }
                        break;
                        case 2:
                            // A homeWorkType of 2 routes to the card screens. In non-menu mode,
                            // httype 1 picks WorkActivity with hid set to infoid and flag "false",
                            // and any other httype picks CardActivity.
                            if (Const.sContent.homeWorkType == 2) {
                                if (Const.SHOWMENU) {
                                    aintent.putExtra("cls", CardA.class);
                                } else {
                                    if (Const.sContent.httype == 1) {
                                        aintent.putExtra("cls", WorkActivity.class);
                                        aintent.putExtra("classType", Const.sContent.classtype + "");
                                        aintent.putExtra("hid", Const.sContent.infoid + "");
                                        aintent.putExtra("flag", "false");
                                    } else {
                                        aintent.putExtra("classType", Const.sContent.classtype + "");
                                        aintent.putExtra("cls", CardActivity.class);
                                    }
                                }
                                startActivity(aintent);

                            } else {
                                if (Const.SHOWMENU) {
                                    aintent.putExtra("cls", HwA.class);

                                } else {
                                    aintent.putExtra("cls",
                                            HomeWorkActivity.class);
                                    aintent.putExtra("id", Const.sContent.infoid + "");
                                }

                                startActivity(aintent);

                            }
                            break;
                        case 3:
                            if (Const.SHOWMENU) {
                                aintent.putExtra("cls", ExploreA.class);

                            } else {
                                // Records the exploration id as true in ShareData before
                                // navigating.
                                ShareData.setShareBooleanData(Const.sContent.infoid + "", true);
                                aintent.putExtra("cls", ExploreActivity.class);

                            }

                            startActivity(aintent);

                            break;
                        case 4:
                            // When Keys.isnanhe is true, case 4 starts no activity at all.
                            if (!Keys.isnanhe) {
                                if (Const.SHOWMENU) {
                                    aintent.putExtra("cls",
                                            MyLessonInfoA.class);
                                    aintent.putExtra("id", Const.sContent.courseid);
                                } else {
                                    aintent.putExtra("cls",
                                            InterMainInfoActivity.class);
                                    aintent.putExtra("id", Const.sContent.courseid);
                                    aintent.putExtra("partid", Const.sContent.partid);
                                    aintent.putExtra("subjectid",
                                            Const.sContent.subjectid);
                                    aintent.putExtra("p_type",
                                            Const.sContent.type);
                                    aintent.putExtra("infoid",
                                            Const.sContent.infoid);
                                    aintent.putExtra("versionNumber", 0);

                                    ShareData.setShareStringData("id", Const.sContent.courseid + "");
                                }
                                startActivity(aintent);

                            }

                            break;
                    }
                    CommonUtil.LogD("tag",
                            "=============BaseActivity+++++++++");
                } else if ("037".equals(code)) {
                    // A result of -1 stores talkIsOpen as false; any other value stores true.
                    // ActivityUtils.noDoubleClick throttles the "038" reply and the local
                    // "talkIsOpen" broadcast, but the stored flag is updated either way.
                    ResultInfo resultInfo = CommonUtil.gson.fromJson(jsonString, ResultInfo.class);
                    if (resultInfo.result == -1) {// 把新的talk关闭 把保存的变为不开启

                        ShareData.setShareBooleanData(Keys.talkIsOpen, false);
                    } else {
                        ShareData.setShareBooleanData(Keys.talkIsOpen, true);
                    }
                    if (ActivityUtils.noDoubleClick()) {
                        SendMsg.answer1(BaseActivity.this, "038");


                        Intent intent2 = new Intent();
                        intent2.setAction("talkIsOpen");
                        sendBroadcast(intent2);
                    }

                }

            } else if (action
                    .equals("action_activity_extra_isconnected")) {// 是否连接
                // Missing extras count as disconnected.
                Boolean connected = intent.getBooleanExtra("intent_name_isconnected", false);
                String sConnected = String.valueOf(connected);
                CommonUtil.log(InterActivty.class, "connected = " + sConnected);

                if (connected) {
                    LogUtil.saveDrops("InterActivity掉线了" + " ----开始登录:是否登录:" + Const.logining);

                    // Const.logining makes sure only one login goes out until the "002" reply
                    // clears it. For example, two connected broadcasts arriving before that reply
                    // send just one login.
                    if (!Const.logining) {
                        Const.logining = true;
                        login();
                    }
                } else {
                    // On a disconnect, the offline icons are shown, Const.logined is cleared, and
                    // the badge appears only after a previously successful login.
                    ivPc.setBackgroundDrawable(Const.bead_out);
                    ivHead.setBackgroundResource(R.drawable.ic_connect_fail);
                    if (Const.loginedsuccess)
                        ivHead.setVisibility(View.VISIBLE);
                    Const.logined = false;
                    ivPc.setBackgroundDrawable(Const.bead_out);
                    ivHead.setBackgroundResource(R.drawable.ic_connect_fail);
                    if (Const.loginedsuccess)
                        ivHead.setVisibility(View.VISIBLE);
                    log("lock:" + ShareData.getShareIntData("LOCKSCREEN"));
                }

                // This runs for both connected and disconnected broadcasts, so loginedtag becomes
                // true as soon as loginedsuccess has been set.
                if (Const.loginedsuccess) {
                    log("登陆成功");
                    Const.loginedtag = true;
                }
            }
        }

    }

    // 跳转到指定Activity
    private void test(Class<?> cls) {
        // Does nothing if the target is the current screen. Otherwise CLEAR_TOP lets an existing
        // instance of cls receive onNewIntent, where the clkflag extra makes it start "cls" again.
        if (getComponentName().getClassName().equals(cls.getName()))
            return;
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("clkflag", true);
        intent.putExtra("cls", cls);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only CLEAR_TOP intents are handled, i.e. those built by test() and by the receiver. All
        // of them carry a "cls" extra, which is why getExtras() is read here without a null check.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Activity aActivity = preActivity;
            isTongbu = true;
            // Finishes this instance unless the stored activity's class name contains
            // "InterMainActivity". The new screen is started afterwards anyway.
            if (!aActivity.getClass().toString().contains("InterMainActivity"))
                finish();
            if (intent.getExtras().containsKey("clkflag") || Const.sInfo != null || Const.sContent != null) {
                Intent i = new Intent(BaseActivity.this, (Class<?>) intent.getSerializableExtra("cls"));
                Log.d("tag", "BaseActivity__" + ((Class<?>) intent.getSerializableExtra("cls")).getSimpleName());
                // Each pending payload is copied into extras and then set to null, so one push
                // opens at most one screen and is never replayed.
                if (Const.sInfo != null) {
                    i.putExtra("id", Const.sInfo.courseid + "");
                    i.putExtra("partid", Const.sInfo.partid);
                    i.putExtra("versionNumber", 0);
                    i.putExtra("subjectid", Const.sInfo.subjectid);
                    i.putExtra("p_type", Const.sInfo.type);
                    Const.sInfo = null;

                }
                if (Const.sContent != null) {
                    i.putExtra("courseid", Const.sContent.courseid + "");
                    i.putExtra("partid", Const.sContent.partid);
                    i.putExtra("versionNumber", 0);
                    i.putExtra("subjectid", Const.sContent.subjectid);
                    i.putExtra("p_type", Const.sContent.type);
                    // For type 1, "id" is the course id and infoid is sent separately. Other types
                    // use infoid as both "id" and "hid". For example, type 2 with infoid 55 gives
                    // id "55", hid "55" and type 0.
                    if (Const.sContent.type != 1) {

                        i.putExtra("id", Const.sContent.infoid + "");
                        i.putExtra("hid", Const.sContent.infoid + "");
                        i.putExtra("type", 0);
                    } else {
                        i.putExtra("id", Const.sContent.courseid + "");
                        i.putExtra("infoid", Const.sContent.infoid + "");
                    }
                    i.putExtra("title", "同步练习");
                    i.putExtra("partName", "同步练习");
                    i.putExtra("classType", Const.sContent.classtype + "");
                    if (Const.sContent.httype == 1) {
                        i.putExtra("flag", "false");
                    }
                    Const.sContent = null;
                }

                startActivity(i);
            }

        }
    }

    private TextView mutual;
    private TextView huping;

    // gone takes a View visibility constant, despite the parameter name.
    public void setView(int gone) {
        mutual.setVisibility(gone);
    }

    public void setView1(int gone) {
        huping.setVisibility(gone);
    }

    // Stores the activity both here and in Const.preActivity; the static references keep it alive
    // until it is replaced.
    protected void setCurrentActivity(Activity cls) {
        preActivity = cls;
        Const.preActivity = cls;

    }

    @Override
    protected void onDestroy() {
        // Hides any progress dialog shown through ProgressUtil before teardown.
        ProgressUtil.hide();
        if (!Const.SHOWMENU)
            if (myReceiver != null)
                unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private MyReceiver myReceiver;

    // Items 1 to 4 go through test(), so an already open target is reused instead of stacked.
    // Items 5 and 6 always start a new screen. Item 7 uses CLEAR_TOP with type "2".
    @Override
    public void menuOnClick(int index) {
        switch (index) {
            case 0: {
                BMapApiDemoApp.finishActivity();

            }
            break;
            case 1: {
                test(CRA.class);
            }
            break;
            case 2: {

                test(MyTestA.class);
            }
            break;
            case 3: {
                test(TestMainActivity.class);
            }
            break;
            case 4: {
                test(WrongMenuActivity.class);
            }
            break;
            case 5: {
                Intent intent1 = new Intent(this, XQAnalysisActivity.class);
                intent1.putExtra("type", "2");
                startActivity(intent1);
            }
            break;

            case 6:
                startActivity(new Intent(this, ClassNoticeActivity.class));
                break;
            case 7: {
                Intent intent1 = new Intent(this, MypcA.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("type", "2");
                startActivity(intent1);
            }
            break;
            default:
                break;
        }
    }

    // The broadcast is limited to this app's package. Its content is the prefix "001" followed by
    // JSON with escaped accounts and name strings and an unquoted classid.
    private void login() {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.setPackage(getPackageName());
        intent.putExtra("intent_name_send_content", "001{\"accounts\":\"" + jsonEscape(Const.accounts) + "\",\"name\":\"" + jsonEscape(Const.username) + "\",\"classid\":" + Const.classid
                + "}");
        sendBroadcast(intent);
    }

    // Backslashes must be doubled before quotes are escaped. For example, a"b becomes a\"b, but in
    // the reverse order the added backslash would be doubled to give a\\"b. A null value becomes
    // the text "null".
    private static String jsonEscape(Object o) {
        return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();

        String s = ShareData.getShareStringData("accounts");

        if (!(s.equals("100000002") || s.equals("100000001")))
            return;
    }

    // 前台应用不在允许列表中时，把本应用切回前台
    Runnable r = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {

            String topPackageName = AppInfoUtil.getAppName(getApplicationContext());
            if (topPackageName == null) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            } else {
                if (Build.VERSION.SDK_INT >= 22 && topPackageName.equals("whitelist")) {
                } else {

                    // A match on any entry leaves the foreground app alone. Some entries are
                    // compared in lowercase and others case-sensitively, and each is a substring
                    // test, so any package containing the text matches. The entry for this app's
                    // own prefix keeps its own screens from triggering a task switch.
                    if (topPackageName.toLowerCase().indexOf("camera") >= 0
                            || topPackageName.toLowerCase().indexOf("soundrecorder") >= 0
                            || topPackageName.toLowerCase().indexOf("gallery") >= 0
                            || topPackageName.toLowerCase().equals("android")
                            || topPackageName.toLowerCase().indexOf("system:ui") >= 0
                            || topPackageName.toLowerCase().indexOf("launcher") >= 0
                            || topPackageName.indexOf("com.adobe.flashplayer") >= 0
                            || topPackageName.indexOf("com.storm.smart") >= 0
                            || topPackageName.indexOf("com.microsoft.office") >= 0
                            || topPackageName.indexOf("com.zhizhi.firefoxme") >= 0
                            || topPackageName.indexOf("com.google.android.inputmethod.pinyin") >= 0
                            || topPackageName.indexOf("com.trueease.sparklehome") >= 0
                            || topPackageName.indexOf("com.trueease.unregister") >= 0
                            || topPackageName.indexOf("com.downloadcenter") >= 0
                            || topPackageName.indexOf("cn.wps.moffice") >= 0
                            || topPackageName.indexOf("com.example.com.test") >= 0
                            || topPackageName.indexOf("com.dorlevel.futc") >= 0
                            || topPackageName.indexOf("org.kman.WifiManager") >= 0
                            || topPackageName.indexOf("com.eis.lenovo.launcher.activity") >= 0
                            || topPackageName.toLowerCase().indexOf("android.internal.app.resolveractivity") >= 0
                            || topPackageName.indexOf("com.johdan.paint") >= 0
                            || topPackageName.indexOf("safecenter") >= 0
                            || topPackageName.indexOf("com.baidu.zuowen") >= 0
                            || topPackageName.indexOf("com.cn.niubegin") >= 0
                            || topPackageName.indexOf("com.crane.edu.gaokaoyuwen") >= 0
                            || topPackageName.indexOf("com.dasheng.talk") >= 0
                            || topPackageName.indexOf("com.eusoft.ting") >= 0
                            || topPackageName.indexOf("com.fenbi") >= 0
                            || topPackageName.indexOf("com.ganpurj.quyixian") >= 0
                            || topPackageName.indexOf("com.hwl.universitystrategy") >= 0
                            || topPackageName.indexOf("com.jtlyuan.highschoolmath") >= 0
                            || topPackageName.indexOf("com.lejent.zuoyeshenqi.afanti_1") >= 0
                            || topPackageName.indexOf("com.lejent.zuoyeshenqi.afanti") >= 0
                            || topPackageName.indexOf("com.ljy") >= 0
                            || topPackageName.indexOf("com.mduckstudio.dailywords") >= 0
                            || topPackageName.indexOf("com.rainsponsor.android.huaxue") >= 0
                            || topPackageName.indexOf("com.rainsponsor.android.wuli") >= 0
                            || topPackageName.indexOf("com.umeng.update") >= 0
                            || topPackageName.indexOf("com.secretlisa.xueba") >= 0
                            || topPackageName.indexOf("com.shanbay.listen") >= 0
                            || topPackageName.indexOf("com.shanbay.sentence") >= 0
                            || topPackageName.indexOf("com.shanbay.words") >= 0
                            || topPackageName.indexOf("com.skyapp.zidiannew2013") >= 0
                            || topPackageName.indexOf("com.toastmemo") >= 0
                            || topPackageName.indexOf("com.xdf.recite") >= 0
                            || topPackageName.indexOf("com.youdao.dict") >= 0
                            || topPackageName.indexOf("com.zhouyue.Bee") >= 0
                            || topPackageName.indexOf("com.gkfb") >= 0
                            || topPackageName.indexOf("exam.recite") >= 0
                            || topPackageName.indexOf("net.yyasp.gaokao") >= 0
                            || topPackageName.indexOf("com.shenxingtianxia.shishenwar") >= 0

                            )


                    {
                        return;
                    }
                    // MOVE_TASK_NO_USER_ACTION moves this task to the front without treating the
                    // switch as a user action.
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                }
            }

        }
    };
    private final int mRequestCode = 1000;

    // Takes the key code as a separate argument, so callers must invoke it directly. The back key
    // is always consumed, and every other code goes to super.onKeyDown.
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
