/*
 * Backs a scrolling answer card for one homework set, turning a list of CardItem rows into section
 * headers, single-choice, multi-choice and judge option grids, and free-answer rows with text plus
 * photo, recording, video and drawing attachments. setData must run before the list is shown,
 * because getView indexes the per-position arrays it allocates, and when submit is 2 it seeds them
 * from the answers already stored on each item. getView reads and updates that shared per-position
 * state as views are recycled. Prompts, restored text and downloads finish off the main thread and
 * report back through MyHandler, mHandler and h, which update titleMap, etMap, key and keyName.
 * submit() turns every row into the upload lists, asks through a dialog when a row is blank, then
 * broadcasts the files and posts the JSON card.
 */
package com.dorlevel.futc.homework.adapter.wrong;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.adapter.AnswerEditAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.JudgeCardAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.MoreCardAdapter;
import com.dorlevel.futc.homework.adapter.mylesson.SingleCardAdapter;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.Answer;
import com.dorlevel.futc.homework.model.mylesson.AnswerItem;
import com.dorlevel.futc.homework.model.mylesson.FtpInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardAnswerInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardItem;
import com.dorlevel.futc.homework.model.mytest.AnswerInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.HttpMultipartPost;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.paint.PaintActivity;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.MyTagHandler;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.TextAsyncTask;
import com.dorlevel.futc.homework.uitl.TextThread;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.uitl.dialog.DialogOnClickListener;
import com.dorlevel.futc.homework.uitl.dialog.MyDialog;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WrongCardAdapter extends BaseAdapter implements AnswerEditAdapter.cssAnswer {
    /**
     * Rows in display order; each position is also the index into stateSingle, stateSingleValue
     * and stateMore and the key in every per-position map below, and setData replaces it.
     */
    private List<CardItem> data = new ArrayList<CardItem>();
    /**
     * Kept as an Activity rather than a plain Context because the code calls
     * startActivityForResult, finish, isFinishing and getCurrentFocus on it.
     */
    private android.app.Activity context;
    private LayoutInflater inflater;
    /**
     * A value of 2 means review mode: setData restores stored answers, the option grids get no
     * click listeners, the text box is disabled and every prompt shows the score. Any other value
     * means answer mode.
     */
    private int submit;

    /**
     * The answer string that isSubmit sends for types 1, 2 and 4: a letter or digit, a run of them
     * for multi-choice, or one judge string. Null or blank means unanswered.
     */
    private String[] stateSingle;
    /**
     * Multi-choice picks for each position, kept as comma-wrapped grid indexes, for example
     * ",0,,2," when the first and third options are chosen.
     */
    private String[] stateMore;

    /**
     * Selected grid index for single-choice and judge rows. -1 means nothing is selected, and the
     * value is handed to the grid adapter so the selection survives view recycling.
     */
    private int[] stateSingleValue;
    /**
     * Text typed for each position. It is written by MyTextWathcer, getAnswer and setData, and
     * read by isSubmit and by getView when etMap has no entry for that position.
     */
    private Map<Integer, String> stateet = new HashMap<Integer, String>();
    /**
     * Whether a text row's attachment buttons are expanded. getView and the btn1 listener unbox
     * state.get(position), so setData must have put a value for every position first.
     */
    private Map<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    /**
     * Option letters: a letter's index here is its grid index, so "C" maps to 2.
     */
    private String valueStr = "ABCDEFGHIJK";

    private String hwId;
    private int isTest;

    /**
     * Attachment for each position as "path,type", where type 1 is a picture, 2 a video and 3 the
     * kind shown with the ic_launcher drawable. An absent or blank value means no attachment, and
     * "" is stored while a download is still running.
     */
    private Map<Integer, String> key = new HashMap<Integer, String>();
    /**
     * File-name part of the attachment path for each position, sent as upFileName and as the name
     * in fileList.
     */
    private Map<Integer, String> keyName = new HashMap<Integer, String>();
    /**
     * True while a download for that position is in flight. getView then redraws the progress from
     * stateDownValue instead of starting a second download.
     */
    private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();
    /**
     * Last progress text for each position, for example "0%" when a download starts.
     */
    private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();
    /**
     * Judge options loaded from R.array.card_judge in the constructor. A stored judge answer must
     * equal one of them exactly, and its array index is its grid index.
     */
    private String[] valueJudgeStr;
    /**
     * Option digits used when chooseType is 2, so "3" maps to grid index 2.
     */
    private String valueInt = "123456789";

    private String title;
    /**
     * Holds the MyDialog built in getDialog so dis() can cancel it later.
     */
    private MyDialog cd;

    /**
     * Base URL that uploadData and uploadFile extend with their action paths.
     */
    private String mInterfaceStr;
    private String classType;
    Boolean isShowAnswer;
    String flag;

    private MyTagHandler myTag = null;

    /**
     * The AnswerEditAdapter most recently bound to a type 3 row; it is reassigned on each such
     * bind.
     */
    AnswerEditAdapter mAdapter;

    /**
     * Reallocates the per-position arrays to the new list size and resets each position to no
     * selection and a collapsed state. The maps such as key, stateet, titleMap and etMap are not
     * cleared here, so their entries from an earlier list stay under the same positions.
     */
    public void setData(List<CardItem> data) {
        this.data = data;
        int length = data.size();
        stateSingle = new String[length];
        stateSingleValue = new int[length];
        stateMore = new String[length];
        for (int i = 0; i < length; i++) {
            stateSingleValue[i] = -1;
            stateMore[i] = "";
            state.put(i, false);

            // In review mode the stored student answer is decoded back into the same state that
            // clicking would have produced, so getView draws it without any extra work.
            if (submit == 2) {
                CardItem item = data.get(i);
                switch (item.type) {
                    case 1:
                        if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
                            int index = -1;
                            // chooseType 2 rows label their options with digits and all others
                            // with letters. For example, "B" gives index 1 and, with chooseType 2,
                            // "2" also gives index 1.
                            if (item.chooseType == 2) {
                                index = valueInt.indexOf(item.hwhq.studentAnswer);
                            } else {
                                index = valueStr.indexOf(item.hwhq.studentAnswer);
                            }
                            // An answer that is not a single known option, such as "Z" or "AB",
                            // leaves the row unselected and stateSingle null.
                            if (index != -1) {
                                stateSingleValue[i] = index;
                                stateSingle[i] = item.hwhq.studentAnswer;
                            }
                        }
                        break;
                    case 2:
                        if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
                            // Each character of the stored answer becomes one ",index," token. For
                            // example, "AC" with letters gives ",0,,2,". Characters outside the
                            // alphabet are dropped from stateMore, but stateSingle keeps the full
                            // original string.
                            StringBuffer sb = new StringBuffer();
                            int length1 = item.hwhq.studentAnswer.length();
                            for (int j = 0; j < length1; j++) {
                                String s = item.hwhq.studentAnswer.substring(j, j + 1);
                                int index = -1;
                                if (item.chooseType == 2) {
                                    index = valueInt.indexOf(s);
                                } else {
                                    index = valueStr.indexOf(s);
                                }
                                if (index != -1) {
                                    sb.append("," + index + ",");
                                }
                            }
                            stateMore[i] = sb.toString();
                            stateSingle[i] = item.hwhq.studentAnswer;
                        }
                        break;
                    case 4:
                        if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
                            // The loop does not stop at the first match, so if two judge strings
                            // were equal the later index would win.
                            int length1 = valueJudgeStr.length;
                            for (int j = 0; j < length1; j++) {
                                if (valueJudgeStr[j].equals(item.hwhq.studentAnswer)) {
                                    stateSingleValue[i] = j;
                                    stateSingle[i] = valueJudgeStr[j];
                                }
                            }
                        }
                        break;
                    // Content (-2) and section title (-1) rows carry no answer.
                    case -2:
                        break;
                    case -1:
                        break;
                    default:
                        // Text rows keep the raw answer in stateet for submission and start a
                        // TextThread that reports through message 14. handleMessage stores the
                        // resulting Spanned in etMap, which getView prefers over stateet when
                        // filling the box.
                        if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
                            stateet.put(i, item.hwhq.studentAnswer);
                            TextThread t = new TextThread(stateet.get(i),
                                    getter,
                                    i,
                                    handler.obtainMessage(14),
                                    null);
                            t.start();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Only stores settings and builds helpers. The shared getter is later handed to every
     * TextAsyncTask and TextThread, and an isAuto of 2 makes answer-mode rows show the
     * correct-answer prompt.
     */
    public WrongCardAdapter(android.app.Activity context,
                            String hwId, String classType,
                            Boolean isShowAnswer,
                            int submit,
                            String title,
                            String url,
                            int isTest, int isAuto, String flag) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        pu = new PicturesUtil(context);
        getter = new AsyncImageGetter(context);
        getter.setInterrpution(true);
        this.hwId = hwId;
        this.submit = submit;
        valueJudgeStr = context.getResources().getStringArray(R.array.card_judge);
        this.title = title;
        this.mIsAuto = isAuto;
        this.mInterfaceStr = url;
        myTag = new MyTagHandler(context);
        this.isTest = isTest;
        this.classType = classType;
        this.isShowAnswer = isShowAnswer;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        CardItem item = data.get(position);
        // A newStudentScore of "" or "-1" falls back to studentScore. For example, "-1" with
        // studentScore 5 shows "5".
        String itemStudentScore = item.hwhq.newStudentScore;
        if ("".equals(itemStudentScore) || "-1".equals(itemStudentScore)) {
            itemStudentScore = String.valueOf(item.hwhq.studentScore);
        }
        int itemViewType = getItemViewType(position);
        if (null == convertView) {
            holder = new ViewHolder();
            switch (itemViewType) {
                case -2://大题内容
                    convertView = inflater.inflate(R.layout.card_content, null);
                    break;
                case -1://大题标题，题型名字如：一、单选题
                    convertView = inflater.inflate(R.layout.card_title, null);
                    holder.content = (TextView) convertView
                            .findViewById(R.id.content);
                    break;
                case 1://单选题
                    convertView = inflater.inflate(R.layout.wrongcard_radio,
                            null);
                    holder.gv = (GridView) convertView.findViewById(R.id.gv);
                    holder.prompt = (TextView) convertView
                            .findViewById(R.id.prompt);
                    break;
                case 2://多选题
                    convertView = inflater.inflate(R.layout.wrongcard_radio,
                            null);
                    holder.gv = (GridView) convertView.findViewById(R.id.gv);
                    holder.prompt = (TextView) convertView
                            .findViewById(R.id.prompt);
                    break;
                case 4://判断题
                    convertView = inflater.inflate(R.layout.wrongcard_radio,
                            null);
                    holder.gv = (GridView) convertView.findViewById(R.id.gv);
                    holder.prompt = (TextView) convertView
                            .findViewById(R.id.prompt);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.card_other1, null);
                    holder.et = (EditText) convertView.findViewById(R.id.et);
                    // Tapping the text box hides the soft keyboard using the window token of the
                    // activity's current focus.
                    holder.et.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) context
                                            .getApplicationContext()
                                            .getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                            inputMethodManager
                                    .hideSoftInputFromWindow(
                                            context.getCurrentFocus()
                                                    .getWindowToken(), 0);
                        }
                    });
                    holder.answerlay = (RecyclerView) convertView.findViewById(R.id.lin_answer);
                    holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                    holder.ivOK = (ImageView) convertView.findViewById(R.id.ivOK);
                    holder.bar1 = (ProgressBar) convertView
                            .findViewById(R.id.bar1);
                    holder.barText1 = (TextView) convertView
                            .findViewById(R.id.barText1);
                    holder.btn1 = (ImageView) convertView
                            .findViewById(R.id.btn1);
                    holder.video = (ImageView) convertView
                            .findViewById(R.id.video);
                    holder.sound_recording = (ImageView) convertView
                            .findViewById(R.id.sound_recording);
                    holder.photograph = (ImageView) convertView
                            .findViewById(R.id.photograph);
                    holder.work = (ImageView) convertView.findViewById(R.id.word);
                    // One watcher is attached per inflated EditText. It reads the box's tag on
                    // every change, so it follows whichever position the recycled box is bound to.
                    MyTextWathcer myWatcher = new MyTextWathcer(holder.et);
                    holder.et.addTextChangedListener(myWatcher);
                    holder.rg = convertView.findViewById(R.id.rg);
                    holder.prompt = (TextView) convertView
                            .findViewById(R.id.prompt);
                    holder.prompt.setMovementMethod(LinkMovementMethod.getInstance());//设置支持超链接点击
                    break;
            }
            // title and zuoyecotent are looked up for every row type, so each layout must contain
            // them.
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.zuoyecotent = (LinearLayout) convertView.findViewById(R.id.lin_zuoyecotent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows with a blank position label hide their title view.
        if (CommonUtil.isBlank(item.position)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }
        switch (itemViewType) {
            case -2://大题内容
                holder.title.setText(item.position + "(" + item.hwhq.score + " 分)");
                break;
            case -1://大题标题，题型名字如：一、单选题
                holder.title.setText(item.position + item.hhat.typeName);
                break;
            case 1://单选题
                // The grid carries its position and holder in tags because the item listener below
                // reads them from the clicked parent rather than capturing them.
                holder.gv.setTag(position);
                holder.gv.setTag(R.id.tag_first, holder);
                holder.title.setText(item.position);
                // A fresh SingleCardAdapter is created on each bind and seeded with the saved
                // index, so the highlighted option follows the row and not the recycled view.
                holder.sa = new SingleCardAdapter(context, item.selectType,
                        item.chooseType, stateSingleValue[position]);
                holder.gv.setAdapter(holder.sa);
                holder.zuoyecotent.removeAllViews();
                // The title field holds comma-separated image paths relative to Const.schoolUrl.
                // For example, "a.png,b.png" adds two thumbnails, and tapping one opens the full
                // URL through lookPic.
                if (!"".equals(item.hwhq.title) && item.hwhq.title != null) {
                    CommonUtil.LogD("tag", "图片地址是===========" + item.hwhq.title);
                    String[] split = item.hwhq.title.split(",");
                    for (int i = 0; i < split.length; i++) {
                        View viewzuoye = inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
                        ImageView image = (ImageView) viewzuoye.findViewById(R.id.img_wrongimg);
                        image.setTag(split[i]);
                        PicassoUtils.loadIMG(context, image, Const.schoolUrl + split[i]);
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lookPic(Const.schoolUrl + v.getTag());
                            }
                        });
                        holder.zuoyecotent.addView(viewzuoye);
                    }
                }

                // In answer mode the grid takes clicks. In review mode it gets no listener, and a
                // recycled view keeps whatever listener it had before.
                if (submit != 2) {
                    holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int positionT, long id) {
                            int position = Integer.valueOf(String.valueOf(parent.getTag()));
                            ViewHolder holder = (ViewHolder) parent.getTag(R.id.tag_first);
                            holder.sa.setData(positionT);
                            // The grid's item at the clicked index is stored as the answer text,
                            // and the index is kept so a rebind restores the highlight.
                            stateSingle[position] = (String) parent.getItemAtPosition(positionT);
                            stateSingleValue[position] = positionT;
                        }
                    });

                    if (mIsAuto == 2) {
                        holder.prompt.setVisibility(View.VISIBLE);
                        // Prompts are cached per position in titleMap, keyed by the position as a
                        // String.
                        if (titleMap.get(position + "") != null) {
                            holder.prompt.setText(titleMap.get(position + ""));
                        } else {
                            // The plain label is cached at once so later binds reuse it instead of
                            // starting another task. Message 12 later replaces it with the
                            // rendered text and calls notifyDataSetChanged, which redraws the row
                            // from the cache.
                            holder.prompt.setText(Html.fromHtml("正确答案："));
                            titleMap.put(position + "", Html.fromHtml("正确答案："));
                            // With Keys.isnanhe set and classType "1", the answer is rendered only
                            // when flag is "true"; otherwise the prompt stays at the bare label.
                            // In every other case the answer is rendered.
                            if (Keys.isnanhe) {
                                if ("1".equals(classType)) {
                                    if ("true".equals(flag)) {
                                        TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                                "正确答案：" + item.hwhq.answer,
                                                getter,
                                                position + "",
                                                handler.obtainMessage(12),
                                                null);
                                        t.execution();
                                    }
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer,
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            } else {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer,
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            }
                        }
                    } else {
                        holder.prompt.setVisibility(View.GONE);
                    }
                } else {
                    // Review mode always shows the prompt with the answer and score, rendered the
                    // same way through message 12.
                    holder.prompt.setVisibility(View.VISIBLE);
                    if (titleMap.get(position + "") != null) {
                        holder.prompt.setText(titleMap.get(position + ""));
                    } else {
                        holder.prompt.setText(Html.fromHtml("正确答案：" + "<br>得分："));
                        titleMap.put(position + "", Html.fromHtml("正确答案：" + "<br>得分："));
                        if (Keys.isnanhe) {
                            // When Keys.isnanhe is set, flag "true" shows answer and score, and
                            // otherwise classType "1" shows only the score. When Keys.isnanhe is
                            // not set, answer and score are always shown.
                            if ("true".equals(flag)) {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            } else {
                                if ("1".equals(classType)) {//答案不显示
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            }
                        } else {
                            TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                    "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                    getter,
                                    position + "",
                                    handler.obtainMessage(12),
                                    null);
                            t.execution();
                        }
                    }
                }
                break;

            case 2://多选题
                holder.gv.setTag(position);
                holder.gv.setTag(R.id.tag_first, holder);
                holder.title.setText(item.position);
                // The multi-choice adapter is rebuilt each bind from the saved ",i," string, so
                // its checks survive recycling.
                holder.ma = new MoreCardAdapter(context, item.selectType,
                        item.chooseType, stateMore[position]);
                holder.gv.setAdapter(holder.ma);
                holder.zuoyecotent.removeAllViews();
                if (!"".equals(item.hwhq.title) && item.hwhq.title != null) {
                    String[] split = item.hwhq.title.split(",");
                    for (int i = 0; i < split.length; i++) {
                        View viewzuoye = inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
                        ImageView image = (ImageView) viewzuoye.findViewById(R.id.img_wrongimg);
                        image.setTag(split[i]);
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lookPic(Const.schoolUrl + v.getTag());
                            }
                        });
                        PicassoUtils.loadIMG(context, image, Const.schoolUrl + split[i], R.drawable.imgloading, R.drawable.imgloading);
                        holder.zuoyecotent.addView(viewzuoye);
                    }
                }

                if (submit != 2) {
                    holder.gv
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent, View view, int positionT,
                                        long id) {
                                    int position = Integer.valueOf(String.valueOf(parent.getTag()));
                                    ViewHolder holder = (ViewHolder) parent.getTag(R.id.tag_first);
                                    // Clicking toggles the index token. For example, ",0,,2,"
                                    // clicked at 2 becomes ",0,", and clicked at 1 it becomes
                                    // ",0,,2,,1,".
                                    if (stateMore[position].contains("," + positionT
                                            + ",")) {
                                        stateMore[position] = stateMore[position]
                                                .replace("," + positionT + ",", "");
                                    } else {
                                        stateMore[position] = stateMore[position] + ","
                                                + positionT + ",";
                                    }
                                    holder.ma.setData(stateMore[position]);
                                    // The answer text for submission is taken from
                                    // holder.ma.getData() after the adapter is given the new
                                    // selection string.
                                    stateSingle[position] = holder.ma.getData();
                                }
                            });

                    if (mIsAuto == 2) {
                        holder.prompt.setVisibility(View.VISIBLE);
                        if (titleMap.get(position + "") != null) {
                            holder.prompt.setText(titleMap.get(position + ""));
                        } else {
                            holder.prompt.setText(Html.fromHtml("正确答案："));
                            titleMap.put(position + "", Html.fromHtml("正确答案："));
                            if (Keys.isnanhe) {
                                if ("1".equals(classType)) {
                                    if ("true".equals(flag)) {
                                        TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                                "正确答案：" + item.hwhq.answer,
                                                getter,
                                                position + "",
                                                handler.obtainMessage(12),
                                                null);
                                        t.execution();
                                    }
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer,
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            } else {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer,
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            }
                        }
                    } else {
                        holder.prompt.setVisibility(View.GONE);
                    }
                } else {
                    holder.prompt.setVisibility(View.VISIBLE);
                    if (titleMap.get(position + "") != null) {
                        holder.prompt.setText(titleMap.get(position + ""));
                    } else {
                        holder.prompt.setText(Html.fromHtml("正确答案：" + "<br>得分："));
                        titleMap.put(position + "", Html.fromHtml("正确答案：" + "<br>得分："));
                        if (Keys.isnanhe) {
                            if ("true".equals(flag)) {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            } else {
                                if ("1".equals(classType)) {//答案不显示
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            }
                        } else {
                            TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                    "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                    getter,
                                    position + "",
                                    handler.obtainMessage(12),
                                    null);
                            t.execution();
                        }
                    }
                }
                break;
            case 4://判断题
                holder.gv.setTag(position);
                holder.gv.setTag(R.id.tag_first, holder);
                holder.title.setText(item.position);
                // Judge rows use the same index state as single-choice rows, kept in
                // stateSingleValue and stateSingle.
                holder.ja = new JudgeCardAdapter(context, stateSingleValue[position]);
                holder.gv.setAdapter(holder.ja);
                holder.zuoyecotent.removeAllViews();
                if (!"".equals(item.hwhq.title) && item.hwhq.title != null) {
                    String[] split = item.hwhq.title.split(",");
                    for (int i = 0; i < split.length; i++) {
                        View viewzuoye = inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
                        ImageView image = (ImageView) viewzuoye.findViewById(R.id.img_wrongimg);
                        PicassoUtils.loadIMG1(context, image, Const.schoolUrl + split[i], R.drawable.imgloading, R.drawable.imgloading);
                        image.setTag(split[i]);
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lookPic(Const.schoolUrl + v.getTag());
                            }
                        });
                        holder.zuoyecotent.addView(viewzuoye);
                    }
                }

                if (submit != 2) {
                    holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int positionT, long id) {
                            int position = Integer.valueOf(String.valueOf(parent.getTag()));
                            ViewHolder holder = (ViewHolder) parent.getTag(R.id.tag_first);
                            holder.ja.setData(positionT);
                            stateSingle[position] = (String) parent.getItemAtPosition(positionT);
                            stateSingleValue[position] = positionT;
                        }
                    });

                    if (mIsAuto == 2) {
                        holder.prompt.setVisibility(View.VISIBLE);
                        if (titleMap.get(position + "") != null) {
                            holder.prompt.setText(titleMap.get(position + ""));
                        } else {
                            holder.prompt.setText(Html.fromHtml("正确答案："));
                            titleMap.put(position + "", Html.fromHtml("正确答案："));
                            if (Keys.isnanhe) {
                                if ("1".equals(classType)) {
                                    if ("true".equals(flag)) {
                                        TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                                "正确答案：" + item.hwhq.answer,
                                                getter,
                                                position + "",
                                                handler.obtainMessage(12),
                                                null);
                                        t.execution();
                                    }
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer,
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            } else {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer,
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            }
                        }
                    } else {
                        holder.prompt.setVisibility(View.GONE);
                    }
                } else {
                    holder.prompt.setVisibility(View.VISIBLE);
                    if (titleMap.get(position + "") != null) {
                        holder.prompt.setText(titleMap.get(position + ""));
                    } else {
                        holder.prompt.setText(Html.fromHtml("正确答案：" + "<br>得分："));
                        titleMap.put(position + "", Html.fromHtml("正确答案：" + "<br>得分："));
                        if (Keys.isnanhe) {
                            if ("true".equals(flag)) {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            } else {
                                if ("1".equals(classType)) {//答案不显示
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            }
                        } else {
                            TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                    "正确答案：" + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                    getter,
                                    position + "",
                                    handler.obtainMessage(12),
                                    null);
                            t.execution();
                        }
                    }
                }
                break;
            default://问答，填空，其他
                holder.title.setText(item.position);
                // The tag must be set before setText below: the watcher fires on setText and files
                // the restored text under this tag's position.
                holder.et.setTag(position);

                // The row container carries the holder so its click listener can focus this row's
                // text box.
                holder.rg.setTag(holder);
                holder.photograph.setTag(position);
                holder.photograph.setTag(R.id.tag_first, holder);
                holder.sound_recording.setTag(position);
                holder.sound_recording.setTag(R.id.tag_first, holder);
                holder.video.setTag(position);
                holder.video.setTag(R.id.tag_first, holder);
                holder.pic.setTag(position);
                holder.prompt.setTag(position);
                holder.work.setTag(position);
                holder.work.setTag(R.id.tag_first, holder);
                holder.btn1.setTag(position);
                holder.btn1.setTag(R.id.tag_first, holder);
                holder.ivOK.setTag(position);
                holder.ivOK.setTag(R.id.tag_first, holder);
                holder.answerlay.setTag(position);

                holder.zuoyecotent.removeAllViews();
                if (!"".equals(item.hwhq.title) && item.hwhq.title != null) {
                    String[] split = item.hwhq.title.split(",");
                    for (int i = 0; i < split.length; i++) {
                        View viewzuoye = inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
                        ImageView image = (ImageView) viewzuoye.findViewById(R.id.img_wrongimg);
                        PicassoUtils.loadIMG1(context, image, Const.schoolUrl + split[i], R.drawable.imgloading, R.drawable.imgloading);
                        image.setTag(split[i]);
                        image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lookPic(Const.schoolUrl + v.getTag());
                            }
                        });
                        holder.zuoyecotent.addView(viewzuoye);
                    }
                }
                // Type 3 rows list answer boxes in a RecyclerView instead of using attachments.
                // The adapter gets this adapter as its callback and the row position from
                // answerlay's tag, and it reports edits through getAnswer.
                if (itemViewType == 3) {
                    holder.btn1.setVisibility(View.GONE);
                    holder.answerlay.setLayoutManager(new LinearLayoutManager(context));
                    List<String> datalist = new ArrayList<>();
                    mAdapter = new AnswerEditAdapter(context, R.layout.completion_answer_item, datalist, item.hwhq.studentAnswer, item.hwhq, WrongCardAdapter.this, (Integer) holder.answerlay.getTag(), submit);
                    mAdapter.openLoadAnimation(1);
                    holder.answerlay.setAdapter(mAdapter);
                    mAdapter.bindToRecyclerView(holder.answerlay);

                    datalist = new ArrayList<String>();
                    holder.btn1.setVisibility(View.GONE);
                    if (!Validate.isEmpty(item.hwhq.answer)) {
                        // The item's answer is split on "|" into one entry per answer box. For
                        // example, "x|y" gives two entries.
                        List<String> answerList = Arrays.asList(item.hwhq.answer.split("\\|"));
                        mAdapter.replaceData(answerList);
                    }
                } else {
                    // Other text rows are drawn expanded, and state is set to true on every bind.
                    // A collapse made with btn1 therefore lasts only until the row is bound again.
                    holder.rg.setVisibility(View.VISIBLE);
                    holder.btn1.setVisibility(View.VISIBLE);
                    holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                    holder.photograph.setVisibility(View.VISIBLE);
                    holder.sound_recording.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.VISIBLE);
                    holder.work.setVisibility(View.VISIBLE);
                    holder.pic.setImageDrawable(null);
                    state.put(position, true);
                }
                // Rendered text from etMap wins over the raw stateet text once message 14 has
                // arrived.
                if (etMap.get(position) == null) {
                    holder.et.setText(stateet.get(position));
                } else {
                    holder.et.setText(etMap.get(position));
                }

                // Progress views and the thumbnail are reset first, because a recycled view may
                // still show another row's download.
                holder.bar1.setVisibility(View.GONE);
                holder.barText1.setVisibility(View.GONE);
                holder.barText1.setText("");
                holder.pic.setImageDrawable(null);

                // With no attachment recorded yet, the row either shows a download already running
                // or decides where to fetch the stored file from.
                if (CommonUtil.isBlank(key.get(position))) {
                    if (stateDown.get(position) != null && stateDown.get(position)) {
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                        holder.bar1.setVisibility(View.VISIBLE);
                        holder.barText1.setVisibility(View.VISIBLE);
                        holder.barText1.setText(stateDownValue.get(position));
                    } else {
                        // Works out the source: filePath is upFileName when logged in, with isFtp
                        // 2, and otherwise the local path slip. For example, if not logged in,
                        // upFileName is "a.jpg", both paths are blank and answerType is 1, the
                        // second check sets filePath to "a.jpg" and isFtp to 2.
                        String filePath = "";
                        int isFtp = 1;
                        if (Const.logined && !CommonUtil.isBlank(item.hwhq.upFileName)) {
                            filePath = item.hwhq.upFileName;
                            isFtp = 2;
                        }
                        String slip = "";
                        if (!CommonUtil.isBlank(item.hwhq.studentFilePath)) {
                            slip = item.hwhq.studentFilePath;
                        } else if (!CommonUtil.isBlank(item.hwhq.transformFilePath)) {
                            slip = item.hwhq.transformFilePath;
                        }
                        if (isFtp == 1) {
                            filePath = slip;
                        }
                        if (CommonUtil.isBlank(slip)) {
                            if (!CommonUtil.isBlank(item.hwhq.upFileName) && item.hwhq.answerType > 0) {
                                filePath = item.hwhq.upFileName;
                                isFtp = 2;
                            }
                        }
                        // answerType 1, 2 and 3 start a download that is handled by type. Any
                        // other value has no attachment and hides the attachment views.
                        switch (item.hwhq.answerType) {
                            case 1:
                                holder.pic.setVisibility(View.VISIBLE);
                                holder.ivOK.setVisibility(View.VISIBLE);
                                holder.bar1.setVisibility(View.VISIBLE);
                                holder.barText1.setVisibility(View.VISIBLE);
                                holder.barText1.setText("0%");
                                stateDownValue.put(position, "0%");
                                // The blank key plus stateDown true make later binds show progress
                                // instead of calling down again until the download reports back.
                                key.put(position, "");
                                keyName.put(position, "");
                                stateDown.put(position, true);
                                down(filePath, 1, position, isFtp, slip, holder);
                                break;
                            case 2:
                                holder.pic.setVisibility(View.VISIBLE);
                                holder.ivOK.setVisibility(View.VISIBLE);
                                holder.bar1.setVisibility(View.VISIBLE);
                                holder.barText1.setVisibility(View.VISIBLE);
                                holder.barText1.setText("0%");
                                key.put(position, "");
                                keyName.put(position, "");
                                stateDownValue.put(position, "0%");
                                stateDown.put(position, true);
                                down(filePath, 2, position, isFtp, slip, holder);
                                break;
                            case 3:
                                holder.pic.setVisibility(View.VISIBLE);
                                holder.ivOK.setVisibility(View.VISIBLE);
                                holder.bar1.setVisibility(View.VISIBLE);
                                holder.barText1.setVisibility(View.VISIBLE);
                                holder.barText1.setText("0%");
                                key.put(position, "");
                                keyName.put(position, "");
                                stateDownValue.put(position, "0%");
                                stateDown.put(position, true);
                                down(filePath, 3, position, isFtp, slip, holder);
                                break;
                            default:
                                holder.pic.setVisibility(View.GONE);
                                holder.ivOK.setVisibility(View.GONE);
                                holder.bar1.setVisibility(View.GONE);
                                holder.barText1.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // With an attachment recorded, the row is drawn from the file on disk. The
                    // two-character type suffix is cut off first, so "/x/a.mp4,2" becomes
                    // "/x/a.mp4", which gets a 200 by 200 video thumbnail with a play overlay.
                    String url = key.get(position);
                    if (url.endsWith(",1")) {
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                        url = url.substring(0, url.length() - 2);
                        holder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(url)));
                    } else if (url.endsWith(",2")) {
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                        url = url.substring(0, url.length() - 2);
                        Bitmap b = ThumbnailUtils.createVideoThumbnail(url, 1);
                        b = ThumbnailUtils.extractThumbnail(b, 200, 200);
                        BitmapDrawable bd = new BitmapDrawable(b);
                        holder.pic.setBackgroundDrawable(bd);
                        holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                    } else if (url.endsWith(",3")) {
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                        holder.pic.setBackgroundResource(R.drawable.ic_launcher);
                    }
                }
                // Applies the expanded or collapsed state to the attachment buttons.
                if (state.get(position)) {
                    holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                    holder.photograph.setVisibility(View.VISIBLE);
                    holder.sound_recording.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.VISIBLE);
                    holder.work.setVisibility(View.VISIBLE);
                } else {
                    holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
                    holder.photograph.setVisibility(View.GONE);
                    holder.sound_recording.setVisibility(View.GONE);
                    holder.video.setVisibility(View.GONE);
                    holder.work.setVisibility(View.GONE);
                }
                // Answer-mode listeners are attached on every bind. Each reads its row from its
                // view's tags, so a recycled view acts on the row it is bound to now.
                if (submit != 2) {
                    holder.et.setEnabled(true);
                    // Records a PictureInfo with key 1 under the item's derived id in Const.numMap
                    // and remembers this holder in mViewHolder, so setView can draw the result
                    // into the tapped row. It then passes the id to pu.doPickPhotoAction.
                    holder.photograph.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(String.valueOf(v.getTag()));
                            mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                            PictureInfo temp = new PictureInfo();
                            temp.id = ActivityUtils.gethwhqId(data.get(position).hwhq.id);
                            temp.key = 1;
                            temp.position = position;
                            Const.numMap.put(temp.id, temp);
                            pu.doPickPhotoAction(temp.id);
                        }
                    });
                    // Records key 5 in Const.numMap and starts WzzyLuYinActivity for a result,
                    // using the derived id as both the extra and the request code.
                    holder.sound_recording.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(String.valueOf(v.getTag()));
                            mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                            PictureInfo temp = new PictureInfo();
                            temp.id = ActivityUtils.gethwhqId(data.get(position).hwhq.id);
                            temp.key = 5;
                            temp.position = position;
                            Const.numMap.put(temp.id, temp);
                            Intent intent = new Intent(context,
                                    WzzyLuYinActivity.class);
                            intent.putExtra("id", temp.id);
                            context.startActivityForResult(intent,
                                    temp.id);
                        }
                    });
                    // Records key 3 in Const.numMap and passes the id to pu.getVideo.
                    holder.video.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(String.valueOf(v.getTag()));
                            mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                            PictureInfo temp = new PictureInfo();
                            temp.id = ActivityUtils.gethwhqId(data.get(position).hwhq.id);
                            temp.key = 3;
                            temp.position = position;
                            Const.numMap.put(temp.id, temp);
                            pu.getVideo(temp.id);
                        }
                    });
                    // Starts PaintActivity with the raw item id, the position and key 2 as extras
                    // and request code 0. Unlike the other buttons, it puts nothing in
                    // Const.numMap.
                    holder.work.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(String.valueOf(v.getTag()));
                            mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                            Intent intent = new Intent(context, PaintActivity.class);
                            intent.putExtra("id", data.get(position).hwhq.id);
                            intent.putExtra("position", position);
                            intent.putExtra("key", 2);
                            context.startActivityForResult(intent, 0);
                        }
                    });
                    // Toggles the attachment buttons and stores the new state, so the next bind
                    // draws it the same way.
                    holder.btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = Integer.valueOf(String.valueOf(v.getTag()));
                            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
                            if (!state.get(position)) {
                                holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                                holder.photograph.setVisibility(View.VISIBLE);
                                holder.sound_recording.setVisibility(View.VISIBLE);
                                holder.video.setVisibility(View.VISIBLE);
                                holder.work.setVisibility(View.VISIBLE);
                                state.put(position, true);
                            } else {
                                holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
                                holder.photograph.setVisibility(View.GONE);
                                holder.sound_recording.setVisibility(View.GONE);
                                holder.video.setVisibility(View.GONE);
                                holder.work.setVisibility(View.GONE);
                                state.put(position, false);
                            }
                        }
                    });
                    // Tapping the area around the text box focuses this row's box and toggles the
                    // soft keyboard.
                    holder.rg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            holder.et.setFocusable(true);
                            holder.et.requestFocus();
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) context
                                            .getApplicationContext()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(2,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    // An answer file is shown as a 50 by 50 image in front of the answer text. A
                    // relative path is prefixed with Const.schoolUrl, or with Const.WEB_URL when
                    // that is blank. For example, "img/a.png" becomes the base URL plus
                    // "img/a.png".
                    if (mIsAuto == 2) {
                        holder.prompt.setVisibility(View.VISIBLE);
                        holder.et.setEnabled(true);
                        String url = item.hwhq.filePath;
                        if (!CommonUtil.isBlank(url)) {
                            if (!url.startsWith("http")) {
                                String schoolUrl = Const.schoolUrl;
                                if (CommonUtil.isBlank(schoolUrl)) {
                                    schoolUrl = Const.WEB_URL;
                                }
                                url = schoolUrl + url;
                            }
                            // In answer mode the image src gets a "3," prefix, which the
                            // review-mode branch below does not add.
                            url = "<img  src=\"3," + url + "\" style=\"width:50px; height:50px;\"><br>";
                        }
                        if (titleMap.get(position + "") != null) {
                            holder.prompt.setText(titleMap.get(position + ""));
                        } else {
                            CommonUtil.LogD("tag", "url++++++++++++++++" + url);
                            holder.prompt.setText(Html.fromHtml("正确答案："));
                            titleMap.put(position + "", Html.fromHtml("正确答案："));
                            if (Keys.isnanhe) {
                                if ("1".equals(classType)) {
                                    if ("true".equals(flag)) {
                                        TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                                "正确答案：" + url + item.hwhq.answer,
                                                getter,
                                                position + "",
                                                handler.obtainMessage(12),
                                                null);
                                        t.execution();
                                    }
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + url + item.hwhq.answer,
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            } else {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + url + item.hwhq.answer,
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            }
                        }
                    } else {
                        holder.prompt.setVisibility(View.GONE);
                    }
                } else {
                    // Review mode hides the remove button and disables the text box, so the
                    // restored answer cannot be edited.
                    holder.ivOK.setVisibility(View.GONE);
                    holder.prompt.setVisibility(View.VISIBLE);
                    holder.et.setEnabled(false);
                    String url = item.hwhq.filePath;
                    if (!CommonUtil.isBlank(url)) {
                        if (!url.startsWith("http")) {
                            String schoolUrl = Const.schoolUrl;
                            if (CommonUtil.isBlank(schoolUrl)) {
                                schoolUrl = Const.WEB_URL;
                            }
                            url = schoolUrl + url;
                        }
                        url = "<img  src=\"" + url + "\" style=\"width:50px; height:50px;\"><br>";
                    }
                    if (titleMap.get(position + "") != null) {
                        holder.prompt.setText(titleMap.get(position + ""));
                    } else {
                        CommonUtil.LogD("tag", "url==========" + url);
                        holder.prompt.setText(Html.fromHtml("正确答案：" + "<br>得分："));
                        titleMap.put(position + "", Html.fromHtml("正确答案：" + "<br>得分："));
                        if (Keys.isnanhe) {
                            if ("true".equals(flag)) {
                                TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                        "正确答案：" + url + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                        getter,
                                        position + "",
                                        handler.obtainMessage(12),
                                        null);
                                t.execution();
                            } else {
                                if ("1".equals(classType)) {//答案不显示
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                } else {
                                    TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                            "正确答案：" + url + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                            getter,
                                            position + "",
                                            handler.obtainMessage(12),
                                            null);
                                    t.execution();
                                }
                            }
                        } else {
                            TextAsyncTask t = new TextAsyncTask(holder.prompt,
                                    "正确答案：" + url + item.hwhq.answer + "<br>得分：" + itemStudentScore + "分",
                                    getter,
                                    position + "",
                                    handler.obtainMessage(12),
                                    null);
                            t.execution();
                        }
                    }
                }
                // Opens the attachment by its type suffix: 2 and 3 go to CommonUtil.video, and 1
                // goes to CommonUtil.pic. A key whose path contains a comma splits into more than
                // two parts, so nothing opens.
                holder.pic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = Integer.valueOf(String.valueOf(v.getTag()));
                        if (!CommonUtil.isBlank(key.get(position))) {
                            String[] str = key.get(position).split(",");
                            if (str.length == 2) {
                                if (str[1].equals("2") || str[1].equals("3")) {
                                    CommonUtil.video(str[0], context, 1);
                                } else if (str[1].equals("1")) {
                                    CommonUtil.LogD("CardAdapter", "----图片路径0000000----" + str[0]);
                                    CommonUtil.pic(str[0], context);
                                }
                            }
                        }
                    }
                });
                // Removing the key makes isSubmit treat the row as text only and makes the next
                // bind go back to the download checks.
                holder.ivOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = Integer.valueOf(String.valueOf(v.getTag()));
                        ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
                        holder.pic.setVisibility(View.GONE);
                        holder.ivOK.setVisibility(View.GONE);
                        holder.bar1.setVisibility(View.GONE);
                        holder.barText1.setVisibility(View.GONE);
                        holder.barText1.setText("");
                        key.remove(position);
                        keyName.put(position, "");
                    }
                });
                // Tapping the prompt opens the item's answer file through CommonUtil.pic with the
                // "1" argument, the same call lookPic uses.
                holder.prompt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.LogD("tag", "图片答案路径是=============" + item.hwhq.filePath);
                        if (!"".equals(item.hwhq.filePath)) {
                            CommonUtil.pic(item.hwhq.filePath,
                                    context,
                                    "1");
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Callback from the type 3 answer boxes. It updates both stateet, for submission, and the
     * item's studentAnswer, which the next bind passes back into AnswerEditAdapter.
     */
    @Override
    public void getAnswer(int position, String studentAnswer) {
        stateet.put(position, studentAnswer);
        data.get(position).hwhq.studentAnswer = studentAnswer;
    }

    /**
     * Serializable so downF can put the holder into a message Bundle, and handleMessage reads it
     * back from that Bundle.
     */
    private class ViewHolder implements Serializable {
        public TextView title;
        public TextView content;
        public GridView gv;
        public EditText et;
        public ImageView ivOK;
        public SingleCardAdapter sa;
        public MoreCardAdapter ma;
        public View rg;
        public ImageView video;
        public ImageView sound_recording;
        public ImageView photograph;
        public ImageView work;
        public ImageView btn1;
        public JudgeCardAdapter ja;
        public ProgressBar bar1;
        public TextView barText1;
        public ImageView pic;
        public TextView prompt;
        public LinearLayout zuoyecotent;
        public RecyclerView answerlay;
    }

    /**
     * Stores each edit of a text box under the position held in the box's tag.
     */
    private class MyTextWathcer implements TextWatcher {
        View v;

        public MyTextWathcer(View v) {
            this.v = v;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Emoji only trigger a warning here. The text is still stored, and upload and
            // uploadData refuse to send it later.
            if (CommonUtil.filterEmoji(editable.toString().trim())) {
                CommonUtil.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
            }
            int position = Integer.valueOf(String.valueOf(v.getTag()));
            stateet.put(position, editable.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Holder of the row whose photo, recording, video or drawing button was last tapped. setView
     * draws into it, while key and keyName use the position carried in the PictureInfo.
     */
    private ViewHolder mViewHolder;

    public void lookPic(String url) {
        CommonUtil.pic(url, context, "1");
    }

    /**
     * Shows a picked or recorded file in the last tapped row and records it as that position's
     * attachment. The button row is collapsed and state set to false, so the next bind keeps it
     * collapsed. It returns at once if no button has been tapped yet.
     */
    public void setView(PictureInfo temp) {
        if (mViewHolder == null) {
            return;
        }
        mViewHolder.pic.setVisibility(View.VISIBLE);
        mViewHolder.ivOK.setVisibility(View.VISIBLE);
        mViewHolder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
        mViewHolder.photograph.setVisibility(View.GONE);
        mViewHolder.sound_recording.setVisibility(View.GONE);
        mViewHolder.video.setVisibility(View.GONE);
        mViewHolder.work.setVisibility(View.GONE);
        mViewHolder.pic.setImageDrawable(null);
        state.put(temp.position, false);
        switch (temp.key) {
            case 1:
                // Case 1 resolves the name under FileUtil.getPath(), while case 2 uses temp.url as
                // a full path. Both compress the picture and store it with the ",1" suffix.
                String url = new File(FileUtil.getPath(), temp.url).getAbsolutePath();
                url = CommonUtil.compressPic(url);
                key.put(temp.position, url + ",1");
                keyName.put(temp.position, url.substring(url.lastIndexOf("/") + 1));
                mViewHolder.pic.setBackgroundDrawable(new BitmapDrawable(
                        PicUtil.compressPic(url)));
                break;
            case 2:
                url = temp.url;
                url = CommonUtil.compressPic(url);
                key.put(temp.position, url + ",1");
                keyName.put(temp.position, url.substring(url.lastIndexOf("/") + 1));
                mViewHolder.pic.setBackgroundDrawable(new BitmapDrawable(
                        PicUtil.compressPic(url)));
                break;
            case 3:
                // Cases 3 and 4 build a 200 by 200 thumbnail from temp.url, but store
                // FileUtil.getExtensionName(temp.url) as the key path with the ",2" suffix.
                Bitmap b = ThumbnailUtils.createVideoThumbnail(temp.url, 1);
                b = ThumbnailUtils.extractThumbnail(b, 200, 200);
                url = FileUtil.getExtensionName(temp.url);
                key.put(temp.position, url + ",2");
                keyName.put(temp.position, url.substring(url.lastIndexOf("/") + 1));
                BitmapDrawable bd = new BitmapDrawable(b);
                mViewHolder.pic.setBackgroundDrawable(bd);
                mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            case 4:
                b = ThumbnailUtils.createVideoThumbnail(temp.url, 1);
                b = ThumbnailUtils.extractThumbnail(b, 200, 200);
                url = FileUtil.getExtensionName(temp.url);
                key.put(temp.position, url + ",2");
                keyName.put(temp.position, url.substring(url.lastIndexOf("/") + 1));
                bd = new BitmapDrawable(b);
                mViewHolder.pic.setBackgroundDrawable(bd);
                mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            case 5:
                // Case 5, the key recorded by the recording button, is stored with the ",3" suffix
                // and drawn with the ic_launcher drawable.
                url = FileUtil.getExtensionName(temp.url);
                key.put(temp.position, url + ",3");
                keyName.put(temp.position, url.substring(url.lastIndexOf("/") + 1));
                mViewHolder.pic.setBackgroundResource(R.drawable.ic_launcher);
                break;
        }
    }

    /**
     * Posts the whole card as JSON to submitPadStudentCard.action. The reply arrives as message 2,
     * and handleMessage finishes the activity on a success code.
     */
    private void uploadData() {
        for (CardAnswerInfo t : contentlist) {
            if (CommonUtil.filterEmoji(t.answer)) {
                CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
                return;
            }
        }

        ProgressUtil.show(context, "");
        LogUtil.saveTests("课下，答题卡云端提交");
        String json = CommonUtil.gson.toJson(contentlist);
        ClientParams params = new ClientParams();
        params.url = mInterfaceStr
                + "/submitPadStudentCard.action";
        // The body has the shape {"info":{"classId":…,"hwId":…,"accounts":…},"list":[…]}, where
        // the list is contentlist serialised by CommonUtil.gson.
        params.map.put("json", "{\"info\":{\"classId\":\"" + Const.classid + "\",\"hwId\":\"" + hwId + "\",\"accounts\":\""
                + Const.accounts + "\"},\"list\":" + json + "}");
        params.schoolUrl = Const.schoolUrl;
        HttpMultipartPost toServer = new HttpMultipartPost(
                handler.obtainMessage(2),
                params,
                ResponseBody.class,
                handler);
        toServer.execution();
    }

    /**
     * Set by isSubmit: 1 when every answerable row has an answer, 0 when at least one is blank.
     * getDialog passes it on to MyDialog.
     */
    private int type = 1;

    /**
     * Rebuilds all four submission lists from the current state. contentlist gets one entry per
     * answerable row, itemList only answered rows, and list and fileList only rows with an
     * attachment. It then either uploads at once or asks first.
     */
    private void isSubmit() {
        LogUtil.saveTests("课下，答题卡点击提交，开始检测是否全部做完");
        // The lists are cleared first, so repeated taps on submit do not pile up entries.
        type = 1;
        list.clear();
        contentlist.clear();
        fileList.clear();
        itemList.clear();
        int length = data.size();
        String title = "";
        try {
            for (int i = 0; i < length; i++) {
                // A section title row sets the name used in quesName for the rows that follow it,
                // until the next title row.
                if (data.get(i).type == -1) {
                    title = data.get(i).hhat.typeName;
                } else if (data.get(i).type == -2) {

                } else {
                    AnswerInfo answerInfo = new AnswerInfo();
                    answerInfo.position = i;
                    answerInfo.id = data.get(i).hwhq.id + "";
                    answerInfo.stype = data.get(i).type;
                    answerInfo.quesName = title + "第" + data.get(i).positionStr
                            + "小题的文件";

                    CardAnswerInfo cardAnswerInfo = new CardAnswerInfo();
                    cardAnswerInfo.qid = data.get(i).hwhq.id + "";

                    AnswerItem temp = new AnswerItem();
                    temp.questionid = data.get(i).hwhq.id;

                    switch (answerInfo.stype) {
                        // The choice types share one path: an answered row adds to contentlist and
                        // itemList, and a blank row sets type to 0 and adds an empty entry to
                        // contentlist only.
                        case 1:
                        case 2:
                        case 4:
                            cardAnswerInfo.answerType = "0";
                            answerInfo.type = "0";
                            temp.filetype = 0;
                            if (!CommonUtil.isBlank(stateSingle[i])) {
                                answerInfo.answer = stateSingle[i];
                                cardAnswerInfo.answer = stateSingle[i];
                                contentlist.add(cardAnswerInfo);
                                temp.answer = stateSingle[i];
                                itemList.add(temp);
                                continue;
                            } else {
                                type = 0;
                                cardAnswerInfo.answerType = "0";
                                cardAnswerInfo.answer = "";
                                cardAnswerInfo.upFileName = "";
                                contentlist.add(cardAnswerInfo);
                                continue;
                            }
                        default:
                            // A text row with no attachment counts as blank only when its text is
                            // also blank. Newlines are sent as "<br>", so "a\nb" becomes "a<br>b".
                            if (CommonUtil.isBlank(key.get(i))) {
                                if (CommonUtil.isBlank(stateet.get(i))) {
                                    type = 0;
                                    cardAnswerInfo.answerType = "0";
                                    cardAnswerInfo.answer = "";
                                    cardAnswerInfo.upFileName = "";
                                    contentlist.add(cardAnswerInfo);
                                    continue;
                                } else {
                                    answerInfo.type = "0";
                                    answerInfo.answer = stateet.get(i).replace("\n", "<br>");
                                    cardAnswerInfo.answerType = "0";
                                    cardAnswerInfo.answer = stateet.get(i).replace(
                                            "\n", "<br>");
                                    contentlist.add(cardAnswerInfo);

                                    temp.filetype = 0;
                                    temp.answer = stateet.get(i).replace("\n", "<br>");
                                    itemList.add(temp);
                                    continue;
                                }
                            } else {
                                // A row with an attachment is answered even without text. The type
                                // suffix from key becomes answerType and filetype, and the path
                                // and file name go to list for upload and to fileList.
                                if (!CommonUtil.isBlank(stateet.get(i))) {
                                    answerInfo.answer = stateet.get(i).replace("\n", "<br>");
                                    cardAnswerInfo.answer = stateet.get(i).replace("\n",
                                            "<br>");
                                    temp.answer = stateet.get(i).replace("\n", "<br>");
                                }
                                String[] str = key.get(i).split(",");
                                answerInfo.type = str[1];
                                answerInfo.url = str[0];
                                answerInfo.filename = keyName.get(i);
                                list.add(answerInfo);

                                cardAnswerInfo.answerType = str[1];
                                cardAnswerInfo.upFileName = keyName.get(i);
                                contentlist.add(cardAnswerInfo);

                                temp.filetype = Integer.valueOf(str[1]);
                                temp.filename = keyName.get(i);
                                itemList.add(temp);

                                ThreadImage t = new ThreadImage();
                                t.filePath = str[0];
                                t.name = keyName.get(i);
                                fileList.add(t);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, for example a key without a comma making str[1] out of range, aborts
            // the whole submission with a failure toast.
            e.printStackTrace();
            CommonUtil.showToast(context, "提交失败");
            return;
        }
        // For example, a card where every row is blank fills contentlist but leaves itemList
        // empty, so it stops here without showing the dialog.
        if (itemList.size() == 0) {
            CommonUtil.showToast(context, "没有可提交的作业");
            return;
        }
        if (type != 0) {
            upload();
        } else {
            LogUtil.saveTests("课下，答题卡检测完成，有未完成试题title=" + this.title);
            getDialog(this.title);
        }
    }

    /**
     * Checks every answer for emoji before anything is sent, then broadcasts the file uploads and
     * posts the JSON card, in that order. It is reached both from isSubmit and from the dialog's
     * submit button.
     */
    public void upload() {
        for (CardAnswerInfo t : contentlist) {
            if (CommonUtil.filterEmoji(t.answer)) {
                CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
                return;
            }
        }
        uploadFile();
        uploadData();
        LogUtil.saveTests("课下，答题卡开始云端提交");
    }

    /**
     * Public entry point for the submit button; all checks happen in isSubmit.
     */
    public void submit() {
        isSubmit();
    }

    /**
     * Shows a non-cancelable dialog built with the card title and the current type, and skips
     * showing it once the activity is finishing.
     */
    private void getDialog(String title) {
        ChangeListener listener = new ChangeListener();
        cd = new MyDialog(context, R.style.myDialogTheme, title, type, listener);
        cd.setCancelable(false);
        if (!context.isFinishing()) {
            cd.show();
        }
    }

    /**
     * Cancels the last dialog built by getDialog, if there is one.
     */
    public void dis() {
        if (cd != null) {
            cd.cancel();
        }
    }

    /**
     * Only the submit choice goes on to upload(); every other choice just dismisses the dialog.
     */
    private class ChangeListener implements DialogOnClickListener {

        @Override
        public void cancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void submit(DialogInterface dialog) {
            dialog.dismiss();
            upload();
        }

        @Override
        public void end(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void end1(DialogInterface dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Stays -1 until the constructor copies isAuto, and only the value 2 turns on the answer-mode
     * prompt.
     */
    private int mIsAuto = -1;
    private final int AUTO_SHOW = 2;

    /**
     * Holder passed to the latest downF call. h writes FTP progress into its barText1, and downF's
     * completion message carries it.
     */
    private ViewHolder hold;
    private AsyncImageGetter getter;
    private PicturesUtil pu;
    /**
     * Rendered restored answers from message 14, keyed by position, which getView uses ahead of
     * stateet.
     */
    private Map<Integer, Spanned> etMap = new HashMap<Integer, Spanned>();
    private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
    /**
     * Rendered prompts keyed by the position string. It starts as a plain label and is replaced
     * through message 12.
     */
    private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
    /**
     * Running Download2Task for each position, so destory can stop them.
     */
    private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();
    /**
     * Pending FTP downloads. ftpHolder is kept parallel to ftpList, and ftpDownload takes index 0
     * of both.
     */
    private List<FtpInfo> ftpList = new ArrayList<FtpInfo>();
    private List<ViewHolder> ftpHolder = new ArrayList<ViewHolder>();
    /**
     * True while one FTP download is running, so ftpDownload starts at most one at a time.
     */
    private boolean isftp = false;
    /**
     * FTP transfers keyed by file name, removed when they finish and stopped by destory.
     */
    private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

    /**
     * Filled by isSubmit: list holds rows with a file for uploadFile, contentlist holds every
     * answerable row for the JSON card, and itemList holds the answered rows for answer().
     */
    private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
    private List<CardAnswerInfo> contentlist = new ArrayList<CardAnswerInfo>();
    private List<AnswerItem> itemList = new ArrayList<AnswerItem>();

    /**
     * Receives FTP progress posted by onProcess and shows it as a percentage in the current hold's
     * barText1.
     */
    @SuppressLint("HandlerLeak")
    private Handler h = new Handler() {
        public void handleMessage(Message msg) {
            hold.barText1.setText(msg.obj + "%");
        }
    };
    /**
     * Carries network replies (messages 1 and 2), rendered prompts (12), rendered restored text
     * (14) and FTP completion (11) to handleMessage.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Static and holding the adapter only weakly, so a pending message does not keep the adapter
     * reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WrongCardAdapter> adapterRef;

        MyHandler(WrongCardAdapter adapter) {
            adapterRef = new WeakReference<WrongCardAdapter>(adapter);
        }

        public void handleMessage(Message msg) {
            WrongCardAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.handleMessage(msg);
            }
        }
    }

    /**
     * Receives the results of the Download2Task runs started by load, as what codes 4 and 2. Each
     * code clears the in-flight state and records the downloaded path and name for the next bind.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    stateDown.put(msg.arg1, false);
                    threadMap.remove(msg.arg1);
                    // "-1" means the file was not found and "-2" means no SD card. Anything else
                    // is "path,type", stored as this row's key. stateDown is cleared in every
                    // case, so the next bind stops showing progress. A photo comes back tagged ",4"
                    // (type 3 + 1); the rows know a picture as ",1".
                    if (((String) msg.obj).equals("-1")) {
                        CommonUtil.showToast(context, "文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        CommonUtil.showToast(context, "请打开SD卡..");
                    } else {
                        key.put(msg.arg1, ((String) msg.obj).replaceAll(",4$", ",1"));
                        String[] split = ((String) msg.obj).split(",");
                        if (split.length > 1) {
                            keyName.put(msg.arg1, split[0].substring(split[0].lastIndexOf("/") + 1));
                        }
                    }
                    break;
                case 2:
                    stateDown.put(msg.arg1, false);
                    threadMap.remove(msg.arg1);
                    // For code 2 the reply is stored unchanged as "path,type". "-3" is ignored
                    // without a toast, but the download is still marked finished.
                    if (((String) msg.obj).equals("-1")) {
                        CommonUtil.showToast(context, "文件未找到，请稍后重试");
                    } else if (((String) msg.obj).equals("-2")) {
                        CommonUtil.showToast(context, "请打开SD卡..");
                    } else if (((String) msg.obj).equals("-3")) {

                    } else {
                        key.put(msg.arg1, (String) msg.obj);
                        String[] split = ((String) msg.obj).split(",");
                        if (split.length > 1) {
                            keyName.put(msg.arg1, split[0].substring(split[0].lastIndexOf("/") + 1));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main thread through MyHandler, so it may touch views and the per-position maps
     * directly.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                ProgressUtil.hide();
                ResponseBody body = (ResponseBody) msg.obj;
                // Handles the reply to uploadData: a code equal to Const.result shows a toast and
                // finishes the activity, and any other code shows the server's message.
                if (Const.result.equals(body.base.code)) {
                    LogUtil.saveTests("课下，答题卡云端提交成功");
                    CommonUtil.showToast(context, "提交成功");
                    context.finish();
                } else {
                    LogUtil.saveTests("课下，答题卡云端提交失败message=" + body.base.message + "，code=" + body.base.code);
                    CommonUtil.showToast(context, body.base.message);
                }
                break;
            case 3:
                break;
            // The rendered prompt replaces the cached label, and the list is redrawn so the row
            // shows it.
            case 12:
                titleMap.put(msg.getData().getString("key"), (Spanned) msg.obj);
                notifyDataSetChanged();
                break;
            // Restored text is only cached here without a redraw; it appears the next time the row
            // is bound.
            case 14:
                etMap.put(msg.getData().getInt("key"), (Spanned) msg.obj);
                break;
            case 11:
                // The body is "position,0,name", split with limit 3 so a name containing commas
                // stays whole. For example, "4,0,a.jpg" gives str[0] "4" and str[2] "a.jpg".
                String[] str = ((String) msg.obj).split(",", 3);
                switch (msg.arg2) {
                    // arg2 0 means the FTP download succeeded, and the local file is shown as a
                    // picture when arg1 is 1 or as a video or other file otherwise.
                    case 0:
                        stateDown.put(Integer.valueOf(str[0]), false);
                        if (msg.arg1 != 1) {
                            if (str.length == 3) {
                                vedio(str[2], msg.arg1, Integer.valueOf(str[0]), (ViewHolder) msg.getData().getSerializable("data"));
                            }
                        } else {
                            if (str.length == 3) {
                                pic(str[2], Integer.valueOf(str[0]), (ViewHolder) msg.getData().getSerializable("data"));
                            }
                        }
                        break;
                    // arg2 1 falls back to an HTTP download of the path in str[2].
                    case 1:
                        load(str[2], msg.arg1, Integer.valueOf(str[0]), (ViewHolder) msg.getData().getSerializable("data"));
                        break;
                    // Any other arg2 falls back to the path in str[2], and a blank path hides the
                    // row's attachment views. For example, "3,0," splits into "3", "0" and "", so
                    // the views are hidden.
                    default:
                        if (CommonUtil.isBlank(str[2])) {
                            stateDown.put(Integer.valueOf(str[0]), false);
                            ViewHolder hold = (ViewHolder) msg.getData().getSerializable("data");
                            hold.pic.setVisibility(View.GONE);
                            hold.ivOK.setVisibility(View.GONE);
                            hold.bar1.setVisibility(View.GONE);
                            hold.barText1.setVisibility(View.GONE);
                        } else {
                            load(str[2], msg.arg1, Integer.valueOf(str[0]), (ViewHolder) msg.getData().getSerializable("data"));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Starts the head of the FTP queue only when no FTP download is running. downF's completion
     * callback removes that head and calls this again, so the queue runs one file at a time.
     */
    private void ftpDownload() {
        if (!isftp && ftpList.size() > 0) {
            isftp = true;
            downF(ftpList.get(0).s, ftpList.get(0).key, ftpList.get(0).position, ftpList.get(0).arg2, ftpList.get(0).s1, ftpHolder.get(0));
        }
    }

    /**
     * Downloads the file named after the last "/" of s into FileUtil.getPath(). The result is
     * reported as message 11 with arg1 carrying key and the row's holder in the Bundle.
     */
    private void downF(String s, final int key, final int position, final int arg2, final String s1, ViewHolder hold) {
        this.hold = hold;
        final String file = s.substring(s.lastIndexOf("/") + 1);
        FTP mFtp = FTPUtil.down(FileUtil.getPath(), file, new FTP.ResultListener() {
            @Override
            public void onResult(boolean isok, String result, String path) {
            }

            @Override
            public void onResult(boolean isok) {
                // The message is built inside the callback, and stateDownValue is cleared before
                // the outcome is known.
                Message msg = handler.obtainMessage(11);
                msg.arg1 = key;
                Bundle b = new Bundle();
                b.putSerializable("data", WrongCardAdapter.this.hold);
                msg.setData(b);
                stateDownValue.put(position, "");
                if (isok) {
                    msg.arg2 = 0;
                    // On success the downloaded file is renamed through FileUtil.renameFile, and
                    // only the new file name is sent, prefixed with the position and 0.
                    String rename = FileUtil.renameFile(file, "");
                    rename = rename.substring(rename.lastIndexOf("/") + 1);
                    msg.obj = position + "," + 0 + "," + rename;
                    msg.sendToTarget();
                } else {
                    // On failure the partial file is deleted. arg2 then decides which path is sent
                    // for the HTTP fallback: s when arg2 is 1, and s1 otherwise.
                    File deleteFile = new File(FileUtil.getPath(), file);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                    if (arg2 != 1) {
                        msg.arg2 = arg2;
                        msg.obj = position + "," + 0 + "," + s1;
                        msg.sendToTarget();
                    } else {
                        msg.arg2 = arg2;
                        msg.obj = position + "," + 0 + "," + s;
                        msg.sendToTarget();
                    }
                }
                // Drops this transfer and the queue head before starting the next one. The 100 ms
                // pause runs on whatever thread calls onResult.
                ftpMap.remove(file);
                isftp = false;
                ftpList.remove(0);
                ftpHolder.remove(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ftpDownload();
            }

            // Progress is stored per position and also posted to h, which draws it in the current
            // hold.
            @Override
            public void onProcess(long process) {
                stateDownValue.put(position, "" + process);
                Message msg = h.obtainMessage(11);
                msg.obj = process;
                h.sendMessage(msg);
            }
        });
        ftpMap.put(file, mFtp);
    }

    /**
     * Shows a local copy of the attachment if one exists, and otherwise starts an HTTP download.
     * s1 is the chosen source path, s the fallback path, key the answer type and arg2 the isFtp
     * value from getView.
     */
    private void down(String s1, int key, int position, int arg2, String s, ViewHolder hold) {
        // The local copy is looked up by file name only, so any earlier file with the same name is
        // reused.
        String url = FileUtil.getFiles(s1.substring(s1.lastIndexOf("/") + 1));
        if (!CommonUtil.isBlank(url)) {
            String p = url.substring(url.lastIndexOf("/") + 1);
            stateDown.put(position, false);
            stateDownValue.put(position, "");
            // A local copy is shown at once and the in-flight state is cleared, so no download is
            // started.
            if (key != 1) {
                vedio(p, key, position, hold);
            } else {
                pic(p, position, hold);
            }
        } else {
            // With arg2 1 the source path itself is downloaded. Otherwise the fallback path is
            // used, and a blank fallback hides the attachment views and clears the in-flight
            // state.
            if (arg2 == 1) {
                load(s1, key, position, hold);
            } else {
                if (CommonUtil.isBlank(s)) {
                    hold.pic.setVisibility(View.GONE);
                    hold.ivOK.setVisibility(View.GONE);
                    hold.bar1.setVisibility(View.GONE);
                    hold.barText1.setVisibility(View.GONE);
                    stateDownValue.put(position, "");
                    stateDown.put(position, false);
                } else {
                    load(s, key, position, hold);
                }
            }
        }
    }

    /**
     * Starts a Download2Task that gets mHandler, the path, the position, the row's pic, bar1 and
     * barText1 views and a mode, and records it in threadMap so destory can stop it.
     */
    private void load(String s, int key, int position, ViewHolder hold) {
        if (key == 1) {
            Download2Task task = new Download2Task(mHandler, s, position, hold.pic, hold.bar1, hold.barText1, 3, 0);
            task.execute();
            threadMap.put(position, task);
            return;
        }
        // The task mode passed is key - 1; an image (key 1) runs with mode 3 above. threadMap keeps
        // only the most recent task for each position, and destory() stops only those.
        Download2Task task = new Download2Task(mHandler, s, position, hold.pic, hold.bar1, hold.barText1, key - 1, 0);
        task.execute();
        threadMap.put(position, task);
    }

    /**
     * Records a picture that is already under FileUtil.getPath() as the row's attachment with the
     * ",1" suffix, draws it compressed and hides the progress views.
     */
    private void pic(String s, int position, ViewHolder hold) {
        String p = FileUtil.getPath() + "/" + s;
        key.put(position, p + ",1");
        keyName.put(position, p.substring(p.lastIndexOf("/") + 1));
        hold.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(p)));
        hold.bar1.setVisibility(View.GONE);
        hold.barText1.setVisibility(View.GONE);
    }

    /**
     * Records a file under FileUtil.getPath() with key as its type suffix. Type 2 is drawn as a
     * 200 by 200 video thumbnail with a play overlay, and any other type with the ic_launcher
     * drawable.
     */
    private void vedio(String s, int key, int position, ViewHolder hold) {
        String p = FileUtil.getPath() + "/" + s;
        this.key.put(position, p + "," + key);
        keyName.put(position, p.substring(p.lastIndexOf("/") + 1));
        if (key == 2) {
            Bitmap b = ThumbnailUtils.createVideoThumbnail(p, 1);
            b = ThumbnailUtils.extractThumbnail(b, 200, 200);
            BitmapDrawable bd = new BitmapDrawable(b);
            hold.pic.setBackgroundDrawable(bd);
            hold.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
        } else {
            hold.pic.setBackgroundResource(R.drawable.ic_launcher);
        }
        hold.bar1.setVisibility(View.GONE);
        hold.barText1.setVisibility(View.GONE);
    }

    /**
     * Stops every FTP transfer in ftpMap and every task in threadMap. Removing them from the maps
     * is left to their completion paths.
     */
    public void destory() {
        for (Entry<String, FTP> map : ftpMap.entrySet()) {
            map.getValue().stopSelf();
        }
        for (Entry<Integer, Download2Task> map : threadMap.entrySet()) {
            map.getValue().stopSelf();
        }
    }

    /**
     * Only broadcasts when isSubmit has collected at least one attached file.
     */
    private void ftp() {
        if (fileList.size() > 0) {
            LogUtil.saveTests("课下，答题卡有文件，FTP提交");
            uploadFtpFile();
        }
    }

    /**
     * Hands fileList to a broadcast receiver with the message "ftp", serialised in the intent's
     * extras.
     */
    private void uploadFtpFile() {
        Intent t = new Intent();
        t.setAction("com.dorlevel.futc.action.receiver_message");
        t.putExtra("message", "ftp");
        Bundle b = new Bundle();
        b.putSerializable("data", fileList);
        t.putExtras(b);
        context.sendBroadcast(t);
    }

    /**
     * Serialises the answered items together with the account, user name and hwId, and broadcasts
     * the JSON prefixed with "010".
     */
    private void answer() {
        Answer a = new Answer();
        a.accounts = Const.accounts;
        a.name = Const.username;
        a.hwid = hwId;
        a.info = itemList;
        String content = CommonUtil.gson.toJson(a);
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        // The prefix is part of the content string itself, not a separate extra.
        intent.putExtra("intent_name_send_content", "010" + content);
        context.sendBroadcast(intent);
    }

    /**
     * Handles the result of a socket submission: 1 shows a success toast and finishes the
     * activity, -1 shows a failure toast, and any other value is ignored.
     */
    public void keySocket(int result) {
        LogUtil.saveTests("课下，答题卡socket提交返回結果：" + (result == 1 ? true : false));
        switch (result) {
            case -1:
                CommonUtil.showToast(context, "提交失败");
                break;
            case 1:
                CommonUtil.showToast(context, "提交成功");
                context.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one submitPadSingleFile.action request for each attached file that isSubmit
     * collected, naming the file, question, account and type. All of them are passed on in one
     * broadcast, and nothing is sent when list is empty.
     */
    private void uploadFile() {
        if (list.size() == 0) {
            return;
        }
        int length = list.size();
        List<ClientParams> p = new ArrayList<ClientParams>();
        for (int i = 0; i < length; i++) {
            ClientParams params = new ClientParams();
            params.url = mInterfaceStr + "/submitPadSingleFile.action";
            params.map.put("upFileName", list.get(i).filename);
            params.map.put("hwid", hwId);
            params.map.put("qid", list.get(i).id);
            params.map.put("accounts", Const.accounts);
            params.map.put("type", list.get(i).type);
            params.http_grammar = "utf-8";
            ThreadImage t = new ThreadImage();
            t.filePath = list.get(i).url;
            t.name = list.get(i).filename;
            params.list = t;
            params.schoolUrl = Const.schoolUrl;
            p.add(params);
        }
        answer(p);
    }

    /**
     * Sends the per-file requests to a receiver as a Serializable list with the message
     * "uploadlist". The requests themselves are made by whatever handles that broadcast.
     */
    private void answer(List<ClientParams> p) {
        Intent t = new Intent();
        t.setAction("com.dorlevel.futc.action.receiver_message");
        t.putExtra("message", "uploadlist");
        Bundle b = new Bundle();
        b.putSerializable("data", (Serializable) p);
        t.putExtras(b);
        context.sendBroadcast(t);
    }

}
