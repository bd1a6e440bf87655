/*
 * Renders a homework paper as an expandable list and sends the pupil's answers to the school
 * server. Each group is one section of questions of a single type, and its children are the
 * questions; when submit is not "2", one extra trailing group holds the submit button.
 * Single-choice, multiple-choice and judgement answers go into maps keyed "group,child". Typed
 * text goes into stateet and attachments into key, and every edit adds the question id to str
 * through getStr. isSubmit turns the edited questions into AnswerInfo entries; upload() sends them
 * one at a time, each handler reply starting the next, and upload2() sends the final submit
 * request.
 */
package com.dorlevel.futc.homework.adapter.mytest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.imagecache.LoadImageTask;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mytest.AnswerInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfoList;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.net.download.DownloadTask;
import com.dorlevel.futc.homework.paint.PaintActivity;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.MyTagHandler;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.uitl.dialog.DialogOnClickListener;
import com.dorlevel.futc.homework.uitl.dialog.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:新的作业的type 1单选 2多选 3填空 4判断 6其他  5问答
 * <p/>
 */
@SuppressLint("UseSparseArrays")
public class MyNewAdapter extends BaseExpandableListAdapter {
    /**
     * Sections of the paper; each entry carries a type code and its questions in qInfoList.
     * setList replaces it, and getGroupCount, getChildrenCount and every click handler index into
     * it by group and child position.
     */
    private List<QustionsInfoList> qList = new ArrayList<QustionsInfoList>();
    private LayoutInflater inflater;
    /**
     * Group-row views keyed by group position; getGroupView returns a stored view before inflating
     * a new one, and setList and dis clear it.
     */
    private SparseArray<View> viewMap7 = new SparseArray<View>();
    private Activity context;
    // 作业的ID号，网络提交的时候使用
    private String hwid;

    /**
     * Holders of the composite child view bound most recently; getChildView reassigns all four on
     * every call, from a new layout or from the recycled view's tags.
     */
    private ChildViewHolder cholder1 = null;
    private ChildViewHolder cholder2 = null;
    private ChildViewHolder cholder4 = null;
    private ChildViewHolder cholder5 = null;

    /**
     * Per "group,child", whether the media toolbar of a non-choice question is expanded. setList
     * seeds false only for types other than 1, 2 and 4; getChildView unboxes the value, so a
     * question without an entry would throw NullPointerException there.
     */
    private Map<String, Boolean> statea = new HashMap<String, Boolean>();
    /**
     * Text typed for each non-choice question, keyed "group,child" and stored trimmed by
     * MyTextWathcer; isSubmit sends it, with newlines turned into <br>.
     */
    private Map<String, String> stateet = new HashMap<String, String>();
    /**
     * Shared image getter passed to every TextTask that renders question text, answers and
     * comments.
     */
    private AsyncImageGetter getter;
    /**
     * Holder of the row whose photo, sound, video or paint button was tapped last; setView writes
     * the picked media into this holder when the result returns.
     */
    private ChildViewHolder holder;
    /**
     * Rendered question text cached so rebinding a recycled row skips re-rendering; key
     * "group,child,1" holds the title and "group,child,2" the content, filled by handler message
     * 11.
     */
    private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
    private PicturesUtil pu;
    private MyTagHandler myTag;
    /**
     * Bound to the Looper of the thread that builds the adapter, so every task reply below runs on
     * that thread. The what codes are 1 for the reply to one answer upload, 2 for a download
     * result, 4 for a loaded image, 8 for the final submit reply and 11 for rendered text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    ResponseBody body = (ResponseBody) msg.obj;
                    // A success code moves the upload chain on by one answer; upload() itself
                    // decides whether to send the next answer, call upload2 or finish.
                    if (Const.result.equals(body.base.code)) {
                        try {
                            // Blocks the handler's thread for 100 ms before the next request is
                            // built.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        upload();
                    } else {
                        // On a failed answer the chain stops: upload() is not called again, the
                        // dialog is ended with 1 and cancelled, and the server's message is shown.
                        cd.setEnd(1);
                        cd.cancel();
                        CommonUtil.showToast(context, body.base.message);
                    }

                    break;
                case 2:
                    // "-1" and "-2" are error codes from the download task; any other value is the
                    // stored attachment string for the question.
                    if (((String) msg.obj).equals("-1")) {
                        CommonUtil.showToast(context, "文件未找到，文件名、目录名或卷标语法不正确");
                    } else if (((String) msg.obj).equals("-2")) {
                        CommonUtil.showToast(context, "请打开SD卡..");
                    } else {
                        // The key is built as arg2 then arg1, so it lines up with the
                        // "group,child" keys used elsewhere only when the task puts the group in
                        // arg2 and the child in arg1.
                        key.put(msg.arg2 + "," + msg.arg1, (String) msg.obj);
                    }

                    break;
                case 4:
                    // A blank result means the image could not be stored and is reported as a
                    // missing SD card.
                    if (CommonUtil.isBlank((String) msg.obj)) {
                        CommonUtil.showToast(context, "请打开SD卡..");
                    } else {
                        String value = (String) msg.obj;
                        // Only the file name after the last '/' is kept and re-rooted under
                        // FileUtil.getPath() with the image suffix ",1"; for example
                        // ".../img/a.jpg" becomes "<FileUtil.getPath()>/a.jpg,1".
                        String url = value.substring(value.lastIndexOf("/") + 1);
                        key.put(msg.arg2 + "," + msg.arg1, FileUtil.getPath() + "/" + url + ",1");
                    }
                    break;

                case 8:
                    body = (ResponseBody) msg.obj;

                    // By this point mProgress equals the number of answers, so this upload() call
                    // pushes it past the size and takes the branch that ends the dialog with 2.
                    if (Const.result.equals(body.base.code)) {
                        upload();
                        // While answering (not the read-only view), the activity result echoes
                        // back its own "position" extra with RESULT_OK; 0 is used when the extra
                        // is absent.
                        if (!submit.equals("2")) {
                            Intent intent = context.getIntent();
                            intent.putExtra("position", intent.getIntExtra("position", 0));
                            context.setResult(Activity.RESULT_OK, intent);
                        }
                    } else {
                        // A failed final submit ends and cancels the dialog and shows a fixed
                        // message instead of the server's.
                        cd.setEnd(1);
                        cd.cancel();
                        CommonUtil.showToast(context, "没有可提交的作业");
                    }

                    break;
                case 11:
                    // TextTask returns the rendered span together with the cache key it was given,
                    // and the span is stored in titleMap for later binds.
                    Spanned span = (Spanned) msg.obj;
                    Bundle data = msg.getData();
                    String key = data.getString("key");
                    titleMap.put(key, span);
                    break;
            }

        }
    };

    /**
     * Records a question id as edited. Ids are wrapped in commas so that contains() only matches
     * whole ids: with str ",12," the id 2 looks for ",2,", finds nothing and appends it, giving
     * ",12,,2,". Repeat calls for the same id add nothing.
     */
    public void getStr(String id) {
        if (!str.contains("," + id + ",")) {
            str = str + ("," + id + ",");
        }
    }

    /**
     * Comma-wrapped ids of the questions edited since loading; isSubmit sends only these, and
     * ChangeListener.end1 resets it.
     */
    private String str = "";

    /**
     * submit "2" selects the read-only view of handed-in work, with standard answers and scores;
     * id is the homework id that upload2 sends as hid, and title is shown in the progress dialog.
     */
    public MyNewAdapter(Activity context, String submit, String title, String id) {
        this.context = context;
        this.submit = submit;
        this.hwid = id;
        inflater = LayoutInflater.from(context);
        getter = new AsyncImageGetter(context);
        getter.setInterrpution(true);
        pu = new PicturesUtil(context);
        this.title = title;
        myTag = new MyTagHandler(context);
        initMaps();
    }

    /**
     * 单选题,判断题,多选题保存结果的缓存,key值为"groupPos,childPos"
     */
    private Map<String, String> mRadioMap, mJudgeMap;
    private Map<String, HashMap<String, String>> mCheckedMap;

    /**
     * Called once from the constructor; setList does not touch these maps.
     */
    private void initMaps() {
        mRadioMap = new HashMap<String, String>();
        mJudgeMap = new HashMap<String, String>();
        mCheckedMap = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * @param list qList
     *             <p/>
     *             status的初始化数据 链表
     */
    public void setList(List<QustionsInfoList> list) {
        // Replaces the sections and resets the per-question state of non-choice questions. statea
        // and stateet are seeded for every such question because getChildView, isSubmit and the
        // text watcher read them without null checks.
        this.qList = list;
        viewMap7.clear();
        statea.clear();
        stateet.clear();
        int num = list.size();
        for (int j = 0; j < num; j++) {

            int snum = list.get(j).qInfoList.size();
            // Types 1, 2 and 4 keep their answers in mRadioMap, mCheckedMap and mJudgeMap instead,
            // so they get no entries here.
            switch (list.get(j).type) {
                case 1:
                case 2:
                case 4:
                    break;
                default:
                    for (int s = 0; s < snum; s++) {
                        statea.put(j + "," + s, false);
                        stateet.put(j + "," + s, "");
                    }
                    break;
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child and group data are not served through these getters; the methods below read qList
        // directly by position.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        // Any convertView passed in is expected to be a composite built by this method, since its
        // holders are read back from its tags.
        View view = convertView;
        // 由于子视图种类过多，这里每种类型只创建一个视图，可视状态区别显示
        if (convertView == null) {
            // One vertical layout holds one sub-view per kind (radio, check, judgement, other); a
            // bind shows exactly one of them and hides the other three.
            LinearLayout linear = new LinearLayout(context);
            linear.setOrientation(LinearLayout.VERTICAL);
            // 单选题视图
            cholder1 = new ChildViewHolder();
            View view1 = inflater.inflate(R.layout.info_radio, null);
            cholder1.title = (TextView) view1.findViewById(R.id.title);
            cholder1.content = (TextView) view1.findViewById(R.id.content);
            cholder1.title.setMovementMethod(LinkMovementMethod.getInstance());
            cholder1.content.setMovementMethod(LinkMovementMethod.getInstance());
            cholder1.comments = (TextView) view1.findViewById(R.id.comments);
            cholder1.scoretv = (TextView) view1.findViewById(R.id.scoretv);
            cholder1.sanswer = (TextView) view1.findViewById(R.id.sanswer);
            cholder1.ra = (RadioButton) view1.findViewById(R.id.a);
            cholder1.rb = (RadioButton) view1.findViewById(R.id.b);
            cholder1.rc = (RadioButton) view1.findViewById(R.id.c);
            cholder1.rd = (RadioButton) view1.findViewById(R.id.d);
            cholder1.mGroupRadio = (RadioGroup) view1.findViewById(R.id.rg);
            linear.addView(view1);

            // 多选题视图
            cholder2 = new ChildViewHolder();
            View view2 = inflater.inflate(R.layout.info_check, null);
            cholder2.title = (TextView) view2.findViewById(R.id.title);
            cholder2.content = (TextView) view2.findViewById(R.id.content);
            cholder2.title.setMovementMethod(LinkMovementMethod.getInstance());
            cholder2.content.setMovementMethod(LinkMovementMethod.getInstance());
            cholder2.comments = (TextView) view2.findViewById(R.id.comments);
            cholder2.scoretv = (TextView) view2.findViewById(R.id.scoretv);
            cholder2.sanswer = (TextView) view2.findViewById(R.id.sanswer);
            cholder2.mCheck = (LinearLayout) view2.findViewById(R.id.rg);
            cholder2.ca = (CheckBox) view2.findViewById(R.id.a);
            cholder2.cb = (CheckBox) view2.findViewById(R.id.b);
            cholder2.cc = (CheckBox) view2.findViewById(R.id.c);
            cholder2.cd = (CheckBox) view2.findViewById(R.id.d);
            view2.setVisibility(View.GONE);
            linear.addView(view2);

            // 判断题视图
            cholder4 = new ChildViewHolder();
            View view4 = inflater.inflate(R.layout.info_judgment, null);
            cholder4.title = (TextView) view4.findViewById(R.id.title);
            cholder4.content = (TextView) view4.findViewById(R.id.content);
            cholder4.title.setMovementMethod(LinkMovementMethod.getInstance());
            cholder4.content.setMovementMethod(LinkMovementMethod.getInstance());
            cholder4.comments = (TextView) view4.findViewById(R.id.comments);
            cholder4.scoretv = (TextView) view4.findViewById(R.id.scoretv);
            cholder4.sanswer = (TextView) view4.findViewById(R.id.sanswer);
            cholder4.mGroupRadio = (RadioGroup) view4.findViewById(R.id.rg);
            cholder4.ra = (RadioButton) view4.findViewById(R.id.a);
            cholder4.rb = (RadioButton) view4.findViewById(R.id.b);
            cholder4.rc = (RadioButton) view4.findViewById(R.id.c);
            view4.setVisibility(View.GONE);
            linear.addView(view4);

            // 其它视图
            cholder5 = new ChildViewHolder();
            View view5 = inflater.inflate(R.layout.info_other, null);
            cholder5.title = (TextView) view5.findViewById(R.id.title);
            cholder5.wb = (WebView) view5.findViewById(R.id.web);
            cholder5.title.setVisibility(View.VISIBLE);
            cholder5.content = (TextView) view5.findViewById(R.id.content);
            cholder5.title.setMovementMethod(LinkMovementMethod.getInstance());
            cholder5.content.setMovementMethod(LinkMovementMethod.getInstance());
            cholder5.comments = (TextView) view5.findViewById(R.id.comments);
            cholder5.scoretv = (TextView) view5.findViewById(R.id.scoretv);
            cholder5.sanswer = (TextView) view5.findViewById(R.id.sanswer);
            cholder5.work = (ImageView) view5.findViewById(R.id.word);
            cholder5.et = (EditText) view5.findViewById(R.id.et);
            cholder5.media = (View) view5.findViewById(R.id.media);
            cholder5.photograph = (ImageView) view5.findViewById(R.id.photograph);
            cholder5.sound_recording = (ImageView) view5.findViewById(R.id.sound_recording);
            cholder5.video = (ImageView) view5.findViewById(R.id.video);
            cholder5.pic = (ImageView) view5.findViewById(R.id.pic);
            cholder5.btn1 = (ImageView) view5.findViewById(R.id.btn1);
            cholder5.bar1 = (ProgressBar) view5.findViewById(R.id.bar1);
            cholder5.ivOK = (ImageView) view5.findViewById(R.id.ivOK);
            // The watcher is attached once per composite and finds the current question from the
            // EditText's tag, so the tag must be set on each bind before any text is set.
            cholder5.et.addTextChangedListener(new MyTextWathcer(cholder5.et));
            // The WebView renders the question title as HTML for the "other" kinds, with
            // JavaScript, DOM storage, database and app cache enabled.
            WebSettings setting = cholder5.wb.getSettings();
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setting.setLoadWithOverviewMode(true);
            setting.setJavaScriptEnabled(true);
            // Colour 0 gives a transparent background behind the rendered title.
            cholder5.wb.setBackgroundColor(0);
            cholder5.wb.getBackground().setAlpha(1);
            cholder5.wb.getSettings().setJavaScriptEnabled(true);
            cholder5.wb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            cholder5.wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            cholder5.wb.getSettings().setDomStorageEnabled(true);// 开启dom
            cholder5.wb.getSettings().setDatabaseEnabled(true);// / 开启database
            // The database and app cache live under the app's files directory plus "/webcache".
            String appCachePath = context.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
            cholder5.wb.getSettings().setDatabasePath(appCachePath);
            cholder5.wb.getSettings().setAppCachePath(appCachePath);
            cholder5.wb.getSettings().setAppCacheEnabled(true);
            cholder5.wb.getSettings().setDefaultTextEncodingName("utf-8");
            view5.setVisibility(View.GONE);
            linear.addView(view5);
            // All four holders share references to the four sub-views, so whichever holder handles
            // a bind can switch the visibility of all of them.
            cholder1.view1 = view1;
            cholder1.view2 = view2;
            cholder1.view4 = view4;
            cholder1.view5 = view5;
            cholder2.view1 = view1;
            cholder2.view2 = view2;
            cholder2.view4 = view4;
            cholder2.view5 = view5;
            cholder4.view1 = view1;
            cholder4.view2 = view2;
            cholder4.view4 = view4;
            cholder4.view5 = view5;
            cholder5.view1 = view1;
            cholder5.view2 = view2;
            cholder5.view4 = view4;
            cholder5.view5 = view5;
            // The holders are stored under separate resource-id tag keys so a recycled composite
            // gives back all four.
            linear.setTag(R.id.check_holder, cholder2);
            linear.setTag(R.id.radio_holder, cholder1);
            linear.setTag(R.id.judgment_holder, cholder4);
            linear.setTag(R.id.other_holder, cholder5);
            view = linear;
        } else {
            cholder1 = (ChildViewHolder) convertView.getTag(R.id.radio_holder);
            cholder2 = (ChildViewHolder) convertView.getTag(R.id.check_holder);
            cholder4 = (ChildViewHolder) convertView.getTag(R.id.judgment_holder);
            cholder5 = (ChildViewHolder) convertView.getTag(R.id.other_holder);
        }
        // Runs only for real sections, because getChildrenCount reports no children for the submit
        // group.
        final QustionsInfo qinfo = qList.get(groupPos).qInfoList.get(childPos);
        switch (qList.get(groupPos).type) {
            case 1: // 单选题视图
                // The tag tells the shared listener which question to store under. The listener is
                // removed before the checked state is restored, so restoring neither writes to the
                // answer maps nor marks the question as edited.
                cholder1.mGroupRadio.setTag(groupPos + "," + childPos);
                cholder1.mGroupRadio.setOnCheckedChangeListener(null);
                // Read-only mode shows the standard answer and score, keeps the comment hidden and
                // disables every option before showing the server's answer.
                if ("2".equals(submit)) {
                    new TextTask(cholder1.sanswer, "正确答案：" + qinfo.standardanswer, getter).start();
                    cholder1.comments.setVisibility(View.GONE);
                    cholder1.comments.setText("老师评语：" + qinfo.note);
                    cholder1.scoretv.setVisibility(View.VISIBLE);
                    cholder1.scoretv.setText("得分：" + qinfo.scores + "分");
                    cholder1.ra.setEnabled(false);
                    cholder1.rb.setEnabled(false);
                    cholder1.rc.setEnabled(false);
                    cholder1.rd.setEnabled(false);
                    setSubmitedRadioAns(qinfo, cholder1);
                } else {
                    cholder1.comments.setVisibility(View.GONE);
                    cholder1.scoretv.setVisibility(View.GONE);
                    // Restores the pupil's earlier choice for this position, or clears the group
                    // so a recycled view does not show another question's choice.
                    setUnSubmitRadioAns(cholder1, groupPos + "," + childPos);
                    cholder1.mGroupRadio.setOnCheckedChangeListener(new OnRadioItemClick(1, groupPos, childPos));
                }
                // A cached span is used directly; otherwise TextTask renders the title with the
                // 1-based question number, for example child 0 as "1.<title>", and reports it back
                // through message 11 under the same key.
                if (titleMap.get(groupPos + "," + childPos + "," + 1) != null) {
                    cholder1.title.setText(titleMap.get(groupPos + "," + childPos + "," + 1));
                } else {
                    new TextTask(cholder1.title, (childPos + 1) + "." + qinfo.title, getter, groupPos + "," + childPos + "," + 1,
                            handler.obtainMessage(11), myTag).start();
                }
                if (titleMap.get(groupPos + "," + childPos + "," + 2) != null) {
                    cholder1.content.setText(titleMap.get(groupPos + "," + childPos + "," + 2));
                } else {
                    new TextTask(cholder1.content, qinfo.content, getter, groupPos + "," + childPos + "," + 2, handler.obtainMessage(11),
                            myTag).start();
                }
                cholder1.view1.setVisibility(View.VISIBLE);
                cholder1.view2.setVisibility(View.GONE);
                cholder1.view4.setVisibility(View.GONE);
                cholder1.view5.setVisibility(View.GONE);
                break;
            case 2: // 多选题视图
                // The four check listeners are removed before setUnSubmitCheckAns or
                // setSubmitedCheckAns changes checked states, for the same reason as the radio
                // case.
                cholder2.mCheck.setTag(groupPos + "," + childPos);
                cholder2.ca.setOnCheckedChangeListener(null);
                cholder2.cb.setOnCheckedChangeListener(null);
                cholder2.cc.setOnCheckedChangeListener(null);
                cholder2.cd.setOnCheckedChangeListener(null);
                if (titleMap.get(groupPos + "," + childPos + "," + 1) != null) {
                    cholder2.title.setText(titleMap.get(groupPos + "," + childPos + "," + 1));
                } else {
                    new TextTask(cholder2.title, (childPos + 1) + "." + qinfo.title, getter, groupPos + "," + childPos + "," + 1,
                            handler.obtainMessage(11), myTag).start();
                }
                if (titleMap.get(groupPos + "," + childPos + "," + 2) != null) {
                    cholder2.content.setText(titleMap.get(groupPos + "," + childPos + "," + 2));
                } else {
                    new TextTask(cholder2.content, qinfo.content, getter, groupPos + "," + childPos + "," + 2, handler.obtainMessage(11),
                            myTag).start();
                }
                if (submit.equals("2")) {
                    cholder2.ca.setEnabled(false);
                    cholder2.cb.setEnabled(false);
                    cholder2.cc.setEnabled(false);
                    cholder2.cd.setEnabled(false);
                    new TextTask(cholder2.sanswer, "正确答案：" + qinfo.standardanswer, getter).start();
                    cholder2.comments.setVisibility(View.GONE);
                    cholder2.scoretv.setVisibility(View.VISIBLE);
                    cholder2.comments.setText("老师评语：" + qinfo.note);
                    cholder2.scoretv.setText("得分：" + qinfo.scores + "分");
                    setSubmitedCheckAns(qinfo, cholder2);
                } else {
                    cholder2.comments.setVisibility(View.GONE);
                    cholder2.scoretv.setVisibility(View.GONE);
                    setUnSubmitCheckAns(cholder2, groupPos + "," + childPos);
                    // A fresh listener per box; each reads the current "group,child" from mCheck's
                    // tag when it fires and uses its stored positions only to mark the question as
                    // edited.
                    cholder2.ca.setOnCheckedChangeListener(new OnCheckItemClick(cholder2, groupPos, childPos));
                    cholder2.cb.setOnCheckedChangeListener(new OnCheckItemClick(cholder2, groupPos, childPos));
                    cholder2.cc.setOnCheckedChangeListener(new OnCheckItemClick(cholder2, groupPos, childPos));
                    cholder2.cd.setOnCheckedChangeListener(new OnCheckItemClick(cholder2, groupPos, childPos));
                }
                cholder2.view1.setVisibility(View.GONE);
                cholder2.view2.setVisibility(View.VISIBLE);
                cholder2.view4.setVisibility(View.GONE);
                cholder2.view5.setVisibility(View.GONE);
                break;
            case 4: // 判断题视图
                // Judgement questions reuse the radio pattern, with three options and answer words
                // instead of letters.
                cholder4.mGroupRadio.setTag(groupPos + "," + childPos);
                cholder4.mGroupRadio.setOnCheckedChangeListener(null);
                if (submit.equals("2")) {
                    cholder4.ra.setEnabled(false);
                    cholder4.rb.setEnabled(false);
                    cholder4.rc.setEnabled(false);
                    new TextTask(cholder4.sanswer, "正确答案：" + qinfo.standardanswer, getter).start();
                    cholder4.comments.setVisibility(View.GONE);
                    cholder4.scoretv.setVisibility(View.VISIBLE);
                    cholder4.comments.setText("老师评语：" + qinfo.note);
                    cholder4.scoretv.setText("得分：" + qinfo.scores + "分");
                    setSubmitJudgeAns(qinfo, cholder4);
                } else {
                    cholder4.comments.setVisibility(View.GONE);
                    cholder4.scoretv.setVisibility(View.GONE);
                    setUnSubmitJudgeAns(cholder4, groupPos + "," + childPos);
                    cholder4.mGroupRadio.setOnCheckedChangeListener(new OnRadioItemClick(4, groupPos, childPos));
                }
                if (titleMap.get(groupPos + "," + childPos + "," + 1) != null) {
                    cholder4.title.setText(titleMap.get(groupPos + "," + childPos + "," + 1));
                } else {
                    new TextTask(cholder4.title, (childPos + 1) + "." + qinfo.title, getter, groupPos + "," + childPos + "," + 1,
                            handler.obtainMessage(11), myTag).start();
                }
                if (titleMap.get(groupPos + "," + childPos + "," + 2) != null) {
                    cholder4.content.setText(titleMap.get(groupPos + "," + childPos + "," + 2));
                } else {
                    new TextTask(cholder4.content, qinfo.content, getter, groupPos + "," + childPos + "," + 2, handler.obtainMessage(11),
                            myTag).start();
                }
                cholder4.view1.setVisibility(View.GONE);
                cholder4.view2.setVisibility(View.GONE);
                cholder4.view4.setVisibility(View.VISIBLE);
                cholder4.view5.setVisibility(View.GONE);
                break;
            default: // 其它视图
                // Each button carries "group,child" as its plain tag and this holder under
                // R.id.tag_first; the click handlers below read both.
                cholder5.media.setTag(cholder5);
                cholder5.et.setTag(groupPos + "," + childPos);
                cholder5.photograph.setTag(groupPos + "," + childPos);
                cholder5.photograph.setTag(R.id.tag_first, cholder5);
                cholder5.sound_recording.setTag(groupPos + "," + childPos);
                cholder5.sound_recording.setTag(R.id.tag_first, cholder5);
                cholder5.video.setTag(groupPos + "," + childPos);
                cholder5.video.setTag(R.id.tag_first, cholder5);
                cholder5.pic.setTag(groupPos + "," + childPos);
                cholder5.work.setTag(groupPos + "," + childPos);
                cholder5.work.setTag(R.id.tag_first, cholder5);
                cholder5.btn1.setTag(groupPos + "," + childPos);
                cholder5.btn1.setTag(R.id.tag_first, cholder5);
                cholder5.ivOK.setTag(groupPos + "," + childPos);
                cholder5.ivOK.setTag(R.id.tag_first, cholder5);
                // Expanded rows show the four media buttons; collapsed rows also hide the preview
                // and its remove button.
                if (statea.get(groupPos + "," + childPos)) {
                    cholder5.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                    cholder5.photograph.setVisibility(View.VISIBLE);
                    cholder5.sound_recording.setVisibility(View.VISIBLE);
                    cholder5.video.setVisibility(View.VISIBLE);
                    cholder5.work.setVisibility(View.VISIBLE);
                } else {
                    cholder5.btn1.setBackgroundResource(R.drawable.ic_option_expand);
                    cholder5.photograph.setVisibility(View.GONE);
                    cholder5.sound_recording.setVisibility(View.GONE);
                    cholder5.video.setVisibility(View.GONE);
                    cholder5.work.setVisibility(View.GONE);
                    cholder5.pic.setVisibility(View.GONE);
                    cholder5.ivOK.setVisibility(View.GONE);
                }

                if (titleMap.get(groupPos + "," + childPos + "," + 1) != null) {
                    cholder5.title.setText(titleMap.get(groupPos + "," + childPos + "," + 1));
                } else {
                    // Without a cached span the title goes to the WebView as HTML, with 0.5 border
                    // widths raised to 1.0 on each side.
                    String html = qinfo.title.replace("border-right:0.5", "border-right:1.0");
                    html = html.replace("border-top:0.5", "border-top:1.0");
                    html = html.replace("border-left:0.5", "border-left:1.0");
                    html = html.replace("border-bottom:0.5", "border-bottom:1.0");
                    cholder5.wb.loadDataWithBaseURL(null, (childPos + 1) + "." + html, "text/html", "utf-8", null);
                }

                if (titleMap.get(groupPos + "," + childPos + "," + 2) != null) {
                    cholder5.content.setText(titleMap.get(groupPos + "," + childPos + "," + 2));
                } else {
                    new TextTask(cholder5.content, qinfo.content, getter, groupPos + "," + childPos + "," + 2, handler.obtainMessage(11),
                            myTag).start();
                }
                // The first bind of a question seeds the text with the answer from the server;
                // later binds keep what the pupil typed.
                if (CommonUtil.isBlank(stateet.get(groupPos + "," + childPos))) {
                    stateet.put(groupPos + "," + childPos, qinfo.answer);
                }
                // 1 marks that the next text change is the programmatic fill from the server
                // answer, which the watcher must not count as an edit; 0 means every change is
                // checked against stateet.
                if (CommonUtil.isBlank(qinfo.answer)) {
                    stateettype.put(groupPos + "," + childPos, 0);
                } else {
                    stateettype.put(groupPos + "," + childPos, 1);
                }
                // Setting the text fires MyTextWathcer, which uses stateettype to tell this fill
                // from typing.
                new TextTask(cholder5.et, stateet.get(groupPos + "," + childPos), getter).start();
                cholder5.bar1.setVisibility(View.GONE);
                // Clears the image of the previous question shown in this recycled view before the
                // attachment is restored.
                cholder5.pic.setImageDrawable(null);
                // 设置图片，语音，视频
                if (CommonUtil.isBlank(key.get(groupPos + "," + childPos))) {
                    if (!CommonUtil.isBlank(qinfo.answerType)) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric
                        // answerType.
                        int type = Integer.valueOf(qinfo.answerType);
                        switch (type) {
                            case 1:
                                if (!CommonUtil.isBlank(qinfo.filePath)) {
                                    cholder5.pic.setVisibility(View.VISIBLE);
                                    cholder5.ivOK.setVisibility(View.VISIBLE);
                                    cholder5.bar1.setVisibility(View.VISIBLE);
                                    // An empty placeholder entry is stored before the task starts;
                                    // the handler overwrites it when the image or download
                                    // arrives.
                                    key.put(groupPos + "," + childPos, "");
                                    new LoadImageTask(handler.obtainMessage(4), cholder5.pic, cholder5.bar1, qinfo.filePath,
                                            new AsyncImageGetter(context, 100), childPos, groupPos).execution();
                                }
                                break;
                            case 2:
                                // transform "1" selects transformFilePath instead of filePath as
                                // the source of the download.
                                if ("1".equals(qinfo.transform)) {
                                    if (!CommonUtil.isBlank(qinfo.transformFilePath)) {
                                        cholder5.pic.setVisibility(View.VISIBLE);
                                        cholder5.ivOK.setVisibility(View.VISIBLE);
                                        cholder5.bar1.setVisibility(View.VISIBLE);
                                        key.put(groupPos + "," + childPos, "");
                                        new DownloadTask(handler.obtainMessage(), qinfo.transformFilePath, childPos, cholder5.pic,
                                                cholder5.bar1, 1, groupPos).execute();
                                    }
                                } else {
                                    if (!CommonUtil.isBlank(qinfo.filePath)) {
                                        cholder5.pic.setVisibility(View.VISIBLE);
                                        cholder5.ivOK.setVisibility(View.VISIBLE);
                                        cholder5.bar1.setVisibility(View.VISIBLE);
                                        key.put(groupPos + "," + childPos, "");
                                        new DownloadTask(handler.obtainMessage(), qinfo.filePath, childPos, cholder5.pic, cholder5.bar1, 1,
                                                groupPos).execute();
                                    }
                                }
                                break;
                            case 3:
                                if (!CommonUtil.isBlank(qinfo.filePath)) {
                                    cholder5.pic.setVisibility(View.VISIBLE);
                                    cholder5.ivOK.setVisibility(View.VISIBLE);
                                    cholder5.bar1.setVisibility(View.VISIBLE);
                                    key.put(groupPos + "," + childPos, "");
                                    new DownloadTask(handler.obtainMessage(), qinfo.filePath, childPos, cholder5.pic, cholder5.bar1, 2,
                                            groupPos).execute();
                                }
                                break;
                        }
                    }
                } else {
                    // Restores the preview from the local attachment; the last two characters are
                    // the kind suffix, so "dir/a.jpg,1" gives the path "dir/a.jpg".
                    String url = key.get(groupPos + "," + childPos);
                    if (url.endsWith(",1")) {
                        cholder5.pic.setVisibility(View.VISIBLE);
                        cholder5.ivOK.setVisibility(View.VISIBLE);
                        BitmapDrawable bd = new BitmapDrawable(PicUtil.compressPic(url.substring(0, url.length() - 2)));
                        cholder5.pic.setBackgroundDrawable(bd);
                    } else if (url.endsWith(",2")) {
                        cholder5.pic.setVisibility(View.VISIBLE);
                        cholder5.ivOK.setVisibility(View.VISIBLE);
                        Bitmap bm =
                                ThumbnailUtils.createVideoThumbnail(url.substring(0, url.length() - 2), MediaStore.Video.Thumbnails.MINI_KIND);
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                        BitmapDrawable bd = new BitmapDrawable(bitmap);
                        cholder5.pic.setBackgroundDrawable(bd);
                        cholder5.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                    } else if (url.endsWith(",3")) {
                        cholder5.pic.setVisibility(View.VISIBLE);
                        cholder5.ivOK.setVisibility(View.VISIBLE);
                        // Recordings have no preview and show a fixed icon.
                        cholder5.pic.setBackgroundResource(R.drawable.ic_launcher);
                    }
                }

                // Read-only mode hides the toolbar toggle and remove button and stops the text box
                // and labels from being edited or focused.
                if (submit.equals("2")) {
                    cholder5.btn1.setVisibility(View.GONE);
                    cholder5.photograph.setEnabled(false);
                    cholder5.sound_recording.setEnabled(false);
                    cholder5.video.setEnabled(false);
                    cholder5.work.setEnabled(false);
                    cholder5.et.setEnabled(false);
                    cholder5.ivOK.setVisibility(View.GONE);
                    cholder5.et.setFocusable(false);
                    cholder5.et.setClickable(false);
                    cholder5.sanswer.setClickable(false);
                    cholder5.sanswer.setFocusable(false);
                    cholder5.comments.setClickable(false);
                    cholder5.comments.setFocusable(false);
                    cholder5.scoretv.setClickable(false);
                    cholder5.scoretv.setFocusable(false);
                    new TextTask(cholder5.sanswer, "正确答案：" + qinfo.standardanswer, getter).start();
                    cholder5.comments.setVisibility(View.GONE);
                    cholder5.scoretv.setVisibility(View.VISIBLE);
                    cholder5.comments.setText("老师评语：" + qinfo.note);
                    cholder5.scoretv.setText("得分：" + qinfo.scores + "分");
                } else {
                    cholder5.comments.setVisibility(View.GONE);
                    cholder5.scoretv.setVisibility(View.GONE);
                }



                /* 点击事件 */
                cholder5.photograph.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Remembers this row so setView can show the photo when the picker's
                        // result comes back.
                        holder = (ChildViewHolder) v.getTag(R.id.tag_first);
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        PictureInfo pi = new PictureInfo();
                        // The question id must parse as an int. The PictureInfo is parked in
                        // Const.numMap under the request code 300 so the result handler can find
                        // the question; key 1 tells setView to treat pi.url as a file name under
                        // FileUtil.getPath().
                        pi.id = Integer.valueOf(qList.get(group).qInfoList.get(child).id);
                        pi.key = 1;
                        pi.groupPosition = group;
                        pi.childPosition = child;
                        Const.numMap.put(300, pi);
                        pu.doPickPhotoAction(300);
                    }
                });

                cholder5.sound_recording.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder = (ChildViewHolder) v.getTag(R.id.tag_first);
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        PictureInfo pi = new PictureInfo();
                        pi.id = Integer.valueOf(qList.get(group).qInfoList.get(child).id);
                        // key 5 makes setView store the result as a recording (kind 3); the
                        // PictureInfo is parked under request code 200, which is also the code of
                        // the recording activity.
                        pi.key = 5;
                        pi.groupPosition = group;
                        pi.childPosition = child;
                        Const.numMap.put(200, pi);
                        Intent intent = new Intent(context, WzzyLuYinActivity.class);
                        intent.putExtra("id", pi.id);
                        context.startActivityForResult(intent, 200);
                    }
                });

                cholder5.video.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder = (ChildViewHolder) v.getTag(R.id.tag_first);
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        PictureInfo pi = new PictureInfo();
                        pi.id = Integer.valueOf(qList.get(group).qInfoList.get(child).id);
                        // key 3 makes setView store a video thumbnail and kind 2; the PictureInfo
                        // is parked under request code 100.
                        pi.key = 3;
                        pi.groupPosition = group;
                        pi.childPosition = child;
                        Const.numMap.put(100, pi);
                        pu.getVideo(100);
                    }
                });

                cholder5.pic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the attachment stored for this question; only a value that splits
                        // into exactly two parts is handled, so a path containing a comma opens
                        // nothing.
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        if (!CommonUtil.isBlank(key.get(group + "," + child))) {
                            String imgurl = key.get(group + "," + child);
                            String url[] = imgurl.split(",");
                            if (url.length == 2) {
                                // Kinds 2 and 3 both go to the video player; kind 1 goes to the
                                // image viewer.
                                if (url[1].equals("2") || url[1].equals("3")) {
                                    CommonUtil.video(url[0], context, 1);
                                } else if (url[1].equals("1")) {
                                    CommonUtil.pic(url[0], context);
                                }
                            }

                        }
                    }

                });

                cholder5.work.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the drawing screen with request code 0, passing the question id,
                        // positions and key 2 as extras; nothing is put in Const.numMap here.
                        holder = (ChildViewHolder) v.getTag(R.id.tag_first);
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        Intent it = new Intent(context, PaintActivity.class);
                        it.putExtra("id", qList.get(group).qInfoList.get(child).id);
                        it.putExtra("groupPosition", group);
                        it.putExtra("childPosition", child);
                        it.putExtra("key", 2);
                        context.startActivityForResult(it, 0);
                    }
                });

                cholder5.btn1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        // This handler uses the holder from its own tag, not the shared field, and
                        // flips statea so the next bind shows the same state.
                        ChildViewHolder holder = (ChildViewHolder) v.getTag(R.id.tag_first);
                        if (!statea.get(group + "," + child)) {
                            holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                            holder.photograph.setVisibility(View.VISIBLE);
                            holder.sound_recording.setVisibility(View.VISIBLE);
                            holder.video.setVisibility(View.VISIBLE);
                            holder.work.setVisibility(View.VISIBLE);
                            statea.put(group + "," + child, true);
                        } else {
                            // Collapsing hides only the four buttons; the preview and remove
                            // button keep their visibility until the row is bound again.
                            holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);

                            holder.photograph.setVisibility(View.GONE);
                            holder.sound_recording.setVisibility(View.GONE);
                            holder.video.setVisibility(View.GONE);
                            holder.work.setVisibility(View.GONE);
                            statea.put(group + "," + child, false);
                        }
                    }
                });

                cholder5.ivOK.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String st = String.valueOf(v.getTag());
                        String ss[] = st.split(",");
                        int group = Integer.valueOf(ss[0]);
                        int child = Integer.valueOf(ss[1]);
                        ChildViewHolder holder =
                                (ChildViewHolder) v.getTag(R.id.tag_first);
                        // Removing the attachment clears the preview and its key entry and marks
                        // the question as edited, so isSubmit then sends only the typed text or
                        // counts the question as unanswered.
                        holder.pic.setVisibility(View.GONE);
                        holder.pic.setBackgroundDrawable(null);
                        holder.pic.setImageDrawable(null);
                        holder.ivOK.setVisibility(View.GONE);
                        key.remove(group + "," + child);
                        getStr(qList.get(group).qInfoList.get(child).id);
                    }
                });
                cholder5.media.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the media area moves focus to the text box while hiding the soft
                        // keyboard.
                        ChildViewHolder holder = (ChildViewHolder) v.getTag();
                        holder.et.setFocusable(true);
                        holder.et.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.media.getWindowToken(), 0);
                    }
                });

                // The "other" sub-view is shown last so that only it is visible for types other
                // than 1, 2 and 4.
                cholder5.view1.setVisibility(View.GONE);
                cholder5.view2.setVisibility(View.GONE);
                cholder5.view4.setVisibility(View.GONE);
                cholder5.view5.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    /**
     * Stores a multiple-choice tick or untick under the "group,child" read from the holder's
     * mCheck tag, then marks the question as edited.
     */
    private class OnCheckItemClick implements CompoundButton.OnCheckedChangeListener {
        ChildViewHolder mHolder;
        int groupPosition, childPosition;

        public OnCheckItemClick(ChildViewHolder holder, int groupPosition, int childPosition) {
            this.mHolder = holder;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final String tag = (String) mHolder.mCheck.getTag();
            // The box is identified by its layout id; ids other than a to d store nothing but
            // still mark the question.
            switch (buttonView.getId()) {
                case R.id.a:
                    saveCheckAnswer(isChecked, tag, "A");
                    break;
                case R.id.b:
                    saveCheckAnswer(isChecked, tag, "B");
                    break;
                case R.id.c:
                    saveCheckAnswer(isChecked, tag, "C");
                    break;
                case R.id.d:
                    saveCheckAnswer(isChecked, tag, "D");
                    break;
                default:
                    break;
            }

            getStr(qList.get(groupPosition).qInfoList.get(childPosition).id);
        }

    }

    /**
     * Shared by single-choice (type 1: letters A to D) and judgement (type 4: the three words)
     * groups; the RadioGroup's tag gives the "group,child" key.
     */
    private class OnRadioItemClick implements RadioGroup.OnCheckedChangeListener {
        int mQuestionType;
        int groupP, childP;

        public OnRadioItemClick(int qt, int groupPos, int childPos) {
            mQuestionType = qt;
            groupP = groupPos;
            childP = childPos;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String key = (String) group.getTag();
            // Ids outside the listed options, such as -1 after clearCheck, store nothing.
            if (mQuestionType == 1) {
                switch (checkedId) {
                    case R.id.a:
                        mRadioMap.put(key, "A");
                        break;
                    case R.id.b:
                        mRadioMap.put(key, "B");
                        break;
                    case R.id.c:
                        mRadioMap.put(key, "C");
                        break;
                    case R.id.d:
                        mRadioMap.put(key, "D");
                        break;
                    default:
                        break;
                }
            }

            if (mQuestionType == 4) {
                switch (checkedId) {
                    case R.id.a:
                        mJudgeMap.put(key, "正确");
                        break;
                    case R.id.b:
                        mJudgeMap.put(key, "错误");
                        break;
                    case R.id.c:
                        mJudgeMap.put(key, "可能");
                        break;
                    default:
                        break;
                }
            }

            // The question is marked as edited for every checked-change event, whatever checkedId
            // was.
            getStr(qList.get(groupP).qInfoList.get(childP).id);
        }

    }

    /**
     * 保存多选题用户答案
     * 
     * @param isChecked
     * @param keyKislat
     *            "groupPos,childPos"
     * @param value
     */
    private void saveCheckAnswer(boolean isChecked, String keyKislat, String value) {
        // Each question keeps a set of ticked letters as a map from letter to itself. Unticking
        // removes the letter but keeps the inner map, so an all-unticked question has an empty map
        // rather than none.
        HashMap<String, String> innerMap = mCheckedMap.get(keyKislat);
        if (isChecked) {
            if (innerMap == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(value, value);
                mCheckedMap.put(keyKislat, map);
            } else {
                innerMap.put(value, value);
            }
        } else {
            if (innerMap == null)
                return;
            innerMap.remove(value);
        }
    }

    /**
     * 恢复用户选择的单选题
     * 
     * @param holder
     * @param keyKislat
     */
    private void setUnSubmitRadioAns(ChildViewHolder holder, String keyKislat) {
        // Values other than A to D, or no value, clear the group so recycled views show no choice.
        if (!TextUtils.isEmpty(mRadioMap.get(keyKislat))) {
            if (mRadioMap.get(keyKislat).equals("A")) {
                holder.mGroupRadio.check(R.id.a);
            } else if (mRadioMap.get(keyKislat).equals("B")) {
                holder.mGroupRadio.check(R.id.b);
            } else if (mRadioMap.get(keyKislat).equals("C")) {
                holder.mGroupRadio.check(R.id.c);
            } else if (mRadioMap.get(keyKislat).equals("D")) {
                holder.mGroupRadio.check(R.id.d);
            } else {
                holder.mGroupRadio.clearCheck();
            }
        } else {
            holder.mGroupRadio.clearCheck();

        }
    }

    /**
     * 已经提交后的作业处理
     */

    private void setSubmitedRadioAns(QustionsInfo qinfo, ChildViewHolder holder) {
        // Checking one button of a RadioGroup unchecks its siblings; a blank server answer leaves
        // the group unchanged.
        if (!TextUtils.isEmpty(qinfo.answer)) {
            if (qinfo.answer.equals("A")) {
                holder.ra.setChecked(true);
            }
            if (qinfo.answer.equals("B")) {
                holder.rb.setChecked(true);
            }
            if (qinfo.answer.equals("C")) {
                holder.rc.setChecked(true);
            }
            if (qinfo.answer.equals("D")) {
                holder.rd.setChecked(true);
            }
        }
    }

    /**
     * 未提交时恢复多选题用户选择
     */
    private void setUnSubmitCheckAns(ChildViewHolder holder, String keyKislat) {
        // Every box is set explicitly, even without stored answers, so recycled boxes never keep
        // another question's ticks.
        HashMap<String, String> innerMap = mCheckedMap.get(keyKislat);
        if (innerMap != null) {
            holder.ca.setChecked(!TextUtils.isEmpty(innerMap.get("A")));
            holder.cb.setChecked(!TextUtils.isEmpty(innerMap.get("B")));
            holder.cc.setChecked(!TextUtils.isEmpty(innerMap.get("C")));
            holder.cd.setChecked(!TextUtils.isEmpty(innerMap.get("D")));
        } else {
            holder.ca.setChecked(false);
            holder.cb.setChecked(false);
            holder.cc.setChecked(false);
            holder.cd.setChecked(false);
        }
    }

    /**
     * 已经提交后的多选题处理
     */

    private void setSubmitedCheckAns(QustionsInfo qinfo, ChildViewHolder holder) {
        // Letters are matched anywhere in the server answer, so "AC" ticks A and C; answer must
        // not be null here.
        holder.ca.setChecked(qinfo.answer.contains("A"));
        holder.cb.setChecked(qinfo.answer.contains("B"));
        holder.cc.setChecked(qinfo.answer.contains("C"));
        holder.cd.setChecked(qinfo.answer.contains("D"));
    }

    /**
     * 未提交时恢复判断题用户选择
     */
    private void setUnSubmitJudgeAns(ChildViewHolder holder, String keyKislat) {
        // Maps the stored judgement word back to its button; any other value clears the group.
        if (!TextUtils.isEmpty(mJudgeMap.get(keyKislat))) {
            if (mJudgeMap.get(keyKislat).equals("正确")) {
                holder.mGroupRadio.check(R.id.a);
            } else if (mJudgeMap.get(keyKislat).equals("错误")) {
                holder.mGroupRadio.check(R.id.b);
            } else if (mJudgeMap.get(keyKislat).equals("可能")) {
                holder.mGroupRadio.check(R.id.c);
            } else {
                holder.mGroupRadio.clearCheck();
            }
        } else {
            holder.mGroupRadio.clearCheck();
        }
    }

    /**
     * 已经提交后的判断题处理
     */

    private void setSubmitJudgeAns(QustionsInfo qinfo, ChildViewHolder holder) {
        // Unlike the radio case, this compares answer directly, so it must not be null.
        if (qinfo.answer.equals("正确")) {
            holder.ra.setChecked(true);
        } else if (qinfo.answer.equals("错误")) {
            holder.rb.setChecked(true);
        } else if (qinfo.answer.equals("可能")) {
            holder.rc.setChecked(true);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The submit group sits at position qList.size() and has no children.
        if (groupPosition < qList.size()) { // 除了最后一组，其它组显示传过来的内容
            return qList.get(groupPosition).qInfoList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // An empty paper shows no groups at all, not even the submit button; the extra submit
        // group exists only outside read-only mode.
        if (qList.size() > 0) {
            if (!submit.equals("2")) {
                return qList.size() + 1;
            } else {
                return qList.size();
            }
        }
        return 0;

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        // A stored view for the position is returned before any inflation.
        view = viewMap7.get(groupPos);
        if (view != null) {
            return view;
        }
        if (groupPos < qList.size()) { // 题目条目
            view = inflater.inflate(R.layout.info_title, null);
            GroupViewHolder holder = new GroupViewHolder();
            holder.tv = (TextView) view.findViewById(R.id.questionsType);
            holder.num = (TextView) view.findViewById(R.id.questionsNum);
            // Types without a case here keep the label text from the layout.
            switch (qList.get(groupPos).type) {
                case 1:
                    holder.tv.setText("单选题");
                    break;
                case 2:
                    holder.tv.setText("多选题");
                    break;
                case 3:
                    holder.tv.setText("填空题");
                    break;
                case 4:
                    holder.tv.setText("判断题");
                    break;
                case 5:
                    holder.tv.setText("问答题");
                    break;
                case 6:
                    holder.tv.setText("其他类型");
                    break;
            }
            // 默认groupPos从0开始
            holder.num.setText((groupPos + 1) + "");
        } else {                    // 提交条目
            // The trailing group is the submit row; its button runs isSubmit.
            view = inflater.inflate(R.layout.submit, null);
            GroupViewHolder holder = new GroupViewHolder();
            holder.btn = (Button) view.findViewById(R.id.btn);
            holder.btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isSubmit();
                }
            });
        }
        return view;
    }

    /**
     * "2" selects the read-only view of handed-in work; other values allow answering and
     * submitting.
     */
    private String submit;

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public class GroupViewHolder {

        public TextView tv, num;

        public Button btn;
    }

    /**
     * Fields filled for one kind of sub-view stay null in the holders of the other kinds; view1 to
     * view5 are shared by all four holders.
     */
    public class ChildViewHolder {
        TextView title, content, comments;
        TextView scoretv;
        TextView sanswer;
        RadioButton ra, rb, rc, rd;
        View view1 = null;
        View view2 = null;
        View view4 = null;
        View view5 = null;
        RadioGroup mGroupRadio;
        LinearLayout mCheck;
        CheckBox ca, cb, cc, cd;
        WebView wb;
        ImageView photograph, sound_recording, video, work, pic, btn1;
        EditText et;
        ProgressBar bar1;
        ImageView ivOK;
        View media;
        RelativeLayout rl;
    }

    private static final String APP_CACAHE_DIRNAME = "/webcache";

    /**
     * Receives the result of a photo, video or recording picker. It writes into the holder saved
     * by the last button tap and returns at once if no button was tapped. It collapses the
     * toolbar, marks the question as edited, stores "path,kind" in key and shows a preview.
     */
    public void setView(PictureInfo pi) {
        if (holder == null) {
            return;
        }
        holder.pic.setVisibility(View.VISIBLE);
        holder.ivOK.setVisibility(View.VISIBLE);
        holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
        holder.photograph.setVisibility(View.GONE);
        holder.sound_recording.setVisibility(View.GONE);
        holder.video.setVisibility(View.GONE);
        holder.work.setVisibility(View.GONE);
        // Keeps the collapsed state so the next bind matches what is shown now.
        statea.put(pi.groupPosition + "," + pi.childPosition, false);
        getStr(qList.get(pi.groupPosition).qInfoList.get(pi.childPosition).id);
        switch (pi.key) {
            case 1:
                // key 1 is a file name under FileUtil.getPath(); the compressed copy's path is
                // stored with kind 1.
                File newFile = new File(FileUtil.getPath(), pi.url);
                String tmpPath = newFile.getAbsolutePath();
                tmpPath = CommonUtil.compressPic(tmpPath);
                this.key.put(pi.groupPosition + "," + pi.childPosition, tmpPath + "," + 1);
                BitmapDrawable bd = new BitmapDrawable(PicUtil.compressPic(tmpPath));
                holder.pic.setBackgroundDrawable(bd);
                break;
            case 2:
                // key 2 is already a full path; it is compressed and stored with kind 1 like a
                // photo.
                tmpPath = CommonUtil.compressPic(pi.url);
                this.key.put(pi.groupPosition + "," + pi.childPosition, tmpPath + "," + 1);
                BitmapDrawable b = new BitmapDrawable(PicUtil.compressPic(tmpPath));
                holder.pic.setBackgroundDrawable(b);
                break;
            case 3:
                // Video results get a 200x200 first-frame thumbnail as preview; the value from
                // FileUtil.getExtensionName(pi.url) is stored with kind 2.
                Bitmap bm = ThumbnailUtils.createVideoThumbnail(pi.url, MediaStore.Video.Thumbnails.MINI_KIND);
                Bitmap bitmap;
                bitmap = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                tmpPath = FileUtil.getExtensionName(pi.url);
                this.key.put(pi.groupPosition + "," + pi.childPosition, tmpPath + "," + 2);
                BitmapDrawable bdd = new BitmapDrawable(bitmap);
                holder.pic.setBackgroundDrawable(bdd);
                break;
            case 4:
                bm = ThumbnailUtils.createVideoThumbnail(pi.url, MediaStore.Video.Thumbnails.MINI_KIND);
                bitmap = ThumbnailUtils.extractThumbnail(bm, 200, 200);
                tmpPath = FileUtil.getExtensionName(pi.url);
                this.key.put(pi.groupPosition + "," + pi.childPosition, tmpPath + "," + 2);
                bdd = new BitmapDrawable(bitmap);
                holder.pic.setBackgroundDrawable(bdd);
                break;
            case 5:
                // Recordings store the value from FileUtil.getExtensionName(pi.url) with kind 3
                // and show a fixed icon.
                tmpPath = FileUtil.getExtensionName(pi.url);
                this.key.put(pi.groupPosition + "," + pi.childPosition, tmpPath + "," + 3);
                holder.pic.setBackgroundResource(R.drawable.ic_launcher);
                break;
        }
    }

    /**
     * type is set to 1 by isSubmit and drops to 0 if any question lacks an answer; it is passed to
     * the dialog. flag false makes the next upload() call stop the chain.
     */
    private int type = 1;
    private Boolean flag = true;

    /**
     * Builds and shows a new progress dialog on each call, replacing cd.
     */
    public void getDialog(String title) {
        ChangeListener c = new ChangeListener();
        cd = new MyDialog(context, R.style.myDialogTheme, title, type, c);
        cd.show();
    }

    /**
     * Receives the dialog's button events.
     */
    public class ChangeListener implements DialogOnClickListener {

        @Override
        public void cancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        /**
         * Starts the upload chain from the dialog; this is how answers get sent when isSubmit
         * opened the dialog without uploading.
         */
        @Override
        public void submit(DialogInterface dialog) {
            cd.setView();
            upload();

        }

        @Override
        public void end(DialogInterface dialog) {
            // Sets flag so the next reply's call to upload() ends the dialog instead of sending
            // more.
            flag = false;
            cd.setEnd(1);
            dialog.dismiss();
        }

        @Override
        public void end1(DialogInterface dialog) {
            // Also forgets all edited ids and finishes the activity.
            flag = false;
            cd.setEnd(2);
            str = "";
            dialog.dismiss();
            context.finish();
        }

    }

    /**
     * Local attachments per "group,child" as "path,kind"; getChildView, the pic click, setView,
     * the handler and isSubmit all share this format.
     */
    private Map<String, String> key = new HashMap<String, String>();

    /**
     * -1 before the first call, because upload() increments before use.
     */
    private int mProgress = -1;
    private List<AnswerInfo> mAnswerInfos = new ArrayList<AnswerInfo>();

    /**
     * Sends the answer at mProgress, and each success reply calls back in. With 3 answers, calls
     * with mProgress 0, 1 and 2 send them, the call at 3 equals the size and runs upload2, and the
     * call after the final reply reaches 4 and ends the dialog with 2. With no answers, the first
     * call goes straight to upload2.
     */
    public void upload() {
        if (!flag) {
            // 终止监听
            cd.setEnd(1);
            return;
        } else {
            mProgress++;
            if (mAnswerInfos.size() == mProgress) {
                upload2();
                return;
            } else if (mAnswerInfos.size() < mProgress) {
                // 提交完毕
                cd.setEnd(2);
                return;
            }
            ClientParams params = new ClientParams();
            // Requests are sent with gb2312 as the HTTP encoding.
            params.http_grammar = "gb2312";
            params.url = "/home/androidinterface/answerwork.action";
            params.map.put("quesionId", mAnswerInfos.get(mProgress).id);
            params.map.put("answer", mAnswerInfos.get(mProgress).answer);
            params.map.put("accounts", Const.accounts);
            params.map.put("userName", Const.username);
            params.map.put("type", mAnswerInfos.get(mProgress).type);
            // type "0" sends text only; any other type attaches the file at url, named after its
            // last '/'.
            if (!mAnswerInfos.get(mProgress).type.equals("0")) {//表示传递文件
                params.list.filePath = mAnswerInfos.get(mProgress).url;
                params.list.name = params.list.filePath.substring(params.list.filePath.lastIndexOf("/") + 1);
            } else {
                params.list.filePath = "123456";
            }
            params.schoolUrl = Const.schoolUrl;
            // The reply comes back as message 1, which triggers the next upload(), so answers go
            // out one after another, never in parallel.
            new NetTaskBase(handler.obtainMessage(1), params, ResponseBody.class).execute();
            // This local label shadows the field str, which stays unchanged.
            String str = "";
            switch (mAnswerInfos.get(mProgress).stype) {
                case 1:
                    str = "单选题  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
                case 2:
                    str = "多选题  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
                case 3:
                    str = "填空题  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
                case 4:
                    str = "判断题  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
                case 5:
                    str = "问答题  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
                case 6:
                    str = "其他类型  " + (mAnswerInfos.get(mProgress).childPosition + 1);
                    break;
            }
            // Progress is the share already sent: with 3 answers, mProgress 0, 1 and 2 give 0, 33
            // and 66 percent.
            cd.setValue(str, (mProgress * 100) / mAnswerInfos.size());
        }
    }

    /**
     * Submits the whole homework by hid and account, with allsecond 0 and scores -1; the reply
     * arrives as message 8.
     */
    public void upload2() {
        ClientParams params = new ClientParams();
        params.http_grammar = "gb2312";
        params.url = "/home/androidinterface/submitwork.action";
        params.params = "hid=" + hwid + "&" + "accounts=" + Const.accounts + "&" + "allsecond=0&scores=-1";
        params.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(8), params, ResponseBody.class).execute();
    }

    /**
     * Resets the chain and rebuilds the answer list. Unedited questions are only checked for
     * completeness, and any gap sets type to 0. Edited questions, the ids in str, become
     * AnswerInfo entries; an edited question without a usable answer also sets type to 0.
     */
    public void isSubmit() {
        type = 1;
        flag = true;
        mProgress = -1;
        mAnswerInfos.clear();
        int size = qList.size();
        for (int i = 0; i < size; i++) {
            int size1 = qList.get(i).qInfoList.size();

            for (int j = 0; j < size1; j++) {
                if (!str.contains("," + qList.get(i).qInfoList.get(j).id + ",")) {
                    switch (qList.get(i).type) {
                        case 1:
                            if (TextUtils.isEmpty(mRadioMap.get(i + "," + j))) {
                                type = 0;
                            }
                            break;
                        case 2:
                            // Letters are joined in A to D order, so ticked B and D give "BD"; an
                            // empty inner map counts as unanswered.
                            StringBuffer result = new StringBuffer();
                            HashMap<String, String> map = mCheckedMap.get(i + "," + j);
                            if (map == null) {
                                type = 0;
                                break;
                            }
                            if (!TextUtils.isEmpty(map.get("A"))) {
                                result.append("A");
                            }
                            if (!TextUtils.isEmpty(map.get("B"))) {
                                result.append("B");
                            }
                            if (!TextUtils.isEmpty(map.get("C"))) {
                                result.append("C");
                            }
                            if (!TextUtils.isEmpty(map.get("D"))) {
                                result.append("D");
                            }
                            if (TextUtils.isEmpty(result.toString())) {
                                type = 0;
                            }
                            break;
                        case 4:
                            if (TextUtils.isEmpty(mJudgeMap.get(i + "," + j))) {
                                type = 0;
                            }
                            break;
                        default:
                            // A non-choice question counts as answered if it has either an
                            // attachment or typed text.
                            if (CommonUtil.isBlank(key.get(i + "," + j)) && CommonUtil.isBlank(stateet.get(i + "," + j))) {
                                type = 0;
                            }
                            break;
                    }
                } else {
                    AnswerInfo answer = new AnswerInfo();
                    answer.groupPosition = i;
                    answer.childPosition = j;
                    answer.id = qList.get(i).qInfoList.get(j).id;
                    answer.stype = qList.get(i).type;
                    switch (qList.get(i).type) {
                        case 1:
                            answer.type = "0";
                            // This branch expects a stored choice for the edited question, since
                            // get() is called without a null check.
                            if (mRadioMap.get(i + "," + j).equals("A")) {
                                answer.answer = "A";
                                mAnswerInfos.add(answer);
                            } else if (mRadioMap.get(i + "," + j).equals("B")) {
                                answer.answer = "B";
                                mAnswerInfos.add(answer);
                            } else if (mRadioMap.get(i + "," + j).equals("C")) {
                                answer.answer = "C";
                                mAnswerInfos.add(answer);
                            } else if (mRadioMap.get(i + "," + j).equals("D")) {
                                answer.answer = "D";
                                mAnswerInfos.add(answer);
                            } else {
                                type = 0;
                            }
                            break;
                        case 2:
                            answer.type = "0";
                            StringBuffer result = new StringBuffer();
                            HashMap<String, String> map = mCheckedMap.get(i + "," + j);
                            if (!TextUtils.isEmpty(map.get("A"))) {
                                result.append("A");
                            }
                            if (!TextUtils.isEmpty(map.get("B"))) {
                                result.append("B");
                            }
                            if (!TextUtils.isEmpty(map.get("C"))) {
                                result.append("C");
                            }
                            if (!TextUtils.isEmpty(map.get("D"))) {
                                result.append("D");
                            }
                            if (TextUtils.isEmpty(result.toString())) {
                                type = 0;
                            } else {
                                answer.answer = result.toString();
                                mAnswerInfos.add(answer);
                            }
                            break;
                        case 4:
                            answer.type = "0";
                            if (mJudgeMap.get(i + "," + j).equals("正确")) {
                                answer.answer = "正确";
                                mAnswerInfos.add(answer);
                            } else if (mJudgeMap.get(i + "," + j).equals("错误")) {
                                answer.answer = "错误";
                                mAnswerInfos.add(answer);
                            } else if (mJudgeMap.get(i + "," + j).equals("可能")) {
                                answer.answer = "可能";
                                mAnswerInfos.add(answer);
                            } else {
                                type = 0;
                            }
                            break;
                        default:
                            // Text-only answers go out as type "0", with newlines turned into
                            // <br>: "a\nb" becomes "a<br>b".
                            if (CommonUtil.isBlank(key.get(i + "," + j))) {
                                if (CommonUtil.isBlank(stateet.get(i + "," + j))) {
                                    type = 0;
                                } else {
                                    answer.type = "0";
                                    answer.answer = stateet.get(i + "," + j).replace("\n", "<br>");
                                    mAnswerInfos.add(answer);
                                }
                            } else {
                                if (!CommonUtil.isBlank(stateet.get(i + "," + j))) {
                                    answer.answer = stateet.get(i + "," + j).replace("\n", "<br>");
                                }
                                // With an attachment, the kind suffix becomes the upload type and
                                // the path becomes url; any typed text is sent with it.
                                String ss[] = key.get(i + "," + j).split(",");
                                answer.type = ss[1];
                                answer.url = ss[0];
                                mAnswerInfos.add(answer);
                            }
                            break;
                    }
                }
            }
        }
        // Both branches show the dialog, but only a complete paper starts uploading at once; an
        // incomplete one waits for the dialog's submit button.
        if (type != 0) {
            getDialog(title);
            upload();
        } else {
            getDialog(title);
        }
    }

    private String title = "";

    /**
     * Ends any open dialog with 2 and drops the data. The list given to setList is itself emptied,
     * because qList refers to that same object.
     */
    public void dis() {
        if (cd != null) {
            cd.setEnd(2);
        }
        qList.clear();
        viewMap7.clear();
        statea.clear();
        stateet.clear();
    }

    private MyDialog cd;

    /**
     * Per "group,child" flag read by MyTextWathcer: 1 skips edit detection for one change, 0
     * compares each change with stateet.
     */
    private Map<String, Integer> stateettype = new HashMap<String, Integer>();

    /**
     * Tracks typing in the shared EditText of the "other" sub-view, finding the question from the
     * view's tag at the time of each change.
     */
    private class MyTextWathcer implements TextWatcher {
        View v;

        public MyTextWathcer(View v) {
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String st = String.valueOf(v.getTag());
            String ss[] = st.split(",");
            int group = Integer.valueOf(ss[0]);
            int child = Integer.valueOf(ss[1]);
            // Example: the server answer "x" is bound with flag 1; the programmatic fill flips the
            // flag to 0 and stores "x". Typing "xy" then differs from "x", so the question is
            // marked as edited. The get() is unboxed, so the key must exist, which the bind
            // ensures before setting text.
            if (stateettype.get(group + "," + child) == 0) {
                if (stateet.get(group + "," + child) != null && !stateet.get(group + "," + child).equals(s.toString().trim())) {
                    getStr(qList.get(group).qInfoList.get(child).id);
                }
            } else {
                stateettype.put(group + "," + child, 0);
            }
            // The trimmed text is stored on every change, including the programmatic fill.
            stateet.put(group + "," + child, s.toString().trim());
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every question row can be selected.
        return true;
    }
}
