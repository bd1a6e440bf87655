/*
 * Shows a student's answer card for one homework as a flat list of group headers, question headers
 * and answer rows, and lets the student submit it or attach media. onCreate reads the launch
 * extras and calls initView and then data. The network result comes back through the
 * weak-referenced MyHandler to handleMessage, which builds question trees with initNodRoot,
 * flattens them with getData and hands the rows to a WrongCardAdapter. Media returned from other
 * activities arrives in onActivityResult, which matches request codes against the shared
 * Const.numMap, and broadcasts with code "011" pass a result flag to the adapter.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonInfoA;
import com.dorlevel.futc.homework.adapter.wrong.WrongCardAdapter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardItem;
import com.dorlevel.futc.homework.model.mylesson.card.ChapterNote;
import com.dorlevel.futc.homework.model.mylesson.card.HWHG;
import com.dorlevel.futc.homework.model.mylesson.card.QuesInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ca stays null and info stays an empty CardInfo until handleMessage accepts a card response.
 */
@SuppressLint({"InflateParams", "SetJavaScriptEnabled", "UseSparseArrays"})
public class WrongCardActivity extends BaseActivity implements View.OnClickListener {
    private String hid;// 试题Id
    private String title;// 试题名称
    private String classType;// 班级类型
    private ListView lv;
    private TextView score;
    private View foot;
    private WrongCardAdapter ca;
    private CardInfo info = new CardInfo();
    // Index into mInterfaceStr that selects the server base URL; a missing extra gives 0, the
    // first entry.
    private int type; // 类型
    private String[] mInterfaceStr;
    private MesssageReceiver msgReceiver;
    // Only the exact text "false" leaves the flag parameter out of the card request.
    String flag;
    Boolean isShowAnswer = false;
    private String courseid;// 课程id
    private int partid;// 章节id
    private int subjectid;
    private int p_type;
    private int mAutoScore;

    /**
     * handler静态化
     */
    private MyHandler handler = new MyHandler(this);

    // Holds the activity only weakly, so a queued network result does not keep a finished activity
    // alive; messages that arrive after it is collected are dropped.
    private static class MyHandler extends Handler {
        private final WeakReference<WrongCardActivity> r;

        MyHandler(WrongCardActivity activity) {
            this.r = new WeakReference<WrongCardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WrongCardActivity activity = r.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.baseSetContentView(R.layout.wrong_card);
        Intent intent = getIntent();
        String partName = intent.getStringExtra("partName");
        // initView later calls setTitle(title), so the title extra replaces this one.
        setTitle(partName);
        courseid = intent.getStringExtra("courseid");
        classType = intent.getStringExtra("classType");
        partid = intent.getIntExtra("partid", 0);
        subjectid = intent.getIntExtra("subjectid", 0);
        p_type = intent.getIntExtra("p_type", 0);
        // A missing autoScore extra counts as 1, not 0.
        mAutoScore = intent.getIntExtra("autoScore", 1);
        // Only a launch from a lesson part (partid above 0) registers this activity and sets
        // Const.keyA; quit applies the same test before reopening the lesson page.
        if (partid > 0) {
            setCurrentActivity(this);
            Const.keyA = 1;
        }
        this.hid = this.getIntent().getStringExtra("hid");
        isShowAnswer = TimeUtils.isShowAnswer(hid);
        this.title = this.getIntent().getStringExtra("title");
        this.type = this.getIntent().getIntExtra("type", 0);
        this.flag = this.getIntent().getStringExtra("flag");
        mInterfaceStr = getResources().getStringArray(R.array.card_interface);
        // initView must run before data so that the list, the footer and the receiver exist when
        // the response arrives.
        initView();
        data();
    }

    @Override
    protected void onDestroy() {
        // Clears the static map of pending media requests, which also drops entries whose result
        // never came back.
        Const.numMap.clear();
        if (ca != null) {
            ca.dis();
            ca.destory();
        }
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        // quit may start MyLessonInfoA when the activity was opened from a lesson part.
        quit();
        super.onDestroy();
        BMapApiDemoApp.remove(this);
    }

    private void initView() {
        this.lv = (ListView) this.findViewById(R.id.lv);
        // Inflated without a parent because it becomes a ListView footer; handleMessage adds it
        // only while the card is unsubmitted.
        this.foot = LayoutInflater.from(this).inflate(R.layout.submit, null);
        Button btn = (Button) this.foot.findViewById(R.id.btn);
        btn.setText(R.string.submit1);
        btn.setOnClickListener(this);
        score = (TextView) this.findViewById(R.id.score);
        this.setTitle(title);
        // Any change of scroll state hides the soft keyboard and clears the current focus.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 第一个参数为ListView对象

                /** 得到软件盘的管理类* */
                InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                /** 判断是否有控件获取到焦点* */
                if (getCurrentFocus() != null) {
                    /** 失去焦点即隐藏软件盘* */
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Registered for the whole life of the activity; onDestroy unregisters it.
        msgReceiver = new MesssageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_activity_receive_message");
        registerReceiver(msgReceiver, filter);
    }

    // For code "011" the JSON is read as ResultInfo: result 1 becomes keySocket(1) and any other
    // result becomes keySocket(-1). Intents with no code or with another code are ignored.
    private class MesssageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_activity_receive_message")) {
                String code = intent.getStringExtra("intent_name_receive_code");
                if (code == null) {
                    return;
                }
                String json = intent.getStringExtra("intent_name_receive_json");
                if (code.equals("011")) {
                    ResultInfo info = CommonUtil.gson.fromJson(json, ResultInfo.class);
                    if (info.result != 1) {
                        ca.keySocket(-1);
                    } else {
                        ca.keySocket(1);
                    }
                }
            }
        }

    }

    private void data() {
        ProgressUtil.show(this, "");
        ClientParams param = new ClientParams();
        param.url = mInterfaceStr[type] + "/getStudentCard.action";
        // Any value other than "false", including null, is appended as text. Example: flag "true"
        // gives params ending in "&flag=true".
        if ("false".equals(flag)) {
            param.params = "hwId=" + hid + "&accounts=" + Const.accounts + "&name=" + Const.username + "&classId="
                    + Const.classid;
        } else {
            param.params = "hwId=" + hid + "&accounts=" + Const.accounts + "&name=" + Const.username + "&classId="
                    + Const.classid + "&flag=" + flag;
        }
        param.schoolUrl = Const.schoolUrl;
        // The task fills this handler's what=1 message with a parsed CardInfo and sends it to
        // handleMessage.
        new NetTaskBase(handler.obtainMessage(1), param, CardInfo.class).execute();
    }

    private void handleMessage(Message msg) {
        // The progress dialog is hidden for every message, failures included.
        ProgressUtil.hide();
        switch (msg.what) {
            case 1:// 答题卡加载
                ResponseBody res = (ResponseBody) msg.obj;
                // On success the same response object is used as the CardInfo it was parsed into.
                if (Const.result.equals(res.base.code)) {
                    info = (CardInfo) msg.obj;
                    if (info.shwi == null) {
                        CommonUtil.showLongToast(this, "试题发布错误，请重新发布");
                        return;
                    }
                    // A submit state of 2 shows the score from newScores instead of the submit
                    // footer. The footer is added before setAdapter, which older ListView versions
                    // require.
                    if (info.shwi.submit != 2) {
                        lv.addFooterView(foot);
                    } else {
                        score.setText("本次成绩：" + Validate.getScore(info.shwi.newScores) + "分");
                    }
                    ca = new WrongCardAdapter(this, hid, classType, isShowAnswer, info.shwi.submit, title,
                            mInterfaceStr[type], type, mAutoScore, flag);
                    ca.setData(getData(info));
                    lv.setAdapter(ca);
                } else {
                    if (res.base.message != null)
                        CommonUtil.showToast(this, res.base.message);
                }
                break;
        }
    }

    /**
     * 构建答题卡列表项：题目、小题及其子题
     */
    private List<CardItem> getData(CardInfo info) {
        // Example: a group with root 10 (children 11 and 12) and root 20 (no children) gives a
        // group row (type -1), "1、" (type -2), "1.1" and "1.2" answer rows with their scores, then
        // "2、" and one answer row with positionStr "2".
        List<CardItem> r = new ArrayList<CardItem>();
        int count0 = info.list.size();
        for (int i = 0; i < count0; i++) {
            QuesInfo qi = info.list.get(i);// 题目
            CardItem cardItem1 = new CardItem();
            cardItem1.hhat = qi.hhat;
            cardItem1.type = -1;
            cardItem1.position = CommonUtil.foematInteger(i + 1) + "、";
            r.add(cardItem1);// 加载题目
            // Roots come back sorted by id, and only their direct children become rows, so deeper
            // nodes produce none.
            List<ChapterNote> list = initNodRoot(qi.hwhqList);
            int size1 = list.size();
            for (int j = 0; j < size1; j++) {
                CardItem cardItem2 = new CardItem();
                cardItem2.hwhq = list.get(j).hwhq;
                cardItem2.type = -2;
                cardItem2.position = (j + 1) + "、";
                r.add(cardItem2);
                int size2 = list.get(j).childrens.size();
                // A root without children is answered itself: its own hwhq forms the answer row,
                // which gets no score text.
                if (size2 == 0) {
                    CardItem cardItem3 = new CardItem();
                    cardItem3.hwhq = list.get(j).hwhq;
                    cardItem3.type = qi.hhat.type;
                    cardItem3.selectType = qi.hhat.selectType;
                    cardItem3.chooseType = qi.hhat.chooseType;
                    cardItem3.positionStr = "" + (j + 1);
                    r.add(cardItem3);
                } else {
                    for (int k = 0; k < size2; k++) {
                        CardItem cardItem3 = new CardItem();
                        cardItem3.hwhq = list.get(j).childrens.get(k).hwhq;
                        cardItem3.type = qi.hhat.type;
                        cardItem3.selectType = qi.hhat.selectType;
                        cardItem3.chooseType = qi.hhat.chooseType;
                        cardItem3.positionStr = (j + 1) + "." + (k + 1);
                        cardItem3.position = (j + 1) + "." + (k + 1) + " (" + cardItem3.hwhq.score + " 分)";
                        r.add(cardItem3);
                    }
                }
            }
        }
        return r;
    }

    // Yields the answer rows without separate header rows. A group's first row carries hhat and
    // the group title, and each root's first row carries the root label in content. chooseType is
    // not copied.
    private List<CardItem> getData1(CardInfo info) {
        List<CardItem> r = new ArrayList<CardItem>();
        int count0 = info.list.size();
        for (int i = 0; i < count0; i++) {
            QuesInfo qi = info.list.get(i);// 题目
            List<ChapterNote> list = initNodRoot(qi.hwhqList);
            int size1 = list.size();
            for (int j = 0; j < size1; j++) {
                int size2 = list.get(j).childrens.size();
                if (size2 == 0) {
                    CardItem cardItem3 = new CardItem();
                    if (j == 0) {
                        cardItem3.hhat = qi.hhat;
                        cardItem3.title = CommonUtil.foematInteger(i + 1) + "、";
                    }
                    cardItem3.content = (j + 1) + "、";
                    cardItem3.hwhq = list.get(j).hwhq;
                    cardItem3.type = qi.hhat.type;
                    cardItem3.selectType = qi.hhat.selectType;
                    cardItem3.positionStr = "" + (j + 1);
                    r.add(cardItem3);
                } else {
                    for (int k = 0; k < size2; k++) {
                        CardItem cardItem3 = new CardItem();
                        if (k == 0) {
                            if (j == 0) {
                                cardItem3.hhat = qi.hhat;
                                cardItem3.title = CommonUtil.foematInteger(i + 1) + "、";
                            }
                            cardItem3.content = (j + 1) + "、";
                        }
                        cardItem3.hwhq = list.get(j).childrens.get(k).hwhq;
                        cardItem3.type = qi.hhat.type;
                        cardItem3.selectType = qi.hhat.selectType;
                        cardItem3.positionStr = (j + 1) + "." + (k + 1);
                        cardItem3.position = (j + 1) + "." + (k + 1) + " (" + cardItem3.hwhq.score + " 分)";
                        r.add(cardItem3);
                    }
                }
            }

        }
        return r;
    }

    // Links the flat HWHG list into ChapterNote trees and returns the roots in ascending id order.
    // A node is a root when its parentId matches no id in the list. A repeated id keeps only the
    // last HWHG. Example: ids 3 (parent 0), 1 (parent 0) and 5 (parent 3) give roots [1, 3], with
    // 5 under 3.
    private List<ChapterNote> initNodRoot(List<HWHG> list) {
        List<ChapterNote> root = new ArrayList<ChapterNote>();
        Map<Integer, ChapterNote> levelFileMap = new HashMap<Integer, ChapterNote>();
        int c = list.size();
        for (int i = 0; i < c; i++) {
            ChapterNote cn = new ChapterNote();
            cn.hwhq = list.get(i);
            levelFileMap.put(cn.hwhq.id, cn);
        }
        Set<Integer> ids = levelFileMap.keySet();
        for (ChapterNote cn : levelFileMap.values()) {
            if (!ids.contains(cn.hwhq.parentId)) {
                root.add(cn);
            }
        }
        // Comparing instead of subtracting ids avoids overflow for large ids.
        Collections.sort(root, new Comparator<ChapterNote>() {

            @Override
            public int compare(ChapterNote lhs, ChapterNote rhs) {
                if (lhs.hwhq.id > rhs.hwhq.id) {
                    return 1;
                } else if (lhs.hwhq.id == rhs.hwhq.id) {
                    return 0;
                } else {
                    return -1;
                }
            }

        });

        // Each pair is tested in both directions, so links form whatever the order of parents and
        // children; a child's place among siblings follows the order in which the scan reaches the
        // pairs.
        int count1 = list.size();
        for (int i = 0; i < count1; i++) {
            ChapterNote one = levelFileMap.get(list.get(i).id);
            for (int j = i + 1, count2 = list.size(); j < count2; j++) {
                ChapterNote two = levelFileMap.get(list.get(j).id);
                if (two.hwhq.parentId == one.hwhq.id) {
                    one.addNode(two);
                    two.parent = one;
                } else if (two.hwhq.id == one.hwhq.parentId) {
                    two.addNode(one);
                    one.parent = two;
                }
            }
        }
        return root;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and their numMap entry stays until onDestroy.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 is the camera: the intent carries the row position and file name, and
            // numMap is not used.
            if (requestCode == 0) {// 拍照回调
                PictureInfo info = new PictureInfo();
                info.position = data.getIntExtra("position", 0);
                info.key = 2;
                info.url = data.getStringExtra("filename");
                ca.setView(info);
                return;
            }
            // The stored PictureInfo's key decides how the returned data becomes a file path.
            PictureInfo info = Const.numMap.get(requestCode);
            if (info == null) {
                CommonUtil.showToast(this, "没有添加成功");
                return;
            }
            switch (info.key) {
                case 1:
                    ca.setView(info);
                    break;
                case 2: {// 图片
                    // A blank resolved path removes the entry and stops, so the adapter is not
                    // updated.
                    String filename = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 1);
                    if (CommonUtil.isBlank(filename)) {
                        CommonUtil.showToast(this, "该图片不存在");
                        Const.numMap.remove(requestCode);
                        return;
                    }
                    info.url = filename;
                    ca.setView(info);
                    break;
                }
                case 3: {// 视频
                    // A blank video path is dropped without a toast, but the entry is still
                    // removed below.
                    String filename = CommonUtil.getAbsoluteVideoPath(this, data.getData());
                    if (!CommonUtil.isBlank(filename)) {
                        info.url = filename;
                        ca.setView(info);
                    }
                    break;
                }
                case 4: {
                    String filename = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
                    if (CommonUtil.isBlank(filename)) {
                        CommonUtil.showToast(this, "该视频不存在");
                        Const.numMap.remove(requestCode);
                        return;
                    }
                    info.url = filename;
                    ca.setView(info);
                    break;
                }
                case 5: {// 录音
                    // The recording comes from a cache file named by the info id, not from the
                    // intent; for example, id 7 gives CACHE_LESSON + "/luyin_7.mp3".
                    String filename = CacheConstant.CACHE_LESSON + "/luyin_" + info.id + ".mp3";
                    if (!CommonUtil.isBlank(filename)) {
                        info.url = filename;
                        ca.setView(info);
                    }
                    break;
                }
            }
            // Keys outside 1 to 5 skip the switch and are only removed.
            Const.numMap.remove(requestCode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press finishes the activity at once without passing the event to super; the
        // release event still reaches super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.finish();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Reopens the lesson info page for the launching part unless isTongbu is set or partid is 0;
    // versionNumber is always 0.
    private void quit() {
        if (!isTongbu && partid > 0) {
            Intent intent = new Intent(this, MyLessonInfoA.class);
            intent.putExtra("id", courseid);
            intent.putExtra("partid", partid);
            intent.putExtra("subjectid", subjectid);
            intent.putExtra("p_type", p_type);
            intent.putExtra("versionNumber", 0);
            this.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The footer is added only in the branch that creates ca, so ca is set when its button
            // is clicked.
            case R.id.btn: {
                ca.submit();
            }
        }
    }

}
