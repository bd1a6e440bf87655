/*
 * Shows one homework answer card and collects the student's answers. It reads course, part,
 * subject, homework id and type from the launching Intent, then requests the card from the server
 * chosen by that type. The reply drives the stem display (HTML in a WebView, a list of images, or
 * a document in a TbsReaderView) and a ListView of CardItem rows flattened from a parent/child
 * tree of answer entries. CardInterAdapter handles answering and submitting and reports back
 * through submitRespond. Media pickers return through onActivityResult, matched via Const.numMap,
 * and a countdown built from Timer, handler1 and the static minute/second fields forces submission
 * at zero.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.PreViewImgAdapter;
import com.dorlevel.futc.homework.adapter.interclass.CardInterAdapter;
import com.dorlevel.futc.homework.adapter.interclass.IMediaClick;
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
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.JavaScriptInterface;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.RandomTest;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.uitl.WebViewSetting;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 做题页
 */
@SuppressLint({ "InflateParams", "SetJavaScriptEnabled", "UseSparseArrays" })
public class CardActivity extends BaseActivity implements View.OnClickListener, IMediaClick, ISubmitResult,TbsReaderView.ReaderCallback,GetUrlDataBo.CSSDownLoadCenter {

    /** 是否已经提交了答案 */
    public static final int sIS_SUBMIT = 2;

    // Drives the countdown ticks; startTimer replaces it, while a successful submit, time-out and
    // onDestroy cancel it and set it to null, so every use checks for null first.
    Timer timer = new Timer();
    TimerTask timerTask = null;
    // Becomes true only when the student confirms the countdown dialog; while true, the back key
    // does nothing and the cancel button asks the student to submit first instead of leaving.
    Boolean isTime = false;
    // Set when a "031" broadcast forces submission.
    Boolean isQiangZhi = false;
    // Set when the countdown reaches 00:00; submitRespond then retries failed submissions
    // automatically instead of re-showing the submit button.
    Boolean isTimeFinish = false;
    // Remaining countdown time, static so it is shared across instances; the pair -1/-1 means no
    // countdown is loaded, which is the only case in which startTimer seeds new values. onDestroy
    // and a successful submit reset both to -1.
    static int minute = -1;
    static int second = -1;
    Boolean isShowAnswer = false;
    TextView timeView;
    LinearLayout timer_lilay;
    String classType;
    // 消息处理类
    private MesssageReceiver msgReceiver;
    // Read from the "autoScore" extra (default 1) and only forwarded to the adapter.
    public int mAutoScore;

    // A positive value marks entry from an in-class part: onCreate registers the activity and sets
    // Const.keyA, and quit returns to InterMainInfoActivity.
    private int partid;// 环节ID
    // quit is called from the back key, the cancel button, the dialog and onDestroy; this flag
    // makes InterMainInfoActivity start at most once per card.
    private boolean isQuit = false;
    private String courseid;
    // Index into mInterfaceStr that selects the server base URL; it must be a valid index into
    // that array.
    private int type;
    private int p_type;
    private int subjectid;
    private String title;
    private String hid;

    private ListView lv;
    // Starts as an empty CardInfo and is replaced by the parsed server reply in handleMessage.
    private CardInfo info = new CardInfo();
    // Footer holding the submit button; it is attached to the list only when the card has not been
    // submitted yet.
    private View foot;
    private Button mSubmitBtn;
    private TextView score;

    private CardInterAdapter mAdapter;
    // Base URLs from R.array.card_interface, indexed by type.
    private String[] mInterfaceStr;

    private PicturesUtil mpPicturesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.card);
        // csubmitnum counts automatic retries after a time-out in submitRespond; resetting it here
        // gives each opened card a fresh retry budget.
        ShareData.setShareBooleanData("isStop", true);
        ShareData.setShareIntData("csubmitnum", 0);
        CommonUtil.log(CardActivity.class, CardActivity.class.getSimpleName());
        // 获取传值信息
        Intent intent = getIntent();
        courseid = intent.getStringExtra("courseid");
        partid = intent.getIntExtra("partid", 0);
        subjectid = intent.getIntExtra("subjectid", 0);
        p_type = intent.getIntExtra("p_type", 0);
        hid = intent.getStringExtra("hid");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        mAutoScore = intent.getIntExtra("autoScore", 1);

        classType = getIntent().getStringExtra("classType");
        // Whether answers may be shown is derived from the homework id and passed unchanged to the
        // adapter.
        isShowAnswer = TimeUtils.isShowAnswer(hid);

        setTitle(title);
        CommonUtil.logE(CardActivity.class, "subjectid= " + subjectid + "，学科：" + CommonUtil.getSubjectName(subjectid));
        // A subject id of 0 leaves the subject label blank.
        if (subjectid != 0) {
            setSubject(CommonUtil.getSubjectName(subjectid));
        } else {
            setSubject("");
        }

        if (partid > 0) {
            setCurrentActivity(this);
            Const.keyA = 1;
        }

        // Must be loaded before data(), which indexes it by type.
        mInterfaceStr = this.getResources().getStringArray(R.array.card_interface);
        // initView must run before data() because the reply handler uses the views, getUrlDataBo
        // and the reader that it creates.
        initView();
        mpPicturesUtil = new PicturesUtil(this);
        data();
    }

    // Scratch directory under external storage, passed to the reader as "tempPath".
    private String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    private TbsReaderView mTbsReaderView;
    private RelativeLayout tbsView;


    // Makes sure the scratch directory exists (a failed mkdir is only logged), then asks the
    // reader to preOpen by file extension. The file is opened only when preOpen returns true;
    // otherwise nothing is shown.
    private void displayFile(String path) {
        Log.d("tag", "dizhis hi ===================" + path);
        File mFile = new File(tbsReaderTemp);
        if (!mFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            boolean mkdir = mFile.mkdir();
            if (!mkdir) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        bundle.putString("tempPath", tbsReaderTemp);
        boolean result = mTbsReaderView.preOpen(getFileType(path), false);
        if (result) {
            mTbsReaderView.openFile(bundle);
        }
    }

    // Returns the text after the last dot, e.g. "/cache/plan.pdf" gives "pdf"; a null or empty
    // path, or one without a dot, gives "".
    private String getFileType(String paramString) {
        String str = "";

        if (TextUtils.isEmpty(paramString)) {
            return str;
        }

        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }

        str = paramString.substring(i + 1);
        return str;
    }

    /**
     * 检测在线习题的倒计时
     */
    public void isNeedCountDown(String key) {

        if (!Validate.isEmpty(Const.mapTime.get(key))) {
            timer_lilay.setVisibility(View.VISIBLE);
            timeView.setText(Const.mapTime.get(key) + "：00");
            showDialog(CommonUtil.getStr(this, R.string.answer_tips),
                    CommonUtil.getStr(this, R.string.answer_tips1), CommonUtil.getStr(this, R.string.explore_start), Const.mapTime
                            .get(key));
        }
    }

    // Stops the reader and the timer, resets the static countdown to -1 so the next card seeds its
    // own time, drops pending picker requests from Const.numMap, releases the adapter and the
    // receiver, then calls quit, which the isQuit flag keeps from starting InterMainInfoActivity a
    // second time.
    @Override
    protected void onDestroy() {
        mTbsReaderView.onStop();
        if (timer != null) {
            timer.cancel();// 取消循环定时
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        minute = -1;
        second = -1;
        Const.numMap.clear();
        if (mAdapter != null) {
            mAdapter.dis();
            mAdapter.destory();
        }

        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
        quit();
        BMapApiDemoApp.remove(this);
        super.onDestroy();
    }

    private RecyclerView recyclerImg;
    private WebView mWebView;

    /**
     * 初始化控件
     */
    private void initView() {
        // Created here so that a stem reply can start a document download right away.
        getUrlDataBo = new GetUrlDataBo(this);
        mTbsReaderView=new TbsReaderView(this,this);
        recyclerImg = (RecyclerView) findViewById(R.id.recycler_img);
        tbsView = (RelativeLayout) findViewById(R.id.tbsView);
        // The reader fills tbsView; tbsView is made visible only for a non-image file stem.
        tbsView.addView(mTbsReaderView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        lv = (ListView) findViewById(R.id.lv);
        // Inflated without a parent, so the button becomes visible only once the footer is added
        // to the list.
        foot = LayoutInflater.from(this).inflate(R.layout.submit, null);
        mSubmitBtn = (Button) foot.findViewById(R.id.btn);
        mSubmitBtn.setText(R.string.submit1);
        mSubmitBtn.setOnClickListener(this);
        score = (TextView) findViewById(R.id.score);
        timeView = (TextView) findViewById(R.id.card_myTime_tvi);
        timer_lilay = (LinearLayout) findViewById(R.id.timer_lilay);

        // Any change of scroll state hides the soft keyboard and clears focus from the focused
        // view, if there is one.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mWebView = (WebView) findViewById(R.id.wv);
        WebViewSetting.Setting(this, mWebView);

        // Handles socket messages and the upload-failure fallback; it is unregistered in
        // onDestroy.
        msgReceiver = new MesssageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_activity_receive_message");
        // HTTP上传失败广播
        filter.addAction("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD");
        registerReceiver(msgReceiver, filter);

        // The image list starts empty and is filled by replaceData when the stem is a set of
        // images.
        recyclerImg.setLayoutManager(new LinearLayoutManager(this));
        preViewImgAdapte = new PreViewImgAdapter(R.layout.item_preview_img, new
                ArrayList<String>());
        recyclerImg.setAdapter(preViewImgAdapte);
    }

    /***
     * 获取数据
     */
    private void data() {
        ProgressUtil.show(this, "");
        ClientParams cps = new ClientParams();
        cps.url = mInterfaceStr[this.type] + "/getStudentCard.action";
        cps.params = "hwId=" + hid + "&accounts=" + Const.accounts + "&name=" + Const.username
                + "&classId=" + Const.classid;
        cps.schoolUrl = Const.schoolUrl;

        NetTaskBase net = new NetTaskBase(handler.obtainMessage(1), cps, CardInfo.class);
        net.execute();
    }
    GetUrlDataBo getUrlDataBo;
    @Override
    public void downOver(boolean isSuccess, String soursePath){
        if (isSuccess) {
            displayFile(soursePath);
        }
    }
    PreViewImgAdapter preViewImgAdapte;

    // Holds the activity through a WeakReference, so a reply that arrives after the activity has
    // been collected is dropped.
    private static class MyHandler extends Handler {

        private final WeakReference<CardActivity> activityRef;

        MyHandler(CardActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CardActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private MyHandler handler = new MyHandler(this);

    /** 处理消息 */
    private void handleMessage(Message msg) {
        ProgressUtil.hide();
        switch (msg.what) {
            case 1:
                ResponseBody sm = (ResponseBody) msg.obj;

                if (Const.result.equals(sm.base.code)) {
                    info = (CardInfo) sm;
                    // 处理题目
                    if (info == null) {
                        CommonUtil.showLongToast(this, "打开试题失败，请重试");
                        return;
                    }
                    // Without shwi the card cannot be rendered, so processing stops with a toast
                    // before any view is changed.
                    if (info.shwi == null) {
                        CommonUtil.showLongToast(this, "试题发布错误，请重新发布");
                        return;
                    }
                    if (info.hhi != null) {
                        if (!CommonUtil.isBlank(info.hhi.htmlContent)) {
                            // 添加题干
                            String htmlContent = info.hhi.htmlContent;
                            // Stem type 2 is a file. Content mentioning ".png" or ".jpg" is
                            // treated as a comma-separated list of image URLs. Any other content
                            // is one document URL, cached under its last path segment:
                            // ".../files/plan.pdf" maps to CACHE_LESSON + "/plan.pdf", which is
                            // shown directly if present and otherwise downloaded and shown through
                            // downOver.
                            if (info.hhi.type == 2) {
                                // 文件
                                if(htmlContent.contains(".png") || htmlContent.contains(".jpg")){
                                    mWebView.setVisibility(View.GONE);
                                    tbsView.setVisibility(View.GONE);
                                    recyclerImg.setVisibility(View.VISIBLE);
                                    List<String> strings = Arrays.asList(htmlContent.split(","));
                                    preViewImgAdapte.replaceData(strings);
                                }else{
                                    mWebView.setVisibility(View.GONE);
                                    tbsView.setVisibility(View.VISIBLE);
                                    recyclerImg.setVisibility(View.GONE);
                                    String[] split = htmlContent.split("/");
                                    String fileName = split[split.length-1];
                                    if(FileUtil.fileIsExists(FileUtil.CACHE_LESSON+"/"+fileName)){
                                        displayFile(FileUtil.CACHE_LESSON+"/"+fileName);
                                    }else{
                                        getUrlDataBo.startDownload(this,htmlContent,this);
                                    }
                                }
                            } else {
                                // 加载图片使用大小不合适，现在对html查分控制大小
                                htmlContent += "<script type=\"text/javascript\">\n"
                                        + "window.onload = function()\n"
                                        + "{var img_arr = document.getElementsByTagName(\"img\")\n"
                                        + "for(i= 0;i<img_arr.length;i++){\n"
                                        + "var img=img_arr[i];\n"
                                        + "imgOffsetWidth = img.offsetWidth;\n"
                                        + "if(imgOffsetWidth>500){\n" + "img.style.width = '100%';\n"
                                        + "img.style.height = 'auto';}}}\n" + " </script>\n"
                                        + "<script type=\"text/javascript\"> \n"
                                        + "function nofind(){ \n"
                                        + "window.imagelistner.imgerror();  } \n" + "</script> ";
                                CommonUtil.LogD("tag", "内容是======" + htmlContent);
                                // The name must match the "window.imagelistner" used by the
                                // injected script.
                                mWebView.addJavascriptInterface(new JavaScriptInterface(this,
                                        mWebView, htmlContent), "imagelistner");

                                mWebView.loadDataWithBaseURL("about:blank",
                                        CommonUtil.stem(htmlContent, 2), "text/html", "utf-8", null);

                            }
                        }
                    }
                    // An unsubmitted card gets the submit footer; a submitted one shows its score
                    // text built by Validate.getScore instead.
                    if (info.shwi.submit != sIS_SUBMIT) {
                        // 添加提交按钮
                        lv.addFooterView(foot);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("本次成绩：").append(Validate.getScore(info.shwi.newScores))
                                .append("分");
                        score.setText(sb.toString());
                    }

                    // A card with no questions also drops its countdown entry, so reopening it
                    // never starts a timer; otherwise the countdown dialog is offered.
                    if (info.list == null || info.list.size() == 0) {
                        Toast.makeText(this, "该题无作业内容", 1000).show();
                        if (!Validate.isEmpty(Const.mapTime.get(hid)))
                            Const.mapTime.remove(hid);

                    } else {
                        isNeedCountDown(hid);
                    }
                    // The adapter receives the flattened rows from getData along with the submit
                    // state, and reports back through submitRespond and the media callbacks.
                    mAdapter = new CardInterAdapter(this, hid, classType, isShowAnswer, info.shwi.submit, title,
                            mInterfaceStr[type], type, mAutoScore);
                    mAdapter.setOnSubmitResult(this);
                    mAdapter.setOnMediaClick(this);
                    mAdapter.setData(getData(info));
                    lv.setAdapter(mAdapter);

                } else {
                    // A failed reply is logged and shown only when the server sent a message, and
                    // the submit button is shown again.
                    if (sm.base.message != null) {
                        LogUtil.saveTests(new StringBuilder().append("课上，CardActivity答题卡云端提交失败，云端返回code=")
                                .append(sm.base.code).append("云端返回message=")
                                .append(sm.base.message).toString());
                        CommonUtil.showToast(this, sm.base.message);
                        mSubmitBtn.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * 构建题目数据源
     *
     * @param info
     * @return
     */
    private List<CardItem> getData1(CardInfo info) {
        List<CardItem> list = new ArrayList<CardItem>();

        int questionSize = info.list.size();

        for (int i = 0; i < questionSize; i++) {

            QuesInfo qi = info.list.get(i);
            // 获取每一道题目中的每一个作答内容
            ArrayList<ChapterNote> treeNodes = (ArrayList<ChapterNote>) initNodRoot(qi.hwhqList);
            int nodeSize = treeNodes.size();
            for (int z = 0; z < nodeSize; z++) {
                int childSize = treeNodes.get(z).childrens.size();
                if (childSize == 0) {
                    CardItem item = new CardItem();
                    if (z == 0) {
                        item.hhat = qi.hhat;
                        item.title = CommonUtil.foematInteger(i + 1) + "、";
                    }
                    item.content = new StringBuilder().append(z + 1).append("、").toString();
                    item.hwhq = treeNodes.get(z).hwhq;
                    item.type = qi.hhat.type;
                    item.selectType = qi.hhat.selectType;
                    item.positionStr = new StringBuilder().append(z + 1).toString();
                    list.add(item);

                } else {
                    for (int j = 0; j < childSize; j++) {
                        CardItem item = new CardItem();

                        if (j == 0) {
                            if (z == 0) {
                                item.hhat = qi.hhat;
                                item.title = CommonUtil.foematInteger(i + 1) + "、";
                            }
                            item.content = new StringBuilder().append(z + 1).append("、").toString();
                        }
                        item.hwhq = treeNodes.get(z).childrens.get(j).hwhq;
                        // 打分题
                        item.type = qi.hhat.type;
                        // 选择题
                        item.selectType = qi.hhat.selectType;
                        item.positionStr = new StringBuilder().append(z + 1).append(".")
                                .append(j + 1).toString();
                        item.position = new StringBuilder().append(z + 1).append(".").append(j + 1)
                                .append(" (").append(item.hwhq.score).append(" 分)")
                                .toString();
                        list.add(item);
                    }
                }
            }
            treeNodes = null;
        }

        return list;
    }


    // Flattens each question into a stem row (type -1, position "<n>、", carrying hhat), then, for
    // each root entry, a number row (type -2, position "z+1、"). After that comes either one answer
    // row (positionStr "z+1") or one row per child (positionStr "z+1.j+1", position adding "
    // (score 分)"). Answer rows take type, selectType and chooseType from the question. Roots A (2
    // children) and B (none) give: stem, "1、", "1.1", "1.2", "2、", "2".
    private List<CardItem> getData(CardInfo info) {
        List<CardItem> list = new ArrayList<CardItem>();
        int questionSize = info.list.size();
        for (int i = 0; i < questionSize; i++) {
            QuesInfo qi = info.list.get(i);
            // 获取每一道题目中的每一个作答内容
            ArrayList<ChapterNote> treeNodes =
                    (ArrayList<ChapterNote>) initNodRoot(qi.hwhqList);

            int nodeSize = treeNodes.size();
            {
                // 题干
                CardItem item = new CardItem();
                item.hhat = qi.hhat;
                // Negative types mark the stem and number rows apart from the answer rows, which
                // carry qi.hhat.type.
                item.type = -1;
                item.position =CommonUtil.foematInteger(i+1)+"、";
                list.add(item);
            }
            for (int z = 0; z < nodeSize; z++) {
                // 题号
                CardItem item = new CardItem();
                item.hwhq =treeNodes.get(z).hwhq;
                item.type = -2;
                int id=z+1;
                item.position = id+"、";
                list.add(item);
                // 选项
                int childSize = treeNodes.get(z).childrens.size();

                if (childSize == 0) {
                    item = new CardItem();
                    item.hwhq =treeNodes.get(z).hwhq;
                    item.type = qi.hhat.type;
                    item.selectType = qi.hhat.selectType;
                    item.chooseType=qi.hhat.chooseType;
                    item.positionStr = ""+id;
                    list.add(item);
                } else {
                    for (int j = 0; j < childSize; j++) {
                        item = new CardItem();
                        item.hwhq = treeNodes.get(z).childrens.get(j).hwhq;
                        // 打分题
                        item.type = qi.hhat.type;
                        // 选择题
                        item.selectType = qi.hhat.selectType;
                        item.chooseType=qi.hhat.chooseType;
                        String number=id+"."+(j+1);
                        item.positionStr = number;
                        item.position = number+" (" + item.hwhq.score+" 分)";
                        list.add(item);
                    }
                }
            }
            treeNodes = null;
        }

        return list;
    }
    /**
     * 初始化树节点并挂接父子关系
     *
     * @return 树的顶层根节点
     */
    private List<ChapterNote> initNodRoot(List<HWHG> datas) {

        List<ChapterNote> rootNode = new ArrayList<ChapterNote>();
        Map<Integer, ChapterNote> map = new HashMap<Integer,ChapterNote>();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            ChapterNote treeNode = new ChapterNote();
            treeNode.hwhq = datas.get(i);
            map.put(treeNode.hwhq.id, treeNode);
        }
        Set<Integer> set = map.keySet();
        Iterator<ChapterNote> it = map.values().iterator();
        while (it.hasNext()) {
            ChapterNote node = it.next();
            if (!set.contains(node.hwhq.parentId)) {
                rootNode.add(node);
            }
        }
        Collections.sort(rootNode, new Comparator<ChapterNote>() {

            @Override
            public int compare(ChapterNote nodeInfo1, ChapterNote nodeInfo2) {
                if (nodeInfo1.hwhq.id > nodeInfo2.hwhq.id)
                    return 1;
                if (nodeInfo1.hwhq.id == nodeInfo2.hwhq.id)
                    return 0;
                return -1;
            }

        });
        size = datas.size();
        // For a parent at index p, children listed before p are attached while the loop is at each
        // child, and later children are attached at p in ascending j. This pairwise scan costs n²
        // comparisons for n entries.
        for (int i = 0; i < size; i++) {
            ChapterNote node = map.get(datas.get(i).id);
            for (int j = i + 1; j < size; j++) {
                ChapterNote nodeb = map.get(datas.get(j).id);
                if (nodeb.hwhq.parentId == node.hwhq.id) {
                    node.addNode(nodeb);
                    nodeb.parent = node;
                } else if (nodeb.hwhq.id == node.hwhq.parentId) {
                    nodeb.addNode(node);
                    node.parent = nodeb;
                }

            }
        }
        return rootNode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            PictureInfo info = new PictureInfo();
            info.position = data.getIntExtra("position", 0);
            info.key = 2;
            info.url = data.getStringExtra("filename");// 获得文件名
            mAdapter.setView(info);
            return;
        }
        PictureInfo p = Const.numMap.get(requestCode);
        // 直接退出
        if (p == null) {
            CommonUtil.showToast(this, "没有添加成功");
            return;
        }
        switch (p.key) {
            // Key 1 uses p.url as it was stored, without reading the returned Intent.
            case 1:// 拍照
                if (mAdapter != null) {
                    String d = p.url;
                    CommonUtil.log(CardActivity.class, "拍照回= " + d);
                    mAdapter.setView(p);
                }
                break;
            case 2:// 图片
                // Key 2 resolves the gallery URI to a file path; a blank path drops the request
                // with a toast.
                Uri originalUri = data.getData(); // 获得图片的uri
                String filename = AbsolutePathUtil
                        .getAbsoluteImagePath(this, originalUri, 1); // 获得图片真实的路径
                if (CommonUtil.isBlank(filename)) {
                    CommonUtil.showToast(this, "该图片不存在");
                    Const.numMap.remove(requestCode);
                    return;
                }
                p.url = filename;
                mAdapter.setView(p);
                break;
            case 3:// 视频
                String d = CommonUtil.getAbsoluteVideoPath(this, data.getData());
                if (!CommonUtil.isBlank(d)) {
                    p.url = d;
                    mAdapter.setView(p);
                }
                break;
            case 4:// 视频
                String videoPath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
                if (CommonUtil.isBlank(videoPath)) {
                    CommonUtil.showToast(this, "该视频不存在");
                    Const.numMap.remove(requestCode);
                    return;
                }
                p.url = videoPath;
                mAdapter.setView(p);
                break;
            case 5:// 录音
                // Key 5 derives the recording path from the item id, e.g. id 12 gives CACHE_LESSON
                // + "/luyin_12.mp3".
                String dString = CacheConstant.CACHE_LESSON + "/luyin_" + p.id + ".mp3";
                if (!CommonUtil.isBlank(dString)) {
                    p.url = dString;
                    mAdapter.setView(p);
                }
                break;
        }
        // Removing the entry lets the same request code be reused by the next pick.
        Const.numMap.remove(requestCode);
    }

    /**
     * 答题2
     *
     * @param code
     */
    private void answer2(String code) {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.putExtra("intent_name_send_content", code + "{\"accounts\":\"" + Const.accounts
                + "\"," + "\"result\":1 }");
        sendBroadcast(intent);
    }

    // Left empty so the default finish never runs; the back key is handled in dispatchKeyEvent.
    @Override
    public void onBackPressed() {

    }

    // A back key press leaves (quit, then finish) only when no countdown has been confirmed. It
    // returns false in both cases, so during a countdown the back key does nothing. Key-up events
    // and other keys go to the superclass.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getAction();
        int keycode = event.getKeyCode();
        if (key == KeyEvent.ACTION_DOWN) {
            if (keycode == KeyEvent.KEYCODE_BACK) {
                if (!isTime) {
                    quit();
                    finish();
                }
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 退出，按钮，判断是哪个页面进来的
     */
    private void quit() {
        if (!isTongbu) {
            if (partid > 0 && !isQuit) {// 课上
                isQuit = true;
                System.out.println("===============CardActivity.this");
                Intent tt = new Intent(this, InterMainInfoActivity.class);
                tt.putExtra("id", courseid);
                tt.putExtra("partid", partid);
                tt.putExtra("subjectid", subjectid);
                tt.putExtra("p_type", p_type);
                tt.putExtra("versionNumber", 0);
                startActivity(tt);

            }
        }
    }

    @Override
    public void onPhotoClick(PictureInfo info) {
        // Request code 300 is fixed for photos, so only one photo request per card can be pending;
        // a second tap before the result replaces the stored info.
        Const.numMap.put(100 + 200, info);
        mpPicturesUtil.doPickPhotoAction(100 + 200);
    }

    @Override
    public void onVideoClick(PictureInfo info) {
        // Video picks use the fixed request code 100 and are matched the same way.
        Const.numMap.put(100, info);
        mpPicturesUtil.getVideo(100);
    }

    @Override
    public void onAudioClick(PictureInfo info) {
        // The map key 200 matches the request code passed to startActivityForResult, so
        // onActivityResult can find this item when the recorder returns.
        Const.numMap.put(2 * 100, info);
        Intent it = new Intent(this, WzzyLuYinActivity.class);
        it.putExtra("id", info.id);
        startActivityForResult(it, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Hides the button so it cannot be pressed twice; submitRespond shows it again if the
            // submission fails and no time-out has happened.
            case R.id.btn:
                mSubmitBtn.setVisibility(View.GONE);
                mAdapter.submit();
                break;
            // A submitted card only calls quit here. During a countdown a reminder dialog appears;
            // otherwise the activity quits and finishes. Any exception thrown here is printed, and
            // the superclass onClick still runs.
            case R.id.ivCancel:
                try {
                    if (info.shwi.submit == sIS_SUBMIT) {
                        quit();
                    } else {
                        if (isTime) {
                            showDialog1("温馨提示", "请先提交作业再返回", "继续答题", true);
                        } else {
                            quit();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void submitRespond(boolean isSuccess, boolean isShow, String message) {
        if (isSuccess) {
            if (!isQiangZhi) {
                if (timer != null) {
                    timer.cancel();// 取消循环定时
                    timer = null;
                }
            }
            if (timer != null) {
                timer.cancel();// 取消循环定时
                timer = null;
            }
            if (timerTask != null) {
                timerTask = null;
            }
            minute = -1;
            second = -1;
            CommonUtil.showLongToast(this, "提交成功");
            mSubmitBtn.setVisibility(View.GONE);
            // 移出
            Const.mapTime.remove(hid);
            Log.d("tag", "答题卡提交完成");
            finish();
        } else {
            if (isTimeFinish) {

                ShareData.setShareIntData("csubmitnum", ShareData.getShareIntData("csubmitnum") + 1);
                if (ShareData.getShareIntData("csubmitnum") > 2) {
                    CommonUtil.showLongToast(this, "提交失败");
                } else {
                    mAdapter.isSubmit(true);
                }

            } else {
                if (isShow) {
                    if (TextUtils.isEmpty(message)) {
                        CommonUtil.showLongToast(this, "提交失败，请重试");
                    } else {
                        CommonUtil.showLongToast(this, message);

                    }
                }
                mSubmitBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // Receives socket messages passed on as broadcasts and the upload-failure action; it is
    // registered in initView.
    private class MesssageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CommonUtil.log(CardActivity.class, "收到广播：" + action);
            if (intent.getAction().equals("action_activity_receive_message")) {
                // 获得编号
                String name = intent.getStringExtra("intent_name_receive_code");
                if (name == null) {
                    return;
                }
                String message = intent.getStringExtra("intent_name_receive_json");

                // Code "011" carries a ResultInfo whose result is forwarded to the adapter as 1,
                // or as -1 for any other value, which is also logged.
                if (name.equals("011")) {
                    ResultInfo info = CommonUtil.gson.fromJson(message, ResultInfo.class);
                    CommonUtil.LogD("CardInterAdapter", "接收Socket消息011=======" + info.result);
                    if (info.result != 1) {
                        LogUtil.saveError("socket:011,result=-1");
                        if (mAdapter != null) {
                            mAdapter.keySocket(-1);
                        }
                    } else if (mAdapter != null) {
                        mAdapter.keySocket(1);
                    }
                } else if (name.equals("031")) {// 强制交卷
                    isQiangZhi = true;
                    answer2("032");
                    mSubmitBtn.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.isSubmit(true);
                    }
                }
            }
            // When the other upload path fails, the adapter retries the upload over HTTP.
            if (intent.getAction().endsWith("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD")) {
                // FTP上传失败，使用HTTP上传
                CommonUtil.log(CardActivity.class, "开始HTTP上传");
                if (mAdapter != null) {
                    mAdapter.uploadFile();
                }
            }
        }
    }

    // Runs on the thread that created the activity, once per Timer tick. Each tick removes one
    // second, moving from 0 seconds to 59 while lowering the minutes, and writes zero-padded text,
    // e.g. 10:00 becomes 09:59. At 0:01 the tick shows "00:00"; the next tick, with both at zero,
    // stops the timer, sets isTimeFinish and submits after RandomTest.getRandomNumber()
    // milliseconds.
    Handler handler1 = new Handler() {

        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) { // 倒计时每秒刷新一次显示
            if (minute == 0) {
                if (second == 0) { // 时间到以后强行交卷
                    timeView.setText("00:00");
                    if (timer != null) {
                        timer.cancel();// 取消循环定时
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }

                    // 强制交卷
                    isTimeFinish = true;
                    mSubmitBtn.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.isSubmit(true);
                        }
                    }, RandomTest.getRandomNumber());

                } else {
                    second--;
                    if (second >= 10) {
                        timeView.setText("0" + minute + ":" + second);
                    } else {
                        timeView.setText("0" + minute + ":0" + second);
                    }
                }
            } else {
                if (second == 0) {
                    second = 59;
                    minute--;
                    if (minute >= 10) {
                        timeView.setText(minute + ":" + second);
                    } else {
                        timeView.setText("0" + minute + ":" + second);
                    }
                } else {
                    second--;
                    if (second >= 10) {
                        if (minute >= 10) {
                            timeView.setText(minute + ":" + second);
                        } else {
                            timeView.setText("0" + minute + ":" + second);
                        }
                    } else {
                        if (minute >= 10) {
                            timeView.setText(minute + ":0" + second);
                        } else {
                            timeView.setText("0" + minute + ":0" + second);
                        }
                    }
                }
            }

        }

    };

    /**
     *
     * 开始计数功能
     */
    public void startTimer(int N, int M) {
        if (minute == -1 && second == -1) {
            minute = N;
            second = M;
        }
        if (timer != null) {
            timer.cancel();// 取消循环定时
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		timeView.setText(minute + ":" + second);

        timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler1.sendMessage(message);
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);// 初始延迟0，时间间隔1000ms即1秒

    }

    // dialog
    ConfirmPopupWindow dialog;

    // Confirming starts the countdown with time parsed as whole minutes, so time must be an
    // integer string: "30" gives startTimer(30, 0). Cancelling dismisses, finishes and quits; the
    // submit action hides the button and submits.
    public void showDialog(String title, String content, String button, final String time) {
        dialog = new ConfirmPopupWindow(this, title, content, button,time);
        dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
        dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                isTime = true;
                setNum(1);
                dialog.dismiss();
                startTimer(Integer.parseInt(time), 0);
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
                finish();
                quit();
            }

            @Override
            public void doSubmit() {
                mSubmitBtn.setVisibility(View.GONE);
                mAdapter.isSubmit(true);
            }

        });
    }

    // Confirm and cancel only close the reminder so the student keeps answering; the submit action
    // behaves as in showDialog. Both dialogs share the dialog field, so it refers to the most
    // recently shown one.
    public void showDialog1(String title, String content, String button, Boolean iscancel) {
        dialog = new ConfirmPopupWindow(this, title, content, button, iscancel);
        dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
        dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                dialog.dismiss();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }

            @Override
            public void doSubmit() {
                mSubmitBtn.setVisibility(View.GONE);
                mAdapter.isSubmit(true);
            }

        });
    }
    @Override
    public void onCallBackAction(Integer code, Object data, Object extra) {

    }
}
