/*
 * Shows a student's wrong questions for one subject behind four tab buttons, and the shared filter
 * popup mPo opens on a tab's second click. The homework list (tab 1) and the test list (tab 2) are
 * fetched one page at a time by getHwData and getTestData. Their NetTaskBase results return to
 * mHandler as message 1 or 2 and are added to the matching adapter. Both tabs draw into one list
 * view and one total label, so mType, set on each tab click, decides which adapter, page counter
 * and flags the refresh, scroll and popup callbacks touch. Choosing a popup option stores the
 * filter, resets paging to page 1 and fetches again. onCreate must run initDatas before
 * initEvents, because initEvents needs the popup and adapters that initDatas creates.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.mylesson.CardA;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.wrong.HwBean;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 错题本
 */

public class WrongQuestionActivity extends BaseActivity{

    /**
     * One popup shared by all four tabs; setType switches its type before each show.
     */
    private WrongQuestionPopup mPo;

    private Button mRbHw; // 家庭作业
    private Button mRbTest; // 测验
    private Button mRbPaper; // 试卷
    private Button mRbUpload; // 本地上传

    private ImageView mIvHw; // 家庭作业指示
    private ImageView mIvTest; // 测验指示
    private ImageView mIvPaper; // 试卷指示
    private ImageView mIvUpload; // 本地上传指示

    private TextView mTvHwTotal; // 右上角总数量
    /**
     * Once onCreate runs this is the same TextView as mTvHwTotal, so the count shown is whatever
     * the last response or tab click wrote.
     */
    private TextView mTvTestTotal; // 右上角总数量

    private PullToRefreshListView mHwListView; // 作业listview
    /**
     * Same list view as mHwListView after onCreate; a tab click swaps the adapter on it.
     */
    private PullToRefreshListView mTestListView; // 测验listview

    /**
     * Backdrop shown while the popup is open and hidden when the popup is dismissed.
     */
    private View mBackView; // 背景

    private WrongListHwAdapter mHwAdatper; // 家庭作业适配器
    private WrongListTestAdapter mTestAdapter; // 测验适配器

    private List<HwBean> mHwLists; // 作业集合数据源
    private List<HwBean> mTestLists; // 测验(试卷)集合数据源

    private int mSubjectId; // 科目id
    private String mSubjectName; // 科目name

    /**
     * Current tab: 1 homework, 2 test, 3 paper, 4 upload. onClick sets it before onMenuClick, so
     * setPopShow and the callbacks act on the new tab.
     */
    private int mType = 1; // popup类型
    private int mHwRaws; // 作业总条目数
    private int mTestRaws; // 测验总条目数

    /**
     * Page numbers start at 1 and go back to 1 whenever the list is cleared for a new filter or a
     * pull-to-refresh.
     */
    private int mPageHwNo = 1; // 作业页数    
    private int mPageTestNo = 1; // 测验页数

    /**
     * Page totals from the last successful response. They are 0 before any response, so scrolling
     * to the end cannot ask for page 2 yet.
     */
    private int mPageHwSum; // 总作业页数
    private int mPageTestSum; // 总测验页数

    /**
     * Filter values sent to the server, 0 until a popup option is chosen. mClasstype and mDataType
     * go with homework requests, and mTestDateType goes with test requests.
     */
    private int mClasstype = 0; // 时间类型
    private int mDataType = 0; // 数据类型
    private int mTestDateType = 0; // 测验时间类型

    /**
     * popup show / dismiss
     */
    private boolean mIsHwPopShow = false; // 作业 show/dismiss
    /**
     * setPopShow writes only the flag of the current mType. onClick checks the other tabs' flags
     * so that tab clicks are ignored while another tab's popup is open.
     */
    private boolean mIsTestPopShow = false; // 考试 show/dismiss
    private boolean mIsPaperPopShow = false; // 试卷 show / dismiss
    private boolean mIsUpPopShow = false; // 本地上传 show / dismiss

    /**
     * 数据是否第一次加载
     */
    private boolean mIsLoadTest = true;

    /**
     * 标题按钮是否被点击
     */
    private boolean mIsHwSelected = false;
    /**
     * A true flag means the next click on that tab only dismisses; false means it opens the popup.
     * Homework starts false because it is the starting tab, and switching to a tab sets every
     * other tab's flag true. So tapping test from homework first only switches lists, and a second
     * tap opens the test popup.
     */
    private boolean mIsTestSelected = true;
    private boolean mIsPagerSelected = true;
    private boolean mIsUpLoadSelected = true;
    
    private LinearLayout mFootLoaderView;

    /**
     * 启动activity
     * @param context
     * @param subjectId
     * @param subjectName
     */
    public static void newIntent(Context context, int subjectId, String subjectName) {
        // The extra keys match what initDatas reads: subjectId, which defaults to 0 when absent,
        // and subjectName.
        Intent intent = new Intent(context, WrongQuestionActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("subjectName", subjectName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.wrong_question_activity);
        mRbHw = (Button) findViewById(R.id.rb_wrong_question_hw);
        mIvHw = (ImageView) findViewById(R.id.iv_wrong_question_hw);
        mRbTest = (Button) findViewById(R.id.rb_wrong_question_test);
        mIvTest = (ImageView) findViewById(R.id.iv_wrong_question_test);
        mRbPaper = (Button) findViewById(R.id.rb_wrong_question_paper);
        mIvPaper = (ImageView) findViewById(R.id.iv_wrong_question_paper);
        mRbUpload = (Button) findViewById(R.id.rb_wrong_question_upload);
        mIvUpload = (ImageView) findViewById(R.id.iv_wrong_question_upload);
        mTvHwTotal = (TextView) findViewById(R.id.tv_wrong_question_total);
        // The test views alias the homework views, so both tabs share one label and one list view
        // in this layout.
        mTvTestTotal = mTvHwTotal;
        mBackView = findViewById(R.id.view_back);
        mHwListView = (PullToRefreshListView) findViewById(R.id.lv_wrong_question);
        mTestListView = mHwListView;
        mFootLoaderView = (LinearLayout) findViewById(R.id.llayout_foot);
        // initDatas must come first: initEvents registers listeners on mPo and on both adapters,
        // which initDatas creates.
        initDatas();
        initEvents();
    }
    
    private void initEvents() {
        // The activity itself handles the four tab clicks in onClick.
        mRbHw.setOnClickListener(this);
        mRbTest.setOnClickListener(this);
        mRbPaper.setOnClickListener(this);
        mRbUpload.setOnClickListener(this);
        mPo.setOnWrongClickListener(new WrongQuestionPopup.OnWrongClickListener() {

            @Override
            public void onClick(int viewType,int classType, int dataType) {
                // The popup's choice is stored before the fetch, because getHwData reads mClasstype
                // and mDataType and getTestData reads mTestDateType (the test popup's only row, time).
                if (viewType == WrongQuestionPopup.TYPE_TEST) {
                    mTestDateType = classType;
                } else {
                    mClasstype = classType;
                    mDataType = dataType;
                }
                onWrongClick(viewType);
            }
        });
        // Homework rows and test rows both go through the same detail routing in turn2Activity.
        mHwAdatper.setOnItemClickListener(new OnItemClickListener<HwBean>() {

            @Override
            public void onItemClick(HwBean data, int position) {
                turn2Activity(data,position);
            }
        });
        mTestAdapter.setOnItemClickListener(new OnItemClickListener<HwBean>() {

            @Override
            public void onItemClick(HwBean data, int position) {
                turn2Activity(data,position);
            }
        });
        // mTestListView is the same view, so these calls register on one list view; each callback
        // branches on mType.
        mHwListView.setonRefreshListener(new OnRefresh());
        mTestListView.setonRefreshListener(new OnRefresh());
        mHwListView.setOnScrollListener(new OnScroll());
        mTestListView.setOnScrollListener(new OnScroll());
    }

    private void turn2Activity(HwBean data, int position) {
        // Picks the detail screen by row kind. HomeWorkType 2 with httype "1" opens
        // WrongCardActivity, HomeWorkType 2 with any other httype opens CardA, and any other
        // HomeWorkType opens WrongHwActivity. The id goes under "hid" for the two card screens but
        // under "id" for WrongHwActivity, which also receives the row position.
        Intent intent = null;
        if(data.HomeWorkType == 2){
            if("1".equals(data.httype)){
                intent = new Intent(WrongQuestionActivity.this,WrongCardActivity.class);
                intent.putExtra("hid",data.HwId+"");
                intent.putExtra("title",data.Title);
                intent.putExtra("autoScore",1);
                intent.putExtra("type",0);//查看正确答案为0
                intent.putExtra("flag","true");
                intent.putExtra("classType","2");//老师布置2   学生1
            }else{
                intent = new Intent(WrongQuestionActivity.this,CardA.class);
                intent.putExtra("hid",data.HwId+"");
                intent.putExtra("title",data.Title);
                intent.putExtra("autoScore",1);
                intent.putExtra("type",0);//查看正确答案为0
            }
        }else{
            intent = new Intent(WrongQuestionActivity.this,WrongHwActivity.class);
            intent.putExtra("id",data.HwId+"");
            intent.putExtra("title",data.Title);
            intent.putExtra("autoScore",1);
            intent.putExtra("position",position);
        }

        startActivity(intent);
    }

    /**
     * popup接口回调
     * @param viewType 点击的条目
     */
    protected void onWrongClick(int viewType) {
        // Tabs 1 and 2 drop the loaded rows, go back to page 1 and fetch with the filter stored by
        // the popup listener; the label reads 0 until the response sets the real total. Tabs 3 and
        // 4 have no list here, so choosing an option only closes the popup.
        switch (viewType) {
            case 1:
                mTvHwTotal.setText("0 个相关结果");
                mHwLists = mHwAdatper.getDatas();
                mHwLists.clear();
                mPageHwNo = 1;
                dissPopup(mPo, mIvHw);
                getHwData();
                break;
            
            case 2:
                mTvTestTotal.setText("0 个相关结果");
                mTestLists = mTestAdapter.getDatas();
                mTestLists.clear();
                mPageTestNo = 1;
                dissPopup(mPo, mIvTest);
                getTestData();
                break;
                
            case 3:
                dissPopup(mPo, mIvPaper);
                break;
                
            case 4:
                dissPopup(mPo, mIvUpload);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the launch extras and builds the popup on type 1 along with both adapters. It marks
     * homework as the current tab and starts the first homework fetch with page 1 and filter
     * values of 0. The test list is fetched later, on the first test tab click.
     */
    private void initDatas() {
        Intent intent = getIntent();
        mSubjectId = intent.getIntExtra("subjectId", 0);
        mSubjectName = intent.getStringExtra("subjectName");
        setTitle("错题本 · " + mSubjectName);
        mPo = new WrongQuestionPopup(this, 1);
        mRbHw.setSelected(true);
        mHwListView.setGone();
        mHwAdatper = new WrongListHwAdapter(this);
        mHwListView.setAdapter(mHwAdatper);
        mTestAdapter = new WrongListTestAdapter(this);
        getHwData();
    }

    /**
     * 显示popup
     * @param popup
     * @param v
     * @param imageView
     */
    private void showPopup(WrongQuestionPopup popup, View v, ImageView imageView) {
        popup.showAsDropDown(v);
        imageView.setSelected(true);
        // setPopShow writes the flag for mType, so mType must already hold the tab being opened or
        // closed.
        setPopShow(true);
        mBackView.setVisibility(View.VISIBLE);
    }

    /**
     * 让popup消失
     * @param popup
     * @param imageView
     */
    private void dissPopup(WrongQuestionPopup popup, ImageView imageView) {
        popup.dismiss();
        imageView.setSelected(false);
        setPopShow(false);
        mBackView.setVisibility(View.GONE);
    }

    /**
     * 设置PopShow
     * @param isShow 是否显示
     */
    private void setPopShow(boolean isShow) {
        // Only the current tab's flag changes; codes outside 1 to 4 are ignored.
        switch (mType) {
            case 1:
                mIsHwPopShow = isShow;
                break;
                
            case 2:
                mIsTestPopShow = isShow;
                break;
                
            case 3:
                mIsPaperPopShow = isShow;
                break;
                
            case 4:
                mIsUpPopShow = isShow;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A tab click is ignored, including super.onClick, while another tab's popup is open. A
        // click on the tab whose own popup is open passes the check and closes that popup through
        // onMenuClick. Handled tab clicks and all other views reach super.onClick after the
        // switch.
        switch (view.getId()) {
            case R.id.rb_wrong_question_hw:
                if (!mIsTestPopShow && !mIsPaperPopShow && !mIsUpPopShow) {
                    mHwListView.setAdapter(mHwAdatper);
                    mTvHwTotal.setText(mHwRaws + " 个相关结果");
                    mType = 1;
                    onMenuClick(mRbHw, mIvHw);
                    break;
                }
                return;
            
            case R.id.rb_wrong_question_test:
                if (!mIsHwPopShow && !mIsPaperPopShow && !mIsUpPopShow) {
                    if (mIsLoadTest) {
                        getTestData();
                    }
                    // Swapping the adapter on the shared list view shows the test rows. The label
                    // shows the last known total, which is 0 before any test response.
                    mTestListView.setAdapter(mTestAdapter);
                    mTvTestTotal.setText(mTestRaws + " 个相关结果");
                    mType = 2;
                    onMenuClick(mRbTest, mIvTest);
                    break;
                }
                return;
                
            case R.id.rb_wrong_question_paper:
                if (!mIsHwPopShow && !mIsTestPopShow && !mIsUpPopShow) {
                    mType = 3;
                    onMenuClick(mRbPaper, mIvPaper);
                    break;
                }
                return;
                
            case R.id.rb_wrong_question_upload:
                if (!mIsHwPopShow && !mIsPaperPopShow && !mIsTestPopShow) {
                    mType = 4;
                    onMenuClick(mRbUpload, mIvUpload);
                    break;
                }
                return;
    
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * 按钮被点击
     * @param rb 每个按钮(改变选中状态)
     * @param iv 每个指示符(改变指示符状态)
     */
    private void onMenuClick(Button rb, ImageView iv) {
        // All tab buttons are deselected, then rb is selected. The other three tabs' flags are set
        // true, and the tapped tab's flag toggles between dismissing and calling setType followed
        // by showPopup.
        selected(false);
        rb.setSelected(true);
        switch (mType) {
            case 1:
                mIsTestSelected = true;
                mIsPagerSelected = true;
                mIsUpLoadSelected = true;
                if (mIsHwSelected) {
                    mIsHwSelected = false;
                    dissPopup(mPo, iv);
                } else {
                    mIsHwSelected = true;
                    mPo.setType(mType);
                    showPopup(mPo, rb, iv);
                }
                break;
            
            case 2:
                mIsHwSelected = true;
                mIsPagerSelected = true;
                mIsUpLoadSelected = true;
                if (mIsTestSelected) {
                    mIsTestSelected = false;
                    dissPopup(mPo, iv);
                } else {
                    mIsTestSelected = true;
                    mPo.setType(mType);
                    showPopup(mPo, rb, iv);
                }
                break;
                
            case 3:
                mIsHwSelected = true;
                mIsTestSelected = true;
                mIsUpLoadSelected = true;
                if (mIsPagerSelected) {
                    mIsPagerSelected = false;
                    dissPopup(mPo, iv);
                } else {
                    mIsPagerSelected = true;
                    mPo.setType(mType);
                    showPopup(mPo, rb, iv);
                }
                break;
                
            case 4:
                mIsHwSelected = true;
                mIsTestSelected = true;
                mIsPagerSelected = true;
                if (mIsUpLoadSelected) {
                    mIsUpLoadSelected = false;
                    dissPopup(mPo, iv);
                } else {
                    mIsUpLoadSelected = true;
                    mPo.setType(mType);
                    showPopup(mPo, rb, iv);
                }
                break;
    
            default:
                break;
        }
    }

    /**
     * 显示或隐藏popup
     * @param dissmiss
     * @param rb
     * @param iv
     */
    private void showPop(boolean dissmiss, Button rb, ImageView iv) {
        if (dissmiss) {
            dissPopup(mPo, iv);
        } else {
            mPo.setType(mType);
            showPopup(mPo, rb, iv);
        }
    }

    private void selected(boolean selected) {
        mRbHw.setSelected(selected);
        mRbTest.setSelected(selected);
        mRbPaper.setSelected(selected);
        mRbUpload.setSelected(selected);
    }
    
    /*获取家庭作业错题列表*/
    private void getHwData() {
        // The progress dialog shown here is hidden by mHandler on both success and failure. The
        // query carries the global accounts and classid, the subject, the homework filter and the
        // page, and NetTaskBase posts its ResponseBody back as message 1.
        ProgressUtil.show(this, "");
        ClientParams clientParams = new ClientParams();
        clientParams.url = "/home/androidinterface/listStuCourHWErr.action";
        clientParams.params = "accounts="+ Const.accounts + "&classid=" + Const.classid + "&subjectid=" + mSubjectId + "&classtype=" + mClasstype + "&datetype=" + mDataType + "&page=" + mPageHwNo;
        clientParams.schoolUrl = Const.schoolUrl;
        // TypeToken keeps the List<HwBean> element type, which a plain List.class would lose to
        // erasure, so the rows are parsed as HwBean.
        Type hw = new TypeToken<List<HwBean>>() {}.getType();
        new NetTaskBase(mHandler.obtainMessage(1), clientParams, hw).execute();
    }
    
    /*获取试卷错题列表*/
    private void getTestData() {
        // Same as getHwData but for the test list: no classtype, the date filter mTestDateType,
        // page mPageTestNo, and reply message 2.
        ProgressUtil.show(this, "");
        ClientParams clientParams = new ClientParams();
        clientParams.url = "/home/androidinterface/listStuHWErrorAnswers.action";
        clientParams.params = "accounts="+ Const.accounts + "&classid=" + Const.classid + "&subjectid=" + mSubjectId + "&datetype=" + mTestDateType + "&page=" + mPageTestNo;
        clientParams.schoolUrl = Const.schoolUrl;
        Type hw = new TypeToken<List<HwBean>>() {}.getType();
        new NetTaskBase(mHandler.obtainMessage(2), clientParams, hw).execute();
    }
    
    //添加下拉刷新，上拉加载功能
    /*下拉刷新*/
    private class OnRefresh implements PullToRefreshListView.OnRefreshListener{

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts the current tab at page 1 and keeps its filter; tabs 3 and
            // 4 fetch nothing.
            switch (mType) {
                case 1:
                    mHwLists = mHwAdatper.getDatas();
                    mHwLists.clear();
                    mPageHwNo = 1;
                    getHwData();
                    break;
                
                case 2:
                    mTestLists = mTestAdapter.getDatas();
                    mTestLists.clear();
                    mPageTestNo = 1;
                    getTestData();
                    break;
            }
        }
    }

    /*上拉加载*/
    private class OnScroll implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires when scrolling stops with the last row visible. getCount counts the whole
            // list, so with 20 items, position 19 must be visible.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1){
                switch (mType) {
                    case 1:
                        // For example, at page 2 of 3 this loads page 3 and shows the footer; at
                        // page 3 of 3 the footer is hidden. mHandler hides the footer again when
                        // it appends rows.
                        if (mPageHwNo < mPageHwSum) {
                            mPageHwNo++;
                            getHwData();
                            mFootLoaderView.setVisibility(View.VISIBLE);
                        } else {
                            mFootLoaderView.setVisibility(View.GONE);
                        }
                        break;
                        
                    case 2:
                        if (mPageTestNo < mPageTestSum) {
                            mPageTestNo++;
                            getTestData();
                            mFootLoaderView.setVisibility(View.VISIBLE);
                        } else {
                            mFootLoaderView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Bound to the main looper so the results can update views. Every reply ends the
     * pull-to-refresh and hides the progress dialog, whatever its code.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ResponseBody data = (ResponseBody) msg.obj;
            switch (msg.what) {
                case 1:
                    mHwListView.onRefreshComplete();
                    ProgressUtil.hide();
                    // A response succeeds when its code equals Const.result. pageCount and
                    // totalRows then set the paging limit and the label.
                    if (Const.result.equals(data.base.code)) {
                        mPageHwSum = data.base.pageCount;
                        mHwRaws = data.base.totalRows;
                        mTvHwTotal.setText(mHwRaws + " 个相关结果");
                        List temp = data.baselist;
                        mHwLists = mHwAdatper.getDatas();
                        // If the adapter's list is non-empty, this page is appended after the rows
                        // already loaded; if it is empty, the response rows become its data.
                        if(mHwLists != null && mHwLists.size() > 0){
                            mHwLists.addAll(temp);
                            mFootLoaderView.setVisibility(View.GONE);
                            mHwAdatper.setDatas(mHwLists);
                        }else{
                            mHwAdatper.setDatas(temp);
                        }
                    } else {
                        // Any other code, "999" included, shows the server message as a toast, and
                        // the paging state is left unchanged.
                        if(data.base.code.equals("999")){
                            CommonUtil.showToast(WrongQuestionActivity.this, data.base.message);
                        }else{
                            CommonUtil.showToast(WrongQuestionActivity.this, data.base.message);
                        }
                       
                    }
                    break;
                    
                case 2:
                    mTestListView.onRefreshComplete();
                    ProgressUtil.hide();
                    if (Const.result.equals(data.base.code)) {
                        // Cleared only on success, so a failed first test load is retried on the
                        // next test tab click.
                        mIsLoadTest = false;
                        mPageTestSum = data.base.pageCount;
                        mTestRaws = data.base.totalRows;
                        mTvTestTotal.setText(mTestRaws + " 个相关结果");
                        List temp2 = data.baselist;
                        mTestLists = mTestAdapter.getDatas();
                        if(mTestLists != null && mTestLists.size() > 0){
                            mTestLists.addAll(temp2);
                            mFootLoaderView.setVisibility(View.GONE);
                            mTestAdapter.setDatas(mTestLists);
                        }else{
                            mTestAdapter.setDatas(temp2);
                        }
                    } else {
                        if(data.base.code.equals("999")){
                            CommonUtil.showToast(WrongQuestionActivity.this, data.base.message);
                        }else{
                            CommonUtil.showToast(WrongQuestionActivity.this, data.base.message);
                        }
                    }
                    break;
            }
        };
    };
}
