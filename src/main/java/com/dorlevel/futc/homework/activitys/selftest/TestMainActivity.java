/*
 * Lets the user pick a subject, a grade and a knowledge point from drop-down popups, then opens
 * TestInfoActivity with those choices. Subjects come from the shared Const.listSubject or a
 * network request, and grades come from a string array chosen by Const.schooltype. Knowledge
 * points are requested only once a grade and a subject are set. Each request is a NetTaskBase
 * carrying a message from mHandler, whose what code (1 subjects, 2 question types, 3 knowledge
 * points) selects the branch that handles the reply. Picking a new subject or grade clears the
 * chosen knowledge point, because that list depends on both.
 */
package com.dorlevel.futc.homework.activitys.selftest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.selftest.TestMainPopAdapter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.selftest.KnowledgePoint;
import com.dorlevel.futc.homework.model.selftest.QuestionType;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestMainActivity extends BaseActivity implements View.OnClickListener {
	private TextView mSubjectTv;
	private TextView mGradeTv;
	private TextView mKnowledgePointsTv;
	private Button mGroupVolume;
	private Button mCancel;
	private List<SubjectItem> mSubjects;
	private List<String> mGrades;
	private List<KnowledgePoint> mKnowledgePoints;
	/**
	 * Sent as sid: the picked subject's commonSubjectId, or its id when commonSubjectId is 0.
	 */
	private int mSubjectId;
	/**
	 * Absolute grade number derived from the popup position and the school type; it is not the
	 * list index.
	 */
	private int mGradeId;
	private String mKnowledgeId;
	private String mQuestionId;
	private PopupWindow mPopup;
	/**
	 * turnToTestpaper checks these three names, not the ids, to decide whether a choice was made.
	 */
	private String mSubjectName;
	private String mGradeName;
	private String mKldName;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.test_main_activity);
		setCurrentActivity(this);
		Const.keyA = 3;
		webView = (WebView) findViewById(R.id.tev_hanzimiaohong);

		// initViews must run before initEvents, which attaches listeners to the views it finds;
		// initDatas may already start the subject request.
		setTitleBar();
		initViews();
		initDatas();
		initEvents();
		

	}
	public void loadwebview(String url) {// 正常加载网页
		// Turns on JavaScript and the DOM, database and application caches so pages can keep local
		// state between loads.
		final WebSettings websettings = webView.getSettings();

		websettings.setLoadWithOverviewMode(true);
		websettings.setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
		webView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API
															// 功能
		webView.getSettings().setDatabaseEnabled(true);// 开启 database storage API
														// 功能
		String cacheDirPath = this.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;

		webView.getSettings().setDatabasePath(cacheDirPath); // 设置数据库缓存路径
		webView.getSettings().setAppCachePath(cacheDirPath); // 设置 Application Caches
																// 缓存目录
		webView.getSettings().setAppCacheEnabled(true); // 开启 Application Caches
														// 功能

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link in this same WebView; returning true tells the WebView
				// the load is already handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops loading any page whose certificate fails, so such pages stay
				// blank.
				handler.cancel();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

			}
		});
	}
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private void initDatas() {
		// 获取科目信息列表
		mSubjects = new ArrayList<SubjectItem>();
		mGrades = new ArrayList<String>();
		mKnowledgePoints = new ArrayList<KnowledgePoint>();
		// When subjects are already cached in Const.listSubject, the field points at that same
		// shared list and no request is made.
		if (Const.listSubject.size() > 0) {
			mSubjects = Const.listSubject;
		} else {
			getSubjectData();
		}
		// 获取年级列表
		switch (Const.schooltype) {
		case 1:
			mGrades = Arrays.asList(this
					.getResources()
					.getStringArray(R.array.search_elementary_grade));
			break;
		case 2:
			mGrades = Arrays.asList(this
					.getResources()
					.getStringArray(R.array.search_junior_hight_grade));
			break;
		case 3:
			mGrades = Arrays.asList(this
					.getResources()
					.getStringArray(R.array.search_hight_grade));
			break;
		}
	}

	private void showPopup(View v, int flag) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop1, null);
		// The popup is as wide as the view it drops from, so the list lines up with the tapped
		// field.
		mPopup = new PopupWindow(
				contentView,
				v.getWidth(),
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches, enabled next, can close the popup.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(v);
		// Focus is set after showing, and update() applies it to the window already on screen.
		mPopup.setFocusable(true);
		mPopup.update();

		ListView listView = (ListView) contentView.findViewById(R.id.lv);
		switch (flag) {
		case 1:
			TestMainPopAdapter<SubjectItem> adapter = new TestMainPopAdapter<SubjectItem>(
					this, mSubjects);
			adapter.setOnPopTitle(new TestMainPopAdapter.OnTestPopTitle() {
				@Override
				public void setPopTitle(TextView tv, int position) {
					tv.setText(mSubjects.get(position).subjectName);
				}
			});
			adapter.setOnTestPopItemClick(new TestMainPopAdapter.OnTestPopItemClick<SubjectItem>() {
				@Override
				public void onPopItemClick(SubjectItem t, int position) {
					mSubjectName = t.subjectName;
					mSubjectTv.setText(t.subjectName);
					mSubjectId = t.commonSubjectId;
					// Example: a subject with commonSubjectId 0 and id 5 gives mSubjectId 5, while
					// commonSubjectId 12 gives 12 whatever its id.
					int tempSubjectId = (t.commonSubjectId != 0 ? t.commonSubjectId
							: t.id);
					mSubjectId = tempSubjectId;
					// The knowledge list depends on subject and grade, so an earlier pick is
					// dropped and must be made again.
					mKnowledgeId = null;
					mKldName = null;
					mKnowledgePointsTv.setText("");
					mPopup.dismiss();

				}
			});
			listView.setAdapter(adapter);
			break;
		case 2:
			TestMainPopAdapter<String> adapter1 = new TestMainPopAdapter<String>(
					this, mGrades);
			adapter1.setOnPopTitle(new TestMainPopAdapter.OnTestPopTitle() {
				@Override
				public void setPopTitle(TextView tv, int position) {
					tv.setText(mGrades.get(position));
				}
			});
			adapter1.setOnTestPopItemClick(new TestMainPopAdapter.OnTestPopItemClick<String>() {
				@Override
				public void onPopItemClick(String t, int position) {
					mGradeTv.setText(t);

					// Maps the position to a grade number by school type: type 1 gives position+1,
					// type 2 gives position+7 (position 2 gives 9), type 3 gives position+10.
					if (Const.schooltype == 1) {
						mGradeId = position + 1;
					} else if (Const.schooltype == 2) {
						mGradeId = position + 7;
					}
					if (Const.schooltype == 3) {
						mGradeId = position + 10;
					}
					mGradeName = t;
					mKnowledgeId = null;
					mKldName = null;
					mKnowledgePointsTv.setText("");
					mPopup.dismiss();

				}
			});
			listView.setAdapter(adapter1);
			break;
		case 3:
			TestMainPopAdapter<KnowledgePoint> adapter2 = new TestMainPopAdapter<KnowledgePoint>(
					this, mKnowledgePoints);
			adapter2.setOnPopTitle(new TestMainPopAdapter.OnTestPopTitle() {
				@Override
				public void setPopTitle(TextView tv, int position) {
					tv.setText(mKnowledgePoints.get(position).mc);
				}
			});
			adapter2.setOnTestPopItemClick(new TestMainPopAdapter.OnTestPopItemClick<KnowledgePoint>() {
				@Override
				public void onPopItemClick(KnowledgePoint t, int position) {
					// Only this pick sets mKldName, which turnToTestpaper requires before it
					// starts the next screen.
					mKldName = t.mc;
					mKnowledgePointsTv.setText(t.mc);
					mKnowledgeId = t.id;
					mPopup.dismiss();

				}
			});
			listView.setAdapter(adapter2);
			break;
		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread for every network reply; it hides the progress indicator first,
		// then treats msg.obj as a ResponseBody.
		public void handleMessage(final Message msg) {
			ProgressUtil.hide();
			ResponseBody data = (ResponseBody) msg.obj;
			switch (msg.what) {
			case 1:
				if (data.base == null) {
					CommonUtil.showToast(TestMainActivity.this, "获取学科失败！");

				} else {
					if (data.base.info == null) {
						CommonUtil.showToast(TestMainActivity.this, "获取学科失败！");

					} else {
						// Stores the subject info string under a key built from school type and
						// school id, for example subject_2_31.
						ShareData.setShareStringData("subject_" + Const.schooltype
								+ "_" + Const.schoolId, data.base.info.toString());
						CommonUtil.getDis();
						// The list is read again from Const.listSubject after CommonUtil.getDis()
						// runs.
						mSubjects = Const.listSubject;
					}

				}
				break;
			case 2:
				break;
			case 3:
				// A non-empty reply replaces the list and opens the knowledge popup at once, so
				// the popup follows the request started by a tap.
				if (data.baselist.size() > 0) {
					mKnowledgePoints.clear();
					mKnowledgePoints = data.baselist;
					showPopup(mKnowledgePointsTv, 3);
				} else {
					CommonUtil.showToast(TestMainActivity.this, "获取知识点列表失败");
				}
				break;
			default:
				break;
			}
		};
	};

	private void getSubjectData() {
		// Every request uses the gb2312 charset and the school's base URL, and its query string is
		// built by hand.
		ClientParams params = new ClientParams();
		params.http_grammar = "gb2312";
		params.url = "/home/androidinterface/getPublicSubjectInfoList.action";
		params.params = "SchoolType=" + Const.schooltype + "&schoolId="
				+ Const.schoolId + "&account=" + Const.accounts;
		params.schoolUrl = Const.schoolUrl;
		Type type = new TypeToken<List<SubjectItem>>() {
		}.getType();
		// The message's what code, 1 here, selects the handler branch that processes this reply.
		NetTaskBase myTask = new NetTaskBase(mHandler.obtainMessage(1),
				params, type);
		myTask.execute();
	}

	/**
	 * Its reply arrives as what 2, which the handler leaves untouched.
	 */
	private void getQuestionTypeData() {
		ClientParams params = new ClientParams();
		params.http_grammar = "gb2312";
		params.url = "/home/androidinterface/getStlxList.action";
		params.params = "sct=" + Const.schooltype + "&gid=" + mGradeId + "&sid="
				+ mSubjectId;
		params.schoolUrl = Const.schoolUrl;
		Type type = new TypeToken<List<QuestionType>>() {
		}.getType();
		NetTaskBase myTask = new NetTaskBase(mHandler.obtainMessage(2),
				params, type);
		myTask.execute();
	}

	private void getKnowledgePointsData() {
		ClientParams params = new ClientParams();
		params.http_grammar = "gb2312";
		params.url = "/home/androidinterface/getZsdList.action";
		// Sends the current grade and subject ids, so both must be chosen first; onClick checks
		// this through the shown field texts.
		params.params = "sct=" + Const.schooltype + "&gid=" + mGradeId + "&sid="
				+ mSubjectId;
		params.schoolUrl = Const.schoolUrl;
		Type type = new TypeToken<List<KnowledgePoint>>() {
		}.getType();
		NetTaskBase myTask = new NetTaskBase(mHandler.obtainMessage(3),
				params, type);
		myTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Each popup field and button on the screen routes through this one listener.
		switch (v.getId()) {
		case R.id.tv_test_subject_pop:
			showPopup(mSubjectTv, 1);
			break;
		case R.id.tv_test_grade_pop:
			showPopup(mGradeTv, 2);
			break;
		case R.id.tv_test_knowledge_points_pop:
			String grade = mGradeTv.getText().toString();
			// A blank grade field, or one still showing the placeholder text, stops the request
			// with a prompt.
			if (TextUtils.isEmpty(grade) || grade.contains("请选择")) {
				CommonUtil.showToast(TestMainActivity.this, "请选择年级");
				return;
			}
			String subject = mSubjectTv.getText().toString();
			if (TextUtils.isEmpty(subject)) {
				CommonUtil.showToast(TestMainActivity.this, "请选择学科");
				return;
			}
			getKnowledgePointsData();
			break;
		case R.id.btn_test_main_group_volume:
			turnToTestpaper();
			break;
		case R.id.btn_test_main_cancel:
			finish();
			break;
		}
		// Reached for every id except the knowledge-point taps that return early above.
		super.onClick(v);
	}

	private void turnToTestpaper() {
		// The extras are filled before validation, but the intent is started only if all three
		// names pass the checks below.
		Intent intent = new Intent(this, TestInfoActivity.class);
		intent.putExtra("subject", mSubjectId);
		intent.putExtra("grade", mGradeId);
		intent.putExtra("knowledge", mKnowledgeId);
		intent.putExtra("question", mQuestionId);
		intent.putExtra("subjectName", mSubjectName);
		intent.putExtra("gradeName", mGradeName);
		intent.putExtra("knowledgeName", mKldName);
		if (TextUtils.isEmpty(mGradeName) || mGradeName.contains("请选择")) {
			CommonUtil.showToast(TestMainActivity.this, "请选择年级");
			return;
		}
		if (TextUtils.isEmpty(mSubjectName)) {
			CommonUtil.showToast(TestMainActivity.this, "请选择学科");
			return;
		}
		if (TextUtils.isEmpty(mKldName)) {
			CommonUtil.showToast(TestMainActivity.this, "请选择知识点");
			return;
		}
		startActivity(intent);
	}

	private void initEvents() {
		// Each of the five views shares this activity as its click listener and is told apart by
		// id in onClick.
		mSubjectTv.setOnClickListener(this);
		mGradeTv.setOnClickListener(this);
		mKnowledgePointsTv.setOnClickListener(this);
		mGroupVolume.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	private void initViews() {
		mSubjectTv = (TextView) findViewById(R.id.tv_test_subject_pop);
		mGradeTv = (TextView) findViewById(R.id.tv_test_grade_pop);
		mKnowledgePointsTv = (TextView) findViewById(R.id.tv_test_knowledge_points_pop);
		mGroupVolume = (Button) findViewById(R.id.btn_test_main_group_volume);
		mCancel = (Button) findViewById(R.id.btn_test_main_cancel);
	}

	private void setTitleBar() {
		// The title reflects the school level; an unknown school type keeps the default title.
		switch (Const.schooltype) {
		case 1:
			setTitle(R.string.practice_self1);
			break;
		case 2:
			setTitle(R.string.practice_self2);
			break;
		case 3:
			setTitle(R.string.practice_self3);
			break;
		}
	}
}
