/*
 * Shows one subject's course list in a grid, taking it from a per-subject cache or, when that has
 * no entry, fetching it page by page over the network. Requests go out through NetTaskBase and
 * come back to the shared handler as messages tagged by what (1 for subjects, 2 for courses); the
 * handler updates the adapters, the cache map and the paging counters. Scrolling to the bottom
 * asks for the next page while the current page is below the server's page count, and pulling down
 * the header clears the cache and starts again from page 1. Tapping a course opens its detail
 * screen with the course id and version number.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mylesson.GvAdapter;
import com.dorlevel.futc.homework.adapter.mytest.SubjectAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.LessonInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.view.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */
@SuppressLint("HandlerLeak")
public class MyLessonA extends BaseActivity implements View.OnClickListener {
	private View mLeftView;// 左侧分割竖线
	private ImageView mIvLeftBtn, ivEmpty;// 显示左侧栏隐藏左侧栏图片
	/**
	 * Toggled only in onClick: 1 means two grid columns with the left divider shown, 2 means three
	 * columns with it hidden.
	 */
	private int mType = 1;// 布局样式：1是两列，2是三列
	private GridView mGridView;// 课程
	private ListView mSubjectListView;// 科目
	private LinearLayout mFootLoaderView; // 底部加载提示

	private GvAdapter mGvAdapter;
	private SubjectAdapter mSubjectAdapter;
	/**
	 * Subject id sent as SubjectId in course requests and used as the key into mLessonInfoMap;
	 * initDatas overwrites this default with the intent extra.
	 */
	private String mStrSubjectId = "1";// 科目Id
	/**
	 * Subject requested through the intent; once the handler has applied it, it is reset to 0 so
	 * the selection is applied only once.
	 */
	private int mSubjectId;// 科目Id
	private int mNum = 0;
	/**
	 * Course lists keyed by subject id string, each holding every page loaded so far for that
	 * subject.
	 */
	private Map<String, List<LessonInfo>> mLessonInfoMap = new HashMap<String, List<LessonInfo>>();
	private PullToRefreshView mRefresh;
	private List<LessonInfo> lists;
	/**
	 * 1-based page number sent with the next course request.
	 */
	private int currentpage = 1;
	/**
	 * Stays 0 until the first course response arrives, so the scroll listener cannot request extra
	 * pages before then.
	 */
	private int pageSub = 0;// 获取数据的总页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.mylesson);
		setCurrentActivity(this);
		setTitle(R.string.mylesson);
		Const.keyA = 1;
		// Views must be bound before initDatas attaches adapters to them and may start a request.
		initViews();
		initDatas();
		initEvents();
	}

	private void initEvents() {
		mIvLeftBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position is a LessonInfo; its id is passed as
				// text and versionNumber unchanged.
				LessonInfo lessonInfo = (LessonInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(MyLessonA.this, MyLessonInfoA.class);
				intent.putExtra("id", lessonInfo.id + "");
				intent.putExtra("versionNumber", lessonInfo.versionNumber);
				startActivity(intent);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reacts only when scrolling stops with the last item visible; for example, with
				// pageSub 3 and currentpage 1 it loads page 2, then page 3, and after that only
				// hides the footer.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					CommonUtil.log(MyLessonA.class, "pageSub= " + pageSub + "，currentpage= " + currentpage);
					if (currentpage < pageSub) {
						currentpage = currentpage + 1;
						getCourseByNet();
						mFootLoaderView.setVisibility(View.VISIBLE);
					} else {
						mFootLoaderView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The new list is discarded at once; clearing the adapter's own list in place
				// makes the next course response take the replace branch instead of appending.
				lists = new ArrayList<LessonInfo>();
				lists = mGvAdapter.getData();
				if (lists != null) {
					lists.clear();
				}
				// Clears every subject's cached pages, not only the current one.
				mLessonInfoMap.clear();
				currentpage = 1;
				getCourseByNet();
			}
		});
		mRefresh.setLastUpdated(new Date().toLocaleString());
	}

	private void initDatas() {
		// Overwrites the default id and can be null when the extra is absent.
		mStrSubjectId = getIntent().getStringExtra("subjectIds");// 科目ID
		mSubjectId = getIntent().getIntExtra("subjectid", 0);
		mSubjectAdapter = new SubjectAdapter(this);
		mSubjectListView.setAdapter(mSubjectAdapter);

		mGvAdapter = new GvAdapter(this);
		mGridView.setAdapter(mGvAdapter);
		// Offline, the cache is replaced by the lessons stored through UserUtil, so getCourseData
		// can show them without a request.
		if (!CommonUtil.isNetworkAvailable(this)) {// 网络不可用，取缓存数据
			mLessonInfoMap = UserUtil.getLesson(this);
		}
		getCourseData();
	}

	private void initViews() {
		mLeftView = findViewById(R.id.viewLeft);
		mIvLeftBtn = (ImageView) findViewById(R.id.ivLeft);
		ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
		mSubjectListView = (ListView) findViewById(R.id.subject_list);
		mGridView = (GridView) findViewById(R.id.myGv);
		mRefresh = (PullToRefreshView) findViewById(R.id.refresh_mylesson);
		mFootLoaderView = (LinearLayout) findViewById(R.id.llayout_foot);
		mLeftView.setVisibility(View.GONE);
		mIvLeftBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivLeft:
			// Each tap switches between the two layouts and notifies the adapter so the grid
			// redraws with the new column count.
			switch (mType) {
			case 1:
				mLeftView.setVisibility(View.GONE);
				mIvLeftBtn.setImageResource(R.drawable.leftbar_info_divider_arrow_right);
				mGridView.setNumColumns(3);
				mGvAdapter.notifyDataSetChanged();
				mType = 2;
				break;
			case 2:
				mLeftView.setVisibility(View.VISIBLE);
				mIvLeftBtn.setImageResource(R.drawable.leftbar_info_divider_arrow_left);
				mGridView.setNumColumns(2);
				mGvAdapter.notifyDataSetChanged();
				mType = 1;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void getCourseData() {
		// A cached list, even an empty one, is shown without a request; an empty list shows the
		// empty image instead.
		if (mLessonInfoMap.get(mStrSubjectId) != null) {
			mGvAdapter.setData(mLessonInfoMap.get(mStrSubjectId));
			if (mLessonInfoMap.get(mStrSubjectId).size() > 0) {
				ivEmpty.setVisibility(View.GONE);
			} else {
				ivEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			// With no cache entry the grid is cleared and both lists are disabled until the
			// handler re-enables them on the reply.
			mGvAdapter.setData(null);
			ProgressUtil.show(MyLessonA.this, "");
			setEnabled(false);
			getCourseByNet();
		}
	}

	// 得到科目的数据
	private void getSubjectByNet() {
		// Asks for the school's subject list in gb2312; the reply reaches the handler as message
		// 1.
		ClientParams clientParams = new ClientParams();
		clientParams.http_grammar = "gb2312";
		clientParams.url = "/home/androidinterface/getPublicSubjectInfoList.action";
		clientParams.params = "SchoolType=" + Const.schooltype + "&schoolId=" + Const.schoolId + "&account="
				+ Const.accounts;
		clientParams.schoolUrl = Const.schoolUrl;
		Type type = new TypeToken<List<SubjectItem>>() {}.getType();
		new NetTaskBase(handler.obtainMessage(1), clientParams, type).execute();
	}

	// 获取该课程列表
	private void getCourseByNet() {
		ClientParams clientParams = new ClientParams();
		clientParams.url = "/course/clientinterface/sCourseList2.action";
		// Requests page currentpage for the current subject and class; the reply reaches the
		// handler as message 2.
		clientParams.params = "ClassId=" + Const.classid + "&SubjectId=" + mStrSubjectId + "&page=" + currentpage
				+ "&account=" + Const.accounts;
		clientParams.schoolUrl = Const.schoolUrl;
		Type type = new TypeToken<List<LessonInfo>>() {}.getType();
		new NetTaskBase(handler.obtainMessage(2), clientParams, type).execute();
	}

	private void setEnabled(boolean enabled) {
		mSubjectListView.setEnabled(enabled);
		mGridView.setEnabled(enabled);
	}

	/**
	 * Runs on the main thread for every finished request and re-enables the lists before anything
	 * else.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			setEnabled(true);
			ResponseBody response = (ResponseBody) msg.obj;
			// Without a response the subject adapter falls back to the global Const.listSubject,
			// selects a subject the same way the success path does, and shows its courses.
			if (response == null) {
				mSubjectAdapter.setData(Const.listSubject);
				if (mSubjectId > 0) {
					mSubjectAdapter.setNum(mSubjectId);
					mStrSubjectId = mSubjectId + "";
					// Turns the requested numeric id into the cache key, then clears it so later
					// replies keep the chosen subject.
					mSubjectId = 0;
					getCourseData();
				} else {
					if (Const.listSubject.size() > 0) {
						// Integer.valueOf throws if mStrSubjectId is not numeric text.
						mSubjectAdapter.setNum(Integer.valueOf(mStrSubjectId));
						getCourseData();
					}
				}
				return;
			}
			switch (msg.what) {
			case 1:// 科目数据
				if (response.base.code != null) {
					if (Const.result.equals(response.base.code)) {
						// The list is kept in the global Const.listSubject, and the raw info is
						// stored under a key built from school type and school id.
						Const.listSubject = response.baselist;
						ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId,
								response.base.info.toString());
						mSubjectAdapter.setData(Const.listSubject);
						if (mSubjectId > 0) {
							mSubjectAdapter.setNum(mSubjectId);
							mStrSubjectId = mSubjectId + "";
							mSubjectId = 0;
							getCourseData();
						} else {
							if (Const.listSubject.size() > 0) {
								mSubjectAdapter.setNum(Integer.valueOf(mStrSubjectId));
								getCourseData();
							}
						}
					} else if (response.base.code.equals("999")) {
						CommonUtil.getDis();
						mSubjectAdapter.setData(Const.listSubject);
						if (mSubjectId > 0) {
							mSubjectAdapter.setNum(mSubjectId);
							mStrSubjectId = mSubjectId + "";
							mSubjectId = 0;
							getCourseData();
						} else {
							if (Const.listSubject.size() > 0) {
								mSubjectAdapter.setNum(Integer.valueOf(mStrSubjectId));
								getCourseData();
							}
						}
						CommonUtil.showToast(MyLessonA.this, response.base.message);
					} else {
						CommonUtil.showToast(MyLessonA.this, response.base.message);
					}
				}

				break;
			case 2:// 课程列表数据
				ProgressUtil.hide();
				// The progress dialog and the pull-to-refresh header are finished before the
				// response is checked, so they also close on errors.
				mRefresh.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
				if (response.base == null) {
					CommonUtil.showToast(MyLessonA.this, "网络异常请重试！");
					return;
				}
				if (Const.result.equals(response.base.code)) {
					lists = mGvAdapter.getData();
					// pageCount from the server bounds how far the scroll listener keeps paging.
					pageSub = response.base.pageCount;
					CommonUtil.log(MyLessonA.class, "pageSub= " + pageSub);
					// If the grid already holds items, the new page is appended to the adapter's
					// own list; for example, 20 shown items plus a 20-item page give 40, which is
					// cached under the subject.
					if (lists != null && lists.size() > 0) {
						lists.addAll(response.baselist);
						mFootLoaderView.setVisibility(View.GONE);
						mGvAdapter.setData(lists);
						mLessonInfoMap.put(mStrSubjectId, lists);
						int size = lists.size();
						CommonUtil.log(MyLessonA.class, "更新lists= " + size);
					} else {
						// An empty grid, after a refresh or a subject's first load, is replaced by
						// this page and cached as is.
						mGvAdapter.setData(response.baselist);
						mLessonInfoMap.put(mStrSubjectId, response.baselist);
					}
					if (response.baselist.size() > 0) {
						ivEmpty.setVisibility(View.GONE);
					} else {
						ivEmpty.setVisibility(View.VISIBLE);
					}
				} else {
					CommonUtil.showToast(MyLessonA.this, response.base.message);
				}
				break;
			}
		};
	};

	// num1为0时返回num2，否则返回num1
	private int gettId(int num1, int num2) {
		return num1 == 0 ? num2 : num1;
	}

	@Override
	protected void onDestroy() {
		// The cache map is cleared before the activity is torn down and removed from
		// BMapApiDemoApp.
		mGvAdapter.onDis();
		mLessonInfoMap.clear();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}
}
