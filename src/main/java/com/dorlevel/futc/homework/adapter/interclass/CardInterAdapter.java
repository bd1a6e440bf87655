/*
 * Backs a list of answer-card rows. Each CardItem is shown by its type code: -1 is a section
 * title, -2 a question heading, 1 single choice, 2 multiple choice and 4 true/false. Any other
 * code is a free-answer row with text, media attachments and, for code 3, a fill-in list. Answers
 * live in arrays and maps keyed by list position: setData seeds them from stored answers when
 * mSubmit is 2, and row listeners, the text watcher, getAnswer and setView update them. Earlier
 * attachments are fetched through down(), which reuses a local file, queues one FTP download at a
 * time or starts a Download2Task, with results coming back through MyHandler, progressHandler and
 * mHandler. submit() and isSubmit() collect answers, upload() sends files and JSON, and the HTTP
 * reply then triggers a socket broadcast whose outcome keySocket reports through ISubmitResult.
 */
package com.dorlevel.futc.homework.adapter.interclass;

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
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.interclass.ISubmitResult;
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
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.MyTagHandler;
import com.dorlevel.futc.homework.uitl.PicUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements AnswerEditAdapter.cssAnswer so each fill-in row's AnswerEditAdapter can hand an
 * edited answer back through getAnswer with the row position it was built with.
 */
@SuppressLint({"UseSparseArrays", "InflateParams", "HandlerLeak"})
public class CardInterAdapter extends BaseAdapter implements AnswerEditAdapter.cssAnswer{
    // Starts as an empty list so getCount returns 0 until setData supplies rows.
    private List<CardItem> data = new ArrayList<CardItem>();
    // Answer text that isSubmit sends for choice and true/false rows, indexed by list position. It
    // holds the tapped option string, the MoreCardAdapter's getData() result, or the stored
    // studentAnswer that setData restores.
    private String[] stateSingle;
    // Selected option index per position, where -1 means nothing is selected. For single choice it
    // indexes valueStr or valueInt, and for true/false it indexes valueJudgeStr.
    private int[] stateSingleValue;
    // Multiple-choice selections per position, each index wrapped in commas. For example, choosing
    // A and C gives ",0,,2,", so a whole ",n," token can be searched for and removed without
    // touching other indices.
    private String[] stateMore;
    // The value 2 means the card is already submitted. Rows then restore stored answers, show
    // answer plus score, attach no selection or media listeners, and disable the text box.
    private int mSubmit;
    // Labels for true/false options, read from R.array.card_judge. setData matches a stored answer
    // against them to recover the selected index.
    private String[] valueJudgeStr;
    /**存放文本题的文本*/
    private Map<Integer, String> stateet;
    // Image loader handed to TextAsyncTask and TextThread so <img> tags inside answer HTML can be
    // filled in.
    private AsyncImageGetter getter;
	// Homework id sent in the submit JSON, the socket answer and each file upload request.
	private String hwId;

    private LayoutInflater inflater;
    // Kept as an Activity because the work button calls startActivityForResult and getDialog
    // checks isFinishing before showing.
    private Activity context;
    private String mTitle;
    // Compared with ANTO_SHOW: when equal, unsubmitted rows show the correct answer in the prompt
    // view.
    private int mIsAuto;
    // Base URL that the action names submitPadStudentCard.action and submitPadSingleFile.action
    // are appended to.
    private String mInterfaceStr;
    // Used by upload and message 2: 0 makes upload() send attached files first, and 1 skips the
    // socket answer after a successful HTTP submit.
    private int isTest;
    // Only read when Keys.isnanhe is set and classType is "2". Otherwise the answer prompt is
    // always rendered.
    Boolean isShowAnswer;

    String classType;
    // Holds only the AnswerEditAdapter of the most recently bound fill-in row, because it is
    // replaced on every such bind.
    AnswerEditAdapter mAdapter;
    /**存放图片，文件等的标记,点击收缩的标记和下载状态的标记*/
    private Map<Integer, Boolean> state = new HashMap<Integer, Boolean>(),stateDown = new HashMap<Integer, Boolean>();
    /**用来保存key:试题在listview中的下标;value:各种文件等的地址*/
    private Map<Integer, String> key = new HashMap<Integer, String>(),keyName = new HashMap<Integer, String>(),stateDownValue = new HashMap<Integer, String>();
    // Option labels for chooseType other than 2; a letter's index is its option index, so "C" maps
    // to 2. valueInt serves chooseType 2, where "1" maps to 0.
    private String valueStr = "ABCDEFGHIJK";
    private String valueInt = "123456789";

    // Receives the rendered-HTML messages (12, 14), the HTTP submit reply (2) and FTP results (11)
    // on the thread it was created on.
    private MyHandler handler;

    // Host callback for the photo, audio and video buttons of free-answer rows; a null value just
    // makes those taps do nothing.
    public void setOnMediaClick(IMediaClick mImediaClick) {
        this.mImediaClick = mImediaClick;
    }
    private IMediaClick mImediaClick;

    // Receives every submit outcome: the first flag is success, the second is passed through as
    // given and the string carries the message.
    public void setOnSubmitResult(ISubmitResult mSubmitResult) {
        this.mSubmitResult = mSubmitResult;
    }
    private ISubmitResult mSubmitResult;
    private MyTagHandler myTag = null;
    // Value of mIsAuto that turns on showing the correct answer before submission.
    final private int ANTO_SHOW = 2;
    // Rendered prompt per row, keyed by the position as a string. A plain placeholder is stored
    // first so a row starts only one TextAsyncTask, then message 12 replaces it with the full
    // render.
    private Map<String,Spanned> titleMap = new HashMap<String, Spanned>();
    // Rendered form of stored text answers from TextThread (message 14), keyed by position. When
    // present, getView uses it instead of the raw stateet text.
    private Map<Integer,Spanned> etMap=new HashMap<Integer,Spanned>();
    // Filled by isSubmit. list gets an AnswerInfo only for rows with an attachment, contentlist
    // gets one CardAnswerInfo per answerable row, itemList gets an AnswerItem per answered row,
    // and fileList gets the files to send.
    private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
    private List<CardAnswerInfo> contentlist = new ArrayList<>();
    private List<AnswerItem> itemList = new ArrayList<>();
    private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
    // Reset to 1 at the start of isSubmit and set to 0 when any answerable row has no answer; 0
    // makes submit() ask for confirmation through getDialog.
    private int type = 1;
    // Running Download2Task per row, removed when mHandler gets its result; destory stops whatever
    // is left.
    private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();
	private MyDialog cd;

	// ftpList and ftpHolder are parallel queues: entry 0 of each is the current FTP download, and
	// both are popped together in downF's onResult.
	private List<FtpInfo> ftpList = new ArrayList<FtpInfo>();
	private List<ViewHolder> ftpHolder = new ArrayList<ViewHolder>();
	
	// Only stores settings and builds helpers. setData must run before the list is shown, because
	// the per-row arrays are created there.
	public CardInterAdapter(Activity context, String hwId, String classType,Boolean isShowAnswer, int mSubmit, String mTitle, String mInterfaceStr, int isTest, int mIsAuto) {
		// Built before anything else so the TextThread that setData may start has a handler to
		// post to.
		handler = new MyHandler(this);

		inflater = LayoutInflater.from(context);

		stateet = new HashMap<Integer, String>();

		this.context = context;
		// Interruption is turned on for the getter shared by every prompt render.
		getter = new AsyncImageGetter(context);
		getter.setInterrpution(true);
		this.hwId = hwId;
		this.mSubmit = mSubmit;
		valueJudgeStr = context.getResources().getStringArray(R.array.card_judge);
		this.mTitle = mTitle;
		this.mIsAuto = mIsAuto;
		this.mInterfaceStr = mInterfaceStr;
		myTag = new MyTagHandler(context);
		this.isTest = isTest;
		this.isShowAnswer = isShowAnswer;
		this.classType = classType;
	}

    // Sizes stateSingle, stateSingleValue and stateMore to the new list, sets every row to
    // unselected and collapsed, and, when mSubmit is 2, restores each row's stored studentAnswer.
    // The key and download maps are left as they are.
    public void setData(List<CardItem> l) {
        this.data = l;

        // An empty list gives zero-length arrays and no restored state.
        int size = l.size();
        stateSingle = new String[size];
        stateSingleValue = new int[size];
        stateMore = new String[size];

        for (int i = 0; i < size; i++) {
            stateSingleValue[i] = -1;
            stateMore[i] = "";

            /**初始化图片和语音的点击收缩状态为false*/
            state.put(i, false);
            // Stored answers are only restored for an already submitted card; otherwise every row
            // starts empty.
            if(mSubmit==2)
            {
                CardItem ci=l.get(i);
                // Header rows (-1, -2) carry no answer. Each other case rebuilds the same state
                // that the row's click handlers would have produced.
                switch(ci.type) {
                    case -2:
                    case -1:
                        break;
                    case 1:
                        // A blank answer leaves the row unselected.
                        if (!CommonUtil.isBlank(ci.hwhq.studentAnswer)) {
                            int a = -1;
                            if(ci.chooseType==2){
                                // For example, a stored answer "B" with chooseType 1 gives index
                                // 1; a value not found gives -1, and the row stays unselected.
                                a=valueInt.indexOf(ci.hwhq.studentAnswer);
                            }else {
                                a = valueStr.indexOf(ci.hwhq.studentAnswer);
                            }
                            if (a != -1) {
                                stateSingleValue[i] = a;
                                stateSingle[i] = ci.hwhq.studentAnswer;
                            }
                        }
                        break;
                    case 2:
                        // Each character of the stored answer is mapped on its own. For "AC" this
                        // builds ",0,,2,", and characters not in the label string are skipped.
                        if (!CommonUtil.isBlank(ci.hwhq.studentAnswer)) {
                            StringBuffer msb = new StringBuffer();
                            for (int j = 0, len = ci.hwhq.studentAnswer.length(); j < len; j++) {
                                int b = -1;
                                String cs=ci.hwhq.studentAnswer.substring(j, j + 1);
                                if(ci.chooseType==2){
                                    b=valueInt.indexOf(cs);
                                }else {
                                    b = valueStr.indexOf(cs);
                                }
                                if (b != -1) {
                                    msb.append("," + b + ",");
                                }
                            }
                            // stateSingle keeps the original answer string, so resubmitting sends
                            // it unchanged.
                            stateMore[i] = msb.toString();
                            stateSingle[i] = ci.hwhq.studentAnswer;
                        }
                        break;

                    case 4:
                        if (!CommonUtil.isBlank(ci.hwhq.studentAnswer)) {
                            // Exact match against the labels; the loop does not stop, so with
                            // duplicate labels the last match wins.
                            for (int j = 0, len = valueJudgeStr.length; j < len; j++) {
                                if (valueJudgeStr[j].equals(ci.hwhq.studentAnswer)) {
                                    stateSingleValue[i] = j;
                                    stateSingle[i] = valueJudgeStr[j];
                                }
                            }
                        }
                        break;
                    default:
                        // Any other type counts as a text answer. The raw text goes into stateet,
                        // and a TextThread renders it and posts message 14, which handleMessage
                        // stores in etMap under the position carried in the message's "key" extra.
                        if(!CommonUtil.isBlank(ci.hwhq.studentAnswer)){
                            stateet.put(i, ci.hwhq.studentAnswer);
                            new TextThread(stateet.get(i), getter, i,handler.obtainMessage(14), null).start();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // One row per CardItem, headers included.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the CardItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Eight recycling buckets for the type codes returned by getItemViewType.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the CardItem's type code unchanged, so rows are recycled only among rows of the
        // same code.
        CardItem di = data.get(position);
        return  di.type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CardItem di = data.get(position);
        // A newStudentScore of "" or "-1" falls back to studentScore. For example, "-1" with
        // studentScore 4 shows "4分".
        String newStudentScore = di.hwhq.newStudentScore;
        if("".equals(newStudentScore) || "-1".equals(newStudentScore)){
        	newStudentScore = String.valueOf(di.hwhq.studentScore);
        }
        final int TYPE = getItemViewType(position);
        ViewHolder holder;
        // A new row is inflated per type and only the holder fields its layout has are filled;
        // later binds get the same holder back from the view tag.
        if(convertView == null) {
            holder = new ViewHolder();
            switch(TYPE) {

                case 1:
                case 2:
                case 4:
                    // Single, multiple and true/false rows share the grid layout; the grid's
                    // adapter is swapped per type when the row is bound.
                    convertView = inflater.inflate(R.layout.card_radio, null);
                    holder.gv = (GridView) convertView.findViewById(R.id.gv);
                    holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
                    break;

                // Section title rows only use the title view; content is looked up but not set
                // later.
                case -1:
                    convertView = inflater.inflate(R.layout.card_title, null);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    break;

                case -2:
                    convertView = inflater.inflate(R.layout.card_content, null);
                    break;

                default:
                    convertView = inflater.inflate(R.layout.card_other1,null);

                    // Free-answer row: text box, fill-in list, attachment preview with delete mark
                    // and progress, collapse button and four media buttons.
                    holder.et = (EditText) convertView.findViewById(R.id.et);
                    holder.et.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    holder.answerlay= (RecyclerView) convertView.findViewById(R.id.lin_answer);
                    holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                    holder.ivOK =(ImageView) convertView.findViewById(R.id.ivOK);
                    holder.bar1 = (ProgressBar) convertView.findViewById(R.id.bar1);
                    holder.barText1 = (TextView) convertView.findViewById(R.id.barText1);
                    holder.btn1 = (ImageView) convertView.findViewById(R.id.btn1);
                    holder.video = (ImageView) convertView.findViewById(R.id.video);
                    holder.sound_recording = (ImageView) convertView.findViewById(R.id.sound_recording);
                    holder.photograph = (ImageView) convertView.findViewById(R.id.photograph);
                    holder.work = (ImageView) convertView.findViewById(R.id.word);
                    // The watcher reads the EditText's tag whenever the text changes, so after
                    // recycling it writes into whichever position the row is bound to.
                    holder.et.addTextChangedListener(new MyTextWathcer(holder.et));
                    holder.rg = convertView.findViewById(R.id.rg);
                    holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
                    // Lets links inside the rendered answer HTML be tapped.
                    holder.prompt.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
            }
            // Every layout has a title view, so it is looked up outside the switch.
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A blank CardItem.position hides the title; its text is still set below.
        if(CommonUtil.isBlank(di.position)) {
            holder.title.setVisibility(View.GONE);
        }else {
            holder.title.setVisibility(View.VISIBLE);
        }
        /**针对不同的布局添加不同的数据*/
        switch(TYPE) {
            // A section title joins the number and type name, for example "一" and "选择题" give
            // "一选择题".
            case -1:
                holder.title.setText(di.position +di.hhat.typeName);
                break;

            case -2:
            	// For example, position "3" and score 5 give "3(5 分)".
            	String content = di.position +"("+di.hwhq.score+" 分)";
                holder.title.setText(content);
                break;

            // Single choice, not yet submitted: the grid is selectable and may show the correct
            // answer.
            case 1:
                if(mSubmit!=2) {
                    // The row position and holder go on the grid as tags so the shared item
                    // listener can find the row's state and its SingleCardAdapter.
                    holder.gv.setTag(position);
                    holder.gv.setTag(R.id.tag_first, holder);
                    holder.title.setText(di.position);
                    // A new adapter on every bind starts from the row's stored index, so a
                    // recycled grid never shows another row's choice.
                    holder.sa = new SingleCardAdapter(context, di.selectType,di.chooseType, stateSingleValue[position]);
                    holder.gv.setAdapter(holder.sa);

                    holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The listener's position parameter is the tapped option, which
                            // shadows the row position; the row comes from the grid tag instead.
                            int p = Integer.valueOf(String.valueOf(parent.getTag()));
                            ViewHolder vh = (ViewHolder) parent.getTag(R.id.tag_first);
                            vh.sa.setData(position);
                            // The grid item is the option label string, which isSubmit sends as
                            // the answer.
                            stateSingle[p] = (String) parent.getItemAtPosition(position);
                            stateSingleValue[p] = position;
                        }
                    });
                    // With auto-show on, the prompt is rendered once per row and cached in
                    // titleMap.
                    if(mIsAuto==ANTO_SHOW)
                    {
                        holder.prompt.setVisibility(View.VISIBLE);
                        // Cached render: shown directly, so message 12 triggering
                        // notifyDataSetChanged does not start another task.
                        if(titleMap.get(""+position)!=null)
                        {
                            holder.prompt.setText(titleMap.get(""+position));
                        }else
                        {
                            // The plain placeholder is cached before the task starts, so rebinding
                            // before it finishes does not start a second task for this row.
                            holder.prompt.setText(Html.fromHtml("正确答案："));
                            titleMap.put(""+position, Html.fromHtml("正确答案："));
                            Log.d("tag", "作业类型classType======"+classType+"-------isShowAnswer------"+isShowAnswer);
                            // With Keys.isnanhe set and classType "2", the answer is only rendered
                            // when isShowAnswer is true; otherwise the placeholder stays.
                            if(Keys.isnanhe){
                                if("2".equals(classType)){
                                    if(isShowAnswer){
                                        new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }else{
                                new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                            }
                        }
                    }else
                    {
                        // Without auto-show the answer prompt stays hidden.
                        holder.prompt.setVisibility(View.GONE);
                    }
                }else//已提交：显示答案和得分
                {
                    // Submitted: the same grid is bound with the restored selection but without an
                    // item listener, so the choice cannot change.
                    holder.gv.setTag(position);
                    holder.gv.setTag(R.id.tag_first, holder);
                    holder.title.setText(di.position);
                    holder.sa = new SingleCardAdapter(context, di.selectType, di.chooseType, stateSingleValue[position]);
                    holder.gv.setAdapter(holder.sa);

                    // The prompt always shows, with the correct answer and the score from
                    // newStudentScore.
                    holder.prompt.setVisibility(View.VISIBLE);
                    if(titleMap.get(""+position)!=null)
                    {
                        holder.prompt.setText(titleMap.get(""+position));
                    }else
                    {
                        // The placeholder has an empty score line and is replaced once the render
                        // posts message 12.
                        holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
                        titleMap.put(""+position, Html.fromHtml("正确答案：<br>得分："));
                        if(Keys.isnanhe){
                            if("2".equals(classType)){
                                if(isShowAnswer){
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }else{
                                new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                            }
                        }else{
                            new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                        }
                    }
                }
                break;

                // Multiple choice works like single choice, with the selection kept as a
                // comma-wrapped index string.
                case 2:
                    if(mSubmit!=2) {
                        holder.gv.setTag(position);
                        holder.gv.setTag(R.id.tag_first, holder);
                        holder.title.setText(di.position);
                        // MoreCardAdapter starts from this row's stateMore string.
                        holder.ma = new MoreCardAdapter(context, di.selectType,di.chooseType, stateMore[position]);
                        holder.gv.setAdapter(holder.ma);
                        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                int p = Integer.valueOf(String.valueOf(parent.getTag()));
                                ViewHolder vh = (ViewHolder) parent.getTag(R.id.tag_first);
                                // Tapping toggles an option. For example, ",0," plus a tap on 2
                                // gives ",0,,2,", and a later tap on 0 gives ",2,".
                                if (stateMore[p].contains("," + position + ",")) {
                                    stateMore[p] = stateMore[p].replace("," + position + ",", "");
                                } else {
                                    stateMore[p] += "," + position + ",";
                                }
                                vh.ma.setData(stateMore[p]);
                                // The adapter builds the answer text for this selection, which
                                // isSubmit sends.
                                stateSingle[p] = vh.ma.getData();
                            }
                        });
                        // Same cached auto-show prompt as the single-choice row.
                        if (mIsAuto == ANTO_SHOW) {
                            holder.prompt.setVisibility(View.VISIBLE);
                            if (titleMap.get("" + position) != null) {
                                holder.prompt.setText(titleMap.get("" + position));
                            } else {
                                holder.prompt.setText(Html.fromHtml("正确答案："));
                                titleMap.put("" + position, Html.fromHtml("正确答案："));
                                if(Keys.isnanhe){
                                    if("2".equals(classType)){
                                        if(isShowAnswer){
                                            new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                        }
                                    }else{
                                        new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }
                        } else {
                            holder.prompt.setVisibility(View.GONE);
                        }
                    }else {
                        // Submitted multiple choice: display only, with answer and score.
                        holder.gv.setTag(position);
                        holder.gv.setTag(R.id.tag_first, holder);
                        holder.title.setText(di.position);
                        holder.ma = new MoreCardAdapter(context, di.selectType, di.chooseType, stateMore[position]);
                        holder.gv.setAdapter(holder.ma);

                        holder.prompt.setVisibility(View.VISIBLE);
                        if (titleMap.get("" + position) != null) {
                            holder.prompt.setText(titleMap.get("" + position));
                        } else {
                            holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
                            titleMap.put("" + position, Html.fromHtml("正确答案：<br>得分："));
                            if(Keys.isnanhe){
                                if("2".equals(classType)){
                                    if(isShowAnswer){
                                        new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }else{
                                new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                            }
                        }
                    }
                    break;

                // True/false uses JudgeCardAdapter and stores the tapped index and its label like
                // single choice.
                case 4:
                    if(mSubmit!=2) {
                        holder.gv.setTag(position);
                        holder.gv.setTag(R.id.tag_first, holder);
                        holder.title.setText(di.position);
                        // The adapter starts from the stored index, -1 when nothing is chosen.
                        holder.ja = new JudgeCardAdapter(context, stateSingleValue[position]);
                        holder.gv.setAdapter(holder.ja);
                        holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // p is the row position from the grid tag; position here is the
                                // tapped option.
                                int p = Integer.valueOf(String.valueOf(parent.getTag()));
                                ViewHolder vh = (ViewHolder) parent.getTag(R.id.tag_first);
                                vh.ja.setData(position);
                                // Stores the option label, which is what isSubmit sends for
                                // true/false.
                                stateSingle[p] = (String) parent.getItemAtPosition(position);
                                stateSingleValue[p] = position;
                            }
                        });
                        if (mIsAuto == ANTO_SHOW) {
                            holder.prompt.setVisibility(View.VISIBLE);
                            if (titleMap.get("" + position) != null) {
                                holder.prompt.setText(titleMap.get("" + position));
                            } else {
                                holder.prompt.setText(Html.fromHtml("正确答案："));
                                titleMap.put("" + position, Html.fromHtml("正确答案："));
                                if(Keys.isnanhe){
                                    if("2".equals(classType)){
                                        if(isShowAnswer){
                                            new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                        }
                                    }else{
                                        new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer, getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }
                        } else {
                            holder.prompt.setVisibility(View.GONE);
                        }
                    }else {
                        // Submitted true/false: display only, with answer and score.
                        holder.gv.setTag(position);
                        holder.gv.setTag(R.id.tag_first, holder);
                        holder.title.setText(di.position);
                        holder.ja = new JudgeCardAdapter(context, stateSingleValue[position]);
                        holder.gv.setAdapter(holder.ja);

                        holder.prompt.setVisibility(View.VISIBLE);
                        if (titleMap.get("" + position) != null) {
                            holder.prompt.setText(titleMap.get("" + position));
                        } else {
                            holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
                            titleMap.put("" + position, Html.fromHtml("正确答案：<br>得分："));
                            if(Keys.isnanhe){
                                if("2".equals(classType)){
                                    if(isShowAnswer){
                                        new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                                }
                            }else{
                                new TextAsyncTask(holder.prompt, "正确答案："+di.hwhq.answer+"<br>得分："+newStudentScore+"分", getter, ""+position, handler.obtainMessage(12), null).execution();
                            }
                        }
                    }
                    break;

                // Free-answer rows (every type code not handled above, including 3 for fill-in).
                default:
                    holder.title.setText(di.position);
                    // The tags are set before any text or state is applied, because the watcher
                    // and listeners read them to find the row.
                    holder.et.setTag(position);
                    holder.rg.setTag(holder);
                    // Each media button carries the row position and, under tag_first, the holder
                    // that setView will update.
                    holder.photograph.setTag(position);
                holder.photograph.setTag(R.id.tag_first, holder);
                    holder.sound_recording.setTag(position);
                holder.sound_recording.setTag(R.id.tag_first, holder);
                    holder.video.setTag(position);
                holder.video.setTag(R.id.tag_first, holder);
                    // pic's tag is what isBound compares against, so late download results are
                    // only drawn while this row still shows the position.
                    holder.pic.setTag(position);
                    holder.work.setTag(position);
                holder.work.setTag(R.id.tag_first, holder);
                    holder.btn1.setTag(position);
                holder.btn1.setTag(R.id.tag_first, holder);
                    holder.ivOK.setTag(position);
                    holder.ivOK.setTag(R.id.tag_first, holder);
                    holder.answerlay.setTag(position);
                    // Prefers the rendered Spanned from message 14. setText fires the watcher,
                    // which stores the trimmed plain text back into stateet for this position.
                    if(etMap.get(position) == null){
                        holder.et.setText(stateet.get(Integer.valueOf(position)));
                    }else{
                        holder.et.setText(etMap.get(Integer.valueOf(position)));
                    }

                    // Type 3 is a fill-in list: a RecyclerView of blanks backed by a new
                    // AnswerEditAdapter and no attachment controls.
                    if(TYPE==3) {
                        holder.btn1.setVisibility(View.GONE);
                        holder.answerlay.setLayoutManager(new LinearLayoutManager(context));
                        // The adapter gets the position from the RecyclerView tag and calls back
                        // into getAnswer when a blank changes.
                        mAdapter = new AnswerEditAdapter(context, R.layout.completion_answer_item, new ArrayList<String>(),di.hwhq.studentAnswer,
                                di.hwhq,CardInterAdapter.this, (Integer) holder.answerlay.getTag(),mSubmit);
                        mAdapter.openLoadAnimation(1);
                        holder.answerlay.setAdapter(mAdapter);
                        mAdapter.bindToRecyclerView(holder.answerlay);
                        List<String> answerList=new ArrayList<>();
                        holder.btn1.setVisibility(View.GONE);
                        // The correct answer is split on "|" to make one blank per part. For
                        // example, "x|y|z" gives three blanks.
                        if(!Validate.isEmpty(di.hwhq.answer)) {
                            String[] answers = di.hwhq.answer.split("\\|");
                            answerList = Arrays.asList(answers);
                            mAdapter.replaceData(answerList);
                        }
                    }else {
                        // Other free-answer rows show the media controls and clear any preview
                        // left by a recycled row.
                        holder.rg.setVisibility(View.VISIBLE);
                        holder.btn1.setVisibility(View.VISIBLE);
                        holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                        holder.photograph.setVisibility(View.VISIBLE);
                        holder.sound_recording.setVisibility(View.VISIBLE);
                        holder.video.setVisibility(View.VISIBLE);
                        holder.work.setVisibility(View.VISIBLE);
                        holder.pic.setImageDrawable(null);

                        /**初始化图片和语音的点击收收缩状态，true为可以收缩*/
                        state.put(position, true);
                    }
                    // Progress views are reset on every bind; the branches below show them again
                    // only when this row has a download.
                    holder.bar1.setVisibility(View.GONE);
                    holder.barText1.setVisibility(View.GONE);
                    holder.barText1.setText("");
                    holder.pic.setImageDrawable(null);


                    // The row has no local attachment recorded yet.
                    if (CommonUtil.isBlank(key.get(position))) {//判断MAP中是否存有key(图片等)的地址

                    	// A download for this row is already running, so only its progress text is
                    	// shown, and a second download is never started.
                    	if(stateDown.get(position)!=null&&stateDown.get(position)){//正在下载
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                    	holder.bar1.setVisibility(View.VISIBLE);
                    	holder.barText1.setVisibility(View.VISIBLE);
                    	holder.barText1.setText(stateDownValue.get(position));
                    	}else{

	                        // flag 2 means fetch upFileName over FTP. flag 1 means use the HTTP
	                        // path as the source.
	                        String ftpUrl = "";
	                        int flag = 1;

	                        // When logged in, an uploaded file name wins as the FTP source.
	                        if(Const.logined&&!CommonUtil.isBlank(di.hwhq.upFileName)){
	                        	ftpUrl = di.hwhq.upFileName;
	                        	flag = 2;
	                        }

	                        String httpUrl = "";
	                        // The HTTP path prefers studentFilePath and falls back to
	                        // transformFilePath.
	                        if(CommonUtil.isBlank(di.hwhq.studentFilePath)){
	                            if(!CommonUtil.isBlank(di.hwhq.transformFilePath)){
	                            	httpUrl = di.hwhq.transformFilePath;
	                            }
	                        }else{
	                        	httpUrl = di.hwhq.studentFilePath;
	                        }
	                        // For example, not logged in with studentFilePath "a/b.jpg" gives
	                        // ftpUrl "a/b.jpg" and flag 1.
	                        if(flag == 1){
	                        	ftpUrl = httpUrl;
	                        }

	                        // With no HTTP path, a non-blank upFileName and an answerType above 0,
	                        // the FTP source is used even when not logged in.
	                        if(CommonUtil.isBlank(httpUrl)){
								if(!CommonUtil.isBlank(di.hwhq.upFileName)) {
									if (di.hwhq.answerType > 0) {
										ftpUrl = di.hwhq.upFileName;
										flag = 2;
									}
								}
							}
	                    //有答案不是根据试题类型显示只是单纯的根据answerType显示
	                            switch(di.hwhq.answerType) {
	                                // Image attachment: shows progress at 0%, marks the row as
	                                // downloading and records an empty key and name so this bind
	                                // does not start again; down then loads the file.
	                                case 1:
	                                    holder.pic.setVisibility(View.VISIBLE);
	                                    holder.ivOK.setVisibility(View.VISIBLE);
	                                    holder.bar1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setText("0%");
	                                    // stateDownValue keeps the progress text so a rebind
	                                    // during the download shows it.
	                                    stateDownValue.put(position, "0%");
	                                    key.put(position, "");
	                                    keyName.put(position, "");
	                                    stateDown.put(position, true);
	                                    // The holder is passed along so the result can be drawn if
	                                    // the row is still bound to this position.
	                                    down(ftpUrl,1, position, flag, httpUrl, holder);
	                                    break;

	                                // Video takes the same path with media code 2, which decides
	                                // how the result is shown.
	                                case 2://视频
	                                    holder.pic.setVisibility(View.VISIBLE);
	                                    holder.ivOK.setVisibility(View.VISIBLE);
	                                    holder.bar1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setText("0%");
	                                    key.put(position, "");
	                                    keyName.put(position, "");
	                                    stateDownValue.put(position, "0%");
	                                    stateDown.put(position, true);
	                                    down(ftpUrl,2, position, flag, httpUrl, holder);
	                                    break;

	                                // Audio uses media code 3 and is shown with a fixed icon once
	                                // it arrives.
	                                case 3://语音
	                                    holder.pic.setVisibility(View.VISIBLE);
	                                    holder.ivOK.setVisibility(View.VISIBLE);
	                                    holder.bar1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setVisibility(View.VISIBLE);
	                                    holder.barText1.setText("0%");
	                                    key.put(position, "");
	                                    keyName.put(position, "");
	                                    stateDownValue.put(position, "0%");
	                                    stateDown.put(position, true);
	                                    down(ftpUrl,3, position, flag, httpUrl, holder);
	                                    break;
	                                // No attachment type: the preview area stays hidden.
	                                default:
	                                	holder.pic.setVisibility(View.GONE);
	                                	holder.ivOK.setVisibility(View.GONE);
	                                    holder.bar1.setVisibility(View.GONE);
	                                    holder.barText1.setVisibility(View.GONE);
	                                    break;
	                            }
                        }
                    }else {
                        // The key entry has the form "path,N" where N is 1 image, 2 video or 3
                        // audio; removing the last two characters leaves the path, so
                        // "/sd/x.jpg,1" gives "/sd/x.jpg".
                        String s = key.get(position);//有答案直接存在key这里的
                        if (s.endsWith(",1")) {//图片
                            holder.pic.setVisibility(View.VISIBLE);
                            holder.ivOK.setVisibility(View.VISIBLE);
                            // The image is decoded again through PicUtil on every bind.
                            BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(s.substring(0, s.length() - 2)));
                            holder.pic.setBackgroundDrawable(drawable);
                        } else if (s.endsWith(",2")) {//视频
                            // Video rows show a 200x200 thumbnail with the play icon on top.
                            holder.pic.setVisibility(View.VISIBLE);
                            holder.ivOK.setVisibility(View.VISIBLE);
                            // The thumbnail comes from the local file after the ",2" suffix is
                            // removed.
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(s.substring(0, s.length()-2), Thumbnails.MINI_KIND);
                            holder.pic.setBackgroundDrawable(new BitmapDrawable(ThumbnailUtils.extractThumbnail(bitmap, 200, 200)));
                            holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                        } else if (s.endsWith(",3")) {//语音
                            // Audio has no preview, so a fixed drawable stands in.
                            holder.pic.setVisibility(View.VISIBLE);
                            holder.ivOK.setVisibility(View.VISIBLE);
                            holder.pic.setBackgroundResource(R.drawable.ic_launcher);
                        }
                    }
                    //按钮状态
                    if(state.get(position))  {
                        // Expanded: the collapse icon is shown with all four media buttons. The
                        // else branch shows the expand icon and hides them.
                        holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                        holder.photograph.setVisibility(View.VISIBLE);
                        holder.sound_recording.setVisibility(View.VISIBLE);
                        holder.video.setVisibility(View.VISIBLE);
                        holder.work.setVisibility(View.VISIBLE);
                    }else
                    {
                        holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
                        holder.photograph.setVisibility(View.GONE);
                        holder.sound_recording.setVisibility(View.GONE);
                        holder.video.setVisibility(View.GONE);
                        holder.work.setVisibility(View.GONE);
                    }
                    // Not submitted: the row is editable and each media button sends the host a
                    // request for this row.
                    if(mSubmit!=2) {
                        holder.et.setEnabled(true);
                        holder.photograph.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is read from the tag at tap time, so a recycled button
                                // acts on the position it currently shows.
                                final int TAG=Integer.valueOf(String.valueOf(v.getTag()));
                                // Remembered so setView, called later with the picked media,
                                // updates this row's views.
                                mViewHolder= (ViewHolder)v.getTag(R.id.tag_first);
                                PictureInfo picInfo=new PictureInfo();
                                picInfo.id=data.get(TAG).hwhq.id;
                                // PictureInfo.key tells the host and setView what was requested: 1
                                // from photograph, 5 from audio, 3 from video.
                                picInfo.key=1;
                                picInfo.position=TAG;
                                // With no listener set, the tap does nothing.
                                if(mImediaClick!=null)
                                    mImediaClick.onPhotoClick(picInfo);
                            }
                        });
                        //语音
                        holder.sound_recording.setOnClickListener(new View.OnClickListener() {
                            // Audio button: same pattern with key 5, sent through onAudioClick.
                            @Override
                            public void onClick(View v) {
                                final int TAG=Integer.valueOf(String.valueOf(v.getTag()));
                                mViewHolder= (ViewHolder)v.getTag(R.id.tag_first);
                                PictureInfo picInfo=new PictureInfo();
                                picInfo.id=data.get(TAG).hwhq.id;
                                picInfo.key=5;
                                picInfo.position=TAG;
                                if(mImediaClick!=null)
                                    mImediaClick.onAudioClick(picInfo);
                            }
                        });

                        //视频
                        holder.video.setOnClickListener(new View.OnClickListener() {
                            // Video button: same pattern with key 3, sent through onVideoClick.
                            @Override
                            public void onClick(View v) {
                                final int TAG=Integer.valueOf(String.valueOf(v.getTag()));
                                mViewHolder= (ViewHolder)v.getTag(R.id.tag_first);
                                PictureInfo picInfo=new PictureInfo();
                                picInfo.id=data.get(TAG).hwhq.id;
                                picInfo.key=3;
                                picInfo.position=TAG;
                                if(mImediaClick!=null)
                                    mImediaClick.onVideoClick(picInfo);
                            }
                        });

                        // Opens PaintActivity for a drawing answer with request code 0, passing
                        // the question id, row position and key 2 as extras.
                        holder.work.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int TAG=Integer.valueOf(String.valueOf(v.getTag()));
                                mViewHolder= (ViewHolder)v.getTag(R.id.tag_first);
                                Intent intent = new Intent(context, PaintActivity.class);
                                intent.putExtra("id",data.get(TAG).hwhq.id);
                                intent.putExtra("position",TAG);
                                intent.putExtra("key",2);
                                context.startActivityForResult(intent,0);
                            }
                        });

                        // Toggles the media buttons of this row and records the new state, so the
                        // next bind keeps it.
                        holder.btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position and holder come from the button's tags, set when the
                                // row was bound.
                                int p = Integer.valueOf(String.valueOf(v.getTag()));
                                ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_first);
                                /**判断图片等按钮是否点击（是否需要收缩）*/
                                if (!state.get(p)) {
                                    // Expanding shows all four buttons with the collapse icon; the
                                    // else branch hides them and shows the expand icon.
                                    vh.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
                                    vh.photograph.setVisibility(View.VISIBLE);
                                    vh.sound_recording.setVisibility(View.VISIBLE);
                                    vh.video.setVisibility(View.VISIBLE);
                                    vh.work.setVisibility(View.VISIBLE);
                                    state.put(p, true);
                                } else {
                                    vh.btn1.setBackgroundResource(R.drawable.ic_option_expand);
                                    vh.photograph.setVisibility(View.GONE);
                                    vh.sound_recording.setVisibility(View.GONE);
                                    vh.video.setVisibility(View.GONE);
                                    vh.work.setVisibility(View.GONE);
                                    state.put(p, false);
                                }
                            }
                        });

                        // Tapping the answer area focuses the text box and toggles the soft
                        // keyboard.
                        holder.rg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // rg's tag is the holder itself, set when the row was bound.
                                ViewHolder vh = (ViewHolder) v.getTag();
                                vh.et.setFocusable(true);
                                vh.et.requestFocus();
                                // The input method manager is taken from the application context.
                                InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                                // 切换软键盘
                                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.RESULT_SHOWN);
                            }
                        });

                        // Auto-show on a free-answer row: the correct answer plus any answer
                        // image, cached in titleMap like the choice rows.
                        if (mIsAuto == ANTO_SHOW) {
                            holder.prompt.setVisibility(View.VISIBLE);
                            holder.et.setEnabled(true);
                            // filePath is an optional answer image that is appended to the
                            // rendered prompt.
                            String pic = di.hwhq.filePath;
                            if (!CommonUtil.isBlank(pic)) {
                            	// Relative paths get Const.schoolUrl in front, or Const.WEB_URL
                            	// when that is blank; paths starting with "http" are kept.
                            	if(!pic.startsWith("http")){
                            		String schoolUrl = Const.schoolUrl;
                            		schoolUrl = CommonUtil.isBlank(schoolUrl)? Const.WEB_URL:schoolUrl;
                            		pic = schoolUrl+pic;
                            	}
                                // Wrapped as an <img> tag followed by a line break, which the
                                // getter loads when the HTML is rendered.
                                pic = "<img  " + "src=\"" + pic + "\"" + "><br>";
                            }
                            if (titleMap.get("" + position) != null) {
                                holder.prompt.setText(titleMap.get("" + position));
                            } else {
                                // Logs the image address used for the prompt before the render
                                // starts.
                                CommonUtil.LogD("CardAdapter","图片地址是XX---------"+pic);
                                holder.prompt.setText(Html.fromHtml("正确答案："));
                                titleMap.put("" + position, Html.fromHtml("正确答案："));
                                if(Keys.isnanhe){
                                    if("2".equals(classType)) {
                                        if (isShowAnswer) {
                                            new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic, getter, "" + position, handler.obtainMessage(12), null).execution();
                                        }
                                    }else{
                                        new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic, getter, "" + position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic, getter, "" + position, handler.obtainMessage(12), null).execution();
                                }
                            }
                        } else {
                            // Without auto-show the prompt stays hidden.
                            holder.prompt.setVisibility(View.GONE);
                        }
                    }else
                    {   //学生查看作业答案时候
                        // Submitted: no delete mark, the text box is read-only, and the prompt
                        // shows the answer, image and score.
                        holder.ivOK.setVisibility(View.GONE);
                        holder.prompt.setVisibility(View.VISIBLE);
                        holder.et.setEnabled(false);

                        // Same image-path handling as the auto-show branch.
                        String pic = di.hwhq.filePath;
                        if (!CommonUtil.isBlank(pic)) {
                        	if(!pic.startsWith("http")){
                        		String schoolUrl = Const.schoolUrl;
                        		schoolUrl = CommonUtil.isBlank(schoolUrl)? Const.WEB_URL:schoolUrl;
                        		pic = schoolUrl+pic;
                        	}
                            pic = "<img  " + "src=\"" + pic + "\"" + "><br>";
                        }
                        // The cached render is reused; otherwise the placeholder with answer and
                        // score labels is shown and the full render starts.
                        if (titleMap.get("" + position) != null) {
                            holder.prompt.setText(titleMap.get("" + position));
                        } else {
                            holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
                            titleMap.put("" + position, Html.fromHtml("正确答案：<br>得分："));
                            if(Keys.isnanhe){
                                if("2".equals(classType)) {
                                    if (isShowAnswer) {
                                       new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic + "<br>得分：" + newStudentScore+"分", getter, "" + position, handler.obtainMessage(12), null).execution();
                                    }
                                }else{
                                    new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic + "<br>得分：" + newStudentScore+"分", getter, "" + position, handler.obtainMessage(12), null).execution();
                                }
                            }else{
                                new TextAsyncTask(holder.prompt, "正确答案：" + di.hwhq.answer + pic + "<br>得分：" + newStudentScore + "分", getter, "" + position, handler.obtainMessage(12), null).execution();
                            }
                        }
                    }
                    // Tapping the preview opens the local file.
                    holder.pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = Integer.valueOf(String.valueOf(v.getTag()));
                            // Nothing happens until the row has a recorded attachment.
                            if (!CommonUtil.isBlank(key.get(p))) {
                                String paths[] = key.get(p).split(",");
                                // Needs exactly one comma. For example, "/sd/a.mp4,2" splits into
                                // path and code 2; a path with its own comma gives more parts and
                                // nothing opens.
                                if (paths.length == 2) {
                                    // Video and audio both go to CommonUtil.video, and images go
                                    // to CommonUtil.pic.
                                    if (paths[1].equals("2") || paths[1].equals("3")) {
                                        CommonUtil.video(paths[0], context,1);
                                    } else if (paths[1].equals("1")) {
                                        CommonUtil.pic(paths[0], context);
                                    }
                                }
                            }
                        }
                    });

                    // The delete mark removes the attachment from this row.
                    holder.ivOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int p = Integer.valueOf(String.valueOf(v.getTag()));
                            ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_first);
                            vh.pic.setVisibility(View.GONE);
                            vh.ivOK.setVisibility(View.GONE);
                            vh.bar1.setVisibility(View.GONE);
                            vh.barText1.setVisibility(View.GONE);
                            vh.barText1.setText("");
                            // The key entry and name are cleared, and answerType is set to 0 so
                            // the next bind neither shows a preview nor starts a download.
                            key.remove(Integer.valueOf(p));
                            keyName.put(p, "");
                            data.get(p).hwhq.answerType = 0;
                        }
                    });
                    // Tapping the prompt opens the answer image when filePath is not empty.
                    holder.prompt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtil.LogD("tag", "图片答案路径是============="+di.hwhq.filePath);
                            if(!"".equals(di.hwhq.filePath)){
                                CommonUtil.pic(di.hwhq.filePath, context,"1");
                            }
                        }
                    });
                    break;
            }
        // The same view is returned whether it was inflated here or recycled.
        return convertView;
    }

    // Called by AnswerEditAdapter for fill-in rows. It updates stateet, which isSubmit reads, and
    // the model's studentAnswer, which the next AnswerEditAdapter is built from.
    @Override
    public void getAnswer(int postion, String answer) {
        stateet.put(postion,answer);
        data.get(postion).hwhq.studentAnswer = answer;
    }

    // Applies media the host obtained for the row last remembered in mViewHolder. It records the
    // path in key and keyName and shows a preview, so the file is only used if isSubmit runs
    // afterwards.
    public void setView(PictureInfo info)
    {
        // If no media button has been tapped there is no row to update, and the call is logged and
        // ignored.
        if(mViewHolder==null)
        {
            CommonUtil.log(CardInterAdapter.class, "mViewHolder is null");
            return;
        }
        mViewHolder.pic.setVisibility(View.VISIBLE);
        mViewHolder.ivOK.setVisibility(View.VISIBLE);
        // The media buttons are collapsed and state is set to false for info.position, so the row
        // stays collapsed when it is bound again.
        mViewHolder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
        mViewHolder.photograph.setVisibility(View.GONE);
        mViewHolder.sound_recording.setVisibility(View.GONE);
        mViewHolder.video.setVisibility(View.GONE);
        mViewHolder.work.setVisibility(View.GONE);
        mViewHolder.pic.setImageDrawable(null);
        state.put(info.position, false);
        // info.key selects how info.url is read: 1 and 2 images, 3 and 4 video, 5 audio.
        switch(info.key) {
            // For key 1, info.url is a file name under FileUtil.getPath(); the image is compressed
            // and the compressed path is recorded with code 1.
            case 1://存放图片地址
                String url1 = FileUtil.getPath();
                url1 = new File(url1, info.url).getAbsolutePath();
                url1 = CommonUtil.compressPic(url1);
                key.put(info.position, url1+",1");
                // The stored name is the part after the last "/". For example, "/sd/dir/p.jpg"
                // gives "p.jpg".
                keyName.put(info.position, url1.substring(url1.lastIndexOf("/")+1));
                CommonUtil.log(CardInterAdapter.class, "mViewHolder is null= "+url1);
                BitmapDrawable drawable =new  BitmapDrawable(PicUtil.compressPic(url1));
                mViewHolder.pic.setBackgroundDrawable(drawable);
                break;
            // For key 2, info.url is already a full path; the image is compressed and recorded
            // with code 1.
            case 2/*存放图片地址*/:
                String url2 =CommonUtil.compressPic(info.url);
                key.put(info.position, url2+",1");
                keyName.put(info.position, url2.substring(url2.lastIndexOf("/")+1));
                BitmapDrawable drawable2 =new BitmapDrawable(PicUtil.compressPic(url2));
                mViewHolder.pic.setBackgroundDrawable(drawable2);
                break;
            // Video: a 200x200 thumbnail is made from info.url, and the path from
            // FileUtil.getExtensionName is recorded with code 2.
            case 3://存放视频地址
                int sundail4 = Thumbnails.MINI_KIND;
                String url4 = info.url;
                Bitmap createVideoThumbnail4 = ThumbnailUtils.createVideoThumbnail(url4, sundail4);
                BitmapDrawable izntance4 =new BitmapDrawable(ThumbnailUtils.extractThumbnail(createVideoThumbnail4, 200, 200));
                String path4 = FileUtil.getExtensionName(url4);
                key.put(info.position, path4+",2");
                keyName.put(info.position, path4.substring(path4.lastIndexOf("/")+1));
                mViewHolder.pic.setBackgroundDrawable(izntance4);
                mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;

            // Key 4 is handled exactly like key 3.
            case 4/*存放视频地址*/:
                int sundail2 = Thumbnails.MINI_KIND;
                String url3 = info.url;
                Bitmap createVideoThumbnail3 = ThumbnailUtils.createVideoThumbnail(url3, sundail2);
                BitmapDrawable izntance =new BitmapDrawable(ThumbnailUtils.extractThumbnail(createVideoThumbnail3, 200, 200));
                String path = FileUtil.getExtensionName(url3);
                key.put(info.position, path+",2");
                keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
                mViewHolder.pic.setBackgroundDrawable(izntance);
                mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
                break;
            // Audio is recorded with code 3 and shown with the fixed icon.
            case 5/*存放音频地址*/:
                String url5 = info.url;
                String path5 = FileUtil.getExtensionName(url5);
                key.put(info.position, path5+",3");
                keyName.put(info.position, path5.substring(path5.lastIndexOf("/")+1));
                mViewHolder.pic.setBackgroundResource(R.drawable.ic_launcher);
                break;
            default:
                break;
        }
    }

    // Holds the adapter through a weak reference, so queued messages do not keep it alive;
    // messages that arrive after it is collected are dropped.
    private static class MyHandler extends Handler{
        private final WeakReference<CardInterAdapter> adapterWeakReference;

        MyHandler(CardInterAdapter adapter) {
            adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            CardInterAdapter adapter = adapterWeakReference.get();
            if (adapter != null) {
                adapter.handleMessage(msg);
            }
        }
    }

    // Copies the trimmed text of one EditText into stateet under the position in that view's tag.
    private class MyTextWathcer implements TextWatcher{

        View v;

        @Override
        public void afterTextChanged(Editable editable) {
            final String content = editable.toString().trim();
            // Text with emoji only raises a toast; it is still stored, and uploadData refuses to
            // submit it.
            if (CommonUtil.filterEmoji(content)) {
                CommonUtil.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
            }

            // The tag is read at change time because the row may have been recycled to another
            // position.
            int p = Integer.valueOf(String.valueOf(v.getTag()));
            stateet.put(p, editable.toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        public MyTextWathcer(View v){
            this.v = v;
        }

    }

    // Posts the collected answers as JSON. If any answer has emoji it reports failure and posts
    // nothing.
    private void uploadData(){
    	CommonUtil.LogD("CardInterAdapter", "调用了uploadData()方法");
		for(CardAnswerInfo ai : contentlist){
			// One answer with emoji stops the whole submit before the progress dialog appears.
			if(CommonUtil.filterEmoji(ai.answer)){
				if(mSubmitResult != null){
	    			mSubmitResult.submitRespond(false, true,CommonUtil.getStr(context,  R.string.toast_emoji_unsubmit));
	    		}
				return;
			}
		}

		ProgressUtil.show(context,"");
		 LogUtil.saveTests("课上，答题卡云端数据提交");
            // contentlist is serialized whole; it was rebuilt by the latest isSubmit.
            String content = CommonUtil.gson.toJson(contentlist);
            ClientParams params = new ClientParams();
            params.url = mInterfaceStr + "/submitPadStudentCard.action";
            // Body shape: {"info":{"classId":...,"hwId":...,"accounts":...},"list":[...]}; the
            // quoted values are inserted without escaping.
            params.map.put("json",
                    "{\"info\":" +
                            "{" +
                            "\"classId\":" + "\"" + Const.classid + "\"" +
                            ",\"hwId\":" + "\"" + hwId + "\"" +
                            ",\"accounts\":" + "\"" + Const.accounts + "\"" +
                            "}," +
                            "\"list\":" + content + "}");
            
            params.schoolUrl = Const.schoolUrl;
            params.http_grammar = "utf-8";
            // The reply comes back as message 2 on handler, where a ResponseBody is expected in
            // msg.obj.
            new HttpMultipartPost(handler.obtainMessage(2), params, ResponseBody.class, handler).execution();
    }

    // Rebuilds every submit list from the current row state. With is true it uploads right away;
    // otherwise it checks for empty or incomplete cards first.
    public void isSubmit(Boolean is)
    {
        LogUtil.saveTests("课上，答题卡点击提交，开始检测是否全部做完");
        // Starts as complete; any unanswered row below sets it to 0.
        type = 1;
        list.clear();
        contentlist.clear();
        fileList.clear();
        itemList.clear();
        int size = data.size();
        try {
            String title = "";
            // Header rows are skipped. A section title row's name is remembered so the file labels
            // below carry their section.
            for (int i = 0; i < size; i += 1) {
                boolean localBoolean = (this.data.get(i).type == -1) || (this.data.get(i).type == -2);
                if(localBoolean){
                	if(data.get(i).type == -1){
                		title = data.get(i).hhat.typeName;
                	}
                	continue;
                }
                final AnswerInfo ai = new AnswerInfo();
                ai.position = i;
                ai.id = "" + data.get(i).hwhq.id;
                ai.stype = data.get(i).type;
                // For example, section "Part A" and positionStr "3" give "Part A第3小题的文件".
                ai.quesName = title+"第"+data.get(i).positionStr+"小题的文件";

                CardAnswerInfo contentInfo = new CardAnswerInfo();
                contentInfo.qid = "" + data.get(i).hwhq.id;

                final AnswerItem answerItem = new AnswerItem();
                answerItem.questionid = data.get(i).hwhq.id;

                // The default branch covers every free-answer type, and cases 1, 2 and 4 cover the
                // choice types.
                switch (ai.stype) {
                    default:
                        // No attachment recorded for this row.
                        if (CommonUtil.isBlank(key.get(i))) {//未作答
                            // Neither text nor file: sent as an empty text answer and flagged
                            // incomplete, with no entry in itemList.
                            if (CommonUtil.isBlank(stateet.get(i))) {
                                type = 0;
                                contentInfo.answerType = "0";
                                contentInfo.answer = "";
                                contentInfo.upFileName = "";//不上传图片地址
                                contentlist.add(contentInfo);
                                break;
                            } else {
                                // Text only: newlines become "<br>", and the row goes into
                                // contentlist and itemList but not into list or fileList.
                                ai.type = "0";
                                ai.answer = stateet.get(i).replace("\n", "<br>");
                                contentInfo.answerType = "0";
                                contentInfo.answer = stateet.get(i).replace("\n", "<br>");
                                contentlist.add(contentInfo);

                                answerItem.filetype = 0;
                                answerItem.answer = stateet.get(i).replace("\n", "<br>");
                                itemList.add(answerItem);
                                break;
                            }
                        }
                        // With an attachment, any typed text is sent alongside the file.
                        if (!CommonUtil.isBlank(stateet.get(i))) {
                            ai.answer = stateet.get(i).replace("\n", "<br>");
                            contentInfo.answer = stateet.get(i).replace("\n", "<br>");
                            answerItem.answer = stateet.get(i).replace("\n", "<br>");
                        }
                        // The key entry "path,N" gives the file path and the media code sent as
                        // answerType and filetype. For example, "/sd/a.jpg,1" gives path
                        // "/sd/a.jpg" and type "1".
                        String[] str = key.get(i).split(",");
                        ai.type = str[1];
                        ai.url = str[0];//文件路径
                        ai.filename = keyName.get(i);//处理好文件名称
                        list.add(ai);
                        contentInfo.answerType = str[1];
                        contentInfo.upFileName = keyName.get(i);
                        contentlist.add(contentInfo);

                        answerItem.filetype =Integer.valueOf(str[1]);
                        answerItem.filename = keyName.get(i);
                        itemList.add(answerItem);

                        // Each attached file is also queued in fileList for the FTP broadcast.
                        ThreadImage fi = new ThreadImage();
                        fi.filePath = str[0];
                        fi.name = keyName.get(i);//处理好的文件名加格式后缀名
                        fileList.add(fi);
                        break;
                    // Choice and true/false rows send stateSingle as a plain text answer.
                    case 4://判断
                    case 1://单选
                    case 2://多选
                        contentInfo.answerType = "0";
                        ai.type = "0";
                        answerItem.filetype = 0;
                        if (!CommonUtil.isBlank(stateSingle[i])) {
                            ai.answer = stateSingle[i];

                            contentInfo.answer = stateSingle[i];
                            contentlist.add(contentInfo);

                            answerItem.answer = stateSingle[i];
                            itemList.add(answerItem);
                        } else {
                            // An empty choice is sent as an empty answer and marks the card
                            // incomplete.
                            type = 0;
                            contentInfo.answerType = "0";
                            contentInfo.answer = "";
                            contentInfo.upFileName = "";
                            contentlist.add(contentInfo);
                        }

                        break;
                }

            }
        }catch (Exception e){
        	// Any exception while collecting ends the submit with a failure callback and an empty
        	// message.
        	e.printStackTrace();
        	if(mSubmitResult != null){
        		mSubmitResult.submitRespond(false, true, "");
        	}
        	return;
        }
        // With is true the card uploads whatever was collected, including unanswered rows.
        if(is){
        	CommonUtil.LogD("CardInterAdapter", "调用了upload()方法");
            upload();
        }else{
			// Nothing answered at all: the host gets the "no homework to submit" message and
			// nothing is sent.
			if(itemList.size()==0){
				if(mSubmitResult != null){
        			mSubmitResult.submitRespond(false, true,"没有可提交的作业");
        		}
				return;
			}
        	// Some rows are unanswered, so getDialog asks the user first; its submit button calls
        	// upload().
        	if(type == 0){//有未写答案的题目上传，提示用户
				LogUtil.saveTests("课上，答题卡检测完成，有未完成试题："+mTitle);
        		getDialog(mTitle);
			}else{
				upload();
				LogUtil.saveTests("课上，用户确认上传答题卡试题type="+type);
			}
        }
    }
    
    // Sends attached files first when isTest is 0, then always posts the answer JSON.
    public void upload(){
    	if(isTest == 0){
    		 //提交有文件的题为ftp
    		CommonUtil.LogD("CardInterAdapter", "调用了ftp()方法");
    		ftp();
    	}
    	uploadData();
        LogUtil.saveTests("课上，答题卡开始上传数据及文件");
    }
    
    // The normal entry point: it checks for empty or incomplete cards before uploading.
    public void submit(){
    	isSubmit(false);
    }
	
	// Confirmation dialog for an incomplete card. Submit uploads anyway, and each of the other
	// three buttons reports submitRespond(false, false, "").
	private void getDialog(String tilte){
		cd=new MyDialog(context, R.style.myDialogTheme, tilte, type,
            new DialogOnClickListener() {

                @Override
                public void submit(DialogInterface dialog) {
                    dialog.dismiss();
                	upload();
                }

                @Override
                public void end1(DialogInterface dialog) {
                    dialog.dismiss();
                    if (mSubmitResult != null) {
                        mSubmitResult.submitRespond(false, false, "");
                    }
                }

                @Override
                public void end(DialogInterface dialog) {
                    dialog.dismiss();
                    if (mSubmitResult != null) {
                        mSubmitResult.submitRespond(false, false, "");
                    }
                }

                @Override
                public void cancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (mSubmitResult != null) {
                        mSubmitResult.submitRespond(false, false, "");
                    }
                }
            });

		// Back presses cannot close it, so one of the four buttons must be used.
		cd.setCancelable(false);
    	// Not shown if the activity is already finishing.
    	if(!context.isFinishing()){
    		cd.show();
    	}
    }
    
    // Runs on the thread of the handler that received the message; it dispatches on message codes
    // and reads the data each sender put in the message.
    private void handleMessage(Message msg)
    {
        switch(msg.what) {
            case 14:
                // Message 14 from TextThread: the rendered text answer is stored only, and the
                // next bind of that row shows it.
                etMap.put(msg.getData().getInt("key"), (Spanned)msg.obj);
                break;
            case 12:
            	// Message 12 from TextAsyncTask: the cached placeholder is replaced and the list
            	// is redrawn, so visible rows pick up the full render.
            	titleMap.put(msg.getData().getString("key"), (Spanned)msg.obj);
            	notifyDataSetChanged();
            	break;
            case 2:
            	// Message 2 is the HTTP submit reply; the progress dialog opened in uploadData is
            	// closed first.
            	ProgressUtil.hide();
                ResponseBody rb = (ResponseBody) msg.obj;
                // Success is a response code equal to Const.result.
                if(Const.result.equals(rb.base.code))
                {
					//文件上传成功后，若socket断开，不提交答案
					if(Const.logined && isTest != 1){
						// When logged in and isTest is not 1, the answer is also sent over the
						// socket, and keySocket later reports the final result.
						LogUtil.saveTests("课上，答题卡开始socket提交");
						CommonUtil.log(CardInterAdapter.class, "调用http提交“文本答案”成功，提交Socket");
                    	answer();
                    }else{
						CommonUtil.log(CardInterAdapter.class, "调用http提交“文本答案”成功，Socket无连接");
						LogUtil.saveTests("答题卡云端提交成功，socket无连接时");
						if(mSubmitResult != null){
							mSubmitResult.submitRespond(true, true,"");
						}
                    }
					// The success path returns here; the failure branch below toasts the server
					// message and reports it to the host.
					return;
                }else {
                    LogUtil.saveTests("课上，CardInterAdapter答题卡云端提交失败，云端返回code="+rb.base.code+"云端返回message="+rb.base.message);
                    String code = rb.base.code;
                    CommonUtil.log(CardInterAdapter.class, "调用http提交失败，服务器未响应，返回code= "+code);
                    // On failure the server message is both toasted and passed to the host.
                    CommonUtil.showToast(context, rb.base.message);
                    if(mSubmitResult != null){
                        mSubmitResult.submitRespond(false, true,rb.base.message);
                    }
                }
                break;
            // Message 11 comes from downF. msg.obj is "position,0,name", split into at most three
            // parts so a name keeps any commas. arg1 is the media code, arg2 is the outcome, and
            // the bundle holds the row's holder.
            case 11:
                final ViewHolder holder = (ViewHolder)msg.getData().getSerializable("data");
                String[] ss = ((String)msg.obj).split(",", 3);
                switch(msg.arg2) {
                    case 0:
                    	// arg2 0 means the FTP download worked: the downloading flag is cleared
                    	// and the local file is recorded and shown.
                    	stateDown.put(Integer.valueOf(ss[0]), false);
                    	// Media code 1 is an image; other codes go through vedio.
                    	if(msg.arg1 == 1){
                    		if(ss.length == 3)
                        	pic(ss[2], Integer.valueOf(ss[0]), holder);
                    	}else{
                    		if(ss.length == 3)
                        	vedio(ss[2], msg.arg1, Integer.valueOf(ss[0]), holder);
                    	}
                        break;

                    // arg2 1 means FTP failed for an HTTP-sourced row, so the same path is fetched
                    // over HTTP instead.
                    case 1:
                        load(ss[2], msg.arg1, Integer.valueOf(ss[0]), holder);
                        break;

                    // Any other arg2 falls back to the alternate path in ss[2]; when that is blank
                    // the preview area is hidden and the row stops counting as downloading.
                    default:
                        if(CommonUtil.isBlank(ss[2])) {
                        	stateDown.put(Integer.valueOf(ss[0]), false);
                            holder.pic.setVisibility(View.GONE);
                            holder.ivOK.setVisibility(View.GONE);
                            holder.bar1.setVisibility(View.GONE);
                            holder.barText1.setVisibility(View.GONE);
                        } else {
                            load(ss[2], msg.arg1, Integer.valueOf(ss[0]), holder);
                        }
                        break;
                }

                break;
        }
    }

	// Set while one FTP download runs, so ftpDownload starts at most one at a time.
	private boolean isftp = false;

	// Starts the head of the queue if nothing is running; downF's onResult calls it again for the
	// next entry.
	private void ftpDownload(){
		if(!isftp&&ftpList.size()>0){
			isftp = true;
			downF(ftpList.get(0).s,ftpList.get(0).key,ftpList.get(0).position,ftpList.get(0).arg2,ftpList.get(0).s1,ftpHolder.get(0));
		}
	}

	// Holder of the row for the current FTP download. It is passed in message 11 and used by
	// progressHandler.
	private ViewHolder hold;

	// Running FTP transfers keyed by file name, so destory can stop them.
	private Map<String,FTP> ftpMap = new HashMap<String,FTP>();

	// Downloads the file named after the last "/" of s into FileUtil.getPath(). The listener
	// reports the result as message 11 with an arg2 that tells handleMessage which fallback to
	// use.
	private void downF(final String s,final int key,final int position,final int arg2,final String s1,final ViewHolder holder){
		hold = holder;
		// For example, "up/2023/a.jpg" is saved as "a.jpg".
		final String filename = s.substring(s.lastIndexOf("/")+1);
		FTP ftpD = FTPUtil.down(FileUtil.getPath(), filename, new FTP.ResultListener(){

			@Override
			public void onResult(boolean b, String s, String s1) {
			}

			@Override
			public void onResult(boolean b) {
				// The message carries the media code in arg1 and the current holder in its bundle.
				final Message message = handler.obtainMessage(11);
				message.arg1 = key;
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", hold);
				message.setData(bundle);
				// Progress text is cleared whether or not the download worked.
				stateDownValue.put(position, "");
				if(b){
					message.arg2 = 0;
					// On success the file is renamed through FileUtil.renameFile, and only the
					// name after the last "/" is sent.
					String	fileName1 = FileUtil.renameFile(filename,"");
					String	fileName = fileName1.substring(fileName1.lastIndexOf("/")+1);
					message.obj = position+",0,"+fileName;
					message.sendToTarget();
				}else{
					// A failed download's partial file is deleted.
					File file = new File(FileUtil.getPath(),filename);
					if(file.exists()){
						file.delete();
					}
					// A non-1 arg2 sends the alternate path s1, and arg2 1 sends s itself,
					// matching the fallbacks in message 11.
					if(arg2 != 1){
						message.arg2 = arg2;
						message.obj = position+",0,"+s1;
						message.sendToTarget();
					}else{
						message.arg2 = arg2;
						message.obj = position+",0,"+s;
						message.sendToTarget();
					}
				}
				// The finished entry is removed from the map and both queues, and the busy flag is
				// cleared before the next entry starts.
				ftpMap.remove(filename);
				isftp = false;
				ftpList.remove(0);
				ftpHolder.remove(0);
				// Waits 100 ms before starting the next queued download.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ftpDownload();
			}

			@Override
			public void onProcess(long l) {
				// Progress is stored as text for rebinds and sent with the row position, so only
				// the row still showing that position updates.
				stateDownValue.put(position, ""+l);
				Message message = progressHandler.obtainMessage(11);
				message.arg1 = position;
				message.obj = l;
				progressHandler.sendMessage(message);
			}
		});
		// Registered after FTPUtil.down returns, under the same name that onResult removes.
		ftpMap.put(filename, ftpD);
	}

	// Gets a row's attachment. A file already in local storage is shown at once; otherwise it is
	// queued for FTP when logged in, or fetched over HTTP from pathURL or osspath.
	private void down(String pathURL,final int key,final int position,final int arg2,final String osspath,final ViewHolder holder)
    {
		// Only the file name is used to look for a local copy.
		String filename = pathURL.substring(pathURL.lastIndexOf("/")+1);
		String path = FileUtil.getFiles(filename);
		// A local copy found by FileUtil.getFiles is shown at once, and the row is marked as not
		// downloading.
		if(!CommonUtil.isBlank(path)){
			String name = path.substring(path.lastIndexOf("/")+1);
			stateDown.put(position, false);
			stateDownValue.put(position, "");
			// Images go through pic and other media codes through vedio.
			if(key == 1){
				pic(name , position, holder);
			}else{
				vedio(name, key, position, holder);
			}
			return;
		}
        // When logged in, every download goes through the FTP queue, with arg2 and osspath kept
        // for the fallback.
        if (Const.logined) {
        	FtpInfo fi = new FtpInfo();
        	fi.s = pathURL;
        	fi.s1 = osspath;
        	fi.key = key;
        	fi.position = position;
        	fi.arg2 = arg2;
        	ftpList.add(fi);
        	ftpHolder.add(holder);
        	ftpDownload();
        }else{
        	// Not logged in: arg2 1 fetches pathURL over HTTP, a blank osspath hides the preview,
        	// and any other case fetches osspath.
        	if(arg2 == 1){
                load(pathURL,key,position,holder);
			}else if(CommonUtil.isBlank(osspath)){
				// No source at all: the preview is hidden and the row stops counting as
				// downloading.
				holder.pic.setVisibility(View.GONE);
                holder.ivOK.setVisibility(View.GONE);
                holder.bar1.setVisibility(View.GONE);
                holder.barText1.setVisibility(View.GONE);
                stateDownValue.put(position, "");
                stateDown.put(position, false);
			}else{
				// Falls back to the HTTP path kept as osspath.
				load(osspath,key,position,holder);
			}
        }
    }

	// Starts a Download2Task that reports to mHandler and draws progress into the holder's views.
	// It is tracked in threadMap so destory can stop it.
	private void load(String path, int key, final int position,final ViewHolder holder)
    {
    	// The task's type argument is key+2 for images (1 gives 3) and key-1 otherwise (2 gives 1,
    	// 3 gives 2).
    	if(key == 1){
    		Download2Task	task = new Download2Task(mHandler, path, position, holder.pic, holder.bar1, holder.barText1,key+2,0);
			task.execute();
			threadMap.put(position, task);
    	}else{
		Download2Task	task = new Download2Task(mHandler, path, position, holder.pic, holder.bar1, holder.barText1,key-1,0);
		task.execute();
		threadMap.put(position, task);
    	}
    }

    // Records a downloaded image for the row, then draws it only if the holder still shows that
    // position.
    @SuppressWarnings("deprecation")
	private void pic(String path,final int position,final ViewHolder holder){
    	// path is a file name inside FileUtil.getPath(); the stored key gets the ",1" image
    	// suffix.
    	String url1 = FileUtil.getPath()+"/"+path;
    	key.put(position, url1+",1");
		keyName.put(position, url1.substring(url1.lastIndexOf("/")+1));
		// The key is recorded before this check, so a recycled row still shows the image the next
		// time the position is bound.
		if(!isBound(holder, position)){
			return;
		}
		holder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(url1)));
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
    }

    // True only when the holder's pic tag still equals the position, which getView sets on each
    // bind; a recycled row gives false.
    private boolean isBound(ViewHolder holder, int position){
		return holder != null && holder.pic != null && Integer.valueOf(position).equals(holder.pic.getTag());
    }

    // Records a downloaded video or audio file with its media code, then draws it only if the
    // holder is still bound to the position.
    private void vedio(String path,int key,final int position,final ViewHolder holder){
		String url2 = FileUtil.getPath()+"/"+path;
		// this.key is the map; the parameter key is the media code appended after the comma.
		this.key.put(position, url2+","+key);
		keyName.put(position, url2.substring(url2.lastIndexOf("/")+1));
		if(!isBound(holder, position)){
			return;
		}
		// Audio (any code but 2) gets the fixed icon, and video gets a 200x200 thumbnail with the
		// play overlay.
		if(key != 2){
			holder.pic.setBackgroundResource(R.drawable.ic_launcher);
		}else{
			Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(url2, Thumbnails.MINI_KIND);
			BitmapDrawable izntance2 = new BitmapDrawable(ThumbnailUtils.extractThumbnail(createVideoThumbnail, 200, 200));
			holder.pic.setBackgroundDrawable(izntance2);
			holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
    }

	// Closes the incomplete-card dialog if one was created.
	public void dis(){
		if(cd != null){
			cd.cancel();
		}
	}

	// Stops every FTP transfer and Download2Task still in the maps; the maps themselves are left
	// unchanged.
	public void destory(){
		Iterator<Entry<String, FTP>> iterator = ftpMap.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, FTP> entry = iterator.next();
			entry.getValue().stopSelf();
		}

		Iterator<Entry<Integer, Download2Task>> iterator2 = threadMap.entrySet().iterator();
		while(iterator2.hasNext()){
			Entry<Integer, Download2Task> entry = iterator2.next();
			entry.getValue().stopSelf();

		}
	}

	// Broadcasts the collected files only when isSubmit found at least one attachment.
	private void ftp(){
		if(fileList.size()>0){
			LogUtil.saveTests("课上，答题卡有文件，开始FTP提交");
			uploadFtpFile();
		}
	}
	
	// Hands fileList to a broadcast receiver under the action and "message" extra "ftp", with the
	// list as the serializable "data" extra.
	private void uploadFtpFile(){
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "ftp");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", fileList);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}
	
	// Sends the answer items as JSON to the socket sender by broadcast; the reply is expected
	// through keySocket.
	private void answer(){
        CommonUtil.LogD("CardInterAdapter", "提交Socket答案010");
        Answer answer = new Answer();
        answer.accounts = Const.accounts;
        answer.name = Const.username;
        answer.hwid = hwId;
        answer.info = itemList;
        // itemList holds only answered rows, as rebuilt by the latest isSubmit.
        String content = CommonUtil.gson.toJson(answer);
        Intent intent = new Intent();
        intent.setAction("action_activity_send_message");
        // The JSON is prefixed with "010" in the send-content extra.
        intent.putExtra("intent_name_send_content", "010" + content);
        context.sendBroadcast(intent);
	}
	
	// Socket result from the host: -1 reports failure and 1 reports success, and any other value
	// is ignored.
	public void keySocket(int type){
		// The log line records whether type equals 1.
		LogUtil.saveTests("课上答题卡socket数据提交結果："+(type == 1));
		switch(type) {
			case -1:
                CommonUtil.log(CardInterAdapter.class, "课上，答题卡SOCKET提交失败");
                if (mSubmitResult != null) {
                    mSubmitResult.submitRespond(false, true,"");
                }
                break;

			case 1:
				if(mSubmitResult != null){
					mSubmitResult.submitRespond(true, true,"");
				}
                CommonUtil.log(CardInterAdapter.class,"课上，答题卡SOCKET提交成功");
				break;
			default:
				
				break;
		}
	}
	
	// Builds one multipart request per attached file from list and hands them all to a receiver by
	// broadcast; an empty list sends nothing.
	public void uploadFile()
    {
        int size = list.size();
        if(size==0)
        {
            return;
        }
        List<ClientParams> pl=new ArrayList<>();
        for(int i=0,len=list.size();i<len;i++)
        {
            ClientParams params = new ClientParams();
            // Each request names the file, homework, question, account and media type, and
            // attaches the local file as a ThreadImage.
            params.url = mInterfaceStr+"/submitPadSingleFile.action";
            params.map.put("upFileName", list.get(i).filename);
            params.map.put("hwid", hwId);
            params.map.put("qid", list.get(i).id);
            params.map.put("accounts", Const.accounts);
            params.map.put("type", list.get(i).type);
            params.http_grammar = "utf-8";
            ThreadImage threadImage = new ThreadImage();
            threadImage.filePath=list.get(i).url;
            threadImage.name=list.get(i).filename;
            params.list=threadImage;
            params.schoolUrl = Const.schoolUrl;
            pl.add(params);
        }
        // Calls the list overload, which broadcasts the requests under the "uploadlist" message.
        answer(pl);
    }
	
	// Broadcasts the upload requests as a serializable list under the "data" extra.
	private void answer(List<ClientParams> l){
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "uploadlist");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable)l);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
	}

	// Serializable so it can be put in the bundle of message 11 in downF; handleMessage reads it
	// back under the same key.
	public class ViewHolder implements Serializable {
		public RecyclerView answerlay;
	    public GridView gv;
	    /**提示看*/
	    public TextView prompt;
	    /**文本类试题的输入框*/
	    public EditText et;
	    public ImageView ivOK;
	    /**图片语言等的收缩键*/
	    public ImageView btn1,pic,video,sound_recording,photograph,work;
	    public TextView title;
	    public TextView content;
	    public ProgressBar bar1;
	    public TextView barText1;

	    /**
	     * The grid adapter for the row's type, kept so the grid's item listener can update its
	     * selection.
	     */
	    public MoreCardAdapter ma;
	    public JudgeCardAdapter ja;
	    public SingleCardAdapter sa;

	    /**
	     * The answer area; its tag is the holder itself, so its click listener can reach the text
	     * box.
	     */
	    public View rg;
	}

	// Row of the last tapped media or work button, used by setView.
	private ViewHolder mViewHolder;
	// Shows FTP progress as "n%" on the current download's row, but only while that holder is
	// still bound to the position in arg1.
	private Handler progressHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(isBound(hold, msg.arg1)){
				hold.barText1.setText(msg.obj+"%");
			}
		};
	};

	// Receives Download2Task results for what 4 and 2. The row's downloading flag and task entry
	// are always cleared, then the result is stored unless it is an error code.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 4:

				// arg1 is the row position the task was started for.
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
    				// "-1" and "-2" only toast; nothing is recorded, so the row keeps its
    				// placeholder state.
    				if( ((String)msg.obj).equals("-1")){
						CommonUtil.showToast(context, "文件未找到，请稍后重试");
						return;
					}else if(((String)msg.obj).equals("-2")){
						CommonUtil.showToast(context, "请打开SD卡..");
						return;
					}
					// Any other value is stored as the row's key entry, and the file name is taken
					// from the path before the first comma.
					key.put(msg.arg1, (String)msg.obj);
					String[] s = ((String)msg.obj).split(",");
					if(s.length>1){
						keyName.put(msg.arg1, s[0].substring(s[0].lastIndexOf("/")+1));
					}
				break;
			case 2:
				// Same handling as what 4, with "-3" also returning without recording anything or
				// showing a toast.
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
    				if( ((String)msg.obj).equals("-1")){
    					CommonUtil.showToast(context, "文件未找到，请稍后重试");
    					return;
    				}else if( ((String)msg.obj).equals("-2")){
    					CommonUtil.showToast(context, "请打开SD卡..");
    					return;
    				}else if(((String)msg.obj).equals("-3")){
						return;
					}
					// The result is stored whole, so drawing it waits for the next bind of that
					// row.
					key.put(msg.arg1, (String)msg.obj);
					String[] s1 = ((String)msg.obj).split(",");
					if(s1.length>1){
						keyName.put(msg.arg1, s1[0].substring(s1[0].lastIndexOf("/")+1));
					}

				break;
			default:
				break;
			}
		};
	};
}
