/*
 * Shows a self-test quiz as an expandable list: each group is a block of questions of one type,
 * each child is a question, and one extra group at the end holds a submit button. setList copies
 * the blocks, blanks each question's score, and seeds four maps (options A to D) with false under
 * keys "group,child". These maps must be filled before any child view is built, because the views
 * and listeners unbox their values. Option clicks only write the maps; on submit, isSubmit turns
 * them into answer strings, compares each with the standard answer, writes per-question scores and
 * totals, and dialog reports them. Confirming the dialog calls setData, which drops the stored
 * child views so they are rebuilt showing the correct answer and score.
 */
package com.dorlevel.futc.homework.adapter.selftest;

import android.app.Activity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.selftest.SelftestInfo;
import com.dorlevel.futc.homework.model.selftest.SelftestList;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.TextTask;
import com.dorlevel.futc.homework.uitl.dialog.CacheDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child views for single-choice, multiple-choice and judgment questions are built once per
 * "group,child" key and then returned as they are from viewMap1, viewMap2 or viewMap4, so their
 * widgets keep their own checked state while scrolling. The maps statea to stated remain what
 * scoring reads.
 */
public class MyTestAdapter extends BaseExpandableListAdapter {

	/**
	 * Values of SelftestList.type; each picks the group label in getGroupView and the child layout
	 * and scoring rule in getChildView and isSubmit.
	 */
	private static final int TYPE_DAN = 1;
	private static final int TYPE_DUO = 2;
	private static final int TYPE_TIAN_KONG = 3;
	private static final int TYPE_PAN_DUAN = 4;
	private static final int TYPE_WEN_DA = 5;
	private static final int TYPE_OTHER = 6;

	/**
	 * Holds the widgets of a group row: tv and num for a question block, btn only for the submit
	 * row.
	 */
	private class GroupViewHolder {
		public TextView tv;
		public TextView num;
		public Button btn;
	}

	/**
	 * Holds the widgets of one question row: single choice fills ra to rd, judgment fills ra to
	 * rc, and multiple choice fills ca to cd.
	 */
	private class ChildViewHolder {
		public TextView title;
		public TextView content;
		public TextView comments;
		public TextView scoretv;
		public RadioButton ra;
		public RadioButton rb;
		public RadioButton rc;
		public RadioButton rd;
		public CheckBox ca;
		public CheckBox cb;
		public CheckBox cc;
		public CheckBox cd;
	}

	private LayoutInflater inflater;
	private List<SelftestList> qList = new ArrayList<SelftestList>();
	/**
	 * Built child views per "group,child" key: viewMap1 for single choice, viewMap2 for multiple
	 * choice, viewMap4 for judgment; clearing them forces getChildView to rebuild.
	 */
	private Map<String, View> viewMap1 = new HashMap<String, View>();
	private Map<String, View> viewMap2 = new HashMap<String, View>();
	private Map<String, View> viewMap4 = new HashMap<String, View>();
	/**
	 * Looked up by group position in getGroupView and cleared together with the list.
	 */
	private SparseArray<View> viewMap7 = new SparseArray<View>();
	/**
	 * Holders of the most recently built child view of each kind; the click listeners find their
	 * question through the button tag, not through these fields.
	 */
	private ChildViewHolder cholder1 = null;
	private ChildViewHolder cholder2 = null;
	private ChildViewHolder cholder4 = null;
	private AsyncImageGetter getter;
	// 各题选项A~D的选中状态，键为 "组位置,子位置"
	private Map<String, Boolean> statea = new HashMap<String, Boolean>();
	private Map<String, Boolean> stateb = new HashMap<String, Boolean>();
	private Map<String, Boolean> statec = new HashMap<String, Boolean>();
	private Map<String, Boolean> stated = new HashMap<String, Boolean>();

	private Activity context;
	/**
	 * Totals from the last submit: num1 sums the full marks of the scored questions, num2 the
	 * marks earned.
	 */
	private int num1;
	private int num2;
	/**
	 * isSubmit sets this to 0 when a choice or judgment question is unanswered, otherwise it stays
	 * 1; the value is passed to dialog.
	 */
	private int mType = 1; // 是否继续
	/**
	 * Replaced on each dialog call; the click listeners read this field at click time, so they act
	 * on the latest dialog.
	 */
	private CacheDialog cd;

	/**
	 * The AsyncImageGetter is shared by the TextTasks and the Html.fromHtml calls that render
	 * question text and answers.
	 */
	public MyTestAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.getter = new AsyncImageGetter(context);
		getter.setInterrpution(true);
	}

	/**
	 * Clears only the child view stores, so the next getChildView rebuilds each question from its
	 * current score; the state maps and group views are kept.
	 */
	public void setData() {
		viewMap1.clear();
		viewMap2.clear();
		viewMap4.clear();
		notifyDataSetChanged();
	}

	/**
	 * qList holds the same SelftestInfo objects as list, so blanking score here also hides the
	 * answer and score rows in newly built views. For example, two blocks with 3 and 2 questions
	 * give keys "0,0" to "0,2" plus "1,0" and "1,1" in each of the four maps, all false. A null
	 * list leaves everything empty, so getGroupCount returns 0.
	 */
	public void setList(List<SelftestList> list) {
		qList.clear();
		if (list != null) {
			qList.addAll(list);
		}
		viewMap1.clear();
		viewMap2.clear();
		viewMap4.clear();
		viewMap7.clear();
		statea.clear();
		stateb.clear();
		statec.clear();
		stated.clear();
		int sum = list == null ? 0 : list.size();
		for (int j = 0; j < sum; j++) {
			int size = list.get(j).qInfoList.size();
			for (int i = 0; i < size; i++) {
				list.get(j).qInfoList.get(i).score = "";
				statea.put(j + "," + i, false);
				stateb.put(j + "," + i, false);
				statec.put(j + "," + i, false);
				stated.put(j + "," + i, false);
			}
		}
	}

	/**
	 * Returns no item; the adapter reads questions from qList by position instead.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SelftestInfo info = qList.get(groupPosition).qInfoList
				.get(childPosition);
		// Fill-in, essay, other and unknown types build nothing and return an empty new view.
		int state = qList.get(groupPosition).type;
		switch (state) {
		case TYPE_DAN:
			// A stored view is returned unchanged and skips the rebinding below, so its buttons
			// show what the user last set.
			convertView = viewMap1.get(groupPosition + "," + childPosition);
			if (convertView != null) {
				return convertView;
			}
			if (convertView == null) {
				cholder1 = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.info_radio, null);
				cholder1.title = (TextView) convertView.findViewById(R.id.title);
				cholder1.content = (TextView) convertView
						.findViewById(R.id.content);
				cholder1.comments = (TextView) convertView
						.findViewById(R.id.comments);
				cholder1.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				cholder1.ra = (RadioButton) convertView.findViewById(R.id.a);
				cholder1.rb = (RadioButton) convertView.findViewById(R.id.b);
				cholder1.rc = (RadioButton) convertView.findViewById(R.id.c);
				cholder1.rd = (RadioButton) convertView.findViewById(R.id.d);
				convertView.setTag(cholder1);
			}
			// Each button carries its "group,child" key so the listener can tell which question
			// was clicked.
			cholder1.ra.setTag(groupPosition + "," + childPosition);
			cholder1.rb.setTag(groupPosition + "," + childPosition);
			cholder1.rc.setTag(groupPosition + "," + childPosition);
			cholder1.rd.setTag(groupPosition + "," + childPosition);
			// The Boolean from the map is unboxed, so the key must exist, which setList ensures
			// for every question it was given.
			cholder1.ra.setChecked(statea.get(groupPosition + ","
					+ childPosition));
			cholder1.rb.setChecked(stateb.get(groupPosition + ","
					+ childPosition));
			cholder1.rc.setChecked(statec.get(groupPosition + ","
					+ childPosition));
			cholder1.rd.setChecked(stated.get(groupPosition + ","
					+ childPosition));
			// Numbering is 1-based within the block: childPosition 0 shows "1." before the title.
			new TextTask(cholder1.title, (childPosition + 1) + "." + info.title,
					getter).start(); // 题目
			new TextTask(cholder1.content, info.content, getter).start();
			// score stays "" from setList until isSubmit writes "0" or the full marks, so the
			// answer and score rows appear only in views built after a submit.
			if (info.score.equals("")) {
				cholder1.comments.setVisibility(View.GONE);
				cholder1.scoretv.setVisibility(View.GONE);
			} else {
				cholder1.comments.setVisibility(View.VISIBLE);
				cholder1.scoretv.setVisibility(View.VISIBLE);
				cholder1.comments.setText("正确答案："
						+ Html.fromHtml(info.answer, getter, null));
				cholder1.scoretv.setText("得分：" + info.score + "分");
			}
			// Single choice: selecting an option sets its flag and clears the other three;
			// clicking the option that is already selected changes nothing.
			cholder1.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statea.get(i + "," + j)) {
						statea.put(i + "," + j, true);
						stateb.put(i + "," + j, false);
						statec.put(i + "," + j, false);
						stated.put(i + "," + j, false);
					}
				}
			});
			cholder1.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!stateb.get(i + "," + j)) {
						statea.put(i + "," + j, false);
						stateb.put(i + "," + j, true);
						statec.put(i + "," + j, false);
						stated.put(i + "," + j, false);
					}

				}
			});
			cholder1.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statec.get(i + "," + j)) {
						statea.put(i + "," + j, false);
						stateb.put(i + "," + j, false);
						statec.put(i + "," + j, true);
						stated.put(i + "," + j, false);
					}

				}
			});
			cholder1.rd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!stated.get(i + "," + j)) {
						statea.put(i + "," + j, false);
						stateb.put(i + "," + j, false);
						statec.put(i + "," + j, false);
						stated.put(i + "," + j, true);
					}

				}
			});
			// Stored so that later calls for this position return this same view.
			viewMap1.put(groupPosition + "," + childPosition, convertView);
			break;
		case TYPE_DUO:
			// Same pattern as single choice, with check boxes and the info_check layout.
			convertView = viewMap2.get(groupPosition + "," + childPosition);
			if (convertView != null) {
				return convertView;
			}
			if (convertView == null) {
				cholder2 = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.info_check, null);
				cholder2.title = (TextView) convertView.findViewById(R.id.title);
				cholder2.content = (TextView) convertView
						.findViewById(R.id.content);
				cholder2.comments = (TextView) convertView
						.findViewById(R.id.comments);
				cholder2.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				cholder2.ca = (CheckBox) convertView.findViewById(R.id.a);
				cholder2.cb = (CheckBox) convertView.findViewById(R.id.b);
				cholder2.cc = (CheckBox) convertView.findViewById(R.id.c);
				cholder2.cd = (CheckBox) convertView.findViewById(R.id.d);
				convertView.setTag(cholder2);
			}
			cholder2.ca.setTag(groupPosition + "," + childPosition);
			cholder2.cb.setTag(groupPosition + "," + childPosition);
			cholder2.cc.setTag(groupPosition + "," + childPosition);
			cholder2.cd.setTag(groupPosition + "," + childPosition);
			cholder2.ca.setChecked(statea.get(groupPosition + ","
					+ childPosition));
			cholder2.cb.setChecked(stateb.get(groupPosition + ","
					+ childPosition));
			cholder2.cc.setChecked(statec.get(groupPosition + ","
					+ childPosition));
			cholder2.cd.setChecked(stated.get(groupPosition + ","
					+ childPosition));
			new TextTask(cholder2.title, (childPosition + 1) + "." + info.title,
					getter).start(); // 题目
			new TextTask(cholder2.content, info.content, getter).start();
			if (info.score.equals("")) {
				cholder2.comments.setVisibility(View.GONE);
				cholder2.scoretv.setVisibility(View.GONE);
			} else {
				cholder2.comments.setVisibility(View.VISIBLE);
				cholder2.scoretv.setVisibility(View.VISIBLE);
				cholder2.comments.setText("正确答案："
						+ Html.fromHtml(info.answer, getter, null));
				cholder2.scoretv.setText("得分：" + info.score + "分");
			}
			// Multiple choice: each click toggles only its own flag, so any combination of A to D
			// can be set.
			cholder2.ca.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statea.get(i + "," + j)) {
						statea.put(i + "," + j, true);
					} else {
						statea.put(i + "," + j, false);
					}
				}
			});
			cholder2.cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!stateb.get(i + "," + j)) {
						stateb.put(i + "," + j, true);
					} else {
						stateb.put(i + "," + j, false);
					}
				}
			});
			cholder2.cc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statec.get(i + "," + j)) {
						statec.put(i + "," + j, true);
					} else {
						statec.put(i + "," + j, false);
					}
				}
			});
			cholder2.cd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!stated.get(i + "," + j)) {
						stated.put(i + "," + j, true);
					} else {
						stated.put(i + "," + j, false);
					}
				}
			});
			viewMap2.put(groupPosition + "," + childPosition, convertView);
			break;
		case TYPE_TIAN_KONG:
			convertView = new View(context);
			break;
		case TYPE_PAN_DUAN:
			// Judgment uses three options: ra, rb and rc map to statea, stateb and statec, and
			// stated is not read for this type.
			convertView = viewMap4.get(groupPosition + "," + childPosition);
			if (convertView != null) {
				return convertView;
			}
			if (convertView == null) {
				cholder4 = new ChildViewHolder();
				convertView = inflater.inflate(R.layout.info_judgment, null);
				cholder4.title = (TextView) convertView.findViewById(R.id.title);
				cholder4.content = (TextView) convertView
						.findViewById(R.id.content);
				cholder4.comments = (TextView) convertView
						.findViewById(R.id.comments);
				cholder4.scoretv = (TextView) convertView
						.findViewById(R.id.scoretv);
				cholder4.ra = (RadioButton) convertView.findViewById(R.id.a);
				cholder4.rb = (RadioButton) convertView.findViewById(R.id.b);
				cholder4.rc = (RadioButton) convertView.findViewById(R.id.c);
				convertView.setTag(cholder4);
			}
			cholder4.ra.setTag(groupPosition + "," + childPosition);
			cholder4.rb.setTag(groupPosition + "," + childPosition);
			cholder4.rc.setTag(groupPosition + "," + childPosition);
			cholder4.ra.setChecked(statea.get(groupPosition + ","
					+ childPosition));
			cholder4.rb.setChecked(stateb.get(groupPosition + ","
					+ childPosition));
			cholder4.rc.setChecked(statec.get(groupPosition + ","
					+ childPosition));
			new TextTask(cholder4.title, (childPosition + 1) + "." + info.title,
					getter).start(); // 题目
			new TextTask(cholder4.content, info.content, getter).start();
			if (info.score.equals("")) {
				cholder4.comments.setVisibility(View.GONE);
				cholder4.scoretv.setVisibility(View.GONE);
			} else {
				cholder4.comments.setVisibility(View.VISIBLE);
				cholder4.scoretv.setVisibility(View.VISIBLE);
				cholder4.comments.setText("正确答案："
						+ Html.fromHtml(info.answer, getter, null));
				cholder4.scoretv.setText("得分：" + info.score + "分");
			}
			// As with single choice, a click selects its option and clears the other two.
			cholder4.ra.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statea.get(i + "," + j)) {
						statea.put(i + "," + j, true);
						stateb.put(i + "," + j, false);
						statec.put(i + "," + j, false);
					}
				}
			});
			cholder4.rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!stateb.get(i + "," + j)) {
						statea.put(i + "," + j, false);
						stateb.put(i + "," + j, true);
						statec.put(i + "," + j, false);
					}
				}
			});
			cholder4.rc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] str = String.valueOf(v.getTag()).split(",");
					int i = Integer.valueOf(str[0]).intValue();
					int j = Integer.valueOf(str[1]).intValue();
					if (!statec.get(i + "," + j)) {
						statea.put(i + "," + j, false);
						stateb.put(i + "," + j, false);
						statec.put(i + "," + j, true);
					}
				}
			});
			viewMap4.put(groupPosition + "," + childPosition, convertView);
			break;
		case TYPE_WEN_DA:
			convertView = new View(context);
			break;
		case TYPE_OTHER:
			convertView = new View(context);
			break;
		default:
			convertView = new View(context);
			break;
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The extra submit group at position qList.size() has no children.
		if (groupPosition < qList.size()) {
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
		// 最后多出一组用于显示提交按钮
		return qList.size() > 0 ? qList.size() + 1 : 0;
	}

	/**
	 * Ids are plain positions, and hasStableIds reports them as not stable.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A view found in viewMap7 for this position is returned without building a new one.
		convertView = viewMap7.get(groupPosition);
		if (convertView != null) {
			return convertView;
		}
		GroupViewHolder gholder = null;
		// Positions inside qList are question blocks; the one just past the end is the submit row.
		if (groupPosition < qList.size()) {
			convertView = inflater.inflate(R.layout.info_title, null);
			gholder = new GroupViewHolder();
			gholder.tv = (TextView) convertView.findViewById(R.id.questionsType);
			gholder.num = (TextView) convertView
					.findViewById(R.id.questionsNum);
			// An unknown type leaves the label text as the layout defines it.
			switch (qList.get(groupPosition).type) {
			case TYPE_DAN:
				gholder.tv.setText("单选题");
				break;
			case TYPE_DUO:
				gholder.tv.setText("多选题");
				break;
			case TYPE_TIAN_KONG:
				gholder.tv.setText("填空题");
				break;
			case TYPE_PAN_DUAN:
				gholder.tv.setText("判断题");
				break;
			case TYPE_WEN_DA:
				gholder.tv.setText("问答题");
				break;
			case TYPE_OTHER:
				gholder.tv.setText("其他类型");
				break;
			default:
				break;
			}
			// The block number is 1-based: group 0 shows "1".
			gholder.num.setText("" + (groupPosition + 1));
		} else {
			convertView = inflater.inflate(R.layout.submit, null);
			gholder = new GroupViewHolder();
			gholder.btn = (Button) convertView.findViewById(R.id.btn);
			// The submit button scores the current answers and opens the result dialog.
			gholder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isSubmit();
				}
			});
		}
		return convertView;
	}

	// 提交
	private void isSubmit() {
		// Each call starts with zero totals and mType 1; any unanswered choice or judgment
		// question sets mType to 0.
		String s = "";
		mType = 1;
		num1 = 0;
		num2 = 0;
		// A non-numeric scores value makes Integer.valueOf throw; the catch ends the loop early,
		// the totals cover only the questions before it, and the dialog still opens.
		try {
			int sum = qList.size();
			for (int j = 0; j < sum; j++) {
				int size = qList.get(j).qInfoList.size();
				for (int i = 0; i < size; i++) {
					s = "";
					switch (qList.get(j).type) {
					case TYPE_DAN:
						// The first flag set in A, B, C, D order wins; with all four false, s
						// stays "".
						if (statea.get(j + "," + i)) {
							s = "A";
						} else if (stateb.get(j + "," + i)) {
							s = "B";
						} else if (statec.get(j + "," + i)) {
							s = "C";
						} else if (stated.get(j + "," + i)) {
							s = "D";
						} else {
							// An unanswered question flags mType and scores 0 below.
							mType = 0;
						}
						break;
					case TYPE_DUO:
						// Letters are joined in fixed A, B, C, D order. For example, A and C
						// checked gives "AC", which scores only if the answer text is exactly
						// "AC".
						StringBuffer sb = new StringBuffer();
						if (statea.get(j + "," + i)) {
							sb.append("A");
						}
						if (stateb.get(j + "," + i)) {
							sb.append("B");
						}
						if (statec.get(j + "," + i)) {
							sb.append("C");
						}
						if (stated.get(j + "," + i)) {
							sb.append("D");
						}
						// Sets mType to 0 when CommonUtil.isBlank accepts the built string.
						if (CommonUtil.isBlank(sb.toString())) {
							mType = 0;
						}
						s = sb.toString();
						break;
					// Fill-in, essay and other types leave s empty, so the check below never
					// awards them marks.
					case TYPE_TIAN_KONG:
						break;
					case TYPE_PAN_DUAN:
						// Judgment answers become the words 正确, 错误 or 可能, which are compared with
						// the answer text.
						if (statea.get(j + "," + i)) {
							s = "正确";
						} else if (stateb.get(j + "," + i)) {
							s = "错误";
						} else if (statec.get(j + "," + i)) {
							s = "可能";
						} else {
							mType = 0;
						}
						break;
					case TYPE_WEN_DA:
						break;
					case TYPE_OTHER:
						break;
					default:
						break;
					}
					// Every question gets "0" first, so after a submit none keeps the "" that
					// hides its result rows.
					qList.get(j).qInfoList.get(i).score = "0";
					// Questions whose scores CommonUtil.isBlank accepts still get "0" but add
					// nothing to either total.
					if (!CommonUtil.isBlank(qList.get(j).qInfoList.get(i).scores)) {
						// Only an answer equal to the standard answer's plain text scores.
						if (!s.isEmpty() && Html
								.fromHtml(qList.get(j).qInfoList.get(i).answer)
								.toString().trim().equals(s)) {
							qList.get(j).qInfoList.get(i).score = qList.get(j).qInfoList
									.get(i).scores;
						}
						// For example, two questions worth "5" each with one answered correctly
						// give num1 10 and num2 5.
						num1 = num1
								+ Integer
										.valueOf(qList.get(j).qInfoList.get(i).scores);
						num2 = num2
								+ Integer
										.valueOf(qList.get(j).qInfoList.get(i).score);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog(mType);

	}

	/**
	 * type 0 means some question is unanswered: the dialog shows the R.string.question text with a
	 * cancel button. Confirming rebuilds the child views and opens dialog(1); cancel only closes
	 * the dialog, so the answers stay hidden.
	 */
	private void dialog(final int type) {
		cd = new CacheDialog(context, R.style.myDialogTheme,
				R.layout.cache_pop);
		cd.show();
		View v = cd.getView();
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView tv = (TextView) v.findViewById(R.id.tv);
		View submit = v.findViewById(R.id.submit);
		View cancel = v.findViewById(R.id.cancel);
		title.setText("本次自测练习");
		if (type == 0) {
			tv.setText(R.string.question);
		} else {
			cancel.setVisibility(View.GONE);
			// Checking num1 first avoids dividing by zero, and with num1 at 0 the text stays as
			// the layout sets it. The rate uses integer division: 5 * 100 / 10 gives "50/100", and
			// 2 * 100 / 3 gives 66.
			if (num1 > 0) {
				tv.setText("本次答题总分：" + num1 + "分" + "\n" + "得分：" + num2 + "分"
						+ "\n" + "得分率：" + num2 * 100 / num1 + "/100");
			}
		}
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cd.dismiss();
				// Calling setData after dismissing makes each question view rebuild with its
				// correct answer and score.
				setData();
				if (type == 0) {
					dialog(1);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cd.dismiss();
			}
		});
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Empties the list and every store, so getGroupCount then returns 0; setList must run again
	 * before any rows are shown.
	 */
	public void onDis() {
		qList.clear();
		viewMap1.clear();
		viewMap2.clear();
		viewMap4.clear();
		viewMap7.clear();
		statea.clear();
		stateb.clear();
		statec.clear();
		stated.clear();
	}
}
