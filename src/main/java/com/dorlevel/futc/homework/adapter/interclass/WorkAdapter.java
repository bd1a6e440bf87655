/*
 * Backs a homework answer-card list. Each CardItem becomes a section header, a question header, a
 * choice grid, a fill-in-the-blank list or a free-answer row with a text box and one image, video
 * or recording attachment. Answers live in adapter-side state keyed by row position (arrays for
 * choice rows, maps for text and attachments), so recycled views are refilled from that state on
 * every bind. setData must run first: it sizes that state and, when submit is 2, restores earlier
 * answers for read-only display. Rendered HTML prompts and downloaded attachments arrive as
 * handler messages that write back into the same maps. isSubmit collects everything into parallel
 * answer lists and, once the card is complete or the user confirms, calls upload to broadcast the
 * file uploads and post the card JSON.
 */
package com.dorlevel.futc.homework.adapter.interclass;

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

public class WorkAdapter extends BaseAdapter implements AnswerEditAdapter.cssAnswer{
	/**
	 * Card rows in display order. The list position is the key for every per-row map and array
	 * below.
	 */
	private List<CardItem> data = new ArrayList<CardItem>();
	private LayoutInflater inflater;
	/**
	 * Chosen answer text per choice row, such as "C" or "AC". It stays null until set, and
	 * isSubmit reads it as the submitted answer.
	 */
	private String[] stateSingle;
	/**
	 * Selected option index per single-select or judge row, or -1 when nothing is chosen. It is
	 * passed to the grid adapter on each bind.
	 */
	private int[] stateSingleValue;
	/**
	 * Multi-select picks per row, stored as ",index," tokens. For example ",0,,2," marks the first
	 * and third options; an empty string means none.
	 */
	private String[] stateMore;
	private Map<Integer, String> stateet = new HashMap<Integer, String>();// 文本答案
	private Map<Integer, Boolean> state = new HashMap<Integer, Boolean>();// 控制附件按钮展开或收起

	private AsyncImageGetter getter;
	private Activity context;// 上下文
	/**
	 * Values have the form path + "," + kind, written by setView, pic, vedio and mHandler. Kind 1
	 * is a picture, 2 a video and 3 the sound-recording attachment. getView puts an empty value
	 * while a download is starting.
	 */
	private Map<Integer, String> key = new HashMap<Integer, String>();// 用于存储上传给服务器的文件路径
	private Map<Integer, String> keyName = new HashMap<Integer, String>();// 用于存储上传给服务器的文件名称
	private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();// 用于存储图片或视频下载的状态
	private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();// 用于存储图片或视频下载的百分比


	private String hwId;

	/**
	 * Holds the row whose capture button was tapped last. setView updates this holder when the
	 * captured file comes back, so only one pending capture is tracked at a time.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Fill-in-the-blank adapter of the row bound most recently; each type-3 bind replaces it.
	 */
	AnswerEditAdapter mAdapter;

	/**
	 * An answer character's index in these strings is its option index. For example "C" maps to 2,
	 * and "3" maps to 2 when chooseType is 2.
	 */
	private String valueStr = "ABCDEFGHIJK";
	private String valueInt = "123456789";
	/**
	 * Judge option labels from the card_judge resource array. A saved judge answer must equal one
	 * entry exactly to be restored.
	 */
	private String[] valueJudgeStr;

	private MyTagHandler myTag = null;
	private String title;
	/**
	 * Compared with AUTO_SHOW to decide whether editable rows show the correct answer.
	 */
	private int mIsAuto;
	private final int AUTO_SHOW = 2; // 自动评阅时显示正确答案
	private int isTest;
	
	/**
	 * Rendered prompt text per row, keyed by the position as a string. It is first filled with a
	 * placeholder and later, by message 12, with the HTML rendered by TextAsyncTask, so each row
	 * starts rendering only once.
	 */
	private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
	
	private PicturesUtil picturesUtil;
	/**
	 * Rendered form of restored text answers, filled by message 14. getView prefers it over the
	 * raw text in stateet.
	 */
	private Map<Integer, Spanned> etMap = new HashMap<Integer, Spanned>();
    /**
     * Running Download2Task per row, kept so destory can stop it. mHandler removes the entry when
     * its task reports back.
     */
    private Map<Integer, Download2Task> threadMap=new HashMap<Integer, Download2Task>();
    /**
     * Attachment entries gathered by isSubmit, one per row that has a file. uploadFile turns each
     * into a single-file upload request.
     */
    private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
    /**
     * One entry per question row, answered or not, serialized as the list part of the card JSON in
     * uploadData.
     */
    private List<CardAnswerInfo> contentlist = new ArrayList<CardAnswerInfo>();
    /**
     * Holds answered questions only. Its size decides whether anything can be submitted, and
     * answer() sends it in the socket broadcast.
     */
    private List<AnswerItem> itemList = new ArrayList<AnswerItem>();
    /**
     * Files of attached answers, broadcast by uploadFtpFile.
     */
    private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
    /**
     * Holder of the row whose FTP download started last; progressHandler writes percentages into
     * its text view.
     */
    private ViewHolder hold;
    /**
     * Mode flag. 2 restores answers and shows rows read-only with scores; any other value lets the
     * student edit.
     */
    private int submit;
    /**
     * Completeness flag for isSubmit. It is reset to 1, dropped to 0 by any unanswered question,
     * and passed to the confirmation dialog.
     */
    private int type=1;
    /**
     * Receives TextThread, TextAsyncTask, HTTP and FTP results on the creating thread's looper and
     * forwards them to handleMessage.
     */
    private MyHandler handler=new MyHandler(this);
    private String mInterfaceStr;
    private MyDialog dialog;
    private String classType;
    /**
     * FTP download queue. ftpList and ftpHolder stay in step by index, and isftp is true while the
     * head entry downloads. ftpMap maps each file name to its transfer so destory can stop it.
     */
    private List<FtpInfo> ftpList=new ArrayList<FtpInfo>();
    private List<ViewHolder> ftpHolder=new ArrayList<ViewHolder>();
    private boolean isftp=false;
    private Map<String, FTP> ftpMap=new HashMap<String, FTP>();

    Boolean isShowAnswer;




    /**
     * Stores the screen settings and loads the judge labels. setData must be called before the
     * list draws rows, because the per-row arrays are created there.
     */
    public WorkAdapter(Activity context, String id, String classType, Boolean isShowAnswer, int submit, String title, String mInterfaceStr, int isTest, int mIsAuto) {

		inflater = LayoutInflater.from(context);
		this.context = context;
		picturesUtil = new PicturesUtil(context);
		getter = new AsyncImageGetter(context);
		getter.setInterrpution(true);
		
		this.hwId = id;
		this.submit = submit;
		 valueJudgeStr = context.getResources().getStringArray(
					R.array.card_judge);
		 this.title=title;
		 this.mIsAuto=mIsAuto;
		 this.mInterfaceStr=mInterfaceStr;
		 myTag=new MyTagHandler(context);
		 this.isTest=isTest;
		 this.classType = classType;
		this.isShowAnswer = isShowAnswer;
	}

	/**
	 * Replaces the rows and rebuilds choice state with one slot per row. Every slot starts with no
	 * selection and collapsed attachment buttons. Maps such as key, stateet and titleMap are not
	 * cleared here, so they keep entries from earlier data under the same positions.
	 */
	public void setData(List<CardItem> data) {
		this.data = data;
		
		int size = data.size();
		this.stateSingle = new String[size];
		stateSingleValue = new int[size];
		stateMore = new String[size];
		for (int i = 0; i < size; i++) {
			stateSingleValue[i] = -1;
			stateMore[i] = "";
			state.put(i, false);
			// In read-only mode the saved studentAnswer is decoded back into the same state that
			// clicks on the grids would have produced.
			if (submit == 2) {
				CardItem cardbean = data.get(i);
				int type = cardbean.type;
				
				switch (type) {
				default:
					if (!CommonUtil.isBlank(cardbean.hwhq.studentAnswer)) {
						stateet.put(i,  cardbean.hwhq.studentAnswer);
						// Renders the saved text answer through TextThread. Message 14 stores the
						// result in etMap under this row's position.
						new TextThread(stateet.get(i), getter, i,handler.obtainMessage(14),
								null).start();
					}
					break;
				case 1:	
					if (!CommonUtil.isBlank( cardbean.hwhq.studentAnswer)) {

						int index;

						// chooseType 2 rows use digit options and all others use letters. An
						// answer outside the option string leaves the row unselected. Example: "B"
						// with letters gives index 1.
						if (cardbean.chooseType == 2) {
							index = valueInt.indexOf( cardbean.hwhq.studentAnswer);
						} else {
							index = valueStr.indexOf( cardbean.hwhq.studentAnswer);
						}
						if (index != -1) {
							stateSingleValue[i] = index;
							stateSingle[i] =  cardbean.hwhq.studentAnswer;
						}
					}
					

					break;
				case 2:
					if (!CommonUtil.isBlank( cardbean.hwhq.studentAnswer)) {

						int index;

						StringBuffer sb = new StringBuffer();
						int len =  cardbean.hwhq.studentAnswer.length();
						// Each answer character becomes a ",index," token, so "AC" becomes
						// ",0,,2,". Unknown characters are dropped, while stateSingle keeps the
						// full original text.
						for (int j = 0; j < len; j++) {
							String str =  cardbean.hwhq.studentAnswer.substring(j, j + 1);
							if (cardbean.chooseType == 2) {
								index = valueInt.indexOf(str);
							} else {
								index = valueStr.indexOf(str);
							}
							if (index != -1) {
								sb.append("," + index + ",");
							}
						}
						stateMore[i] = sb.toString();
						stateSingle[i] = cardbean.hwhq.studentAnswer;
					}	
					break;
				case 4:
					
						if (!CommonUtil.isBlank(cardbean.hwhq.studentAnswer)) {
						
						int len1 = valueJudgeStr.length;
						// Every label is scanned without breaking, so if labels repeat, the last
						// match wins.
						for (int j = 0; j < len1; j++) {
							if (valueJudgeStr[j].equals(cardbean.hwhq.studentAnswer)) {
								stateSingleValue[i] =j;
								stateSingle[i] = valueJudgeStr[j];
							}
						}
						
					}
					break;

				// Header rows carry no answer.
				case -2:
				case -1:
					break;
				}
				
			}
		}
	}

	public int getCount() {
		return data.size();
	}


	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		
		return 8;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row. The layout for the card type is inflated once and its views are cached in a
	 * ViewHolder. On every bind, text, selection and attachments are then refilled from the
	 * adapter's state, because recycled views still show the previous row. Most click listeners
	 * read the row position from view tags set here, so they act on the row the view currently
	 * shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CardItem data1 = this.data.get(position);
		// Uses newStudentScore unless it is empty or "-1", in which case studentScore is used. For
		// example, "-1" with studentScore 5 shows 5.
		String scores = data1.hwhq.newStudentScore;
		if ("".equals(scores)|| "-1".  equals(scores)) {
			scores = "" +  String.valueOf(data1.hwhq.studentScore);
		}

		int type = getItemViewType(position);

		ViewHolder holder = null;

		// Only new views inflate and look up children. Header layouts fill just the title and
		// content holders, so holder fields for other types stay null.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 1:
			case 2:
			case 4:
				convertView = inflater
						.inflate(R.layout.wrongcard_radio, null);

				holder.gv = ( GridView) convertView.findViewById(R.id.gv);
				holder.prompt = (TextView) convertView
						.findViewById(R.id.prompt);

				break;
			case -1:
				convertView = inflater.inflate(R.layout.card_title, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);

				break;
			case -2:
				convertView = inflater.inflate(R.layout.card_content, null);
				break;
			default:
				convertView = inflater.inflate(R.layout.card_other1, null);
				holder.et = (EditText) convertView.findViewById(R.id.et);
				// Opening the keyboard is left to the rg listener, which focuses this box and
				// forces the keyboard up.
				holder.et.setOnClickListener(new View.OnClickListener() { // 点击输入框时收起软键盘
                    public void onClick(View v){
                    	InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                				.getSystemService(Context.INPUT_METHOD_SERVICE);
                			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                    }
                    
                });
				holder.answerlay = (RecyclerView) convertView.findViewById(R.id.lin_answer);

				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.ivOK = (ImageView) convertView.findViewById(R.id.ivOK);
				holder.bar1 = (ProgressBar) convertView.findViewById(R.id.bar1);
				holder.barText1 = (TextView) convertView
						.findViewById(R.id.barText1);
				holder.btn1 = (ImageView) convertView
						.findViewById(R.id.btn1);
				holder.video = (ImageView) convertView.findViewById(R.id.video);
				
				
				holder.sound_recording = (ImageView) convertView.findViewById(R.id.sound_recording);
				
				holder.photograph = (ImageView) convertView
						.findViewById(R.id.photograph);
				holder.work = (ImageView) convertView.findViewById(R.id.word);
				// Added once per inflated view. The watcher reads the position tag on every
				// change, so a recycled box writes to the row it currently shows.
				holder.et.addTextChangedListener(new MyTextWathcer(holder.et));

				holder.rg = (View) convertView.findViewById(R.id.rg);



				holder.prompt = (TextView) convertView
						.findViewById(R.id.prompt);
				holder.prompt.setMovementMethod(LinkMovementMethod.getInstance());

				break;
			}
			// title is used by every type; lin_zuoyecotent is used by the choice and free-answer
			// rows.
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.zuoyecotent=(LinearLayout) convertView.findViewById(R.id.lin_zuoyecotent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows without a position label hide their title.
		if (CommonUtil.isBlank(data1.position)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
		}
		switch (type) {
		case -1:
			holder.title.setText(data1.position + data1.hhat.typeName);
			break;
		case -2:
			holder.title.setText(data1.position + "("
					+ data1.hwhq.score + " 分)");
			break;
		case 1:
			// The grid carries both the row position and its holder, so the shared click listener
			// updates the right state and grid adapter.
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			
			holder.title.setText(data1.position);
			// A fresh grid adapter on every bind, seeded with the stored selection, keeps a
			// recycled grid from showing another row's pick.
			holder.singleAdapter = new SingleCardAdapter(context,
					data1.selectType, data1.chooseType,
					stateSingleValue[position]);
			holder.gv.setAdapter(holder.singleAdapter);
			holder.zuoyecotent.removeAllViews();
    		// hwhq.title holds comma-separated image names, and each becomes a tappable thumbnail
    		// loaded from Const.schoolUrl. Example: "a.png,b.png" adds two images. removeAllViews
    		// above clears the previous row's images first.
    		if(!"".equals(data1.hwhq.title)&&data1.hwhq.title!=null){
    			CommonUtil.LogD("tag","图片地址是==========="+data1.hwhq.title);
    			String[] imgid=data1.hwhq.title.split(",");
    			for (int i = 0; i < imgid.length; i++) {
    				View v=inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
    				ImageView img=(ImageView) v.findViewById(R.id.img_wrongimg);
    				img.setTag(imgid[i]);
   					PicassoUtils.loadIMG1(context, img, Const.schoolUrl + imgid[i], R.drawable.imgloading, R.drawable.imgloading);

   					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lookPic(Const.schoolUrl+(String) v.getTag());
						}
					});
   					holder.zuoyecotent.addView(v);
				}
    			
    		}

			// In editable mode, taps update the selection, and the correct answer is shown only
			// when mIsAuto equals AUTO_SHOW.
			if (submit != 2) {
				holder.gv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int which, long id) {
								int x = Integer.valueOf(String.valueOf(parent
										.getTag()));
								ViewHolder holder = (ViewHolder) parent
										.getTag(R.id.tag_first);

								// Updates the grid's highlight, then records the picked option
								// text and index for isSubmit.
								holder.singleAdapter.setData(which);
								stateSingle[x] = (String) parent
										.getItemAtPosition(which);
								stateSingleValue[x] = which;
							}
						});
				if (mIsAuto==AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					// The placeholder is cached before rendering starts, so later binds skip a
					// second TextAsyncTask. Message 12 replaces it with the rendered text and
					// refreshes the list.
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "",
								Html.fromHtml("正确答案："));
						// With Keys.isnanhe set and classType "2", the answer is rendered only
						// when isShowAnswer is true; otherwise the placeholder stays cached.
						if (Keys.isnanhe &&"2".equals(classType)){
							if (isShowAnswer){
								new TextAsyncTask(holder.prompt, "正确答案："
										+ data1.hwhq.answer, getter, position
										+ "", handler
										.obtainMessage(12), null).execution();
							}
						}else {
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer, getter, position
									+ "", handler
									.obtainMessage(12), null).execution();
						}
					}
				}else {
					holder.prompt.setVisibility(View.GONE);
				}
				
			} else {
				// Read-only mode always shows the prompt, here with the answer and the score
				// worked out above.
				holder.prompt.setVisibility(View.VISIBLE);
				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position + ""));
				} else {
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "",
							Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe &&"2".equals(classType)){
						if (isShowAnswer){
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer + "<br>得分："
									+ scores + "分", getter, position+"",
									handler
											.obtainMessage(12),
									null).execution();
						}
					}else{
						new TextAsyncTask(holder.prompt, "正确答案："
								+ data1.hwhq.answer + "<br>得分："
								+ scores + "分", getter, position+"",
								handler
										.obtainMessage(12),
								null).execution();
					}

				}
			}

			break;
		case 2:
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			holder.title.setText(data1.position);
			holder.moreAdapter = new MoreCardAdapter(context,
					data1.selectType, data1.chooseType, stateMore[position]);
			holder.gv.setAdapter(holder.moreAdapter);
			holder.zuoyecotent.removeAllViews();
    		if(!"".equals(data1.hwhq.title)&&data1.hwhq.title!=null){
    			String[] imgid=data1.hwhq.title.split(",");
    			for (int i = 0; i < imgid.length; i++) {
    				View v=inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
    				ImageView img=(ImageView) v.findViewById(R.id.img_wrongimg);
    				img.setTag(imgid[i]);
    				
   					PicassoUtils.loadIMG1(context, img, Const.schoolUrl + imgid[i], R.drawable.imgloading, R.drawable.imgloading);
   					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lookPic(Const.schoolUrl+(String) v.getTag());
						}
					});
   					holder.zuoyecotent.addView(v);
				}
    			
    		}

			if (submit != 2) {
				holder.gv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int which, long id) {
								int x = Integer.valueOf(String.valueOf(parent
										.getTag()));
								ViewHolder holder = (ViewHolder) parent
										.getTag(R.id.tag_first);

								
								// Toggles the tapped index: a present token is removed and an
								// absent one appended. Example: starting from "", taps on 1, 3 and
								// 1 give ",1,", then ",1,,3,", then ",3,".
								if (stateMore[x].contains("," + which + ",")) {
									stateMore[x] = stateMore[x].replace("," + which + ","
											, "");
								}else{
									stateMore[x] = stateMore[x] + "," + which + "," ;
								}
								holder.moreAdapter.setData(stateMore[x]);
								
								// The answer text is whatever the grid adapter reports after its
								// state is replaced.
								stateSingle[x] = holder.moreAdapter.getData();

							}
						});
				if (mIsAuto==AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "",
								Html.fromHtml("正确答案："));
						if (Keys.isnanhe &&"2".equals(classType)){
							if (isShowAnswer){
								new TextAsyncTask(holder.prompt, "正确答案："
										+ data1.hwhq.answer, getter, position+"",
										handler
												.obtainMessage(12), null).execution();
							}
						}else{
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer, getter, position+"",
									handler
											.obtainMessage(12), null).execution();
						}
					}
				}else {
					holder.prompt.setVisibility(View.GONE);
				}
				
			} else {
				holder.prompt.setVisibility(View.VISIBLE);
				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position + ""));
				} else {
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "",
							Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe &&"2".equals(classType)){
						if (isShowAnswer){
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer + "<br>得分：" + scores
									+ "分", getter, position+"", handler
									.obtainMessage(12), null).execution();
						}
					}else {
						new TextAsyncTask(holder.prompt, "正确答案："
								+ data1.hwhq.answer + "<br>得分：" + scores
								+ "分", getter, position+"", handler
								.obtainMessage(12), null).execution();
					}

				}

			}
			break;
		case 4:
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			holder.title.setText(data1.position);
			// Judge rows behave like single-select rows but use JudgeCardAdapter and its own
			// labels.
			holder.judgeAdapter = new JudgeCardAdapter(context,
					stateSingleValue[position]);
			holder.gv.setAdapter(holder.judgeAdapter);
			holder.zuoyecotent.removeAllViews();
    		if(!"".equals(data1.hwhq.title)&&data1.hwhq.title!=null){
    			String[] imgid=data1.hwhq.title.split(",");
    			for (int i = 0; i < imgid.length; i++) {
    				View v=inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
    				ImageView img=(ImageView) v.findViewById(R.id.img_wrongimg);
    				PicassoUtils.loadIMG1(context, img, Const.schoolUrl + imgid[i], R.drawable.imgloading, R.drawable.imgloading);
    				img.setTag(imgid[i]);
   					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							lookPic(Const.schoolUrl+(String) v.getTag());
						}
					});
   					holder.zuoyecotent.addView(v);
				}
    			
    		}
			if (submit != 2) {
				holder.gv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int which, long id) {
								int x = Integer.valueOf(String.valueOf(parent
										.getTag()));
								ViewHolder holder = (ViewHolder) parent
										.getTag(R.id.tag_first);

								holder.judgeAdapter.setData(which);
								stateSingle[x] = (String) parent
										.getItemAtPosition(which);
								stateSingleValue[x] = which;

							}
						});
				if (mIsAuto==AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "",
								Html.fromHtml("正确答案："));
						if (Keys.isnanhe &&"2".equals(classType)){
							if (isShowAnswer){
								new TextAsyncTask(holder.prompt, "正确答案："
										+ data1.hwhq.answer, getter, position+"",
										handler
												.obtainMessage(12), null).execution();
							}
						}else{
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer, getter, position+"",
									handler
											.obtainMessage(12), null).execution();
						}
					}
				}else {
					holder.prompt.setVisibility(View.GONE);
				}
				
			} else {
				holder.prompt.setVisibility(View.VISIBLE);
				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position + ""));
				} else {
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "",
							Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe &&"2".equals(classType)){
						if (isShowAnswer){
							new TextAsyncTask(holder.prompt, "正确答案："
									+ data1.hwhq.answer + "<br>得分：" + scores
									+ "分", getter, position+"", handler
									.obtainMessage(12), null).execution();
						}
					}else{
						new TextAsyncTask(holder.prompt, "正确答案："
								+ data1.hwhq.answer + "<br>得分：" + scores
								+ "分", getter, position+"", handler
								.obtainMessage(12), null).execution();
					}

				}

			}
			break;
		default:
			holder.title.setText(data1.position);
			// Every interactive view gets the row position, and most also get the holder under
			// tag_first, because the listeners below are shared across recycled rows.
			holder.et.setTag(position);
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
			holder.zuoyecotent.removeAllViews();
			holder.answerlay.setTag(position);
    		if(!"".equals(data1.hwhq.title)&&data1.hwhq.title!=null){
    			String[] imgid=data1.hwhq.title.split(",");
    			for (int i = 0; i < imgid.length; i++) {
    				View v=inflater.inflate(R.layout.wrong_zuoyecotent_item, null);
    				ImageView img=(ImageView) v.findViewById(R.id.img_wrongimg);
    				PicassoUtils.loadIMG1(context, img, Const.schoolUrl + imgid[i], R.drawable.imgloading, R.drawable.imgloading);
    				img.setTag(imgid[i]);
   					img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lookPic(Const.schoolUrl + (String) v.getTag());
                        }
                    });
                    holder.zuoyecotent.addView(v);
                }
                
            }


            // Type 3 shows editable blanks instead of attachments. The number of blanks comes from
            // hwhq.answer split on "|", so "x|y" gives two entries. The student's text is passed
            // in separately, and edits come back through getAnswer with this row's position.
            if (type == 3) {
                holder.btn1.setVisibility(View.GONE);
                holder.answerlay.setLayoutManager(new LinearLayoutManager(context));
                mAdapter = new AnswerEditAdapter(context, R.layout.completion_answer_item, new ArrayList<String>(), data1.hwhq.studentAnswer, data1.hwhq, this, (Integer) holder.answerlay.getTag(), this.submit);
                mAdapter.openLoadAnimation(1);
                holder.answerlay.setAdapter(mAdapter);
                mAdapter.bindToRecyclerView(holder.answerlay);
                ArrayList<String> strings = new ArrayList<>();
                holder.btn1.setVisibility(View.GONE);
                if (!Validate.isEmpty(data1.hwhq.answer)) {

                    List<String> list = Arrays.asList(data1.hwhq.answer.split("\\|"));
                    mAdapter.replaceData(list);
                }
            } else {
                // Other free-answer rows show every capture button and mark the row expanded, so
                // the state check below expands them on each bind.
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
            // Rendered text from setData wins over the raw stored text. Setting the text also
            // fires MyTextWathcer, which writes the trimmed text back into stateet.
            if (etMap.get(position) == null) {
                holder.et.setText(stateet.get(position));
            } else {
                holder.et.setText(etMap.get(position));
            }

			// Progress and preview are reset first, then rebuilt below from key, stateDown and the
			// card.
			holder.bar1.setVisibility(View.GONE);
			holder.barText1.setVisibility(View.GONE);
			holder.barText1.setText("");
			holder.pic.setImageDrawable(null);

			// With no local attachment yet, a download starts unless one is already running for
			// this row.
			if (CommonUtil.isBlank(key.get(position))) {
                if (stateDown.get(position) == null || !stateDown.get(position)) {
					// flag为2时先按上传文件名查找本地文件，否则按学生文件路径下载
					int flag = 1;
					String url = "";
                    // flag 2 makes down look for a local file named like upFileName before loading
                    // filePath; flag 1 loads filePath directly. studentFilePath wins over
                    // transformFilePath. Example: logged in, with upFileName "a.jpg" and
                    // studentFilePath "p/a.jpg", gives url "a.jpg" and flag 2.
                    if (Const.logined && !CommonUtil.isBlank(data1.hwhq.upFileName)) {
                        url = data1.hwhq.upFileName;
                        flag = 2;
                    }
                    String filePath = "";
                    if (!CommonUtil.isBlank(data1.hwhq.studentFilePath)) {
                        filePath = data1.hwhq.studentFilePath;
                    } else if (!CommonUtil.isBlank(data1.hwhq.transformFilePath)) {
                        filePath = data1.hwhq.transformFilePath;
                    }
                    if (flag == 1) {
                        url = filePath;
                    }
                    // Without any file path, an upFileName still forces flag 2 when answerType is
                    // above 0.
                    if (CommonUtil.isBlank(filePath) && !CommonUtil.isBlank(data1.hwhq.upFileName) && data1.hwhq.answerType > 0) {
                        url = data1.hwhq.upFileName;
                        flag = 2;
                    }
                    // answerType 1, 2 and 3 pick the download kind. Each marks the row as
                    // downloading at 0% before calling down, so a rebind during the download shows
                    // progress instead of starting again. Other values hide the preview.
                    switch (data1.hwhq.answerType) {
					case 1:
                        holder.pic.setVisibility(View.VISIBLE);
                        holder.ivOK.setVisibility(View.VISIBLE);
                        holder.bar1.setVisibility(View.VISIBLE);
                        holder.barText1.setVisibility(View.VISIBLE);
                        holder.barText1.setText("0%");
                        stateDownValue.put(position, "0%");
                        key.put(position, "");
                        keyName.put(position, "");
                        stateDown.put(position, true);
                        down(url, 1, position, flag, filePath, holder);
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
                        down(url, 2, position, flag, filePath, holder);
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
                        down(url, 3, position, flag, filePath, holder);
						break;
					default:
                        holder.pic.setVisibility(View.GONE);
                        holder.ivOK.setVisibility(View.GONE);
                        holder.bar1.setVisibility(View.GONE);
                        holder.barText1.setVisibility(View.GONE);
						break;
					}
                } else {
                    // 下载中，显示进度
                    holder.pic.setVisibility(View.VISIBLE);
                    holder.ivOK.setVisibility(View.VISIBLE);
                    holder.bar1.setVisibility(View.VISIBLE);
                    holder.barText1.setVisibility(View.VISIBLE);
                    // Shows the last percentage stored for this row.
                    holder.barText1.setText(stateDownValue.get(position));
				}

            } else {
                // The stored value ends in ",kind". The last two characters are cut off to get the
                // file path, so the kind must be a single digit.
                String path = key.get(position);
                // 是图片
                if (path.endsWith(",1")) {
                    holder.pic.setVisibility(View.VISIBLE);
                    holder.ivOK.setVisibility(View.VISIBLE);
                    BitmapDrawable drawable = new BitmapDrawable(PicUtil.compressPic(path.substring(0, path.length() - 2)));
                    holder.pic.setBackgroundDrawable(drawable);
				}
                // 是视频
                else if (path.endsWith(",2")) {
                    holder.pic.setVisibility(View.VISIBLE);
                    holder.ivOK.setVisibility(View.VISIBLE);
                    String videoPath = path.substring(0, path.length() - 2);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                            1);
                    // Video previews are frame thumbnails scaled to 200 by 200 with a play icon on
                    // top.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
					BitmapDrawable drawable = new BitmapDrawable(
							bitmap);
					holder.pic.setBackgroundDrawable(drawable);
                    holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				} else if (path.endsWith(",3")) {// 是语音
                    holder.pic.setVisibility(View.VISIBLE);
                    holder.ivOK.setVisibility(View.VISIBLE);
                    holder.pic.setBackgroundResource(R.drawable.ic_launcher);
				}
			}

            // Applies the expanded or collapsed state stored for this row to the four capture
            // buttons.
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

			// Editable rows attach capture listeners. Each records its holder in mViewHolder and
			// registers a PictureInfo in Const.numMap under the question's id, together with the
			// row position.
			if (submit != 2) {
				holder.et.setEnabled(true);

				holder.photograph.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));
						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						mViewHolder = holder;

						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data
								.get(x).hwhq.id);
						// setView treats keys 1 and 2 as pictures, 3 and 4 as videos and 5 as a
						// recording.
						info.key = 1;
						info.position = x;
						Const.numMap.put(info.id, info);
						picturesUtil.doPickPhotoAction(info.id);

					}
				});

				holder.sound_recording.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));
						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						mViewHolder = holder;

						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data
								.get(x).hwhq.id);
						info.key = 5;
						info.position = x;
						Const.numMap.put(info.id, info);
						Intent i = new Intent(context, (WzzyLuYinActivity.class));
						i.putExtra("id", info.id);
						// The question id doubles as the request code.
						context.startActivityForResult(i, info.id);

					}
				});

				holder.video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));

						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						mViewHolder = holder;

						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data
								.get(x).hwhq.id);
						info.key = 3;
						info.position = x;
						Const.numMap.put(info.id, info);
						picturesUtil.getVideo(info.id);

					}
				});
				holder.work.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));

						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						mViewHolder = holder;
						// The drawing screen gets the raw hwhq id, the row position and key 2, and
						// is started with request code 0.
						Intent i = new Intent(context, PaintActivity.class);
						i.putExtra("id", data.get(x).hwhq.id);
						i.putExtra("position", x);
						i.putExtra("key", 2);
						context.startActivityForResult(i, 0);

					}
				});

				holder.btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));
						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						// Flips the four capture buttons and the arrow together, and records the
						// new state in state.
						if (!state.get(x)) {
							holder.btn1
									.setBackgroundResource(R.drawable.ic_shrink_bg);
							holder.photograph.setVisibility(View.VISIBLE);
							holder.sound_recording.setVisibility(View.VISIBLE);
							holder.video.setVisibility(View.VISIBLE);
							holder.work.setVisibility(View.VISIBLE);
							state.put(x, true);
						} else {
							holder.btn1
									.setBackgroundResource(R.drawable.ic_option_expand);
							holder.photograph.setVisibility(View.GONE);
							holder.sound_recording.setVisibility(View.GONE);
							holder.video.setVisibility(View.GONE);
							holder.work.setVisibility(View.GONE);
							state.put(x, false);
						}
					}
				});

				holder.rg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// rg carries the holder directly, not a position.
						ViewHolder holder = (ViewHolder) v.getTag();

						holder.et.setFocusable(true);
						holder.et.requestFocus();

						InputMethodManager imm = (InputMethodManager) context
								.getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Forces the keyboard up because the text box's own tap listener hides it.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				if (mIsAuto==AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					holder.et.setEnabled(true);
					// filePath is embedded as an image. Relative paths get Const.schoolUrl, or
					// Const.WEB_URL when that is blank, and the result becomes a 50 by 50 img tag
					// placed before the answer text.
					String url = data1.hwhq.filePath;
					if (!CommonUtil.isBlank(url)) {
						if (!url.startsWith("http")) {
							String mUrl = Const.schoolUrl;
							if (CommonUtil.isBlank(mUrl)) {
								mUrl = Const.WEB_URL;
							}
							url = mUrl + data1.hwhq.filePath;
						}
						url = "<img  src=\"" + "3," + url
								+ "\" style=\"width:50px; height:50px;\"><br>";

					}
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position
								+ ""));
					} else {
						CommonUtil.LogD("tag", "url++++++++++++++++" + url);
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "",
								Html.fromHtml("正确答案："));
						if (Keys.isnanhe &&"2".equals(classType)){
							if (isShowAnswer){
								new TextAsyncTask(holder.prompt, "正确答案："
										+ url + data1.hwhq.answer, getter,
										position + "", handler
										.obtainMessage(12), null)
										.execution();
							}
						}else {
							new TextAsyncTask(holder.prompt, "正确答案："
									+ url + data1.hwhq.answer, getter,
									position + "", handler
									.obtainMessage(12), null)
									.execution();
						}
					}
				} else {
					holder.prompt.setVisibility(View.GONE);
				}
				

			}
			else{
				// Read-only rows cannot delete the attachment or be typed into. The prompt shows
				// the answer image, the answer and the score.
				holder.ivOK.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.et.setEnabled(false);
				String url = data1.hwhq.filePath;
				if (!CommonUtil.isBlank(url)) {
					if (!url.startsWith("http")) {
						String mUrl = Const.schoolUrl;
						if (CommonUtil.isBlank(mUrl)) {
							mUrl = Const.WEB_URL;
						}

						url = mUrl+data1.hwhq.filePath;
					}
					url="<img  src=\"" +url
							+ "\" style=\"width:50px; height:50px;\"><br>";
				}
				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position
							+ ""));
				} else {
					CommonUtil.LogD("tag", "url==========" + url);
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "",
							Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe &&"2".equals(classType)){
						if (isShowAnswer){
							new TextAsyncTask(holder.prompt, "正确答案："
									+ url + data1.hwhq.answer
									+ "<br>得分：" + scores + "分", getter,
									position + "", handler.obtainMessage(12), null)
									.execution();
						}
					}else{
						new TextAsyncTask(holder.prompt, "正确答案："
								+ url + data1.hwhq.answer
								+ "<br>得分：" + scores + "分", getter,
								position + "", handler.obtainMessage(12), null)
								.execution();
					}
				}
			}
			

            // Opens the attachment stored in key: videos and recordings go to CommonUtil.video and
            // pictures to CommonUtil.pic. A path containing an extra comma splits into more than
            // two parts and is ignored.
            holder.pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int x = Integer.valueOf(String.valueOf(v.getTag()));
                    String path = key.get(x);
                    if (!CommonUtil.isBlank(path)) {
                        String[] parts = path.split(",");
                        if (parts.length == 2) {
                            if (parts[1].equals("2") || parts[1].equals("3")) {

                                CommonUtil.video(parts[0], context, 1);
                            }
                            else if (parts[1].equals("1")) {
                                CommonUtil.pic(parts[0], context);
                            }

                        }
                    }
                }
            });

				// Removes the attachment. key is dropped and answerType set to 0, so later binds
				// take the default branch and do not download it again.
				holder.ivOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int x = Integer.valueOf(String.valueOf(v.getTag()));
						ViewHolder holder = (ViewHolder) v
								.getTag(R.id.tag_first);
						holder.pic.setVisibility(View.GONE);
						holder.ivOK.setVisibility(View.GONE);
						holder.bar1.setVisibility(View.GONE);
						holder.barText1.setVisibility(View.GONE);
						holder.barText1.setText("");
						key.remove(x);
						keyName.put(x, "");
						data.get(x).hwhq.answerType = 0;

					}
				});

				// Opens the answer image of the card captured at this bind; an empty filePath does
				// nothing.
				holder.prompt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!"".equals(data1.hwhq.filePath)) {
							CommonUtil.pic(data1.hwhq.filePath, context, "1");
						}
					}
				});
			break;
		}

		return convertView;
	}

	/**
	 * Caches one row's child views. It is Serializable so downF can put it into the message
	 * Bundle. Fields a layout lacks stay null.
	 */
	private class ViewHolder implements Serializable {
		public TextView content;
		public TextView title;
		public GridView gv;
		public EditText et;
		public RecyclerView answerlay;
		public ImageView pic;
		public ImageView ivOK;
		public ProgressBar bar1;
		public TextView barText1;
		public ImageView btn1;
		public ImageView photograph;
		public ImageView video;
		public ImageView sound_recording;
		public ImageView work;
		public TextView prompt;
		public View rg;

		public SingleCardAdapter singleAdapter;
		public MoreCardAdapter moreAdapter;
		public JudgeCardAdapter judgeAdapter;

		public LinearLayout zuoyecotent;

	}

	/**
	 * Copies each edit of a free-answer box into stateet, trimmed, under the box's current
	 * position tag. Text containing emoji is still stored; a toast only warns.
	 */
	private class MyTextWathcer implements TextWatcher {
		View v;

		public MyTextWathcer(View v) {
			this.v = v;
		}

		@Override
		public void afterTextChanged(Editable editable) {

			if(CommonUtil.filterEmoji(editable.toString().trim())){ // 含有表情时提示
	        	CommonUtil.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
	        }
			int x = Integer.valueOf(String.valueOf(this.v.getTag()));
			stateet.put(x, editable.toString().trim());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	@Override
	public void getAnswer(int position, String answer) {
		stateet.put(position, answer);
		CardItem card = data.get(position);
		card.hwhq.studentAnswer= answer;
	}

	// 设置显示选项状态结果
	public void setView(PictureInfo info) {
		if (mViewHolder==null) {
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
		state.put(info.position, false);
		String path;
		Bitmap bitmap = null;
		switch (info.key) {
		case 1:
			// Photos are found by name under FileUtil.getPath() and compressed, and the compressed
			// copy's path is stored with kind 1. keyName gets the text after the last slash.
			path =  FileUtil.getPath();
			File f = new File(path, info.url);
			path = CommonUtil.compressPic(f.getAbsolutePath());
			key.put(info.position, path + "," + "1");
			keyName.put(info.position,
					path.substring(path.lastIndexOf("/")+ 1));
			BitmapDrawable drawable = new BitmapDrawable(
					PicUtil.compressPic(path));
			mViewHolder.pic.setBackgroundDrawable(drawable);
			break;
		case 2:
			// Here info.url is already a full path.
			String compressed = CommonUtil.compressPic(info.url);
			key.put(info.position, compressed + "," + "1");
			keyName.put(info.position, compressed
					.substring(compressed.lastIndexOf("/") + 1));

			BitmapDrawable drawable2 = new BitmapDrawable(
					PicUtil.compressPic(compressed));
			mViewHolder.pic.setBackgroundDrawable(drawable2);
			break;

		case 3:
			// Videos store the value returned by FileUtil.getExtensionName as the path, with kind
			// 2, and show a 200 by 200 frame with a play icon.
			bitmap = ThumbnailUtils.createVideoThumbnail(info.url, 1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

			String farite = FileUtil.getExtensionName(info.url);
			key.put(info.position, farite + "," + "2");
			keyName.put(info.position, farite.substring(farite
					.lastIndexOf("/") + 1));
			BitmapDrawable drawable1 = new BitmapDrawable(
					bitmap);
			mViewHolder.pic.setBackgroundDrawable(drawable1);
			mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 4:
			bitmap = ThumbnailUtils.createVideoThumbnail(info.url, 1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

			 farite = FileUtil.getExtensionName(info.url);
			key.put(info.position, farite + "," + "2");
			keyName.put(info.position, farite.substring(farite
					.lastIndexOf("/") + 1));

			BitmapDrawable drawable3 = new BitmapDrawable(
					bitmap);
			mViewHolder.pic.setBackgroundDrawable(drawable3);
			mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 5:
			// Recordings store kind 3 and show a fixed icon.
			farite = FileUtil.getExtensionName(info.url);
			key.put(info.position, farite + "," + "3");
			keyName.put(info.position, farite.substring(farite
					.lastIndexOf("/") + 1));
			mViewHolder.pic.setBackgroundResource(R.drawable.ic_launcher);
			break;
		}

	}
	
    /**
     * Answers the incomplete-work dialog. Its submit button dismisses and uploads anyway; every
     * other button only dismisses.
     */
    private class ChangeListener implements DialogOnClickListener {

		@Override
		public void cancel(DialogInterface d) {
			d.dismiss();
		}

		@Override
		public void submit(DialogInterface d) {
			d.dismiss();
			
			upload();
			
		}

		@Override
		public void end(DialogInterface d) {
			d.dismiss();
		}

		@Override
		public void end1(DialogInterface d) {
			d.dismiss();

		}

	}

	/**
	 * Posts the card JSON built from contentlist. Any answer containing emoji aborts with a toast
	 * before the progress dialog opens. The info part is concatenated from classId, hwId and
	 * accounts. The reply comes back as message 2, which hides the progress and closes the
	 * activity on success.
	 */
	private void uploadData(){
		for (CardAnswerInfo info : contentlist) {
			if (CommonUtil.filterEmoji(info.answer)) { // 含有表情时不允许提交
				CommonUtil.showLongToast(context,CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		
		ProgressUtil.show(context, "");
		LogUtil.saveTests("课下，答题卡云端提交");
		String jsons = CommonUtil.gson.toJson(contentlist);
		ClientParams params = new ClientParams();
		params.url = mInterfaceStr + "/submitPadStudentCard.action";
		params.map.put(
				"json",
				"{\"info\":{\"classId\":\""
						+ Const.classid
						+ "\",\"hwId\":\""
						+ hwId
						+ "\",\"accounts\":\""
						+ Const.accounts
						+ "\"},\"list\":"+jsons+"}");
		params.schoolUrl = Const.schoolUrl;
		new HttpMultipartPost(handler.obtainMessage(2),
				params, ResponseBody.class, handler).execution();
	}
	/**
	 * Rebuilds the answer lists from the current state and decides whether to submit. Headers are
	 * skipped, but section names are kept for file labels. Each question adds one CardAnswerInfo,
	 * and answered questions also add an AnswerItem. verificationNull true uploads at once.
	 * Otherwise an empty itemList stops with a toast, a complete card uploads, and a card with
	 * gaps opens the confirmation dialog.
	 */
	public void isSubmit(Boolean verificationNull) {
		LogUtil.saveTests("课下，答题卡点击提交，开始检测是否全部做完");
		type = 1;
		list.clear();
		contentlist.clear();
		fileList.clear();
		itemList.clear();
		
		int size = data.size();
		String typeName="";
		// An exception stops the scan, and nothing is submitted.
		try {
			for (int i = 0; i < size; i++) {
				// Section headers set typeName for the questions that follow; question headers are
				// skipped.
				if (data.get(i).type==-1||data.get(i).type==-2) {
					if (data.get(i).type==-1) {
						typeName=data.get(i).hhat.typeName;
					}
					continue;
				}
				AnswerInfo info = new AnswerInfo();
				info.position = i;
				// 试题id(服务器端唯一)
				info.id = data.get(i).hwhq.id + "";
				info.stype = data.get(i).type;
				// Example: typeName "Part A" and positionStr "3" give "Part A第3小题的文件", the label
				// for that question's file.
				info.quesName = typeName + "第" + data.get(i).positionStr + "小题"
						+ "的文件";

				CardAnswerInfo cardanswer = new CardAnswerInfo();
				cardanswer.qid =  data.get(i).hwhq.id + "";
				AnswerItem item = new AnswerItem();
				item.questionid =  data.get(i).hwhq.id;
				switch (info.stype) {
				default:
					// A free-answer row with no file and no text counts as unanswered: type drops
					// to 0, and an empty entry still goes into contentlist but nothing into
					// itemList.
					if (CommonUtil.isBlank(key.get(i))) {
						if (CommonUtil.isBlank(stateet.get(i))) {
							type = 0;
							cardanswer.answerType = "0";
							cardanswer.answer = "";
							cardanswer.upFileName = "";
							contentlist.add(cardanswer);
							continue;
						}
						info.type = "0";
						// Line breaks are sent as <br>, so "a\nb" becomes "a<br>b".
						info.answer = stateet.get(i).replace("\n", "<br>");
						cardanswer.answerType = "0";
						cardanswer.answer = stateet.get(i).replace("\n", "<br>");
						contentlist.add(cardanswer);
						item.filetype = 0;
						item.answer = stateet.get(i).replace("\n", "<br>");
						itemList.add(item);

					} else {
						// With a file, text is optional. The key value splits into path and kind;
						// for example, "dir/x.jpg,1" gives url "dir/x.jpg" and type "1". The file
						// is then queued in both list and fileList.
						if (!CommonUtil.isBlank(stateet.get(i))) {
							info.answer = stateet.get(i).replace("\n",
									"<br>");
							cardanswer.answer = stateet.get(i).replace("\n", "<br>");
							item.answer = stateet.get(i).replace("\n",
									"<br>");
						}
						String[] parts = key.get(i).split(",");
						info.type = parts[1];
						info.url = parts[0];

						info.filename = keyName.get(i);
						list.add(info);
						cardanswer.answerType = parts[1];
						cardanswer.upFileName = keyName.get(i);
						contentlist.add(cardanswer);
						item.filetype = Integer.valueOf(parts[1]);
						item.filename =keyName.get(i);
						itemList.add(item);

						ThreadImage image=new ThreadImage();
						image.filePath=parts[0];
						image.name=keyName.get(i);
						fileList.add(image);
					}

					break;
				case 1:				
				case 2:
				case 4:
					cardanswer.answerType = "0";
					info.type = "0";
					item.filetype = 0;
					// Choice rows count as answered when stateSingle holds text, and their answer
					// type is always 0.
					if (!CommonUtil.isBlank(stateSingle[i])) {
						info.answer = stateSingle[i];
						cardanswer.answer = stateSingle[i];
						contentlist.add(cardanswer);
						item.answer=stateSingle[i];
						itemList.add(item);
						
					}else{
						type = 0;
						cardanswer.answerType = "0";
						cardanswer.answer = "";
						cardanswer.upFileName = "";
						contentlist.add(cardanswer);
					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		
		
		// verificationNull skips both the empty check and the dialog.
		if (verificationNull) {
			CommonUtil.LogD("CardInterAdapter", "调用了upload()方法");
			upload();
		}else{
			if (itemList.size()==0) {
				CommonUtil.showToast(context, "没有可提交的作业");
				return;
			}
			if (type !=0) {
				upload();
			}else{
				LogUtil.saveTests("课下，答题卡检测完成，有未完成试题title=" + title);
				getDialog(title);
			}
		}
		
		
	}
	
	/**
	 * Broadcasts the file uploads first, then posts the card JSON. Both read the lists filled by
	 * the last isSubmit, so isSubmit must have run before this.
	 */
	public void upload(){
		uploadFile();
		uploadData();
		LogUtil.saveTests("课下，答题卡开始云端提交");
	}
	
	/**
	 * The normal submit path, which checks for empty and unanswered questions first.
	 */
	public void submit(){
		isSubmit(false);
	}
	
	/**
	 * The dialog cannot be cancelled by the back key. It is shown only while the activity is not
	 * finishing, so no window is attached to a closing screen.
	 */
	private void getDialog(String title) {
		ChangeListener changeListener = new ChangeListener();
		dialog = new MyDialog(context,
				R.style.myDialogTheme, title, type,changeListener);
		dialog.setCancelable(false);

		if (!context.isFinishing()) {
			dialog.show();
		}
	}
	
	/**
	 * Cancels the last dialog created by getDialog, if there is one.
	 */
	public void dis(){
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Handles results posted to MyHandler. 14 caches a rendered text answer, 1 and 2 are the
	 * submit reply, 11 is an FTP download result, and 12 is a rendered prompt.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 14:
			etMap.put(msg.getData().getInt("key"), (Spanned) msg.obj);
			break;
		case 1:
		case 2:
			ProgressUtil.hide();
			ResponseBody body = (ResponseBody) msg.obj;
			// Success is matched against Const.result. On success the host activity closes;
			// otherwise the server's message is shown.
			if (Const.result.equals(body.base.code)) {
				LogUtil.saveTests("课下，答题卡云端提交成功");
				CommonUtil.showToast(context, "提交成功");
				context.finish();
			} else {
				LogUtil.saveTests("课下，答题卡云端提交失败message="
						+ body.base.message + "，code=" + body.base.code);
				CommonUtil.showToast(context, body.base.message);
			}
			break;
		case 11:
			// FTP下载结果，obj格式为 位置,0,文件名
			ViewHolder holder = (ViewHolder) msg.getData().getSerializable("data");
			// The limit of 3 keeps any commas inside the name in parts[2]. For example, "4,0,"
			// splits into "4", "0" and an empty name.
			String[] parts = ((String) msg.obj).split(",", 3);
			// arg2 0 means the FTP download worked, and arg1 then holds the kind. 1 and other
			// values are failures that fall back to loading by url or by filePath.
			switch (msg.arg2) {
			case 0:
				stateDown.put(Integer.valueOf(parts[0]), false);
				if (msg.arg1 != 1) {
					if (parts.length == 3) {
						vedio(parts[2], msg.arg1, Integer.valueOf(parts[0]), holder);
					}
				} else if (parts.length == 3) {
					pic(parts[2], Integer.valueOf(parts[0]), holder);
				}
				break;
			case 1:
				load(parts[2], msg.arg1, Integer.valueOf(parts[0]), holder);
				break;
			default:
				// A failure with no filePath ends the download and hides the preview.
				if (CommonUtil.isBlank(parts[2])) {
					stateDown.put(Integer.valueOf(parts[0]), false);
					holder.pic.setVisibility(View.GONE);
					holder.ivOK.setVisibility(View.GONE);
					holder.bar1.setVisibility(View.GONE);
					holder.barText1.setVisibility(View.GONE);
				} else {
					load(parts[2], msg.arg1, Integer.valueOf(parts[0]), holder);
				}
				break;
			}
			break;
		case 12:
			// Stores the rendered prompt and redraws, so getView shows it from titleMap without
			// rendering again.
			titleMap.put(msg.getData().getString("key"), (Spanned) msg.obj);
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * FTP progress goes to the holder of the most recent downF call and is shown as a percentage;
	 * 42 shows "42%".
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hold.barText1.setText(msg.obj +"%");
		}
	};
	
	/**
	 * Static handler that reaches the adapter only through a weak reference. Messages that arrive
	 * after the adapter is gone are dropped.
	 */
	private static class MyHandler extends Handler {  
        // 持有适配器的弱引用，避免内存泄漏
        private final WeakReference<WorkAdapter> adapterRef;  
        MyHandler(WorkAdapter adapter) {  
            adapterRef = new WeakReference<WorkAdapter>(adapter);
        }  
        @Override  
        public void handleMessage(Message msg) {  
        	WorkAdapter adapter = adapterRef.get();
            if (adapter != null) {  
            	adapter.handleMessage(msg);
            }  
        }  
    }  
	
    /**
     * Receives Download2Task results, with the row in arg1 and the result in obj. Both 4 and 2 end
     * the download and drop the task. "-1" and "-2" each show a toast. Under 2, "-3" is ignored.
     * Any other obj is stored in key as the row's value, and keyName gets the file name when a
     * comma is present.
     */
    private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if ( ((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				}else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				}else {
					key.put(msg.arg1, (String) msg.obj);
					String[] parts=((String) msg.obj).split(",");
					if (parts.length>1) {
						keyName.put(msg.arg1, parts[0].substring(parts[0].lastIndexOf("/")+1));
					}
					
				}
				break;
				
			case 2:
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if ( ((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				}else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				}else if (!((String) msg.obj).equals("-3")) {
					key.put(msg.arg1, (String) msg.obj);
					String[] parts=((String) msg.obj).split(",");
					if (parts.length>1) {
						keyName.put(msg.arg1, parts[0].substring(parts[0].lastIndexOf("/")+1));
					}
				}
				break;
			default:
				break;
			}
		}
	};
    
    
    /**
     * Starts the head of the FTP queue when none is running. downF's result callback removes that
     * head and calls back here, so queued files download one after another.
     */
    private void ftpDownload() {
		if (!isftp && ftpList.size()>0) {
			isftp=true;
			downF(ftpList.get(0).s, ftpList.get(0).key, ftpList.get(0).position,
					ftpList.get(0).arg2, ftpList.get(0).s1, ftpHolder.get(0));
		}
	}
    
    /**
     * Downloads the file named after the last slash of url into FileUtil.getPath(). It reports
     * through message 11 with arg1 set to key, the kind. On success the file is renamed and obj is
     * "position,0,newname". On failure the partial file is deleted and obj carries filePath, or
     * url when fileFlag is 1, so handleMessage can try a direct load.
     */
    private void downF(final String url, final int key, final int position,final int fileFlag,final String filePath, final ViewHolder holder1) {
    	hold=holder1;
		final String na = url.substring(url.lastIndexOf("/") + 1);
		FTP f = FTPUtil.down(FileUtil.getPath(), na,
				new FTP.ResultListener() {

					@Override
					public void onResult(boolean flag) {
						Message msg = handler
								.obtainMessage(11);
						msg.arg1 = key;
						Bundle b = new Bundle();
						b.putSerializable("data", hold);
						msg.setData(b);
						stateDownValue.put(position, "");
						if (flag) {
							msg.arg2 = 0;
							String s = FileUtil.renameFile(na, "");
							String mName = s
									.substring(s.lastIndexOf("/") + 1);
							msg.obj = position + ",0," + mName;
							msg.sendToTarget();
						} else {
							File f = new File(FileUtil.getPath(), na);
							if (f.exists()) {
								f.delete();
							}
							if (fileFlag != 1) {
								msg.arg2 = fileFlag;
								msg.obj = position + ",0," + filePath;
								msg.sendToTarget();
							} else {
								msg.arg2 = fileFlag;
								msg.obj = position + ",0," + url;
								msg.sendToTarget();
							}

						}
						// Clears the finished head of the queue, then waits 100 ms before starting
						// the next queued file.
						ftpMap.remove(na);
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

					@Override
					public void onProcess(long progress) {
						// Progress is stored for later binds and posted to progressHandler for the
						// visible bar.
						stateDownValue.put(position,progress+"");
						Message msg = progressHandler.obtainMessage(11);
						msg.obj=progress;
						progressHandler.sendMessage(msg);
					}

					@Override
					public void onResult(boolean flag, String text, String extra) {

					}

				});

		ftpMap.put(na, f);
	}
    
    /**
     * Uses a local copy at once when FileUtil.getFiles finds one by name. Otherwise fileFlag 1
     * loads url. Other flags load filePath or, when that is blank, hide the preview and clear the
     * download state. Example: url "dir/a.jpg" looks for "a.jpg".
     */
    private void down(String url,int kind,int key,int fileFlag,String filePath,ViewHolder holder){ 
		String name = url.substring(url.lastIndexOf("/")+ 1);
		String str = FileUtil.getFiles(name);
		if (!CommonUtil.isBlank(str)) {
			String s1 = str.substring(str.lastIndexOf("/") + 1);
			stateDown.put(key, false);
			stateDownValue.put(key, "");
			if (kind!=1) {
				vedio(s1, kind, key, holder);
			}else {
				pic(s1, key, holder);
			}
			return;
		}
		if (fileFlag==1) {
			load(url, kind, key, holder);
		}else {
    		if (!CommonUtil.isBlank(filePath)) {
    			load(filePath, kind, key, holder);
			}else {
				holder.pic.setVisibility(View.GONE);
				holder.ivOK.setVisibility(View.GONE);
				holder.bar1.setVisibility(View.GONE);
				holder.barText1.setVisibility(View.GONE);
				stateDownValue.put(key, "");
				stateDown.put(key, false);

			}
		}
	
	}
	
	/**
	 * Starts a Download2Task that reports to mHandler with the row as its key and is given the
	 * row's preview and progress views. Kind 1 uses task type 3.
	 */
	private void load(String filePath, int kind, int key,  ViewHolder holder){    
		
    	if (kind == 1) {
    		
    		Download2Task task=new Download2Task(mHandler, filePath, key, holder.pic, holder.bar1, holder.barText1,  3,0);
    		task.execute();
    		threadMap.put(key, task);
		}else{
    	// The task type is kind - 1, so kinds 2 and 3 map to 1 and 2.
    	Download2Task task=new Download2Task(mHandler, filePath, key, holder.pic, holder.bar1, holder.barText1,  kind - 1,0);
		task.execute();
	threadMap.put(key, task);
		}
	}
	
	
	
	
	
	
	/**
	 * Records a downloaded picture under FileUtil.getPath(). key gets "path,1" and keyName the
	 * file name; then the preview is drawn and the progress hidden.
	 */
	private void pic(String url, int key, ViewHolder holder) {
		String str = FileUtil.getPath() + "/" + url;
		this.key.put(key, str + "," + "1");
		keyName.put(key,
				str.substring(str.lastIndexOf("/") + 1));

		BitmapDrawable drawable = new BitmapDrawable(
				PicUtil.compressPic(str));
		holder.pic.setBackgroundDrawable(drawable);

		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}
	/**
	 * Works like pic for kinds 2 and 3, storing "path,kind" in key. Kind 2 draws a video frame
	 * with a play icon; any other kind draws a fixed icon.
	 */
	private void vedio(String url, int kind, int key, ViewHolder holder) {
		String str = FileUtil.getPath() + "/" + url;
		this.key.put(key, str + "," + kind);
		keyName.put(key, str.substring(str.lastIndexOf("/") + 1));

		if (kind != 2)
			holder.pic.setBackgroundResource(R.drawable.ic_launcher);
		else {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(str,
					1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			holder.pic.setBackgroundDrawable(drawable);
			holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}

		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}
	/**
	 * Stops every FTP transfer in ftpMap and every Download2Task in threadMap; the maps themselves
	 * are left as they are.
	 */
	public void destory(){
		for (Map.Entry<String, FTP> entry : ftpMap.entrySet()) {
			entry.getValue().stopSelf();
		}
		for (Map.Entry<Integer,Download2Task> entry : threadMap.entrySet()) {
			entry.getValue().stopSelf();
		}
	}
	
	
	/**
	 * Sends the FTP upload broadcast only when isSubmit found attached files.
	 */
	private void ftp(){
		if (fileList.size()>0) {
			LogUtil.saveTests("课下，答题卡有文件，FTP提交");
			uploadFtpFile();
		}
	}
	
	/**
	 * Hands fileList to a broadcast receiver with message "ftp"; the list travels as a
	 * serializable extra.
	 */
	private void uploadFtpFile(){
		Intent intent = new Intent();
		   /* 指定intent的Action*/
		   intent.setAction("com.dorlevel.futc.action.receiver_message");
		   intent.putExtra("message", "ftp");
		   Bundle b=new Bundle();
		   b.putSerializable("data", fileList);
		   intent.putExtras(b);
		   //发送广播
		   context.sendBroadcast(intent);  
	}
	
	/**
	 * Wraps itemList with the account, user name and homework id into JSON and broadcasts it with
	 * the prefix "010".
	 */
	private void answer(){
		Answer answer=new Answer();
		answer.accounts=Const.accounts;
		answer.name=Const.username;
		answer.hwid=hwId;
		answer.info=itemList;
		String json=CommonUtil.gson.toJson(answer);
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "010"+json);
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * Result of the socket submit. 1 closes the screen with a success toast, -1 shows a failure
	 * toast, and any other code does nothing.
	 */
	public void keySocket(int code){
		LogUtil.saveTests("课下，答题卡socket提交返回結果：" + (code == 1));
		if (code == -1) {
			CommonUtil.showToast(context, "提交失败");
		}else if (code == 1) {
			CommonUtil.showToast(context, "提交成功");
			context.finish();
		}
	}
	
	/**
	 * 生成要上传的文件参数并发送广播
	 */
	public void uploadFile() {
		// There is nothing to upload when isSubmit found no files.
		if (list.size() == 0)
			return;
		List<ClientParams> mlist = new ArrayList<ClientParams>();
		int l = list.size();
		
		// Builds one request per attached question, carrying the file name, homework id, question
		// id, account and kind, plus the local file in a ThreadImage.
		for (int i = 0; i < l; i++) {
			ClientParams params = new ClientParams();
			params.url = mInterfaceStr + "/submitPadSingleFile.action";
			params.map.put("upFileName", list.get(i).filename);
			params.map.put("hwid",hwId);
			params.map.put("qid", list.get(i).id);
			params.map.put("accounts", Const.accounts);
			params.map.put("type", list.get(i).type);
			params.http_grammar = "utf-8";
			ThreadImage image=new ThreadImage();
			image.filePath=list.get(i).url;
			image.name=list.get(i).filename;
			params.list=image;
			params.schoolUrl=Const.schoolUrl;
			mlist.add(params);
		}
		answer(mlist);

	}
	
	/**
	 * The list is sent as a serializable extra under "data" with message "uploadlist"; the
	 * ArrayList built by uploadFile satisfies the cast.
	 */
	private void answer(List<ClientParams> params) {

		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "uploadlist");
		Bundle b = new Bundle();
		b.putSerializable("data", (Serializable) params);
		intent.putExtras(b);

		context.sendBroadcast(intent);
	}
	
	/**
	 * Hands url to CommonUtil.pic with "1"; the thumbnails in zuoyecotent call this.
	 */
	public void lookPic(String url) {
        CommonUtil.pic(url, context, "1");
    }

}
