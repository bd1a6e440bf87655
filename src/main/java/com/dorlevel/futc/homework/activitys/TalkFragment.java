/*
 * Shows a course's discussion area: it loads posts from the server page by page into a ListView
 * and lets the user post a text note with at most one attachment, which can be a photo, gallery
 * picture, drawing, video or voice recording. Every request goes out through NetTaskBase with a
 * Message from mHandler, and that Handler handles the list pages (MSG_DATA) and the post results
 * (MSG_OK) on the main thread. The chosen attachment lives in mThreadImage and mType from the time
 * onActivityResult fills it until a successful post or the delete icon clears it. A shared boolean
 * under Keys.talkIsOpen, refreshed by the "talkIsOpen" broadcast, decides whether the compose
 * panel may open. Calls must run in this order: onAttach stores the activity, onCreateView
 * registers the receiver and finds the views, and onViewCreated builds the adapter and requests
 * page 1.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.adapter.mylesson.TalkAdapter;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.TalkBean;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.JsonUtil;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.view.PullToRefreshView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so that one switch in onClick serves every button, both preview
 * images, the panel backdrop and the footer hint text.
 */
public class TalkFragment extends Fragment implements View.OnClickListener
{
    /**
     * 当前页
     */
    private int mPageNo = 1;
    /**
     * 总页数
     */
    private int mPageSum = 0;
    /**
     * 总数量判断数量是不是已经请求完
     */
    private int mRows = 0;
    /**
     * 点击加载已经没有数据了，然后拉动刷新是否清空原来的数据。true:清除。false：不清除
     */
    private boolean mIsClear = false;
    /**
     * 加载是否显示Toast。
     */
    private boolean mShowToast = false;

    /**
     * A header pull on this view resets paging to page 1 and empties the list before it refetches.
     */
    private PullToRefreshView mRefreshView;
    private ListView mListView;
    /**
     * Owns the displayed rows; the code takes the list with getData, changes it in place and hands
     * it back with setData.
     */
    private TalkAdapter mAdapter;
    private PicturesUtil mPicturesUtil;

    /**
     * 课程Id（本fragmentid）
     */
    private String mCourseId;
    /**
     * 数据集合
     */
    private List<TalkBean> mLists;
    /**
     * Footer row added to the ListView; the scroll listener shows it at the bottom of the list,
     * and tapping its hint text loads the next page.
     */
    private LinearLayout mFootLoaderView;
    private TextView mFooterText;
    /**
     * Spinner that shows only while a footer-triggered load runs; a successful page response hides
     * it again.
     */
    private ProgressBar mFooterBar;
    /**
     * 底部容器
     */
    private FrameLayout mViewHideBottom;
    /**
     * 文本输入框
     */
    private EditText mEtTalk;

    /**
     * Opens the compose panel; its background, set in onCreateView and by the receiver, shows
     * whether posting is allowed.
     */
    private Button mBtnShow;

    /**
     * Send posts the note; the other four start capture or pick flows whose results come back in
     * onActivityResult.
     */
    private Button mBtnSend, mBtnVideo, mBtnAudio, mBtnPaint, mBtnPhoto;

    /**
     * Attachment preview; shown whenever mThreadImage holds a file and hidden once it is cleared
     * or posted.
     */
    private FrameLayout mPreView;

    /**
     * mIvPre opens the attachment in a viewer chosen by mType, and mIvDel discards it.
     */
    private ImageView mIvPre, mIvDel;
    /*发布得到的图片*/
    private ThreadImage mThreadImage = new ThreadImage();
    /**
     * 输入框里得到的东西的类别:1、图片，2、视频，3、语音
     */
    private int mType = 0;

    /**
     * Set in onAttach and nulled in onDetach; showToast checks it so a reply that arrives after
     * detach shows nothing.
     */
    private Activity mActivity;

    /**
     * key
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The course id travels in the arguments bundle under "courseId", and onViewCreated reads it
     * back from there.
     */
    public static TalkFragment newInstance(String id)
    {
        TalkFragment f = new TalkFragment();

        Bundle args = new Bundle();
        args.putString("courseId", id);
        f.setArguments(args);
        return f;
    }

    /**
     * Toast提示
     *
     * @param str 文本
     */
    private void showToast(String str)
    {
        if (mActivity != null)
        {
            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mAdapter != null)
        {
            // Only shuts the adapter down if onViewCreated got far enough to create it.
            mAdapter.closeDown();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (msgReceiver != null)
        {
            // Pairs with the registration in onCreateView; nulling the field afterwards keeps a
            // second onDestroyView from unregistering twice and lets a new view register a fresh
            // receiver.
            mActivity.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // clearFragmentsTag returns true here, so the support library's saved fragment state under
        // that key is dropped from the bundle and never restored; a subclass can override the hook
        // to keep it.
        if (outState != null && clearFragmentsTag())
        {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered per view, so the compose button tracks changes to the posting permission
        // while the view exists.
        msgReceiver = new MesssageReceiver();
        mActivity.registerReceiver(msgReceiver, new IntentFilter("talkIsOpen"));
        // Strips the same saved-fragment key from the incoming state, matching what
        // onSaveInstanceState removes.
        if (savedInstanceState != null && clearFragmentsTag())
        {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        View layoutView = inflater.inflate(R.layout.talk_fragment, container, false);
        mBtnShow = (Button) layoutView.findViewById(R.id.btn_talk_show_bottom);
        mListView = (ListView) layoutView.findViewById(R.id.refresh_lv_talk);
        mRefreshView = (PullToRefreshView) layoutView.findViewById(R.id.refresh_talk);
        /**底部容器**/
        mViewHideBottom = (FrameLayout) layoutView.findViewById(R.id.flayout_bottom);
        //输入框
        mEtTalk = (EditText) layoutView.findViewById(R.id.et_talk);
        //发送按钮
        mBtnSend = (Button) layoutView.findViewById(R.id.btn_talk_send);
        mBtnVideo = (Button) layoutView.findViewById(R.id.btn_talk_video);
        mBtnAudio = (Button) layoutView.findViewById(R.id.btn_talk_audio);
        mBtnPaint = (Button) layoutView.findViewById(R.id.btn_talk_paint);
        mBtnPhoto = (Button) layoutView.findViewById(R.id.btn_talk_photo);

        //图片预览
        mPreView = (FrameLayout) layoutView.findViewById(R.id.flayout_bottom_talk);
        mIvPre = (ImageView) layoutView.findViewById(R.id.pic_bottom_talk);
        mIvDel = (ImageView) layoutView.findViewById(R.id.ivOK_bottom_talk);

        // Inflated with no parent because onViewCreated attaches it as a ListView footer.
        mFootLoaderView = (LinearLayout) inflater.inflate(R.layout.foot, null);
        mFooterBar = (ProgressBar) mFootLoaderView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterText = (TextView) mFootLoaderView.findViewById(R.id.xlistview_footer_hint_textview);
        // Initial look of the compose button: blue with white text when posting is allowed, gray
        // otherwise; the receiver repeats the same choice on each broadcast.
        if (ShareData.getShareBooleanData(Keys.talkIsOpen))// true代表允许发言
        {
            mBtnShow.setBackgroundResource(R.drawable.selector_btn_blue);
            mBtnShow.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            mBtnShow.setBackgroundResource(R.drawable.shape_btn_gray);
        }
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && clearFragmentsTag())
        {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        mLists = new ArrayList<TalkBean>();
        mPicturesUtil = new PicturesUtil(mActivity);
        mAdapter = new TalkAdapter(mActivity);
        mFootLoaderView.setVisibility(View.GONE);
        mFooterBar.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require; it starts
        // hidden along with its spinner.
        mListView.addFooterView(mFootLoaderView);
        mListView.setAdapter(mAdapter);
        mCourseId = getArguments().getString("courseId");
        // Listeners are wired only after mAdapter exists, because the refresh listener reads the
        // adapter's list.
        initEvents();
        mPageNo = 1;//刷新当前页为第一页
        // First load of page 1; the handler takes mPageNo onward from here.
        getTalkListData();// 联网请求数据
    }


    /**
     * 联网请求交流区数据
     */
    private void getTalkListData()
    {
        // The progress dialog is hidden again in the MSG_DATA branch of mHandler, whether the
        // request succeeds or fails.
        ProgressUtil.show(mActivity, "");
        ClientParams cp = new ClientParams();
        cp.url = "/home/androidinterface/getTeamTalkInfo.action";
        // The page size is 10 rows.
        cp.params = "courseId=" + mCourseId + "&classId=" + Const.classid
                + "&pageNo=" + mPageNo + "&pageSize=" + 10;
        cp.schoolUrl = Const.WEB_URL;
        Type type1 = new TypeToken<List<TalkBean>>() {}.getType();
        // The TypeToken keeps the generic List<TalkBean> so the reply's baselist can be parsed as
        // a list; the reply comes back to mHandler as MSG_DATA.
        new NetTaskBase(mHandler.obtainMessage(MSG_DATA), cp, type1).execute();
    }

    private void initEvents()
    {
        mBtnSend.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
        mBtnAudio.setOnClickListener(this);
        mBtnPaint.setOnClickListener(this);
        mBtnPhoto.setOnClickListener(this);
        mBtnShow.setOnClickListener(this);
        mViewHideBottom.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mIvPre.setOnClickListener(this);
        mFooterText.setOnClickListener(this);
        // A pull refresh starts over: page 1, no earlier end-of-list state and no "没有了" toast,
        // with the current rows cleared first.
        mRefreshView.setOnHeaderRefreshListener(
                new PullToRefreshView.OnHeaderRefreshListener()
                {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view)
                    {
                        mPageNo = 1;//刷新当前页为第一页
                        mIsClear = false;//刷新时逻辑清除为false。
                        mShowToast = false;//刷新时不要显示Toast
                        // getData returns the adapter's own list, so clear() empties the adapter's
                        // rows in place before page 1 arrives.
                        mLists = mAdapter.getData();
                        mLists.clear();
                        getTalkListData();// 联网请求数据
                    }
                }
        );
        // 记录刷新显示时间
        mRefreshView.setLastUpdated(new Date().toLocaleString());

        // The footer appears only when the list comes to rest at its end, or when every row
        // already fits on screen.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // getCount includes the footer row, so with 10 posts the count is 11 and the
                    // footer shows once the last visible position reaches 10.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1)
                    {
                        mFootLoaderView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Any scrolling state other than idle hides the footer again.
                    mFootLoaderView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // When every row fits on screen no scroll reaches the end, so the footer is forced
                // visible to keep loading possible.
                if (totalItemCount <= visibleItemCount)
                {
                    mFootLoaderView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Created for every click but used only by the video, photo and audio branches, which
        // store it in Const.numMap under their request code.
        PictureInfo info = new PictureInfo();
        switch (v.getId())
        {
            case R.id.btn_talk_show_bottom:

                if (ShareData.getShareBooleanData(Keys.talkIsOpen))
                {
                    // Reopening the panel shows the preview again only if an attachment is still
                    // held.
                    if (TextUtils.isEmpty(mThreadImage.filePath))// 如果发表的内容里面没有附件
                    {
                        mPreView.setVisibility(View.GONE);
                    }
                    else
                    {
                        mPreView.setVisibility(View.VISIBLE);
                    }
                    mViewHideBottom.setVisibility(View.VISIBLE);
                }
                else
                {
                    CommonUtil.showToast(mActivity, "全班禁言中");
                    // With posting closed, the panel stays hidden and only a toast explains why.
                    break;
                }
                break;
            /**下标窗口主体(flayout_bottom)*/
            case R.id.flayout_bottom:
                // Tapping the backdrop hides the panel but keeps the typed text and the
                // attachment.
                mViewHideBottom.setVisibility(View.GONE);
                break;
            /*发送*/
            case R.id.btn_talk_send:
                String note = mEtTalk.getText().toString().trim();
                // A post needs text, an attachment, or both; the text is trimmed first, so
                // whitespace alone counts as empty.
                if (TextUtils.isEmpty(note) && TextUtils.isEmpty(mThreadImage.filePath))
                {
                    CommonUtil.showToast(mActivity, "还没有输入内容");
                    break;
                }
                if (CommonUtil.filterEmoji(note))
                {
                    CommonUtil.showToast(mActivity, "回复内容不能包含表情");
                    break;
                }
                // Without an attachment the post goes as a plain parameter string with type 0;
                // with one it goes through the map-based upload that carries the file.
                if (TextUtils.isEmpty(mThreadImage.filePath))
                {
                    mType = 0;
                    saveTalkListData(note, "");
                }
                else
                {
                    upLoadFileAnswer(note);//带附件的信息
                }
                break;
            /*录像*/
            case R.id.btn_talk_video:
                // onActivityResult ignores a null result Intent only when pictype is "2"; the
                // photo branch sets "1" so its result is handled even without an Intent.
                ShareData.setShareStringData("pictype",
                        "2");
                info.id = Integer.valueOf(mCourseId);
                // Key 3 routes the result for request code 100 to the video-recording branch of
                // onActivityResult.
                info.key = 3;
                Const.numMap.put(100, info);
                mPicturesUtil.getVideo(100);
                break;
            /*拍照*/
            case R.id.btn_talk_photo:
                ShareData.setShareStringData("pictype",
                        "1");
                info.id = Integer.valueOf(mCourseId);
                // Key 1 routes the result for request code 300 to the camera branch, which builds
                // the file path from info.url.
                info.key = 1;
                Const.numMap.put(300, info);
                mPicturesUtil.doPickPhotoAction(300);
                break;
            /*绘画*/
            case R.id.btn_talk_paint:
                ShareData.setShareStringData("pictype",
                        "2");
                Intent intent1 = new Intent(mActivity, ImageActivity.class);
                // Request code 400 is handled before the numMap lookup, so the drawing flow needs
                // no PictureInfo entry.
                startActivityForResult(intent1, 400);
                break;
            /*录音*/
            case R.id.btn_talk_audio:
                ShareData.setShareStringData("pictype",
                        "2");
                info.id = Integer.valueOf(mCourseId);
                // Key 5 selects the voice branch, which rebuilds the recording's path from the
                // same info.id passed to the recorder here.
                info.key = 5;
                Const.numMap.put(200, info);
                Intent intent = new Intent(mActivity,
                        WzzyLuYinActivity.class);
                intent.putExtra("id", info.id);
                startActivityForResult(intent, 200);
                break;
            /*图片预览*/
            case R.id.pic_bottom_talk:
                ShareData.setShareStringData("pictype",
                        "2");
                // Opens the held file with the viewer for its kind; mType 0, no attachment, does
                // nothing.
                switch (mType)
                {
                    case 1:
                        CommonUtil.pic(mThreadImage.filePath, mActivity);
                        break;
                    case 2:
                        CommonUtil.video(mThreadImage.filePath, mActivity, 1);
                        break;
                    case 3:
                        CommonUtil.audio(mActivity, mThreadImage.filePath);
                        break;
                }
                break;
            /*删除图片预览*/
            case R.id.ivOK_bottom_talk:
                // Clearing the path and name and setting mType back to 0 makes the send branch
                // treat the post as text only again.
                mThreadImage.filePath = "";
                mThreadImage.name = "";
                mPreView.setVisibility(View.GONE);
                mType = 0;
                break;
            /*点击加载数据*/
            case R.id.xlistview_footer_hint_textview:
                // A footer tap allows the "没有了" toast and requests whatever page mPageNo holds,
                // since the handler already moved it forward after the last page arrived.
                mShowToast = true;//点击加载时可以显示Toast
                mFooterBar.setVisibility(View.VISIBLE);
                getTalkListData();
                break;
            default:
                break;
        }
    }

    /**
     * 保存交流区信息(不带附件)
     *
     * @param note 回复内容
     */
    private void saveTalkListData(String note, String file)
    {
        // The note is encoded with CommonUtil.enCodeStr before it goes into the query string; pid
        // is always 0, and mType is 0 on this path.
        ProgressUtil.show(mActivity, "正在提交");
        ClientParams cp = new ClientParams();
        cp.url = "/home/androidinterface/saveTeamTalkInfo.action";
        cp.params = "courseId=" + mCourseId + "&classId=" + Const.classid + "&accounts=" + Const.accounts
                + "&userName=" + Const.username + "&type=" + mType + "&note=" + CommonUtil.enCodeStr(note) + "&file=" + file + "&pid=0";
        cp.schoolUrl = Const.WEB_URL;
        // Both save paths report back as MSG_OK and parse the reply as a plain ResponseBody.
        new NetTaskBase(mHandler.obtainMessage(MSG_OK), cp, ResponseBody.class).execute();
    }

    /**
     * 提交带图片的信息上传文件
     */
    private void upLoadFileAnswer(String note)
    {
        // Sends the fields as a form map instead of a query string, with the note not passed
        // through enCodeStr, and attaches mThreadImage as cp.list so its file goes with the
        // request.
        ProgressUtil.show(mActivity, "正在提交");
        ClientParams cp = new ClientParams();
        cp.url = "/home/androidinterface/saveTeamTalkInfo.action";
        cp.map.put("courseId", "" + mCourseId);
        cp.map.put("classId", "" + Const.classid);
        cp.map.put("accounts", Const.accounts);
        cp.map.put("userName", "" + Const.username);
        cp.map.put("type", "" + mType);
        cp.map.put("note", note);
        cp.map.put("pid", "0");
        if (TextUtils.isEmpty(mThreadImage.filePath))
        {
            cp.map.put("file", "");
            cp.list = null;
        }
        else
        {
            cp.list = mThreadImage;
        }
        cp.schoolUrl = Const.WEB_URL;
        // Logs the whole request object as JSON before it is sent.
        CommonUtil.log("tag", "请求数据++++++++++++++++++++=" + JsonUtil.createJsonString(cp));
        new NetTaskBase(mHandler.obtainMessage(MSG_OK), cp, ResponseBody.class).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result intents that carry no data are dropped only for the flows that set pictype to
        // "2"; a cancelled drawing, video or audio pick therefore leaves the state unchanged.
        if ("2".equals(ShareData.getShareStringData("pictype")) && data == null)
        {
            return;
        }
        // The drawing's file name arrives in the "filename" extra and is swapped for
        // CommonUtil.compressPic's result; the name is the part after the last slash, so
        // "/x/y/p.jpg" gives "p.jpg".
        if (requestCode == 400)// 绘画
        {
            mPreView.setVisibility(View.VISIBLE);
            mIvPre.setImageDrawable(null);
            mThreadImage.filePath = data.getStringExtra("filename");
            mThreadImage.filePath = CommonUtil.compressPic(mThreadImage.filePath);
            mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath
                    .lastIndexOf("/") + 1);
            mType = 1;
            mIvPre.setBackgroundDrawable(new BitmapDrawable(PicUtil
                    .compressPic(mThreadImage.filePath)));
            return;
        }
        // Every other request code needs the PictureInfo stored by onClick; if it is missing, the
        // result is reported as not added.
        PictureInfo info = Const.numMap.get(requestCode);
        if (info == null)
        {
            CommonUtil.showToast(mActivity, "没有添加成功");
            return;
        }
        CommonUtil.LogD("ExploreActivity", "拍照返回空的==" + info.key);
        // The preview is shown before the branch runs, so a branch that finds no file can leave it
        // visible with no image.
        mPreView.setVisibility(View.VISIBLE);
        switch (info.key)
        {
            /*拍照*/
            case 1:
                mIvPre.setImageDrawable(null);
                // The camera file is looked for under FileUtil.getPath() by the name stored in
                // info.url; an empty compressPic result means the picture is missing.
                mThreadImage.filePath = new File(FileUtil.getPath(), info.url).getAbsolutePath();
                if (!TextUtils.isEmpty(CommonUtil.compressPic(mThreadImage.filePath)))
                {
                    mThreadImage.filePath = CommonUtil.compressPic(mThreadImage.filePath);
                    mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath.lastIndexOf("/") + 1);
                    mType = 1;
                    mIvPre.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mThreadImage.filePath)));

                }
                else
                {
                    CommonUtil.showToast(mActivity, "该图片不存在");
                }

                break;
            /*相册*/
            case 2:
                // Mode 1 resolves the picked content Uri as an image; the video branch below uses
                // mode 2.
                String filep = AbsolutePathUtil.getAbsoluteImagePath(mActivity,
                        data.getData(), 1);
                if (CommonUtil.isBlank(filep))
                {
                    CommonUtil.showToast(mActivity, "该图片不存在");
                    // The entry is removed on this early return as well, so a later result with
                    // the same code starts clean.
                    Const.numMap.remove(requestCode);
                    return;
                }
                mIvPre.setImageDrawable(null);
                mThreadImage.filePath = filep;
                mThreadImage.filePath = CommonUtil.compressPic(mThreadImage.filePath);
                mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath
                        .lastIndexOf("/") + 1);
                mType = 1;
                mIvPre.setBackgroundDrawable(new BitmapDrawable(PicUtil
                        .compressPic(mThreadImage.filePath)));
                break;
            /*录像*/
            case 3:
                String videoPath = CommonUtil.getAbsoluteVideoPath(mActivity,
                        data.getData());
                if (!CommonUtil.isBlank(videoPath))
                {
                    // The value returned by FileUtil.getExtensionName is what gets stored as the
                    // file path and sent.
                    mThreadImage.filePath = FileUtil.getExtensionName(videoPath);
                    mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath
                            .lastIndexOf("/") + 1);
                    mType = 2;
                    // Kind 1 asks for a mini thumbnail, which is then cut down to 200×200 as the
                    // preview background with a play icon drawn over it.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mThreadImage.filePath, 1);
                    // 生成缩略图作为预览背景
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    mIvPre.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    mIvPre.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                }
                break;
            /*视频*/
            case 4:
                String filev = AbsolutePathUtil.getAbsoluteImagePath(mActivity,
                        data.getData(), 2);
                if (CommonUtil.isBlank(filev))
                {
                    CommonUtil.showToast(mActivity, "该视频不存在");
                    Const.numMap.remove(requestCode);
                    return;
                }
                mThreadImage.filePath = filev;
                mThreadImage.filePath = FileUtil.getExtensionName(mThreadImage.filePath);
                mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath
                        .lastIndexOf("/") + 1);
                mType = 2;
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mThreadImage.filePath, 1);
                // 生成缩略图作为预览背景
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                mIvPre.setBackgroundDrawable(new BitmapDrawable(bitmap));
                mIvPre.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            case 5:// 语音
                // A recording that was not completed with RESULT_OK hides the preview and keeps
                // whatever attachment was held before.
                if (resultCode != Activity.RESULT_OK)
                {
                    mPreView.setVisibility(View.GONE);
                    return;
                }
                mIvPre.setImageDrawable(null);
                // The recorder's file is found by convention from the course id, so id 12 gives
                // CACHE_LESSON + "/luyin_12.mp3".
                String path = CacheConstant.CACHE_LESSON + "/luyin_" + info.id + ".mp3";
                if (CommonUtil.isBlank(path))
                {
                    break;
                }
                mThreadImage.filePath = FileUtil.getExtensionName(path);
                mThreadImage.name = mThreadImage.filePath.substring(mThreadImage.filePath
                        .lastIndexOf("/") + 1);
                mType = 3;
                mIvPre.setBackgroundResource(R.drawable.luyinunbegin);
                break;
        }
        // Each handled request code drops its PictureInfo so it cannot be reused by a later
        // result.
        Const.numMap.remove(requestCode);
    }

    /**
     * Hook for subclasses; returning true makes the three lifecycle methods remove the
     * saved-fragment key.
     */
    protected boolean clearFragmentsTag()
    {
        return true;
    }

    MesssageReceiver msgReceiver;

    private class MesssageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast carries no value that is read; the receiver re-reads the shared flag
            // and restyles the button only while its view exists.
            if (intent.getAction().equals("talkIsOpen"))
            {
                if (mBtnShow != null)
                {
                    if (ShareData.getShareBooleanData(Keys.talkIsOpen))
                    {
                        mBtnShow.setBackgroundResource(R.drawable.selector_btn_blue);
                        mBtnShow.setTextColor(getResources().getColor(R.color.white));
                    }
                    else
                    {
                        mBtnShow.setBackgroundResource(R.drawable.shape_btn_gray);
                    }
                }
            }
        }

    }

    /**
     * Message codes that tell the page-list replies apart from the post replies in mHandler.
     */
    private final int MSG_DATA = 0x1e, MSG_OK = 0x1f;

    /**
     * Bound to the main Looper so the replies from NetTaskBase can touch views; every message is
     * expected to carry a ResponseBody in obj.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            ResponseBody resp = (ResponseBody) msg.obj;
            switch (msg.what)
            {
                case MSG_DATA:
                    // The header is told the refresh ended on every list reply, including footer
                    // loads and errors.
                    mRefreshView.onHeaderRefreshComplete("更新于:"
                            + new Date().toLocaleString());
                    ProgressUtil.hide();
                    // Only code "200" changes the list; any other code just shows the server's
                    // message.
                    if (resp.base.code.equals("200"))
                    {
                        mFooterBar.setVisibility(View.GONE);
                        mFootLoaderView.setVisibility(View.GONE);
                        mPageSum = resp.base.pageCount;//拿到总页数
                        // The list from this reply becomes the new rows, or the rows that replace
                        // the list when there is one page.
                        List<TalkBean> list = (List<TalkBean>) resp.baselist;
                        // The number of rows on the page just received.
                        mRows = list.size();//判断是否请求够了数据，如果没有请求够10条数据，说明已经加载玩所有


                        // Paging works like this. Page size is 10. Any page before the last
                        // advances mPageNo. On the last page the number stays put,
                        // so the footer can ask for it again. Example: pageCount 3, and page 3
                        // returns 4 rows. The first time, mIsClear becomes true and the 4 rows are
                        // appended. The next footer tap fetches page 3 again, shows "没有了" and
                        // drops those 4 rows, so nothing is listed twice.
                        if (mPageNo >= mPageSum)
                        {
                            //当前页数大于总页数。把请求的当前页数，赋值为总页数
                            mPageNo = mPageSum;
                        }
                        //然后就控制listview加载的总条数就等于总页数乘以每页显示的最大条数(加载+10)
                        if (mPageNo == mPageSum)
                        {
                            // If there is only one page, the whole list is replaced rather than
                            // appended. The return skips the merge below, so mIsClear is left
                            // unchanged.
                            if (mPageNo == 1)
                            {
                                // With a single page the rows replace the list outright, so a
                                // repeated footer tap shows the same rows again instead of adding
                                // them twice.
                                if (mShowToast)
                                    showToast("没有了");
                                mAdapter.setData(list);
                                return;
                            }
                            if (mIsClear)
                            {
                                showToast("没有了");
                                list.clear();
                            }
                            else
                            {
                                mIsClear = true;
                            }

                        }
                        else
                        {
                            // Before the last page, a successful reply moves to the next page, so
                            // pageCount 3 with mPageNo 1 leaves 2 for the next footer tap.
                            mPageNo++;
                        }
                        // New rows are appended to the adapter's own list and the same list is set
                        // back so the adapter redraws.
                        mLists = mAdapter.getData();
                        mLists.addAll(list);
                        mAdapter.setData(mLists);
                    }
                    else if (resp.base.code.equals("999"))
                    {
                        showToast(resp.base.message);
                    }
                    else
                    {
                        showToast(resp.base.message);
                    }
                    break;

                case MSG_OK:// 提交交流信息
                    ProgressUtil.hide();
                    // A successful post resets the compose state, closes the panel and reloads
                    // from page 1 so the new post shows.
                    if (resp.base.code.equals("200"))
                    {
                        showToast("提交成功");
                        // Clearing the end-of-list and toast flags makes the reload start paging
                        // fresh, the same as a pull refresh.
                        mIsClear = false;
                        mShowToast = false;
                        mEtTalk.setText("");
                        mThreadImage.filePath = "";
                        mThreadImage.name = "";
                        mType = 0;
                        mPreView.setVisibility(View.GONE);
                        mViewHideBottom.setVisibility(View.GONE);

                        //重新加载数据
                        mPageNo = 1;
                        mLists = mAdapter.getData();
                        mLists.clear();
                        // Adds the footer back only if the list has none, then sets the adapter
                        // again before page 1 is requested.
                        if (mListView.getFooterViewsCount() == 0) mListView.addFooterView(mFootLoaderView);
                        mListView.setAdapter(mAdapter);
                        getTalkListData();
                    }
                    else if (resp.base.code.equals("999"))
                    {
                        showToast(resp.base.message);
                    }
                    else
                    {
                        showToast(resp.base.message);
                    }
                    break;
            }
        }
    };

}
