/*
 * Shows the questions of one assigned homework, grouped by question type in an expandable list,
 * and attaches photos, videos or recordings that other screens send back. onCreate leads to
 * initView, which reads the ExamListInfo extra, fills the detail list and starts loadThread to
 * read saved questions from the local database. listHandler then either shows those questions or
 * calls getList, whose network reply is grouped by handler and, when submit is "2", saved back to
 * the database. Media results come back through onActivityResult, are matched by request code to
 * PictureInfo entries in Const.numMap, and are handed to examAdapter.setView.
 */
package com.dorlevel.futc.homework.activitys.mytest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mytest.DetailAdapter;
import com.dorlevel.futc.homework.adapter.mytest.MyNewAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mytest.ExamListInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfo;
import com.dorlevel.futc.homework.model.mytest.QustionsInfoList;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyTestInfoA extends BaseActivity implements View.OnClickListener {
	//作业id
	private String hid;
	//区分有无布置
	private String submit;
	/**
	 * State of the left panel: 1 means it is visible and 2 means it is hidden; initView hides it
	 * and sets 2, and onClick flips between the two.
	 */
	private int type = 1;
	private MyNewAdapter examAdapter;
	private ExpandableListView mylist;
	private ImageView iv_Left;
	private View view_Left;
	/**
	 * Runs the database read off the main thread: qList is replaced with the stored groups for
	 * hid, and message 0 is posted so that listHandler continues on the main thread. The thread is
	 * started once, from initView.
	 */
	private Thread loadThread = new Thread(new Runnable() {
		public void run() {
			//从数据库取数据
			qList = UserUtil.getQuestion(MyTestInfoA.this, hid);
			listHandler.sendEmptyMessage(0);
		}
	});
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An empty stored list means nothing was saved for this homework, so the questions are
			// fetched instead; the progress dialog stays up in that case, and handler hides it
			// when the reply arrives.
			if(qList.size()!=0){
				//显示内容
				ProgressUtil.hide();
				examAdapter.setList(qList);
				mylist.setAdapter(examAdapter);
				//展开
				int count = mylist.getCount();
				for(int i=0;i<count;i++){
					mylist.expandGroup(i);
				}
			}else{
				//访问网络
				getList();
			}
		};
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.test_info1);
		setTitle(R.string.mytest);
		initView();
	}

	private void initView() {
		getValue();
		mylist = (ExpandableListView) findViewById(R.id.mylist);
		//设置点击事件时什么效果都没有
		mylist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Hides the soft keyboard and clears focus from the focused view whenever the list's
			// scroll state changes.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当滑动的时候消除光标
				InputMethodManager imm = (InputMethodManager)getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					getCurrentFocus().clearFocus();
	            }
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		view_Left = findViewById(R.id.viewLeft);
		iv_Left = (ImageView) findViewById(R.id.ivLeft);
		iv_Left.setOnClickListener(this);
		view_Left.setVisibility(View.GONE);
		// Matches the hidden panel, so the first tap on ivLeft shows it.
		type = 2;
		//显示进度条
		ProgressUtil.show(this, "");
		//开线程访问本地数据库
		loadThread.start();
	}

	/** 获取传递的 参数 */
	private void getValue() {
		Intent i = getIntent();
		// 获取布置内容
		ExamListInfo info = (ExamListInfo) i.getSerializableExtra("data");
		hid = info.hwId;
		submit = info.submit;
		examAdapter = new MyNewAdapter(this, info.submit,info.title,hid);
		// 测试信息
		List<String> data = new ArrayList<String>();
		// 标题
		data.add(info.title);
		data.add("一年级");
		data.add(info.subjectName);
		data.add(info.description);
		// 列表详细信息
		ListView subjectList = (ListView) findViewById(R.id.subject_list);
		String[] array = getResources().getStringArray(R.array.test);

		// DetailAdapter receives the labels from R.array.test together with the four values, in
		// the order title, grade, subject name, description.
		DetailAdapter da = new DetailAdapter(this, array, data);
		subjectList.setAdapter(da);
	}
	/** 从网络上获取题目信息*/
	private void getList() {
	
		ProgressUtil.show(this, "");
		ClientParams cp = new ClientParams();
		cp.http_grammar = "gb2312";
		cp.url = "/home/androidinterface/qustionsinfo.action";
		// The request carries the account from Const.accounts plus the homework id; the reply is
		// parsed as a list of QustionsInfo and delivered to handler as message 1.
		cp.params = "accounts=" + Const.accounts + "&hid=" + hid;
		Type listType = new TypeToken<List<QustionsInfo>>() {
		}.getType();
		cp.schoolUrl = Const.schoolUrl;
		NetTaskBase nt = new NetTaskBase(handler.obtainMessage(1), cp, listType);
		nt.execute();	
}
	private List<QustionsInfoList> qList = new ArrayList<QustionsInfoList>();
	private Handler handler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			ResponseBody rb = (ResponseBody)msg.obj;
			
			// Only a code equal to Const.result counts as success; any other code shows the server
			// message and leaves the list unchanged.
			if(Const.result.equals(rb.base.code)){
				List<QustionsInfo> baseList = (List<QustionsInfo>)rb.baselist;
				
				// One bucket for each question type from 1 to 6, each tagged with the type it
				// collects.
				QustionsInfoList qil1 = new QustionsInfoList();
				QustionsInfoList qil2 = new QustionsInfoList();
				QustionsInfoList qil3 = new QustionsInfoList();
				QustionsInfoList qil4 = new QustionsInfoList();
				QustionsInfoList qil5 = new QustionsInfoList();
				QustionsInfoList qil6 = new QustionsInfoList();
				qil1.type=1;
				qil2.type=2;
				qil3.type=3;
				qil4.type=4;
				qil5.type=5;
				qil6.type=6;
				
				for(QustionsInfo info:baseList){
					// A question whose questionsType is blank, or is a number outside 1 to 6, goes
					// into no group.
					if(!CommonUtil.isBlank(info.questionsType))
					switch(Integer.valueOf(info.questionsType)){
					case 1:
						qil1.qInfoList.add(info);
						break;
					case 2:
						qil2.qInfoList.add(info);
						break;
					case 3:
						qil3.qInfoList.add(info);
						break;
					case 4:
						qil4.qInfoList.add(info);
						break;
					case 5:
						qil5.qInfoList.add(info);
						break;
					case 6:
						qil6.qInfoList.add(info);
						break;
					default:
						break;
					}
				}
				// Empty buckets are skipped, so group positions follow type order with no gaps: if
				// only types 2 and 5 are present, type 2 becomes group 0 and type 5 becomes group
				// 1.
				if(qil1.qInfoList.size()>0){
					qList.add(qil1);
				}
				if(qil2.qInfoList.size()>0){
					qList.add(qil2);
				}
				if(qil3.qInfoList.size()>0){
					qList.add(qil3);
				}
				if(qil4.qInfoList.size()>0){
					qList.add(qil4);
				}
				if(qil5.qInfoList.size()>0){
					qList.add(qil5);
				}
				if(qil6.qInfoList.size()>0){
					qList.add(qil6);
				}

				int count ;
				examAdapter.setList(qList);
				mylist.setAdapter(examAdapter);
				//展开
				count = mylist.getCount();
				for(int i=0;i<count;i++){
					mylist.expandGroup(i);
				}
				//如果已布置，则存入本地数据库
				if("2".equals(submit)){
					UserUtil.addQuestion(MyTestInfoA.this,hid, qList);
				}
			}else{
				CommonUtil.showToast(MyTestInfoA.this, rb.base.message);
			}
			
			
		};
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivLeft:
			// Flips the left panel and its arrow: state 1 hides the panel and shows the right
			// arrow, and state 2 shows the panel and the left arrow.
			switch (type) {
			case 1:
				view_Left.setVisibility(View.GONE);
				iv_Left.setImageResource(R.drawable.leftbar_info_divider_arrow_right);
				type = 2;
				break;
			case 2:
				view_Left.setVisibility(View.VISIBLE);
				iv_Left.setImageResource(R.drawable.leftbar_info_divider_arrow_left);
				type = 1;
				break;

			default:
				break;
			}
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored and leaves its Const.numMap entry in place.
		if(RESULT_OK!=resultCode){
			return;
		}else if(requestCode == 0){
			PictureInfo pi = new PictureInfo();
			pi.id = data.getIntExtra("id", 0);
			pi.groupPosition = data.getIntExtra("groupPosition", 0);
			pi.childPosition = data.getIntExtra("childPosition", 0);
			pi.key = 2;
			pi.url = data.getStringExtra("filename");
			examAdapter.setView(pi);
			return;
		}
		// Any other request code looks up a PictureInfo in Const.numMap, and that entry's key
		// selects how the returned data becomes pi.url.
		PictureInfo pi = Const.numMap.get(requestCode);
		if(null==pi){
			CommonUtil.showToast(this, "没有添加成功");
			return;
		}
		String filename = null;
		switch(pi.key){
		// Key 1 passes the entry on unchanged and does not read the returned data.
		case 1:
			// 拍照
			examAdapter.setView(pi);
			break;
		case 2:
			// 照片
			filename = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(),1);
			if(CommonUtil.isBlank(filename)){
				CommonUtil.showToast(this, "该图片不存在");
				Const.numMap.remove(requestCode);
				return;
			}
			pi.url=filename;
			examAdapter.setView(pi);
			break;
		case 3:
			// 视频
			filename = CommonUtil.getAbsoluteVideoPath(this, data.getData());
			// A blank video path is dropped without any message, and the entry is still removed
			// below.
			if(!CommonUtil.isBlank(filename)){
				pi.url = filename;
				examAdapter.setView(pi);
			}
			break;
		case 4:
			// 摄像
			filename = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(),2);
			if(CommonUtil.isBlank(filename)){
				CommonUtil.showToast(this, "该视频不存在");
				Const.numMap.remove(requestCode);
				return;
			}
			pi.url=filename;
			examAdapter.setView(pi);
			break;
		case 5:
			//录音
			String str = CacheConstant.CACHE_LESSON + "/luyin_"+pi.id +".mp3";
			if(!CommonUtil.isBlank(str)){
				pi.url = str;
				examAdapter.setView(pi);
			}
			break;
		default:
			break;
		}
		// Each handled request code is removed, so a later result with the same code cannot reuse
		// the entry.
		Const.numMap.remove(requestCode);
	}

	@Override
	protected void onDestroy() {
		// Const.numMap is held on the Const class rather than on this screen, so it is emptied
		// here and pending entries do not outlive it.
		Const.numMap.clear();
		examAdapter.dis();
		qList.clear();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}
	
}
