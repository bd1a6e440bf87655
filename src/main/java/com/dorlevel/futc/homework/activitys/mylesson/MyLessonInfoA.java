/*
 * Runs the course screen. A left list holds course parts, and a right pull-to-refresh list shows
 * the chosen part's resources, homework or explore items, or, for an opened resource, its file
 * preview plus a paged comment thread. Every network request goes through NetTaskBase and comes
 * back to one Handler by message code: 1 parts, 2 part lists, 3 comments, 4 saved comment. Lists
 * already fetched are served from a map keyed by "partId,kind". The fields key, state, cid, riid
 * and keyRes hold the current view and must be set before getData, down or the preview click read
 * them. Resource files come by FTP or an HTTP task, whose progress and results arrive on a second
 * Handler.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.TalkFragment;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.wrong.WrongCardActivity;
import com.dorlevel.futc.homework.adapter.mylesson.AnswerAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.ExploreAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.HwAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.PartAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.ResAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTP.ResultListener;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.classroom.CrDown;
import com.dorlevel.futc.homework.model.mylesson.Comment;
import com.dorlevel.futc.homework.model.mylesson.CommentInfo;
import com.dorlevel.futc.homework.model.mylesson.ExploreInfo;
import com.dorlevel.futc.homework.model.mylesson.HwInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.PartInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.Download1Task;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.MyUrlEncode;
import com.dorlevel.futc.homework.uitl.OnClassClickListener;
import com.dorlevel.futc.homework.uitl.OpenUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.video.VideoActivity;
import com.dorlevel.futc.homework.view.Player;
import com.dorlevel.futc.homework.view.PullToRefreshListView;
import com.dorlevel.futc.homework.view.PullToRefreshListView.OnRefreshListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Handles its own clicks for the preview, comment button and panel toggle, comment replies through
 * onClassClick, and pull-to-refresh through onRefresh.
 */
public class MyLessonInfoA extends BaseActivity implements OnClickListener, OnClassClickListener, OnRefreshListener {

    /**
     * Left panel toggle: 1 while the panel is visible, 2 while it is hidden; the ivLeft click
     * flips it.
     */
    private int type = 1;
    /**
     * Id of the part last tapped in the left list, also passed to the part adapter as its
     * selection.
     */
    private int num = 0;// 下标
    private View foot;
    private TextView tv;
    private ProgressBar bar;
    private View bar1;
    private TextView barText1, name;
    /**
     * cid is the id of the part shown on the right. key is the kind of list: 1 resources, 2
     * homework, 3 explore, 4 comments of one resource. partid, subjectid and p_type come from the
     * launching intent.
     */
    private int cid, key, subjectid,partid,p_type;
    /**
     * Cache of right-hand lists keyed by "cid,key", e.g. "12,2" for the homework list of part 12.
     * getData answers from here before any network call, so an entry must be removed to force a
     * reload.
     */
    private Map<String, List> map = new HashMap<String, List>();
    private HwAdapter ha;
    private ResAdapter ra;
    private ExploreAdapter ea;
    private PartAdapter pa;
    private PullToRefreshListView lv;
    private ListView subjectList;
    private RelativeLayout rel;
    private TextView hint;
    private String id;
    private ProgressBar pb;
    private String file;
    private String filePath;
    private TextView type2;
    private ImageView iv1;
    private TextView iv2;
    private ImageView iv_Left;
    /**
     * 1 while a part's list is shown, 2 while a single resource is open. The back key and the
     * cancel button go back one level from 2 through pre().
     */
    private int state = 1;// 层
    private String partName = "";// 分区名称
    /**
     * Decides what the preview click does: 0 opens with a system viewer, 1 or 3 plays as video, 2
     * opens as a document, 6 shows a picture, and any other value (4) streams through
     * VideoActivity.
     */
    private int keyRes = 0;
    /**
     * Id of the resource currently open. Download results for any other id only update
     * Const.listRild, not the screen.
     */
    private int riid;
    private AnswerAdapter aa;
    private View linear1;
    private EditText et;
    private Button btn;
    private ImageView ivEmpty;
    private LinearLayout linear, mediaplayer_lay;
    /** 头部布局的高度 **/
    private int headContentHeight;
    private TextView type1;
    private View view_Left;
    private RelativeLayout mViewRight;
    private FrameLayout mViewTalk;
    private TalkFragment mTalk;
    /**
     * True until the talk fragment has been added once; later calls only show it.
     */
    private boolean isTalk = true;
    private MesssageReceiver msgReceiver;
    private String path;//viedeo的播放路径
    private Player player;
    private SeekBar skbProgress;
    private Button btnPause;
    /**
     * Value handed back by the last finished download of the open resource (set in myHandler). The
     * audio play button falls back to it when no cached copy is found.
     */
    String playerPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.mylesson_info);
        Intent intent = getIntent();
        // When partid is positive, the screen opens straight on that part with type p_type instead
        // of the first part, and leaving it starts MyLessonA.
        partid = intent.getIntExtra("partid", 0);
        subjectid = intent.getIntExtra("subjectid", 0);
        p_type = intent.getIntExtra("p_type", 0);
        infoid = intent.getStringExtra("infoid");
        setTitle(R.string.mylesson);
        // A part-specific launch also registers this activity as current and sets Const.keyA.
        if (partid>0) {
            setCurrentActivity(MyLessonInfoA.this);
            Const.keyA = 1;
        }
        // onCreate runs on the main thread, so runOnUiThread runs the block at once, before
        // onCreate returns. initView must come before initPlayer, because the player views live in
        // the list header that initView looks up.
        runOnUiThread(new Runnable() {    //创建一个Runnable实例
            public void run() {
                //update view here
                initView();
                initPlayer();
            }
        });

    }
    /**
     * Wires every view, adapter and listener, registers the receiver and starts the part request
     * through getList. The list header (linear1) is measured once and then hidden by negative top
     * padding until a resource is opened.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // The receiver takes pushed messages and the "swftype" action; onDestroy unregisters it.
        msgReceiver = new MesssageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("swftype");
        intentFilter.addAction("action_activity_receive_message");
        registerReceiver(msgReceiver, intentFilter);

        // Course id used in every request and in the "id,cid" keys of Const.mapHw.
        id = getIntent().getStringExtra("id");

        mViewRight = (RelativeLayout) findViewById(R.id.rlayout_info);

        mViewTalk = (FrameLayout) findViewById(R.id.flayout_info_talk);

        view_Left = findViewById(R.id.viewLeft);
        iv_Left = (ImageView) findViewById(R.id.ivLeft);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        pb = (ProgressBar) findViewById(R.id.pb);

        iv_Left.setOnClickListener(this);
        aa = new AnswerAdapter(this, this);
        pa = new PartAdapter(this);
        subjectList = (ListView) findViewById(R.id.subject_list);
        subjectList.setAdapter(pa);
        // Tapping a part resets the right side. It stops every running download with destory(),
        // drops the comment footer and resets keyRes. Then it shows the talk fragment for type 4,
        // or loads the part's list through getValue.
        subjectList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {// 点击课程

                PartInfo info = (PartInfo) parent.getItemAtPosition(arg2);


                    // With Keys.isnanhe set, a type-4 part only shows a notice, so the talk
                    // fragment is not opened from this list. Otherwise both branches run the same
                    // reset.
                    if(Keys.isnanhe){
                        if(info.type==4){
                            CommonUtil.showLongToast(MyLessonInfoA.this,"暂未开通");
                        }else{
                            mViewTalk.setVisibility(View.GONE);
                            state = 1;
                            num = info.id;
                            pa.setNum(info.id);

                            if (lv.getFooterViewsCount() > 0)
                                lv.removeFooterView(foot);
                            keyRes = 0;
                            destory();

                            if(info.type == 4) {
                                changToTalk(id);
                            } else {
                                mViewTalk.setVisibility(View.GONE);
                                mViewRight.setVisibility(View.VISIBLE);
                                getValue(info);
                            }
                        }
                    }else{
                        mViewTalk.setVisibility(View.GONE);
                        state = 1;
                        num = info.id;
                        pa.setNum(info.id);

                        if (lv.getFooterViewsCount() > 0)
                            lv.removeFooterView(foot);
                        keyRes = 0;
                        destory();

                        if(info.type == 4) {
                            changToTalk(id);
                        } else {
                            mViewTalk.setVisibility(View.GONE);
                            mViewRight.setVisibility(View.VISIBLE);
                            getValue(info);
                        }

                    }
            }
        });

        lv = (PullToRefreshListView) findViewById(R.id.lv);
        lv.setonRefreshListener(this);
        ea = new ExploreAdapter(this);
        ha = new HwAdapter(this);
        ra = new ResAdapter(this);
        // Row taps act by the current key. Resources open the preview in the header, and homework
        // and explore rows start their own screens for a result. With key 4 (comment rows), taps
        // fall to default and do nothing.
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {// 点击listiview里面的子项。
                switch (key) {
                    case 1:                                     //资源类型
                        // Setting key 4 and state 2 makes the list hold this resource's comments;
                        // from now on back and pull-to-refresh act on that level.
                        state = 2;
                        ivEmpty.setVisibility(View.GONE);

                        key = 4;
                        ResInfo info = (ResInfo) parent.getItemAtPosition(arg2);
                        file = "";
                        filePath = "";
                        riid = info.id;
                        // Zero top padding undoes the negative padding used to hide the header, so
                        // the preview shows above the comments.
                        linear1.setPadding(0, 0, 0, 0);
                        linear1.setVisibility(View.VISIBLE);
                        linear.setVisibility(View.GONE);
                        videoTitle = info.title;                                                            //获取课程名称
                        name.setText(info.title);
                        // Comments restart at page 1 for each resource. The comment adapter is
                        // attached before the answer arrives, so rows of the old list vanish.
                        page = 1;
                        getAnswerList();                            //获取评论内容
                        lv.setAdapter(aa);
                        iv1.setVisibility(View.VISIBLE);
                        // Audio files get the inline player: a fresh Player is built, the preview
                        // image is disabled, and the play-button row is shown instead.
                        if (info.filePath.endsWith(".mp3")) {       //判断是否是MP3结尾
                            initPlayer();
                            iv2.setVisibility(View.GONE);
                            iv1.setEnabled(false);
                            mediaplayer_lay.setVisibility(View.VISIBLE);

                        } else {
                            iv1.setEnabled(true);
                            mediaplayer_lay.setVisibility(View.GONE);
                        }
                        if (!CommonUtil.isBlank(info.cover)) {              //设置图片
                            new LoadImageTask(iv1, info.cover, new AsyncImageGetter(MyLessonInfoA.this)).execution();
                        } else {
                            iv1.setBackgroundDrawable(null);
                            iv1.setImageDrawable(null);
                        }


                        iv2.setText("点击播放");

                        // Maps the file type to keyRes for the preview click: 3 becomes video (1),
                        // 5 system viewer (0), 2/7/8 document (2), 6 picture (6) and 4 stream (4).
                        // Any other type keeps whatever keyRes already held.
                        if (info.fileType == 3) {
                            keyRes = 1;
                            iv1.setBackgroundDrawable(null);
                            iv1.setImageDrawable(null);
                            iv2.setVisibility(View.VISIBLE);
                        } else if (info.fileType == 5) {
                            keyRes = 0;
                            iv1.setBackgroundDrawable(null);
                            iv1.setImageDrawable(null);
                            iv2.setVisibility(View.VISIBLE);
                        } else if (info.fileType == 2 || info.fileType == 7 || info.fileType == 8) {
                            keyRes = 2;
                            iv1.setBackgroundDrawable(null);
                            iv2.setVisibility(View.GONE);
                        } else if (info.fileType == 6) {
                            keyRes = 6;
                            iv2.setText("点击查看图片");
                            iv2.setVisibility(View.VISIBLE);
                        } else if (info.fileType == 4) {
                            iv1.setEnabled(false);
                            keyRes = 4;
                            iv1.setBackgroundDrawable(null);
                            iv1.setImageDrawable(null);
                        }

                        barText1.setText("0%");
                        // path is what gets played or downloaded. yuanUri keeps the original path
                        // for VideoActivity, and transform selects rtmp rewriting later. Type 3
                        // prefers the transformed file and falls back to the original when that is
                        // blank.
                        path = info.filePath;                   //视频播放的路径,
                        transform = info.transform + "";
                        yuanUri = info.filePath;                //源路径 ： 分区里面所有资源的路径
                        if (info.fileType == 3) {
                            path = info.transformFilePath;
                            if (CommonUtil.isBlank(path))
                                path = info.filePath;
                        }

                        if (!CommonUtil.isBlank(path)) {

                            filePath = path;
                            // Takes the last three characters as the extension, e.g. ".../a.mp4"
                            // gives "mp4". Video files are streamed, not downloaded.
                            String str = filePath.substring(filePath.length() - 3, filePath.length());

                            // 视频文件不下载
                            if ("flv".equals(str) || "mp4".equals(str) || "3gp".equals(str)) {

                            } else {
                                // The "/0" prefix matches version 0, which down(0) puts before the
                                // file name when it looks up a cached copy.
                                final String filePath2 = FileUtil.getPath() + "/0" + filePath.substring(filePath.lastIndexOf("/") + 1);
                                File file = new File(filePath2);

                                // A cached copy is used at once. If a download for this resource
                                // is still listed as running, the play hint stays hidden.
                                if (file.exists()) {        //该文件是否存在

                                    MyLessonInfoA.this.file = filePath2;
                                    if (keyRes == 2)
                                        iv1.setImageResource(R.drawable.file);
                                    if (keyRes == 1 || keyRes == 3 || keyRes == 0) {
                                        iv1.setEnabled(true);
                                        iv2.setVisibility(View.VISIBLE);
                                    }
                                    if (getIsDown(riid)) {
                                        iv1.setBackgroundDrawable(null);
                                        iv1.setImageDrawable(null);
                                        iv2.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Starts a download only when this resource id is not already
                                    // in Const.listRild, so reopening the resource does not start
                                    // a second one.
                                    if (!getIsDown(riid)) {
                                        down(0);
                                    }
                                }
                            }
                        } else {
                            // No file path at all: the progress views are hidden.
                            bar1.setVisibility(View.GONE);
                            rel.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        HwInfo hwInfo = (HwInfo) parent.getItemAtPosition(arg2);

                        Intent intent;
                        // homeworkType 2 opens an answer card screen: WrongCardActivity when
                        // httype is "1", else CardA. Other homework opens HwA, which gets the row
                        // position so onActivityResult (request code 1) can find the row again.
                        if (hwInfo.homeworkType == 2) {
                            if("1".equals(hwInfo.httype)){
                                intent = new Intent(MyLessonInfoA.this, WrongCardActivity.class);
                                intent.putExtra("hid", hwInfo.id + "");
                                intent.putExtra("title", hwInfo.title);
                                intent.putExtra("autoScore", hwInfo.autoScore);
                                intent.putExtra("type", 0);
                                intent.putExtra("flag", "false");
                                intent.putExtra("classType", hwInfo.classType + "");
                            }else {
                                intent = new Intent(MyLessonInfoA.this, CardA.class);
                                intent.putExtra("hid", hwInfo.id + "");
                                intent.putExtra("title", hwInfo.title);
                                intent.putExtra("autoScore", hwInfo.autoScore);
                                intent.putExtra("type", 0);
                                intent.putExtra("classType", hwInfo.classType + "");
                            }
                        } else {
                            intent = new Intent(MyLessonInfoA.this, HwA.class);
                            intent.putExtra("id", hwInfo.id + "");
                            intent.putExtra("versionNumber", hwInfo.versionNumber);
                            intent.putExtra("title", hwInfo.title);
                            intent.putExtra("autoScore", hwInfo.autoScore);
                            intent.putExtra("position", arg2);
                            intent.putExtra("partName", partName);
                            intent.putExtra("classType", hwInfo.classType + "");
                        }
                        startActivityForResult(intent, 1);
                        break;
                    case 3:
                        // Explore rows open ExploreA with request code 2, so the row's version can
                        // be raised on return.
                        ExploreInfo explore = (ExploreInfo) parent.getItemAtPosition(arg2);
                        Intent intent1 = new Intent(MyLessonInfoA.this, ExploreA.class);
                        intent1.putExtra("id", explore.id);
                        intent1.putExtra("versionNumber", explore.versionNumber);
                        intent1.putExtra("position", arg2);
                        startActivityForResult(intent1, 2);
                        break;
                    default:
                        break;
                }
            }
        });

        type1 = (TextView) findViewById(R.id.type1);
        type2 = (TextView) findViewById(R.id.type2);

        linear = (LinearLayout) findViewById(R.id.linear);
        // The resource header (name, comment box, preview, progress bar and audio player) is the
        // list's own header view, so these lookups go through linear1.
        linear1 = lv.getLinear();
        name = (TextView) linear1.findViewById(R.id.name);
        et = (EditText) linear1.findViewById(R.id.et);
        btn = (Button) linear1.findViewById(R.id.btn);
        mediaplayer_lay = (LinearLayout) linear1.findViewById(R.id.mediaplayer_lay);     //播放控件

        // Footer that works as a "load more" button for comments; tapping it calls onLoadMore.
        foot = LayoutInflater.from(this).inflate(R.layout.foot, null);
        bar = (ProgressBar) foot.findViewById(R.id.xlistview_footer_progressbar);
        tv = (TextView) foot.findViewById(R.id.xlistview_footer_hint_textview);
        lv.addFooterView(foot);
        foot.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onLoadMore();
            }
        });

        iv1 = (ImageView) linear1.findViewById(R.id.iv1);
        iv2 = (TextView) linear1.findViewById(R.id.iv2);
        bar1 = (View) linear1.findViewById(R.id.bar1);
        barText1 = (TextView) linear1.findViewById(R.id.barText1);
        hint = (TextView) linear1.findViewById(R.id.tev_hint);
        rel = (RelativeLayout) linear1.findViewById(R.id.rel);
        iv1.setOnClickListener(this);
        btn.setOnClickListener(this);
        // The footer is added before the first setAdapter and removed just after. This lets later
        // addFooterView calls in the comment handler work on ListView versions that reject footers
        // added after an adapter is set.
        lv.setAdapter(ea);

        lv.removeFooterView(foot);
        // Runs once, after the first layout. It stores the header height that getValue later
        // reuses for the negative padding.
        linear1.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            // 隐藏顶部布局,防止一开始加载时头部布局会有部分显示出来的问题。
            @Override
            public void onGlobalLayout() {
                linear1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headContentHeight = linear1.getHeight();
                linear1.setPadding(0, -1 * headContentHeight, 0, 0);
                linear1.setVisibility(View.GONE);
            }
        });
        // Part request; the answer arrives as message 1 of handler.
        getList();

        ShareData.getShareIntData("partversion_"+ id);
    }

    /**
     * Binds the play button and seek bar, stops any earlier Player and builds a new one on the
     * seek bar. It runs at start and each time an audio row is tapped, so only the newest Player
     * stays bound.
     */
    public  void initPlayer(){

        btnPause = (Button) linear1.findViewById(R.id.btnStart);
        skbProgress= (SeekBar) linear1.findViewById(R.id.seekBar);
        //为按钮绑定事件监听器
        btnPause.setOnClickListener(new ClickEvent());
        //为进度条绑定事件监听器
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        if (player != null)
            player.stop();
        player = new Player(skbProgress);
        skbProgress.setProgress(0);
        btnPause.setText("播放");
    }

    /**
     * Hides the right list and shows TalkFragment for the course id. The fragment is created and
     * added only on the first call (isTalk); later calls reuse it.
     */
    protected void changToTalk(String id) {
        mViewRight.setVisibility(View.GONE);
        mViewTalk.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(isTalk) {
            isTalk = false;
            if(mTalk == null) {
                mTalk = TalkFragment.newInstance(id);
            }
            ft.add(R.id.flayout_info_talk, mTalk).commit();
            ft.show(mTalk);
        } else {
            ft.show(mTalk);
        }
    }

    /**
     * Fetches the open resource's file. A relative path gets the school address in front, or
     * Const.WEB_URL when that is blank, and is URL-encoded. A cached file with the versionNumber
     * prefix is reported at once. Otherwise FTP is tried, and on failure an HTTP Download1Task
     * runs. Without login, only the HTTP task runs.
     */
    private void down(final int versionNumber) {
        iv2.setVisibility(View.GONE);
        // Marks this resource as downloading; myHandler removes the id again on every final
        // result.
        Const.listRild.add(riid + "");
        pb.setProgress(0);
        barText1.setText("0%");
        if (Const.logined) {
            String filePath2 = filePath;
            if (!filePath2.startsWith("http")) {
                String schoolUrl = Const.schoolUrl;
                if (CommonUtil.isBlank(schoolUrl))
                    schoolUrl = Const.WEB_URL;
                filePath2 = schoolUrl + filePath;
            }
            try {
                filePath2 = MyUrlEncode.URLencoding(filePath2, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Example: version 0 and ".../res/a.pdf" look up the cached name "0a.pdf".
            String file1 = FileUtil.getFiles(versionNumber + filePath2.substring(filePath2.lastIndexOf("/") + 1));
            if (!CommonUtil.isBlank(file1)) {
                CrDown d = new CrDown();
                d.id = riid;
                d.obj = file1;
                // arg2 -1 tells myHandler that obj is a final result, not a percent.
                d.arg2 = -1;
                myHandler.obtainMessage(1, d).sendToTarget();
            } else {
                final String str = filePath2.substring(filePath2.lastIndexOf("/") + 1);
                // The resource id is captured now, so an FTP result that arrives after another
                // resource was opened is still reported for the right id.
                final int downRiid = riid;
                // Only one FTP transfer runs per file name: an earlier one for the same name is
                // stopped and replaced in ftpMap.
                if (ftpMap.get(str) != null)
                    ftpMap.get(str).stopSelf();
                FTP ftp = FTPUtil.down(FileUtil.getPath(), str, new ResultListener() {
                    public void onResult(boolean b) {
                        if (b) {
                            CrDown d = new CrDown();
                            d.id = downRiid;
                            d.arg2 = -1;
                            // The downloaded file is renamed with the version prefix, so the next
                            // down() finds it through FileUtil.getFiles.
                            d.obj = FileUtil.renameFile(str, versionNumber + "");
                            myHandler.obtainMessage(1, d).sendToTarget();
                        } else {
                            // FTP failed, so the HTTP task takes over, first stopping any earlier
                            // task for the same path. threadMap keeps the task so destory() can
                            // stop it.
                            if (threadMap.get(filePath) != null)
                                threadMap.get(filePath).stopSelf();
                            Download1Task d1 = new Download1Task(MyLessonInfoA.this, myHandler, filePath, riid, "123", versionNumber);
                            d1.start();
                            threadMap.put(filePath, d1);
                        }
                    }

                    // FTP progress goes to h, which only updates the percent text.
                    public void onProcess(long process) {
                        h.sendMessage(h.obtainMessage(1, process));
                    }

                    @Override
                    public void onResult(boolean arg0, String arg1, String arg2) {

                    }
                });
                ftpMap.put(str, ftp);
            }
        } else {
            if (threadMap.get(filePath) != null)
                threadMap.get(filePath).stopSelf();
            Download1Task d1 = new Download1Task(MyLessonInfoA.this, myHandler, filePath, riid, "123", versionNumber);
            d1.start();
            threadMap.put(filePath, d1);
        }
    }

    /**
     * Shows FTP progress: msg.obj carries the percent number, turned into text, e.g. 42 gives
     * "42%".
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            barText1.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
        }
    };
    /**
     * Receives download events as CrDown. An arg2 of 0 or more is a percent for resource d.id,
     * shown only while that resource is open. A negative arg2 is final: obj is "-1" (not found),
     * "-2" (failed), "-3" (silent end) or otherwise the file value.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            CrDown d = (CrDown) msg.obj;
            if (d.arg2 >= 0) {
                if (riid == d.id) {
                    rel.setVisibility(View.VISIBLE);
                    pb.setProgress(d.arg2);
                    barText1.setText(d.arg2 + "%");
                }
            } else {
                bar1.setVisibility(View.GONE);
                rel.setVisibility(View.GONE);
                // Every final branch removes the id from Const.listRild, so getIsDown stops
                // reporting it as downloading.
                if (d.obj.equals("-1")) {
                    CommonUtil.showToast(MyLessonInfoA.this, "文件未找到，请稍后重试");
                    Const.listRild.remove(d.id + "");
                    return;
                }
                if (d.obj.equals("-2")) {
                    CommonUtil.showToast(MyLessonInfoA.this, "下载失败");
                    Const.listRild.remove(d.id + "");
                    return;
                }
                if (d.obj.equals("-3")) {
                    Const.listRild.remove(d.id + "");
                    return;
                }
                bar1.setVisibility(View.GONE);
                rel.setVisibility(View.GONE);
                Const.listRild.remove(d.id + "");
                // A file finished for a resource that is no longer open only leaves the download
                // list; the screen is not touched.
                if (d.id != riid)
                    return;
                // file feeds the preview click and playerPath feeds the audio button; the icon and
                // hint are updated by keyRes.
                file = d.obj;
                playerPath = file;
                if (keyRes == 2)
                    iv1.setImageResource(R.drawable.file);
                if (keyRes == 1 || keyRes == 3 || keyRes == 0) {
                    iv1.setEnabled(true);
                    iv2.setVisibility(View.VISIBLE);
                }
                if (d.id == riid) {

                }
            }
        }

    };

    /**
     * Shows a part list handed in by the caller. With a network connection it refetches through
     * getList instead. Without one it fills the left list, opens partid or the first part, and
     * shows the network notice.
     */
    private void getPart(final List<PartInfo> partList) {             //展示左上角的列表
        if (CommonUtil.isNetworkAvailable(this)) {
            getList();
            return;
        }
        pa.setData(partList);
        if (partid > 0) {
            pa.setNum(partid);
            PartInfo info = new PartInfo();
            info.type = p_type;
            info.id = partid;
            getValue(info);
        } else {
            if (partList.size() > 0) {
                if(partList.get(0).type == 4) {
                    changToTalk(id);
                } else {
                    pa.setNum(partList.get(0).id);
                    getValue(partList.get(0));
                }
            }
        }
        CommonUtil.showToast(this, R.string.net);
    }

    /**
     * Keeps only parts with release 2, showHidden 1, a non-zero count and a type other than 4. For
     * example, of three otherwise matching parts with counts 5, 0 and 3, the second is dropped.
     */
    private List<PartInfo> setPart(List<PartInfo> list) {
        List<PartInfo> list1 = new ArrayList<PartInfo>();
        int size = list.size();
        for (int i = 0; i < size; i++)
            if (list.get(i).release == 2 && list.get(i).showHidden == 1 && list.get(i).count != 0 && list.get(i).type != 4
                    )
                list1.add(list.get(i));

        return list1;
    }

    /**
     * Keeps only homework rows with release 2.
     */
    private List<HwInfo> setHw(List<HwInfo> list) {
        List<HwInfo> list1 = new ArrayList<HwInfo>();
        int size = list.size();
        for (int i = 0; i < size; i++)
            if (list.get(i).release == 2)
                list1.add(list.get(i));
        return list1;
    }

    /**
     * Keeps only explore rows with release 2.
     */
    private List<ExploreInfo> setExplore(List<ExploreInfo> list) {
        List<ExploreInfo> list1 = new ArrayList<ExploreInfo>();
        int size = list.size();
        for (int i = 0; i < size; i++)
            if (list.get(i).release == 2)
                list1.add(list.get(i));
        return list1;
    }

    /**
     * Goes back from an open resource to the resource list of the same part. Type 1 and cid go to
     * getValue, which reuses the cached list when there is one.
     */
    private void pre() {
        state = 1;
        PartInfo info = new PartInfo();
        info.type = 1;
        info.id = cid;
        getValue(info);
        if (lv.getFooterViewsCount() > 0)
            lv.removeFooterView(foot);
        keyRes = 0;
    }

    /**
     * Back key. At state 1 it may start MyLessonA and then finishes; at state 2 it returns to the
     * part's resources. The key-down event never reaches super, so the default back handling does
     * not run. Other keys go to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    switch (state) {
                        case 1:
                            quit();
                            finish();
                            break;
                        case 2:
                            pre();
                            break;
                    }
                    return false;
                // 拦截
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles the preview, comment send, cancel, panel toggle and "huping" clicks, then always
     * passes the view on to the base class.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens ExploreA for the pending item. Const.info (sent with key 2) wins over
            // Const.mapE (sent with key 1), and versionNumber -1 goes in both cases.
            case R.id.huping:
                setView1(View.GONE);
                if (Const.info != null) {
                    Intent intent = new Intent(MyLessonInfoA.this, ExploreA.class);
                    intent.putExtra("id", Const.info.issueid + "");
                    intent.putExtra("versionNumber", -1);
                    intent.putExtra("key", 2);
                    startActivity(intent);
                } else {
                    if (Const.mapE != null) {
                        Intent intent = new Intent(MyLessonInfoA.this, ExploreA.class);
                        intent.putExtra("id", Const.mapE.issueid + "");
                        intent.putExtra("key", 1);
                        intent.putExtra("versionNumber", -1);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv1:   //播放视频
                // keyRes 0 and 2 need the downloaded file. While file is blank the download is
                // still running, so only a notice is shown.
                if (keyRes == 0 || keyRes == 2) {
                    if (CommonUtil.isBlank(file)) {
                        CommonUtil.showLongToast(this, "正在下载，请稍后...");
                    } else {
                        // A .swf file is switched to the video case, and keyRes stays 1 for later
                        // taps.
                        if (file.endsWith(".swf")) {
                            keyRes = 1;
                        }
                        switch (keyRes) {
                            case 0:
                                CommonUtil.showToast(MyLessonInfoA.this, "正在打开请稍后...");
                                try {
                                    // If no activity takes the file intent, the file is played
                                    // through the video helper instead.
                                    startActivity(OpenUtil.openFile(file));
                                } catch (Exception e) {
                                    CommonUtil.video(file, this, 1);
                                }
                                break;
                            case 1:
                                if (file.endsWith(".swf")) {
                                    CommonUtil.video(file, this, 1);
                                } else {
                                    // Non-swf video is played only while Const.ischaungxin is
                                    // false.
                                    if (!Const.ischaungxin) {
                                        CommonUtil.video(file, this, 1);
                                    }
                                }
                                break;
                            case 2:
                                CommonUtil.showToast(MyLessonInfoA.this, "正在打开请稍后...");
                                // Documents go to a viewer app. If none is installed, a notice is
                                // shown and a market page for a document app is opened; a failure
                                // there is only printed.
                                Intent intent = OpenUtil.openFile(file);
                                if (intent != null) {
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CommonUtil.showToast(MyLessonInfoA.this,
                                                "没有打开该文档的工具");
                                        intent = new Intent("android.intent.action.VIEW");
                                        intent.setData(Uri.parse("market://details?id=cn.wps.moffice_eng"));
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e1) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                        }
                    }
                } else if (keyRes == 3) {
                    CommonUtil.video(file, this, 1);
                } else if (keyRes == 6) {
                    CommonUtil.pic(file, MyLessonInfoA.this, "0");
                } else {
                    // Streaming case (keyRes 4 or any other value): builds an rtmp address from
                    // the saved start URL and the resource path.
                    String path1 = path;
                    CommonUtil.log(MyLessonInfoA.class, "video地址：" + path1);

                    String rtmpIp = ShareData.getShareStringData("startUrl");
                    String address = rtmpIp.substring(7, rtmpIp.length() - 1);
                    String arr[] = address.split(":");
                    if(arr.length > 1) {
                        address = arr[0];
                    }

                    String rtmp = path1;
                    if(("www.courses.example").equals(address)) {
                        address = "203.0.113.7";
                    }

                    if ("1".equals(transform)) {                    //录播视频与直播视频得分开；
                        if(path1.endsWith("flv")&&!TextUtils.isEmpty(address)) {
                            String str = path1.substring(path1.indexOf("uploadFile")+11,path1.lastIndexOf("."));
                            str = "flv:"+str;
                            rtmp = "rtmp://"+address+"/vod/"+str;

                        } else if(path1.endsWith("mp4")&&!TextUtils.isEmpty(address)) {
                            String str = path1.substring(path1.indexOf("uploadFile")+11,path1.lastIndexOf("."));
                            str = "mp4:"+str+".mp4";
                            rtmp = "rtmp://"+address+"/vod/"+str;

                        }

                    }
                    // A relative source path gets the saved start URL in front before
                    // VideoActivity receives it.
                    if (!yuanUri.contains("http")) {
                        yuanUri = ShareData.getShareStringData("startUrl") + yuanUri;
                    }

                    toVideo(yuanUri, rtmp);
                    LogUtil.saveLogs("播放转换前的视频播放地址= "+rtmp);
                }
                break;

            case R.id.btn:
                // The send button posts a top-level comment: parent id "0" becomes userId 0, so
                // the answer clears the input box.
                final String s = et.getText().toString().trim();
                saveComment(s, "0");
                break;
            case R.id.ivCancel:

                // Stops the audio only if it is playing. The Player is then dropped, and
                // initPlayer builds a new one when an audio row is tapped.
                try {
                    if (player != null) {

                        if (player.mediaPlayer.isPlaying()) {
                            player.pause();
                            btnPause.setText("播放");
                            player.stop();
                            player = null;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Cancel mirrors back: at state 1 it may start MyLessonA, and at state 2 it
                // returns to the part's resources.
                switch (state) {
                    case 1:
                        quit();
                        setNum(0);
                        break;
                    case 2:
                        setNum(2);
                        pre();
                        break;
                }
                break;
            case R.id.ivLeft:
                switch (type) {
                    case 1:
                        view_Left.setVisibility(View.GONE);
                        type = 2;
                        break;
                    case 2:
                        view_Left.setVisibility(View.VISIBLE);
                        type = 1;
                        break;
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Set when a resource is opened: the source path, the title that VideoActivity shows, and the
     * transform flag read by the streaming case.
     */
    String yuanUri, videoTitle, transform;

    /**
     * Starts VideoActivity with the source path, the possibly rewritten play address and the
     * current title.
     */
    public void toVideo(String videoId, String uri) {

        VideoActivity.intentTo(this, videoId, uri, videoTitle);
    }

    /**
     * On return, the extra view is shown only for explore lists with a pending Const.info or
     * Const.mapE. The explore rows are redrawn, since broadcasts may have changed their data.
     */
    @Override
    protected void onResume() {
        if (key == 3 && (Const.info != null || Const.mapE != null))
            setView1(View.VISIBLE);
        else
            setView1(View.GONE);
        if (key == 3)
            ea.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Requests the course's parts for this class and account. handler gets the answer as message
     * 1, and the progress dialog shown here is hidden there or by the list load that follows.
     */
    private void getList() {
        ProgressUtil.show(this, "");
        ClientParams params = new ClientParams();
        params.url = "/course/clientinterface/partInfo.action";
        params.params = "courseid=" + id + "&classId=" + Const.classid+"&account="+Const.accounts;
        params.schoolUrl = Const.schoolUrl;
        Type type = new TypeToken<List<PartInfo>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(1), params, type).execute();
    }

    /**
     * One result handler for all requests. Each message carries a ResponseBody, and onLoad first
     * ends any pull-to-refresh or load-more state.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            onLoad();
            ResponseBody response = (ResponseBody) msg.obj;
            List<PartInfo> partList;
            switch (msg.what) {
                case 1:
                    if (response.base.code != null) {
                        // Success: the stored part version is updated and the raw list is saved
                        // through UserUtil for offline use, then filtered by setPart before
                        // display.
                        if (Const.result.equals(response.base.code)) {
                            ShareData.setShareIntData("partversion_"+ id, getIntent().getIntExtra("versionNumber",0));
                            UserUtil.addPart(MyLessonInfoA.this, response.baselist, id);
                            partList = setPart(response.baselist);

                            pa.setData(partList);
                            if (partList.size() > 0) {
                                // A part given by the intent is opened directly, even if the
                                // filter dropped it; otherwise the first kept part is opened.
                                if(partid>0){
                                    pa.setNum(partid);
                                    PartInfo info = new PartInfo();
                                    info.type = p_type;
                                    info.id = partid;
                                    getValue(info);
                                } else if(partList.get(0).type == 4) {
                                    changToTalk(id);
                                } else {
                                    pa.setNum(partList.get(0).id);
                                    getValue(partList.get(0));
                                }
                            } else {
                                ProgressUtil.hide();
                                ivEmpty.setVisibility(View.VISIBLE);
                            }
                        } else if (response.base.code.equals("999")) {
                            partList = setPart(UserUtil.getPart(MyLessonInfoA.this, id));
                            pa.setData(partList);
                            if (partid > 0) {
                                pa.setNum(partid);
                                PartInfo info = new PartInfo();
                                info.type = p_type;
                                info.id = partid;
                                getValue(info);
                            } else if (partList.size() > 0) {
                                pa.setNum(partList.get(0).id);
                                getValue(partList.get(0));
                            } else {
                                ProgressUtil.hide();
                                ivEmpty.setVisibility(View.VISIBLE);
                            }
                            CommonUtil.showToast(MyLessonInfoA.this,
                                    response.base.message);
                        } else {
                            ProgressUtil.hide();
                            CommonUtil.showToast(MyLessonInfoA.this,
                                    response.base.message);
                        }
                    }
                    break;
                // Message 2 answers getData or onRefresh. It re-enables the lists, caches the list
                // under "cid,key" (homework and explore filtered to released rows) and attaches
                // the matching adapter.
                case 2:
                    ProgressUtil.hide();
                    stop();
                    if (Const.result.equals(response.base.code)) {
                        if (response.baselist.size() > 0) {
                            ivEmpty.setVisibility(View.GONE);
                        } else {
                            ivEmpty.setVisibility(View.VISIBLE);
                        }
                        switch (key) {
                            case 1:
                                map.put(cid + "," + key, response.baselist);
                                ra.setData(map.get(cid + "," + key));
                                lv.setAdapter(ra);
                                // A resource list may open the resource named by the intent's
                                // infoid on its own.
                                issure();
                                break;
                            case 2:
                                map.put(cid + "," + key, setHw(response.baselist));
                                ha.setData(map.get(cid + "," + key));
                                lv.setAdapter(ha);
                                break;
                            case 3:
                                map.put(cid + "," + key,
                                        setExplore(response.baselist));
                                ea.setData(map.get(cid + "," + key));
                                lv.setAdapter(ea);
                                break;
                        }
                    } else if (response.base.code.equals("999")) {
                        List list = null;
                        switch (key) {
                            case 1:
                                list = UserUtil.getRes(MyLessonInfoA.this, id, cid + "");
                                ra.setData(list);
                                lv.setAdapter(ra);
                                issure();
                                map.put(cid + "," + key, list);
                                break;
                            case 2:
                                list = UserUtil.getHw(MyLessonInfoA.this, id, cid + "");
                                ha.setData(list);
                                lv.setAdapter(ha);
                                map.put(cid + "," + key, list);
                                break;
                            case 3:
                                list = UserUtil.getMutual(MyLessonInfoA.this, id, cid + "");
                                ea.setData(list);
                                lv.setAdapter(ea);
                                map.put(cid + "," + key, list);
                                break;
                        }
                        if (list.size() > 0) {
                            ivEmpty.setVisibility(View.GONE);
                        } else {
                            ivEmpty.setVisibility(View.VISIBLE);
                        }
                        CommonUtil.showToast(MyLessonInfoA.this,
                                response.base.message);
                    } else {
                        CommonUtil.showToast(MyLessonInfoA.this,
                                response.base.message);
                    }
                    break;
                // Message 3 answers getAnswerList: page 1 replaces the comments and later pages
                // append to them. setComment fills in each parent's text first.
                case 3: {
                    ProgressUtil.hide();
                    stop();
                    if (Const.result.equals(response.base.code)) {
                        Comment comment = ((Comment) response);
                        if (page == 1) {
                            riclist.clear();
                        }
                        if (comment.riclist != null) {
                            setComment(comment.riclist);
                            if (riclist != null)
                                riclist.addAll(comment.riclist);
                        }
                        aa.setData(riclist);
                        lv.setAdapter(aa);
                        // The footer stays while more pages remain: page 1 of 3 with rows adds it,
                        // page 3 of 3 removes it.
                        if (page < comment.pageCount
                                && comment.riclist.size() != 0) {
                            if (lv.getFooterViewsCount() == 0)
                                lv.addFooterView(foot);
                        } else {
                            lv.removeFooterView(foot);
                        }
                        if (page == 1) {
                            // A new first page scrolls back to the top; later pages keep the
                            // scroll position.
                            lv.setSelection(0);
                        }
                    } else {
                        CommonUtil.showToast(MyLessonInfoA.this, response.base.message);
                    }
                }
                break;
                // Message 4 answers saveComment. arg1 is the parent id: non-zero for a reply,
                // where the adapter resets that reply view, and zero for a top comment, where the
                // input is cleared. The comments are then reloaded at the current page.
                case 4: {
                    ProgressUtil.hide();
                    if (Const.result.equals(response.base.code)) {
                        if (msg.arg1 != 0) {
                            aa.setView(msg.arg1 + "");
                        } else {
                            et.setText("");
                        }
                        getAnswerList();
                    }
                    CommonUtil.showToast(MyLessonInfoA.this, response.base.message);
                }
                break;
            }
        }
    };
    /**
     * Resource id from the intent, opened on its own once; issure clears it after the first
     * resource list.
     */
    private String infoid;

    /**
     * Switches the right side to a part. It stores key and cid, hides the resource header, empties
     * an adapter so old rows vanish, sets the header labels, then loads through getData.
     */
    private void getValue(PartInfo info) {                         //左边上部上课列表
        if (!CommonUtil.isBlank(info.name)) {
            partName = info.name;
        }
        key = info.type;
        cid = info.id;
        // The hidden header keeps negative padding of its own height, so it takes no space.
        linear1.setPadding(0, -1 * headContentHeight, 0, 0);
        linear1.setVisibility(View.GONE);
        linear.setVisibility(View.VISIBLE);
        switch (key) {
            case 1:
                ea.setData(null);
                lv.setAdapter(ea);
                type1.setVisibility(View.GONE);
                type2.setVisibility(View.VISIBLE);
                type2.setText(R.string.type1);
                break;
            case 2:
                ha.setData(null);
                lv.setAdapter(ha);
                type1.setVisibility(View.GONE);
                type2.setVisibility(View.VISIBLE);
                type2.setText("");
                break;
            case 3:
                ra.setData(null);
                lv.setAdapter(ra);
                type1.setVisibility(View.VISIBLE);
                type2.setVisibility(View.GONE);
                break;
        }

        getData();
    }

    /**
     * Loads the list for cid and key. It answers from map when cached; otherwise it sends a
     * network request, answered as message 2, while both lists are disabled.
     */
    private void getData() {
        if (key == 3 && (Const.info != null || Const.mapE != null))
            setView1(View.VISIBLE);
        else
            setView1(View.GONE);

        // A Const.mapHw entry for "course,part" marks newly issued homework. The cached list and
        // the entry are both dropped, so a fresh request follows.
        if (Const.mapHw.get(id + "," + cid) != null) {

            map.remove(cid + "," + key);
            Const.mapHw.remove(id + "," + cid);
            LogUtil.saveUpLoad("下发作业开始刷新-" + Const.mapHw.size() + "-" + cid
                    + "-" + id
                    + "-" + key
                    + "-" + (Const.mapHw.get(cid + "," + key) == null));
        }

        // Cached case: no request and no progress dialog.
        if (map.get(cid + "," + key) != null) {
            if (map.get(cid + "," + key).size() > 0) {
                ivEmpty.setVisibility(View.GONE);
            } else {
                ivEmpty.setVisibility(View.VISIBLE);
            }
            switch (key) {
                case 1:
                    ra.setData(map.get(cid + "," + key));
                    lv.setAdapter(ra);
                    issure();
                    break;
                case 2:
                    ha.setData(map.get(cid + "," + key));
                    lv.setAdapter(ha);
                    break;
                case 3:
                    ea.setData(map.get(cid + "," + key));
                    lv.setAdapter(ea);
                    break;
            }

            return;
        }
        ProgressUtil.show(this, "");
        start();

        ClientParams params = new ClientParams();
        // Each kind has its own endpoint. Homework and explore also send the class id, and explore
        // adds type=1.
        switch (key) {
            case 1:
                params.url = "/course/clientinterface/riList.action";
                params.params = "courseid=" + id + "&partid=" + cid;
                Type type = new TypeToken<List<ResInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type).execute();
                break;
            case 2:
                params.url = "/course/clientinterface/schwList.action";
                params.params = "courseid=" + id + "&partid=" + cid + "&classid=" + Const.classid;
                Type type1 = new TypeToken<List<HwInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type1).execute();
                break;
            case 3:
                params.url = "/course/clientinterface/sciiList.action";
                params.params = "courseid=" + id + "&partid=" + cid + "&classid=" + Const.classid + "&type=1";
                Type type2 = new TypeToken<List<ExploreInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type2).execute();
                break;
        }
    }

    /**
     * If infoid names a row of the resource list, scrolls to it and, after layout, opens it like a
     * tap. infoid is cleared either way, so this happens at most once.
     */
    private void issure() {
        if (!CommonUtil.isBlank(infoid)) {
            final int position = ra.isSure(infoid);
            if (position >= 0) {
                lv.setSelection(position);
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        // 只有全部子项都已布局时才打开该资源
                        int i = ra.getCount() + lv.getHeaderViewsCount();
                        // With fewer laid-out children than adapter rows plus headers, e.g. 12
                        // rows but 9 children, the resource is not opened.
                        if ((i) != lv.getChildCount()) {
                            return;
                        }
                        lvItemtClick(position);
                    }
                });
            }
        }
        infoid = "";
    }

    /**
     * Does the same as tapping a resource row, for use by issure. Unlike the tap, it does not
     * rebuild the audio Player, and it keeps the play hint hidden until a download ends.
     */
    private void lvItemtClick(int position) {
        state = 2;
        ivEmpty.setVisibility(View.GONE);
        key = 4;
        ResInfo info = (ResInfo) ra.getItem(position);
        file = "";
        filePath = "";
        riid = info.id;
        linear1.setPadding(0, 0, 0, 0);
        linear1.setVisibility(View.VISIBLE);
        linear.setVisibility(View.GONE);
        videoTitle = info.title;
        Log.d("tag","-------------"+ videoTitle);
        name.setText(info.title);
        getAnswerList();
        lv.setAdapter(aa);
        iv1.setVisibility(View.VISIBLE);
        if (info.filePath.endsWith(".mp3")) {
            iv2.setVisibility(View.GONE);
            iv1.setEnabled(false);
            mediaplayer_lay.setVisibility(View.VISIBLE);

        } else {

            iv1.setEnabled(true);
            mediaplayer_lay.setVisibility(View.GONE);
        }
        if (!CommonUtil.isBlank(info.cover)) {
            new LoadImageTask(iv1, info.cover,
                    new AsyncImageGetter(MyLessonInfoA.this))
                    .execution();
        } else {
            iv1.setBackgroundDrawable(null);
            iv1.setImageDrawable(null);
        }
        iv2.setText("点击播放");

        if (info.fileType == 3) {
            keyRes = 1;
            iv1.setBackgroundDrawable(null);
            iv1.setImageDrawable(null);
            iv2.setVisibility(View.VISIBLE);
        } else if (info.fileType == 5) {
            keyRes = 0;
            iv1.setBackgroundDrawable(null);
            iv1.setImageDrawable(null);
            iv2.setVisibility(View.VISIBLE);
        } else if (info.fileType == 2 || info.fileType == 7 || info.fileType == 8) {
            keyRes = 2;
            iv1.setBackgroundDrawable(null);
            iv2.setVisibility(View.GONE);
        } else if (info.fileType == 6) {
            keyRes = 6;
            iv2.setText("点击查看图片");
            iv2.setVisibility(View.VISIBLE);
        } else if (info.fileType == 4) {
            keyRes = 4;
            iv1.setBackgroundDrawable(null);
            iv1.setImageDrawable(null);
            iv2.setVisibility(View.VISIBLE);
        }

        // The hint set in the branches above is hidden again here. It is shown again only for a
        // blank path, or by myHandler after a download.
        iv2.setVisibility(View.GONE);
        barText1.setText("0%");
        path = info.filePath;
        transform = info.transform + "";
        yuanUri = info.filePath;
        if (info.fileType == 3) {
            path = info.transformFilePath;
            if (CommonUtil.isBlank(path))
                path = info.filePath;
        }
        if (!CommonUtil.isBlank(path)) {
            filePath = path;
            CommonUtil.LogD("MyLessonInfoA","filePath++++++++++++++++++"+filePath);
            // Takes the extension after the last dot, e.g. "a/b.pdf" gives "pdf". A path without a
            // dot is not downloaded.
            String str = filePath.substring(filePath.lastIndexOf(".") + 1);
            //视频文件不下载
            if(filePath.contains(".")) {
                if (!"flv".equals(str)&& !"mp4".equals(str)&& !"3gp".equals(str)&& !getIsDown(riid)) {
                    down(0);
                }
            }
        } else {
            iv2.setVisibility(View.VISIBLE);
            bar1.setVisibility(View.GONE);
            rel.setVisibility(View.GONE);

        }
    }

    /**
     * Disables both lists while a list request runs, so taps cannot change cid or key before the
     * answer. stop() in the handler enables them again.
     */
    private void start() {
        subjectList.setEnabled(false);
        lv.setEnabled(false);
    }

    private void stop() {
        subjectList.setEnabled(true);
        lv.setEnabled(true);
    }

    /**
     * Comments shown for the open resource, growing page by page.
     */
    private List<CommentInfo> riclist = new ArrayList<CommentInfo>();
    private int page = 1;     //评论的Page

    /**
     * Requests one page of comments for riid; the answer arrives as message 3.
     */
    private void getAnswerList() {
        ProgressUtil.show(this, "");
        ClientParams params = new ClientParams();
        params.url = "/course/clientinterface/ricomment.action";
        params.params = "riid=" + riid + "&page=" + page;
        params.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(3), params, Comment.class)
                .execute();
    }

    /**
     * Posts a comment or a reply. Blank text or emoji stop with a notice. Otherwise the text is
     * encoded and sent, and parentid comes back as arg1 of message 4; a blank parentid counts as
     * 0.
     */
    private void saveComment(String s, final String parentid) {
        if (CommonUtil.isBlank(s)) {
            CommonUtil.showToast(this, "内容为空");
            return;
        }

        if (CommonUtil.filterEmoji(s)) {
            CommonUtil.showToast(this, CommonUtil.getStr(
                    MyLessonInfoA.this, R.string.toast_emoji_unsubmit));
            return;
        }

        s = CommonUtil.enCodeStr(s);
        ProgressUtil.show(this, "");
        ClientParams params = new ClientParams();
        params.url = "/course/clientinterface/saveRiComment.action";
        params.params = "riid=" + riid + "&parentid=" + parentid
                + "&commentContent=" + s + "&accounts=" + Const.accounts
                + "&name=" + Const.username;
        final int userId;
        if (!CommonUtil.isBlank(parentid)) {
            userId = Integer.valueOf(parentid);
        } else {
            userId = 0;
        }

        params.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(4, userId, 0), params, ResponseBody.class).execute();
    }

    public void setComment(List<CommentInfo> list) {
        if (list == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            map.put(list.get(i).id,
                    "@" + list.get(i).name + "：" + list.get(i).commentContent);
        }
        for (int i = 0; i < size; i++) {
            list.get(i).content = map.get(list.get(i).parentId);
        }
    }

    /**
     * Reply callback from the comment adapter: id is the parent comment id.
     */
    public void onClassClick(String s, String id) {
        saveComment(s, id);
    }

    /**
     * Clears the stored explore results, stops audio and every download, unregisters the receiver,
     * and removes the activity from the app's list.
     */
    protected void onDestroy() {
        Const.mapMutual1.clear();
        try {

            if (player!=null) {

                if (player.mediaPlayer.isPlaying()) {
                    player.pause();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        destory();
        if(player!=null) {
            player.stop();
            player=null;
        }
        if(msgReceiver!=null){
            unregisterReceiver(msgReceiver);
        }
        super.onDestroy();
        BMapApiDemoApp.remove(this);
    }

    /**
     * Pull-to-refresh repeats getData's requests without the cache; for comments it restarts at
     * page 1. Without a course id or a part, it only ends the refresh.
     */
    public void onRefresh() {
        if (CommonUtil.isBlank(id) || cid <= 0) {
            onLoad();
            return;
        }
        ProgressUtil.show(this, "");
        start();
        ClientParams params = new ClientParams();
        switch (key) {
            case 1:
                params.url = "/course/clientinterface/riList.action";
                params.params = "courseid=" + id + "&partid=" + cid;
                Type type = new TypeToken<List<ResInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type).execute();
                break;
            case 2:
                params.url = "/course/clientinterface/schwList.action";
                params.params = "courseid=" + id + "&partid=" + cid + "&classid=" + Const.classid;
                Type type1 = new TypeToken<List<HwInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type1).execute();
                break;
            case 3:
                params.url = "/course/clientinterface/sciiList.action";
                params.params = "courseid=" + id + "&partid=" + cid + "&classid=" + Const.classid + "&type=1";
                Type type2 = new TypeToken<List<ExploreInfo>>() {
                }.getType();
                params.schoolUrl = Const.schoolUrl;
                new NetTaskBase(handler.obtainMessage(2), params, type2).execute();
                break;
            case 4:
                page = 1;
                getAnswerList();
                break;
        }
    }

    /**
     * Resets the footer and ends pull-to-refresh; runs at the start of every handler message.
     */
    private void onLoad() {
        foot.setEnabled(true);
        bar.setVisibility(View.GONE);
        tv.setText("点击加载更多");
        lv.onRefreshComplete();
    }

    /**
     * Loads the next comment page. foot stays disabled until onLoad, so one tap loads one page.
     */
    private void onLoadMore() {
        foot.setEnabled(false);
        bar.setVisibility(View.VISIBLE);
        tv.setText("加载中。。。");
        page++;
        getAnswerList();
    }

    /**
     * Only RESULT_OK results count. Codes 100, 200, 300 and 400 belong to TalkFragment and are
     * passed to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if(requestCode==100||requestCode==200||requestCode==300 || requestCode==400) {
            mTalk.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                int position = data.getIntExtra("position", 0);
                if (map.get(cid + "," + key) == null)
                    break;
                // The returned row position is two more than the list index, e.g. row 5 is element
                // 3. Raising versionNumber marks the item as updated before the adapter redraws.
                HwInfo info = (HwInfo) map.get(cid + "," + key).get(position - 2);
                info.versionNumber = info.versionNumber+1;

                ha.setData(map.get(cid + "," + key));
                lv.setAdapter(ha);
                break;
            case 2:
                // Same offset and version bump for explore rows.
                int position1 = data.getIntExtra("position", 0);
                ExploreInfo info1 = (ExploreInfo) map
                        .get(cid + "," + key).get(position1 - 2);
                info1.versionNumber = info1.versionNumber+1;
                ea.setData(map.get(cid + "," + key));
                lv.setAdapter(ea);
                break;
        }
    }

    /**
     * Only a screen opened for a given part goes back to MyLessonA with the subject ids.
     */
    private void quit() {
        if (partid>0) {
            Intent intent = new Intent(MyLessonInfoA.this, MyLessonA.class);
            intent.putExtra("subjectid", subjectid);
            intent.putExtra("subjectIds", String.valueOf(subjectid));
            startActivity(intent);
        }
    }

    /**
     * Stops every FTP transfer and HTTP task that down() started; the maps keep their entries.
     */
    public void destory() {
        int f = ftpMap.size();
        int t = threadMap.size();
        CommonUtil.log(MyLessonInfoA.class, "destory:" + f + ":" + t);
        Iterator<Entry<String, FTP>> it0 = ftpMap.entrySet().iterator();
        while (it0.hasNext()) {
            Entry<String, FTP> entry = it0.next();
            entry.getValue().stopSelf();
        }
        Iterator<Entry<String, Download1Task>> it1 = threadMap.entrySet().iterator();
        while (it1.hasNext()) {
            Entry<String, Download1Task> entry = it1.next();
            entry.getValue().stopSelf();
        }
    }

    /**
     * HTTP tasks are keyed by file path and FTP transfers by file name, so down() can stop an
     * earlier run for the same file.
     */
    private Map<String, Download1Task> threadMap = new HashMap<String, Download1Task>();
    private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

    /**
     * True when riid's string form is in Const.listRild, the list of resources whose download is
     * running.
     */
    public Boolean getIsDown(int riid) {
        Boolean isDown = false;
        for (int i = 0; i < Const.listRild.size(); i++) {
            if ((riid + "").equals(Const.listRild.get(i))) {
                isDown = true;
                break;
            }
        }
        return isDown;
    }

    // 接收自定义消息
    private class MesssageReceiver extends BroadcastReceiver {

        /**
         * Handles pushed messages by code. 020, 022 and 024 each drop the cached list of the named
         * part and reload it when that part is on screen. 014 redraws explore rows, 016 stores a
         * result under its issue id, and the "swftype" action sets keyRes to 2.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_activity_receive_message")) {
                String json = null;
                String code = null;
                code = intent.getStringExtra("intent_name_receive_code");
                if (code == null) {
                    return;
                }
                json = intent.getStringExtra("intent_name_receive_json");

                if (code.equals("020"))//作业
                {
                    LessonItem item = CommonUtil.gson.fromJson(json,
                            LessonItem.class);
                    LogUtil.saveUpLoad("下发作业收到消息-" + Const.mapHw.size() + "-lesson_id:" + id + "-" + item.courseid + "-cid:" + cid + "-" + item.partid);
                    // The key "partid,2" is the homework list of that part.
                    map.remove(item.partid + "," + 2);
                    // A non-zero answertime is saved under the homework id, and mapIsShowAnswer
                    // gets "now,answertime".
                    if(!Validate.isEmpty(item.answertime +"") && item.answertime !=0){
                        Const.mapTime.put(item.hwid +"",item.answertime+"");
                    }
                    LogUtil.saveAnswertime("倒计时作业id:"+item.hwid+"__________"+Const.mapTime.get(item.hwid+""));

                    Keys.mapIsShowAnswer.put(item.hwid+"",TimeUtils.getNowTime()+","+item.answertime);
                    // Reloads only when the message is for this course and the part on screen;
                    // other parts fetch fresh data when next opened.
                    if (id.equals(item.courseid + "")
                            && cid == item.partid) {
                        LogUtil.saveUpLoad("下发作业当前是作业列表刷新-" + Const.mapHw.size() + "-lesson_id:" + id + "-" + item.courseid + "-cid:" + cid + "-" + item.partid + "-" + true);
                        getData();
                    }
                } else if (code.equals("022"))//探究
                {
                    LessonItem item = CommonUtil.gson.fromJson(json, LessonItem.class);

                    // The key "partid,3" is the explore list of that part.
                    map.remove(item.partid + "," + 3);
                    if (id.equals(item.courseid + "")
                            && cid == item.partid) {
                        getData();
                    }
                    if (key == 3) {
                        setView1(View.VISIBLE);
                    }
                } else if (code.equals("024"))
                {
                    PicInfo item = CommonUtil.gson.fromJson(json, PicInfo.class);

                    map.remove(item.partid + "," + 3);
                    if (id.equals(item.courseid + "")
                            && cid == item.partid) {
                        getData();
                    }
                    if (key == 3) {
                        setView1(View.VISIBLE);
                    }
                } else if (code.equals("014")) {
                    if (key == 3) {
                        ea.notifyDataSetChanged();
                    }
                } else if (code.equals("016")) {
                    ResultItem rst = CommonUtil.gson.fromJson(json,
                            ResultItem.class);
                    // Results are kept in Const.mapMutual1 by issue id until onDestroy clears it.
                    Const.mapMutual1.put(rst.issueid, rst);
                }
            } else if (intent.getAction().equals("swftype")) {
                keyRes = 2;
            }
        }
    }
    // 滑动条的监听器
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        /**
         * Target position in milliseconds of the media, set while dragging.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Example: max 100, duration 200000 ms and progress 25 give 50000 ms.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * The seek is applied once, when the drag ends.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            player.mediaPlayer.seekTo(progress);
        }
    }

    ;

    // 定义事件监听器
    class ClickEvent implements OnClickListener {

        /**
         * Toggles audio: pauses if playing. Otherwise it plays the cached copy at CACHE_LESSON
         * with the "/0" prefix, or playerPath when that file is missing. Exceptions are printed
         * and ignored.
         */
        @Override
        public void onClick(View v) {
            try {
                if (player != null) {
                    if (player.mediaPlayer.isPlaying()) {
                        player.pause();
                        btnPause.setText("播放");

                    } else {
                        String filePath2 = FileUtil.CACHE_LESSON + "/0" + filePath.substring(filePath.lastIndexOf("/") + 1);
                        Log.d("tag", "路径是==============" + filePath2);
                        File file = new File(filePath2);

                        if (file.exists()) {
                            Log.d("tag", "路径是==============文件已存在");
                            player.playUrl(Uri.fromFile(file) + "");
                        } else {
                            Log.d("tag", "路径是+++++++++++++++文件不存在");
                            player.playUrl(Uri.fromFile(new File(playerPath)) + "");
                        }

                        btnPause.setText("停止");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
