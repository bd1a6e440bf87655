/*
 * Runs the classroom exploration question screen: it loads one question, shows its text or image,
 * lets the student answer with text plus up to five pictures, one video or one recording, and
 * later shows the submitted answer, a peer's answer to review, or the comment received. Data comes
 * from the school server through NetTaskBase (replies to handler), from a per-question cache in
 * UserUtil, or from PicInfo objects in Const.info and Const.mapE. Media moves through
 * Download2Task or FTPUtil transfers that report back to myHandler and progressHandler.
 * MesssageReceiver turns broadcast codes into peer review, quick-answer (抢答) and batch-data
 * actions, and the activity sends its own socket messages as broadcasts. The fields item, flag,
 * key, key1, file, mImgFile1, picpath and listfilename are shared by all these paths. initView
 * binds every view and registers the receiver, so nothing that touches views may run before it.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.ExploreItem;
import com.dorlevel.futc.homework.model.mylesson.IaInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.MutualInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo1;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.paint.FingerFragment;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.paint.TuyaFragment;
import com.dorlevel.futc.homework.socket.SendMsg;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.Cbox;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;
import com.dorlevel.futc.homework.view.CustomScrollView;
import com.dorlevel.futc.homework.view.LimitNumEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 课堂探究Activity
 */
@SuppressLint({"SimpleDateFormat","HandlerLeak"})
public class ExploreActivity1 extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, LimitNumEditText.OnTextCountChangeListener {
    /** 标题控件 */
    private TextView title;
    /** 标题内容 */
    private TextView content;
    // Shows the question image when item.cii.upFileName (or PicInfo.filename) is set; a click
    // opens the local copy held in fagFile.
    private ImageView ivImage;
    // Row of the three Cbox choices below; it is hidden whenever an answer is submitted, redone or
    // a review starts.
    private LinearLayout mRg;
    // mRb1 to mRb3 behave as one exclusive group through onBottomRadioClick, which sends the
    // chosen index 0, 1 or 2 via select().
    private Cbox mRb1;
    private Cbox mRb2;
    private Cbox mRb3;
    /** 输入内容控件 */
    private EditText et;
    /** 图片 */
    private ImageView pic;
    /** 确认 */
    private ImageView ivOK;
    /** 视频 */
    private ImageView video;
    /** 录音 */
    private ImageView sound_recording;
    /** 拍照 */
    private ImageView photograph;
    /** 键盘 */
    private ImageView word;
    /** 手绘 */
    private ImageView image;
    /** 上传 多媒体控件 */
    private ImageView btn1;
    /** 多媒体提交控件组 */
    private View media;
    /** 提交 */
    private Button btn_submit;
    /** 抢答开始 */
    private Button but_qd;
    /** 下载多媒体按钮 */
    private ImageView iv1;
    /** 图片进度条显示控件 */
    private ProgressBar bar1;
    /** 图片下载进度显示 */
    private TextView barText1;
    /** 标题单图进度条显示控件 */
    private ProgressBar bar3;
    /** 标题下载进度显示 */
    private TextView barText3;
    // Input for the peer-review comment; its character count is mirrored into mEtAnswerNum through
    // onTextCountChange.
    private LimitNumEditText et_answer;
    private ImageView iv;
    /** 答案内容 */
    private TextView content2;
    // lay_img holds removable thumbnails of pictures picked for the pending answer and is rebuilt
    // by addPicItem; exhibitionPic holds thumbnails of an already submitted answer's pictures.
    private LinearLayout lay_img;
    private LinearLayout exhibitionPic;
    private ImageView exhibitionpic_img;
    /** 答案提交时间 */
    private TextView time;
    // level is the rating the student gives in review mode and is multiplied by 10 before sending;
    // level1 shows the score received, divided by 10.
    private RatingBar level;
    private RatingBar level1;
    private TextView mEtAnswerNum;
    // Scroll view that gets a forbidden rectangle over the drawing frame, with frameTop as offset,
    // so strokes in the drawing fragments are not taken as scrolling.
    private CustomScrollView scroll;
    // view2 is the submitted-answer section shown for flag 2 and 3; view3 and view4 appear only in
    // review mode; view5 shows a received comment.
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private RadioButton group1;
    private RadioButton group2;
    // Underline drawn under the selected drawing tab; its bounds are set in initView because
    // setCompoundDrawables needs a drawable with bounds.
    private Drawable drawable;
    private TextView tv7;
    private View frame;
    // Peer-review task taken from code 014 or from Const.mapMutual; the mutual click, saveValue2
    // and hupingAnswer all read it.
    private MutualInfo mMutualInfo;
    // Expand state of the media option buttons: 2 means collapsed, 1 expanded; btn1 flips it and
    // successful() and setValue reset it to 2.
    private int type = 2;
    // Question id from the "id" extra; several paths run Integer.parseInt on it, and it is the
    // suffix of the cache version key and the key of ShareData flags.
    private String mId;
    // PicInfo question set from Const.info or code 024; data1 skips caching when it has the same
    // issueid as the current question.
    private PicInfo data;
    // Version from the intent, compared with the stored version to decide between refetching and
    // using the cached question.
    private int versionNumber;
    // Becomes 2 once the question has an image; only then does the expanded option panel show the
    // hand-draw button, which edits that image.
    private int mediaKind = 1;

    private void log(String msg) {
        CommonUtil.log(ExploreActivity1.class, msg);
    }

    private void toast(String str) {
        CommonUtil.showToast(this, str);
    }

    // Receives NetTaskBase replies; msg.obj is cast to ResponseBody in every case, and what 1
    // (getValue), 3 (saveValueContent) and 4 (saveValue2) match the messages obtained by those
    // requests.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseBody body = (ResponseBody) msg.obj;
            switch (msg.what) {
                case 1:
                    log("获取试题成功");
                    ProgressUtil.hide();
                    // On success the current versionNumber is stored under
                    // "hwversion_<classid>_<accounts>_<mId>", so a later open with the same
                    // version uses the cache; e.g. stored 2, intent 3 fetches, after which 3 is
                    // stored and the next open with 3 skips the fetch.
                    if (Const.result.equals(body.base.code)) {
                        ShareData.setShareIntData("hwversion_" + Const.classid
                                + "_" + Const.accounts + "_" + mId,
                                versionNumber);
                        item = (ExploreItem) body;
                        if (item != null) {
                            UserUtil.addMutualItem(ExploreActivity1.this, item);
                        }
                        setValue();
                    } else if (body.base.code.equals("999")) {
                        item = UserUtil.getMutualItem(ExploreActivity1.this,
                                mId);
                        if (item != null) {
                            setValue();
                        }
                        toast(body.base.message);
                    } else {
                        toast(body.base.message);
                    }
                    break;
                // The upload result is acted on only when logined, the connection snapshot taken
                // in saveValue, is false.
                case 2:
                    // 文件上传结果
                    LogUtil.saveUpLoad("文件上传完成，结果为" + body.base.code + "---文件："
                            + answerInfo.answerType + "---socket是否连接："
                            + logined);
                    if (body.base.code.equals("200")) {
                        if (!logined) {
                            ProgressUtil.hide();
                            toast("提交成功");
                            // item.ia must point at the new answer before data1, because data1
                            // writes the display fields into item.ia and caches item.
                            item.ia = answerInfo;
                            data1();
                        }
                    } else {
                        if (!logined) {
                            ProgressUtil.hide();
                            toast(body.base.message);
                        }

                    }
                    break;
                case 3:
                    ProgressUtil.hide();
                    if (body.base.code.equals("200")) {
                        log("文本答案提交成功，文本答案开始提交socket");
                        // After the text is saved over HTTP, code 018 is broadcast with the
                        // encoded text and an empty file name; the 019 branch of MesssageReceiver
                        // is where file uploads and the switch to the submitted view happen.
                        answer(mStr, "");
                    } else {
                        LogUtil.saveUpLoad("课上，探究文本答案提交失败code= "
                                + body.base.code + "，文本名" + file.name
                                + "，是否有文件："
                                + answerInfo.answerType
                                + "，message= " + body.base.message);
                        ProgressUtil.hide();
                        log("文本答案提交失败，是否有文件："
                                + answerInfo.answerType
                                + "，message= " + body.base.message);
                        toast("提交失败");

                    }
                    break;
                // A successful HTTP save of the review score is followed by the 016 broadcast with
                // the same comment and score; the progress dialog stays up until the 017 branch
                // hides it, and only failure hides it here.
                case 4:
                    if (body.base.code.equals("200")) {
                        hupingAnswer(huPingAnswer, huPintPingFen);
                        log("196提交互评答案，云端提交成功！");
                    } else {
                        ProgressUtil.hide();
                        log("199提交互评答案，云端提交失败！");
                        toast("互评提交失败!");

                        LogUtil.saveUpLoad("课上，探究“互评”答案提交失败code="
                                + body.base.code + "，互评answer："
                                + huPingAnswer + "，评分："
                                + huPintPingFen);


                    }
                    break;
                default:
                    break;
            }

        };
    };
    // Local path of the question image, set by download(..., 1) or message 10; while blank, clicks
    // on ivImage and on the hand-draw button do nothing.
    private String fagFile = "";
    // Receives transfer outcomes; every what except 11 must carry a non-blank String in obj or it
    // ends with a 下载失败 toast, which is why download and upload send "1" as obj.
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 11 && CommonUtil.isBlank((String) msg.obj)) {
                toast("下载失败");
                return;
            }
            switch (msg.what) {
                case 2:
                    // obj is a path or one of the sentinels: "-1" and "-2" only toast, "-3" skips
                    // the assignment silently, and any other value becomes mImgFile1; e.g.
                    // "/x/y/a.mp4" gives the name "a.mp4".
                    if (((String) msg.obj).equals("-1")) {
                        toast("文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        toast("请打开SD卡..");
                    } else if (!((String) msg.obj).equals("-3")) {
                        mImgFile1.filePath = (String) msg.obj;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                        iv1.setEnabled(true);
                    }
                    bar1.setVisibility(View.GONE);
                    barText1.setVisibility(View.GONE);
                    break;
                // Percent update from a download task; it is shown only when arg2 is 1.
                case 22:
                    if (msg.arg2 == 1) {
                        barText1.setText(msg.arg1 + "%");
                    }
                    break;
                case 1:
                    if (((String) msg.obj).equals("-1")) {
                        toast("文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        toast("请打开SD卡..");
                    } else if (!((String) msg.obj).equals("-3")) {
                        mImgFile1.filePath = (String) msg.obj;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        iv1.setImageDrawable(null);
                        iv1.setEnabled(true);
                    }
                    bar1.setVisibility(View.GONE);
                    barText1.setVisibility(View.GONE);
                    break;
                // Outcome of an FTP upload: arg1 1 reports success, arg1 2 falls back to
                // upLoadFileAnswer; since upload runs once per file, each failed file triggers its
                // own fallback.
                case 8:
                    ProgressUtil.hide();
                    switch (msg.arg1) {
                        case 1:
                            log("文件答案FTP提交成功");
                            toast("提交成功");
                            break;
                        case 2:
                            log("文件答案FTP提交失败，开始HTTP提交");
                            log("此处调用了upLoadFileAnswer方法222222222222");
                            upLoadFileAnswer();
                            break;
                        default:
                            break;
                    }
                    break;
                // Result of download(): arg1 1 success or 2 failure, arg2 echoes n, where 0 is
                // answer media already stored in mImgFile1 and drawn on iv1 according to key1, and
                // 1 is the question image drawn from fagFile.
                case 9:
                    if (msg.arg1 == 1) {//文件下载
                        if (msg.arg2 == 0) {
                            bar1.setVisibility(View.GONE);
                            barText1.setVisibility(View.GONE);
                            switch (key1) {
                                case 1:
                                    log("触发的是这里666666");
                                    iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
                                    break;
                                case 2:
                                    // Video preview is a MINI_KIND frame cropped to 200 by 200
                                    // pixels, with the play icon on top.
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
                                            MediaStore.Images.Thumbnails.MINI_KIND);
                                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                                    iv1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                                    break;
                                case 3:
                                    iv1.setBackgroundResource(R.drawable.ic_launcher);
                                    break;
                                default:
                                    break;
                            }
                            iv1.setEnabled(true);
                        } else if (msg.arg2 == 1) {//图片下载
                            bar3.setVisibility(View.GONE);
                            barText3.setVisibility(View.GONE);
                            // Question image is decoded from fagFile with 0, 0 passed as the size
                            // arguments of readBitmapAutoSize.
                            BitmapDrawable drawable = new BitmapDrawable(CommonUtil.readBitmapAutoSize(fagFile, 0, 0));
                            ivImage.setImageDrawable(drawable);
                        }
                    } else if (msg.arg1 == 2) {//下载失败
                        if (msg.arg2 == 0) {
                            bar1.setVisibility(View.GONE);
                            barText1.setVisibility(View.GONE);
                            toast("文件下载失败！");
                            log("FTP下载互评文件失败。。。。");
                        } else {
                            // A failed question-image download retries through getPic, which loads
                            // the first image src found in the question HTML.
                            getPic();
                        }
                    }
                    break;
                // From LoadImageTask in getPic: obj is the image source, and its part after the
                // last "/" is joined to FileUtil.getPath(); e.g. ".../img/q1.png" gives getPath()
                // + "/q1.png".
                case 10:
                    String str0 = (String) msg.obj;
                    log("297= " + str0);
                    String str = str0.substring(str0.lastIndexOf("/") + 1);
                    fagFile = FileUtil.getPath() + "/" + str;
                    log("299= " + fagFile);
                    bar3.setVisibility(View.GONE);
                    barText3.setVisibility(View.GONE);
                    break;
                // From downF: arg1 is the media type and arg2 the route; 0 means the FTP copy
                // exists and obj is its local name, 1 means HTTP from upFileName, other values
                // mean HTTP from the server path. This case skips the blank guard so that a blank
                // path can reach the failure reset below.
                case 11:
                    log(msg.arg2 + "，" + (String) msg.obj + "，" + msg.arg1);
                    if (msg.arg2 == 0) {
                        if (msg.arg1 == 1) {
                            pic((String) msg.obj);
                        } else {
                            vedio((String) msg.obj, msg.arg1);
                        }
                    } else if (msg.arg2 == 1) {
                        load((String) msg.obj, msg.arg1);
                    } else {
                        if (CommonUtil.isBlank((String) msg.obj)) {
                            toast("下载失败");
                            mImgFile1 = new ThreadImage();
                            key1 = 0;
                            iv1.setVisibility(View.GONE);
                            bar1.setVisibility(View.GONE);
                            barText1.setVisibility(View.GONE);
                        } else {
                            load((String) msg.obj, msg.arg1);
                        }
                    }

                    break;
                default:
                    break;
            }
        };
    };
    // Download percentages: what 1 updates barText1 for answer media, what 2 updates barText3 for
    // the question image; obj is a long sent through String.valueOf.
    private Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    barText1.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
                    break;
                case 2:
                    barText3.setText(Long.valueOf(String.valueOf(msg.obj)) + "%");
                    break;
                default:
                    break;
            }
        }
    };
    // Review score and comment kept between saveValue2 and handler case 4 so the 016 broadcast
    // repeats them; the score is rating times 10, so 3.5 stars become 35.
    int huPintPingFen;
    String huPingAnswer;
    /** 多媒体文件 */
    private ThreadImage file = new ThreadImage();
    // Media of the displayed answer, own or peer's, which the iv1 click opens according to key1.
    private ThreadImage mImgFile1 = new ThreadImage();
    // Type of the pending media as set in onActivityResult: 0 none, 1 picture, 2 video, 3
    // recording; it is sent as type over HTTP and filetype in 018.
    private int key = 0;
    // Type of the displayed answer's media, same values as key; it selects the viewer on iv1 click
    // and the preview in message 9.
    private int key1 = 0;
    private PicturesUtil mPicturesUtil;
    // Answer text after trimming, bracket spacing and CommonUtil.enCodeStr; handler case 3
    // broadcasts this same value.
    String mStr;
    // Context extras from the intent; quit() passes courseid, partid, subjectid and p_type back to
    // InterMainInfoActivity when partid is above 0.
    private String courseid;
    private int partid;
    private int p_type;
    private int subjectid;
    private int isqiangda;
    // Keeps the three Cbox views exclusive by setting selection by hand, then broadcasts the
    // index; e.g. tapping rb2 selects only rb2 and sends state 1.
    Cbox.OnMyCheckBoxClickListener onBottomRadioClick = new Cbox.OnMyCheckBoxClickListener() {
        @Override
        public void onMyCheckBoxClick(View v) {
            switch (v.getId()) {
                case R.id.rb1:
                    mRb1.setSelected(true);
                    mRb2.setSelected(false);
                    mRb3.setSelected(false);
                    select(0);
                    break;
                case R.id.rb2:
                    mRb2.setSelected(true);
                    mRb1.setSelected(false);
                    mRb3.setSelected(false);
                    select(1);
                    break;
                case R.id.rb3:
                    mRb3.setSelected(true);
                    mRb2.setSelected(false);
                    mRb1.setSelected(false);
                    select(2);
                    break;
                default:
                    break;
            }
        }
    };
    // frameTop is the scroll view's window y recorded on focus; frameTopTag lets the forbidden
    // rectangle be measured once per opening of the drawing panel.
    private int frameTop = 0;
    private boolean frameTopTag = true;
    // Drawing fragments hosted in R.id.frame, created lazily by fragment(1) and removed and nulled
    // by fragment(2).
    private FingerFragment finger;
    private TuyaFragment tuya;
    /** 答案提交的请求参数 */
    private IaInfo answerInfo = new IaInfo();
    ConfirmPopupWindow dialog;
    // Reads the launch extras, records subject and entry context, prepares the image getter, and
    // builds the screen through initView.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.explore1);
        ShareData.setShareBooleanData("isStop", false);
        setTitle(R.string.explore);
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        courseid = intent.getStringExtra("courseid");
        partid = intent.getIntExtra("partid", 0);
        subjectid = intent.getIntExtra("subjectid", 0);
        // A subjectid of 0, which is also the default when the extra is absent, leaves the subject
        // label unset.
        if (subjectid != 0) {
            setSubject(CommonUtil.getSubjectName(subjectid));
        }
        p_type = intent.getIntExtra("p_type", 0);
        isqiangda = intent.getIntExtra("isqiangda", 0);
        // Shared AsyncImageGetter passed to every TextTask that renders question or answer HTML.
        getter = new AsyncImageGetter(this);
        getter.setInterrpution(true);

        // A positive partid marks entry from class interaction; it also makes quit() reopen
        // InterMainInfoActivity.
        if (partid > 0) {
            setCurrentActivity(this);
            Const.keyA = 1;
        }

        // Activity.runOnUiThread runs the Runnable at once when called on the UI thread, so
        // initView completes inside onCreate.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initView();
            }
        });

    }

    // Handles broadcasts with action "action_activity_receive_message", each carrying a code and a
    // JSON body; a null code is ignored. Registered without a Handler, it runs on the main thread,
    // so it updates views directly.
    private class MesssageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "action_activity_receive_message")) {
                String code = intent.getStringExtra("intent_name_receive_code");
                if(code == null){
                    return ;
                }
                String json = intent
                        .getStringExtra("intent_name_receive_json");
                // A review task is shown as an entry point only when its issueid matches the
                // question on screen; 0 passed to setView is the value of View.VISIBLE.
                if (code.equals("014")) {// 互评的消息
                    log("互评JSON：" + json);
                    mMutualInfo = CommonUtil.gson.fromJson(
                            json, MutualInfo.class);
                    if (item.cii.id == mMutualInfo.issueid) {
                        setView(0);
                    }
                } else if (code.equals("017")) {
                    ResultInfo result = CommonUtil.gson.fromJson(json, ResultInfo.class);
                    if(result.result == 1){
                        ProgressUtil.hide();
                        Const.mapMutual.remove(mMutualInfo.issueid);
                        et_answer.setEnabled(false);
                        level.setEnabled(false);
                        btn_submit.setVisibility(View.INVISIBLE);
                        Intent back = getIntent();
                        int position = back.getIntExtra("position", 0);
                        back.putExtra("position", position);
                        ExploreActivity1.this.setResult(RESULT_OK,back);
                        toast("提交成功!");
                        if (Const.mapMutual1.get("" + item.cii.id) != null) {// 已经评论过
                            show1();
                        }
                    } else{
                        ProgressUtil.hide();
                        toast("提交失败!");
                    }

                } else if (code.equals("019")) {
                    ResultInfo result = CommonUtil.gson.fromJson(json, ResultInfo.class);
                    if(result.result == 1){
                        // 提交文件内容
                        if (answerInfo.answerType != 0) {
                            log("文本答案socket提交成功，有文件，开始提交FTP");
                            toast("提交成功");
                            // FTP上传文件 图片最多上传5张
                            if (answerInfo.answerType != 1) {
                                upload(answerInfo.filePath1);
                            }
                            for (int i = 0; i < picpath.size(); i++) {
                                upload(picpath.get(i));
                            }
                        } else {
                            log("文本答案socket提交成功，没有文件。。。");
                        }
                        item.ia = answerInfo;
                        data1();
                        ProgressUtil.hide();
                        toast("提交成功!");
                    } else {
                        if (answerInfo.answerType != 0) {
                            upLoadFileAnswer();
                        }
                        item.ia = answerInfo;
                        data1();
                        ProgressUtil.hide();
                        toast("提交成功!");
                    }
                } else if (code.equals("020")) {// 批量下发数据
				    SendMsg.answer1(ExploreActivity1.this, "021");

                    LessonItem items = CommonUtil.gson.fromJson(
                            json, LessonItem.class);
                    String s = items.toString();
                    CommonUtil.logE(InterActivty.class, "同步练习下发JSON：" + s);
                    Const.mapHw.put(items.courseid + ","
                            + items.partid, items);
                    LogUtil.saveUpLoad("123-" + Const.mapHw.size());
                    if (!Validate.isEmpty(items.answertime + "")
                            && items.answertime != 0 ) {
                        // 保存倒计时作业id
                        Const.mapTime.put(items.hwid + "", items.answertime + "");
                        LogUtil.saveAnswertime("倒计时作业id:" + items.hwid +"__________"+ Const.mapTime.get(items.hwid + ""));
                        Keys.mapIsShowAnswer.put(items.hwid+"", TimeUtils.getNowTime() + "," + items.answertime);

                    }
                } else if (code.equals("024")) {
                    data = CommonUtil.gson.fromJson(json, PicInfo.class);
                    setView1(0);
                } else if (code.equals("022")) {
                    setView1(0);
                } else if (code.equals("016")) {// 互评的消息
                    ResultItem item = CommonUtil.gson.fromJson(
                            json, ResultItem.class);
                    Const.mapMutual1.put(item.issueid, item);
                    log("016");
                    show1();
                } else if (code.equals("035")) {
                    ResultInfo result = CommonUtil.gson.fromJson(json, ResultInfo.class);
                    String s = result.toString();
                    CommonUtil.logE(InterActivty.class, "抢答结果同步JSON：" + s);
                    showBut(result.result);

                } else if (code.equals("033")) {
                    but_qd.setVisibility(View.VISIBLE);// 显示抢答按钮
                    media.setVisibility(View.GONE);// 多媒体提交控件组
                    btn_submit.setVisibility(View.GONE);// 提交
                    log("033code= " + code);
                }else if (code.equals("036")) {
                    but_qd.setVisibility(View.GONE);// 隐藏抢答按钮
                    btn_submit.setVisibility(View.GONE);// 提交
                    log("036code= " + code);
                    ResultInfo1 result1 = CommonUtil.gson.fromJson(json, ResultInfo1.class);
                    if(result1.result == 1){//恭喜
                        media.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.VISIBLE);
                        ShareData.setShareStringData((Integer.parseInt(mId) * 2) + "", "1");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(CommonUtil.getStr(ExploreActivity1.this, R.string.explore_dm),
                                        CommonUtil.getStr(ExploreActivity1.this, R.string.explore_selected),
                                        CommonUtil.getStr(ExploreActivity1.this, R.string.explore_start));
                            }
                        });

                    }else if(result1.result == -1){//抱歉
                        btn_submit.setVisibility(View.GONE);// 提交
                        media.setVisibility(View.GONE);
                        ShareData.setShareStringData((Integer.parseInt(mId) * 2) + "", "2");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(CommonUtil.getStr(ExploreActivity1.this, R.string.explore_dm) ,
                                        CommonUtil.getStr(ExploreActivity1.this, R.string.explore_noselected),
                                        CommonUtil.getStr(ExploreActivity1.this, R.string.cancel_hint));
                            }
                        });
                    }
                }
            }
        }
    }
    /** 当前状态 1：待回答，2：提交过，3：已被评论，4：互评 */
    private int flag = 1;
    // Reassigned for each thumbnail built in addPicItem, so only the last row's views stay
    // referenced.
    private ImageView iv_pic;
    private ImageView iv_del;

    // Registers the receiver, binds views, then picks the data source from the "key" extra: 0
    // clears Const.info and Const.mapE when they refer to this question, 1 clears Const.mapE, 2
    // builds item from Const.info and returns without fetching. The other modes then compare
    // versions and either fetch or render the cached item.
    private void initView() {
        msgReceiver = new MesssageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_activity_receive_message");
        this.registerReceiver(msgReceiver, filter);
        mPicturesUtil = new PicturesUtil(this);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content1);
        ivImage = (ImageView) findViewById(R.id.ivimage);
        ivImage.setOnClickListener(this);
        mRg = (LinearLayout) findViewById(R.id.rg);
        mRb1 = (Cbox) findViewById(R.id.rb1);
        mRb2 = (Cbox) findViewById(R.id.rb2);
        mRb3 = (Cbox) findViewById(R.id.rb3);
        mRb1.setOnMyCheckBoxClickListener(onBottomRadioClick);
        mRb2.setOnMyCheckBoxClickListener(onBottomRadioClick);
        mRb3.setOnMyCheckBoxClickListener(onBottomRadioClick);
        et = (EditText) findViewById(R.id.et);
        pic = (ImageView) findViewById(R.id.pic);
        ivOK = (ImageView) findViewById(R.id.ivOK);
        btn1 = (ImageView) findViewById(R.id.btn1);
        video = (ImageView) findViewById(R.id.video);
        iv = (ImageView) findViewById(R.id.iv);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv1.setOnClickListener(this);
        sound_recording = (ImageView) findViewById(R.id.sound_recording);
        photograph = (ImageView) findViewById(R.id.photograph);
        word = (ImageView) findViewById(R.id.word);
        image = (ImageView) findViewById(R.id.image);
        scroll = (CustomScrollView) findViewById(R.id.scroll);
        frame = findViewById(R.id.frame);
        group = findViewById(R.id.group);
        pic.setOnClickListener(this);
        ivOK.setOnClickListener(this);
        btn1.setOnClickListener(this);
        video.setOnClickListener(this);
        image.setOnClickListener(this);
        sound_recording.setOnClickListener(this);
        photograph.setOnClickListener(this);
        word.setOnClickListener(this);
        media = findViewById(R.id.media);
        media.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et.setFocusable(true);
                et.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when hidden and hides it when shown, so a tap
                // on the media row switches it.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        view5 = findViewById(R.id.view5);
        group1 = (RadioButton) findViewById(R.id.group1);
        group2 = (RadioButton) findViewById(R.id.group2);
        group1.setOnCheckedChangeListener(this);
        group2.setOnCheckedChangeListener(this);
        drawable = getResources().getDrawable(R.drawable.scrawl_topbar_selected_line_bg);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        tv7 = (TextView) findViewById(R.id.tv7);
        level = (RatingBar) findViewById(R.id.level);
        level1 = (RatingBar) findViewById(R.id.level1);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        but_qd = (Button) findViewById(R.id.qd_but);
        et_answer = (LimitNumEditText) findViewById(R.id.et_answer);
        et_answer.setOnTextCountChangeListener(ExploreActivity1.this);
        mEtAnswerNum = (TextView) findViewById(R.id.tv_explore_num);
        btn_submit.setOnClickListener(this);
        but_qd.setOnClickListener(this);
        bar1 = (ProgressBar) findViewById(R.id.bar2);
        barText1 = (TextView) findViewById(R.id.barText2);
        bar3 = (ProgressBar) findViewById(R.id.bar3);
        barText3 = (TextView) findViewById(R.id.barText3);
        time = (TextView) findViewById(R.id.time);
        content2 = (TextView) findViewById(R.id.content2);
        lay_img = (LinearLayout) findViewById(R.id.lay_img);
        exhibitionPic = (LinearLayout) findViewById(R.id.exhibitionpic_lay);

        displayMode = getIntent().getIntExtra("key", 0);
        switch (displayMode) {
            case 0:
                if (Const.info != null) {
                    if (mId.equals(Const.info.issueid + "")) {
                        Const.info = null;
                    }
                }
                if (Const.mapE != null) {
                    if (mId.equals(Const.mapE.issueid + "")) {
                        Const.mapE = null;
                    }
                }
                break;
            case 1:
                Const.mapE = null;
                break;

            // Builds a minimal ExploreItem from the PicInfo so later code can read item.cii;
            // Const.info is cleared so the same PicInfo is not reused.
            case 2:
                setView1(View.GONE);
                data = Const.info;
                if (data != null) {
                    mId = data.issueid + "";
                    item = new ExploreItem();
                    item.cii.id = data.issueid;
                    item.cii.issueId = data.issueid;
                    item.cii.title = data.title;
                    item.cii.upFileName = data.filename;
                    setValue1();
                }
                Const.info = null;
                return;
            default:
                break;
        }
        // Stored version for this class, account and question; e.g. intent version 3 against
        // stored 2 fetches, while equal versions use the cache.
        int tem = ShareData.getShareIntData("hwversion_" + Const.classid
                + "_" + Const.accounts + "_" + mId);
        item = UserUtil.getMutualItem(ExploreActivity1.this, mId);
        versionNumber = getIntent().getIntExtra("versionNumber", 0);
        if (versionNumber > tem) {
            getExplore();
        } else {
            // A cached answer that claims media (accounts set, answerType above 0) yet has no
            // server path, no converted path, no upload name and no existing local file is
            // refetched, because nothing could show that media.
            if (item != null && item.cii.id > 0) {
                if (!CommonUtil.isBlank(item.ia.accounts) && item.ia.answerType > 0 && CommonUtil.isBlank(item.ia.filePath)
                        && CommonUtil.isBlank(item.ia.transformFilePath) && CommonUtil.isBlank(item.ia.upFileName)
                        && (CommonUtil.isBlank(item.ia.filePath1) || !new File(item.ia.filePath1).exists())) {
                    getExplore();
                    return;
                }
                setValue();
            } else {
                getExplore();
            }
        }
    }

    // Decides submit and media visibility from ShareData: when the boolean stored under mId is
    // true, the state under mId times 2 hides both for "2" and shows both for "1" or any other
    // value; otherwise both are shown. It runs last in setValue and setValue1, so its choice
    // replaces theirs.
    public void panDuan() {
        if (ShareData.getShareBooleanData(mId)) {

            btn_submit.setVisibility(View.GONE);
            String state = ShareData.getShareStringData(Integer.parseInt(mId) * 2 + "");
            if ("1".equals(state)) {

                media.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.VISIBLE);
            } else if ("2".equals(state)) {
                media.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
            } else {
                media.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.VISIBLE);
            }
        } else {
            media.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    // Online it requests the question and handler case 1 renders it; offline it renders the cached
    // item if there is one and shows the network toast.
    private void getExplore() {
        if (CommonUtil.isNetworkAvailable(this)) {
            getValue();
        } else {
            if (item != null) {
                setValue();
            }
            CommonUtil.showToast(this, R.string.net);
        }
    }
    private int displayMode;

    // Fallback for a failed question-image download; in display mode 2 it stores -1 as version so
    // that any later versionNumber of 0 or more refetches. The image src is taken from the
    // question HTML, and LoadImageTask reports through message 10.
    private void getPic() {
        if (displayMode == 2) {
            ShareData.setShareIntData("hwversion_" + Const.classid + "_" + Const.accounts + "_" + mId, -1);
        }
        log("355_item.cii.issueContent= " + item.cii.issueContent);
        if (!CommonUtil.isBlank(item.cii.issueContent)) {
            String src = CommonUtil.getSrc(item.cii.issueContent);
            if (!CommonUtil.isBlank(src)) {
                log("359_getPic= " + src);
                new LoadImageTask(myHandler.obtainMessage(10), ivImage, src, new AsyncImageGetter(this)).execution();
                return;
            }
        }
        bar3.setVisibility(View.GONE);
        barText3.setVisibility(View.GONE);
    }

    // Routes clicks by view id; pInfo is built per click but only the media buttons fill it, and
    // every click is also passed to BaseActivity at the end.
    @Override
    public void onClick(View v) {
        PictureInfo pInfo = new PictureInfo();
        switch (v.getId()) {
            // Hides the button and broadcasts 034 with result 1; the outcome comes back as code
            // 035 and goes to showBut.
            case R.id.qd_but: //抢答按钮
                but_qd.setVisibility(View.GONE);// 隐藏抢答按钮
                robAnswer("034");
                break;
            case R.id.btn_submit:
                switch (flag) {
                    case 1:
                        log("=========path====" + file.filePath);
                        log("=====listfilename长度是====" + listfilename.size());
                        saveValue();
                        break;
                    // Redo clears picked pictures and thumbnails and returns to flag 1 with an
                    // empty composer; nothing is sent until the next submit.
                    case 2:
                        exhibitionPic.removeAllViews();
                        picpath.clear();
                        listfilename.clear();
                        lay_img.removeAllViews();
                        mRg.setVisibility(View.GONE);
                        media.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        btn_submit.setText(R.string.submit);
                        et.setText("");
                        flag = 1;
                        pic.setVisibility(View.GONE);
                        ivOK.setVisibility(View.GONE);
                        key = 0;
                        file = new ThreadImage();
                        break;
                    case 4://互评回答
                        answer1();
                        break;
                    default:
                        break;
                }
                break;
            // Switches to the question waiting in Const.info (a PicInfo, shown without fetching)
            // or else in Const.mapE (fetched by id); both are cleared afterwards, so the entry
            // works once.
            case R.id.huping:
                setView1(View.GONE);
                setView(View.GONE);
                data = Const.info;
                if (data != null) {
                    mId = data.issueid + "";
                    item = new ExploreItem();
                    item.cii.id = data.issueid;
                    item.cii.title = data.title;
                    item.cii.issueId = data.issueid;
                    setValue1();
                } else if (Const.mapE != null) {
                    mId = Const.mapE.issueid + "";
                    getExplore();
                }
                Const.info = null;
                Const.mapE = null;
                break;
            // Opens the question image in ImageActivity for drawing; the edited picture returns
            // with request code 0. Five pictures are the limit because each result adds one more.
            case R.id.image:
                if (picpath.size() == 5) {
                    Toast.makeText(this, "最多支持上传5张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonUtil.isBlank(fagFile)) {
                    log("620= " + fagFile);
                    Intent intent8 = new Intent(this, ImageActivity.class);
                    intent8.putExtra("path", fagFile);
                    startActivityForResult(intent8, 0);
                }

                break;
            case R.id.ivCancel:
                quit();
                break;
            // Discards the pending single video or recording, not the picture list.
            case R.id.ivOK:
                pic.setVisibility(View.GONE);
                ivOK.setVisibility(View.GONE);
                key = 0;
                file = new ThreadImage();
                break;
            // Opens the pending media by key; types 2 and 3 share CommonUtil.video with argument
            // 1.
            case R.id.pic://显示图片
                if (!CommonUtil.isBlank(file.filePath)) {
                    switch (key) {
                        case 1:
                            CommonUtil.pic(file.filePath, this);
                            break;
                        case 2:
                            CommonUtil.video(file.filePath, this, 1);
                            break;
                        case 3:
                            CommonUtil.video(file.filePath, this, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.iv1://显示图片 or 视频

                if (!CommonUtil.isBlank(mImgFile1.filePath)) {
                    log("key1==============" + key1);
                    switch (key1) {
                        case 1:

                            CommonUtil.pic(mImgFile1.filePath, this);

                            break;
                        case 2:
                            CommonUtil.video(mImgFile1.filePath, this, 1);
                            break;
                        case 3:
                            CommonUtil.video(mImgFile1.filePath, this, 1);
                            break;
                        default:
                            break;
                    }
                }

                break;

            case R.id.ivimage:// 图片
                if (CommonUtil.isBlank(fagFile) == false) {
                    log("756= " + fagFile);
                    CommonUtil.pic(fagFile, this);
                }
                break;
            // Toggles the media buttons; the hand-draw button joins them only when mediaKind is 2.
            case R.id.btn1:
                switch (type) {
                    case 1:
                        btn1.setBackgroundResource(R.drawable.ic_option_expand);
                        video.setVisibility(View.GONE);
                        sound_recording.setVisibility(View.GONE);
                        photograph.setVisibility(View.GONE);
                        word.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        type = 2;
                        break;
                    case 2:
                        btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                        video.setVisibility(View.VISIBLE);
                        sound_recording.setVisibility(View.VISIBLE);
                        photograph.setVisibility(View.VISIBLE);
                        word.setVisibility(View.VISIBLE);
                        if (mediaKind == 2) {
                            image.setVisibility(View.VISIBLE);
                        }
                        type = 1;
                        break;

                    default:
                        break;
                }
                break;
            // Enters review mode (flag 4) for mMutualInfo: the peer's text goes to content2 and
            // the peer's media, typed by filetype, is fetched for iv1, which stays disabled until
            // the download finishes.
            case R.id.mutual://互评
                mRg.setVisibility(View.GONE);
                media.setVisibility(View.GONE);
                btn_submit.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.VISIBLE);
                view4.setVisibility(View.VISIBLE);
                et_answer.setEnabled(true);
                level.setEnabled(true);
                et_answer.setText("");
                level.setRating(0);
                view5.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setBackgroundResource(R.drawable.mutual1);
                btn_submit.setText(R.string.submit);
                content2.setText("");
                new TextTask(content2, mMutualInfo.answer, getter).start();
                iv1.setBackgroundResource(R.drawable.mylesson_item_bg);
                setView(View.GONE);
                flag = 4;
                key1 = mMutualInfo.filetype;
                iv1.setEnabled(false);
                iv1.setVisibility(View.VISIBLE);
                iv1.setImageDrawable(null);

                log("互评按钮点击：" + mMutualInfo.filename + "，info.flag" + mMutualInfo.flag);
                // mMutualInfo.flag 0 downloads over HTTP with the same type mapping as load()
                // (filetype 1 gives 3, 2 gives 1, 3 gives 2); flag 1 uses FTP via download(...,
                // 0); filetype 0 hides iv1.
                switch (mMutualInfo.flag) {
                    case 0:
                        switch (key1) {
                            case 0:
                                iv1.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                bar1.setVisibility(View.VISIBLE);
                                barText1.setVisibility(View.VISIBLE);
                                barText1.setText("0%");
                                Download2Task task1 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 3, -1);
                                task1.execute();
                                threadMap.put(mMutualInfo.filename, task1);
                                break;
                            case 2:
                                bar1.setVisibility(View.VISIBLE);
                                barText1.setVisibility(View.VISIBLE);
                                barText1.setText("0%");
                                Download2Task task2 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 1, -1);
                                task2.execute();
                                threadMap.put(mMutualInfo.filename, task2);
                                break;
                            case 3:
                                bar1.setVisibility(View.VISIBLE);
                                barText1.setVisibility(View.VISIBLE);
                                barText1.setText("0%");
                                Download2Task task3 = new Download2Task(myHandler, mMutualInfo.filename, 1, iv1, 2, -1);
                                task3.execute();
                                threadMap.put(mMutualInfo.filename, task3);
                                break;

                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (key1 != 0) {
                            log("FTPxiazai");
                            bar1.setVisibility(View.VISIBLE);
                            barText1.setVisibility(View.VISIBLE);
                            barText1.setText("0%");
                            download(mMutualInfo.filename, 0);
                        } else {
                            iv1.setVisibility(View.INVISIBLE);
                        }
                        break;
                    default:
                        break;
                }

                break;
            // The pending request is kept in Const.numMap under request code 100 with key 3, so
            // onActivityResult can find which media was asked for; recording uses 200 with key 5,
            // photo 300 with key 1.
            case R.id.video:// 录像
                pInfo.id = Integer.parseInt(mId);
                pInfo.key = 3;
                Const.numMap.put(100, pInfo);
                mPicturesUtil.getVideo(100);
                break;
            case R.id.sound_recording:// 录音
                pInfo.id = Integer.parseInt(mId);
                log("录音："+pInfo.id);
                pInfo.key = 5;
                Const.numMap.put(200, pInfo);
                // The recorder gets the question id; onActivityResult expects the file at
                // CACHE_LESSON + "/luyin_<id>.mp3".
                Intent intent2 = new Intent(this, WzzyLuYinActivity.class);
                intent2.putExtra("id", pInfo.id);
                startActivityForResult(intent2, 200);
                break;
            case R.id.photograph:// 拍照
                if (picpath.size() == 5) {
                    Toast.makeText(this, "最多支持上传5张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                pInfo.id = Integer.parseInt(mId);
                pInfo.key = 1;
                Const.numMap.put(300, pInfo);
                mPicturesUtil.doPickPhotoAction(300);
                break;
            // Opens the drawing panel; the finished drawing arrives through result() as one more
            // picture, hence the five-picture check.
            case R.id.word:// 键盘

                if (picpath.size() == 5) {
                    Toast.makeText(this, "最多支持上传5张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                fragment(1);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    // Sends a socket message as a three-character code followed by hand-built JSON, the format
    // used by every send here; e.g. "034" with account "s01" gives 034{"accounts":"s01","result":1
    // }.
    private void robAnswer(String code) {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.putExtra("intent_name_send_content",
                code + "{" + "\"accounts\":\"" + Const.accounts + "\"," + "\"result\":1 }");
        this.sendBroadcast(intent);
    }

    // Shows a popup anchored under tvTitle, 30 pixels up; confirm and cancel both dismiss it,
    // submit does nothing, and the dialog field always holds the latest one.
    public void showDialog(String top, String content, String right) {
        dialog = new ConfirmPopupWindow(this, top, content, right);
        dialog.showAsDropDown(findViewById(R.id.tvTitle),0,-30);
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

            }

        });
    }

    // Applies a quick-answer result: 1 stores "1" and opens answering, -1 stores "2" and hides it,
    // and any other value changes nothing; the keys match the 036 branch.
    private void showBut(int result) {
        if (result == 1) {
            ShareData.setShareStringData((Integer.parseInt(mId) * 2) + "", "1");
            media.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            showDialog(CommonUtil.getStr(this, R.string.explore_qd),
                    CommonUtil.getStr(this, R.string.explore_success),
                    CommonUtil.getStr(this, R.string.explore_start));
        } else if (result == -1) {
            media.setVisibility(View.GONE);
            ShareData.setShareStringData((Integer.parseInt(mId) * 2) + "", "2");
            btn_submit.setVisibility(View.GONE);// 提交
            showDialog(CommonUtil.getStr(this, R.string.explore_qd),
                    CommonUtil.getStr(this, R.string.explore_fail),
                    CommonUtil.getStr(this, R.string.cancel_hint));
        }
    }

    // Redraws the question only while the answer is not editable, that is, the submit text equals
    // the literal "重做" or the button is hidden; the check matches only while R.string.redo reads
    // that text.
    private void show1() {
        if ("重做".equals(btn_submit.getText())
                || btn_submit.getVisibility() == View.INVISIBLE || btn_submit.getVisibility() == View.GONE) {
            setValue();
        }
    }

    /** 本地已有文件时直接显示，否则从教师机或服务器下载 */
    private void down(String upFileName, int mediaType, int source, String filePath) {
        // Reuses a local copy found by file name; otherwise the route is FTP when connected, HTTP
        // from upFileName when source is 1, a failure reset when filePath is blank, and HTTP from
        // filePath in the remaining case. source is the local flag of setValue and data1: 2 for an
        // upload name, 1 for a server path.
        log("走的是这里=========" + filePath);
        String name = upFileName.substring(upFileName.lastIndexOf("/") + 1);
        log("走的是这里=+++++++++" + name);
        String files = FileUtil.getFiles(name);
        log("走的是这里==-------" + files);
        if (!CommonUtil.isBlank(files)) {
            String localName = files.substring(files.lastIndexOf("/") + 1);
            if (mediaType == 1) {
                pic(localName);
            } else {
                vedio(localName, mediaType);
            }
            return;
        }
        if (Const.logined) {
            log("downF= " + upFileName + "，" + mediaType + "，" + source + "，" + filePath);
            downF(upFileName, mediaType, source, filePath);
        } else if (source == 1) {
            load(upFileName, mediaType);
        } else if (CommonUtil.isBlank(filePath)) {
            toast("下载失败");
            mImgFile1 = new ThreadImage();
            key1 = 0;
            iv1.setVisibility(View.GONE);
            bar1.setVisibility(View.GONE);
            barText1.setVisibility(View.GONE);
        } else {
            load(filePath, mediaType);
        }
    }

    // Maps media type to the Download2Task type argument: picture 1 becomes 3, and 2 and 3 become
    // 1 and 2; tasks are tracked in threadMap by path so destory can stop them, and a repeated
    // path replaces the earlier entry.
    private void load(String path, int mediaType) {
        if (mediaType == 1) {
            Download2Task task = new Download2Task(myHandler, path, 1, iv1, 3, -1);
            task.execute();
            threadMap.put(path, task);
        } else {
            Download2Task task = new Download2Task(myHandler, path, 1, iv1, mediaType - 1, -1);
            task.execute();
            threadMap.put(path, task);
        }
    }

    // names is a comma list of file names under FileUtil.getPath(); each gets a thumbnail that
    // opens the full picture from its tag, e.g. "a.jpg,b.jpg" adds two items. Pictures use
    // exhibitionPic, so iv1 is hidden.
    private void pic(String names) {
        log("触发的是这里555555");
        iv1.setVisibility(View.GONE);
        String[] fileNames = names.split(",");
        log("触发的是这里555555========" + fileNames.length);
        for (int i = 0; i < fileNames.length; i++) {
            View view = LayoutInflater.from(ExploreActivity1.this).inflate(R.layout.exhibitionpic_item, null);
            exhibitionpic_img = (ImageView) view.findViewById(R.id.exhibitionpic_img);
            exhibitionpic_img.setTag(FileUtil.getPath() + "/" + fileNames[i]);
            exhibitionpic_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtil.pic(v.getTag() + "", ExploreActivity1.this);
                }
            });
            BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(FileUtil.getPath() + "/" + fileNames[i]));
            exhibitionpic_img.setBackgroundDrawable(drawable);
            exhibitionpic_img.setEnabled(true);
            exhibitionPic.addView(view);
        }
        bar1.setVisibility(View.GONE);
        barText1.setVisibility(View.GONE);
    }

    // name is relative to FileUtil.getPath(); type 2 gets a video frame preview with play icon,
    // any other type the generic icon.
    private void vedio(String name, int mediaType) {
        mImgFile1.filePath = FileUtil.getPath() + "/" + name;
        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
        if (mediaType == 2) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            iv1.setBackgroundDrawable(drawable);
            iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
        } else {
            iv1.setBackgroundResource(R.drawable.ic_launcher);
        }
        iv1.setEnabled(true);
        bar1.setVisibility(View.GONE);
        barText1.setVisibility(View.GONE);
    }

    /** 通过FTP从教师机下载，结果交给myHandler的消息11处理 */
    private void downF(String upFileName, int mediaType, int source, String filePath) {
        String name = upFileName.substring(upFileName.lastIndexOf("/") + 1);
        FTP ftp = FTPUtil.down(FileUtil.getPath(), name, new FTP.ResultListener() {

            @Override
            public void onResult(boolean result, String fileName, String path) {

            }

            @Override
            public void onProcess(long result) {
                progressHandler.sendMessage(progressHandler
                        .obtainMessage(1, result));
            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    // Local name is taken from the path that renameFile returns, not from the
                    // remote name.
                    String path = FileUtil.renameFile(name, "");
                    String localName = path.substring(path.lastIndexOf("/") + 1);
                    myHandler.obtainMessage(11, mediaType, 0, localName).sendToTarget();
                } else if (source == 1) {
                    myHandler.obtainMessage(11, mediaType, source, upFileName).sendToTarget();
                } else {
                    myHandler.obtainMessage(11, mediaType, source, filePath).sendToTarget();
                }
                ftpMap.remove(name);
            }

        });
        ftpMap.put(name, ftp);
    }

    // Broadcasts the serialized ClientParams under "data" with message "upload"; any result is
    // handled outside this activity.
    private void answer(ClientParams cp) {
        log("调用了此方法============");
        Intent intent = new Intent();
        intent.setAction("com.dorlevel.futc.action.receiver_message");
        intent.putExtra("message", "upload");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", cp);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    // Records the scroll view's window y each time focus returns; fragment() uses it as the offset
    // of the forbidden rectangle.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int[] location = new int[2];
            scroll.getLocationInWindow(location);
            frameTop = location[1];
        }
    }

    // 1 opens the drawing panel with FingerFragment (fragmentTag 1) or TuyaFragment (2), hides the
    // other and underlines the matching tab; any other value removes both and restores media and
    // submit. The parameter hides the field key1.
    private void fragment(int key1) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (key1 == 1) {
            frame.setVisibility(View.VISIBLE);
            group.setVisibility(View.VISIBLE);
            media.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);

            if (fragmentTag == 1) {
                if (finger == null) {
                    finger = new FingerFragment();
                    ft.add(R.id.frame, finger);
                }
                ft.show(finger);
                if (tuya != null) {
                    ft.hide(tuya);
                }
                group1.setCompoundDrawables(null, null, null, drawable);
                group2.setCompoundDrawables(null, null, null, null);
            } else {
                if (tuya == null) {
                    tuya = new TuyaFragment();
                    ft.add(R.id.frame, tuya);
                }
                ft.show(tuya);
                if (finger != null) {
                    ft.hide(finger);
                }
                group1.setCompoundDrawables(null, null, null, null);
                group2.setCompoundDrawables(null, null, null, drawable);
            }
            if (frameTopTag) {
                frameTopTag = false;
                // Posted so the frame is laid out before its global rectangle is read.
                frame.post(new Runnable() {

                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        frame.getGlobalVisibleRect(rect);
                        scroll.setForbiddenRect(rect, frameTop);
                    }
                });
            }
        } else {
            frame.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            media.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            if (finger != null) {
                ft.remove(finger);
                finger = null;
            }
            if (tuya != null) {
                ft.remove(tuya);
                tuya = null;
            }
            frameTopTag = true;
            scroll.setForbiddenRect(null, frameTop);
        }
        ft.commit();
    }
    // Current question (cii) and the student's own answer (ia); filled by handler case 1, the
    // UserUtil cache or a PicInfo.
    private ExploreItem item;

    // Switches to the submitted view (flag 2) after a successful submit: stamps the current time,
    // puts the plain et text in item.ia.answer in place of the encoded text, copies key as the
    // media type, decides where the media display comes from, caches item and clears pending
    // media.
    private void data1() {
        media.setVisibility(View.GONE);
        mRg.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        flag = 2;
        iv.setVisibility(View.GONE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        item.ia.answerTime = sdf.format(new Date());
        time.setText(item.ia.answerTime);// 答案提交时间
        btn_submit.setText(R.string.redo);
        item.ia.answer = et.getText().toString().trim();
        content2.setText(item.ia.answer);
        item.ia.answerType = key;// 文件类型
        key1 = item.ia.answerType;
        iv1.setEnabled(false);// 多媒体点击是否可用
        iv1.setImageDrawable(null);
        iv1.setVisibility(View.VISIBLE);
        item.ia.filePath1 = file.filePath;
        log("提交成功后图片路径是=========="+file.filePath);
        String upLoadFileName = "";
        String fileName = "";
        // The local flag hides the field: 2 means show from the upload name when connected, 1 from
        // the server path. Right after a submit filePath is "" and upFileName is unset, so
        // upLoadFileName stays "" and the local file is shown.
        int flag = 1;
        if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
            upLoadFileName = item.ia.upFileName;
            flag = 2;
        }
        if (!CommonUtil.isBlank(item.ia.filePath)) {
            fileName = item.ia.filePath;
        } else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
            fileName = item.ia.transformFilePath;
        }
        if (flag == 1) {// 不用联网获取时， fileName和upLoadFileName相等
            upLoadFileName = fileName;
        }
        if (CommonUtil.isBlank(fileName) && !CommonUtil.isBlank(item.ia.upFileName) && key1 > 0) {
            upLoadFileName = item.ia.upFileName;
            flag = 2;
        }
        switch (key1) {
            case 0:// 无媒体
                iv1.setVisibility(View.INVISIBLE);
                break;
            case 1:// 图片
                iv1.setVisibility(View.GONE);
                String fileName2 = "";
                if (!CommonUtil.isBlank(item.ia.filePath1)) {
                    fileName2 = item.ia.filePath1.split(",")[0];
                }
                // Downloads when there is any remote name, no local path or a missing first local
                // file; otherwise it shows every local picture of the comma list.
                if (!CommonUtil.isBlank(upLoadFileName) || CommonUtil.isBlank(item.ia.filePath1) || !new File(fileName2).exists()) {
                    log("****************这是什么");
                    bar1.setVisibility(View.VISIBLE);
                    barText1.setVisibility(View.VISIBLE);
                    barText1.setText("0%");
                    down(upLoadFileName, 1, flag, fileName);
                } else {
                    log("****************这是图片");
                    exhibitionPic.removeAllViews();
                    final String[] fileNames = item.ia.filePath1.split(",");
                    for (int i = 0; i < fileNames.length; i++) {
                        View view = LayoutInflater.from(ExploreActivity1.this).inflate(R.layout.exhibitionpic_item, null);
                        exhibitionpic_img = (ImageView) view.findViewById(R.id.exhibitionpic_img);
                        exhibitionpic_img.setTag(fileNames[i]);
                        exhibitionpic_img.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommonUtil.pic(v.getTag() + "", ExploreActivity1.this);
                            }
                        });
                        BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(fileNames[i]));
                        exhibitionpic_img.setBackgroundDrawable(drawable);
                        exhibitionpic_img.setEnabled(true);
                        exhibitionPic.addView(view);
                    }
                }
                break;
            case 2:
                if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                    mImgFile1.filePath = item.ia.filePath1;
                    mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    log("触发的是这里1111111");
                    iv1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    iv1.setEnabled(true);
                    iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                } else {
                    bar1.setVisibility(View.VISIBLE);
                    barText1.setVisibility(View.VISIBLE);
                    barText1.setText("0%");
                    down(upLoadFileName, 2, flag, fileName);
                }
                break;
            case 3:
                if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                    mImgFile1.filePath = item.ia.filePath1;
                    mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                    iv1.setBackgroundResource(R.drawable.ic_launcher);
                    iv1.setEnabled(true);
                } else {

                    bar1.setVisibility(View.VISIBLE);
                    barText1.setVisibility(View.VISIBLE);
                    barText1.setText("0%");
                    down(upLoadFileName, 3, flag, fileName);
                }
                break;
            default:
                break;
        }

        // The answer is cached except when the question came from the PicInfo with the same
        // issueid.
        if (item != null && (data == null || !mId.equals(data.issueid + ""))) {
            UserUtil.addMutualItem(ExploreActivity1.this, item);
        }
        file = new ThreadImage();
        key = 0;
    }

    private AsyncImageGetter getter;

    // Requests the question; the progress dialog shown here is hidden in handler case 1.
    private void getValue() {
        ProgressUtil.show(this, "");
        ClientParams cp = new ClientParams();
        cp.url = "/course/clientinterface/sCourseIssueInfo.action";
        cp.params = "id=" + mId + "&classid=" + Const.classid
                + "&accounts=" + Const.accounts;
        cp.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(1), cp, ExploreItem.class).execute();
    }

    // Validates and packs the answer: both text and media empty asks for an answer, emoji are
    // refused, and "<" and ">" are spaced before encoding, so "a<b" becomes "a< b". logined is
    // fixed here so handler case 2 sees the state at submit time.
    private void saveValue() {
        mStr = et.getText().toString().trim();
        log("mStr==========" + mStr + "=========path====" + file.filePath);
        if (CommonUtil.isBlank(mStr) && CommonUtil.isBlank(file.filePath)) {
            toast("请填写答案");
            return;
        }
        if (CommonUtil.filterEmoji(mStr)) {
            toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
            return;
        }
        mStr = mStr.replace("<", "< ").replace(">", " >");
        mStr = CommonUtil.enCodeStr(mStr);
        answerInfo = new IaInfo();
        answerInfo.accounts = Const.accounts;
        answerInfo.name = Const.username;
        answerInfo.answer = mStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        answerInfo.answerTime = sdf.format(new Date());
        answerInfo.answerType = key;
        answerInfo.filePath1 = file.filePath;
        answerInfo.fileName = file.name;
        answerInfo.filePath = "";
        logined = Const.logined;
        log("提交试题按钮点击，key= " + key + "，logined：" + logined);
        saveValueContent();
    }

    // Saves the text answer over HTTP with the media type and file name (a comma list for
    // pictures); handler case 3 continues with the 018 broadcast.
    private void saveValueContent() {
        ProgressUtil.show(this, "");
        ClientParams cp = new ClientParams();
        cp.url = "/course/clientinterface/saveAnswerIssueAsText.action";
        cp.params = "classid=" + Const.classid + "&issueid="
                + item.cii.issueId + "&name=" + Const.username + "&accounts="
                + Const.accounts + "&roleid=" + Const.roleid + "&answer=" + mStr
                + "&type=" + key + "&upFileName=" + file.name;
        cp.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(3), cp, ResponseBody.class).execute();
        if (logined && key != 0) {
            LogUtil.saveUpLoad("课上，探究socket提交文本答案，文件名：" + file.name);
        }
    }

    // Needs the teacher-machine connection; it puts the metadata and answerInfo.filePath1, a comma
    // list for pictures, into a ClientParams and broadcasts it through answer(ClientParams).
    private void upLoadFileAnswer() {
        if (!Const.logined) {
            toast("与教师机连接失败，你不能上传文件");
            return;
        }
        log("调用了接口saveAnswerIssueAsFile");
        ClientParams cp = new ClientParams();
        cp.url = "/course/clientinterface/saveAnswerIssueAsFile.action";
        cp.map.put("issueid", item.cii.issueId + "");
        cp.map.put("name", Const.username);
        cp.map.put("accounts", Const.accounts);
        cp.map.put("roleid", Const.roleid + "");
        cp.map.put("type", "" + answerInfo.answerType);
        cp.map.put("upFileName", answerInfo.fileName);
        ThreadImage image = new ThreadImage();
        image.filePath = answerInfo.filePath1;
        image.name = answerInfo.fileName;
        cp.list = image;
        cp.schoolUrl = Const.schoolUrl;
        answer(cp);
        LogUtil.saveUpLoad("课上，探究“文件”答案提交，文件名：" + file.name);
    }

    // Renders item and returns early when cii.id is 0. A stored comment from Const.mapMutual1 is
    // merged first, the question is shown as text or downloaded image, then the answer state
    // decides the layout: no answer account gives flag 1, an answer without commenter flag 2, a
    // commented answer flag 3. A pending review and panDuan come last.
    private void setValue() {

        if(item.cii.id  == 0){
            return;
        }
        if (Const.mapMutual1.get("" + item.cii.id) != null) {
            ResultItem mutual1 = Const.mapMutual1.get("" + item.cii.id);
            item.ia.comment = mutual1.comment;
            item.ia.commentAccounts = mutual1.accounts;
            item.ia.commentName = mutual1.name;
            item.ia.scores = mutual1.scores;

        }
        title.setText(item.cii.title);
        if (CommonUtil.isBlank(item.cii.upFileName)) {
            content.setVisibility(View.VISIBLE);
            ivImage.setVisibility(View.GONE);
            log("显示文本：" + item.cii.issueContent);
            new TextTask(content, item.cii.issueContent, getter).start();
        } else {
            content.setVisibility(View.GONE);
            ivImage.setVisibility(View.VISIBLE);
            mediaKind = 2;
            bar3.setVisibility(View.VISIBLE);
            barText3.setVisibility(View.VISIBLE);
            barText3.setText("0%");
            download(item.cii.upFileName, 1);
        }
        pic.setImageDrawable(null);
        iv1.setImageDrawable(null);
        if (CommonUtil.isBlank(item.ia.accounts)) {// 答案内容为空
            flag = 1;
            media.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            btn_submit.setText(R.string.submit);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
            et.setText("");
            file = new ThreadImage();
            key = 0;
            btn1.setBackgroundResource(R.drawable.ic_option_expand);
            video.setVisibility(View.GONE);
            sound_recording.setVisibility(View.GONE);
            photograph.setVisibility(View.GONE);
            word.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            pic.setVisibility(View.GONE);
            ivOK.setVisibility(View.GONE);
            type = 2;
        } else if (CommonUtil.isBlank(item.ia.commentAccounts)) {
            flag = 2;
            btn_submit.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
            iv.setVisibility(View.GONE);

            time.setText(item.ia.answerTime);// 答案提交时间
            btn_submit.setText(R.string.redo);
            new TextTask(content2, item.ia.answer, getter).start();
            key1 = item.ia.answerType;
            iv1.setEnabled(false);// 多媒体点击是否可用
            iv1.setVisibility(View.VISIBLE);
            String upLoadFileName = "";
            String fileName = "";
            int flag = 1;
            if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
                upLoadFileName = item.ia.upFileName;
                flag = 2;
            }
            if (!CommonUtil.isBlank(item.ia.filePath)) {
                fileName = item.ia.filePath;
            } else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
                fileName = item.ia.transformFilePath;
            }
            if (flag == 1) {// 不用联网获取时， fileName和upLoadFileName相等
                upLoadFileName = fileName;
            }
            if (CommonUtil.isBlank(fileName) && !CommonUtil.isBlank(item.ia.upFileName) && key1 > 0) {
                upLoadFileName = item.ia.upFileName;
                flag = 2;
            }
            log("走的是这里======" + key1);
            switch (key1) {
                case 0:// 无媒体
                    iv1.setVisibility(View.INVISIBLE);
                    break;
                case 1:// 图片
                    iv1.setVisibility(View.GONE);
                    String fileName2 = "";
                    if (!CommonUtil.isBlank(item.ia.filePath1)) {
                        fileName2 = item.ia.filePath1.split(",")[0];
                    }
                    if (!CommonUtil.isBlank(upLoadFileName) || CommonUtil.isBlank(item.ia.filePath1) || !new File(fileName2).exists()) {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        // Remote and local lists are paired by index, with "" past the end; e.g.
                        // "a.jpg,b.jpg" with "x.jpg" calls down for a with x and for b with "".
                        String[] upLoadFileNames = upLoadFileName.split(",");
                        String[] fileNames = fileName.split(",");
                        for (int i = 0; i < upLoadFileNames.length; i++) {

                            down(upLoadFileNames[i], 1, flag, i < fileNames.length ? fileNames[i] : "");
                        }
                    } else {
                        exhibitionPic.removeAllViews();
                        final String[] fileNames = item.ia.filePath1.split(",");
                        for (int i = 0; i < fileNames.length; i++) {
                            View view = LayoutInflater.from(ExploreActivity1.this).inflate(R.layout.exhibitionpic_item, null);
                            exhibitionpic_img = (ImageView) view.findViewById(R.id.exhibitionpic_img);
                            exhibitionpic_img.setTag(fileNames[i]);
                            exhibitionpic_img.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CommonUtil.pic(v.getTag() + "", ExploreActivity1.this);
                                }
                            });
                            BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(fileNames[i]));
                            exhibitionpic_img.setBackgroundDrawable(drawable);
                            exhibitionpic_img.setEnabled(true);
                            exhibitionPic.addView(view);
                        }
                    }
                    break;
                case 2:
                    if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                        mImgFile1.filePath = item.ia.filePath1;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                        log("触发的是这里3333333");
                        iv1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        iv1.setEnabled(true);
                        iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                    } else {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        down(upLoadFileName, 2, flag, fileName);
                    }
                    break;
                case 3:
                    if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                        mImgFile1.filePath = item.ia.filePath1;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        iv1.setBackgroundResource(R.drawable.ic_launcher);
                        iv1.setEnabled(true);
                    } else {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        down(upLoadFileName, 3, flag, fileName);
                    }
                    break;
                default:
                    break;
            }

        } else {
            // In the commented state a picture answer appears as one preview on iv1, not as the
            // exhibitionPic list.
            flag = 3;
            btn_submit.setVisibility(View.INVISIBLE);
            btn_submit.setText(R.string.submit);
            view2.setVisibility(View.VISIBLE);
            view5.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            time.setText(item.ia.answerTime);// 答案提交时间
            new TextTask(content2, item.ia.answer, getter).start();
            tv7.setText(item.ia.commentName + "对我的评论：" + item.ia.comment);// 评论人
            // Received score shown as scores divided by 10, e.g. 40 gives 4 stars.
            level1.setRating((item.ia.scores / 10));// 我的得分
            key1 = item.ia.answerType;
            iv1.setEnabled(false);// 多媒体点击是否可用
            iv1.setVisibility(View.VISIBLE);
            String upLoadFileName = "";
            String fileName = "";
            int flag = 1;
            if (Const.logined && !CommonUtil.isBlank(item.ia.upFileName)) {
                upLoadFileName = item.ia.upFileName;
                flag = 2;
            }
            if (!CommonUtil.isBlank(item.ia.filePath)) {
                fileName = item.ia.filePath;
            } else if (!CommonUtil.isBlank(item.ia.transformFilePath)) {
                fileName = item.ia.transformFilePath;
            }
            if (flag == 1) {// 不用联网获取时， fileName和upLoadFileName相等
                upLoadFileName = fileName;
            }
            if (CommonUtil.isBlank(fileName) && !CommonUtil.isBlank(item.ia.upFileName) && key1 > 0) {
                upLoadFileName = item.ia.upFileName;
                flag = 2;
            }
            switch (key1) {
                case 0:// 无媒体
                    iv1.setVisibility(View.INVISIBLE);
                    break;
                case 1:// 图片
                    if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                        mImgFile1.filePath = item.ia.filePath1;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        log("触发的是这里444444");
                        iv1.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(mImgFile1.filePath)));
                        iv1.setEnabled(true);
                    } else {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        down(upLoadFileName, 1, flag, fileName);
                    }
                    break;
                case 2:
                    if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                        mImgFile1.filePath = item.ia.filePath1;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mImgFile1.filePath,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                        iv1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        iv1.setEnabled(true);
                        iv1.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                    } else {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        down(upLoadFileName, 2, flag, fileName);
                    }
                    break;
                case 3:
                    if (CommonUtil.isBlank(upLoadFileName) && !CommonUtil.isBlank(item.ia.filePath1) && new File(item.ia.filePath1).exists()) {
                        mImgFile1.filePath = item.ia.filePath1;
                        mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                        iv1.setBackgroundResource(R.drawable.ic_launcher);
                        iv1.setEnabled(true);
                    } else {
                        bar1.setVisibility(View.VISIBLE);
                        barText1.setVisibility(View.VISIBLE);
                        barText1.setText("0%");
                        down(upLoadFileName, 3, flag, fileName);
                    }
                    break;
                default:
                    break;
            }

        }
        // A review task waiting in Const.mapMutual for this question reveals its entry.
        if (Const.mapMutual.get(item.cii.id) != null) {
            mMutualInfo = Const.mapMutual.get(item.cii.id);
            log(mMutualInfo.toString());
            setView(0);
        }
        panDuan();
    }

    // Renders a PicInfo question: always in image mode, downloading filename when it is set, with
    // a fresh composer in flag 1; no stored answer is consulted.
    private void setValue1() {
        title.setText(data.title);// 标题

        content.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
        mediaKind = 2;
        if (!CommonUtil.isBlank(data.filename)) {
            bar3.setVisibility(View.VISIBLE);
            barText3.setVisibility(View.VISIBLE);
            barText3.setText("0%");
            download(data.filename, 1);
        }

        {
            flag = 1;
            media.setVisibility(View.VISIBLE);
            btn_submit.setText(R.string.submit);
            btn_submit.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
            et.setText("");
            file = new ThreadImage();
            key = 0;
            btn1.setBackgroundResource(R.drawable.ic_option_expand);
            video.setVisibility(View.GONE);
            sound_recording.setVisibility(View.GONE);
            photograph.setVisibility(View.GONE);
            word.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            pic.setVisibility(View.GONE);
            ivOK.setVisibility(View.GONE);
            type = 2;
        }
        pic.setImageDrawable(null);
        iv1.setImageDrawable(null);
        panDuan();
    }
    /** 添加多媒体后收起选项 */
    private void successful(int key) {
        if (key != 1) {
            pic.setVisibility(View.VISIBLE);
            ivOK.setVisibility(View.VISIBLE);
        }
        btn1.setBackgroundResource(R.drawable.ic_option_expand);
        video.setVisibility(View.GONE);
        sound_recording.setVisibility(View.GONE);
        photograph.setVisibility(View.GONE);
        word.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        type = 2;
    }
    // Absolute paths of picked pictures, index-aligned with listfilename; clicks enforce the
    // maximum of five.
    List<String> picpath = new ArrayList<String>();

    // Adds one compressed picture and closes the drawing panel; a blank path only closes it.
    public void result(String path) {

        if (!CommonUtil.isBlank(path)) {
            pic.setImageDrawable(null);
            successful(1);
            file.filePath = path;
            file.filePath= CommonUtil.compressPic(file.filePath);
            file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
            key = 1;
            log("触发的是这里sssssssssssssss"+file.filePath);
            listfilename.add(file.name);
            picpath.add(file.filePath);
            addPicItem();
        }
        fragment(2);
    }

    // Request code 0 is the edited image from ImageActivity; any other code must have a
    // PictureInfo in Const.numMap, whose key says which media returned. The entry is removed and
    // successful(key) runs afterwards.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            pic.setImageDrawable(null);
            successful(1);
            file.filePath =data.getStringExtra("filename");
            file.filePath = CommonUtil.compressPic(file.filePath);
            file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
            key = 1;
            log("触发的是这里aaaaaaaaaaaaa");
            listfilename.add(file.name);
            picpath.add(file.filePath);
            addPicItem();
            return;
        }
        PictureInfo pInfo = Const.numMap.get(requestCode);
        if (pInfo == null) {
            toast("没有添加成功");
            log("pInfo是空的");
            return;
        }
        log("返回值：" + pInfo.key);
        switch (pInfo.key) {
            case 1:// 一张图片
                pic.setImageDrawable(null);
                // compressPic is called once to check for an empty result and again to take the
                // path.
                file.filePath = new File(FileUtil.getPath(), pInfo.url).getAbsolutePath();
                log("得到的图片路径：" + file.filePath);
                if (TextUtils.isEmpty(CommonUtil.compressPic(file.filePath))) {
                    toast("该图片不存在");
                } else {
                    file.filePath = CommonUtil.compressPic(file.filePath);
                    file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
                    listfilename.add(file.name);
                    picpath.add(file.filePath);
                    addPicItem();

                    key = 1;
                }
                break;
            case 2:// 相册图片
                String imagePath = AbsolutePathUtil
                        .getAbsoluteImagePath(ExploreActivity1.this,
                                data.getData(), 1);
                if (CommonUtil.isBlank(imagePath)) {
                    toast("该图片不存在");
                    Const.numMap.remove(requestCode);
                    return;
                }
                pic.setImageDrawable(null);
                file.filePath = imagePath;
                file.filePath = CommonUtil.compressPic(file.filePath);
                file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
                log("返回图片地址是：" + file.filePath);
                listfilename.add(file.name);
                picpath.add(file.filePath);
                addPicItem();
                key = 1;
                break;
            // Video and recording clear the picture lists, so an answer carries one kind of media.
            case 3:// 一段视频
                String path = CommonUtil.getAbsoluteVideoPath(ExploreActivity1.this, data.getData());
                if (!CommonUtil.isBlank(path)) {
                    picpath.clear();
                    listfilename.clear();
                    lay_img.removeAllViews();
                    file.filePath = FileUtil.getExtensionName(path);
                    file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
                    key = 2;
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.filePath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                }
                break;
            case 4:// 拍摄视频
                String filePath = AbsolutePathUtil
                        .getAbsoluteImagePath(ExploreActivity1.this,
                                data.getData(), 2);
                if (CommonUtil.isBlank(filePath)) {
                    toast("该视频不存在");
                    Const.numMap.remove(requestCode);
                    return;
                }
                picpath.clear();
                listfilename.clear();
                lay_img.removeAllViews();
                log("视频路径是======" + filePath);
                file.filePath = filePath;
                file.filePath = FileUtil.getExtensionName(file.filePath);
                file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
                key = 2;
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
                pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            case 5:// 录音
                picpath.clear();
                listfilename.clear();
                lay_img.removeAllViews();
                pic.setImageDrawable(null);
                String name = CacheConstant.CACHE_LESSON + "/luyin_" + pInfo.id + ".mp3";
                if (!CommonUtil.isBlank(name)) {
                    file.filePath = FileUtil.getExtensionName(name);
                    file.name = file.filePath.substring(file.filePath.lastIndexOf("/") + 1);
                    key = 3;
                    pic.setBackgroundResource(R.drawable.ic_launcher);
                }
                break;
            default:
                break;
        }
        Const.numMap.remove(requestCode);
        successful(key);
    }

    // Clears Const.numMap, stops live transfers and unregisters the receiver before the base
    // class.
    @Override
    protected void onDestroy() {
        Const.numMap.clear();
        destory();
        if(msgReceiver != null){
            unregisterReceiver(msgReceiver);
        }
        super.onDestroy();
        BMapApiDemoApp.remove(this);
    }

    // Sends code 012 with the choice; e.g. issueid 7, state 1 gives
    // 012{"issueid":7,"accounts":"…","name":"…","state":1}.
    private void select(int type) {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.putExtra(
                "intent_name_send_content",
                "012{" + "\"issueid\":" + item.cii.id + ","
                        + "\"accounts\":\"" + Const.accounts + "\"," + "\"name\":\""
                        + Const.username + "\"," + "\"state\":" + type + "}");
        this.sendBroadcast(intent);
    }

    // Sends code 018 with the encoded answer and the type in key; answer1 is inserted into the
    // JSON without escaping.
    private void answer(String answer1, String file) {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.putExtra(
                "intent_name_send_content",
                "018{" + "\"accounts\":\"" + Const.accounts + "\","
                        + "\"name\":\"" + Const.username + "\"," + "\"issueid\":"
                        + item.cii.id + "," + "\"answer\":\"" + answer1 + "\","
                        + "\"filetype\":" + key + "," + "\"filename\":\"" + file + "\"}");
        this.sendBroadcast(intent);
    }

    // Validates the comment, encodes it and scales the rating by 10 (4.5 gives 45); without the
    // teacher connection nothing is sent. Chain: saveValue2, handler case 4, hupingAnswer, then
    // code 017.
    private void answer1() {
        huPingAnswer = et_answer.getText().toString().trim();
        if (CommonUtil.isBlank(huPingAnswer)) {
            toast("内容为空");
            return;
        }
        if (CommonUtil.filterEmoji(huPingAnswer)) {
            toast(CommonUtil.getStr(this, R.string.toast_emoji_unsubmit));
            return;
        }
        huPingAnswer = CommonUtil.enCodeStr(huPingAnswer);
        huPintPingFen = (int) (level.getRating() * 10);
        if (!Const.logined) {
            toast("回复失败，与教室机连接失败");
            return;
        }
        log("1447提交互评答案");
        saveValue2(huPingAnswer, huPintPingFen);
    }

    // Sends code 016 to the author in mMutualInfo.destaccounts; issueid goes as a quoted string
    // and scores as a number.
    private void hupingAnswer(String answer, int scores) {
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        intent.putExtra(
                "intent_name_send_content",
                "016{" + "\"accounts\":\"" + Const.accounts + "\","
                        + "\"name\":\"" + Const.username + "\","
                        + "\"destaccounts\":\"" + mMutualInfo.destaccounts + "\","
                        + "\"issueid\":\"" + mMutualInfo.issueid + "\","
                        + "\"comment\":\"" + answer + "\"," + "\"scores\":"
                        + scores + "}");
        this.sendBroadcast(intent);
    }

    // Saves the review on the server for the peer's account; the reply goes to handler case 4.
    private void saveValue2(String answer, int scores) {
        ProgressUtil.show(this, "");
        ClientParams cp = new ClientParams();
        cp.url = "/course/clientinterface/saveNewIssuedAnswerScore.action";
        cp.params = "id=" + item.cii.id + "&accounts="
                + mMutualInfo.destaccounts + "&scores=" + scores + "&comment="
                + answer + "&reviewersAccount=" + Const.accounts
                + "&reviewersName=" + Const.username;
        cp.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(4), cp, ResponseBody.class).execute();
        log("1480提交互评答案");
    }
    // Uploads one file to "/" over FTP; the result goes to myHandler message 8, with "1" as obj to
    // pass the blank check.
    private void upload(String file) {
        log("FTP提交");
        FTPUtil.upload("/", file, new FTP.ResultListener() {

            @Override
            public void onResult(boolean result, String fileName, String path) {

            }

            @Override
            public void onProcess(long result) {

            }

            @Override
            public void onResult(boolean result) {
                if (result) {
                    myHandler.obtainMessage(8, 1, 0, "1").sendToTarget();
                } else {
                    log("result== " + result);
                    myHandler.obtainMessage(8, 2, 0, "1").sendToTarget();
                }
            }

        });
    }
    // Live FTP transfers by file name and HTTP download tasks by path, used by destory to stop
    // them.
    private Map<String, FTP> ftpMap = new HashMap<String, FTP>();
    private Map<String, Download2Task> threadMap = new HashMap<String, Download2Task>();

    // n 0 stores answer media in mImgFile1, n 1 the question image in fagFile; a local hit posts
    // message 9 at once, otherwise FTP reports progress on what 1 or 2 and the result as message
    // 9.
    private void download(String s, int n) {
        log("1562download==s= " + s + "，n= " + n);
        String str = s.substring(s.lastIndexOf("/") + 1);
        String files = FileUtil.getFiles(str);
        if (!CommonUtil.isBlank(files)) {
            switch (n) {
                case 0:
                    mImgFile1.filePath = files;
                    mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                    break;
                case 1:
                    fagFile = files;
                    log("1573_fagFile= " + fagFile);
                    break;
                default:
                    break;
            }
            myHandler.obtainMessage(9, 1, n, "1").sendToTarget();
        } else {
            FTP ftp = FTPUtil.down(FileUtil.getPath(), str, new FTP.ResultListener() {

                @Override
                public void onResult(boolean result, String fileName, String path) {

                }

                @Override
                public void onProcess(long result) {
                    progressHandler.sendMessage(progressHandler
                            .obtainMessage(n == 0 ? 1 : 2, result));
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        switch (n) {
                            case 0:
                                mImgFile1.filePath = FileUtil.renameFile(str, "");
                                mImgFile1.name = mImgFile1.filePath.substring(mImgFile1.filePath.lastIndexOf("/") + 1);
                                log("FTP下载" + FileUtil.getPath() + "，str= " + str);
                                break;
                            case 1:
                                fagFile = FileUtil.renameFile(str, "");
                                log("1596_FTP下载" + fagFile);
                                break;
                            default:
                                break;
                        }
                        log("1600_download==getPath= " + fagFile + "，n= " + n);
                        myHandler.obtainMessage(9, 1, n, "1").sendToTarget();
                    } else {
                        log("1603_download getPath= " + fagFile + "，n= " + n);
                        myHandler.obtainMessage(9, 2, n, "1").sendToTarget();
                    }
                    ftpMap.remove(str);
                }

            });
            ftpMap.put(str, ftp);
        }
    }
    private MesssageReceiver msgReceiver;

    @Override
    protected void onResume() {
        // The switch entry stays visible while Const.info or Const.mapE holds a question.
        if (Const.info == null && Const.mapE == null) {
            setView1(View.GONE);
        } else {
            setView1(View.VISIBLE);
        }
        super.onResume();
    }

    // Saves the pending requests 100, 200 and 300 because onDestroy clears Const.numMap; restoring
    // puts them back before results arrive, with null for absent ones.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PictureInfo pinfo1 = Const.numMap.get(100);
        PictureInfo pinfo2 = Const.numMap.get(200);
        PictureInfo pinfo3 = Const.numMap.get(300);
        if (pinfo1 != null) {
            outState.putSerializable("PictureInfo1", pinfo1);
        }
        if (pinfo2 != null) {
            outState.putSerializable("PictureInfo2", pinfo2);
        }
        if (pinfo3 != null) {
            outState.putSerializable("PictureInfo3", pinfo3);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PictureInfo info1 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo1");
        PictureInfo info2 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo2");
        PictureInfo info3 = (PictureInfo) savedInstanceState.getSerializable("PictureInfo3");
        Const.numMap.put(100, info1);
        Const.numMap.put(200, info2);
        Const.numMap.put(300, info3);
    }

    // Back-key down reopens the class screen via quit and finishes; onBackPressed is empty, so
    // this is the only back handling.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            quit();
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
    }

    // Only with a positive partid is InterMainInfoActivity started again, with versionNumber 0.
    private void quit() {
        if (partid > 0) {
            Intent intent = new Intent(this, InterMainInfoActivity.class);
            intent.putExtra("id", courseid);
            intent.putExtra("partid", partid);
            intent.putExtra("subjectid", subjectid);
            intent.putExtra("p_type", p_type);
            intent.putExtra("versionNumber", 0);
            startActivity(intent);
        }
    }

    // Switching tabs records the fragment choice and refreshes the panel through fragment(1).
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.group1:
                    fragmentTag = 1;
                    break;
                case R.id.group2:
                    fragmentTag = 2;
                    break;
                default:
                    break;
            }
            fragment(1);
        }
    }

    private int fragmentTag = 1;
    private View group;
    /** 是否连接(教师机) */
    private boolean logined = false;

    // Stops every tracked transfer; the maps keep their entries.
    public void destory() {
        Iterator<Map.Entry<String, FTP>> iterator1 = ftpMap.entrySet().iterator();
        while (iterator1.hasNext()) {
            FTP ftp = iterator1.next().getValue();
            ftp.stopSelf();
        }
        Iterator<Map.Entry<String, Download2Task>> iterator2 = threadMap.entrySet().iterator();
        while (iterator2.hasNext()) {
            Download2Task ftp = iterator2.next().getValue();
            ftp.stopSelf();
        }
    }
    @Override
    public void onTextCountChange(int textCount) {
        mEtAnswerNum.setText(textCount + "");
    }
    List<String> listfilename = new ArrayList<String>();

    // Rebuilds the composer thumbnails and the joined lists: "[a, b]" loses the leading "[", every
    // space and the trailing "]", giving "a,b", so spaces inside paths vanish too. Each delete
    // button carries its index, and deleting rebuilds all rows so the indexes stay right.
    public void addPicItem() {
        file.filePath = picpath.toString().replaceAll("^\\[| |\\]$", "");
        file.name = listfilename.toString().replaceAll("^\\[| |\\]$", "");
        if (lay_img.getChildCount() != 0) {
            lay_img.removeAllViews();
        }
        delFile();
        for (int i = 0; i < picpath.size(); i++) {
            View view = LayoutInflater.from(ExploreActivity1.this).inflate(R.layout.media_item, null);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            iv_pic.setTag(picpath.get(i));
            iv_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtil.pic(v.getTag() + "", ExploreActivity1.this);
                }
            });

            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_del.setTag(i);
            iv_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    lay_img.removeViewAt(Integer.parseInt(v.getTag() + ""));
                    picpath.remove(Integer.parseInt(v.getTag() + ""));
                    listfilename.remove(Integer.parseInt(v.getTag() + ""));
                    addPicItem();
                }
            });
            BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(picpath.get(i)));
            iv_pic.setBackgroundDrawable(drawable);
            lay_img.addView(view);
        }
    }

    // Hides the single-media preview and its discard button.
    public void delFile() {
        pic.setVisibility(View.GONE);
        ivOK.setVisibility(View.GONE);
    }
}
