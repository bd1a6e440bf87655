/*
 * Shows one homework assignment's questions in a list for the student to answer and submit.
 * onCreate reads the launch extras, and initView registers a broadcast receiver, builds the
 * adapter and loads the saved question list from UserUtil. getHw then fetches fresh questions, and
 * the handler stores them, flattens them through setData into the adapter and saves them.
 * onActivityResult hands picked pictures, video and audio to the adapter through the Const.numMap
 * entry for the request code. onDestroy writes the adapter's edited questions back through
 * UserUtil, and a broadcast with code 011 passes the submit outcome to the adapter.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mylesson.NewHwAdapter1;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.Question;
import com.dorlevel.futc.homework.model.mylesson.QuestionInfo;
import com.dorlevel.futc.homework.model.mylesson.QuestionList;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 做作业详情
 * 
 */
public class HwA extends BaseActivity {

	private QuestionList list;
	private NewHwAdapter1 adapter;
	/**
	 * Copy of list.review made in setData and saved with the questions in onDestroy; the value "2"
	 * also suppresses the submit footer.
	 */
	public String submit = "";
	private ListView mylist;
	/**
	 * Footer holding the submit button, added to the list only when the review state is not "2".
	 */
	private View foot;
	private String hid;
	/** 作业评分方式 */
	private int mAutoScore;
	private String classType;
	private int versionNumber;
	private MesssageReceiver msgReceiver;
	private String courseid;
	private int partid;
	private int subjectid;
	private int p_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.test_info);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("partName"));// 用来设置标题并将标题显示
		this.courseid = intent.getStringExtra("courseid");
		classType = intent.getStringExtra("classType");
		this.partid = intent.getIntExtra("partid", 0);
		this.subjectid = intent.getIntExtra("subjectid", 0);
		this.p_type = intent.getIntExtra("p_type", 0);
		// Defaults to 1 when the caller passes no autoScore extra; the value is handed to the
		// adapter and mirrored into ShareData.
		mAutoScore = intent.getIntExtra("autoScore", 1);
		// A positive partid marks this as a lesson part, which also makes quit reopen
		// MyLessonInfoA when the screen closes.
		if (partid > 0) {
			setCurrentActivity(this);
			Const.keyA = 1;
		}
		initView();
	}

	private void initView() {
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_activity_receive_message");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(msgReceiver, filter);
		}
		findViewById(R.id.viewLeft).setVisibility(View.GONE);
		findViewById(R.id.ivLeft).setVisibility(View.GONE);
		// getValue sets hid, which the saved-list key and the request below need, and builds the
		// adapter from classType and mAutoScore read earlier in onCreate.
		getValue();
		foot = LayoutInflater.from(this).inflate(R.layout.submit, null);
		((Button) foot.findViewById(R.id.btn)).setOnClickListener(this);
		mylist = (ListView) findViewById(R.id.mylist);
		mylist.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					getCurrentFocus().clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		ShareData.getShareIntData("hwversion" + "_" + Const.accounts + "_" + hid + "_" + Const.classid);
		// The saved list is loaded before any request so that the offline path in getHw can show
		// it at once.
		list = UserUtil.getHwQuestion(this, "" + hid);
		ShareData.getShareIntData("autoScore");
		// The shared autoScore value is written only when it differs from this assignment's value.
		int vl = ShareData.getShareIntData("autoScore");
		if (vl != mAutoScore) {
			ShareData.setShareIntData("autoScore", mAutoScore);
		}
		getHw();
	}

	/**
	 * Fetches with a progress dialog; getHwXp does the same without one, and both fall back to the
	 * saved list when offline.
	 */
	public void getHw() {
		if (CommonUtil.isNetworkAvailable(HwA.this)) {
			getList(true);
		} else {
			setData();
			mylist.setAdapter(adapter);
			CommonUtil.showToast(HwA.this, R.string.net);
		}
	}

	public void getHwXp() {
		if (CommonUtil.isNetworkAvailable(HwA.this)) {
			getList(false);
		} else {
			setData();
			mylist.setAdapter(adapter);
			CommonUtil.showToast(HwA.this, R.string.net);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// The footer button asks the adapter to submit the answers.
			adapter.isSubmit(true);
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取传递过来的值
	 * 
	 */
	private void getValue() {
		Intent intent = getIntent();
		hid = intent.getStringExtra("id");
		versionNumber = intent.getIntExtra("versionNumber", 0);
		adapter = new NewHwAdapter1(HwA.this, hid, classType,intent.getStringExtra("title"), mAutoScore);
	}

	/**
	 * 做作业详情列表数据
	 */
	private void getList(boolean bl) {
		if (bl) {
			ProgressUtil.show(this, "");
		}
		ClientParams p = new ClientParams();
		p.url = "/course/clientinterface/viewStudentWork.action";
		p.params = "hwid=" + hid + "&accounts=" + Const.accounts + "&name="
				+ Const.username+"&classId="+Const.classid;
		p.schoolUrl = Const.schoolUrl;
		// NetTaskBase parses the reply as a QuestionList and posts it as msg.obj to the handler
		// below.
		new NetTaskBase(handler.obtainMessage(1), p, QuestionList.class)
				.execute();
	}

	/**
	 * 显示数据
	 */
	private void setData() {
		// Flattens sections into rows: each non-empty section adds a header QuestionInfo with
		// questionsType "-1", then its questions tagged with their section index i and position j.
		// Sections A(2), B(0), C(1) give [headerA, A0, A1, headerC, C0], with C0 tagged i=2, j=0.
		List list1 = new ArrayList();
		list1.clear();
		int size = list.relist.size();
		for (int i = 0; i < size; i++) {
			if (this.list.relist.get(i).questionlist.size() > 0) {
				// The review state comes from the first question of each non-empty section, so the
				// last such section decides it.
				list.review = this.list.relist.get(i).questionlist.get(0).submit;
				QuestionInfo qi = new QuestionInfo();
				qi.title = this.list.relist.get(i).title;
				qi.questionsType = "-1";
				list1.add(qi);
				int size2 = this.list.relist.get(i).questionlist.size();
				for (int j = 0; j < size2; j++) {
					this.list.relist.get(i).questionlist.get(j).i = i;
					this.list.relist.get(i).questionlist.get(j).j = j;
					list1.add(this.list.relist.get(i).questionlist.get(j));
				}
			}
		}
		submit = list.review;
		if (!"2".equals(list.review)) {
			mylist.addFooterView(foot);
		}
		adapter.setList(list1, list.review, this.list.relist);
	}

	/**
	 * 回调函数，设置adapter
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressUtil.hide();
			ResponseBody base = (ResponseBody) msg.obj;
			// On success the version number is stored under hwversion_accounts_hid_classid, the
			// new list is shown and saved.
			if (Const.result.equals(base.base.code)) {
				ShareData.setShareIntData("hwversion" + "_" + Const.accounts + "_" + hid + "_" + Const.classid, versionNumber);
				list = (QuestionList) base;
				setData();
				UserUtil.addHwQuestion(HwA.this, hid, list);
				mylist.setAdapter(adapter);
			} else if (base.base.code.equals("999")) {
				list = UserUtil.getHwQuestion(HwA.this, "" + hid);
				setData();
				mylist.setAdapter(adapter);
				CommonUtil.showToast(HwA.this, base.base.message);
			} else {
				CommonUtil.showToast(HwA.this, base.base.message);
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored and keep their numMap entries.
		if(resultCode!=RESULT_OK)return;
		CommonUtil.log(HwA.class, "requestCode:" + requestCode);
		// Request code 0 returns a ready picture file name and list position, wrapped as a key-2
		// PictureInfo.
		if (requestCode == 0) {
			PictureInfo p = new PictureInfo();
			p.position = data.getIntExtra("position", 0);
			p.key = 2;
			p.url = data.getStringExtra("filename");
			adapter.setView(p);
			return;
		}
		// Other request codes look up the PictureInfo registered for them; its key picks the media
		// handling below.
		PictureInfo p1 = Const.numMap.get(requestCode);
		if(p1==null){
			CommonUtil.showToast(this, "没有添加成功");
			return;
		}
			// Key 1 is passed on as is, 2 resolves an image path from the returned URI, 4 a video
			// path, 3 uses getAbsoluteVideoPath, and 5 points at the recording
			// CACHE_LESSON/luyin_<id>.mp3, so id 7 gives luyin_7.mp3.
			switch (p1.key) {
			case 1:
				adapter.setView(p1);
				break;
			case 2:
				String file = null;
				file = AbsolutePathUtil.getAbsoluteImagePath(HwA.this,
						data.getData(), 1);
				if (CommonUtil.isBlank(file)) {
					CommonUtil.showToast(this, "该图片不存在");
					Const.numMap.remove(requestCode);
					return;
				}
				p1.url = file;
				adapter.setView(p1);
				break;
			case 3:
			case 5:
			case 4:
				if (p1.key == 4) {
					file = AbsolutePathUtil.getAbsoluteImagePath(HwA.this,
							data.getData(), 2);
					if (CommonUtil.isBlank(file)) {
						CommonUtil.showToast(this, "该视频不存在");
						Const.numMap.remove(requestCode);
						return;
					}
				} else if (p1.key == 5) {
					file = CacheConstant.CACHE_LESSON + "/luyin_" + p1.id
							+ ".mp3";
				} else {
					file = CommonUtil.getAbsoluteVideoPath(HwA.this, data.getData());
				}
				if (!CommonUtil.isBlank(file)) {
					p1.url = file;
					adapter.setView(p1);
				}
				break;
			}
			// The entry is dropped once handled so the request code can be reused; the blank-path
			// branches drop it before returning.
			Const.numMap.remove(requestCode);
	}

	@Override
	protected void onDestroy() {
		// The adapter's edited sections replace list.relist before the list is saved with the
		// submit state, so answers persist across visits.
		adapter.getStr();
		Const.numMap.clear();
		adapter.dis();
		adapter.destory();
		if(list!=null){
			List<Question> list2 =adapter.getList();
			if(list2!=null){
				list.relist = list2;
			}
			UserUtil.addHwQuestion(HwA.this, hid, list, submit);
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		// quit runs before super.onDestroy and may start MyLessonInfoA for the same part.
		quit();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key-down finishes the activity and returns false without passing the event to the
		// superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: {
				finish();
				return false;
			}
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void quit() {
		// Only when isTongbu is false and partid is positive does closing reopen the lesson
		// screen, with versionNumber 0.
		if (!isTongbu) {
			if (partid > 0) {
				Intent intent = new Intent(this, MyLessonInfoA.class);
				intent.putExtra("id", courseid);
				intent.putExtra("partid", partid);
				intent.putExtra("subjectid", subjectid);
				intent.putExtra("p_type", p_type);
				intent.putExtra("versionNumber", 0);
				startActivity(intent);
			}
		}
	}
	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Code 011 carries a ResultInfo; result 1 sets RESULT_OK with the launch intent's
			// position and tells the adapter 1, any other result tells it -1.
			if (intent.getAction().equals(
					"action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String json = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("011")) {
					Gson gson = CommonUtil.gson;
					ResultInfo result = gson.fromJson(json, ResultInfo.class);
					if (result.result != 1) {
						adapter.keySocket(-1);
					} else {
						Intent mIntent = getIntent();
						mIntent.putExtra("position", mIntent.getIntExtra("position", 0));
						// 设置结果，并进行传送
						HwA.this.setResult(RESULT_OK, mIntent);
						adapter.keySocket(1);
					}
				}
			}
		}
	}
}
