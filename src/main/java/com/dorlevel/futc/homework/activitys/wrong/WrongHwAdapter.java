/*
 * Drives a list of homework questions: title rows, single-choice, multiple-choice and true/false
 * rows, and free-answer rows. Every answer is kept in maps keyed by row position instead of in the
 * views, because the list recycles its rows. setList fills those maps from each question's saved
 * answer, and getView binds a row from them and installs listeners that update the maps and add
 * the question id to the changed-id string str. Free-answer rows can attach a photo, recording,
 * video or drawing, returned through setView, or fetch an earlier file through down and download,
 * which report back on mHandler. isSubmit rebuilds the submit lists from the maps and writes
 * answers back into the questions, then asks for confirmation or calls submitData.
 */
package com.dorlevel.futc.homework.activitys.wrong;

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
import com.dorlevel.futc.homework.ftp.FTP.ResultListener;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.model.mylesson.Answer;
import com.dorlevel.futc.homework.model.mylesson.AnswerHttp;
import com.dorlevel.futc.homework.model.mylesson.AnswerItem;
import com.dorlevel.futc.homework.model.mylesson.AnswerItem1;
import com.dorlevel.futc.homework.model.mylesson.FtpInfo;
import com.dorlevel.futc.homework.model.mytest.AnswerInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestion;
import com.dorlevel.futc.homework.model.wrong.hw.WQuestionInfo;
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
import java.util.Map.Entry;

@SuppressLint({ "UseSparseArrays", "InflateParams", "HandlerLeak" })
public class WrongHwAdapter extends BaseAdapter {
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	// Rows in display order. The position used as a key in every map below is an index into this
	// list, so the maps only match it until setList installs a new one.
	private List<WQuestionInfo> qList = new ArrayList<WQuestionInfo>();
	private LayoutInflater inflater;
	// Per-position flags whose meaning depends on the row type. For type 1 and 2 they mark options
	// A to D as chosen. For type 4, statea is the right mark, stateb the wrong mark and statec a
	// third choice with no image of its own. For any other type only statea is used, and it
	// records whether the media buttons are expanded.
	private Map<Integer, Boolean> statea = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> stateb = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> statec = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> stated = new HashMap<Integer, Boolean>();
	// Free-answer text per position, trimmed by MyTextWathcer. isSubmit replaces its newlines with
	// <br> before the text is sent.
	private Map<Integer, String> stateet = new HashMap<Integer, String>();
	// Rendered question bodies keyed by position plus ",2", for example "3,2". mHandler case 12
	// fills it, so rebinding a row reuses the body instead of starting another TextTask.
	private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
	// Holds 1 when the row's question came with a saved answer, and 0 otherwise. While it is 1,
	// MyTextWathcer treats the next text change as the saved answer being loaded and does not mark
	// the question as changed.
	private Map<Integer, Integer> stateettype = new HashMap<Integer, Integer>();
	// Attached file per position in the form "path,kind". Kind 1 is shown as a picture, 2 as a
	// video thumbnail and 3 with the launcher icon. An empty string means a fetch has started but
	// nothing is attached yet. A removed entry means no attachment.
	private Map<Integer, String> key = new HashMap<Integer, String>();
	// File name part of the attached path, taken after the last "/". It is sent as the upload file
	// name for the same position.
	private Map<Integer, String> keyName = new HashMap<Integer, String>();
	private Activity context;
	private AsyncImageGetter getter;
	// True while a fetch for that position is running, so rebinding the row shows its progress
	// instead of starting a second fetch. mHandler cases 2 and 4 set it back to false.
	private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();
	// Last progress text for a position, set to "0%" when a fetch starts. It is restored into
	// barText1 when a recycled row is bound again mid-fetch.
	private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();
	private PicturesUtil pu;
	// Ids of questions the user changed, each wrapped in commas, for example ",12,,5,". The
	// wrapping commas stop ",1," from matching inside ",12,". isSubmit sends full answers only for
	// ids found here.
	private String str = "";
	// Option images for A to D in index order. image_down holds the matching selected images at
	// the same indexes.
	private int[] image = new int[] { R.drawable.choice_a, R.drawable.choice_b,
			R.drawable.choice_c, R.drawable.choice_d };
	private int[] image_down = new int[] { R.drawable.choice_selected_a,
			R.drawable.choice_selected_b, R.drawable.choice_selected_c,
			R.drawable.choice_selected_d };
	// True/false images: index 0 is the right mark and index 1 the wrong mark. The _down array
	// holds the highlighted versions at the same indexes.
	private int[] image_judgment = new int[] { R.drawable.decide_right,
			R.drawable.decide_error };
	private int[] image_judgment_down = new int[] { R.drawable.decide_right_focus,
			R.drawable.decide_error_focus };
	// Holder of the free-answer row whose photo, recording, video or drawing button was tapped
	// last. setView writes the returned file into this row, so only one pending capture is tracked
	// at a time.
	private ViewHolder mholder;
	private String hwid;
	private String title = "";
	// When mIsAuto equals this and the homework is not submitted, rows show the standard answer
	// and the solution but not the prompt or the score.
	private final int AUTO_SHOW = 2;
	private int mIsAuto;
	private MyDialog cd;
	// "2" puts every row in read-only mode with answers, prompts, scores and solutions shown. Any
	// other value leaves the inputs active.
	private String submit;
	// Nested question list. isSubmit copies answers into it through each question's i and j
	// indexes.
	private List<WQuestion> relist = new ArrayList<WQuestion>();
	private MyTagHandler myTag;

	// Restores str from ShareData under "hw_question_" plus hwid, so ids changed in an earlier
	// session are still submitted with full answers. The getter and myTag created here are shared
	// by every TextTask the adapter starts.
	public WrongHwAdapter(final Activity context, String hwid, String title,
			int mIsAuto) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.getter = new AsyncImageGetter(context);
		getter.setInterrpution(true);
		this.pu = new PicturesUtil(context);
		this.hwid = hwid;
		this.title = title;
		this.mIsAuto = mIsAuto;
		this.myTag = new MyTagHandler(context);
		str = ShareData.getShareStringData("hw_question_" + hwid);
	}

	@SuppressWarnings("unchecked")
	private void getStr(String id) {
		if (!str.contains("," + id + ",")) {
			str += ("," + id + ",");
		}
	}

	// Saves str to ShareData so the changed ids survive the screen being closed. mHandler case 1
	// removes the saved value after a successful submit.
	public void getStr() {
		ShareData.setShareStringData("hw_question_" + hwid, str);
	}

	// Calls isSubmit(false) so the answers held in the maps are copied into the questions and
	// relist first. It does not validate, show a dialog or upload.
	public List<WQuestion> getList() {
		isSubmit(false);
		return relist;
	}

	// Replaces the data, clears the option and text maps, then seeds them from each question's
	// answer and gives each row its display number. getView unboxes these flags, so every position
	// must be seeded here before the list is drawn.
	@SuppressWarnings("unchecked")
	public void setList(List<WQuestionInfo> qList, String submit,
			List<WQuestion> list) {
		this.submit = submit;
		this.qList = qList;
		this.relist = list;
		statea.clear();
		stateb.clear();
		statec.clear();
		stated.clear();
		stateet.clear();
		int size = qList.size();
		int num = 0;
		for (int i = 0; i < size; i++) {
			WQuestionInfo q = qList.get(i);
			// A non-blank questionsType overrides q.type. If it is blank, the type already on the
			// question is kept.
			if (!CommonUtil.isBlank(q.questionsType)) {
				q.type = Integer.valueOf(q.questionsType);
			}
			switch (q.type) {
			// A title row sets num to -1, so the increment below gives it 0 and numbering restarts
			// at 1. For example, types -1, 1, 1, -1, 4 get num 0, 1, 2, 0, 1.
			case -1:
				num = -1;
				break;
			case 1:// 选择
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				stated.put(i, false);
				// Single choice needs an exact letter. An answer that is not exactly A, B, C or D
				// leaves all four flags false.
				if (q.answer.equals("A")) {
					statea.put(i, true);
				} else if (q.answer.equals("B")) {
					stateb.put(i, true);
				} else if (q.answer.equals("C")) {
					statec.put(i, true);
				} else if (q.answer.equals("D")) {
					stated.put(i, true);
				}
				break;
			case 2:// 多选
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				stated.put(i, false);
				// Multiple choice checks each letter separately, so a saved answer of "AC" sets
				// statea and statec.
				if (q.answer.contains("A")) {
					statea.put(i, true);
				}
				if (q.answer.contains("B")) {
					stateb.put(i, true);
				}
				if (q.answer.contains("C")) {
					statec.put(i, true);
				}
				if (q.answer.contains("D")) {
					stated.put(i, true);
				}
				break;
			case 4:
				statea.put(i, false);
				stateb.put(i, false);
				statec.put(i, false);
				// True/false accepts either the word form or "1" and "0". stated is not seeded for
				// this type, and the type 4 code in getView never reads it.
				if (q.answer.equals("正确") || q.answer.equals("1")) {
					statea.put(i, true);
				} else if (q.answer.equals("错误") || q.answer.equals("0")) {
					stateb.put(i, true);
				}
				break;
			default:
				// Free-answer rows start with the media buttons collapsed and empty text. getView
				// later copies q.answer into stateet while the entry is still blank.
				statea.put(i, false);
				stateet.put(i, "");
				break;
			}
			num++;
			q.num = num;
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
		// The row's q.type, as set in setList, is used directly as the view type, so recycled rows
		// come back only to rows of the same type.
		return qList.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		int type;
		WQuestionInfo q = qList.get(position);
		type = getItemViewType(position);
		// A new row is inflated with the layout for its type, and its views are cached in a
		// ViewHolder stored as the view's tag. A recycled convertView already has a holder whose
		// fields match this type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case -1:
				view = inflater.inflate(R.layout.info_title1, null);
				holder.title = (TextView) view.findViewById(R.id.questionsType);
				break;
			case 1:
				view = inflater.inflate(R.layout.info_radio1, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.scoretv = (TextView) view.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) view.findViewById(R.id.sanswer);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.ra = (ImageView) view.findViewById(R.id.a);
				holder.rb = (ImageView) view.findViewById(R.id.b);
				holder.rc = (ImageView) view.findViewById(R.id.c);
				holder.rd = (ImageView) view.findViewById(R.id.d);
				break;
			case 2:
				view = inflater.inflate(R.layout.info_check, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.scoretv = (TextView) view.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) view.findViewById(R.id.sanswer);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.ca = (CheckBox) view.findViewById(R.id.a);
				holder.cb = (CheckBox) view.findViewById(R.id.b);
				holder.cc = (CheckBox) view.findViewById(R.id.c);
				holder.cd = (CheckBox) view.findViewById(R.id.d);
				break;
			case 4:
				view = inflater.inflate(R.layout.info_judgment1, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.scoretv = (TextView) view.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) view.findViewById(R.id.sanswer);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.ra = (ImageView) view.findViewById(R.id.a);
				holder.rb = (ImageView) view.findViewById(R.id.b);
				holder.rc = (ImageView) view.findViewById(R.id.c);
				break;
			default:
				view = inflater.inflate(R.layout.info_other, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.wb = (WebView) view.findViewById(R.id.web);
				holder.title.setVisibility(View.VISIBLE);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.title.setMovementMethod(LinkMovementMethod.getInstance());
				holder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.scoretv = (TextView) view.findViewById(R.id.scoretv);
				holder.sanswer = (TextView) view.findViewById(R.id.sanswer);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.work = (ImageView) view.findViewById(R.id.word);
				holder.et = (EditText) view.findViewById(R.id.et);
				holder.media = view.findViewById(R.id.media);
				holder.photograph = (ImageView) view.findViewById(R.id.photograph);
				holder.sound_recording = (ImageView) view
						.findViewById(R.id.sound_recording);
				holder.video = (ImageView) view.findViewById(R.id.video);
				holder.pic = (ImageView) view.findViewById(R.id.pic);
				holder.btn1 = (ImageView) view.findViewById(R.id.btn1);
				holder.bar1 = (ProgressBar) view.findViewById(R.id.bar1);
				holder.barText1 = (TextView) view.findViewById(R.id.barText1);
				holder.ivOK = (ImageView) view.findViewById(R.id.ivOK);
				// The watcher is attached once, when the row is inflated. It reads the current
				// position from the EditText's tag, which is rewritten on every bind.
				holder.et.addTextChangedListener(new MyTextWathcer(holder.et));
				WebViewSetting.setWebConfig(context, holder.wb);
				break;
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		switch (type) {
		case -1:
			holder.title.setText(q.title);
			break;
		case 1:
			final String qContent1 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ q.problemSolutions;
			// Listeners are created again on every bind, but they read the position and the holder
			// from these tags. That keeps them correct after the row is recycled to another
			// position.
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);
			holder.rd.setTag(position);
			holder.ra.setTag(R.id.tag_first, holder);
			holder.rb.setTag(R.id.tag_first, holder);
			holder.rc.setTag(R.id.tag_first, holder);
			holder.rd.setTag(R.id.tag_first, holder);
			// Selection images are restored from the flags, not from the recycled view's previous
			// look.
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
			// Read-only mode disables the options and shows the standard answer, the prompt, the
			// score and the solution. The prompt goes through a TextTask with the shared getter,
			// while the other texts are set through TextSetHtmlUtils.
			if (submit.equals("2")) {
				holder.ra.setEnabled(false);
				holder.rb.setEnabled(false);
				holder.rc.setEnabled(false);
				holder.rd.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);
				final String sanswer1 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer1, holder.sanswer);
				holder.scoretv.setText("得        分:  " + q.scores + "分");
				String prompt1 = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
						+ q.prompt;
				TextTask tt = new TextTask(holder.prompt, prompt1, getter);
				tt.start();
				TextSetHtmlUtils.setHtml(context, qContent1, holder.comments);
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.GONE);
				final String sanswer1 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer1, holder.sanswer);
				TextSetHtmlUtils.setHtml(context, qContent1, holder.comments);
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}

			// Builds the heading from the number, the title and the full marks. For example, num 3
			// and standardScores 5 give "3." + title + "(5分)".
			String title1 = q.num + "." + q.title + "(" + q.standardScores
					+ "分)";
			TextSetHtmlUtils.setHtml(context, title1, holder.title);
			// Uses the cached body when present. Otherwise a TextTask renders it and receives
			// message 12 with key "position,2", which mHandler stores in titleMap.
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, q.content, getter, position + ",2",
						mHandler.obtainMessage(12), myTag).start();
			}
			// Choosing an option sets its flag, clears the other three and marks the question as
			// changed. The images are updated on the holder directly because the adapter is not
			// refreshed. Tapping the option that is already chosen does nothing.
			holder.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statea.get(position)) {
						statea.put(position, true);
						stateb.put(position, false);
						statec.put(position, false);
						stated.put(position, false);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image_down[0]);
						holder.rb.setBackgroundResource(image[1]);
						holder.rc.setBackgroundResource(image[2]);
						holder.rd.setBackgroundResource(image[3]);
					}
				}
			});
			holder.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stateb.get(position)) {
						statea.put(position, false);
						stateb.put(position, true);
						statec.put(position, false);
						stated.put(position, false);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image[0]);
						holder.rb.setBackgroundResource(image_down[1]);
						holder.rc.setBackgroundResource(image[2]);
						holder.rd.setBackgroundResource(image[3]);
					}
				}
			});
			holder.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statec.get(position)) {
						statea.put(position, false);
						stateb.put(position, false);
						statec.put(position, true);
						stated.put(position, false);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image[0]);
						holder.rb.setBackgroundResource(image[1]);
						holder.rc.setBackgroundResource(image_down[2]);
						holder.rd.setBackgroundResource(image[3]);
					}
				}
			});
			holder.rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stated.get(position)) {
						statea.put(position, false);
						stateb.put(position, false);
						statec.put(position, false);
						stated.put(position, true);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image[0]);
						holder.rb.setBackgroundResource(image[1]);
						holder.rc.setBackgroundResource(image[2]);
						holder.rd.setBackgroundResource(image_down[3]);
					}
				}
			});
			break;
		case 2:
			final String qContent2 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ q.problemSolutions;
			holder.ca.setTag(position);
			holder.cb.setTag(position);
			holder.cc.setTag(position);
			holder.cd.setTag(position);
			// Checkbox states come from the flags because a recycled CheckBox may still be checked
			// from another row.
			holder.ca.setChecked(statea.get(position));
			holder.cb.setChecked(stateb.get(position));
			holder.cc.setChecked(statec.get(position));
			holder.cd.setChecked(stated.get(position));
			String title2 = q.num + "." + q.title + "(" + q.standardScores
					+ "分)";
			TextSetHtmlUtils.setHtml(context, title2, holder.title);
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, q.content, getter, position + ",2",
						mHandler.obtainMessage(12), myTag).start();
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
				final String sanswer2 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer2, holder.sanswer);
				holder.scoretv.setText("得        分:  " + q.scores + "分");
				String prompt2 = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
						+ q.prompt;
				TextTask tt2 = new TextTask(holder.prompt, prompt2, getter);
				tt2.start();
				TextSetHtmlUtils.setHtml(context, qContent2, holder.comments);
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				final String sanswer2 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer2, holder.sanswer);
				TextSetHtmlUtils.setHtml(context, qContent2, holder.comments);
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			// Each tap flips this option's flag to follow the CheckBox's own toggle, and marks the
			// question as changed even when the tap undoes an earlier one.
			holder.ca.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					if (!statea.get(position)) {
						statea.put(position, true);
					} else {
						statea.put(position, false);
					}
					getStr(qList.get(position).id);
				}
			});
			holder.cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					if (!stateb.get(position)) {
						stateb.put(position, true);
					} else {
						stateb.put(position, false);
					}
					getStr(qList.get(position).id);
				}
			});
			holder.cc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					if (!statec.get(position)) {
						statec.put(position, true);
					} else {
						statec.put(position, false);
					}
					getStr(qList.get(position).id);
				}
			});
			holder.cd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					if (!stated.get(position)) {
						stated.put(position, true);
					} else {
						stated.put(position, false);
					}
					getStr(qList.get(position).id);
				}
			});
			break;
		case 4:
			final String qContent4 = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:"
					+ q.problemSolutions;
			holder.ra.setTag(position);
			holder.rb.setTag(position);
			holder.rc.setTag(position);
			holder.ra.setTag(R.id.tag_first, holder);
			holder.rb.setTag(R.id.tag_first, holder);
			holder.rc.setTag(R.id.tag_first, holder);
			// Only the right and wrong marks get images. rc keeps whatever background its layout
			// gives it.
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

			if (submit.equals("2")) {
				holder.ra.setEnabled(false);
				holder.rb.setEnabled(false);
				holder.rc.setEnabled(false);
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.comments.setVisibility(View.VISIBLE);
				holder.scoretv.setVisibility(View.VISIBLE);
				final String sanswer4 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer4, holder.sanswer);
				holder.scoretv.setText("得        分:  " + q.scores + "分");
				String prompt4 = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
						+ q.prompt;
				TextTask tt = new TextTask(holder.prompt, prompt4, getter);
				tt.start();
				TextSetHtmlUtils.setHtml(context, qContent4, holder.comments);
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				final String sanswer4 = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer4, holder.sanswer);
				TextSetHtmlUtils.setHtml(context, qContent4, holder.comments);
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			String title4 = q.num + "." + q.title + "(" + q.standardScores
					+ "分)";
			TextSetHtmlUtils.setHtml(context, title4, holder.title);
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, q.content, getter, position + ",2",
						mHandler.obtainMessage(12), myTag).start();
			}
			// Choosing right clears wrong and the third choice, marks the question as changed and
			// swaps the two images. Tapping it again does nothing.
			holder.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statea.get(position)) {
						statea.put(position, true);
						stateb.put(position, false);
						statec.put(position, false);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image_judgment_down[0]);
						holder.rb.setBackgroundResource(image_judgment[1]);
					}
				}
			});
			holder.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!stateb.get(position)) {
						statea.put(position, false);
						stateb.put(position, true);
						statec.put(position, false);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image_judgment[0]);
						holder.rb.setBackgroundResource(image_judgment_down[1]);
					}
				}
			});
			// The third choice only changes flags and resets both images to unselected. isSubmit
			// treats statec alone as having no true/false answer to send.
			holder.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statec.get(position)) {
						statea.put(position, false);
						stateb.put(position, false);
						statec.put(position, true);
						getStr(qList.get(position).id);
						holder.ra.setBackgroundResource(image_judgment[0]);
						holder.rb.setBackgroundResource(image_judgment[1]);
					}
				}
			});
			break;
		default:
			// Every control gets its position, and most get the holder, so the shared listeners
			// below can find their row after recycling. The media area gets only the holder.
			holder.media.setTag(holder);
			holder.et.setTag(position);
			holder.photograph.setTag(position);
			holder.photograph.setTag(R.id.tag_first, holder);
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
			// statea set means the media buttons are expanded. Collapsing also hides the preview
			// and its remove button.
			if (statea.get(position)) {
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
				holder.pic.setVisibility(View.GONE);
				holder.ivOK.setVisibility(View.GONE);
			}
			// Read-only mode removes the expand and remove buttons, disables capture and typing,
			// and shows the answer, prompt, score and solution.
			if (submit.equals("2")) {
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
				final String sanswer = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer, holder.sanswer);
				holder.scoretv.setText("得        分:  " + q.scores + "分");
				String prompt = "提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示:&nbsp;&nbsp;"
						+ q.prompt;
				TextTask tt = new TextTask(holder.prompt, prompt, getter);
				tt.start();
				final String solutions = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:&nbsp;&nbsp;"
						+ q.problemSolutions;
				TextSetHtmlUtils.setHtml(context, solutions, holder.comments);
			} else if (mIsAuto == AUTO_SHOW) {
				holder.sanswer.setVisibility(View.VISIBLE);
				holder.prompt.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
				holder.comments.setVisibility(View.VISIBLE);
				final String sanswer = "正确答案:&nbsp;&nbsp;" + q.standardanswer;
				TextSetHtmlUtils.setHtml(context, sanswer, holder.sanswer);
				final String solutions = "题&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;解:&nbsp;&nbsp;"
						+ q.problemSolutions;
				TextSetHtmlUtils.setHtml(context, solutions, holder.comments);
			} else {
				holder.sanswer.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.GONE);
				holder.comments.setVisibility(View.GONE);
				holder.scoretv.setVisibility(View.GONE);
			}
			String title = q.num + "." + q.title + "(" + q.standardScores + "分)";
			TextSetHtmlUtils.setHtml(context, title, holder.title);
			if (titleMap.get(position + ",2") != null) {
				holder.content.setText(titleMap.get(position + ",2"));
			} else {
				new TextTask(holder.content, q.content, getter, position + ",2",
						mHandler.obtainMessage(12), myTag).start();
			}
			// q.answer is copied in only while stateet is blank, so text typed by the user
			// survives the row being rebound.
			if (CommonUtil.isBlank(stateet.get(position))) {
				stateet.put(position, q.answer);
			}
			if (CommonUtil.isBlank(q.answer)) {
				stateettype.put(position, 0);
			} else {
				stateettype.put(position, 1);
			}
			// Loading the text into the EditText fires MyTextWathcer. stateettype, set just above,
			// decides whether that counts as an edit.
			new TextTask(holder.et, stateet.get(position), getter).start();
			// The progress and preview views are reset because a recycled row may still show
			// another question's file.
			holder.bar1.setVisibility(View.GONE);
			holder.barText1.setVisibility(View.GONE);
			holder.barText1.setText("");
			holder.pic.setImageDrawable(null);
			holder.pic.setBackgroundDrawable(null);
			// A blank key means no file is attached yet, so an earlier uploaded file may be
			// fetched. Otherwise the attached file is previewed from its path.
			if (CommonUtil.isBlank(key.get(position))) {
				if (stateDown.get(position) == null || !stateDown.get(position)) {
					int answerType = 0;
					// answerType selects the kind of file to fetch. A missing or non-numeric value
					// falls back to 0, which hides the preview.
					try {
						answerType = Integer.valueOf(q.answerType);
					} catch (Exception e) {
					}
					// key 1 means fetch from s2, key 2 means use upFileName. Example: logged in
					// with upFileName "a/b.jpg" and a blank filePath but transformFilePath "t.jpg"
					// gives key 2, s "a/b.jpg" and s2 "t.jpg". This local key hides the field, so
					// the field is written as this.key below.
					int key = 1;
					String s = "";
					if (Const.logined && !CommonUtil.isBlank(q.upFileName)) {
						key = 2;
						s = q.upFileName;
					}
					String s2 = "";

					if (!CommonUtil.isBlank(q.filePath)) {
						s2 = q.filePath;
					} else if (!CommonUtil.isBlank(q.transformFilePath)) {
						s2 = q.transformFilePath;
					}
					if (key == 1) {
						s = s2;
					}
					// Without a path but with upFileName and a positive answerType, upFileName is
					// used even when the user is not logged in.
					if (CommonUtil.isBlank(s2) && !CommonUtil.isBlank(q.upFileName)
							&& answerType > 0) {
						key = 2;
						s = q.upFileName;
					}
					// For answerType 1 to 3, shows "0%", sets key and keyName to empty so later
					// binds take this branch again, and flags the fetch as running before down is
					// called.
					switch (answerType) {
					case 1:
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						stateDownValue.put(position, "0%");
						this.key.put(position, "");
						this.keyName.put(position, "");
						stateDown.put(position, true);
						down(s, 1, position, key, s2, holder);
						break;
					case 2:
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						this.key.put(position, "");
						this.keyName.put(position, "");
						stateDownValue.put(position, "0%");
						stateDown.put(position, true);
						down(s, 2, position, key, s2, holder);
						break;
					case 3:
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						this.key.put(position, "");
						this.keyName.put(position, "");
						stateDownValue.put(position, "0%");
						stateDown.put(position, true);
						down(s, 3, position, key, s2, holder);
						break;
					default:
						holder.pic.setVisibility(View.GONE);
						holder.ivOK.setVisibility(View.GONE);
						holder.bar1.setVisibility(View.GONE);
						holder.barText1.setVisibility(View.GONE);
						break;
					}
				} else {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.bar1.setVisibility(View.VISIBLE);
					holder.barText1.setVisibility(View.VISIBLE);
					holder.barText1.setText(stateDownValue.get(position));
				}
			} else {
				// The last two characters ",N" are removed to get the path. A ",1" file is drawn
				// as a compressed picture, ",2" as a 200 by 200 video thumbnail with a play icon,
				// and ",3" with the launcher icon.
				String s = key.get(position);
				if (s.endsWith(",1")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap abm = PicUtil.compressPic(s.substring(0,
							s.length() - 2));
					BitmapDrawable bmpDraw = new BitmapDrawable(abm);
					holder.pic.setBackgroundDrawable(bmpDraw);
				} else if (s.endsWith(",2")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap videoThumb = ThumbnailUtils
							.createVideoThumbnail(
									s.substring(0, s.length() - 2),
									Thumbnails.MINI_KIND);
					Bitmap img = ThumbnailUtils.extractThumbnail(videoThumb, 200,
							200);
					BitmapDrawable bmpDraw = new BitmapDrawable(img);
					holder.pic.setBackgroundDrawable(bmpDraw);
					holder.pic
							.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				} else if (s.endsWith(",3")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.pic.setBackgroundResource(R.drawable.ic_launcher);
				}
			}
			// Records which row and question the photo is for in Const.numMap under the id from
			// ActivityUtils.gethwhqId, with key 1, before pu.doPickPhotoAction starts. setView
			// later applies the result to mholder.
			holder.photograph.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info = new PictureInfo();
					info.id = ActivityUtils.gethwhqId(Integer
							.valueOf(qList.get(position).id));
					info.key = 1;
					info.position = position;
					Const.numMap.put(info.id, info);
					pu.doPickPhotoAction(info.id);
				}
			});
			// Same bookkeeping with key 5. WzzyLuYinActivity is started with the same id as its
			// request code.
			holder.sound_recording.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info = new PictureInfo();
					info.id = ActivityUtils.gethwhqId(Integer
							.valueOf(qList.get(position).id));
					info.key = 5;
					info.position = position;
					Const.numMap.put(info.id, info);
					Intent i = new Intent(context, WzzyLuYinActivity.class);
					i.putExtra("id", info.id);
					context.startActivityForResult(i, info.id);
				}
			});
			// Same bookkeeping with key 3, then pu.getVideo is asked for a video under that id.
			holder.video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					PictureInfo info = new PictureInfo();
					info.id = ActivityUtils.gethwhqId(Integer
							.valueOf(qList.get(position).id));
					info.key = 3;
					info.position = position;
					Const.numMap.put(info.id, info);
					pu.getVideo(info.id);
				}
			});
			// Opens the attached file. The key is split at commas, kinds 2 and 3 go to
			// CommonUtil.video and kind 1 to CommonUtil.pic. A path that itself contains a comma
			// yields more than two parts and is ignored.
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
								CommonUtil.pic(str[0], context);
							}
						}
					}
				}
			});
			// Opens PaintActivity with the question id, the row position and key 2, using request
			// code 0. It does not add the question to str here.
			holder.work.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder = (ViewHolder) v.getTag(R.id.tag_first);
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					Intent intent = new Intent(context, PaintActivity.class);
					intent.putExtra("id", qList.get(position).id);
					intent.putExtra("position", position);
					intent.putExtra("key", 2);
					context.startActivityForResult(intent, 0);
				}
			});
			// Expands or collapses the media buttons and stores the new state in statea, so a
			// rebind shows the same state.
			holder.btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					if (!statea.get(position)) {
						holder.btn1
								.setBackgroundResource(R.drawable.ic_shrink_bg);
						holder.photograph.setVisibility(View.VISIBLE);
						holder.sound_recording.setVisibility(View.VISIBLE);
						holder.video.setVisibility(View.VISIBLE);
						holder.work.setVisibility(View.VISIBLE);
						statea.put(position, true);
					} else {
						holder.btn1
								.setBackgroundResource(R.drawable.ic_option_expand);
						holder.photograph.setVisibility(View.GONE);
						holder.sound_recording.setVisibility(View.GONE);
						holder.video.setVisibility(View.GONE);
						holder.work.setVisibility(View.GONE);
						statea.put(position, false);
					}
				}
			});
			// Removes the attachment: hides the preview and progress views, drops the key entry,
			// empties keyName and marks the question as changed so isSubmit sends the change.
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
					getStr(qList.get(position).id);
				}
			});
			// Tapping the media area moves focus to the EditText and hides the soft keyboard for
			// this window.
			holder.media.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					holder.et.setFocusable(true);
					holder.et.requestFocus();
					InputMethodManager imm = (InputMethodManager) context
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(holder.media.getWindowToken(), 0);
				}
			});
			// Opens the question's filePath, if it is not empty, as a picture with the extra "1".
			// q here is the row's question captured when the row was bound.
			holder.prompt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.LogD("tag", "图片答案路径是=============" + q.filePath);
					if (!"".equals(q.filePath)) {
						CommonUtil.pic(q.filePath, context, "1");
					}
				}
			});
			break;
		}
		return view;
	}

	// Created without a Looper, so it handles messages on the thread that built the adapter. Case
	// 1 is the submit reply, 2 and 4 are fetch results, 11 is a file-transfer outcome and 12 a
	// rendered body.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Submit reply. A code equal to Const.result clears the saved changed ids, sets submit
			// on an HwA context to "2" and closes the screen. Any other code shows the server
			// message and keeps the screen open.
			case 1:
				ProgressUtil.hide();
				ResponseBody r = (ResponseBody) msg.obj;
				if (Const.result.equals(r.base.code)) {
					ShareData.remove("hw_question_" + hwid);
					LogUtil.saveTests("课下，作业云端提交成功");
					CommonUtil.showToast(context, "提交成功");
					if (context instanceof HwA) {
						((HwA) context).submit = "2";
					}
					context.finish();
				} else {
					LogUtil.saveTests("课下，作业云端提交失败message=" + r.base.message
							+ "，code=" + r.base.code);
					CommonUtil.showToast(context, r.base.message);
				}
				break;
			case 2:
				// Fetch finished: the position is no longer fetching and its task is forgotten.
				// "-1" and "-2" show a toast, "-3" is silent, and any other value becomes the
				// attached key.
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else if (((String) msg.obj).equals("-3")) {
				} else {
					// obj has the key form "path,kind". For example "/x/y/a.jpg,1" stores keyName
					// "a.jpg". The row shows it the next time it is bound with the key set.
					key.put(msg.arg1, (String) msg.obj);
					String[] keyString = ((String) msg.obj).split(",");
					if (keyString.length > 1) {
						keyName.put(msg.arg1, keyString[0].substring(keyString[0]
								.lastIndexOf("/") + 1));
					}
				}
				break;
			case 4:
				// Same as case 2, except that "-3" is not handled separately and is stored as a
				// key like any other value.
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，文件名、目录名或卷标语法不正确");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else {
					key.put(msg.arg1, (String) msg.obj);
					String[] keyString = ((String) msg.obj).split(",");
					if (keyString.length > 1) {
						keyName.put(msg.arg1, keyString[0].substring(keyString[0]
								.lastIndexOf("/") + 1));
					}
				}
				break;
			case 11:
				// obj is "position,0,name". The split is capped at three parts, so a name
				// containing commas stays whole. arg1 is the file kind and arg2 the outcome.
				ViewHolder holder = (ViewHolder) msg.getData().getSerializable(
						"data");
				String[] vedioD11 = ((String) msg.obj).split(",", 3);
				switch (msg.arg2) {
				// Success: the file is local, so kind 1 is shown by pic and any other kind by
				// vedio.
				case 0:
					stateDown.put(Integer.valueOf(vedioD11[0]), false);
					if (msg.arg1 != 1) {
						if (vedioD11.length == 3) {
							vedio(vedioD11[2], msg.arg1,
									Integer.valueOf(vedioD11[0]), holder);
						}
					} else {
						if (vedioD11.length == 3) {
							pic(vedioD11[2], Integer.valueOf(vedioD11[0]), holder);
						}
					}
					break;
				case 1:
					download(vedioD11[2], msg.arg1, Integer.valueOf(vedioD11[0]),
							holder);
					break;
				// Any other outcome falls back to fetching the given name, or hides the preview
				// when the name is blank.
				default:
					if (CommonUtil.isBlank(vedioD11[2])) {
						stateDown.put(Integer.valueOf(vedioD11[0]), false);
						holder.pic.setVisibility(View.GONE);
						holder.ivOK.setVisibility(View.GONE);
						holder.bar1.setVisibility(View.GONE);
						holder.barText1.setVisibility(View.GONE);
					} else {
						download(vedioD11[2], msg.arg1,
								Integer.valueOf(vedioD11[0]), holder);
					}
					break;
				}
				break;
			case 12:
				// Caches a body rendered for message 12 under the "key" string from the message
				// data, for example "3,2".
				titleMap.put(msg.getData().getString("key"),
						(Spanned) msg.obj);
				break;
			}
		}
	};

	// Applies a captured or picked file to mholder's row: shows the preview and its remove button,
	// collapses the media buttons, records key and keyName for info.position and marks the
	// question as changed. It does nothing if no capture button was tapped.
	public void setView(PictureInfo info) {
		if (mholder == null) {
			return;
		}
		mholder.pic.setVisibility(View.VISIBLE);
		mholder.ivOK.setVisibility(View.VISIBLE);
		mholder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
		mholder.photograph.setVisibility(View.GONE);
		mholder.sound_recording.setVisibility(View.GONE);
		mholder.video.setVisibility(View.GONE);
		mholder.work.setVisibility(View.GONE);
		mholder.pic.setImageDrawable(null);
		statea.put(info.position, false);
		getStr(qList.get(info.position).id);
		switch (info.key) {
		// Key 1 compresses a file named info.url inside FileUtil.getPath(). Key 2 compresses
		// info.url used as a full path. Both are stored with kind ",1" under the compressed path.
		case 1:
			String s1 = CommonUtil.compressPic(new File(FileUtil.getPath(),
					info.url).getAbsolutePath());
			key.put(info.position, s1 + ",1");
			keyName.put(info.position,
					s1.substring(s1.lastIndexOf("/") + 1));
			Bitmap abm = PicUtil.compressPic(s1);
			BitmapDrawable bmpDraw = new BitmapDrawable(abm);
			mholder.pic.setBackgroundDrawable(bmpDraw);
			break;
		case 2:
			String s = CommonUtil.compressPic(info.url);
			key.put(info.position, s + ",1");
			keyName.put(info.position,
					s.substring(s.lastIndexOf("/") + 1));
			Bitmap abm1 = PicUtil.compressPic(s);
			BitmapDrawable bmpDraw1 = new BitmapDrawable(abm1);
			mholder.pic.setBackgroundDrawable(bmpDraw1);
			break;
		// Keys 3 and 4 build a 200 by 200 thumbnail from info.url and store the value from
		// FileUtil.getExtensionName(info.url) with kind ",2".
		case 3:
			Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(info.url,
					Thumbnails.MINI_KIND);
			Bitmap img = ThumbnailUtils.extractThumbnail(videoThumb, 200, 200);
			String s2 = FileUtil.getExtensionName(info.url);
			key.put(info.position, s2 + ",2");
			keyName.put(info.position,
					s2.substring(s2.lastIndexOf("/") + 1));
			BitmapDrawable bmpDraw2 = new BitmapDrawable(img);
			mholder.pic.setBackgroundDrawable(bmpDraw2);
			mholder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		case 4:
			Bitmap videoThumb1 = ThumbnailUtils.createVideoThumbnail(info.url,
					Thumbnails.MINI_KIND);
			Bitmap img1 = ThumbnailUtils.extractThumbnail(videoThumb1, 200, 200);
			String s4 = FileUtil.getExtensionName(info.url);
			key.put(info.position, s4 + ",2");
			keyName.put(info.position,
					s4.substring(s4.lastIndexOf("/") + 1));
			BitmapDrawable bmpDraw3 = new BitmapDrawable(img1);
			mholder.pic.setBackgroundDrawable(bmpDraw3);
			mholder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
			break;
		// Key 5, set by the recording button, stores the getExtensionName value with kind ",3" and
		// shows the launcher icon.
		case 5:
			String s5 = FileUtil.getExtensionName(info.url);
			key.put(info.position, s5 + ",3");
			keyName.put(info.position,
					s5.substring(s5.lastIndexOf("/") + 1));
			mholder.pic
					.setBackgroundResource(R.drawable.ic_launcher);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void getDialog(String tip) {
		ChangeListener cl = new ChangeListener();
		cd = new MyDialog(context, R.style.myDialogTheme, tip, type, cl);
		cd.setCancelable(false);
		if (!context.isFinishing()) {
			cd.show();
		}
	}

	// Posts the text answers. Any item whose answer CommonUtil.filterEmoji flags stops the submit
	// with a long toast before the progress dialog appears.
	private void uploadData() {
		for (AnswerItem1 item : list) {
			if (CommonUtil.filterEmoji(item.answer)) {
				CommonUtil.showLongToast(context,
						CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		ProgressUtil.show(context, "");
		LogUtil.saveTests("课下，作业云端上传开始");
		AnswerHttp answer = new AnswerHttp();
		answer.accounts = Const.accounts;
		answer.name = Const.username;
		answer.hwid = hwid;
		answer.classid = Const.classid + "";
		answer.info = list;
		// The whole AnswerHttp is sent as one JSON form field. The reply arrives as message 1,
		// where mHandler hides the progress and checks the code.
		String json = CommonUtil.gson.toJson(answer);
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/saveAllAnswerAsText.action";
		params.map.put("json", json);
		params.schoolUrl = Const.schoolUrl;
		params.key = 1;
		new HttpMultipartPost(mHandler.obtainMessage(1), params,
				ResponseBody.class, null).execution();
	}

	// Builds one multipart request per attached file from listHttpFile, with the question id,
	// account, type, file name and the local file as a ThreadImage. The requests go out as a
	// single broadcast through answer(list).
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
			ThreadImage image = new ThreadImage();
			image.filePath = listHttpFile.get(i).url;
			image.name = listHttpFile.get(i).filename;
			params.list = image;
			params.schoolUrl = Const.schoolUrl;
			list.add(params);
		}
		answer(list);
	}

	// Rebuilt by every isSubmit call: list holds one item per answered question for the text post,
	// itemList the changed answers, fileList and listHttpFile the attached files.
	private List<AnswerItem1> list = new ArrayList<AnswerItem1>();
	private List<AnswerItem> itemList = new ArrayList<AnswerItem>();
	private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
	private List<AnswerInfo> listHttpFile = new ArrayList<AnswerInfo>();
	// Completeness flag for the last isSubmit call: 1 when every question has an answer, 0 when
	// any does not.
	private int type = 1;

	@SuppressWarnings("unchecked")
	public void isSubmit(boolean is) {
		LogUtil.saveTests("课下，作业点击提交，开始检测是否全部做完");
		type = 1;
		list.clear();
		itemList.clear();
		fileList.clear();
		listHttpFile.clear();
		int size = qList.size();
		try {
			for (int i = 0; i < size; i++) {
				// Title rows carry no answer and are skipped.
				if (qList.get(i).type == -1) {
					continue;
				}
				// The question was not changed in this or an earlier session. An empty answer
				// still counts as unfinished, but only the question id with filetype "0" is sent.
				if (!str.contains("," + qList.get(i).id + ",")) {
					switch (qList.get(i).type) {
					case 1:
						if (!statea.get(i) && !stateb.get(i) && !statec.get(i)
								&& !stated.get(i)) {
							type = 0;
						}
						break;
					case 2:
						// This local StringBuffer hides the field str, but only inside this
						// switch, after the id check above.
						StringBuffer str = new StringBuffer();
						if (statea.get(i)) {
							str.append("A");
						}
						if (stateb.get(i)) {
							str.append("B");
						}
						if (statec.get(i)) {
							str.append("C");
						}
						if (stated.get(i)) {
							str.append("D");
						}
						if (CommonUtil.isBlank(str.toString())) {
							type = 0;
						}
						break;
					case 4:
						if (!statea.get(i) && !stateb.get(i) && !statec.get(i)) {
							type = 0;
						}
						break;
					default:
						if (CommonUtil.isBlank(key.get(i))
								&& CommonUtil.isBlank(stateet.get(i))) {
							type = 0;
						}
						break;
					}
					final AnswerItem1 b1 = new AnswerItem1();
					b1.questionid = qList.get(i).id;
					b1.filetype = "0";
					list.add(b1);
				} else {
					// The question was changed. info, b and b1 get the same answer in the forms
					// needed by listHttpFile and the write-back, itemList and list respectively.
					AnswerInfo info = new AnswerInfo();
					info.position = i;
					info.id = qList.get(i).id;
					info.stype = qList.get(i).type;
					final AnswerItem b = new AnswerItem();
					final AnswerItem1 b1 = new AnswerItem1();
					b.questionid = Integer.valueOf(qList.get(i).id);
					b1.questionid = qList.get(i).id;
					switch (qList.get(i).type) {
					case 1:
						info.type = "0";
						b.filetype = 0;
						b1.filetype = "0";
						// The first set flag in A to D order becomes the answer. No flag set marks
						// the homework as unfinished.
						if (statea.get(i)) {
							info.answer = "A";
							b.answer = "A";
							b1.answer = "A";
							itemList.add(b);
							list.add(b1);
						} else if (stateb.get(i)) {
							info.answer = "B";
							b.answer = "B";
							b1.answer = "B";
							itemList.add(b);
							list.add(b1);
						} else if (statec.get(i)) {
							info.answer = "C";
							b.answer = "C";
							b1.answer = "C";
							itemList.add(b);
							list.add(b1);
						} else if (stated.get(i)) {
							info.answer = "D";
							b.answer = "D";
							b1.answer = "D";
							itemList.add(b);
							list.add(b1);
						} else {
							type = 0;
						}
						break;
					case 2:
						info.type = "0";
						b.filetype = 0;
						b1.filetype = "0";
						StringBuffer str = new StringBuffer();
						// Chosen letters are joined in A to D order, so A and C give "AC".
						if (statea.get(i)) {
							str.append("A");
						}
						if (stateb.get(i)) {
							str.append("B");
						}
						if (statec.get(i)) {
							str.append("C");
						}
						if (stated.get(i)) {
							str.append("D");
						}
						if (!CommonUtil.isBlank(str.toString())) {
							info.answer = str.toString();
							b.answer = str.toString();
							itemList.add(b);
							b1.answer = str.toString();
							list.add(b1);
						} else {
							type = 0;
						}
						break;
					case 4:
						info.type = "0";
						b.filetype = 0;
						b1.filetype = "0";
						if (statea.get(i)) {
							// The answer follows the format of the standard answer: if it is "1"
							// or "0", right and wrong are sent as "1" and "0", otherwise as the
							// words "正确" and "错误".
							if ("1".equals(qList.get(i).standardanswer)
									|| "0".equals(qList.get(i).standardanswer)) {
								info.answer = "1";
								b1.answer = "1";
								b.answer = "1";
							} else {
								info.answer = "正确";
								b1.answer = "正确";
								b.answer = "正确";
							}
							list.add(b1);
							itemList.add(b);
						} else if (stateb.get(i)) {
							if ("1".equals(qList.get(i).standardanswer)
									|| "0".equals(qList.get(i).standardanswer)) {
								info.answer = "0";
								b1.answer = "0";
								b.answer = "0";
							} else {
								info.answer = "错误";
								b1.answer = "错误";
								b.answer = "错误";
							}
							list.add(b1);
							itemList.add(b);
						} else {
							type = 0;
						}
						break;
					default:
						// With no file attached, only the text is sent, with newlines turned into
						// <br>. Blank text marks the homework as unfinished.
						if (CommonUtil.isBlank(key.get(i))) {
							if (CommonUtil.isBlank(stateet.get(i))) {
								type = 0;
							} else {
								info.type = "0";
								info.answer = stateet.get(i).replace("\n", "<br>");
								b.filetype = 0;
								b.answer = stateet.get(i).replace("\n", "<br>");

								b1.filetype = "0";
								b1.answer = stateet.get(i).replace("\n", "<br>");
								itemList.add(b);
								list.add(b1);
							}
						} else {
							if (!CommonUtil.isBlank(stateet.get(i))) {
								info.answer = stateet.get(i).replace("\n", "<br>");
								b.answer = stateet.get(i).replace("\n", "<br>");
								b1.answer = stateet.get(i).replace("\n", "<br>");
							}
							// The key "path,kind" supplies the file type and the local path. The
							// file is queued for upload under keyName, and any text is sent with
							// it.
							String[] k = key.get(i).split(",");
							info.type = k[1];
							info.url = k[0];
							info.filename = keyName.get(i);
							listHttpFile.add(info);
							b.filetype = Integer.valueOf(k[1]);
							b.filename = keyName.get(i);

							b1.filetype = k[1];
							b1.filename = keyName.get(i);
							list.add(b1);
							itemList.add(b);
							ThreadImage image = new ThreadImage();
							image.filePath = k[0];
							image.name = b.filename;
							fileList.add(image);
						}
						break;
					}
					// Copies the answer back into the question and into relist[i].questionlist[j],
					// so setList on the same data restores it later.
					qList.get(i).answerType = info.type;
					qList.get(i).answer = info.answer;
					qList.get(i).upFileName = info.filename;
					int index = qList.get(i).i;
					int sindex = qList.get(i).j;
					relist.get(index).questionlist.get(sindex).answerType = info.type;
					relist.get(index).questionlist.get(sindex).answer = info.answer;
					relist.get(index).questionlist.get(sindex).upFileName = info.filename;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!is) {
			return;
		}
		// itemList only grows for changed questions, so nothing is submitted unless at least one
		// answer was changed.
		if (itemList.size() == 0) {
			CommonUtil.showToast(context, "没有可提交的作业");
			return;
		}
		if (type == 0) {
			LogUtil.saveTests("课下，作业检测完成，有未完成试题title=" + title);
			getDialog(title);
		} else {
			submitData();
		}
	}

	// Keeps stateet in step with a free-answer EditText and adds the question to str when the text
	// really differs from the stored value.
	private class MyTextWathcer implements TextWatcher {
		View v;

		public MyTextWathcer(View v) {
			this.v = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emoji only trigger a warning here. The text is still stored, and uploadData blocks
			// the submit later.
			if (CommonUtil.filterEmoji(s.toString().trim())) {
				CommonUtil.showToast(context,
						CommonUtil.getStr(context, R.string.toast_emoji));
			}
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			// While stateettype is 1, the change comes from loading the saved answer, so the flag
			// is cleared and nothing is marked. After that, any change to the trimmed text marks
			// the question as changed.
			if (stateettype.get(position) == 0) {
				if (stateet.get(position) != null
						&& !stateet.get(position).equals(s.toString().trim())) {
					getStr(qList.get(position).id);
				}
			} else {
				stateettype.put(position, 0);
			}
			stateet.put(position, s.toString().trim());
		}
	}

	private void answer() {
		Answer answer = new Answer();
		answer.accounts = Const.accounts;
		answer.name = Const.username;
		answer.hwid = hwid;
		answer.info = itemList;
		String json = CommonUtil.gson.toJson(answer);
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.setPackage(context.getPackageName());
		intent.putExtra("intent_name_send_content", "010" + json);
		context.sendBroadcast(intent);
	}

	private void ftp() {
		if (fileList.size() > 0) {
			LogUtil.saveTests("课下，作业有文件开始FTP上传");
			uploadFtpFile();
		}
	}

	// Only logs whether the result equals 1. It changes no state.
	public void keySocket(int result) {
		LogUtil.saveTests("课下，作业socket提交返回結果：" + (result == 1));
	}

	// File uploads are broadcast before the text answers are posted, and only the text post
	// reports back through mHandler case 1.
	private void submitData() {
		uploadHttpFile();
		uploadData();
		LogUtil.saveTests("课下，作业开始云端提交");
	}

	// The dialog's submit choice dismisses it and submits anyway. Every other choice only
	// dismisses it.
	private class ChangeListener implements DialogOnClickListener {
		@Override
		public void cancel(DialogInterface arg0) {
			arg0.dismiss();
		}

		@Override
		public void submit(DialogInterface arg0) {
			arg0.dismiss();
			submitData();
		}

		@Override
		public void end(DialogInterface arg0) {
			arg0.dismiss();
		}

		@Override
		public void end1(DialogInterface arg0) {
			arg0.dismiss();
		}
	}

	// Cancels the confirmation dialog if one was created, for example when the screen is closing.
	public void dis() {
		if (cd != null)
			cd.cancel();
	}

	// Looks for the file name, taken after the last "/" of url, through FileUtil.getFiles. If a
	// local file exists it is shown at once. Otherwise url is fetched when type2 is 1, or s1 when
	// type2 is 2. With no s1 the preview is hidden and the fetch is marked as done.
	private void down(String url, int key, int position, int type2, String s1,
			ViewHolder holder) {
		String s = url.substring(url.lastIndexOf("/") + 1);
		String s3 = FileUtil.getFiles(s);
		if (!CommonUtil.isBlank(s3)) {
			s3 = s3.substring(s3.lastIndexOf("/") + 1);
			stateDown.put(position, false);
			stateDownValue.put(position, "");
			if (key != 1) {
				vedio(s3, key, position, holder);
			} else {
				pic(s3, position, holder);
			}
		} else {
			if (type2 == 1) {
				download(url, key, position, holder);
			} else {
				if (CommonUtil.isBlank(s1)) {
					holder.pic.setVisibility(View.GONE);
					holder.ivOK.setVisibility(View.GONE);
					holder.bar1.setVisibility(View.GONE);
					holder.barText1.setVisibility(View.GONE);
					stateDownValue.put(position, "");
					stateDown.put(position, false);
				} else {
					download(s1, key, position, holder);
				}
			}
		}
	}

	// Starts a Download2Task that updates this row's preview and progress views and reports to
	// mHandler. The kind passed to it is remapped: 1 becomes 3, 2 becomes 1 and 3 becomes 2. The
	// task is kept in threadMap so destory can stop it.
	private void download(String s, int key, int position, ViewHolder holder) {
		if (key == 1) {
			Download2Task dt = new Download2Task(mHandler, s, position,
					holder.pic, holder.bar1, holder.barText1, 3, 0);
			dt.execute();
			threadMap.put(position, dt);
		} else {
			Download2Task dt = new Download2Task(mHandler, s, position,
					holder.pic, holder.bar1, holder.barText1, key - 1, 0);
			dt.execute();
			threadMap.put(position, dt);
		}
	}

	// Attaches a local picture: the full path under FileUtil.getPath() is stored with kind ",1",
	// shown compressed, and the progress views are hidden.
	private void pic(String s, int position, ViewHolder holder) {
		String path = FileUtil.getPath() + "/" + s;
		key.put(position, path + ",1");
		keyName.put(position, path.substring(path.lastIndexOf("/") + 1));
		Bitmap abm = PicUtil.compressPic(path);
		BitmapDrawable bmpDraw = new BitmapDrawable(abm);
		holder.pic.setBackgroundDrawable(bmpDraw);
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}

	// Attaches a local file of the given kind. Kind 2 shows a 200 by 200 thumbnail with a play
	// icon, and any other kind the launcher icon.
	private void vedio(String s, int key, int position, ViewHolder holder) {
		String path = FileUtil.getPath() + "/" + s;
		this.key.put(position, path + "," + key);
		keyName.put(position, path.substring(path.lastIndexOf("/") + 1));
		if (key != 2) {
			holder.pic.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(path,
					Thumbnails.MINI_KIND);
			Bitmap img = ThumbnailUtils.extractThumbnail(videoThumb, 200, 200);
			BitmapDrawable bmpDraw = new BitmapDrawable(img);
			holder.pic.setBackgroundDrawable(bmpDraw);
			holder.pic
					.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}
		holder.bar1.setVisibility(View.GONE);
		holder.barText1.setVisibility(View.GONE);
	}

	// Running transfers by position and by file name, kept so destory can stop them when the
	// screen goes away.
	private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();
	private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

	// Stops every FTP transfer and every Download2Task still registered. Entries are removed
	// elsewhere as transfers finish.
	public void destory() {
		for (Entry<String, FTP> entry : ftpMap.entrySet()) {
			entry.getValue().stopSelf();
		}
		for (Entry<Integer, Download2Task> entry : threadMap.entrySet()) {
			entry.getValue().stopSelf();
		}
	}

	private List<FtpInfo> ftpList = new ArrayList<FtpInfo>();
	private List<ViewHolder> ftpHolder = new ArrayList<ViewHolder>();
	public boolean isftp = false;

	private void ftpDownload() {
		if (isftp) {
			return;
		}
		if (ftpList.size() > 0) {
			isftp = true;
			downF(ftpList.get(0).s, ftpList.get(0).key,
					ftpList.get(0).position, ftpList.get(0).arg2,
					ftpList.get(0).s1, ftpHolder.get(0));
		}
	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			hold.barText1.setText(msg.obj + "%");
		};
	};

	private ViewHolder hold;

	private void downF(final String s, final int key, final int position,
			final int type2, final String s1, final ViewHolder holder) {
		this.hold = holder;
		final String s2 = s.substring(s.lastIndexOf("/") + 1);
		FTP ftp = FTPUtil.down(FileUtil.getPath(), s2,
				new ResultListener() {
					@SuppressWarnings({ "unchecked" })
					@Override
					public void onResult(boolean b) {
						Message msg = mHandler.obtainMessage(11);
						msg.arg1 = key;
						Bundle data = new Bundle();
						data.putSerializable("data", hold);
						msg.setData(data);
						stateDownValue.put(position, "");
						if (b) {
							msg.arg2 = 0;
							String k = FileUtil.renameFile(s2, "");
							k = k.substring(k.lastIndexOf("/") + 1);
							msg.obj = position + ",0," + k;
							msg.sendToTarget();
						} else {
							File f = new File(FileUtil.getPath(), s2);
							if (f.exists()) {
								f.delete();
							}
							if (type2 != 1) {
								msg.arg2 = type2;
								msg.obj = position + ",0," + s1;
								msg.sendToTarget();
							} else {
								msg.arg2 = type2;
								msg.obj = position + ",0," + s;
								msg.sendToTarget();
							}
						}
						ftpMap.remove(s2);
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
					public void onProcess(long l) {
						stateDownValue.put(position, l + "");
						Message message = h.obtainMessage(11);
						message.obj = l;
						h.sendMessage(message);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(boolean b, String string, String string2) {
					}
				});
		ftpMap.put(s2, ftp);
	}

	// Sends the upload requests to a receiver inside this app as one broadcast. The list is put in
	// the Bundle as a Serializable under "data", with the message "uploadlist".
	private void answer(List<ClientParams> list) {
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", "uploadlist");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (Serializable) list);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	private void uploadFtpFile() {
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", "ftp");
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", fileList);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	// Cached views of one row. Only the fields for the row's type are filled. It is Serializable
	// so it can go into a Bundle with putSerializable and be read back by mHandler case 11.
	private class ViewHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		public ImageView ivOK;
		public TextView title, content;
		public TextView sanswer, prompt, scoretv;
		public TextView comments;
		public ImageView btn1;
		public ImageView work;
		public ImageView pic;
		public View media;
		public EditText et;
		public ImageView photograph, sound_recording, video;
		public WebView wb;
		public ProgressBar bar1;
		public TextView barText1;
		public ImageView ra, rb, rc, rd;
		public CheckBox ca, cb, cc, cd;
	}
}
