/*
 * Builds a self-test paper for the grade, subject and knowledge point passed in the intent,
 * fetches matching questions from the server and shows them grouped by type in an expandable list.
 * onCreate sets the title from Const.schooltype and calls initView, which wires up the views and
 * calls getData. getData fills the summary list and, when the network is available, sends the
 * request through getNewTestData. The reply arrives in handler, which splits the questions into
 * groups and expands them. getList and getValue form a second path that uses the c* fields and the
 * "aa" extra instead.
 */
package com.dorlevel.futc.homework.activitys.selftest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.selftest.MyTestAdapter;
import com.dorlevel.futc.homework.adapter.selftest.SelfAdapter;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.selftest.SelftestInfo;
import com.dorlevel.futc.homework.model.selftest.SelftestList;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 自测试的组卷页面
 */
public class TestInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_self;
	private SelfAdapter da;// 科目信息
	private ExpandableListView mylist;
	private MyTestAdapter myTestAdapter;
	private ImageView iv_Left;
	/**
	 * 1 means the left panel is visible and 2 means it is hidden; onClick toggles between them.
	 */
	private int type = 1;
	private View view_Left;
	// 学段
	private int cSchoolType = 0;
	// 年级
	private int cGradeId = 0;
	// 科目
	private int cSubjectId = 0;
	// 课程
	private int cCourse = 0;
	// 单元
	private int cUnitId = 0;
	// 章节
	private int cLessonId = 0;
	// 难度
	private int cDifficulty = 0;
	// 知识点
	private String klg = "";

	private List<SelftestList> qList = new ArrayList<SelftestList>();
	private Handler handler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			// onDestroy sets qList to null, so a reply that arrives after the screen is gone is
			// dropped here.
			if(qList == null){
				return;
			}
			ResponseBody rb = (ResponseBody)msg.obj;
			
			if(Const.result.equals(rb.base.code)){
				List<SelftestInfo> baseList = (List<SelftestInfo>)rb.baselist;
				// A successful but empty reply shows a failure toast and builds no groups.
				if(baseList.size()<=0){
					CommonUtil.showLongToast(TestInfoActivity.this, "无内容，组卷失败");
					return;
				}
				// Only types 1, 2 and 4 are shown. The third bucket is tagged 4 to match the
				// questions it holds, and every other type is discarded.
				SelftestList qil1 = new SelftestList();
				SelftestList qil2 = new SelftestList();
				SelftestList qil3 = new SelftestList();
				qil1.type=1;
				qil2.type=2;
				qil3.type=4;
				
				for(SelftestInfo info:baseList){
					if(!CommonUtil.isBlank(info.questionstype))
					switch(Integer.valueOf(info.questionstype)){
									case 1:
										qil1.qInfoList.add(info);
										break;
									case 2:
										qil2.qInfoList.add(info);
										break;
									case 4:
										qil3.qInfoList.add(info);
										break;
									default:
										break;
					}
				}
				// Empty buckets are skipped, so if only type 4 is present it becomes group 0.
				if(qil1.qInfoList.size()>0){
					qList.add(qil1);
				}
				if(qil2.qInfoList.size()>0){
					qList.add(qil2);
				}
				if(qil3.qInfoList.size()>0){
					qList.add(qil3);
				}
				myTestAdapter.setList(qList);
				mylist.setAdapter(myTestAdapter);
				//展开
				int count = mylist.getCount();
				for(int i=0;i<count;i++){
					mylist.expandGroup(i);
				}
			}else{
				CommonUtil.showToast(TestInfoActivity.this, rb.base.message);
			}
			
			
		};
	};
	private int mSubjectId;
	private int mGradeId;
	private String mKnowledgeId;
	private String mQuestionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.self_test);
		// Const.schooltype values 1 to 3 pick the title; any other value sets no title here.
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
		default:
			break;
		}
		initView();
	}

	public void initView() {
		ListView subjectList = (ListView) findViewById(R.id.subject_list);// 信息列表
		btn_self = (Button) findViewById(R.id.btn_self);
		view_Left = findViewById(R.id.viewLeft);
		iv_Left = (ImageView) findViewById(R.id.ivLeft);
		mylist = (ExpandableListView) findViewById(R.id.mylist);

		da = new SelfAdapter(this);
		subjectList.setAdapter(da);
		myTestAdapter = new MyTestAdapter(this);
		// Group clicks are consumed, so tapping an expanded group does not collapse it.
		mylist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				return true;
			}
		});

		btn_self.setOnClickListener(this);
		iv_Left.setOnClickListener(this);
		// getData runs last because it fills da and may start the request, and both of those need
		// the adapters created above.
		getData();
	}
	
	private void getData() {
		//获取传递的数据
		Intent i = getIntent();
		// A missing int extra defaults to 0 and is sent to the server as 0.
		mSubjectId = i.getIntExtra("subject", 0);
		mGradeId = i.getIntExtra("grade", 0);
		mKnowledgeId = i.getStringExtra("knowledge");
		mQuestionId = i.getStringExtra("question");
		// 测试信息
		List<String> data = new ArrayList<String>();
		// 学段
		data.add(getSchoolName(Const.schooltype));
		data.add(i.getStringExtra("gradeName"));
		data.add(i.getStringExtra("subjectName"));
		data.add(i.getStringExtra("knowledgeName"));//知识点
		da.setData(data);
		// Without a network only a toast is shown, and the question list stays empty.
		if(CommonUtil.isNetworkAvailable(this)){
			getNewTestData();
		}else{
			CommonUtil.showToast(this, R.string.net);
		}
	}
	
		
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 左侧栏点击效果
		case R.id.ivLeft:
			switch (type) {
			case 1:
				view_Left.setVisibility(View.GONE);
				type = 2;
				break;
			case 2:
				view_Left.setVisibility(View.VISIBLE);
				type = 1;
				break;
			default:
				break;
			}
			break;
		// btn_self only closes the screen.
		case R.id.btn_self:
			finish();
			break;
		default:
			break;
		}
	}

	/** 按传入的年级、科目和知识点从网络获取题目 */
	public void getNewTestData() {
		ProgressUtil.show(this, "");
		ClientParams cp = new ClientParams();
		cp.http_grammar = "gb2312";
		cp.url = "/home/androidinterface/selftestYW.action";
		// Difficulty is fixed at 0 on this path; the grade, subject and knowledge values come from
		// the intent extras read in getData.
		cp.params = "sct=" + Const.schooltype + "&gid=" + mGradeId + "&sid=" + mSubjectId +
				"&difficulty=0&klg="+mKnowledgeId;
		Type listType = new TypeToken<List<SelftestInfo>>() {
		}.getType();
		NetTaskBase nt = new NetTaskBase(handler.obtainMessage(1), cp, listType);
		nt.execute();	
	}

	/** 按组卷条件从网络获取题目 */
	public void getList() {
		ProgressUtil.show(this, "");
		ClientParams cp = new ClientParams();
		cp.http_grammar = "gb2312";
		cp.url = "/home/androidinterface/selftest2.action";
		// Sends the paper conditions held in the c* fields and klg, which stay at 0 and an empty
		// string until getValue copies them from the intent; the reply goes to the same handler as
		// getNewTestData.
		cp.params = "sct=" + cSchoolType + "&gid=" + cGradeId + "&sid="
				+ cSubjectId + "&difficulty=" + cDifficulty + "&klg=" + klg
				+ "&courseId=" + cCourse + "&unitId=" + cUnitId
				+ "&lessonId=" + cLessonId;
		Type type = new TypeToken<List<SelftestInfo>>() {
		}.getType();
		NetTaskBase nt = new NetTaskBase(handler.obtainMessage(1), cp, type);
		nt.execute();
	}
	/** 获取传递过来的信息 */
	public void getValue() {
		Intent nextIntent = getIntent();
		cSubjectId = nextIntent.getIntExtra("cSubjectId", 0);
		cGradeId = nextIntent.getIntExtra("cGradeId", 0);
		cDifficulty = nextIntent.getIntExtra("cDifficulty", 0);
		klg = nextIntent.getStringExtra("klg");
		// The "aa" extra must be a List<String> of summary values for da.
		List<String> data = (List<String>) nextIntent.getSerializableExtra("aa");
		da.setData(data);
	}
	@Override
	protected void onDestroy() {
		myTestAdapter.onDis();
		qList.clear();
		// Setting qList to null is what handler checks in order to ignore late replies.
		qList = null;
		super.onDestroy();
	}

	private String getSchoolName(int schooltype) {
		// Maps 1, 2 and 3 to primary, junior middle and senior high school; any other value gives
		// an empty string.
		String schoolName = "";
		switch(schooltype){
		case 1:
			schoolName = "小学";
			break;
		case 2:
			schoolName ="初中";
			break;
		case 3:
			schoolName = "高中";
			break;
			default:
				break;
			}
		return schoolName;
	}


}
