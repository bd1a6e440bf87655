/*
 * Shows a paged grid of lessons for the current class and subject, fetched from the server page by
 * page, and opens a detail screen when one is tapped. onCreate binds the views first; initDatas
 * then registers the message receiver, builds the adapter and starts the first load; initEvents
 * wires taps, scroll-to-end paging and pull-to-refresh. Every network request goes through
 * getCourseByNet and comes back to the handler, which merges results into the adapter and into the
 * mLessonInfoMap cache that onDestroy saves. A broadcast receiver separately takes pushed
 * exercises and records them in shared static maps.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonA;
import com.dorlevel.futc.homework.adapter.mylesson.GvAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.LessonInfo;
import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.socket.SendMsg;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.PullToRefreshView;
import com.dorlevel.futc.homework.view.PullToRefreshView.OnHeaderRefreshListener;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程预览 年级主页面
 */
@SuppressLint("HandlerLeak")
public class InterMainActivity extends BaseActivity implements OnClickListener {

	private GridView mGridView;
	private GvAdapter mGvAdapter;
	/**
	 * Fixed key under which the handler caches fetched lists in mLessonInfoMap.
	 */
	private String mStrSubjectId = "1";
	/**
	 * Per-subject lesson cache; cleared on pull-to-refresh and on destroy, and saved through
	 * UserUtil.addLesson just before that final clear.
	 */
	private Map<String, List<LessonInfo>> mLessonInfoMap = new HashMap<String, List<LessonInfo>>();
	private View view_Left;
	private ImageView iv_Left;
	private ImageView ivEmpty;
	private PullToRefreshView mRefresh;
	private LinearLayout mFootLoaderView;
	/**
	 * Page count reported by the last successful response; it stays 0 until one arrives.
	 */
	private int mPageMax;
	/**
	 * 1-based page that getCourseByNet requests; scroll paging raises it, refresh resets it, and a
	 * failed later page lowers it again.
	 */
	private int mCurrentpage = 1;
	private List<LessonInfo> lists;
	private MesssageReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.mylesson);
		Log.d("tag", "打开这个页面=======InterMainActivity");
		ShareData.setShareBooleanData("isStop", false);
		setCurrentActivity(this);
		setTitle(R.string.interclass);
		Const.keyA = 1;
		// Views must be bound before initDatas, which hides some of them and attaches the adapter
		// to the grid.
		initViews();
		initDatas();
		initEvents();
	}

	// 初始化数据
	private void initDatas() {
		super.setNum(1);
		super.ivCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 注册广播接收者
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_activity_receive_message");
		// From API 33 the not-exported flag limits the receiver to broadcasts sent from inside
		// this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, filter);
		}

		view_Left.setVisibility(View.GONE);
		iv_Left.setVisibility(View.GONE);
		mGvAdapter = new GvAdapter(this);
		// The adapter receives the launching intent's "position" extra, or 0 when it is absent.
		mGvAdapter.setNum(getIntent().getIntExtra("position", 0));
		mGridView.setNumColumns(3);
		mGridView.setAdapter(mGvAdapter);
		// The cache map is still empty at this point, so this always takes the network path; the
		// saved cache is loaded afterwards, and only when the device is offline.
		getValue(Const.subjectId);

		if (!CommonUtil.isNetworkAvailable(this)) {
			mLessonInfoMap = UserUtil.getLesson(this);
		}
	}

	private void initEvents() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LessonInfo lessonInfo = (LessonInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(InterMainActivity.this, InterMainInfoActivity.class);
				String name = lessonInfo.subjectName;
				CommonUtil.log(InterMainActivity.class, "点击：" + name);
				intent.putExtra("id", "" + lessonInfo.id);
				intent.putExtra("versionNumber", lessonInfo.versionNumber);
				startActivity(intent);
			}
		});

		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// Fires once scrolling stops with the final item visible. Example: with
					// mPageMax 3 and mCurrentpage 3 it hides the footer and stops; at page 2 it
					// requests page 3 and shows the footer until the handler hides it.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						CommonUtil.log(MyLessonA.class, "pageSub= " + mPageMax + "，currentpage= " + mCurrentpage);
						if (mCurrentpage >= mPageMax) {
							mFootLoaderView.setVisibility(View.GONE);
							return;
						}
						mCurrentpage++;
						getCourseByNet();
						mFootLoaderView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Emptying the adapter's own list and resetting to page 1 makes the handler take
				// its first-page branch, replacing the data instead of appending to it.
				lists = mGvAdapter.getData();
				lists.clear();
				mLessonInfoMap.clear();
				mCurrentpage = 1;
				getCourseByNet();
			}
		});
		mRefresh.setLastUpdated(new Date().toLocaleString());
	}

	private void initViews() {
		view_Left = findViewById(R.id.viewLeft);
		iv_Left = (ImageView) findViewById(R.id.ivLeft);
		ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
		mGridView = (GridView) findViewById(R.id.myGv);
		mRefresh = (PullToRefreshView) findViewById(R.id.refresh_mylesson);
		mFootLoaderView = (LinearLayout) findViewById(R.id.llayout_foot);
	}

	// 有缓存则直接显示，否则从网络获取
	private void getValue(String subjectId) {
		if (mLessonInfoMap.get(subjectId) != null) {
			mGvAdapter.setData(mLessonInfoMap.get(subjectId));
			if (mLessonInfoMap.get(subjectId).size() > 0) {
				ivEmpty.setVisibility(View.GONE);
			} else {
				ivEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			mGvAdapter.setData(null);
			ProgressUtil.show(this, "");
			setEnabled(false);
			getCourseByNet();
		}
	}

	/** 获取我的课程课程 **/
	private void getCourseByNet() {
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/sCourseList2.action";
		// The subject comes from Const.subjectId and the page from mCurrentpage, so callers must
		// set the page before calling this.
		params.params = "ClassId=" + Const.classid + "&SubjectId=" + Const.subjectId + "&page=" + mCurrentpage
				+ "&account=" + Const.accounts;
		params.schoolUrl = Const.schoolUrl;

		Type t = new TypeToken<List<LessonInfo>>() {
		}.getType();
		// The handler gets the reply as a message with what 2 and a ResponseBody in obj.
		new NetTaskBase(handler.obtainMessage(2), params, t).execute();
	}

	// 获取信息
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Re-enables the grid that getValue disabled while the first load ran.
			setEnabled(true);
			ResponseBody body = (ResponseBody) msg.obj;
			if (msg.what == 2) {
				ProgressUtil.hide();
				if (Const.result.equals(body.base.code)) {
					mRefresh.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					lists = mGvAdapter.getData();
					mPageMax = body.base.pageCount;
					CommonUtil.log(MyLessonA.class, "pageSub= " + mPageMax);
					// An empty adapter list means a first page or a refresh, so the received page
					// replaces the data; otherwise the page is appended to the existing list,
					// which is then re-cached.
					if (lists == null || lists.size() <= 0) {
						mGvAdapter.setData(body.baselist);
						mLessonInfoMap.put(mStrSubjectId, body.baselist);
					} else {
						lists.addAll(body.baselist);
						mFootLoaderView.setVisibility(View.GONE);
						mGvAdapter.setData(lists);
						mLessonInfoMap.put(mStrSubjectId, lists);
						CommonUtil.log(MyLessonA.class, "更新lists= " + lists.size());
					}
					// Visibility follows only the page just received, not the total shown.
					if (body.baselist.size() > 0) {
						ivEmpty.setVisibility(View.GONE);
					} else {
						ivEmpty.setVisibility(View.VISIBLE);
					}
				} else {
					CommonUtil.showToast(InterMainActivity.this, body.base.message);
					mRefresh.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
					mFootLoaderView.setVisibility(View.GONE);
					// Undoes the increment made by scroll paging, so the next scroll to the end
					// asks for the same page again.
					if (mCurrentpage > 1) {
						mCurrentpage--;
					}
				}
			}
		};
	};

	private void setEnabled(boolean enabled) {
		mGridView.setEnabled(enabled);
	}

	@Override
	protected void onDestroy() {
		Log.d("tag", "这个页面关闭了=======InterMainActivity");
		Keys.LOGINTYPE = true;
		// Closing this screen opens InterActivty; the cache is saved before it is cleared.
		Intent intent = new Intent(this, InterActivty.class);
		startActivity(intent);
		UserUtil.addLesson(this, mLessonInfoMap);
		mGvAdapter.onDis();
		mLessonInfoMap.clear();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
		// Pairs with the registration made in initDatas.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * 接收从服务器发来的广播
	 * 
	 */
	private class MesssageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String json = intent.getStringExtra("intent_name_receive_json");
				// Code 020 carries a pushed exercise; the 021 reply is sent before the JSON is
				// parsed.
				if (code.equals("020")) {
					SendMsg.answer1(InterMainActivity.this, "021");
					LessonItem lessonItem = CommonUtil.gson.fromJson(json, LessonItem.class);
					String str = lessonItem.toString();
					CommonUtil.logE(InterActivty.class, "同步练习下发JSON：" + str);
					// Entries are keyed "courseid,partid", so a repeated push for the same part
					// replaces the earlier entry.
					Const.mapHw.put(lessonItem.courseid+","+lessonItem.partid, lessonItem);
					LogUtil.saveUpLoad("123-" + Const.mapHw.size());
					// Only a nonzero answertime records a timer: the hwid maps to the answer time,
					// and mapIsShowAnswer stores the current time and answertime as one
					// comma-joined string.
					if (!Validate.isEmpty(lessonItem.answertime + "") && lessonItem.answertime != 0) {
						Const.mapTime.put(lessonItem.hwid + "", lessonItem.answertime + "");
						LogUtil.saveAnswertime("倒计时作业id:" + lessonItem.hwid + "__________"+Const.mapTime.get(lessonItem.hwid+""));
						
						Keys.mapIsShowAnswer.put(lessonItem.hwid + "",
								TimeUtils.getNowTime() + "," + lessonItem.answertime);
					}
				}
			}
		}
	}
}
