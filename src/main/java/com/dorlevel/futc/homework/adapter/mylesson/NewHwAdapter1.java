/*
 * Binds a homework question list and collects the student's answers for submission. Each row is a
 * heading, a single-choice, true/false or multiple-choice question, or an open question that takes
 * text plus one photo, video or recording. setList seeds position-keyed state maps from the saved
 * answers; getView draws each row from those maps, and its listeners update them and add the
 * question id to the changed-id string str. isSubmit walks every row, builds the answer lists and
 * either asks for confirmation or calls submitData, which broadcasts file uploads and posts the
 * text answers over HTTP. Attachments shown for saved answers are found locally or downloaded, and
 * the results return through handler into key and keyName.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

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
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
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
import com.dorlevel.futc.homework.uitl.ActivityUtils;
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

/**
 * All per-row state lives in maps keyed by adapter position, so setList must seed them before
 * getView or isSubmit reads a row; unboxing a missing Boolean entry would throw.
 */
@SuppressLint({ "UseSparseArrays", "InflateParams", "HandlerLeak" })
public class NewHwAdapter1 extends BaseAdapter {
	// Rows in display order; an index into this list is the key used by every state map below, and
	// setList replaces it along with the maps.
	private List<QuestionInfo> qList = new ArrayList<QuestionInfo>();
	// Used for toasts, starting the capture and drawing screens for a result, sending broadcasts,
	// and finishing the screen after a successful submit.
	private Activity context;
	// Choice A for single and multiple choice, the "right" button for true/false, and for open
	// questions whether the attachment toolbar is expanded.
	private Map<Integer, Boolean> statea = new HashMap<Integer, Boolean>();
	// Choice B for single and multiple choice and the "wrong" button for true/false.
	private Map<Integer, Boolean> stateb = new HashMap<Integer, Boolean>();
	// Choice C for single and multiple choice; for true/false it is set only by the third button,
	// which clears both A and B.
	private Map<Integer, Boolean> statec = new HashMap<Integer, Boolean>();
	// Choice D; setList seeds it only for single and multiple choice, so true/false and open rows
	// never have an entry.
	private Map<Integer, Boolean> stated = new HashMap<Integer, Boolean>();
	// Current trimmed text answer of each open question, written by MyTextWathcer and read by
	// isSubmit.
	private Map<Integer, String> stateet = new HashMap<Integer, String>();
	// Rendered question text cached under "position,suffix" keys by handler message 12, so a
	// rebound row reuses the Spanned instead of rendering it again.
	private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
	// 1 when the row was bound with a non-blank saved answer, so the watcher skips the first text
	// change, which is the saved answer being filled in, and does not mark the question changed;
	// the watcher then resets it to 0.
	private Map<Integer, Integer> stateettype = new HashMap<Integer, Integer>();
	// Attachment per open row as "localPath,kind": kind 1 is a picture, 2 a video, 3 a recording.
	// An empty string means a download is pending, and no entry means no attachment.
	private Map<Integer, String> key = new HashMap<Integer, String>();
	// File name part of the attachment path, sent as filename and upFileName when submitting.
	private Map<Integer, String> keyName = new HashMap<Integer, String>();
	// True while a download for the row is running, so a rebind shows progress instead of starting
	// another download.
	private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();
	// Last progress text for the row, shown again when the row is rebound during a download.
	private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();
	private LayoutInflater inflater;
	private AsyncImageGetter getter;
	private List<Question> relist = new ArrayList<Question>();
	private PicturesUtil pu;
	// Unselected backgrounds for choices A to D; index 0 to 3 matches statea to stated.
	private int[] image = { R.drawable.choice_a, R.drawable.choice_b,
			R.drawable.choice_c, R.drawable.choice_d };
	// Selected backgrounds, indexed the same way as image.
	private int[] image_down = { R.drawable.choice_selected_a,
			R.drawable.choice_selected_b, R.drawable.choice_selected_c,
			R.drawable.choice_selected_d };
	// True/false backgrounds: index 0 is the right button, 1 the wrong button.
	private int[] image_judgment = { R.drawable.decide_right,
			R.drawable.decide_error };
	private int[] image_judgment_down = { R.drawable.decide_right_focus,
			R.drawable.decide_error_focus };
	// "2" means the homework was already submitted: inputs are disabled and answers, scores and
	// hints are shown.
	private String submit;
	private String hwid;
	private MyDialog cd;
	// Messages: 1 is the submit reply, 2 and 4 are download results with the position in arg1, 11
	// is an FTP result, and 12 delivers rendered text for titleMap.
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				ProgressUtil.hide();
				ResponseBody body = (ResponseBody) msg.obj;
				// On success the persisted changed-id string for this homework is removed, so
				// reopening the homework starts with no questions marked changed.
				if (Const.result.equals(body.base.code)) {
					ShareData.remove("hw_question_" + hwid);
					LogUtil.saveTests("课下，作业云端提交成功");
					CommonUtil.showToast(context, "提交成功");
					// Only an HwA host is marked submitted and given RESULT_OK with its own
					// intent; any other host is simply finished.
					if(context instanceof HwA){
						((HwA)context).submit = "2";
						context.setResult(Activity.RESULT_OK, context.getIntent());
					}
					context.finish();
				} else {
					LogUtil.saveTests("课下，作业云端提交失败" + "message="
							+ body.base.message + "，code=" + body.base.code);
					CommonUtil.showToast(context, body.base.message);
				}
				break;
			case 2:
				// The download ended, so the row leaves the downloading state and its task is
				// forgotten whatever the outcome.
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				// obj is "-1" when the file was not found, "-2" when storage is unavailable, "-3"
				// for a silent failure, and otherwise the "path,kind" string stored in key.
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else if (((String) msg.obj).equals("-3")) {
				} else {
					key.put(msg.arg1, (String) msg.obj);
					// keyName is taken from the part before the first comma, e.g. "/sd/hw/a.jpg,1"
					// gives "a.jpg"; a value with no comma leaves keyName unchanged.
					String[] ss = ((String) msg.obj).split(",");
					if (ss.length > 1) {
						keyName.put(msg.arg1, ss[0].substring(ss[0]
								.lastIndexOf("/") + 1));
					}
				}
				break;
			// Same handling as message 2 with a different not-found text and no special branch for
			// "-3".
			case 4:
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，文件名、目录名或卷标语法不正确");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else {
					key.put(msg.arg1, (String) msg.obj);
					String[] ss = ((String) msg.obj).split(",");
					if (ss.length > 1) {
						keyName.put(msg.arg1, ss[0].substring(ss[0]
								.lastIndexOf("/") + 1));
					}

				}
				break;
			case 11:
				// The row holder travels in the message bundle because the FTP callback has no
				// other link to the row.
				ViewHolder hold = (ViewHolder) msg.getData().getSerializable(
						"data");
				// obj is "position,0,name"; the limit of 3 keeps any commas inside the name in the
				// third part.
				String[] aa = ((String) msg.obj).split(",", 3);
				// arg2 0 means the FTP fetch succeeded and arg1 gives the media kind: 1 shows the
				// file as a picture, any other kind as video or recording.
				switch (msg.arg2) {
				case 0:
					stateDown.put(Integer.valueOf(aa[0]), false);
					if (msg.arg1 != 1) {
						if (aa.length == 3) {
							vedio(aa[2], msg.arg1, Integer.valueOf(aa[0]), hold);
						}
					} else {
						if (aa.length == 3) {
							pic(aa[2], Integer.valueOf(aa[0]), hold);
						}
					}
					break;
				// arg2 1 retries the same file name over HTTP.
				case 1:
					download(aa[2], msg.arg1, Integer.valueOf(aa[0]), hold);
					break;
				// Any other arg2 carries a fallback path in the third part; when it is blank the
				// attachment views are hidden instead.
				default:
					if (CommonUtil.isBlank(aa[2])) {
						stateDown.put(Integer.valueOf(aa[0]), false);
						hold.pic.setVisibility(View.GONE);
						hold.ivOK.setVisibility(View.GONE);
						hold.bar1.setVisibility(View.GONE);
						hold.barText1.setVisibility(View.GONE);
					} else {
						download(aa[2], msg.arg1, Integer.valueOf(aa[0]), hold);
					}
					break;
				}
				break;
			case 12:
				// The message's "key" is the "position,suffix" string given to the TextTask that
				// rendered this text.
				titleMap.put(msg.getData().getString("key"), (Spanned) msg.obj);
				break;
			}
		}
	};
	// Set to 1 at the start of isSubmit and to 0 when any question is unanswered; also passed to
	// MyDialog.
	private int type;
	// One entry per non-heading question, posted as JSON by uploadData; unchanged questions get a
	// placeholder without an answer.
	private List<AnswerItem1> list = new ArrayList<AnswerItem1>();
	// Entries only for changed questions that have an answer; an empty list means there is nothing
	// to submit, and answer() sends it.
	private List<AnswerItem> itemList = new ArrayList<AnswerItem>();
	// Local attachment files collected by isSubmit for the FTP upload broadcast.
	private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
	// Attachments collected by isSubmit that uploadHttpFile turns into one upload request each.
	private List<AnswerInfo> listHttpFile = new ArrayList<AnswerInfo>();
	// Ids of changed questions wrapped in commas, e.g. ",12,,15,", loaded from and saved under
	// "hw_question_" plus hwid; only these questions get real answers on submit.
	private String str = "";
	private String title = "";
	private MyTagHandler myTag;
	// When mIsAuto equals this value, correct answers and solutions are shown before submitting,
	// without scores or hints.
	private final int AUTO_SHOW = 2;
	private int mIsAuto;
	// Parallel queues consumed from the front by ftpDownload: each FtpInfo is paired with the
	// holder at the same index.
	private List<FtpInfo> ftpList = new ArrayList<FtpInfo>();
	private List<ViewHolder> ftpHolder = new ArrayList<ViewHolder>();
	// True while an FTP download is running, so ftpDownload starts the next one only after the
	// current callback finishes.
	public boolean isftp = false;
	// Running download tasks by position; entries are removed by messages 2 and 4 and stopped by
	// destory.
	private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();
	// Running FTP transfers by file name, removed when their result arrives and stopped by
	// destory.
	private Map<String, FTP> ftpMap = new HashMap<String, FTP>();
	// Writes FTP progress as a percentage into the holder of the most recent downF call.
	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			hold.barText1.setText(msg.obj + "%");
		};
	};

	// hold is the row of the current FTP download; mholder is the row whose capture button was
	// pressed last and which setView fills with the returned file.
	private ViewHolder hold, mholder;
	// When Keys.isnanhe is set, classType "1" hides the correct-answer line.
	private String classType;

	public NewHwAdapter1(Activity context, String hwid, String classType,
			String title, int mIsAuto) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		getter = new AsyncImageGetter(context);
		// Loads the changed-id string saved for this homework, so edits made in an earlier visit
		// still count as changed.
		getter.setInterrpution(true);
		pu = new PicturesUtil(this.context);
		this.hwid = hwid;
		this.title = title;
		this.mIsAuto = mIsAuto;
		myTag = new MyTagHandler(context);
		str = ShareData.getShareStringData("hw_question_" + hwid);
		this.classType = classType;

	}

	// Marks a question changed; the surrounding commas stop id "1" from matching inside ",12," and
	// the check keeps an id from being added twice.
	private void getStr(String id) {
		if (!str.contains("," + id + ",")) {
			str = str + "," + id + ",";
		}

	}

	// Persists the changed-id string under the same key the constructor reads.
	public void getStr() {
		ShareData.setShareStringData("hw_question_" + hwid, str);
	}

	/**
	 * 获取list集合
	 * 
	 * @return
	 */
	public List<Question> getList() {
		isSubmit(false);
		return relist;
	}

	// Stores the rows and rebuilds the choice and text maps; key, keyName, stateettype and the
	// download maps are not cleared here.
	public void setList(List<QuestionInfo> qList, String submit,
			List<Question> relist) {
		this.submit = submit;
		this.qList = qList;
		this.relist = relist;
		statea.clear();
		stateb.clear();
		statec.clear();
		stated.clear();
		stateet.clear();

		int size = qList.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			QuestionInfo info = qList.get(i);
			// A non-blank questionsType overrides type; Integer.valueOf throws if it is not
			// numeric.
			if (!CommonUtil.isBlank(info.questionsType)) {
				info.type = Integer.valueOf(info.questionsType);
			}
			switch (info.type) {
			// Numbering restarts after each heading: heading, q, q, heading, q gives numbers 0, 1,
			// 2, 0, 1.
			case -1: // 标题，之后重新编号
				index = 0;
				info.num = index;
				break;
			case 1: // 单选题
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				stated.put(i, false);
				// Only an exact "A" to "D" selects a choice; any other saved answer leaves all
				// four false.
				if (info.answer.equals("A")) {
					statea.put(i, true);
				} else if (info.answer.equals("B")) {
					stateb.put(i, true);
				} else if (info.answer.equals("C")) {
					statec.put(i, true);
				} else if (info.answer.equals("D")) {
					stated.put(i, true);
				}
				index++;
				info.num = index;
				break;
			case 2: // 多选题
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				stated.put(i, false);
				// contains lets one answer select several choices, e.g. "AC" sets A and C.
				if (info.answer.contains("A")) {
					statea.put(i, true);
				}
				if (info.answer.contains("B")) {
					stateb.put(i, true);
				}
				if (info.answer.contains("C")) {
					statec.put(i, true);
				}
				if (info.answer.contains("D")) {
					stated.put(i, true);
				}
				index++;
				info.num = index;
				break;
			case 4: // 判断题
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				// A true/false answer may be stored either as text or as "1"/"0", and both forms
				// map to the same button.
				if (info.answer.equals("正确") || info.answer.equals("1")) {
					statea.put(i, true);
				} else if (info.answer.equals("错误") || info.answer.equals("0")) {
					stateb.put(i, true);
				}
				index++;
				info.num = index;
				break;
			case 5:
			case 6:
			// Open-answer questions start with the attachment toolbar expanded (statea true) and
			// the saved text answer.
			default:
				index++;
				info.num = index;
				statea.put(i, true);
				stateet.put(i, info.answer);
				break;
			}
		}

	}

	@Override
	public int getCount() {
		// One row per QuestionInfo, headings included.
		return qList.size();
	}

	@Override
	public Object getItem(int position) {

		// The position itself is returned instead of the row object; callers use qList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return qList.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// Upper bound the list view uses when pooling recycled views by type.
		return 8;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final QuestionInfo item = qList.get(position);
		int type = getItemViewType(position);
		String tempp = "";
		// Types other than -1, 1, 2 and 4 share the open-question layout.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case -1:
				convertView = inflater.inflate(R.layout.info_title1, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.questionsType);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.info_radio1, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) convertView
						.findViewById(R.id.comments);
				holder.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) convertView
						.findViewById(R.id.sanswer);
				holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
				holder.ra = (ImageView) convertView.findViewById(R.id.a);
				holder.rb = (ImageView) convertView.findViewById(R.id.b);
				holder.rc = (ImageView) convertView.findViewById(R.id.c);
				holder.rd = (ImageView) convertView.findViewById(R.id.d);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.info_judgment1, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) convertView
						.findViewById(R.id.comments);
				holder.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) convertView
						.findViewById(R.id.sanswer);
				holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
				holder.ra = (ImageView) convertView.findViewById(R.id.a);
				holder.rb = (ImageView) convertView.findViewById(R.id.b);
				holder.rc = (ImageView) convertView.findViewById(R.id.c);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.info_check, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) convertView
						.findViewById(R.id.comments);
				holder.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) convertView
						.findViewById(R.id.sanswer);
				holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
				holder.ca = (CheckBox) convertView.findViewById(R.id.a);
				holder.cb = (CheckBox) convertView.findViewById(R.id.b);
				holder.cc = (CheckBox) convertView.findViewById(R.id.c);
				holder.cd = (CheckBox) convertView.findViewById(R.id.d);
				break;
			case 6:
			default:
				convertView = inflater.inflate(R.layout.info_other, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.wb = (WebView) convertView.findViewById(R.id.web);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) convertView
						.findViewById(R.id.comments);
				holder.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) convertView
						.findViewById(R.id.sanswer);
				holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
				holder.work = (ImageView) convertView.findViewById(R.id.word);
				holder.et = (EditText) convertView.findViewById(R.id.et);
				holder.media = convertView.findViewById(R.id.media);
				holder.photograph = (ImageView) convertView
						.findViewById(R.id.photograph);
				holder.drawingboard = (ImageView) convertView
						.findViewById(R.id.image);
				holder.sound_recording = (ImageView) convertView
						.findViewById(R.id.sound_recording);
				holder.video = (ImageView) convertView.findViewById(R.id.video);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.btn1 = (ImageView) convertView.findViewById(R.id.btn1);
				holder.bar1 = (ProgressBar) convertView.findViewById(R.id.bar1);
				holder.barText1 = (TextView) convertView
						.findViewById(R.id.barText1);
				holder.ivOK = (ImageView) convertView.findViewById(R.id.ivOK);

				// Added once per inflated view; it reads the position from the edit box's tag, so
				// after recycling it writes to the current row.
				holder.et.addTextChangedListener(new MyTextWathcer(holder.et));

				WebViewSetting.setWebConfig(context, holder.wb);
				break;

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding switches on the same type as inflation, so the holder always has the views the
		// branch uses.
		switch (item.type) {
		case -1: // 标题
			holder.title.setText(item.title);
			break;
		case 1: // 单选题
			// Solution text built as HTML; the &nbsp; entities pad the label.
			String jiex = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ item.problemSolutions;
			// 设置选中状态
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);
			holder.rd.setTag(position);

			holder.ra.setTag(R.id.tag_first, holder);
			holder.rb.setTag(R.id.tag_first, holder);
			holder.rc.setTag(R.id.tag_first, holder);
			holder.rd.setTag(R.id.tag_first, holder);

			// These lookups unbox Booleans seeded by setList for this position.
			if (statea.get(position)) {
				holder.ra.setBackgroundResource(image_down[0]);
			} else {
				holder.ra.setBackgroundResource(image[0]);
			}

			if (stateb.get(position)) {
				holder.rb.setBackgroundResource(image_down[1]);
			} else {
				holder.rb.setBackgroundResource(image[1]);
			}

			if (statec.get(position)) {
				holder.rc.setBackgroundResource(image_down[2]);
			} else {
				holder.rc.setBackgroundResource(image[2]);
			}

			if (stated.get(position)) {
				holder.rd.setBackgroundResource(image_down[3]);
			} else {
				holder.rd.setBackgroundResource(image[3]);
			}

			// Submitted rows are read-only and show score, hint and solution; with Keys.isnanhe
			// and classType "1" the correct-answer line is left empty.
			if (submit.equals("2")) {// 提交，显示解析
				holder.ra.setEnabled(false);
				holder.rb.setEnabled(false);
				holder.rc.setEnabled(false);
				holder.rd.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);

				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						// The hint is rendered by a TextTask with the image getter, so images
						// embedded in it can load.
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
					} else {
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					tempp = "得        分:  " + item.scores + "分";
					holder.scoretv.setText(tempp);
					tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
							+ item.prompt;
					new TextTask(holder.prompt, tempp, getter).start();
					TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
				}
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.GONE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
					} else {
						tempp = "正确答案:&nbsp;&nbsp;";
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					TextSetHtmlUtils.setHtml(context, jiex, holder.comments);
				}
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			// Heading line such as "3.<title>(5分)", built from the number assigned in setList.
			tempp = item.num + "." + item.title + "(" + item.standardScores
					+ "分)";

			TextSetHtmlUtils.setHtml(context, tempp, holder.title);
			// The first bind starts a TextTask that reports back through message 12 under
			// "position,2"; later binds take the cached Spanned.
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, item.content, getter, position
						+ ",2", handler.obtainMessage(12), myTag).start();
			}
			// Clicking the selected choice does nothing; otherwise the choice becomes the only one
			// set, the question is marked changed, and all four backgrounds are repainted.
			holder.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statea.get(location)) {
						statea.put(location, true);
						stateb.put(location, false);
						statec.put(location, false);
						stated.put(location, false);
						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image_down[0]);
						temp.rb.setBackgroundResource(image[1]);
						temp.rc.setBackgroundResource(image[2]);
						temp.rd.setBackgroundResource(image[3]);
					}
				}
			});

			holder.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stateb.get(location)) {
						statea.put(location, false);
						stateb.put(location, true);
						statec.put(location, false);
						stated.put(location, false);
						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image[0]);
						temp.rb.setBackgroundResource(image_down[1]);
						temp.rc.setBackgroundResource(image[2]);
						temp.rd.setBackgroundResource(image[3]);
					}
				}
			});

			holder.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statec.get(location)) {
						statea.put(location, false);
						stateb.put(location, false);
						statec.put(location, true);
						stated.put(location, false);
						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image[0]);
						temp.rb.setBackgroundResource(image[1]);
						temp.rc.setBackgroundResource(image_down[2]);
						temp.rd.setBackgroundResource(image[3]);
					}
				}
			});

			holder.rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stated.get(location)) {
						statea.put(location, false);
						stateb.put(location, false);
						statec.put(location, false);
						stated.put(location, true);
						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image[0]);
						temp.rb.setBackgroundResource(image[1]);
						temp.rc.setBackgroundResource(image[2]);
						temp.rd.setBackgroundResource(image_down[3]);
					}
				}
			});
			break;
		case 4: // 判断题
			String jiex1 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ item.problemSolutions;
			// 设置选中状态
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);

			holder.ra.setTag(R.id.tag_first, holder);
			holder.rb.setTag(R.id.tag_first, holder);
			holder.rc.setTag(R.id.tag_first, holder);

			if (statea.get(position)) {
				holder.ra.setBackgroundResource(image_judgment_down[0]);
			} else {
				holder.ra.setBackgroundResource(image_judgment[0]);
			}

			if (stateb.get(position)) {
				holder.rb.setBackgroundResource(image_judgment_down[1]);
			} else {
				holder.rb.setBackgroundResource(image_judgment[1]);
			}

			// A "1" or "0" standard answer is shown in its text form.
			String da = item.standardanswer;
			if ("1".equals(da)) {
				da = "正确";
			} else if ("0".equals(da)) {
				da = "错误";
			}
			if (submit.equals("2")) {
				holder.ra.setEnabled(false);
				holder.rb.setEnabled(false);
				holder.rc.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + da;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
					} else {
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + da;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					tempp = "得        分:  " + item.scores + "分";
					holder.scoretv.setText(tempp);
					tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
							+ item.prompt;
					new TextTask(holder.prompt, tempp, getter).start();
					TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
				}
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + da;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
					} else {
						// In this case the correct-answer view is made visible but not given text
						// here.
						TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + da;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					TextSetHtmlUtils.setHtml(context, jiex1, holder.comments);
				}
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			tempp = item.num + "." + item.title + "(" + item.standardScores
					+ "分)";
			TextSetHtmlUtils.setHtml(context, tempp, holder.title);
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, item.content, getter, position
						+ ",2", handler.obtainMessage(12), myTag).start();
			}
			// Same exclusive selection as single choice, across the right and wrong buttons only.
			holder.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statea.get(location)) {
						statea.put(location, true);
						stateb.put(location, false);
						statec.put(location, false);

						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image_judgment_down[0]);
						temp.rb.setBackgroundResource(image_judgment[1]);
					}
				}
			});

			holder.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stateb.get(location)) {
						statea.put(location, false);
						stateb.put(location, true);
						statec.put(location, false);

						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image_judgment[0]);
						temp.rb.setBackgroundResource(image_judgment_down[1]);
					}
				}
			});

			// The third button clears right and wrong; isSubmit then counts a changed true/false
			// row as unanswered.
			holder.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statec.get(location)) {
						statea.put(location, false);
						stateb.put(location, false);
						statec.put(location, true);

						getStr(qList.get(location).id);

						temp.ra.setBackgroundResource(image_judgment[0]);
						temp.rb.setBackgroundResource(image_judgment[1]);
					}
				}
			});
			break;
		case 2:// 多选
			String jiex2 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ item.problemSolutions;
			// Checkboxes toggle their own checked state; the listeners only mirror it into the
			// maps.
			holder.ca.setTag(position);
			holder.cb.setTag(position);
			holder.cc.setTag(position);
			holder.cd.setTag(position);
			// 选中状态的显示
			holder.ca.setChecked(statea.get(position));
			holder.cb.setChecked(stateb.get(position));
			holder.cc.setChecked(statec.get(position));
			holder.cd.setChecked(stated.get(position));

			tempp = item.num + "." + item.title + "(" + item.standardScores
					+ "分)";

			TextSetHtmlUtils.setHtml(context, tempp, holder.title);
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, item.content, getter, position
						+ ",2", handler.obtainMessage(12), myTag).start();
			}

			if (submit.equals("2")) {
				holder.ca.setEnabled(false);
				holder.cb.setEnabled(false);
				holder.cc.setEnabled(false);
				holder.cd.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
					} else {
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					tempp = "得        分:  " + item.scores + "分";
					holder.scoretv.setText(tempp);
					tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
							+ item.prompt;
					new TextTask(holder.prompt, tempp, getter).start();
					TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
				}
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
					} else {
						TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					TextSetHtmlUtils.setHtml(context, jiex2, holder.comments);
				}
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			// 设置选中
			holder.ca.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					if (!statea.get(location)) {
						statea.put(location, true);
					} else {
						statea.put(location, false);
					}
					getStr(qList.get(location).id);
				}
			});

			holder.cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					if (!stateb.get(location)) {
						stateb.put(location, true);
					} else {
						stateb.put(location, false);
					}
					getStr(qList.get(location).id);
				}
			});

			holder.cc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					if (!statec.get(location)) {
						statec.put(location, true);
					} else {
						statec.put(location, false);
					}
					getStr(qList.get(location).id);
				}
			});

			holder.cd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int location = Integer.valueOf(String.valueOf(v.getTag()));
					if (!stated.get(location)) {
						stated.put(location, true);
					} else {
						stated.put(location, false);
					}
					getStr(qList.get(location).id);
				}
			});
			break;
		case 6:
		default:
			// Open-question rows: text answer, one attachment, and a toolbar of capture buttons.
			String jiex3 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ item.problemSolutions;
			holder.media.setTag(holder);
			holder.wb.setTag(holder);
			holder.et.setTag(position);
			holder.photograph.setTag(position);
			holder.photograph.setTag(R.id.tag_first, holder);
			holder.drawingboard.setTag(position);
			holder.drawingboard.setTag(R.id.tag_first, holder);
			holder.sound_recording.setTag(position);
			holder.sound_recording.setTag(R.id.tag_first, holder);
			holder.video.setTag(position);
			holder.video.setTag(R.id.tag_first, holder);
			holder.pic.setTag(position);
			holder.work.setTag(position);
			holder.work.setTag(R.id.tag_first, holder);
			holder.btn1.setTag(position);
			holder.btn1.setTag(R.id.tag_first, holder);
			holder.ivOK.setTag(position);
			holder.ivOK.setTag(R.id.tag_first, holder);
			// Toolbar visibility follows statea, which setList sets true, so the toolbar starts
			// expanded.
			if (statea.get(position)) {
				holder.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
				holder.photograph.setVisibility(View.VISIBLE);
				holder.sound_recording.setVisibility(View.VISIBLE);
				holder.video.setVisibility(View.VISIBLE);
				holder.work.setVisibility(View.VISIBLE);
				holder.drawingboard.setVisibility(View.VISIBLE);

			} else {
				holder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
				holder.photograph.setVisibility(View.GONE);
				holder.sound_recording.setVisibility(View.GONE);
				holder.video.setVisibility(View.GONE);
				holder.work.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
				holder.ivOK.setVisibility(View.GONE);
				holder.drawingboard.setVisibility(View.GONE);

			}
			// The drawing-board button needs an image in the question title, since its click
			// passes the first image path to ImageActivity.
			if (HtmlUtils.getImgStr(qList.get(position).title).size() == 0) {
				holder.drawingboard.setVisibility(View.GONE);
			}

			// After submission the toolbar, delete button and text box are disabled and score,
			// hint and solution are shown.
			if (submit.equals("2")) {// 提交，显示解析
				holder.ivOK.setVisibility(View.GONE);
				holder.btn1.setVisibility(View.GONE);
				holder.photograph.setEnabled(false);
				holder.sound_recording.setEnabled(false);
				holder.video.setEnabled(false);
				holder.work.setEnabled(false);
				holder.et.setEnabled(false);
				holder.drawingboard.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);

				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
					} else {
						tempp = "得        分:  " + item.scores + "分";
						holder.scoretv.setText(tempp);
						tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
								+ item.prompt;
						new TextTask(holder.prompt, tempp, getter).start();
						TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					tempp = "得        分:  " + item.scores + "分";
					holder.scoretv.setText(tempp);
					tempp = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
							+ item.prompt;
					new TextTask(holder.prompt, tempp, getter).start();
					TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
				}
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				if (Keys.isnanhe) {
					if (!"1".equals(classType)) {
						tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
						TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
						TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
					} else {
						TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
					}
				} else {
					tempp = "正确答案:&nbsp;&nbsp;" + item.standardanswer;
					TextSetHtmlUtils.setHtml(context, tempp, holder.sanswer);
					TextSetHtmlUtils.setHtml(context, jiex3, holder.comments);
				}
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}

			// The title goes through the WebView so HTML tables render; inline 0.5 border widths
			// in the markup are raised to 1.0 so the borders show.
			if (titleMap.get(position + ",1") != null) {
				holder.title.setText(titleMap.get(position + ",1"));
			} else {
				String title = item.title
						.replace("border-right:0.5", "border-right:1.0")
						.replace("border-top:0.5", "border-top:1.0")
						.replace("border-left:0.5", "border-left:1.0")
						.replace("border-bottom:0.5", "border-bottom:1.0");
				holder.wb.loadDataWithBaseURL(null, item.num + "."
						+ title + "(" + item.standardScores + "分)",
						"text/html", "utf-8", null);
			}

			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, item.content, getter, position
						+ ",2", handler.obtainMessage(12), myTag).start();
			}

			// The saved answer is copied in only when no text is stored yet, so text typed or
			// deleted earlier survives the row being rebound.
			if (stateet.get(position) == null) {
				stateet.put(position, item.answer);
			}
			// A non-blank saved answer makes the watcher skip the coming fill-in change, as
			// described at stateettype.
			if (CommonUtil.isBlank(item.answer)) {
				stateettype.put(position, 0);
			} else {
				stateettype.put(position, 1);
			}
			// Filling the edit box fires MyTextWathcer, which stores the text back into stateet.
			new TextTask(holder.et, stateet.get(position), getter).start();

			// Attachment views are reset first because a recycled view may still show another
			// row's file or progress.
			holder.bar1.setVisibility(View.GONE);
			holder.barText1.setVisibility(View.GONE);
			holder.barText1.setText("");
			holder.pic.setImageDrawable(null);
			holder.pic.setBackgroundDrawable(null);
			// The kind suffix picks the preview and the last two characters are dropped to get the
			// file path, e.g. "/sd/hw/a.mp4,2" gives "/sd/hw/a.mp4" and a video thumbnail.
			if (!CommonUtil.isBlank(key.get(position))) {
				String path = key.get(position);
				if (path.endsWith(",1")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap mBitmap = PicUtil
							.compressPic(path.substring(0, path.length() - 2));
					BitmapDrawable drawable = new BitmapDrawable(mBitmap);
					holder.pic.setBackgroundDrawable(drawable);
				} else if (path.endsWith(",2")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							path.substring(0, path.length() - 2), 1);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					holder.pic.setBackgroundDrawable(drawable);
					holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				} else if (path.endsWith(",3")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.pic.setBackgroundResource(R.drawable.ic_launcher);
				}
			} else {
				// A download already running for this row only has its progress restored.
				if (stateDown.get(position) != null
						&& stateDown.get(position)) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.bar1.setVisibility(View.VISIBLE);
					holder.barText1.setVisibility(View.VISIBLE);
					holder.barText1.setText(stateDownValue.get(position));
				} else {
					// answerType 1, 2 or 3 selects picture, video or recording; anything missing
					// or non-numeric is treated as no attachment.
					int answerType = 0;
					try {
						answerType = Integer.valueOf(item.answerType);
					} catch (Exception e) {
						answerType = 0;
					}

					String path = "";
					String filePath = "";
					int downType = 1;
					// Source choice: when logged in, a non-blank upFileName is used with downType
					// 2; otherwise the path comes from filePath, then transformFilePath. Example:
					// logged out, both paths blank, upFileName "a.jpg", answerType 1 gives path
					// "a.jpg" and downType 2.
					if (Const.logined) {
						if (!CommonUtil.isBlank(item.upFileName)) {
							path = item.upFileName;
							downType = 2;
						}
					}
					if (!CommonUtil.isBlank(item.filePath)) {
						filePath = item.filePath;
					} else if (!CommonUtil.isBlank(item.transformFilePath)) {
						filePath = item.transformFilePath;
					} else {
						filePath = "";
					}
					if (downType == 1) {
						path = filePath;
					}
					if (CommonUtil.isBlank(filePath)) {
						if (!CommonUtil.isBlank(item.upFileName)) {
							if (answerType > 0) {
								path = item.upFileName;
								downType = 2;
							}
						}
					}
					// Each attachment kind marks the row downloading at 0%, empties key and
					// keyName, and starts down with the matching kind.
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
						down(path, 1, position, downType, filePath, holder);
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
						down(path, 2, position, downType, filePath, holder);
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
						down(path, 3, position, downType, filePath, holder);
						break;
					default:
						holder.pic.setVisibility(View.GONE);
						holder.ivOK.setVisibility(View.GONE);
						holder.bar1.setVisibility(View.GONE);
						holder.barText1.setVisibility(View.GONE);
						break;
					}
				}
			}

			// 拍照
			holder.photograph.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo mPictureInfo = new PictureInfo();
					mPictureInfo.id = ActivityUtils
							.gethwhqId(Integer.valueOf(qList.get(position).id));
					mPictureInfo.key = 1;
					mPictureInfo.position = position;
					Const.numMap.put(mPictureInfo.id, mPictureInfo);
					pu.doPickPhotoAction(mPictureInfo.id);
				}
			});

			// 录音
			holder.sound_recording.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo mPictureInfo = new PictureInfo();
					mPictureInfo.id = ActivityUtils
							.gethwhqId(Integer.valueOf(qList.get(position).id));
					mPictureInfo.key = 5;
					mPictureInfo.position = position;
					Const.numMap.put(mPictureInfo.id, mPictureInfo);
					Intent intent = new Intent(context,
							WzzyLuYinActivity.class);
					intent.putExtra("id", mPictureInfo.id);
					context.startActivityForResult(intent, mPictureInfo.id);
				}
			});
			// 视频
			holder.video.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo mPictureInfo = new PictureInfo();
					mPictureInfo.id = ActivityUtils
							.gethwhqId(Integer.valueOf(qList.get(position).id));
					mPictureInfo.key = 3;
					mPictureInfo.position = position;
					Const.numMap.put(mPictureInfo.id, mPictureInfo);
					pu.getVideo(mPictureInfo.id);
				}
			});
			// Opens the drawing screen with the question id and position, using request code 0.
			holder.work.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));

					Intent intent = new Intent(context,
							PaintActivity.class);
					intent.putExtra("id", qList.get(position).id);
					intent.putExtra("position", position);
					intent.putExtra("key", 2);

					context.startActivityForResult(intent, 0);
				}
			});
			// Opens the image editor on the first image found in the question title.
			holder.drawingboard.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));

					Intent intent = new Intent(context,
							ImageActivity.class);
					intent.putExtra("id", qList.get(position).id);
					intent.putExtra("position", position);
					intent.putExtra("key", 2);
					intent.putExtra("path",
							HtmlUtils.getImgStr(qList.get(position).title).get(0));

					context.startActivityForResult(intent, 0);
				}
			});
			// Toggles the capture buttons and records the state in statea so rebinding keeps it;
			// the attachment preview is left as it is.
			holder.btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);

					if (!statea.get(position)) {
						temp.btn1
								.setBackgroundResource(R.drawable.ic_shrink_bg);
						temp.photograph.setVisibility(View.VISIBLE);
						temp.sound_recording.setVisibility(View.VISIBLE);
						temp.video.setVisibility(View.VISIBLE);
						temp.work.setVisibility(View.VISIBLE);
						temp.drawingboard.setVisibility(View.VISIBLE);
						statea.put(position, true);
					} else {
						temp.btn1
								.setBackgroundResource(R.drawable.ic_option_expand);
						temp.photograph.setVisibility(View.GONE);
						temp.sound_recording.setVisibility(View.GONE);
						temp.video.setVisibility(View.GONE);
						temp.work.setVisibility(View.GONE);
						temp.drawingboard.setVisibility(View.GONE);
						statea.put(position, false);
					}
				}
			});
			// Removes the attachment, sets answerType "0" so a rebind does not download it again,
			// and marks the question changed.
			holder.ivOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder temp = (ViewHolder) v.getTag(R.id.tag_first);
					temp.pic.setVisibility(View.GONE);
					temp.ivOK.setVisibility(View.GONE);
					temp.bar1.setVisibility(View.GONE);
					temp.barText1.setVisibility(View.GONE);
					temp.barText1.setText("");
					key.remove(position);
					keyName.put(position, "");
					qList.get(position).answerType = "0";

					getStr(qList.get(position).id);

				}
			});
			// Tapping the media area moves focus to the text box while keeping the soft keyboard
			// hidden.
			holder.media.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder hold = (ViewHolder) v.getTag();
					hold.et.setFocusable(true);
					hold.et.requestFocus();
					InputMethodManager imm = (InputMethodManager) context
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(hold.media.getWindowToken(), 0);// 强制隐藏键盘
				}
			});
			// Opens the attachment in a viewer only when key holds exactly a path and a kind;
			// kinds 2 and 3 open the media player and kind 1 the picture viewer.
			holder.pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					if (!CommonUtil.isBlank(key.get(position))) {
						String[] strs = key.get(position).split(",");
						if (strs.length == 2) {
							if (strs[1].equals("2") || strs[1].equals("3")) {
								CommonUtil.video(strs[0], context, 1);
							} else if (strs[1].equals("1")) {
								CommonUtil.pic(strs[0], context);
							}
						}
					}
				}
			});

			// 查看图片
			holder.prompt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtil.LogD("tag",
							"图片答案路径是============="+item.filePath);
					if(!"".equals(item.filePath)){
						CommonUtil.pic(item.filePath, context,"1");
					}
				}
			});
			break;
		}
		return convertView;
	}
	// Called with a captured or picked file for the row last stored in mholder; it stores the file
	// in key and keyName, shows a preview, and marks the question changed.
	public void setView(PictureInfo item) {
		if (mholder == null) {
			return;
		}
		mholder.pic.setVisibility(View.VISIBLE);
		mholder.ivOK.setVisibility(View.VISIBLE);
		getStr(qList.get(item.position).id);

		switch (item.key) {
		// Kind 1 is a photo saved in the app folder; CommonUtil.compressPic returns the path
		// stored in key.
		case 1:
			String picPath = CommonUtil.compressPic(new File(FileUtil.getPath(),
					item.url).getAbsolutePath());
			// 将图片URL放入集合中
			key.put(item.position, picPath + "," + item.key);
			keyName.put(item.position,
					picPath.substring(picPath.lastIndexOf("/") + 1));
			Bitmap mBitmap = PicUtil.compressPic(picPath);
			BitmapDrawable drawable = new BitmapDrawable(mBitmap);
			mholder.pic.setBackgroundDrawable(drawable);
			break;
		// Kind 2 is a picked image; its compressed path is stored as attachment kind 1.
		case 2:
			String path = CommonUtil.compressPic(item.url);
			// 将图片URL放入集合中
			key.put(item.position, path + "," + 1);
			keyName.put(item.position, path.substring(path.lastIndexOf("/") + 1));
			mBitmap = PicUtil.compressPic(path);
			drawable = new BitmapDrawable(mBitmap);
			mholder.pic.setBackgroundDrawable(drawable);
			break;
		// Kinds 3 and 4 are videos stored as attachment kind 2, with a 200x200 thumbnail and a
		// play icon.
		case 3:
			// 将视频及视频截图URL放入集合中
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.url, 1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			String url = FileUtil.getExtensionName(item.url);
			key.put(item.position, url + "," + 2);
			keyName.put(item.position, url.substring(url.lastIndexOf("/") + 1));
			drawable = new BitmapDrawable(bitmap);
			mholder.pic.setBackgroundDrawable(drawable);
			mholder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 4:
			bitmap = ThumbnailUtils.createVideoThumbnail(item.url, 1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

			String aa = FileUtil.getExtensionName(item.url);
			key.put(item.position, aa + "," + 2);
			keyName.put(item.position, aa.substring(aa.lastIndexOf("/") + 1));
			drawable = new BitmapDrawable(bitmap);
			mholder.pic.setBackgroundDrawable(drawable);
			mholder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		// Kind 5 is a recording, stored as attachment kind 3 with a generic icon.
		case 5:
			String kg = FileUtil.getExtensionName(item.url);
			key.put(item.position, kg + "," + 3);
			keyName.put(item.position, kg.substring(kg.lastIndexOf("/") + 1));
			mholder.pic.setBackgroundResource(R.drawable.ic_launcher);
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义提交对话框
	 * 
	 * @param msg
	 */
	private void getDialog(String msg) {
		ChangeListener listener = new ChangeListener();
		cd = new MyDialog(context, R.style.myDialogTheme, msg, type, listener);
		cd.setCancelable(false);
		if (!context.isFinishing()) {
			cd.show();
		}
	}

	/**
	 * 自定义对话框监听事件
	 * 
	 */
	private class ChangeListener implements DialogOnClickListener {
		@Override
		public void submit(DialogInterface dialog) {
			dialog.dismiss();
			submitData();
		}

		@Override
		public void end(DialogInterface dialog) {
			dialog.dismiss();
		}

		@Override
		public void cancel(DialogInterface dialog) {
			dialog.dismiss();
		}

		@Override
		public void end1(DialogInterface dialog) {
			dialog.dismiss();
		}

	}

	/**
	 * 直接提交
	 */
	private void uploadData() {
		for (AnswerItem1 item : list) {
			if (CommonUtil.filterEmoji(item.answer)) {
				CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		ProgressUtil.show(context, "");
		LogUtil.saveTests("课下，作业云端上传开始");
		AnswerHttp answerHttp = new AnswerHttp();
		answerHttp.accounts = Const.accounts;
		answerHttp.name = Const.username;
		answerHttp.hwid = hwid;
		answerHttp.classid = Const.classid + "";
		answerHttp.info = list;

		String json = CommonUtil.gson.toJson(answerHttp);

		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAllAnswerAsText.action";
		params.map.put("json", json);
		params.schoolUrl = Const.schoolUrl;
		params.key = 1;

		new HttpMultipartPost(handler.obtainMessage(1), params,
				ResponseBody.class, null).execution();

	}

	/**
	 * 分类封装
	 */
	private void uploadHttpFile() {

		if (listHttpFile.size() == 0) {
			return;
		}
		List<ClientParams> list = new ArrayList<ClientParams>();
		int size = listHttpFile.size();
		for (int i = 0; i < size; i++) {
			ClientParams params = new ClientParams();
			params.url = "/course/clientinterface/saveAnswerAsFile.action";
			params.map.put("quesionId", listHttpFile.get(i).id);
			params.map.put("accounts", Const.accounts);
			params.map.put("userName", Const.username);
			params.map.put("type", listHttpFile.get(i).type);
			params.map.put("upFileName", listHttpFile.get(i).filename);
			ThreadImage thi = new ThreadImage();
			thi.filePath = listHttpFile.get(i).url;
			thi.name = listHttpFile.get(i).filename;
			params.list = thi;
			params.schoolUrl = Const.schoolUrl;
			list.add(params);
		}

		answer(list);
	}

	/**
	 * 结束提交
	 */
	public void dis() {
		if (cd != null) {
			cd.cancel();
		}
	}

	/**
	 * 检测是否全部做完
	 */
	public void isSubmit(boolean isSubmit) {
		LogUtil.saveTests("课下，作业点击提交，开始检测是否全部做完");
		type = 1;
		list.clear();
		itemList.clear();
		fileList.clear();
		listHttpFile.clear();
		AnswerItem item;
		AnswerItem1 item1;
		int size = qList.size();
		// type starts at 1 and becomes 0 as soon as any non-heading question lacks an answer.
		for (int position = 0; position < size; position++) {

			try {
				if(qList.get(position).type != -1){
					if(!str.contains("," + qList.get(position).id + ",")){
						item1 = new AnswerItem1();
						switch (qList.get(position).type) {
						case 1:
							// An unchanged question still counts as unanswered when no choice is
							// set.
							if (!statea.get(position) && !stateb.get(position)
									&& !statec.get(position) && !stated.get(position)) {
								type = 0;
							}
							break;
						case 2:
							StringBuffer sb = new StringBuffer();
							if(statea.get(position)){
								sb.append("A");
							}
							if(stateb.get(position)){
								sb.append("B");
							}
							if(statec.get(position)){
								sb.append("C");
							}
							if(stated.get(position)){
								sb.append("D");
							}
							if(CommonUtil.isBlank(sb.toString())){
								type = 0;
							}
							break;
						case 4:

							if (!statea.get(position) && !stateb.get(position)
									&& !statec.get(position)) {
								type = 0;
							}
							break;
						default:
							// An unchanged open question counts as answered when it has an
							// attachment or text.
							if (CommonUtil.isBlank(key.get(position))&&CommonUtil
									.isBlank(stateet.get(position))) {
								type = 0;
							}
							break;
						}

						item1.questionid = qList.get(position).id;
						item1.filetype = "0";
						list.add(item1);

					}else{
						AnswerInfo answerInfo = new AnswerInfo();
						answerInfo.position = position;
						answerInfo.id = qList.get(position).id;
						answerInfo.stype = qList.get(position).type;
						item = new AnswerItem();
						item1 = new AnswerItem1();
						item.questionid = Integer.valueOf(qList.get(position).id);
						item1.questionid = qList.get(position).id;
						// Changed questions produce an AnswerInfo for the write-back, an
						// AnswerItem for itemList and an AnswerItem1 for list.
						switch (qList.get(position).type) {
						case 1:
							answerInfo.type = "0";
							item.filetype = 0;
							item1.filetype = "0";
							if (statea.get(position)) {
								answerInfo.answer = "A";
								item.answer = "A";
								item1.answer = "A";
								itemList.add(item);
								list.add(item1);

							} else if (stateb.get(position)) {
								answerInfo.answer = "B";
								item.answer = "B";
								item1.answer = "B";
								itemList.add(item);
								list.add(item1);

							} else if (statec.get(position)) {
								answerInfo.answer = "C";
								item.answer = "C";
								item1.answer = "C";
								itemList.add(item);
								list.add(item1);

							} else if (stated.get(position)) {
								answerInfo.answer = "D";
								item.answer = "D";
								item1.answer = "D";
								itemList.add(item);
								list.add(item1);

							} else {
								type = 0;
							}
							break;
						case 2:
							answerInfo.type = "0";
							item.filetype = 0;
							item1.filetype = "0";
							StringBuffer sb = new StringBuffer();
							if(statea.get(position)){
								sb.append("A");
							}
							if(stateb.get(position)){
								sb.append("B");
							}
							if(statec.get(position)){
								sb.append("C");
							}
							if(stated.get(position)){
								sb.append("D");
							}
							if(CommonUtil.isBlank(sb.toString())){
								type = 0;
							}else{
								answerInfo.answer = sb.toString();
								item.answer = sb.toString();
								itemList.add(item);
								item1.answer = sb.toString();
								list.add(item1);
							}
							break;
						case 4:
							answerInfo.type = "0";
							item.filetype = 0;
							item1.filetype = "0";
							if (statea.get(position)) {

								// The submitted true/false value uses the same form as the
								// standard answer: "1"/"0" when that is numeric, text otherwise.
								if ("1".equals(qList.get(position).standardanswer)
										|| "0".equals(qList.get(position).standardanswer)) {
									answerInfo.answer = "1";
									item1.answer = "1";
									item.answer = "1";
								} else {
									answerInfo.answer = "正确";
									item1.answer = "正确";
									item.answer = "正确";
								}

								list.add(item1);
								itemList.add(item);
							} else if (stateb.get(position)) {
								if ("1".equals(qList.get(position).standardanswer)
										|| "0".equals(qList.get(position).standardanswer)) {
									answerInfo.answer = "0";
									item1.answer = "0";
									item.answer = "0";
								} else {
									answerInfo.answer = "错误";
									item1.answer = "错误";
									item.answer = "错误";
								}
								list.add(item1);
								itemList.add(item);

							} else {
								type = 0;
							}
							break;
						default:
							// An attachment is submitted with its kind as filetype, and any text
							// goes along with it; e.g. key "/sd/hw/a.jpg,1" gives type "1" and url
							// "/sd/hw/a.jpg".
							if (!CommonUtil.isBlank(key.get(position))) {
								if (!CommonUtil.isBlank(stateet.get(position))) {

									// Line breaks become <br> so multi-line answers keep their
									// breaks as HTML.
									answerInfo.answer = stateet.get(position).replace("\n",
											"<br>");
									item.answer = stateet.get(position).replace(
											"\n", "<br>");
									item1.answer = stateet.get(position).replace(
											"\n", "<br>");
								}
								String[] str = key.get(position).split(",");
								answerInfo.type = str[1];
								answerInfo.url = str[0];
								answerInfo.filename = keyName.get(position);
								listHttpFile.add(answerInfo);
								item.filetype = Integer.valueOf(str[1]);
								item.filename = keyName.get(position);
								item1.filetype = str[1];
								item1.filename = keyName.get(position);
								list.add(item1);

								itemList.add(item);
								ThreadImage info = new ThreadImage();
								info.filePath = str[0];
								info.name = item.filename;
								fileList.add(info);

							} else if (!CommonUtil.isBlank(stateet.get(position))) {
								answerInfo.type = "0";
								answerInfo.answer = stateet.get(position).replace("\n", "<br>");
								item.filetype = 0;
								item.answer = stateet.get(position).replace("\n",
										"<br>");
								item1.filetype = "0";
								item1.answer = stateet.get(position).replace("\n",
										"<br>");
								itemList.add(item);
								list.add(item1);

							} else {
								type = 0;

							}
							break;
						}

						// i and j locate this question inside relist's nested lists, so getList
						// returns the edited answers.
						qList.get(position).answerType = answerInfo.type;
						qList.get(position).answer = answerInfo.answer;
						qList.get(position).upFileName = answerInfo.filename;
						int index1 = qList.get(position).i;
						int index2 = qList.get(position).j;
						relist.get(index1).questionlist.get(index2).answerType = answerInfo.type;
						relist.get(index1).questionlist.get(index2).answer = answerInfo.answer;
						relist.get(index1).questionlist.get(index2).upFileName = answerInfo.filename;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (isSubmit) {
					CommonUtil.showToast(context, "提交失败");
				}
				return;
			}
		}
		// With isSubmit false the pass only refreshes the lists and write-backs.
		if (!isSubmit) {
			return;
		}
		// Nothing was changed and answered, so no request is sent.
		if (itemList.size() == 0) {
			CommonUtil.showToast(context, "没有可提交的作业");
			return;
		}
		if (type == 0) {
			LogUtil.saveTests("课下，作业检测完成，有未完成试题title="+title);
			getDialog(title);
		} else {
			submitData();
		}

	}

	// Keeps stateet in step with the edit box and marks the question changed on real edits.
	private class MyTextWathcer implements TextWatcher {
		View v;

		public MyTextWathcer(View v) {
			super();
			this.v = v;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Emoji only raise a warning here; submission is blocked later.
			if (CommonUtil.filterEmoji(editable.toString().trim())) {
				CommonUtil
						.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
			}
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			// With stateettype 0, a change that differs from the stored text marks the question
			// changed; with 1, this change is the saved answer being filled in, so it only resets
			// the flag.
			if (stateettype.get(position) == 0) {
				if (stateet.get(position) != null) {
					if (!stateet.get(position).equals(editable.toString().trim())) {
						getStr(qList.get(position).id);
					}
				}
			} else {
				stateettype.put(position, 0);
			}
			// The trimmed text is always stored, so trailing spaces never count as an edit.
			stateet.put(position, editable.toString().trim());

		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {

		}
	}

	/**
	 * 提交试卷
	 */
	private void submitData() {
		for (AnswerItem1 item : list) {
			if (CommonUtil.filterEmoji(item.answer)) {
				CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		uploadHttpFile();
		uploadData();
		LogUtil.saveTests("课下，作业开始云端提交");
	}

	/**
	 * 通过socket提交试卷
	 */
	private void answer() {
		Answer answer = new Answer();
		answer.accounts = Const.accounts;
		answer.name = Const.username;
		answer.hwid = hwid;
		answer.info = itemList;
		String json = CommonUtil.gson.toJson(answer);

		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "010" + json);
		context.sendBroadcast(intent);
	}

	/**
	 * 上传文件——ftp方式
	 */
	private void ftp() {
		if (fileList.size() > 0) {
			LogUtil.saveTests("课下，作业有文件开始FTP上传");
			uploadFtpFile();
		}
	}

	/**
	 * socket返回值
	 * 
	 * @param msg
	 */
	public void keySocket(int msg) {
		LogUtil.saveTests("课下，作业socket提交返回結果："+(msg==1));
	}

	/**
	 * 下载
	 * 
	 * @param strUrl
	 * @param key
	 * @param position
	 * @param onskip
	 * @param path
	 * @param holder
	 */
	private void down(final String strUrl, final int key, final int position,
			final int onskip, final String path, ViewHolder holder) {
		String s = strUrl.substring(strUrl.lastIndexOf("/") + 1);
		String url = FileUtil.getFiles(s);
		if (!CommonUtil.isBlank(url)) {
			s = url.substring(url.lastIndexOf("/") + 1);
			stateDown.put(position, false);
			stateDownValue.put(position, "");
			if (key != 1) {
				vedio(s, key, position, holder);
			} else {
				pic(s, position, holder);
			}
		} else {
			if (onskip == 1) {
				download(strUrl, key, position, holder);
			} else {
				if (CommonUtil.isBlank(path)) {
					holder.pic.setVisibility(View.GONE);
					holder.ivOK.setVisibility(View.GONE);
					holder.bar1.setVisibility(View.GONE);
					holder.barText1.setVisibility(View.GONE);
					stateDownValue.put(position, "");
					stateDown.put(position, false);
				} else {
					download(path, key, position, holder);
				}
			}
		}

	}

	/**
	 * 网络下载
	 * 
	 * @param strUrl
	 * @param key
	 * @param position
	 * @param holder
	 */
	private void download(String strUrl, int key, int position, ViewHolder holder) {
		if (key == 1) {
			Download2Task task = new Download2Task(handler, strUrl, position,
					holder.pic, holder.bar1, holder.barText1, 3, 0);
			task.execute();
			threadMap.put(position, task);
		} else {
			Download2Task task = new Download2Task(handler, strUrl, position,
					holder.pic, holder.bar1, holder.barText1, key - 1, 0);
			task.execute();
			threadMap.put(position, task);
		}
	}

	/**
	 * 拍照、画板
	 * 
	 * @param downUrl
	 * @param position
	 * @param holder
	 */
	private void pic(String downUrl, int position, ViewHolder holder) {
		downUrl = FileUtil.getPath() + "/" + downUrl;
		key.put(position, downUrl + "," + 1);
		keyName.put(position, downUrl.substring(downUrl.lastIndexOf("/") + 1));
		Bitmap mBitmap = PicUtil.compressPic(downUrl);
		BitmapDrawable drawable = new BitmapDrawable(mBitmap);
		holder.pic.setBackgroundDrawable(drawable);
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}

	/**
	 * 视频、录音
	 * 
	 * @param downUrl
	 * @param type
	 * @param position
	 * @param holder
	 */
	private void vedio(String downUrl, int type, int position, ViewHolder holder) {
		final String urlString = FileUtil.getPath() + "/" + downUrl;
		key.put(position, urlString + "," + type);
		keyName.put(position, urlString.substring(urlString.lastIndexOf("/") + 1));
		if (type != 2) {
			holder.pic.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			Bitmap bitmap = ThumbnailUtils
					.createVideoThumbnail(urlString, 1);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			holder.pic.setBackgroundDrawable(drawable);
			holder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}

	// Starts the head of the FTP queue when no transfer is running; downF's callback dequeues it
	// and calls back here for the next one.
	private void ftpDownload() {
		if (!isftp) {
			if (ftpList.size() > 0) {
				isftp = true;
				downF(ftpList.get(0).s, ftpList.get(0).key,
						ftpList.get(0).position, ftpList.get(0).arg2,
						ftpList.get(0).s1, ftpHolder.get(0));
			}
		}
	}

	// Fetches the file name part of s into the app folder; on success the file is renamed and its
	// name sent, on failure the partial file is deleted and message 11 carries s or the fallback
	// s1 depending on arg2.
	private void downF(String s, final int key, final int position,
			final int arg2, final String s1, final ViewHolder hold) {
		this.hold = hold;
		final String f = s.substring(s.lastIndexOf("/") + 1);
		FTP down = FTPUtil.down(FileUtil.getPath(), f, new FTP.ResultListener() {
			@Override
			public void onResult(boolean bl) {
				Message msg = handler.obtainMessage(11);
				msg.arg1 = key;
				Bundle b = new Bundle();
				b.putSerializable("data", NewHwAdapter1.this.hold);
				msg.setData(b);

				stateDownValue.put(position, "");
				if (bl) {
					msg.arg2 = 0;
					String url = FileUtil.renameFile(f, "");
					String s = url.substring(url.lastIndexOf("/") + 1);
					msg.obj = position + "," + 0 + "," + s;
					msg.sendToTarget();
				} else {
					File file = new File(FileUtil.getPath(), f);
					if (file.exists()) {
						file.delete();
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
				// Dequeues the finished item and clears isftp before continuing, so the next
				// ftpDownload call can start.
				ftpMap.remove(f);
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

			// Progress is kept in stateDownValue for rebinding and also sent to h for the visible
			// row.
			@Override
			public void onProcess(long position1) {
				stateDownValue.put(position, position1 + "");
				Message msg = h.obtainMessage(11);
				msg.obj = position1;
				h.sendMessage(msg);
			}

			@Override
			public void onResult(boolean bl, String messsage,
					String url) {

			}

		});
		ftpMap.put(f, down);

	}

	// Sends the file upload requests to the message receiver as a serializable list under "data".
	private void answer(List<ClientParams> list) {
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "uploadlist");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable) list);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	// Sends fileList to the message receiver with the "ftp" message.
	private void uploadFtpFile() {
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "ftp");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable) fileList);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	// Serializable so it can be placed in the Bundle of FTP message 11.
	private class ViewHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		public TextView title, prompt, comments, content, sanswer, scoretv;
		public WebView wb;
		public ImageView work, photograph, drawingboard, sound_recording,
				video, pic, btn1, ivOK;
		public EditText et;
		public View media;
		// 单选题
		public ImageView ra, rb, rc, rd;
		// 多选题
		public CheckBox ca, cb, cc, cd;

		public ProgressBar bar1;
		public TextView barText1;

	}

	// Stops every FTP transfer and download task still tracked.
	public void destory() {
		for (Map.Entry<String, FTP> entry : ftpMap.entrySet()) {
			entry.getValue().stopSelf();
		}
		for (Map.Entry<Integer, Download2Task> entry1 : threadMap.entrySet()) {
			entry1.getValue().stopSelf();
		}
	}
}
