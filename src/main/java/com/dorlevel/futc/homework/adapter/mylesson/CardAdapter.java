/*
 * Builds the rows of a homework answer sheet, and CardItem.type picks each row's layout: a section
 * title, a content header, an option grid for types 1, 2 and 4, or an editable row with text, a
 * fill-in list and an attached picture, recording, video or drawing. setData seeds the
 * per-position answer state, and when submit is 2 it seeds that state from saved student answers.
 * getView renders rows from that state, while grid clicks, text watchers, getAnswer and setView
 * write back into it. submit() turns the state into upload lists, asks for confirmation through a
 * dialog when any question is blank, then broadcasts the file uploads and posts the JSON answer
 * list. Download and render results return through handlers that update the same maps.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTP.ResultListener;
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

/**
 * The adapter keeps all answer state in its own maps and arrays indexed by list position, not in
 * the recycled views, so a row rebuilt after scrolling shows what was chosen before.
 */
@SuppressLint({ "UseSparseArrays", "InflateParams", "HandlerLeak" })
public class CardAdapter extends BaseAdapter implements AnswerEditAdapter.cssAnswer {
	private List<CardItem> data = new ArrayList<CardItem>();
	private LayoutInflater inflater;
	// Typed text per position. It comes from saved answers in setData, from the EditText watcher
	// and from getAnswer, and isSubmit reads it as the text answer of each non-choice row.
	private Map<Integer, String> stateet = new HashMap<Integer, String>();
	// Whether the attach buttons of a row are expanded. setData clears every entry to false, and
	// getView and the btn1 click toggle it.
	private Map<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	// Attached file per position, stored as "path,kind": kind 1 is a picture, 2 a video and 3 the
	// row shown with the launcher icon. An empty string marks a download that has started but not
	// finished, and isSubmit treats a blank value as no file.
	private Map<Integer, String> key = new HashMap<Integer, String>();
	// File name sent as upFileName for the attachment in key, normally the last path segment. The
	// ivOK click resets it to an empty string.
	private Map<Integer, String> keyName = new HashMap<Integer, String>();
	// True while a file for that position is being fetched. It makes getView show the saved
	// progress text instead of starting another download on rebind.
	private Map<Integer, Boolean> stateDown = new HashMap<Integer, Boolean>();
	// Progress text shown in barText1 while stateDown is true, such as "0%" when a download
	// starts.
	private Map<Integer, String> stateDownValue = new HashMap<Integer, String>();
	// Letter options for choice questions. A saved letter's index is its grid cell, so "C" maps to
	// cell 2.
	private String valueStr = "ABCDEFGHIJK";
	// Digit options used instead of letters when chooseType is 2, so "1" maps to cell 0.
	private String valueInt = "123456789";
	// Labels for type 4 rows, read from the card_judge array. A saved answer is matched by exact
	// equality to find its cell.
	private String[] valueJudgeStr;
	private Activity context;
	private PicturesUtil pu;// 照片视频处理
	AnswerEditAdapter mAdapter;
	// Answer string per position for types 1, 2 and 4. A null or blank entry means unanswered in
	// isSubmit.
	private String[] stateSingle;
	// Multiple-choice selection as a chain of ",i," segments. For example, "BD" is stored as
	// ",1,,3,". The delimiters keep index 1 distinct from index 10.
	private String[] stateMore;
	// Selected grid cell for types 1 and 4, with -1 meaning nothing is selected.
	private int[] stateSingleValue;

	// Row that receives FTP progress. downF sets it, and handler h writes progress into its
	// barText1.
	private ViewHolder hold;
	private AsyncImageGetter getter;// 文字图片
	private MyTagHandler myTag = null;// 文字标签处理
	private String hwId = "";// 作业ID
	// When 2, rows show the answer and score and install no input listeners, and setData preloads
	// saved answers.
	private int submit = 0;// 提交标志
	private MyDialog dialog;
	private String title = "";// 作业标题
	// When it equals AUTO_SHOW, editable rows also show the correct answer prompt.
	private int mIsAuto = 0;// 是否支持自动答案
	private String mInterfaceStr = "";
	private final int AUTO_SHOW = 2;
	// Rendered prompt per position, keyed by the position as a string. A placeholder is stored
	// before the TextAsyncTask starts so each position starts only one render, and message 12
	// replaces it with the finished text.
	private Map<String, Spanned> titleMap = new HashMap<String, Spanned>();
	// Rendered saved text answers from TextThread, delivered by message 14. getView prefers them
	// over the raw stateet text.
	private Map<Integer, Spanned> etMap = new HashMap<Integer, Spanned>();
	// File answers collected by isSubmit, which uploadFile turns into one upload request each.
	private List<AnswerInfo> list = new ArrayList<AnswerInfo>();
	// One entry per question, answered or not, serialised as the list part of the JSON posted by
	// uploadData.
	private List<CardAnswerInfo> contentlist = new ArrayList<CardAnswerInfo>();
	// Answered questions only. If it is empty, isSubmit stops with a toast.
	private List<AnswerItem> itemList = new ArrayList<AnswerItem>();
	// Files of the attached answers, as broadcast by uploadFtpFile.
	private ArrayList<ThreadImage> fileList = new ArrayList<ThreadImage>();
	private String classType = "";
	private int isTest = 0;

	// Stores the homework id, the submission mode, the interface base URL and the auto-answer
	// flag, which getView and the upload steps use later. The per-position arrays exist only after
	// setData runs.
	public CardAdapter(Activity context, String hwId, String classType, int submit, String title, String interfaceStr, int isTest, int isAuto) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		pu = new PicturesUtil(context);
		getter = new AsyncImageGetter(context);
		this.getter.setInterrpution(true);
		this.hwId = hwId;
		this.submit = submit;
		this.valueJudgeStr = context.getResources().getStringArray(R.array.card_judge);
		this.title = title;
		this.mIsAuto = isAuto;
		this.mInterfaceStr = interfaceStr;
		myTag = new MyTagHandler(context);
		this.isTest = isTest;
		this.classType = classType;
	}

	// Resets the state for a new list: every multiple-choice string becomes empty, every selected
	// index becomes -1 and every row becomes collapsed. Saved answers are decoded into the same
	// state only when submit is 2.
	public void setData(List<CardItem> data) {
		this.data = data;
		int len = data.size();
		stateSingle = new String[len];
		stateSingleValue = new int[len];
		stateMore = new String[len];
		for (int i = 0; i < len; i++) {
			stateSingleValue[i] = -1;
			stateMore[i] = "";
			state.put(i, false);
			// In other modes the arrays start empty, so every question starts unanswered.
			if (submit == 2) {
				CardItem item = data.get(i);
				switch (item.type) {
				case -1:
				case -2:
					break;
				case 1: {
					// A saved answer that is not in the option string gives -1 and leaves the row
					// unselected.
					if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
						int value = -1;
						if (item.chooseType == 2) {
							// Example: with chooseType 2 and a saved answer of "3",
							// valueInt.indexOf gives 2, so cell 2 is highlighted.
							value = valueInt.indexOf(item.hwhq.studentAnswer);
						} else {
							value = valueStr.indexOf(item.hwhq.studentAnswer);
						}
						if (value != -1) {
							stateSingleValue[i] = value;
							stateSingle[i] = item.hwhq.studentAnswer;
						}
					}
				}
					break;
				case 2: {
					if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
						// Each character of the saved answer is converted separately, and
						// characters that are not in the option string are dropped. For example,
						// "BD" gives ",1,,3,".
						StringBuffer sb = new StringBuffer();
						int len2 = item.hwhq.studentAnswer.length();
						for (int k = 0; k < len2; k++) {
							String str = item.hwhq.studentAnswer.substring(k, k + 1);
							int value = -1;
							if (item.chooseType == 2) {
								value = valueInt.indexOf(str);
							} else {
								value = valueStr.indexOf(str);
							}
							if (value != -1) {
								sb.append("," + value + ",");
							}
						}
						stateMore[i] = sb.toString();
						// The raw saved string is kept as the answer, so resubmitting it does not
						// depend on the decoded indexes.
						stateSingle[i] = item.hwhq.studentAnswer;
					}
				}
					break;
				case 4: {
					if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
						int len2 = valueJudgeStr.length;
						// The loop does not stop at a match, so if labels repeat, the last
						// matching label wins.
						for (int k = 0; k < len2; k++) {
							if (valueJudgeStr[k].equals(item.hwhq.studentAnswer)) {
								stateSingleValue[i] = k;
								stateSingle[i] = valueJudgeStr[k];
							}
						}
					}
				}
					break;
				default:
					// The raw text is kept in stateet at once, and TextThread renders it and posts
					// message 14 with key i to fill etMap.
					if (!CommonUtil.isBlank(item.hwhq.studentAnswer)) {
						stateet.put(i, item.hwhq.studentAnswer);
						TextThread textThread = new TextThread(stateet.get(i), getter, i, handler.obtainMessage(14), null);
						textThread.start();
					}
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CardItem, so callers must index data themselves.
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
		// The view type is CardItem.type itself: -2 is a content header, -1 a section title, 1, 2
		// and 4 are option grids, and any other value gets the editable layout.
		return data.get(position).type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		CardItem item = data.get(position);
		// The edited score wins unless it is "" or "-1". In that case the original studentScore is
		// shown, so "-1" with studentScore 5 displays "5".
		String stuSco = item.hwhq.newStudentScore; // 修改作业后的分数
		if ("".equals(stuSco) || "-1".equals(stuSco)) {
			stuSco = String.valueOf(item.hwhq.studentScore);
		}
		int type = getItemViewType(position);
		// Only the holder fields of the inflated layout are filled, so a later bind of the same
		// type may use only those fields.
		if (view == null) {
			holder = new ViewHolder();
			switch (type) {
			case -2:
				view = inflater.inflate(R.layout.card_content, null);
				break;
			case -1:
				view = inflater.inflate(R.layout.card_title, null);
				holder.content = (TextView) view.findViewById(R.id.content);
				break;
			case 1:
			case 2:
			case 4:
				view = inflater.inflate(R.layout.card_radio, null);
				holder.gv = (GridView) view.findViewById(R.id.gv);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				break;
			case 3:
			default:
				view = inflater.inflate(R.layout.card_other1, null);
				holder.et = (EditText) view.findViewById(R.id.et);
				// Tapping the text field hides the soft keyboard, and the rg click handler below
				// is what brings it back.
				holder.et.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
					}
				});
				holder.answerlay = (RecyclerView) view.findViewById(R.id.lin_answer);
				holder.zuoyecotent = (LinearLayout) view.findViewById(R.id.lin_zuoyecotent);
				holder.pic = (ImageView) view.findViewById(R.id.pic);
				holder.ivOK = (ImageView) view.findViewById(R.id.ivOK);
				holder.bar1 = (ProgressBar) view.findViewById(R.id.bar1);
				holder.barText1 = (TextView) view.findViewById(R.id.barText1);
				holder.btn1 = (ImageView) view.findViewById(R.id.btn1);
				holder.video = (ImageView) view.findViewById(R.id.video);
				holder.sound_recording = (ImageView) view.findViewById(R.id.sound_recording);
				holder.photograph = (ImageView) view.findViewById(R.id.photograph);
				holder.work = (ImageView) view.findViewById(R.id.word);
				// The watcher is attached once per inflated view and reads the field's tag for the
				// position, so the tag must be set again on every bind.
				holder.et.addTextChangedListener(new MyTextWathcer(holder.et));
				holder.rg = (View) view.findViewById(R.id.rg);
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.prompt.setMovementMethod(LinkMovementMethod.getInstance());
				break;
			}
			holder.title = (TextView) view.findViewById(R.id.title);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A row with a blank position label has no visible title.
		if (CommonUtil.isBlank(item.position)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
		}
		switch (type) {
		case -2: {
			holder.title.setText(item.position + "(" + item.hwhq.score + " 分)");
		}
			break;
		case -1: {
			holder.title.setText(item.position + item.hhat.typeName);
		}
			break;
		case 1: {
			// The grid carries its position and holder in tags, so the click listener finds the
			// current row and state index even after the view is recycled.
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			holder.title.setText(item.position);
			// A new adapter is built on every bind, seeded with the stored selection, so it always
			// matches stateSingleValue.
			holder.sa = new SingleCardAdapter(context, item.selectType, item.chooseType, stateSingleValue[position]);
			holder.gv.setAdapter(holder.sa);
			if (submit != 2) {
				holder.gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int index = Integer.valueOf(String.valueOf(parent.getTag()));
						ViewHolder hold = (ViewHolder) parent.getTag(R.id.tag_first);
						hold.sa.setData(position);
						// Stores the cell's option text as the answer and its index for redrawing.
						stateSingle[index] = (String) parent.getItemAtPosition(position);
						stateSingleValue[index] = position;
					}
				});
				// 开关对应的事件
				if (mIsAuto == AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					// A cached prompt is reused, and only the first bind for a position starts a
					// render.
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "", Html.fromHtml("正确答案："));
						// When Keys.isnanhe is set and classType is "1", no render starts, so the
						// prompt keeps only its label.
						if (Keys.isnanhe) {
							if (!"1".equals(classType)) {
								new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
							}
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
						}
					}
				} else {
					holder.prompt.setVisibility(View.GONE);
				}
			} else {
				// In read-only mode the prompt always shows the correct answer and the score, or
				// only the score in the isnanhe and classType "1" case.
				holder.prompt.setVisibility(View.VISIBLE);
				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position + ""));
				} else {
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "", Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe) {
						if (!"1".equals(classType)) {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						}
					} else {
						new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
					}
				}
			}
		}
			break;
		case 2: {
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			holder.title.setText(item.position);
			holder.ma = new MoreCardAdapter(context, item.selectType, item.chooseType, stateMore[position]);
			holder.gv.setAdapter(holder.ma);
			if (submit != 2) {
				holder.gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int index = Integer.valueOf(String.valueOf(parent.getTag()));
						ViewHolder hold = (ViewHolder) parent.getTag(R.id.tag_first);
						// Toggles one cell. For example, ",0," with cell 2 clicked becomes
						// ",0,,2,", and clicking cell 0 again leaves ",2,".
						if (stateMore[index].contains("," + position + ",")) {
							stateMore[index] = stateMore[index].replace("," + position + ",", "");
						} else {
							stateMore[index] = stateMore[index] + "," + position + ",";
						}
						hold.ma.setData(stateMore[index]);
						// The answer string is whatever MoreCardAdapter.getData returns for the
						// new selection.
						stateSingle[index] = hold.ma.getData();
					}
				});
				// 开关对应的事件
				if (mIsAuto == AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "", Html.fromHtml("正确答案："));
						if (Keys.isnanhe) {
							if (!"1".equals(classType)) {
								new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
							}
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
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
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "", Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe) {
						if (!"1".equals(classType)) {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						}
					} else {
						new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
					}
				}
			}

		}
			break;
		case 4: {
			holder.gv.setTag(position);
			holder.gv.setTag(R.id.tag_first, holder);
			holder.title.setText(item.position);
			// Type 4 uses only the stored index and takes its cell labels from JudgeCardAdapter.
			holder.ja = new JudgeCardAdapter(context, stateSingleValue[position]);
			holder.gv.setAdapter(holder.ja);
			if (submit != 2) {
				holder.gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int index = Integer.valueOf(String.valueOf(parent.getTag()));
						ViewHolder hold = (ViewHolder) parent.getTag(R.id.tag_first);
						hold.ja.setData(position);
						stateSingle[index] = (String) parent.getItemAtPosition(position);
						stateSingleValue[index] = position;
					}
				});

				// 开关对应的事件
				if (mIsAuto == AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "", Html.fromHtml("正确答案："));
						if (Keys.isnanhe) {
							if (!"1".equals(classType)) {
								new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
							}
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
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
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "", Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe) {
						if (!"1".equals(classType)) {
							new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						}
					} else {
						new TextAsyncTask(holder.prompt, "正确答案：" + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
					}
				}
			}
		}
			break;
		default: {
			holder.title.setText(item.position);
			holder.et.setTag(position);

			// rg holds the holder so its click can focus this row's EditText.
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
			// Type 3 lists the expected answer's "|"-separated parts through AnswerEditAdapter,
			// for example "a|b" gives two entries. The adapter passes student input back through
			// getAnswer because this adapter is its callback.
			if (type == 3) {
				LinearLayoutManager layoutManager = new LinearLayoutManager(context);
				holder.answerlay.setLayoutManager(layoutManager);
				// mAdapter always refers to the adapter of the most recently bound type 3 row.
				mAdapter = new AnswerEditAdapter(context, R.layout.completion_answer_item, new ArrayList<String>(), item.hwhq.studentAnswer, item.hwhq, this, (Integer) holder.answerlay.getTag(), submit);
				mAdapter.openLoadAnimation(1);
				holder.answerlay.setAdapter(mAdapter);
				mAdapter.bindToRecyclerView(holder.answerlay);
				List<String> data = new ArrayList<String>();
				holder.btn1.setVisibility(View.GONE);
				if (!Validate.isEmpty(item.hwhq.answer)) {
					data = Arrays.asList(item.hwhq.answer.split("\\|"));
					mAdapter.replaceData(data);
				}
			} else {
				// Every bind of a non-type-3 editable row marks its attach buttons as expanded, so
				// the state check below shows them.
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
			// Rendered saved text takes priority, and otherwise the plain text typed or preloaded
			// for this position is shown.
			if (etMap.get(position) == null) {
				holder.et.setText(stateet.get(position));
			} else {
				holder.et.setText(etMap.get(position));
			}
			holder.bar1.setVisibility(View.GONE);
			holder.barText1.setVisibility(View.GONE);
			holder.barText1.setText("");
			holder.pic.setImageDrawable(null);
			// With no attached file recorded, the row either shows a download already in progress
			// or starts one from the saved answer.
			if (CommonUtil.isBlank(key.get(position))) {
				if (stateDown.get(position) != null && stateDown.get(position) == true) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.bar1.setVisibility(View.VISIBLE);
					holder.barText1.setVisibility(View.VISIBLE);
					holder.barText1.setText(stateDownValue.get(position));
				} else {
					String downloadName = "";
					int type2 = 1;
					// The source is chosen here. When the user is logged in and upFileName is set,
					// the server name is used (type2 = 2). Otherwise the local student or
					// transformed path is used (type2 = 1).
					if (Const.logined && !CommonUtil.isBlank(item.hwhq.upFileName)) {
						downloadName = item.hwhq.upFileName;
						type2 = 2;
					}
					String local = "";
					if (!CommonUtil.isBlank(item.hwhq.studentFilePath)) {
						local = item.hwhq.studentFilePath;
					} else if (!CommonUtil.isBlank(item.hwhq.transformFilePath)) {
						local = item.hwhq.transformFilePath;
					}
					if (type2 == 1) {
						downloadName = local;
					}
					// With no local path, an upload name and a positive answerType, the server
					// name is used even when the user is not logged in. For example, logged out
					// with upFileName "x.jpg" and answerType 1 gives downloadName "x.jpg" and
					// type2 2.
					if (CommonUtil.isBlank(local) && !CommonUtil.isBlank(item.hwhq.upFileName) && item.hwhq.answerType > 0) {
						downloadName = item.hwhq.upFileName;
						type2 = 2;
					}

					// answerType selects how down presents the file: 1 as a picture, 2 as a video
					// thumbnail and 3 with the launcher icon. Other values hide the attachment
					// views.
					switch (item.hwhq.answerType) {
					case 1: {
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						stateDownValue.put(position, "0%");
						// The empty key and true stateDown mark the download as started, so a
						// rebind shows progress instead of calling down again.
						key.put(position, "");
						keyName.put(position, "");
						stateDown.put(position, true);
						down(downloadName, 1, position, type2, local, holder);
					}
						break;
					case 2: {
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						key.put(position, "");
						keyName.put(position, "");
						stateDownValue.put(position, "0%");
						stateDown.put(position, true);
						down(downloadName, 2, position, type2, local, holder);
					}
						break;
					case 3: {
						holder.pic.setVisibility(View.VISIBLE);
						holder.ivOK.setVisibility(View.VISIBLE);
						holder.bar1.setVisibility(View.VISIBLE);
						holder.barText1.setVisibility(View.VISIBLE);
						holder.barText1.setText("0%");
						key.put(position, "");
						keyName.put(position, "");
						stateDownValue.put(position, "0%");
						stateDown.put(position, true);
						down(downloadName, 3, position, type2, local, holder);
					}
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
				// The key suffix decides the preview, and the last two characters are stripped to
				// get the path. For example, "/x/a.mp4,2" gives "/x/a.mp4" for the thumbnail.
				String str = key.get(position);
				if (str.endsWith(",1")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap bm = PicUtil.compressPic(str.substring(0, str.length() - 2));
					Drawable drawable = new BitmapDrawable(bm);
					holder.pic.setBackgroundDrawable(drawable);
				} else if (str.endsWith(",2")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					Bitmap video = ThumbnailUtils.createVideoThumbnail(str.substring(0, str.length() - 2), Thumbnails.MINI_KIND);
					// The video frame is cut to 200 by 200 pixels, and the play icon is drawn over
					// it.
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(video, 200, 200);
					Drawable drawable = new BitmapDrawable(bitmap);
					holder.pic.setBackgroundDrawable(drawable);
					holder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
				} else if (str.endsWith(",3")) {
					holder.pic.setVisibility(View.VISIBLE);
					holder.ivOK.setVisibility(View.VISIBLE);
					holder.pic.setBackgroundResource(R.drawable.ic_launcher);
				}
			}
			// The stored expand flag, not the previous view, decides whether the four attach
			// buttons show.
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
			if (submit != 2) {
				holder.et.setEnabled(true);
				holder.photograph.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each attach button records the tapped row in mViewHolder and registers a
						// PictureInfo in Const.numMap under the id. The key value in that info (1
						// photo, 3 video, 5 recording) decides how setView stores the result.
						int index = Integer.valueOf(String.valueOf(v.getTag()));
						mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data.get(index).hwhq.id);
						info.key = 1;
						info.position = index;
						Const.numMap.put(info.id, info);
						pu.doPickPhotoAction(info.id);
					}
				});
				holder.sound_recording.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = Integer.valueOf(String.valueOf(v.getTag()));
						mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data.get(index).hwhq.id);
						info.key = 5;
						info.position = index;
						Const.numMap.put(info.id, info);
						Intent intent = new Intent(context, WzzyLuYinActivity.class);
						intent.putExtra("id", info.id);
						// The request code is the id itself, the same value used as the
						// Const.numMap key.
						context.startActivityForResult(intent, info.id);
					}
				});
				holder.video.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = Integer.valueOf(String.valueOf(v.getTag()));
						mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
						PictureInfo info = new PictureInfo();
						info.id = ActivityUtils.gethwhqId(data.get(index).hwhq.id);
						info.key = 3;
						info.position = index;
						Const.numMap.put(info.id, info);
						pu.getVideo(info.id);
					}
				});
				holder.work.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = Integer.valueOf(String.valueOf(v.getTag()));
						mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
						Intent intent = new Intent(context, PaintActivity.class);
						// The drawing screen receives the raw question id, the position and key 2,
						// and setView treats key 2 as a picture path.
						intent.putExtra("id", data.get(index).hwhq.id);
						intent.putExtra("position", index);
						intent.putExtra("key", 2);
						context.startActivityForResult(intent, 0);
					}
				});
				holder.btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = Integer.valueOf(String.valueOf(v.getTag()));
						ViewHolder hold = (ViewHolder) v.getTag(R.id.tag_first);
						// Toggling updates both the views and state, so a later rebind keeps the
						// choice.
						if (!state.get(index)) {
							hold.btn1.setBackgroundResource(R.drawable.ic_shrink_bg);
							hold.photograph.setVisibility(View.VISIBLE);
							hold.sound_recording.setVisibility(View.VISIBLE);
							hold.video.setVisibility(View.VISIBLE);
							hold.work.setVisibility(View.VISIBLE);
							state.put(index, true);
						} else {
							hold.btn1.setBackgroundResource(R.drawable.ic_option_expand);
							hold.photograph.setVisibility(View.GONE);
							hold.sound_recording.setVisibility(View.GONE);
							hold.video.setVisibility(View.GONE);
							hold.work.setVisibility(View.GONE);
							state.put(index, false);
						}
					}
				});
				holder.rg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取焦点要优先点击到et的上面
						ViewHolder h = (ViewHolder) v.getTag();
						// Focus is moved to the EditText and the soft keyboard is toggled, so
						// tapping the surrounding area starts typing.
						h.et.setFocusable(true);
						h.et.requestFocus();
						((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				// 开关对应的事件
				if (mIsAuto == AUTO_SHOW) {
					holder.prompt.setVisibility(View.VISIBLE);
					holder.et.setEnabled(true);
					// A relative answer image path is prefixed with Const.schoolUrl, or with
					// Const.WEB_URL when that is blank. It is then wrapped in an img tag so the
					// rendered prompt includes the picture, for example "/a.png" becomes host +
					// "/a.png".
					String url = item.hwhq.filePath;
					if (!CommonUtil.isBlank(url)) {
						if (!url.startsWith("http")) {
							String host = Const.schoolUrl;
							if (CommonUtil.isBlank(host)) {
								host = Const.WEB_URL;
							}
							url = host + url;
						}
						url = "<img  src=\"" + url + "\">" + "<br>";
					}
					if (titleMap.get(position + "") != null) {
						holder.prompt.setText(titleMap.get(position + ""));
					} else {
						CommonUtil.LogD("tag", "url++++++++++++++++" + url);
						holder.prompt.setText(Html.fromHtml("正确答案："));
						titleMap.put(position + "", Html.fromHtml("正确答案："));
						if (Keys.isnanhe) {
							if (!"1".equals(classType)) {
								new TextAsyncTask(holder.prompt, "正确答案：" + url + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
							}
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：" + url + item.hwhq.answer, getter, position + "", handler.obtainMessage(12), null).execution();
						}
					}
				} else {
					holder.prompt.setVisibility(View.GONE);
				}
			} else {
				// In read-only mode the text field is disabled and the attachment cannot be
				// removed.
				holder.ivOK.setVisibility(View.GONE);
				holder.prompt.setVisibility(View.VISIBLE);
				holder.et.setEnabled(false);
				String url = item.hwhq.filePath;
				if (!CommonUtil.isBlank(url)) {
					if (!url.startsWith("http")) {
						String host = Const.schoolUrl;
						if (CommonUtil.isBlank(host)) {
							host = Const.WEB_URL;
						}
						url = host + url;
					}
					url = "<img  src=\"" + url + "\">" + "<br>";
				}

				if (titleMap.get(position + "") != null) {
					holder.prompt.setText(titleMap.get(position + ""));
				} else {
					CommonUtil.LogD("tag", "url==========" + url);
					holder.prompt.setText(Html.fromHtml("正确答案：<br>得分："));
					titleMap.put(position + "", Html.fromHtml("正确答案：<br>得分："));
					if (Keys.isnanhe) {
						if (!"1".equals(classType)) {
							new TextAsyncTask(holder.prompt, "正确答案：" + url + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						} else {
							new TextAsyncTask(holder.prompt, "正确答案：<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
						}
					} else {
						new TextAsyncTask(holder.prompt, "正确答案：" + url + item.hwhq.answer + "<br>得分：" + stuSco + "分", getter, position + "", handler.obtainMessage(12), null).execution();
					}
				}

			}
			holder.pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the attachment when the key splits into exactly a path and a kind:
					// kinds 2 and 3 go to the player and kind 1 to the picture viewer.
					int index = Integer.valueOf(String.valueOf(v.getTag()));
					if (!CommonUtil.isBlank(key.get(index))) {
						String[] str = key.get(index).split(",");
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
			holder.ivOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the attachment from the answer by dropping key and clearing keyName,
					// so isSubmit falls back to the typed text. The file itself stays on disk.
					int index = Integer.valueOf(String.valueOf(v.getTag()));
					ViewHolder hold = (ViewHolder) v.getTag(R.id.tag_first);
					hold.pic.setVisibility(View.GONE);
					hold.ivOK.setVisibility(View.GONE);
					hold.bar1.setVisibility(View.GONE);
					hold.barText1.setVisibility(View.GONE);
					hold.barText1.setText("");
					key.remove(index);
					keyName.put(index, "");
				}
			});
			holder.prompt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the answer image for this question whenever filePath is not an empty
					// string.
					CommonUtil.LogD("tag", "图片答案路径是=============" + item.hwhq.filePath);
					if (!"".equals(item.hwhq.filePath)) {
						CommonUtil.pic(item.hwhq.filePath, context, "1");
					}
				}
			});
		}
			break;
		}
		return view;
	}

	@Override
	public void getAnswer(int position, String content) {
		stateet.put(position, content);
		data.get(position).hwhq.studentAnswer = content;
	}

	// Row whose attach button was tapped last. setView updates this holder and does nothing until
	// a button has been tapped.
	private ViewHolder mViewHolder;

	// Takes the result of an attach flow, collapses the row's buttons and records the new file
	// under info.position in key and keyName. Picture results go through CommonUtil.compressPic
	// first, and video and recording results use the name from FileUtil.getExtensionName.
	public void setView(PictureInfo info) {
		if (mViewHolder == null)
			return;
		mViewHolder.pic.setVisibility(View.VISIBLE);
		mViewHolder.ivOK.setVisibility(View.VISIBLE);
		mViewHolder.btn1.setBackgroundResource(R.drawable.ic_option_expand);
		mViewHolder.photograph.setVisibility(View.GONE);
		mViewHolder.sound_recording.setVisibility(View.GONE);
		mViewHolder.video.setVisibility(View.GONE);
		mViewHolder.work.setVisibility(View.GONE);
		mViewHolder.pic.setImageDrawable(null);
		state.put(info.position, false);
		switch (info.key) {
		case 1: {
			// Key 1 resolves info.url under FileUtil.getPath(), while key 2 (drawing) already
			// holds a full path. Both are stored with kind 1.
			String url = CommonUtil.compressPic(new File(FileUtil.getPath(), info.url).getAbsolutePath());
			key.put(info.position, url + ",1");
			keyName.put(info.position, url.substring(url.lastIndexOf("/") + 1));
			Bitmap bm = PicUtil.compressPic(url);
			Drawable drawable = new BitmapDrawable(bm);
			mViewHolder.pic.setBackgroundDrawable(drawable);

		}
			break;
		case 2: {
			String url = CommonUtil.compressPic(info.url);
			key.put(info.position, url + ",1");
			keyName.put(info.position, url.substring(url.lastIndexOf("/") + 1));
			Bitmap bm = PicUtil.compressPic(url);
			Drawable drawable = new BitmapDrawable(bm);
			mViewHolder.pic.setBackgroundDrawable(drawable);
		}
			break;
		case 3: {
			// Keys 3 and 4 are stored with kind 2 and previewed as a 200 by 200 thumbnail with a
			// play icon.
			Bitmap video = ThumbnailUtils.createVideoThumbnail(info.url, Thumbnails.MINI_KIND);
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(video, 200, 200);
			String url = FileUtil.getExtensionName(info.url);
			key.put(info.position, url + ",2");
			keyName.put(info.position, url.substring(url.lastIndexOf("/") + 1));
			Drawable drawable = new BitmapDrawable(bitmap);
			mViewHolder.pic.setBackgroundDrawable(drawable);
			mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);

		}
			break;
		case 4: {
			Bitmap video = ThumbnailUtils.createVideoThumbnail(info.url, Thumbnails.MINI_KIND);
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(video, 200, 200);
			String url = FileUtil.getExtensionName(info.url);
			key.put(info.position, url + ",2");
			keyName.put(info.position, url.substring(url.lastIndexOf("/") + 1));
			Drawable drawable = new BitmapDrawable(bitmap);
			mViewHolder.pic.setBackgroundDrawable(drawable);
			mViewHolder.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);

		}
			break;
		case 5: {
			// Key 5, set by the recording button, is stored with kind 3 and shown with the
			// launcher icon.
			String url = FileUtil.getExtensionName(info.url);
			key.put(info.position, url + ",3");
			keyName.put(info.position, url.substring(url.lastIndexOf("/") + 1));
			mViewHolder.pic.setBackgroundResource(R.drawable.ic_launcher);
		}
			break;

		default:
			break;
		}

	}

	// Refuses to post if any answer contains emoji. Otherwise it posts {"info":{classId, hwId,
	// accounts}, "list": contentlist} to submitPadStudentCard.action, and the reply arrives as
	// message 2.
	private void uploadData() {
		for (CardAnswerInfo answerInfo : contentlist) {
			if (CommonUtil.filterEmoji(answerInfo.answer)) {
				CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		ProgressUtil.show(context, "");
		LogUtil.saveTests("课下，答题卡云端提交");
		String json = CommonUtil.gson.toJson(contentlist);
		ClientParams params = new ClientParams();
		params.url = mInterfaceStr + "/submitPadStudentCard.action";
		params.map.put("json", "{\"info\":{\"classId\":\"" + Const.classid + "\",\"hwId\":\"" + hwId + "\",\"accounts\":\"" + Const.accounts + "\"},\"list\":" + json + "}");
		params.schoolUrl = Const.schoolUrl;
		new HttpMultipartPost(handler.obtainMessage(2), params, ResponseBody.class, handler).execution();
	}

	// 1 while every question has an answer, and set to 0 by isSubmit at the first blank one. It is
	// passed to MyDialog to choose its text.
	private int type = 1;

	// Rebuilds the four upload lists from the current state, in list order. Section titles only
	// set the name prefix, and content headers are skipped.
	private void isSubmit() {
		LogUtil.saveTests("课下，答题卡点击提交，开始检测是否全部做完");
		type = 1;
		list.clear();
		contentlist.clear();
		fileList.clear();
		itemList.clear();
		String titleS = "";
		try {
			int len = data.size();
			for (int k = 0; k < len; k++) {
				if (data.get(k).type == -1) {
					titleS = data.get(k).hhat.typeName;
					continue;
				}
				if (data.get(k).type == -2) {

					continue;
				}
				AnswerInfo info = new AnswerInfo();
				info.position = k;
				info.id = data.get(k).hwhq.id + "";
				info.stype = data.get(k).type;
				// The file description joins the current section name with the item's positionStr.
				info.quesName = titleS + "第" + data.get(k).positionStr + "小题的文件";

				CardAnswerInfo info2 = new CardAnswerInfo();
				info2.qid = data.get(k).hwhq.id + "";

				AnswerItem item2 = new AnswerItem();
				item2.questionid = data.get(k).hwhq.id;
				switch (info.stype) {
				case 1:
				case 2:
				case 4: {
					info2.answerType = "0";
					info.type = "0";
					item2.filetype = 0;
					// A blank choice still adds an empty entry to contentlist, so the server
					// receives every question, but it marks the sheet as incomplete and is not
					// added to itemList.
					if (CommonUtil.isBlank(stateSingle[k])) {
						type = 0;
						info2.answerType = "0";
						info2.answer = "";
						info2.upFileName = "";
						contentlist.add(info2);
					} else {
						info.answer = stateSingle[k];
						info2.answer = stateSingle[k];
						contentlist.add(info2);
						item2.answer = stateSingle[k];
						itemList.add(item2);
					}
				}
					break;
				default:

					// With no attachment, the row is either blank (incomplete) or a text answer.
					// Newlines become <br> in all three copies.
					if (CommonUtil.isBlank(key.get(k))) {
						if (CommonUtil.isBlank(stateet.get(k))) {
							type = 0;
							info2.answerType = "0";
							info2.answer = "";
							info2.upFileName = "";
							contentlist.add(info2);
						} else {
							info.type = "0";
							info.answer = stateet.get(k).replace("\n", "<br>");
							info2.answerType = "0";
							info2.answer = stateet.get(k).replace("\n", "<br>");
							contentlist.add(info2);
							item2.filetype = 0;
							item2.answer = stateet.get(k).replace("\n", "<br>");
							itemList.add(item2);
						}
					} else {
						if (!CommonUtil.isBlank(stateet.get(k))) {
							info.answer = stateet.get(k).replace("\n", "<br>");
							info2.answer = stateet.get(k).replace("\n", "<br>");
							item2.answer = stateet.get(k).replace("\n", "<br>");
						}
						// With an attachment, the key gives the URL and file type, for example
						// "/sd/a.jpg,1" gives type "1" and url "/sd/a.jpg". The entry then goes to
						// all four lists, and any typed text is sent with it.
						String[] filePaths = key.get(k).split(",");
						info.type = filePaths[1];
						info.url = filePaths[0];
						info.filename = keyName.get(k);
						list.add(info);
						info2.answerType = filePaths[1];
						info2.upFileName = keyName.get(k);
						contentlist.add(info2);
						item2.filetype = Integer.valueOf(filePaths[1]);
						item2.filename = keyName.get(k);
						itemList.add(item2);
						ThreadImage threadImage = new ThreadImage();
						threadImage.filePath = filePaths[0];
						threadImage.name = keyName.get(k);
						fileList.add(threadImage);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showToast(context, "提交失败");
			return;
		}

		if (itemList.size() == 0) {
			CommonUtil.showToast(context, "没有可提交的作业");
			return;
		}

		// A complete sheet uploads at once, and an incomplete one asks first through the dialog.
		if (type != 0) {
			upload();
		} else {
			LogUtil.saveTests("课下，答题卡检测完成，有未完成试题title=" + title);
			getDialog(title);
		}
	}

	// Checks for emoji again because the dialog path reaches this method directly. File uploads
	// are broadcast before the JSON answer list is posted.
	public void upload() {
		for (CardAnswerInfo answerInfo : contentlist) {
			if (CommonUtil.filterEmoji(answerInfo.answer)) {
				CommonUtil.showLongToast(context, CommonUtil.getStr(context, R.string.toast_emoji_unsubmit));
				return;
			}
		}
		uploadFile();
		uploadData();
		LogUtil.saveTests("课下，答题卡开始云端提交");
	}

	public void submit() {
		isSubmit();
	}

	// The dialog cannot be dismissed by back or outside touch, and it is not shown while the
	// activity is finishing.
	private void getDialog(String title) {
		DialogOnClickListener listener = new ChangeListener();
		dialog = new MyDialog(context, R.style.myDialogTheme, title, type, listener);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}

	}

	// Only submit continues to upload. The other three buttons just close the dialog.
	private class ChangeListener implements DialogOnClickListener {
		@Override
		public void submit(DialogInterface dialog) {
			dialog.dismiss();
			upload();
		}

		@Override
		public void cancel(DialogInterface dialog) {
			dialog.dismiss();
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

	// Cancels the confirmation dialog if one was created.
	public void dis() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	private class MyTextWathcer implements TextWatcher {
		View v;

		public MyTextWathcer(View v) {
			this.v = v;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Emoji only trigger a warning. The text is still stored, and submission is blocked
			// later.
			if (CommonUtil.filterEmoji(s.toString().trim())) {
				CommonUtil.showToast(context, CommonUtil.getStr(context, R.string.toast_emoji));
			}
			// The position comes from the field's tag, so the watcher keeps writing to the row's
			// current position after recycling.
			int index = Integer.valueOf(String.valueOf(v.getTag()));
			stateet.put(index, s.toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Holds the adapter weakly, so queued messages do not keep it reachable, and messages that
	// arrive after it is collected are dropped.
	private static class MyHandler extends Handler {
		private final WeakReference<CardAdapter> r;

		MyHandler(CardAdapter a) {
			r = new WeakReference<CardAdapter>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			CardAdapter c = r.get();
			if (c != null) {
				c.handleMessage(msg);
			}
		}
	}

	private MyHandler handler = new MyHandler(this);

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			break;
		// A response code equal to Const.result closes the activity. Any other code shows the
		// server message and leaves the sheet open.
		case 1:
		case 2: {
			ProgressUtil.hide();
			ResponseBody base = (ResponseBody) msg.obj;
			if (Const.result.equals(base.base.code)) {
				LogUtil.saveTests("课下，答题卡云端提交成功");
				CommonUtil.showToast(context, "提交成功");
				context.finish();
			} else {
				LogUtil.saveTests("课下，答题卡云端提交失败" + "message=" + base.base.message + "，code=" + base.base.code);
				CommonUtil.showToast(context, base.base.message);
			}
		}
			break;
		case 11: {
			ViewHolder h = (ViewHolder) msg.getData().getSerializable("data");
			// The message holds "position,0,name", split at most three ways, so a name containing
			// commas stays whole in s[2].
			String[] s = ((String) msg.obj).split(",", 3);
			switch (msg.arg2) {
			// arg2 0 is a successful FTP fetch: type 1 (arg1) is shown as a picture and other
			// types through vedio. arg2 1 loads s[2] over HTTP, and other values load the local
			// path or hide the row if it is blank.
			case 0: {
				stateDown.put(Integer.valueOf(s[0]), false);
				if (msg.arg1 != 1) {
					if (s.length == 3)
						vedio(s[2], msg.arg1, Integer.valueOf(s[0]), h);
				} else {
					if (s.length == 3)
						pic(s[2], Integer.valueOf(s[0]), h);
				}
			}
				break;
			case 1: {
				load(s[2], msg.arg1, Integer.valueOf(s[0]), h);
			}
				break;
			default: {
				if (CommonUtil.isBlank(s[2])) {
					stateDown.put(Integer.valueOf(s[0]), false);
					h.pic.setVisibility(View.GONE);
					h.ivOK.setVisibility(View.GONE);
					h.bar1.setVisibility(View.GONE);
					h.barText1.setVisibility(View.GONE);
				} else {
					load(s[2], msg.arg1, Integer.valueOf(s[0]), h);
				}
			}
				break;
			}
		}
			break;
		case 12: {
			// Caches the rendered prompt and refreshes the list, so the row swaps the placeholder
			// for the finished text.
			titleMap.put(msg.getData().getString("key"), (Spanned) msg.obj);
			notifyDataSetChanged();
		}
			break;
		case 14: {
			// Stores the rendered saved answer for the position, and getView uses it on the next
			// bind.
			int key = msg.getData().getInt("key");
			etMap.put(key, (Spanned) msg.obj);
		}
			break;
		}
	}

	// FTP download queue. ftpList and ftpHolder are parallel lists, isftp is true while the head
	// item runs, and items finish one at a time in order.
	private List<FtpInfo> ftpList = new ArrayList<FtpInfo>();
	private List<ViewHolder> ftpHolder = new ArrayList<ViewHolder>();
	private boolean isftp = false;
	// Writes FTP progress percent into the holder downF last stored in hold.
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hold.barText1.setText(msg.obj + "%");
		}
	};

	// Starts the head of the queue only when nothing is running and the queue is not empty.
	private void ftpDownload() {
		if (!isftp && ftpList.size() > 0) {
			isftp = true;
			downF(ftpList.get(0).s, ftpList.get(0).key, ftpList.get(0).position, ftpList.get(0).arg2, ftpList.get(0).s1, ftpHolder.get(0));
		}
	}

	// Fetches the file named by the last URL segment into FileUtil.getPath() and reports the
	// result as message 11, with arg1 as the file type.
	private void downF(final String url, final int key, final int position, final int arg2, final String local, ViewHolder h) {
		hold = h;
		final String name = url.substring(url.lastIndexOf("/") + 1);
		FTP f = FTPUtil.down(FileUtil.getPath(), name, new ResultListener() {
			@Override
			public void onResult(boolean result, String file, String msg) {

			}

			@Override
			public void onResult(boolean result) {
				Message msg = handler.obtainMessage(11);
				msg.arg1 = key;
				Bundle b = new Bundle();
				b.putSerializable("data", hold);
				msg.setData(b);
				stateDownValue.put(position, "");
				if (result) {
					msg.arg2 = 0;
					// On success the downloaded file is renamed and only its last path segment is
					// sent back.
					String name2 = FileUtil.renameFile(name, "");
					String s = name2.substring(name2.lastIndexOf("/") + 1);
					msg.obj = position + ",0," + s;
					msg.sendToTarget();
				} else {
					// On failure any partial file is deleted, and the message falls back to the
					// local path or the original URL, chosen by arg2.
					File f = new File(FileUtil.getPath(), name);
					if (f.exists()) {
						f.delete();
					}
					if (arg2 != 1) {
						msg.arg2 = arg2;
						msg.obj = position + ",0," + local;
						msg.sendToTarget();
					} else {
						msg.arg2 = arg2;
						msg.obj = position + ",0," + url;
						msg.sendToTarget();
					}
				}
				// Dequeues the finished item and waits 100 ms before starting the next one.
				ftpMap.remove(name);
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
			public void onProcess(long len) {
				// Progress is saved in stateDownValue as well, so a rebind shows the latest value.
				stateDownValue.put(position, len + "");
				Message msg = CardAdapter.this.h.obtainMessage(11);
				msg.obj = len;
				CardAdapter.this.h.sendMessage(msg);
			}
		});
		ftpMap.put(name, f);
	}

	// Running FTP transfers by file name, kept so destory can stop them.
	private Map<String, FTP> ftpMap = new HashMap<String, FTP>();

	// Looks for an already downloaded copy by file name first. Without one, type2 1 loads path,
	// while type2 2 loads the local path or hides the row when there is none.
	private void down(String path, int type, int position, int arg2, String local, ViewHolder h) {
		String s = FileUtil.getFiles(path.substring(path.lastIndexOf("/") + 1));
		if (CommonUtil.isBlank(s)) {
			if (arg2 != 1) {
				if (CommonUtil.isBlank(local)) {
					h.pic.setVisibility(View.GONE);
					h.ivOK.setVisibility(View.GONE);
					h.bar1.setVisibility(View.GONE);
					h.barText1.setVisibility(View.GONE);
					stateDownValue.put(position, "");
					stateDown.put(position, false);
				} else {
					load(local, type, position, h);
				}
			} else {
				load(path, type, position, h);
			}
			return;
		}
		// A cached copy is shown at once and marks the download as finished.
		String s2 = s.substring(s.lastIndexOf("/") + 1);
		stateDown.put(position, false);
		stateDownValue.put(position, "");
		if (type != 1) {
			vedio(s2, type, position, h);
		} else {
			pic(s2, position, h);
		}
	}

	// Running HTTP downloads by position. mHandler removes each entry when its download ends, and
	// destory stops whatever remains.
	private Map<Integer, Download2Task> threadMap = new HashMap<Integer, Download2Task>();

	// Type 1 passes 3 to Download2Task and other types pass type - 1, so 2 becomes 1 and 3 becomes
	// 2. Results return to mHandler.
	private void load(String s, int type, int position, ViewHolder h) {
		if (type == 1) {
			Download2Task task = new Download2Task(mHandler, s, position, h.pic, h.bar1, h.barText1, 3, 0);
			task.execute();
			threadMap.put(position, task);
			return;
		}
		Download2Task task = new Download2Task(mHandler, s, position, h.pic, h.bar1, h.barText1, type - 1, 0);
		task.execute();
		threadMap.put(position, task);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On every result the download is marked finished and unregistered. -1 and -2 only
			// show a toast, -3 is ignored, and any other value is stored as the row's key with its
			// name taken from the path.
			case 2:
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else if (!((String) msg.obj).equals("-3")) {
					key.put(msg.arg1, ((String) msg.obj));
					String[] s = ((String) msg.obj).split(",");
					if (s.length > 1) {
						keyName.put(msg.arg1, s[0].substring(s[0].lastIndexOf("/") + 1));
					}
				}
				break;
			// A photo comes back tagged ",4" (type 3 + 1); the rows know a picture as ",1".
			case 4:
				stateDown.put(msg.arg1, false);
				threadMap.remove(msg.arg1);
				if (((String) msg.obj).equals("-1")) {
					CommonUtil.showToast(context, "文件未找到，请稍后重试");
				} else if (((String) msg.obj).equals("-2")) {
					CommonUtil.showToast(context, "请打开SD卡..");
				} else if (!((String) msg.obj).equals("-3")) {
					key.put(msg.arg1, ((String) msg.obj).replaceAll(",4$", ",1"));
					String[] s = ((String) msg.obj).split(",");
					if (s.length > 1) {
						keyName.put(msg.arg1, s[0].substring(s[0].lastIndexOf("/") + 1));
					}
				}
				break;
			}
		}
	};

	// path is relative to FileUtil.getPath(). The file is recorded as kind 1 and its compressed
	// bitmap becomes the preview.
	private void pic(String path, int position, ViewHolder h) {
		String name = FileUtil.getPath() + "/" + path;
		key.put(position, name + ",1");
		keyName.put(position, name.substring(name.lastIndexOf("/") + 1));
		Bitmap bm = PicUtil.compressPic(name);
		Drawable drawable = new BitmapDrawable(bm);
		h.pic.setBackgroundDrawable(drawable);
		h.bar1.setVisibility(View.GONE);
		h.barText1.setVisibility(View.GONE);
	}

	// Records the file under its numeric kind. Kind 2 gets a 200 by 200 frame and a play icon, and
	// other kinds get the launcher icon.
	private void vedio(String path, int type, int position, ViewHolder h) {
		String name = FileUtil.getPath() + "/" + path;
		key.put(position, name + "," + type);
		keyName.put(position, name.substring(name.lastIndexOf("/") + 1));
		Drawable drawable;
		if (type != 2) {
			h.pic.setBackgroundResource(R.drawable.ic_launcher);
		} else {
			Bitmap video = ThumbnailUtils.createVideoThumbnail(name, Thumbnails.MINI_KIND);
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(video, 200, 200);
			drawable = new BitmapDrawable(bitmap);
			h.pic.setBackgroundDrawable(drawable);
			h.pic.setImageResource(R.drawable.mylesson_interaction_huping_video_btn_play);
		}

		h.bar1.setVisibility(View.GONE);
		h.barText1.setVisibility(View.GONE);
	}

	// Stops every FTP transfer and download task still registered in ftpMap and threadMap.
	public void destory() {
		for (Entry<String, FTP> s : ftpMap.entrySet()) {
			s.getValue().stopSelf();
		}
		for (Entry<Integer, Download2Task> s : threadMap.entrySet()) {
			s.getValue().stopSelf();
		}
	}

	// Broadcasts fileList for FTP upload, but only when there is at least one file.
	private void ftp() {
		if (fileList.size() > 0) {
			LogUtil.saveTests("课下，答题卡有文件，FTP提交");
			uploadFtpFile();
		}
	}

	/**
	 * 发送广播调用FTP
	 */
	private void uploadFtpFile() {
		// The receiver gets the file list under "data" and the command "ftp" under "message".
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "ftp");
		Bundle mbundle = new Bundle();
		mbundle.putSerializable("data", fileList);
		intent.putExtras(mbundle);
		context.sendBroadcast(intent);
	}

	/**
	 * socket上传文字数据
	 */
	private void answer() {
		// Builds an Answer with the account, the user name, the homework id and itemList, and
		// broadcasts its JSON with a "010" prefix.
		Answer answer = new Answer();
		answer.accounts = Const.accounts;
		answer.name = Const.username;
		answer.hwid = hwId;
		answer.info = itemList;
		String json = CommonUtil.gson.toJson(answer);
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "010" + json);
		context.sendBroadcast(intent);
	}

	// flag 1 reports success and closes the activity, and -1 reports failure. Other values are
	// ignored.
	public void keySocket(int flag) {
		LogUtil.saveTests("课下，答题卡socket提交返回結果：" + (flag == 1));
		switch (flag) {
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

	// Builds one submitPadSingleFile.action request per file answer, carrying the file name, hwid,
	// question id, accounts and type. The requests are broadcast as a list instead of being sent
	// here.
	private void uploadFile() {
		if (list.size() == 0) {
			return;
		}
		List<ClientParams> uplist = new ArrayList<ClientParams>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ClientParams params = new ClientParams();
			params.url = mInterfaceStr + "/submitPadSingleFile.action";
			params.map.put("upFileName", list.get(i).filename);
			params.map.put("hwid", hwId);
			params.map.put("qid", list.get(i).id);
			params.map.put("accounts", Const.accounts);
			params.map.put("type", list.get(i).type);
			params.http_grammar = "utf-8";
			ThreadImage img = new ThreadImage();
			img.filePath = list.get(i).url;
			img.name = list.get(i).filename;
			params.list = img;
			params.schoolUrl = Const.schoolUrl;
			uplist.add(params);
		}
		answer(uplist);
	}

	/**
	 * 发送广播上传图片，视频，文字列表
	 */
	private void answer(List<ClientParams> uplist) {
		// The whole request list is broadcast under "data" with the command "uploadlist".
		Intent intent = new Intent();
		intent.setAction("com.dorlevel.futc.action.receiver_message");
		intent.putExtra("message", "uploadlist");
		Bundle mbundle = new Bundle();
		mbundle.putSerializable("data", (Serializable) uplist);
		intent.putExtras(mbundle);
		context.sendBroadcast(intent);
	}

	// Serializable so downF can place it in a Bundle for message 11. Which fields are set depends
	// on the layout inflated in getView.
	private class ViewHolder implements Serializable {
		public RecyclerView answerlay;
		public ProgressBar bar1;
		public TextView barText1;
		public ImageView btn1;
		public TextView content;
		public EditText et;
		public GridView gv;
		public ImageView ivOK;
		public JudgeCardAdapter ja;
		public MoreCardAdapter ma;
		public ImageView photograph;
		public ImageView pic;
		public TextView prompt;
		public View rg;
		public SingleCardAdapter sa;
		public ImageView sound_recording;
		public TextView title;
		public ImageView video;
		public ImageView work;
		public LinearLayout zuoyecotent;
	}
}
