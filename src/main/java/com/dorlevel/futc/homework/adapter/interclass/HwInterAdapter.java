/*
 * Drives a list of in-class homework questions: judgment, single-choice and multiple-choice rows,
 * plus open-answer rows that take text and a picture, video or recording attachment. setList seeds
 * position-keyed state maps from each question's stored answer. getView binds rows and installs
 * click handlers that change those maps and add the question id to a comma-delimited record of
 * changed questions. isSubmit and isQZSubmit walk the list to build answer payloads. submitData
 * broadcasts files for upload and posts text answers over HTTP, and a successful reply either
 * finishes the submission or broadcasts the answers as a socket message. Existing attachments come
 * from a one-at-a-time FTP queue that can fall back to an HTTP download task, and results return
 * through a Handler.
 */
package com.dorlevel.futc.homework.adapter.interclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.activitys.interclass.HomeWorkActivity;
import com.dorlevel.futc.homework.activitys.interclass.ISubmitResult;
import com.dorlevel.futc.homework.activitys.mylesson.HwA;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.Answer;
import com.dorlevel.futc.homework.model.mylesson.AnswerHttp;
import com.dorlevel.futc.homework.model.mylesson.AnswerItem;
import com.dorlevel.futc.homework.model.mylesson.AnswerItem1;
import com.dorlevel.futc.homework.model.mylesson.FtpInfo;
import com.dorlevel.futc.homework.model.mylesson.Question;
import com.dorlevel.futc.homework.model.mylesson.QuestionInfo;
import com.dorlevel.futc.homework.model.mytest.AnswerInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.HttpMultipartPost;
import com.dorlevel.futc.homework.net.download.Download2Task;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.paint.PaintActivity;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.HtmlUtils;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.MyTagHandler;
import com.dorlevel.futc.homework.uitl.PicUtil;
import com.dorlevel.futc.homework.uitl.PicturesUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TextSetHtmlUtils;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.uitl.WebViewSetting;
import com.dorlevel.futc.homework.uitl.dialog.DialogOnClickListener;
import com.dorlevel.futc.homework.uitl.dialog.MyDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 说明：上课作业
 */
@SuppressLint({"UseSparseArrays", "InflateParams", "HandlerLeak"})
public class HwInterAdapter extends BaseAdapter{

	// Grouped question list; isSubmit writes collected answers back into it through each
	// QuestionInfo's i and j indices.
	private List<Question> relist=new ArrayList<Question>();
	// Flat row list, one entry per list position; every Integer-keyed map below is indexed by
	// positions in this list.
	private List<QuestionInfo> qList=new ArrayList<QuestionInfo>();
	// Option A flag per position, also the "正确" choice of a judgment row; for open-answer rows it
	// instead means the attachment toolbar is expanded.
	private Map<Integer,Boolean> statea=new HashMap<Integer, Boolean>();
	// Option B flag per position, also the "错误" choice of a judgment row.
	private Map<Integer,Boolean> stateb=new HashMap<Integer, Boolean>();
	// Option C flag per position, also the "可能" choice of a judgment row.
	private Map<Integer,Boolean> statec=new HashMap<Integer, Boolean>();
	// Option D flag per position; only choice rows use it.
	private Map<Integer,Boolean> stated=new HashMap<Integer, Boolean>();
	// Trimmed text typed into an open-answer row; setList seeds it with "" and the first bind
	// replaces a blank value with the stored answer.
	private Map<Integer,String> stateet=new HashMap<Integer, String>();
	// Rendered question content cached by keys such as "3,2" (position 3, content part), filled
	// through handler message 12 so a rebound row reuses the text instead of rendering again.
	private Map<String,Spanned> titleMap=new HashMap<String,Spanned>();
	// 1 when the stored answer was nonblank at bind time, so the text watcher treats the next
	// change as the programmatic fill rather than a user edit; 0 otherwise.
	private Map<Integer,Integer> stateettype=new HashMap<Integer, Integer>();
	// Attachment of an open-answer row as "localPath,kind", kind 1 picture, 2 video, 3 recording;
	// blank or absent means the row has none.
	private Map<Integer,String> key=new HashMap<Integer, String>();
	// File-name part of the attachment path, sent as the upload file name.
	private Map<Integer,String> keyName=new HashMap<Integer, String>();
	// True while an attachment download for that position is in progress, so a rebind shows
	// progress instead of starting another.
	private Map<Integer,Boolean> stateDown=new HashMap<Integer, Boolean>();
	// Last progress text for that position, shown again when the row is rebound mid-download.
	private Map<Integer,String> stateDownValue=new HashMap<Integer, String>();
	// Changed-question record: each id is wrapped as ",id,", e.g. ",12,,7,"; only ids in here get
	// full answers at submit time.
	private String str="";
	//单选
	private int[] image={R.drawable.choice_a,R.drawable.choice_b,R.drawable.choice_c,R.drawable.choice_d};
	// Selected backgrounds for options A to D, index-parallel to image.
	private int[] image_down={R.drawable.choice_selected_a,R.drawable.choice_selected_b,R.drawable.choice_selected_c,R.drawable.choice_selected_d};
	//判断题
	private int[] image_judgment={R.drawable.decide_right,R.drawable.decide_error};
	// Selected backgrounds for the judgment buttons, index-parallel to image_judgment.
	private int[] image_judgment_down={R.drawable.decide_right_focus,R.drawable.decide_error_focus};
	private LayoutInflater inflater;
	private Activity context;
	private AsyncImageGetter getter;
	private MyTagHandler myTag;
	private MyDialog cd;
	// Message shown by the confirm dialog when some question is left unanswered.
	private String title="";
	// Compared with AUTO_SHOW in getView to show the answer and solution without score or prompt.
	private int mIsAuto;//2表示自学题
	// One AnswerItem1 per question, serialized into the HTTP JSON by uploadData.
	private List<AnswerItem1> list=new ArrayList<AnswerItem1>();
	// AnswerItem entries of changed, answered questions only, serialized into the socket message
	// by answer().
	private List<AnswerItem> itemList=new ArrayList<AnswerItem>();
	// Attachment files collected by isSubmit and broadcast for upload by uploadFtpFile.
	private ArrayList<ThreadImage> fileList=new ArrayList<ThreadImage>();;
    // Attachment answers with id, kind and file name, turned into upload requests by
    // uploadHttpFile.
    private List<AnswerInfo> listHttpFile=new ArrayList<AnswerInfo>();
	// Completeness flag: collection sets it to 1 and drops it to 0 for any unanswered question; it
	// is also handed to the dialog.
	private int type=1;
	private PicturesUtil mpPicturesUtil;
	// Holder of the row whose FTP download is running; h writes progress into it and downF puts it
	// in the completion message.
	private ViewHolder hold;
	// Pending FTP downloads; ftpHolder is parallel to it, and index 0 of both is the download in
	// progress.
	private List<FtpInfo> ftpList=new ArrayList<FtpInfo>();
	private List<ViewHolder> ftpHolder=new ArrayList<ViewHolder>();
	// True while one FTP download runs; ftpDownload starts the next queued one only when it is
	// false.
	public boolean isftp=false;
	// Row whose photo, recording, video, paint or drawing button was pressed last; setView writes
	// the capture result into it.
	private ViewHolder mholder;
	// Running HTTP download tasks by position, stopped by destory.
	private Map<Integer,Download2Task> threadMap=new HashMap<Integer, Download2Task>();
	// Running FTP downloads keyed by file name, removed on completion and stopped by destory.
	private Map<String,FTP> ftpMap=new HashMap<String,FTP>();
	// "2" means already submitted: inputs are disabled and the answer, score, prompt and solution
	// are shown.
	private String submit;
	private String hwid;
	// Directory under the app files dir removed by clearWebViewCache.
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private final int AUTO_SHOW=2;//自主学习题
	private ISubmitResult mISubmitResult;
	// With Keys.isnanhe set and classType "2", answer details are filled in only when this is
	// true.
	Boolean isShowAnswer;
	String classType;
	
	// Main-thread handler: what 1 is the HTTP submit reply, 2 and 4 are download-task results, 11
	// is FTP completion and 12 carries rendered content for titleMap.
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A code equal to Const.result means the server accepted the answers, so the local
			// changed-question record is dropped. Without a socket login the submission ends here;
			// with one, the same answers go out over the socket and the result arrives in
			// keySocket.
			case 1:{
				//云端提交结果
				ProgressUtil.hide();
				// The HTTP task delivers a ResponseBody because uploadData passes
				// ResponseBody.class.
				ResponseBody body=(ResponseBody) msg.obj;
				if(Const.result.equals(body.base.code)){
					ShareData.remove("hw_question_"+hwid);
					if(!Const.logined){
						LogUtil.saveTests("课上，作业云端提交成功，socket无连接");
						if(context instanceof HwA){
							((HwA) context).submit="2";
						}
						if(context instanceof HomeWorkActivity){
							((HomeWorkActivity) context).submit="2";
						}
						if(mISubmitResult!=null){
							mISubmitResult.submitRespond(true, true, "");
						}
					}else{
						LogUtil.saveTests("课上，作业开始socket提交");
						answer();
					}
				}else{
					LogUtil.saveTests("课上，作业云端提交失败，云端返回code="+body.base.code+"云端返回message="+body.base.message);
					if(mISubmitResult!=null){
						mISubmitResult.submitRespond(false, true, body.base.message);
					}
				}
				break;
			}
			// arg1 is the row position; "-1" and "-2" get a toast, "-3" is dropped silently, and
			// any other value is taken as "path,kind". For "/sd/a/b.jpg,1" the key becomes that
			// string and keyName "b.jpg"; a value without a comma leaves keyName unchanged.
			case 2:{
				stateDown.put(msg.arg1, false);
				threadMap.remove(Integer.valueOf(msg.arg1));
				String result=(String) msg.obj;
				if(result.equals("-1")){
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				}else if(result.equals("-2")){
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				}else if(!result.equals("-3")){
					key.put(msg.arg1, result);
					String[] ss=result.split(",");
					if(ss.length>1){
						keyName.put(msg.arg1, ss[0].substring(ss[0].lastIndexOf("/")+1));
					}
				}
				break;
			}
			// Same as message 2 except that "-2" gets an SD-card toast and every other value, "-3"
			// included, is stored as the attachment key.
			case 4:{
				stateDown.put(msg.arg1, false);
				threadMap.remove(Integer.valueOf(msg.arg1));
				String result=(String) msg.obj;
				if(result.equals("-1")){
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				}else if(result.equals("-2")){
					CommonUtil.showToast(context, "请打开SD卡..");
				}else{
					key.put(msg.arg1, result);
					String[] ss=result.split(",");
					if(ss.length>1){
						keyName.put(msg.arg1, ss[0].substring(ss[0].lastIndexOf("/")+1));
					}
				}
				break;
			}
			case 11:{
				//FTP下载结束，arg2为0表示成功，否则按arg2走其他下载方式
				ViewHolder data=(ViewHolder) msg.getData().getSerializable("data");
				// obj is "position,0,name"; the limit of 3 keeps commas inside the name, and
				// "5,0," still yields an empty third part rather than only two parts.
				String[] ss=((String) msg.obj).split(",", 3);
				switch (msg.arg2) {
				// The file is now local: arg1 is the attachment kind, so pictures go to pic and
				// videos or recordings to vedio.
				case 0:
					stateDown.put(Integer.valueOf(ss[0]), false);
					if(msg.arg1!=1){
						if(ss.length==3){
							vedio(ss[2], msg.arg1, Integer.valueOf(ss[0]), data);
						}
					}else{
						if(ss.length==3){
							pic(ss[2], Integer.valueOf(ss[0]), data);
						}
					}
					break;
				// arg2 is the is_ftp value: 1 retries the original path over HTTP.
				case 1:
					download(ss[2], msg.arg1, Integer.valueOf(ss[0]), data);
					break;
				// Here ss[2] is path2, so an empty fallback path hides the attachment widgets
				// instead of downloading.
				default:
					if(CommonUtil.isBlank(ss[2])){
						stateDown.put(Integer.valueOf(ss[0]), false);
						data.pic.setVisibility(View.GONE);
						data.ivOK.setVisibility(View.GONE);
						data.bar1.setVisibility(View.GONE);
						data.barText1.setVisibility(View.GONE);
					}else{
						download(ss[2], msg.arg1, Integer.valueOf(ss[0]), data);
					}
					break;
				}
				break;
			}
			case 12:
				// TextTask posts the rendered Spanned together with its "position,part" key.
				titleMap.put(msg.getData().getString("key"), (Spanned) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 说明：提交成功接口回调
	 * @param mISubmitResult
	 */
	public void setSubResult(ISubmitResult mISubmitResult){
		this.mISubmitResult=mISubmitResult;
	}
	/** 
	 * 说明：
	 * @param context
	 * @param hwid 作业编号
	 * @param title 警告提示
	 * @param mIsAuto 作业类型
	 */
	public HwInterAdapter(Activity context,String hwid,String classType,Boolean isShowAnswer,String title,int mIsAuto) {
		// Loads the changed-question record saved for this homework, so answers changed in an
		// earlier session still count at submit time.
		this.context=context;
		inflater=LayoutInflater.from(context);
		getter=new AsyncImageGetter(context);
		getter.setInterrpution(true);
		mpPicturesUtil=new PicturesUtil(context);
		this.hwid=hwid;
		this.title=title;
		this.mIsAuto=mIsAuto;
		myTag=new MyTagHandler(context);
		//读取共享数据
		str=ShareData.getShareStringData("hw_question_"+hwid);
		this.isShowAnswer=isShowAnswer;
		this.classType=classType;
	}
	
	// Adds an id once; wrapping it in commas keeps "1" from matching inside ",12,". With str
	// ",12," and id "1", ",1," is absent, so str becomes ",12,,1,".
	private void getStr(String s){
		if(!str.contains(","+s+",")){
			str+=","+s+",";
		}
	}
	
	/**
	 * 说明：保存已作答题目记录
	 */
	public void getStr(){
		// Persists the changed-question record under the same key the constructor reads and the
		// successful-submit path removes.
		ShareData.setShareStringData("hw_question_"+hwid, str);
	}
	
	/**
	 * 说明：收集当前答案并返回题目列表
	 */
	public List<Question> getList(){
		// Runs collection with isGo false so the map state is written into qList and relist before
		// the list is handed out; nothing is sent.
		isSubmit(false);
		return relist;
	}
	
	/**
	 * 说明：设置题目数据
	 * @param qList 题集合
	 * @param submit 是否提交
	 */
	public void setList(List<QuestionInfo> qList,String submit,List<Question> relist,String classType,Boolean isShowAnswer){
		this.isShowAnswer=isShowAnswer;
		this.classType=classType;
		this.submit=submit;
		this.qList=qList;
		this.relist=relist;
		statea.clear();
		stateb.clear();
		statec.clear();
		stated.clear();
		stateet.clear();
		int j=0;
		int num=0;
		for(int i=0;i<qList.size();i++){
			QuestionInfo qInfo=qList.get(i);
			// A nonblank questionsType overrides type, and type drives both the layout and the
			// answer logic.
			if(!CommonUtil.isBlank(qInfo.questionsType)){
				qInfo.type=Integer.valueOf(qInfo.questionsType);
			}
			switch (qInfo.type) {
			// Heading rows set num to -1 so the +1 below makes the heading 0 and the next question
			// 1. Numbering restarts after each heading: heading, q, q, heading, q gives 0, 1, 2,
			// 0, 1.
			case -1:
				num=-1;
				break;
			// Judgment answers may be words or digits: "正确" or "1" selects A, "错误" or "0" selects
			// B, "可能" selects C.
			case 4://判断题
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				
				if(qInfo.answer.equals("正确")||qInfo.answer.equals("1")){
					statea.put(i, true);
				}else if(qInfo.answer.equals("错误")||qInfo.answer.equals("0")){
					stateb.put(i, true);
				}else{
					if(qInfo.answer.equals("可能")){
						statec.put(i, true);
					}
				}
				break;
			// A single-choice answer must equal a letter exactly; anything else leaves all four
			// unselected.
			case 1://单选
			    statea.put(i, false);
			    stateb.put(i, false);
			    statec.put(i, false);
			    stated.put(i, false);
			    
			    if(qInfo.answer.equals("A")){
			    	statea.put(i, true);
			    }else if(qInfo.answer.equals("B")){
			    	stateb.put(i, true);
			    }else if(qInfo.answer.equals("C")){
			    	statec.put(i, true);
			    }else if(qInfo.answer.equals("D")){
			    	stated.put(i, true);
			    }
				break;
			// A multiple-choice answer is matched by letter: "AC" selects A and C.
			case 2://多选
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				stated.put(i, false);
			    if(qInfo.answer.contains("A")){
			    	statea.put(i, true);
			    }
			    if(qInfo.answer.contains("B")){
			    	stateb.put(i, true);
			    }
			    if(qInfo.answer.contains("C")){
			    	statec.put(i, true);
			    }
			    if(qInfo.answer.contains("D")){
			    	stated.put(i, true);
			    }
				break;
			// Open-answer rows start with the attachment toolbar expanded and an empty text entry.
			default:
				statea.put(i, true);
				stateet.put(i, "");
				break;
			}
			num+=1;
			j=num;
			qInfo.num=j;
		}
	}
	

	@Override
	public int getCount() {
		return qList.size();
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
	public int getItemViewType(int position) {
		// The row layout is chosen by the question type set in setList: -1 heading, 1 single
		// choice, 2 multiple choice, 4 judgment, any other value the open-answer layout.
		return qList.get(position).type;
	}

	
	@Override
	public int getViewTypeCount() {
		return 8;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final QuestionInfo qInfo=qList.get(position);
		 ViewHolder holder=null;
		 int type = getItemViewType(position);
		 if(convertView==null){
			 holder=new ViewHolder();
			 switch (type) {
			case -1:
				convertView=inflater.inflate(R.layout.info_title1, null);
				holder.title=(TextView) convertView.findViewById(R.id.questionsType);
				break;
			case 4://判断题
				convertView=inflater.inflate(R.layout.info_judgment1, null);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.content=(TextView) convertView.findViewById(R.id.content);
				// Lets links in the HTML title and content be clicked.
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.comments=(TextView) convertView.findViewById(R.id.comments);
		    	holder.scoretv=(TextView) convertView.findViewById(R.id.scoretv);
		    	holder.sanswer=(TextView) convertView.findViewById(R.id.sanswer);
		    	holder.prompt=(TextView) convertView.findViewById(R.id.prompt);
				holder.ra=(ImageView) convertView.findViewById(R.id.a);
				holder.rb=(ImageView) convertView.findViewById(R.id.b);
				holder.rc=(ImageView) convertView.findViewById(R.id.c);
				break;
			case 1://单选
				convertView=inflater.inflate(R.layout.info_radio1, null);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.content=(TextView) convertView.findViewById(R.id.content);
		    	holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.comments=(TextView) convertView.findViewById(R.id.comments);
		    	holder.scoretv=(TextView) convertView.findViewById(R.id.scoretv);
		    	holder.sanswer=(TextView) convertView.findViewById(R.id.sanswer);
		    	holder.prompt=(TextView) convertView.findViewById(R.id.prompt);
				holder.ra=(ImageView) convertView.findViewById(R.id.a);
				holder.rb=(ImageView) convertView.findViewById(R.id.b);
				holder.rc=(ImageView) convertView.findViewById(R.id.c);
				holder.rd=(ImageView) convertView.findViewById(R.id.d);
				break;
			case 2://多选
				convertView=inflater.inflate(R.layout.info_check, null);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.content=(TextView) convertView.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.comments=(TextView) convertView.findViewById(R.id.comments);
		    	holder.scoretv=(TextView) convertView.findViewById(R.id.scoretv);
		    	holder.sanswer=(TextView) convertView.findViewById(R.id.sanswer);
		    	holder.prompt=(TextView) convertView.findViewById(R.id.prompt);
				holder.ca=(CheckBox) convertView.findViewById(R.id.a);
				holder.cb=(CheckBox) convertView.findViewById(R.id.b);
				holder.cc=(CheckBox) convertView.findViewById(R.id.c);
				holder.cd=(CheckBox) convertView.findViewById(R.id.d);
				break;
			default:
				// Open-answer layout; the text watcher is attached once per created view and reads
				// the position from the EditText's tag, so it follows the view through recycling.
				convertView=inflater.inflate(R.layout.info_other, null);
				holder.wb=(WebView) convertView.findViewById(R.id.web);
				holder.title=(TextView) convertView.findViewById(R.id.title);
				holder.content=(TextView) convertView.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		    	holder.comments=(TextView) convertView.findViewById(R.id.comments);
		    	holder.scoretv=(TextView) convertView.findViewById(R.id.scoretv);
		    	holder.sanswer=(TextView) convertView.findViewById(R.id.sanswer);
		    	holder.prompt=(TextView) convertView.findViewById(R.id.prompt);
				holder.work=(ImageView) convertView.findViewById(R.id.word);
				holder.et=(EditText) convertView.findViewById(R.id.et);
				holder.media=convertView.findViewById(R.id.media);
				holder.photograph=(ImageView) convertView.findViewById(R.id.photograph);
				holder.drawingboard=(ImageView) convertView.findViewById(R.id.image);
				holder.sound_recording=(ImageView) convertView.findViewById(R.id.sound_recording);
				holder.video=(ImageView) convertView.findViewById(R.id.video);
				holder.pic=(ImageView) convertView.findViewById(R.id.pic);
				holder.btn1=(ImageView) convertView.findViewById(R.id.btn1);
				holder.bar1=(ProgressBar) convertView.findViewById(R.id.bar1);
				holder.barText1=(TextView) convertView.findViewById(R.id.barText1);
				holder.ivOK=(ImageView) convertView.findViewById(R.id.ivOK);
				holder.et.addTextChangedListener(new MyTextWathcer(holder.et));
				WebViewSetting.setWebConfig(context, holder.wb);
				break;
			}
			
			convertView.setTag(holder);
		 }else{
			 holder=(ViewHolder) convertView.getTag();
		 }
		
		 switch (type) {
		case -1:
			holder.title.setText(qInfo.title);
			break;
		case 4://判断题
			// Solution text shown in comments once the homework is submitted or in self-study
			// mode.
			String answer="题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"+qInfo.problemSolutions;
			// Listeners read the position from the plain tag and the holder from tag_first.
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);
			holder.ra.setTag(R.id.tag_first,holder);
			holder.rb.setTag(R.id.tag_first,holder);
			holder.rc.setTag(R.id.tag_first,holder);
			if(statea.get(position)){
				holder.ra.setBackgroundResource(image_judgment_down[0]);
			}else{
				holder.ra.setBackgroundResource(image_judgment[0]);
			}
			if(stateb.get(position)){
				holder.rb.setBackgroundResource(image_judgment_down[1]);
			}else{
				holder.rb.setBackgroundResource(image_judgment[1]);
			}
			
			String answer1="";
			// A standard answer of "1" or "0" is shown as "正确" or "错误"; any other value is shown
			// as it is.
			if ("1".equals(qInfo.standardanswer)) {
				answer1="正确";
			}else if ("0".equals(qInfo.standardanswer)) {
				answer1="错误";	
			}else{
				answer1=qInfo.standardanswer;
			}
			
			// Submitted rows are read-only and show the correct answer, score, prompt and
			// solution.
			if(submit.equals("2")){
				holder.ra.setEnabled(false);
		    	holder.rb.setEnabled(false);
		    	holder.rc.setEnabled(false);
		    	holder.sanswer.setVisibility(View.VISIBLE);
		    	holder.comments.setVisibility(View.VISIBLE);
		    	
		    	// In this class type the answer parts stay empty unless answers may be shown.
		    	if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+answer1, holder.sanswer);
		    	    	holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    	    	TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    	    	tt1.start();
		    	    	TextSetHtmlUtils.setHtml(context, answer, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+answer1, holder.sanswer);
		    		holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    		TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    		tt1.start();
		    		TextSetHtmlUtils.setHtml(context, answer, holder.comments);
		    	}
			}else if(mIsAuto==AUTO_SHOW){
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+answer1, holder.sanswer);
		    	    	TextSetHtmlUtils.setHtml(context, answer, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+answer1, holder.sanswer);
		    		TextSetHtmlUtils.setHtml(context, answer, holder.comments);
		    	}
			}else{
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			String title="";
			
			// E.g. num 3, title "X", standardScores 5 gives "3.X(5分)".
			title=qInfo.num+"."+qInfo.title+"("+qInfo.standardScores+"分)";
			
			
			TextSetHtmlUtils.setHtml(context, title, holder.title);
			// Reuses rendered content; otherwise TextTask renders it and sends message 12 so the
			// result is cached under "position,2".
			if(titleMap.get(position+",2")!=null){
	    		holder.content.setText(titleMap.get(position+",2"));
	    	}else{
	    		TextTask tt=new TextTask(holder.content, qInfo.content, getter,position+",2",handler.obtainMessage(12),myTag);
				tt.start();
	    	}
			
			// Acts only when A is not already chosen: it selects A, clears B and C, records the
			// question as changed and repaints the holder from the tag.
			holder.ra.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!statea.get(p)){
	            		statea.put(p, true);
	            		stateb.put(p, false);
	            		statec.put(p, false);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image_judgment_down[0]);
	            		h.rb.setBackgroundResource(image_judgment[1]);
	            	}
	                
				}
			});
	    	
	    	holder.rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!stateb.get(p)){
	            		statea.put(p, false);
	            		stateb.put(p, true);
	            		statec.put(p, false);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image_judgment[0]);
	            		h.rb.setBackgroundResource(image_judgment_down[1]);
	            	}
	                
				}
			});
	    	
	    	// Selects the third judgment choice; the A and B buttons are repainted as unselected.
	    	holder.rc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!statec.get(p)){
	            		statea.put(p, false);
	            		stateb.put(p, false);
	            		statec.put(p, true);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image_judgment[0]);
	            		h.rb.setBackgroundResource(image_judgment[1]);
	            	}
				}
			});
			break;
		case 1://单选
			// Same binding as a judgment row, with four options and the standard answer shown
			// unchanged.
			String answer1_1="题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"+qInfo.problemSolutions;
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);
			holder.rd.setTag(position);
			holder.ra.setTag(R.id.tag_first,holder);
			holder.rb.setTag(R.id.tag_first,holder);
			holder.rc.setTag(R.id.tag_first,holder);
			holder.rd.setTag(R.id.tag_first,holder);
			if(statea.get(position)){
				holder.ra.setBackgroundResource(image_down[0]);
			}else{
				holder.ra.setBackgroundResource(image[0]);
			}
			if(stateb.get(position)){
				holder.rb.setBackgroundResource(image_down[1]);
			}else{
				holder.rb.setBackgroundResource(image[1]);
			}
			if(statec.get(position)){
				holder.rc.setBackgroundResource(image_down[2]);
			}else{
				holder.rc.setBackgroundResource(image[2]);
			}
			if(stated.get(position)){
				holder.rd.setBackgroundResource(image_down[3]);
			}else{
				holder.rd.setBackgroundResource(image[3]);
			}
			
			if(submit.equals("2")){
				holder.ra.setEnabled(false);
		    	holder.rb.setEnabled(false);
		    	holder.rc.setEnabled(false);
		    	holder.rd.setEnabled(false);
		    	holder.sanswer.setVisibility(View.VISIBLE);
		    	holder.prompt.setVisibility(View.VISIBLE);
		    	holder.comments.setVisibility(View.VISIBLE);
		    	holder.scoretv.setVisibility(View.VISIBLE);
		    	String str = qInfo.prompt;
		    	if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    	    	TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    	    	tt1.start();
		    	    	TextSetHtmlUtils.setHtml(context, answer1_1, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    		TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    		tt1.start();
		    		TextSetHtmlUtils.setHtml(context, answer1_1, holder.comments);
		    	}
			}else if(mIsAuto==AUTO_SHOW){
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	TextSetHtmlUtils.setHtml(context, answer1_1, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		TextSetHtmlUtils.setHtml(context, answer1_1, holder.comments);
		    	}
			}else{
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			String title1="";
			
			title1=qInfo.num+"."+qInfo.title+"("+qInfo.standardScores+"分)";
			
			TextSetHtmlUtils.setHtml(context, title1, holder.title);
			if(titleMap.get(position+",2")!=null){
	    		holder.content.setText(titleMap.get(position+",2"));
	    	}else{
	    		TextTask tt=new TextTask(holder.content, qInfo.content, getter,position+",2",handler.obtainMessage(12),myTag);
				tt.start();
	    	}
			
			// Each option click makes its letter the only selection, records the question and
			// repaints all four buttons, so exactly one selected image stays.
			holder.ra.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!statea.get(p)){
	            		statea.put(p, true);
	            		stateb.put(p, false);
	            		statec.put(p, false);
	            		stated.put(p, false);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image_down[0]);
	            		h.rb.setBackgroundResource(image[1]);
	            		h.rc.setBackgroundResource(image[2]);
	            		h.rd.setBackgroundResource(image[3]);
	            	}
	                
				}
			});
	    	
	    	holder.rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!stateb.get(p)){
	            		statea.put(p, false);
	            		stateb.put(p, true);
	            		statec.put(p, false);
	            		stated.put(p, false);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image[0]);
	            		h.rb.setBackgroundResource(image_down[1]);
	            		h.rc.setBackgroundResource(image[2]);
	            		h.rd.setBackgroundResource(image[3]);
	            	}
	                
				}
			});
	    	
	    	holder.rc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!statec.get(p)){
	            		statea.put(p, false);
	            		stateb.put(p, false);
	            		statec.put(p, true);
	            		stated.put(p, false);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image[0]);
	            		h.rb.setBackgroundResource(image[1]);
	            		h.rc.setBackgroundResource(image_down[2]);
	            		h.rd.setBackgroundResource(image[3]);
	            	}
				}
			});
	    	
	    	holder.rd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
	            	if(!stated.get(p)){
	            		statea.put(p, false);
	            		stateb.put(p, false);
	            		statec.put(p, false);
	            		stated.put(p, true);
	            		getStr(qList.get(p).id);
	            		h.ra.setBackgroundResource(image[0]);
	            		h.rb.setBackgroundResource(image[1]);
	            		h.rc.setBackgroundResource(image[2]);
	            		h.rd.setBackgroundResource(image_down[3]);
	            	}
				}
			});
			break;
		case 2://多选
			// Checkbox state comes from the maps on every bind so recycled rows show this
			// position's choices.
			String answer1_2="题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"+qInfo.problemSolutions;
			holder.ca.setTag(position);
			holder.cb.setTag(position);
			holder.cc.setTag(position);
			holder.cd.setTag(position);
			holder.ca.setChecked(statea.get(position));
			holder.cb.setChecked(stateb.get(position));
			holder.cc.setChecked(statec.get(position));
			holder.cd.setChecked(stated.get(position));
			String title1_2="";
			
			title1_2=qInfo.num+"."+qInfo.title+"("+qInfo.standardScores+"分)";
			TextSetHtmlUtils.setHtml(context, title1_2, holder.title);
			if(titleMap.get(position+",2")!=null){
	    		holder.content.setText(titleMap.get(position+",2"));
	    	}else{
	    		TextTask tt=new TextTask(holder.content, qInfo.content, getter,position+",2",handler.obtainMessage(12),myTag);
				tt.start();
	    	}
			if(submit.equals("2")){
				holder.ca.setEnabled(false);
		    	holder.cb.setEnabled(false);
		    	holder.cc.setEnabled(false);
		    	holder.cd.setEnabled(false);
		    	holder.sanswer.setVisibility(View.VISIBLE);
		    	holder.comments.setVisibility(View.VISIBLE);
		    	
		    	if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    	    	TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    	    	tt1.start();
		    	    	TextSetHtmlUtils.setHtml(context, answer1_2, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    		TextTask tt1=new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+qInfo.prompt, getter);
		    		tt1.start();
			    	TextSetHtmlUtils.setHtml(context, answer1_2, holder.comments);
		    	}
			}else if(mIsAuto==AUTO_SHOW){
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	TextSetHtmlUtils.setHtml(context, answer1_2, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		TextSetHtmlUtils.setHtml(context, answer1_2, holder.comments);
		    	}
			}else{
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}

			// Each checkbox flips its own flag and records the question as changed, even when
			// unchecking back to the original state.
			holder.ca.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	if(!statea.get(p)){
	            		statea.put(p, true);
	            	}else{
	            		statea.put(p, false);
	            	}
	            	getStr(qList.get(p).id);
				}
			});
			
			holder.cb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	if(!stateb.get(p)){
	            		stateb.put(p, true);
	            	}else{
	            		stateb.put(p, false);
	            	}
	            	getStr(qList.get(p).id);
				}
			});
			
			holder.cc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	if(!statec.get(p)){
	            		statec.put(p, true);
	            	}else{
	            		statec.put(p, false);
	            	}
	            	getStr(qList.get(p).id);
				}
			});
			
			holder.cd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
	            	if(!stated.get(p)){
	            		stated.put(p, true);
	            	}else{
	            		stated.put(p, false);
	            	}
	            	getStr(qList.get(p).id);
				}
			});
			break;
		default:
			// Open-answer row: text plus an optional attachment, with a toolbar of capture
			// buttons.
			String answer1_0="题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"+qInfo.problemSolutions;
			// media and wb carry the holder; the capture buttons carry position plus holder so
			// listeners can update this row.
			holder.media.setTag(holder);
			holder.wb.setTag(holder);
			holder.et.setTag(position);
			holder.photograph.setTag(position);
			holder.photograph.setTag(R.id.tag_first,holder);
			holder.drawingboard.setTag(position);
			holder.drawingboard.setTag(R.id.tag_first,holder);
			holder.sound_recording.setTag(position);
			holder.sound_recording.setTag(R.id.tag_first,holder);
			holder.video.setTag(position);
			holder.video.setTag(R.id.tag_first,holder);
			holder.pic.setTag(position);
			holder.work.setTag(position);
			holder.work.setTag(R.id.tag_first,holder);
			holder.btn1.setTag(position);
			holder.btn1.setTag(R.id.tag_first,holder);
			holder.ivOK.setTag(position);
			holder.ivOK.setTag(R.id.tag_first,holder);
			// For open-answer rows statea is the toolbar expanded flag; collapsing also hides the
			// attachment preview and its remove button.
			if(statea.get(position)){
				holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
				holder.photograph.setVisibility(View.VISIBLE);
				holder.sound_recording.setVisibility(View.VISIBLE);
				holder.video.setVisibility(View.VISIBLE);
				holder.work.setVisibility(View.VISIBLE);
				holder.drawingboard.setVisibility(View.VISIBLE);
			}else{
				holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
				holder.photograph.setVisibility(View.GONE);
				holder.sound_recording.setVisibility(View.GONE);
				holder.video.setVisibility(View.GONE);
				holder.work.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
				holder.ivOK.setVisibility(View.GONE);
				holder.drawingboard.setVisibility(View.GONE);
			}
			//判断当前题目中是否有图片
			List<String> arrayList=HtmlUtils.getImgStr(qList.get(position).title);
			// The drawing-board button is only useful with an image to draw on.
			if(arrayList.size()==0){
				holder.drawingboard.setVisibility(View.GONE);
			}
			// Submitted: capture buttons and text are disabled, the toolbar toggle is hidden, and
			// the answer parts are shown.
			if(submit.equals("2")){
				holder.ivOK.setVisibility(View.GONE);
				holder.btn1.setVisibility(View.GONE);
				holder.photograph.setEnabled(false);
		    	holder.sound_recording.setEnabled(false);
		    	holder.video.setEnabled(false);
		    	holder.work.setEnabled(false);
		    	holder.et.setEnabled(false);
		    	holder.sanswer.setVisibility(View.VISIBLE);
		    	holder.prompt.setVisibility(View.VISIBLE);
		    	holder.comments.setVisibility(View.VISIBLE);
		    	holder.scoretv.setVisibility(View.VISIBLE);
		    	String str = qInfo.prompt;
		    	if(str==null){
		    		str = "";
		    	}
		    	Log.d("tag", "classType============"+classType+"=====isShowAnswer==="+isShowAnswer);
		    	if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    	    	TextTask tt1 =new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+str, getter);
		    	    	tt1.start();
		    	    	TextSetHtmlUtils.setHtml(context, answer1_0, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		holder.scoretv.setText("得        分:  "+qInfo.scores+"分");
		    		TextTask tt1 =new TextTask(holder.prompt, "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"+str, getter);
		    		tt1.start();
		    		TextSetHtmlUtils.setHtml(context, answer1_0, holder.comments);
		    	}
			}else if(mIsAuto==AUTO_SHOW){
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if(Keys.isnanhe && "2".equals(classType)){
		    	    if(isShowAnswer){
		    	    	TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    	    	TextSetHtmlUtils.setHtml(context, answer1_0, holder.comments);
		    	    	
		    	    }
		    	}else{
		    		TextSetHtmlUtils.setHtml(context, "正确答案:&nbsp;&nbsp;"+qInfo.standardanswer, holder.sanswer);
		    		TextSetHtmlUtils.setHtml(context, answer1_0, holder.comments);
		    	}
			}else{
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			// The title is rendered in a WebView unless cached under "position,1"; 0.5 border
			// widths become 1.0, so "border-top:0.5px" becomes "border-top:1.0px".
			if(titleMap.get(position+",1")!=null){
	    		holder.title.setText(titleMap.get(position+",1"));
	    	}else{
	    		String title_1 = qInfo.title.replace("border-right:0.5", "border-right:1.0")
	    				.replace("border-top:0.5", "border-top:1.0")
	    				.replace("border-left:0.5", "border-left:1.0")
	    				.replace("border-bottom:0.5", "border-bottom:1.0");
	    		holder.wb.loadDataWithBaseURL(null,qInfo.num+"."+title_1+"("+qInfo.standardScores+"分)", "text/html", "utf-8", null);
	    	}
			
			if(titleMap.get(position+",2")!=null){
	    		holder.content.setText(titleMap.get(position+",2"));
	    	}else{
	    		TextTask tt=new TextTask(holder.content, qInfo.content, getter,position+",2",handler.obtainMessage(12),myTag);
				tt.start();
	    	}
			
			// The stored answer is copied in only when no text is kept for this position, so typed
			// text survives rebinding.
			if(CommonUtil.isBlank(stateet.get(position))){
				stateet.put(position,qInfo.answer);
			}
			// Marks whether filling the EditText below will look like an edit; see the text
			// watcher.
			if(CommonUtil.isBlank(qInfo.answer)){
				stateettype.put(position, 0);
			}else{
				stateettype.put(position, 1);
			}
			
			// Filling the EditText fires the text watcher, which reads stateettype.
			TextTask tt1=new TextTask(holder.et, stateet.get(position), getter);
			tt1.start();
			// A recycled view may still show another row's attachment or progress, so everything
			// is reset before deciding.
			holder.bar1.setVisibility(View.GONE);
			holder.barText1.setVisibility(View.GONE);
			holder.barText1.setText("");
			holder.pic.setImageDrawable(null);
			holder.pic.setBackgroundDrawable(null);
			// No attachment known for this position yet: either a download is already running or
			// one is started from the stored answer.
			if(CommonUtil.isBlank(key.get(position))){
				if(null != stateDown.get(position) && stateDown.get(position)){
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.bar1.setVisibility(View.VISIBLE);
					holder.barText1.setVisibility(View.VISIBLE);
					holder.barText1.setText(stateDownValue.get(position));
				}else{
					// A non-numeric answerType stays 0, which falls into the default case and
					// hides the attachment.
					int answerType=0;
					try {
						answerType=Integer.valueOf(qInfo.answerType);
					} catch (Exception e) {
					}
					String path="";
					int is_ftp=2;
					String path2="";
					//判断智能平台还是传统平台
					if(Const.logined && !CommonUtil.isBlank(qInfo.upFileName)){
						path=qInfo.upFileName;//智能
						is_ftp=2;
					}else{
						path="";
						is_ftp=1;
					}
					
					//判断Html里的图片
					if(!CommonUtil.isBlank(qInfo.filePath)){
						path2=qInfo.filePath;
					}else if(!CommonUtil.isBlank(qInfo.transformFilePath)){
						path2=qInfo.transformFilePath;
					}else{
						path2="";
					}
					
					if(!CommonUtil.isBlank(path2) && is_ftp==1){
						path=path2;
					}
					
					//传统平台上传数据，没有upFileName数据
					if(CommonUtil.isBlank(path2) && !CommonUtil.isBlank(qInfo.upFileName) && answerType>0){
						path=qInfo.upFileName;//智能
						is_ftp=2;
					}

					CommonUtil.log(HwInterAdapter.class, "getView："+answerType);
					// answerType 1 is a picture, 2 a video and 3 a recording; each shows the
					// progress widgets at "0%", clears the key and marks the download running
					// before down is called.
					switch (answerType) {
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
						CommonUtil.log(HwInterAdapter.class, "照片1");
						down(path, 1, position,is_ftp,path2,holder);
						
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
						CommonUtil.log(HwInterAdapter.class, "视频2");
						down(path, 2, position,is_ftp,path2,holder);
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
						CommonUtil.log(HwInterAdapter.class, "录音3");
						down(path, 3, position,is_ftp,path2,holder);
						break;
					default:
						holder.pic.setVisibility(View.GONE);
						holder.ivOK.setVisibility(View.GONE);
						holder.bar1.setVisibility(View.GONE);
						holder.barText1.setVisibility(View.GONE);
						break;
					}
					
				}
			}else{
				// The key's last two characters ",k" give the kind and are cut off to get the
				// path: "/x/y.mp4,2" shows a 200x200 thumbnail of "/x/y.mp4" with a play icon.
				String keyValue=key.get(position);
				if(keyValue.endsWith(",1")){
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(keyValue.substring(0,keyValue.length()-2))));
				}else if(keyValue.endsWith(",2")){
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap bitmap= ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(keyValue.substring(0, keyValue.length()-2), Images.Thumbnails.MINI_KIND),200, 200);
					holder.pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
					holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				}else if(keyValue.endsWith(",3")){
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.pic.setBackgroundResource(R.drawable.ic_launcher);
				}
			}
			
			// Stores the question under request code 300 in Const.numMap; info.key 1 matches
			// setView's photo case, where the result is applied.
			holder.photograph.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mholder=(ViewHolder) v.getTag(R.id.tag_first);
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info=new PictureInfo();
					info.id=Integer.valueOf(qList.get(p).id);
					info.key=1;
					info.position=p;
					Const.numMap.put(300, info);
					mpPicturesUtil.doPickPhotoAction(300);
				}
			});
			
			// Recording uses request code 200 and info.key 5, which setView treats as a recording.
			holder.sound_recording.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mholder=(ViewHolder) v.getTag(R.id.tag_first);
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info=new PictureInfo();
					info.id=Integer.valueOf(qList.get(p).id);
					info.key=5;
					info.position=p;
					Const.numMap.put(200, info);
					Intent intent=new Intent(context,WzzyLuYinActivity.class);
					intent.putExtra("id", info.id);
					context.startActivityForResult(intent, 200);
				}
			});
			
			// Video uses request code 100 and info.key 3.
			holder.video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mholder=(ViewHolder) v.getTag(R.id.tag_first);
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info=new PictureInfo();
					info.id=Integer.valueOf(qList.get(p).id);
					info.key=3;
					info.position=p;
					Const.numMap.put(100, info);
					mpPicturesUtil.getVideo(100);
				}
			});
			
			// Opens the attachment: kinds 2 and 3 go to the player and kind 1 to the picture
			// viewer. A path containing a comma splits into more than two parts and nothing opens.
			holder.pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					if(!CommonUtil.isBlank(key.get(p))){
						String[] pic=key.get(p).split(",");
						if(pic.length==2){
							if(pic[1].equals("2") || pic[1].equals("3")){
								CommonUtil.video(pic[0], context,1);
							}else{
								if(pic[1].equals("1")){
									CommonUtil.pic(pic[0], context);
								}
							}
						}
					}
				}
			});
			
			// Opens the paint screen for this question with request code 0.
			holder.work.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mholder=(ViewHolder) v.getTag(R.id.tag_first);
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					Intent intent=new Intent(context, PaintActivity.class);
					intent.putExtra("id", qList.get(p).id);
					intent.putExtra("position", p);
					intent.putExtra("key", 2);
					context.startActivityForResult(intent, 0);
				}
			});
			
			// Passes the first image found in the title; the button is hidden when the title has
			// no image.
			holder.drawingboard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mholder=(ViewHolder) v.getTag(R.id.tag_first);
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					Intent intent=new Intent(context, ImageActivity.class);
					intent.putExtra("id", qList.get(p).id);
					intent.putExtra("position", p);
					intent.putExtra("key", 2);
					List<String> arrayList=HtmlUtils.getImgStr(qList.get(p).title);
					intent.putExtra("path", arrayList.get(0));
					context.startActivityForResult(intent, 0);
				}
			});
			
			// Toggles the toolbar and stores the new state in statea; the drawing-board button
			// reappears only when the title contains an image.
			holder.btn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
					if(!statea.get(p)){
						h.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
						h.photograph.setVisibility(View.VISIBLE);
						h.sound_recording.setVisibility(View.VISIBLE);
						h.video.setVisibility(View.VISIBLE);
						h.work.setVisibility(View.VISIBLE);
						if(HtmlUtils.getImgStr(qList.get(p).title).size()>0){
							h.drawingboard.setVisibility(View.VISIBLE);
						}
						statea.put(p, true);
					}else{
						h.btn1.setBackgroundResource(R.drawable.ic_option_expand);
						h.photograph.setVisibility(View.GONE);
						h.sound_recording.setVisibility(View.GONE);
						h.video.setVisibility(View.GONE);
						h.work.setVisibility(View.GONE);
						h.drawingboard.setVisibility(View.GONE);
						statea.put(p, false);
					} 
				}
			});
			
			holder.ivOK.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder h=(ViewHolder) v.getTag(R.id.tag_first);
					h.pic.setVisibility(View.GONE);
					h.ivOK.setVisibility(View.GONE);
					h.bar1.setVisibility(View.GONE);
					h.barText1.setVisibility(View.GONE);
					h.barText1.setText("");
					// Removing the key and the saved answer type clears the attachment. The question
					// is still recorded as changed so the removal is sent.
					key.remove(p);
					keyName.put(p, "");
					// With the key gone and answerType "0", a later bind hides the attachment
					// instead of downloading it again.
					qList.get(p).answerType="0";
					getStr(qList.get(p).id);
				}
			});
			
			// Opens the answer image from filePath when it is not an empty string.
			holder.prompt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonUtil.LogD("tag", "图片答案路径是============="+qInfo.filePath);
					if(!"".equals(qInfo.filePath)){
						CommonUtil.pic(qInfo.filePath, context,"1");
					}
				}
			});
			
			// Tapping the answer area moves focus into the text field.
			holder.media.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder h=(ViewHolder) v.getTag();
					h.et.setFocusable(true);
					h.et.requestFocus();
				}
			});
			
			break;
		}
		return convertView;
	}
	
	// Applies a capture result to the row of the last pressed capture button and does nothing if
	// none was pressed. info.key selects the source: 1 photo file under FileUtil.getPath(), 2
	// gallery, 3 video, 4 camera video, 5 recording. Each case stores "path,kind" with kind 1, 2
	// or 3 and records the question as changed.
	public void setView(PictureInfo info){
		if(mholder==null){
			return;
		}
		mholder.pic.setVisibility(View.VISIBLE);
		mholder.ivOK.setVisibility(View.VISIBLE);
		getStr(qList.get(info.position).id);
		String path="";
		switch (info.key) {
		case 1://拍照
			// The photo is compressed first, and the returned path becomes the attachment.
			path=CommonUtil.compressPic(new File(FileUtil.getPath(),info.url).getAbsolutePath());
			key.put(info.position, path+",1");
			keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
			mholder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(path)));
			break;
	    case 2://从相册
	    	path=CommonUtil.compressPic(info.url);
			key.put(info.position, path+",1");
			keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
			mholder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(path)));
	    	break;
	    case 3://视频
	    	Bitmap bitmap= ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(info.url, Images.Thumbnails.MINI_KIND),200, 200);
	    	// The value FileUtil.getExtensionName returns for the URL is stored as the attachment
	    	// path.
	    	path=FileUtil.getExtensionName(info.url);
	    	key.put(info.position, path+",2");
	    	keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
	    	mholder.pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
	    	mholder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
	    	break;
	    case 4://摄像
	    	Bitmap bitmap2= ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(info.url, Images.Thumbnails.MINI_KIND),200, 200);
	    	path=FileUtil.getExtensionName(info.url);
	    	key.put(info.position, path+",2");
	    	keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
	    	mholder.pic.setBackgroundDrawable(new BitmapDrawable(bitmap2));
	    	mholder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
	    	break;
	    case 5://录音
	    	path=FileUtil.getExtensionName(info.url);
	    	key.put(info.position, path+",3");
	    	keyName.put(info.position, path.substring(path.lastIndexOf("/")+1));
	    	mholder.pic.setBackgroundResource(R.drawable.ic_launcher);
	    	break;
		}
	}
	
	// Dialog callbacks: submit continues with the incomplete answers, and the other buttons report
	// "not submitted" with false as the second argument.
	private class ChangeListener implements DialogOnClickListener {
		public void cancel(DialogInterface dialog) {
			dialog.dismiss();
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(false, false, "");
			}
		}

		@Override
		public void submit(DialogInterface dialog) {
			dialog.dismiss();
			submitData();
		}
		
		@Override
		public void end(DialogInterface dialog) {
			dialog.dismiss();
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(false, false, "");
			}
		}
		
		@Override
		public void end1(DialogInterface dialog) {
			dialog.dismiss();
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(false, false, "");
			}
		}

	}
	
	// The dialog cannot be dismissed by back or outside touch, and it is shown only while the
	// activity is not finishing.
	private void getDialog(String str) {
		ChangeListener listener=new ChangeListener();
		cd = new MyDialog(context, R.style.myDialogTheme, str,type, listener);
		cd.setCancelable(false);
		if(!context.isFinishing()){
			cd.show();
		}
	}
	
	// Text answers containing emoji stop the whole upload with a message. Otherwise every
	// AnswerItem1 (placeholders for unchanged questions included) goes as JSON to the save-all
	// endpoint, and the reply arrives in handler message 1.
	private void uploadData() {
		for(AnswerItem1 info1:list){
			if(CommonUtil.filterEmoji(info1.answer)){
				if(mISubmitResult!=null){
		            mISubmitResult.submitRespond(false, true, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
		        }
				return;
			}
		}
		ProgressUtil.show(context, "");
		LogUtil.saveTests("课上，作业云端提交");
		AnswerHttp info=new AnswerHttp();
		info.accounts=Const.accounts;
		info.name=Const.username;
		info.hwid=hwid;
		info.classid=Const.classid+"";
		info.info=list;
		String json=CommonUtil.gson.toJson(info);
		ClientParams params=new ClientParams();
		params.url="/course/clientinterface/saveAllAnswerAsText.action";
		params.map.put("json", json);
		params.schoolUrl=Const.schoolUrl;
		params.key=1;
		params.http_grammar="UTF-8";
		HttpMultipartPost task=new HttpMultipartPost(handler.obtainMessage(1), params, ResponseBody.class, null);
		task.execution();
	}
	
	// Builds one file-upload request per collected attachment with question id, account, kind and
	// file name, then broadcasts the list; does nothing when no file was collected.
	public void uploadHttpFile(){
		if(listHttpFile.size()==0){
			return;
		}
		List<ClientParams> list=new ArrayList<ClientParams>();
		for(int i=0;i<listHttpFile.size();i++){
			ClientParams params=new ClientParams();
			params.url="/course/clientinterface/saveAnswerAsFile.action";
			params.map.put("quesionId", listHttpFile.get(i).id);
			params.map.put("accounts", Const.accounts);
			params.map.put("userName", Const.username);
			params.map.put("type", listHttpFile.get(i).type);
			params.map.put("upFileName", listHttpFile.get(i).filename);
			ThreadImage list1=new ThreadImage();
			list1.filePath=listHttpFile.get(i).url;
			list1.name=listHttpFile.get(i).filename;
			params.list=list1;
			params.schoolUrl=Const.schoolUrl;
			list.add(params);
		}
		answer(list);
	}
	
	// Rebuilds all payloads from the maps. Unchanged questions are only checked for completeness
	// and sent as empty placeholders; changed ones get full answers and are written back into
	// qList and relist. With isGo false it stops there. Otherwise it reports when nothing was
	// answered, asks via dialog when something is incomplete, and submits directly when everything
	// is done.
	public void isSubmit(boolean isGo){
		LogUtil.saveTests("课上，作业点击提交，开始检测是否全部做完");
		type=1;
		list.clear();
		itemList.clear();
		fileList.clear();
		listHttpFile.clear();
		// An exception ends collection at that question, and nothing is submitted.
		try {
			for(int i=0;i<qList.size();i++){
				if(qList.get(i).type==-1){
					continue;
				}
				// Questions never touched are checked from map state alone, since their answers
				// are presumably already stored.
				if(!str.contains(","+qList.get(i).id+",")){
					switch (qList.get(i).type) {
					case 4://判断题
						if(!statea.get(i)&&!stateb.get(i)&&!statec.get(i)){
							type=0;
						}
						break;
					case 1://单选
						if(!statea.get(i)&&!stateb.get(i)&&!statec.get(i)&&!stated.get(i)){
							type=0;
						}
						break;
					case 2://多选
						StringBuffer buffer=new StringBuffer();
						if(statea.get(i)){
							buffer.append("A");
						}
						if(stateb.get(i)){
							buffer.append("B");
						}
						if(statec.get(i)){
							buffer.append("C");
						}
						if(stated.get(i)){
							buffer.append("D");
						}
						if(CommonUtil.isBlank(buffer.toString())){
							type=0;
						}
						break;
					default://图片、视频、录音
						//判断是否都没选择
						if(CommonUtil.isBlank(key.get(i))&&CommonUtil.isBlank(stateet.get(i))){
							type=0;
						}
						break;
					}
					// Placeholder entry carries only the id and filetype "0", no answer.
					AnswerItem1 info1=new AnswerItem1();
					info1.questionid=qList.get(i).id;
					info1.filetype="0";
					list.add(info1);
					continue;
				}
				// info drives write-back and file uploads, info2 goes into the socket message and
				// info1 into the HTTP JSON.
				AnswerInfo info=new AnswerInfo();
				info.position=i;
				info.id=qList.get(i).id;
				info.stype=qList.get(i).type;
				AnswerItem info2=new AnswerItem();
				AnswerItem1 info1=new AnswerItem1();
				info2.questionid=Integer.valueOf(qList.get(i).id);
				info1.questionid=qList.get(i).id;
				switch (qList.get(i).type) {
				case 4://判断题
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					if(statea.get(i)){
						// Matches the standard answer's form: a "1"/"0" standard gets "1",
						// otherwise the word "正确".
						if("1".equals(qList.get(i).standardanswer)||"0".equals(qList.get(i).standardanswer)){
							info.answer="1";
							info1.answer="1";
							info2.answer="1";
						}else{
							info.answer="正确";
							info1.answer="正确";
							info2.answer="正确";
						}
						list.add(info1);
						itemList.add(info2);
					}else if(stateb.get(i)){
						if("1".equals(qList.get(i).standardanswer)||"0".equals(qList.get(i).standardanswer)){
							info.answer="0";
							info1.answer="0";
							info2.answer="0";
						}else{
							info.answer="错误";
							info1.answer="错误";
							info2.answer="错误";
						}
						list.add(info1);
						itemList.add(info2);
					}else if(statec.get(i)){
						// The third judgment choice is always sent as the word "可能".
						info.answer="可能";
						info1.answer="可能";
						list.add(info1);
						info2.answer="可能";
						itemList.add(info2);
					}else{
						type=0;
					}
					break;
				case 1://单选
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					if(statea.get(i)){
						info.answer="A";
						info2.answer="A";
						info1.answer="A";
						itemList.add(info2);
						list.add(info1);
					}else if(stateb.get(i)){
						info.answer="B";
						info2.answer="B";
						info1.answer="B";
						itemList.add(info2);
						list.add(info1);
					}else if(statec.get(i)){
						info.answer="C";
						info2.answer="C";
						info1.answer="C";
						itemList.add(info2);
						list.add(info1);
					}else if(stated.get(i)){
						info.answer="D";
						info2.answer="D";
						info1.answer="D";
						itemList.add(info2);
						list.add(info1);
					}else{
						type=0;
					}
					break;
				case 2://多选
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					StringBuffer buffer=new StringBuffer();
					if(statea.get(i)){
						buffer.append("A");
					}
					if(stateb.get(i)){
						buffer.append("B");
					}
					if(statec.get(i)){
						buffer.append("C");
					}
					if(stated.get(i)){
						buffer.append("D");
					}
					if(CommonUtil.isBlank(buffer.toString())){
						type=0;
					}else{
						info.answer=buffer.toString();
						info2.answer=buffer.toString();
						itemList.add(info2);
						info1.answer=buffer.toString();
						list.add(info1);
					}
					break;
				// Text only gives filetype 0. With an attachment the kind from the key becomes the
				// filetype and the text, if any, goes along. Newlines become <br>: "a\nb" is sent
				// as "a<br>b".
				default://图片、视频、录音
					//判断是否都没选择
					if(CommonUtil.isBlank(key.get(i))){
						if(CommonUtil.isBlank(stateet.get(i))){
							type=0;
						}else{
							info.type="0";
							info.answer=stateet.get(i).replace("\n", "<br>");
							info2.filetype=0;
							info2.answer=stateet.get(i).replace("\n", "<br>");
							info1.filetype="0";
							info1.answer=stateet.get(i).replace("\n", "<br>");
							itemList.add(info2);
							list.add(info1);
						}
					}else{
						if(!CommonUtil.isBlank(stateet.get(i))){
							info.answer=stateet.get(i).replace("\n", "<br>");
							info2.answer=stateet.get(i).replace("\n", "<br>");
							info1.answer=stateet.get(i).replace("\n", "<br>");
						}
						// Key is "path,kind", so s[0] is the local file and s[1] the kind.
						String s[]=key.get(i).split(",");
						info.type=s[1];
						info.url=s[0];
						info.filename=keyName.get(i);
						listHttpFile.add(info);
						
						info2.filetype=Integer.valueOf(s[1]);
						info2.filename=keyName.get(i);
					
						info1.filetype=s[1];
						info1.filename=keyName.get(i);
						list.add(info1);
						itemList.add(info2);
						ThreadImage fileInfo=new ThreadImage();
						fileInfo.filePath=s[0];
						fileInfo.name=info2.filename;
						fileList.add(fileInfo);
					}
					break;
				}
				// Writes the answer back into the flat row and, through i and j, into the grouped
				// list returned by getList.
				qList.get(i).answerType=info.type;
				qList.get(i).answer=info.answer;
				qList.get(i).upFileName=info.filename;
				int i2 = qList.get(i).i;
				int j = qList.get(i).j;
				relist.get(i2).questionlist.get(j).answerType = info.type;
				relist.get(i2).questionlist.get(j).answer = info.answer;
				relist.get(i2).questionlist.get(j).upFileName = info.filename;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(isGo && mISubmitResult!=null){
				mISubmitResult.submitRespond(false, true, "");
			}
			return;
		}
		if(!isGo){
			return;
		}
		// Empty means no changed question produced an answer, so there is nothing to send.
		if(itemList.size()==0){
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(false, true, "没有可提交的作业");
			}
			return;
		}
		if(type!=0){
			submitData();
		}else{
			getDialog(title);
			LogUtil.saveTests("课上，作业检测完成，有未完成题目title="+title);
		}
		
	}
	// Collects exactly like isSubmit, but after collection it skips the empty and incomplete
	// checks and submits whenever the row list is not empty.
	public void isQZSubmit(boolean isGo){
		LogUtil.saveTests("课上，作业点击提交，开始检测是否全部做完");
		type=1;
		list.clear();
		itemList.clear();
		fileList.clear();
		listHttpFile.clear();
		try {
			for(int i=0;i<qList.size();i++){
				if(qList.get(i).type==-1){
					continue;
				}
				if(!str.contains(","+qList.get(i).id+",")){
					switch (qList.get(i).type) {
					case 4://判断题
						if(!statea.get(i)&&!stateb.get(i)&&!statec.get(i)){
							type=0;
						}
						break;
					case 1://单选
						if(!statea.get(i)&&!stateb.get(i)&&!statec.get(i)&&!stated.get(i)){
							type=0;
						}
						break;
					case 2://多选
						StringBuffer buffer=new StringBuffer();
						if(statea.get(i)){
							buffer.append("A");
						}
						if(stateb.get(i)){
							buffer.append("B");
						}
						if(statec.get(i)){
							buffer.append("C");
						}
						if(stated.get(i)){
							buffer.append("D");
						}
						if(CommonUtil.isBlank(buffer.toString())){
							type=0;
						}
						break;
					default://图片、视频、录音
						//判断是否都没选择
						if(CommonUtil.isBlank(key.get(i))&&CommonUtil.isBlank(stateet.get(i))){
							type=0;
						}
						break;
					}
					AnswerItem1 info1=new AnswerItem1();
					info1.questionid=qList.get(i).id;
					info1.filetype="0";
					list.add(info1);
					continue;
				}
				AnswerInfo info=new AnswerInfo();
				info.position=i;
				info.id=qList.get(i).id;
				info.stype=qList.get(i).type;
				AnswerItem info2=new AnswerItem();
				AnswerItem1 info1=new AnswerItem1();
				info2.questionid=Integer.valueOf(qList.get(i).id);
				info1.questionid=qList.get(i).id;
				switch (qList.get(i).type) {
				case 4://判断题
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					if(statea.get(i)){
						if("1".equals(qList.get(i).standardanswer)||"0".equals(qList.get(i).standardanswer)){
							info.answer="1";
							info1.answer="1";
							info2.answer="1";
						}else{
							info.answer="正确";
							info1.answer="正确";
							info2.answer="正确";
						}
						list.add(info1);
						itemList.add(info2);
					}else if(stateb.get(i)){
						if("1".equals(qList.get(i).standardanswer)||"0".equals(qList.get(i).standardanswer)){
							info.answer="0";
							info1.answer="0";
							info2.answer="0";
						}else{
							info.answer="错误";
							info1.answer="错误";
							info2.answer="错误";
						}
						list.add(info1);
						itemList.add(info2);
					}else if(statec.get(i)){
						info.answer="可能";
						info1.answer="可能";
						list.add(info1);
						info2.answer="可能";
						itemList.add(info2);
					}else{
						type=0;
					}
					break;
				case 1://单选
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					if(statea.get(i)){
						info.answer="A";
						info2.answer="A";
						info1.answer="A";
						itemList.add(info2);
						list.add(info1);
					}else if(stateb.get(i)){
						info.answer="B";
						info2.answer="B";
						info1.answer="B";
						itemList.add(info2);
						list.add(info1);
					}else if(statec.get(i)){
						info.answer="C";
						info2.answer="C";
						info1.answer="C";
						itemList.add(info2);
						list.add(info1);
					}else if(stated.get(i)){
						info.answer="D";
						info2.answer="D";
						info1.answer="D";
						itemList.add(info2);
						list.add(info1);
					}else{
						type=0;
					}
					break;
				case 2://多选
					info.type="0";
					info2.filetype=0;
					info1.filetype="0";
					StringBuffer buffer=new StringBuffer();
					if(statea.get(i)){
						buffer.append("A");
					}
					if(stateb.get(i)){
						buffer.append("B");
					}
					if(statec.get(i)){
						buffer.append("C");
					}
					if(stated.get(i)){
						buffer.append("D");
					}
					if(CommonUtil.isBlank(buffer.toString())){
						type=0;
					}else{
						info.answer=buffer.toString();
						info2.answer=buffer.toString();
						itemList.add(info2);
						info1.answer=buffer.toString();
						list.add(info1);
					}
					break;
				default://图片、视频、录音
					//判断是否都没选择
					if(CommonUtil.isBlank(key.get(i))){
						if(CommonUtil.isBlank(stateet.get(i))){
							type=0;
						}else{
							info.type="0";
							info.answer=stateet.get(i).replace("\n", "<br>");
							info2.filetype=0;
							info2.answer=stateet.get(i).replace("\n", "<br>");
							info1.filetype="0";
							info1.answer=stateet.get(i).replace("\n", "<br>");
							itemList.add(info2);
							list.add(info1);
						}
					}else{
						if(!CommonUtil.isBlank(stateet.get(i))){
							info.answer=stateet.get(i).replace("\n", "<br>");
							info2.answer=stateet.get(i).replace("\n", "<br>");
							info1.answer=stateet.get(i).replace("\n", "<br>");
						}
						String s[]=key.get(i).split(",");
						info.type=s[1];
						info.url=s[0];
						info.filename=keyName.get(i);
						listHttpFile.add(info);
						
						info2.filetype=Integer.valueOf(s[1]);
						info2.filename=keyName.get(i);
						
						info1.filetype=s[1];
						info1.filename=keyName.get(i);
						list.add(info1);
						itemList.add(info2);
						ThreadImage fileInfo=new ThreadImage();
						fileInfo.filePath=s[0];
						fileInfo.name=info2.filename;
						fileList.add(fileInfo);
					}
					break;
				}
				qList.get(i).answerType=info.type;
				qList.get(i).answer=info.answer;
				qList.get(i).upFileName=info.filename;
				int i2 = qList.get(i).i;
				int j = qList.get(i).j;
				relist.get(i2).questionlist.get(j).answerType = info.type;
				relist.get(i2).questionlist.get(j).answer = info.answer;
				relist.get(i2).questionlist.get(j).upFileName = info.filename;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(isGo && mISubmitResult!=null){
				mISubmitResult.submitRespond(false, true, "");
			}
			return;
		}
		if(!isGo){
			return;
		}
		if(qList != null && qList.size() != 0){
			submitData();
		}else{
			mISubmitResult.submitRespond(false, true, "没有可提交的作业");
		}
		
	}
	
	// Files are broadcast for upload first, then the text answers are posted; the HTTP reply is
	// handled in handler message 1.
	public void submitData(){
		//先FTP提交文件
		ftp();
		//提交答案
		uploadData();
		LogUtil.saveTests("课上，作业开始提交");
	}
	
	// Closes the incomplete-answer dialog if one was created.
	public void dis(){
		if(cd!=null){
			cd.cancel();
		}
	}
	
	// Broadcasts the collected answer items as JSON prefixed with "010" for the socket sender.
	private void answer(){
		Answer info=new Answer();
		info.accounts=Const.accounts;
		info.name=Const.username;
		info.hwid=hwid;
		info.info=itemList;
		String json=CommonUtil.gson.toJson(info);
		Intent intent=new Intent();
	    intent.setAction("action_activity_send_message");
	    intent.putExtra("intent_name_send_content", "010"+json);
	    context.sendBroadcast(intent);
	}
	
	private void ftp(){
		if(fileList.size()>0){
			LogUtil.saveTests("课上，作业有文件，开始FTP提交");
			uploadFtpFile();
		}
	}
	
	// Socket submit outcome: -1 reports failure; 1 marks the host activity submitted, refreshes it
	// and reports success; other values do nothing.
	public void keySocket(int ret){
		LogUtil.saveTests("课上答作业socket数据提交結果："+(ret==1));
		switch (ret) {
		case -1:
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(false, true, "");
			}
			break;
		case 1:
			CommonUtil.showToast(context, "提交成功");
			if(context instanceof HwA){
				((HwA) context).submit="2";
				((HwA) context).getHwXp();
			}
			if(context instanceof HomeWorkActivity){
				((HomeWorkActivity) context).submit="2";
				((HomeWorkActivity) context).getHwXp();
			}
			if(mISubmitResult!=null){
				mISubmitResult.submitRespond(true, true, "");
			}
			break;
		}
	}
	
	// Tracks edits in an open-answer text field, looking up the row through the view's position
	// tag.
	private class MyTextWathcer implements TextWatcher{

		View v;
		public MyTextWathcer(View v) {
			this.v=v;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Emoji only trigger a warning here; the text is still stored, and uploadData blocks
			// it later.
			if(CommonUtil.filterEmoji(s.toString().trim())){
				CommonUtil.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
			}
			int tag=Integer.valueOf(String.valueOf(v.getTag()));
			// Flag 0: a real edit, recorded when it differs from the kept text. Flag 1: this
			// change is the fill of the stored answer, so it is skipped and the flag reset. E.g.
			// stored "abc": the fill sets "abc" and is skipped; typing "abcd" differs and is
			// recorded.
			if(stateettype.get(tag)==0){
				if(stateet.get(tag)!=null &&
				  !stateet.get(tag).equals(s.toString().trim())){
					getStr(qList.get(tag).id);
				}
			}else{
				stateettype.put(tag, 0);
			}
			stateet.put(tag, s.toString().trim());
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
	
	// Gets an existing attachment for a row. A file already present locally under the same name is
	// used at once. Otherwise a logged-in session queues an FTP download, while without login
	// is_ftp 1 downloads path over HTTP and is_ftp 2 downloads path2 or hides the attachment when
	// path2 is blank.
	private void down(String path,final int key,final int position,final int is_ftp,final String path2,final ViewHolder holder){
		// Only the name part is matched locally: "/up/x.jpg" looks for "x.jpg".
		String str=path.substring(path.lastIndexOf("/")+1);

		String keypath=FileUtil.getFiles(str);
		if(!CommonUtil.isBlank(keypath)){
			// pic and vedio prepend FileUtil.getPath(), so only the name part of the found path is
			// passed.
			String str2=keypath.substring(keypath.lastIndexOf("/")+1);
			stateDown.put(position, false);
			stateDownValue.put(position, "");
			if(key!=1){
				vedio(str2, key, position, holder);
			}else{
				pic(str2, position, holder);
			}
			return;
		}
		if(Const.logined){
			FtpInfo info=new FtpInfo();
			info.s=path;
			info.s1=path2;
			info.key=key;
			info.position=position;
			info.arg2=is_ftp;
			ftpList.add(info);
			ftpHolder.add(holder);
			ftpDownload();
		}else if(is_ftp==1){
			//走传统
			download(path, key, position,holder);
		}else{
			//先判断是否有html附件信息
			if(CommonUtil.isBlank(path2)){
				holder.pic.setVisibility(View.GONE);
				holder.ivOK.setVisibility(View.GONE);
				holder.bar1.setVisibility(View.GONE);
				holder.barText1.setVisibility(View.GONE);
				stateDownValue.put(position, "");
				stateDown.put(position, false);
			}else{
				download(path2, key, position,holder);
			}
		}
	}
	
	// Starts an HTTP download task whose progress goes to the row's widgets and whose result comes
	// back through handler. Kinds are remapped: video 2 becomes 1, recording 3 becomes 2, picture
	// 1 becomes 3.
	private void download(String path,int key,int position,ViewHolder holder){
		Download2Task task=null;
		if(key!=1){
			task=new Download2Task(handler, path, position, holder.pic, holder.bar1, holder.barText1, key-1, 0);
			task.execute();
			threadMap.put(position, task);
		}else{
			task=new Download2Task(handler, path, position, holder.pic, holder.bar1, holder.barText1, 3, 0);
			task.execute();
			threadMap.put(position, task);
		}
	}
	
	// Turns a downloaded file name into the row's picture attachment: the key becomes
	// "dir/name,1", the preview is shown and progress is hidden.
	private void pic(String path,int position,ViewHolder holder){
		path=FileUtil.getPath()+"/"+path;
		key.put(position, path+",1");
		keyName.put(position, path.substring(path.lastIndexOf("/")+1));
		holder.pic.setBackgroundDrawable(new BitmapDrawable(PicUtil.compressPic(path)));
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}
	
	// Same for videos and recordings: kind 2 gets a 200x200 thumbnail with a play icon, any other
	// kind a generic icon.
	private void vedio(String path,int key,int position,final ViewHolder holder){
		path=FileUtil.getPath()+"/"+path;
		this.key.put(position, path+","+key);
		keyName.put(position, path.substring(path.lastIndexOf("/")+1));
		if(key!=2){
			holder.pic.setBackgroundResource(R.drawable.ic_launcher);
		}else{
			Bitmap bitmap= ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MINI_KIND),200, 200);
			BitmapDrawable drawable=new BitmapDrawable(bitmap);
			holder.pic.setBackgroundDrawable(drawable);
			holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}
	
// Views of one row. It is Serializable so downF can put it in the Bundle of its completion
// message, and handler message 11 reads it back to update that row.
private class ViewHolder implements Serializable {
    	
		private static final long serialVersionUID = 1L;
		public ImageView ra,rb,rc,rd;
    	public CheckBox ca,cb,cc,cd;
    	public TextView title,content,comments,scoretv,sanswer,prompt;
    	public WebView wb;
    	public ImageView work;
    	public EditText et;
    	public ImageView photograph;
    	public ImageView drawingboard;
    	public View media;
    	public ImageView sound_recording;
    	public ImageView video;
    	public ImageView btn1;
    	public ImageView pic;
    	public ProgressBar bar1;
    	public TextView barText1;
    	public ImageView ivOK;
    }

	// Starts the queue head only when nothing is running; each completion dequeues and calls this
	// again, so downloads run one at a time.
	private void ftpDownload(){
		if(!isftp){
			if(ftpList.size()>0){
				isftp=true;
				downF(ftpList.get(0).s, ftpList.get(0).key, ftpList.get(0).position,ftpList.get(0).arg2,ftpList.get(0).s1,ftpHolder.get(0));
			}
		}
	}
	
	// Downloads one file by FTP into FileUtil.getPath(), keeping the row's holder in hold for
	// progress. Completion sends message 11: success has arg2 0 and the renamed file's name;
	// failure deletes the partial file and sends arg2 is_ftp with path2 or path as the fallback.
	// The queue head is then removed and the next download starts.
	private void downF(final String path,final int key,final int position,final int is_ftp,final String path2,ViewHolder hold){
		this.hold=hold;
		final String str=path.substring(path.lastIndexOf("/")+1);
		final FTP down = FTPUtil.down(FileUtil.getPath(), str, new FTP.ResultListener() {

			@Override
			public void onResult(boolean isSuc, String data, String data1) {
			}

			//绑定文字显示
			@Override
			public void onProcess(long size) {
				// Progress is also kept per position so a rebound row can show it.
				stateDownValue.put(position, ""+size);
				Message message=h.obtainMessage(11);
				message.obj=size;
				h.sendMessage(message);
			}

			@Override
			public void onResult(boolean isSuc) {
				Message message=handler.obtainMessage(11);
				message.arg1=key;
				Bundle bundle=new Bundle();
				bundle.putSerializable("data", HwInterAdapter.this.hold);
				message.setData(bundle);
				stateDownValue.put(position, "");
				if(isSuc){
					// The name after renaming is what gets bound to the row.
					String tPath=FileUtil.renameFile(str, "");
					String fileName=tPath.substring(tPath.lastIndexOf("/")+1);
					message.arg2=0;
					message.obj=position+",0,"+fileName;
					message.sendToTarget();
				}else{
					File file=new File(FileUtil.getPath(),str);
					if(file.exists()){
						file.delete();
					}
					if(is_ftp!=1){
						message.arg2=is_ftp;
						message.obj=position+",0,"+path2;
						message.sendToTarget();
					}else{
						//走传统
						message.arg2=is_ftp;
						message.obj=position+",0,"+path;
						message.sendToTarget();
					}
				}
				// Clears running state before dequeuing, so the ftpDownload call below can start
				// the next item.
				ftpMap.remove(str);
				isftp=false;
				ftpList.remove(0);
				ftpHolder.remove(0);
				try {
					// Short pause before starting the next queued download.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ftpDownload();
			}
	    });
		// Kept so destory can stop it.
		ftpMap.put(str, down);
	}
	
	// Writes FTP progress into the row currently downloading, e.g. 40 shows "40%".
	private Handler h=new Handler(){
		public void handleMessage(android.os.Message msg) {
			  hold.barText1.setText(msg.obj+"%");
		  };
	};
	
	// Broadcasts the file-upload requests built by uploadHttpFile.
	private void answer(List<ClientParams> list){
		Intent intent=new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "uploadlist");
	    Bundle bundle=new Bundle();
	    bundle.putSerializable("data", (Serializable)list);
	    intent.putExtras(bundle);
	    context.sendBroadcast(intent);
	}
	
	//提交文件
	private void uploadFtpFile(){
		// Broadcasts the collected attachment files for upload.
		Intent intent=new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "ftp");
	    Bundle bundle=new Bundle();
	    bundle.putSerializable("data", fileList);
	    intent.putExtras(bundle);
	    context.sendBroadcast(intent);
	}
	
	// Stops every FTP download and HTTP download task still registered.
	public void destory(){
		Set<Map.Entry<String,FTP>> set=ftpMap.entrySet();
		for(Map.Entry<String,FTP> en:set){
			en.getValue().stopSelf();
		}
		Set<Map.Entry<Integer,Download2Task>> set2=threadMap.entrySet();
		for(Map.Entry<Integer,Download2Task> en:set2){
			en.getValue().stopSelf();
		}
	}
	
	// Removes the WebView databases, then the cache directories under the cache and files dirs.
	public void clearWebViewCache() {
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		File cacheFile = new File(context.getFilesDir().getAbsolutePath()  
                + APP_CACAHE_DIRNAME);  
		File cacheFile2=new File(context.getCacheDir().getAbsolutePath()+"/webviewCache");
		if(cacheFile2.exists()){
			deleteFile(cacheFile2);
		}
		if(cacheFile.exists()){
			deleteFile(cacheFile);
		}
	}
	
	// Deletes recursively: a directory's contents are removed first, since the directory itself is
	// deleted last.
	public void deleteFile(File file) {  
	    if (file.exists()) {// 判断文件是否存在  
	        if (file.isFile()) {// 判断是否是文件  
	            
	            file.delete();// 删除文件  
	        } else if (file.isDirectory()) {// 否则如果它是一个目录  
	            File[] files = file.listFiles();// 声明目录下所有的文件 files[];  
	            for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件  
	                this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代  
	            }  
	        }  
	        file.delete();  
	    }  
	}


}
