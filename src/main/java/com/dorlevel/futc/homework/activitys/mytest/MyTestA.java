/*
 * Shows one subject's homework in three tabs (all, not submitted, submitted) and a score-analysis
 * chart as a fourth tab, all narrowed by an optional start and end date. Homework and score lists
 * are fetched per subject and kept in two maps keyed by subject id. Later tab, date and subject
 * changes are re-filtered locally from the cached list unless a pull-to-refresh forces a new
 * fetch. Each fetch disables the controls through start(), and the handler re-enables them through
 * stop() when the reply arrives. The caches are saved on destroy and reloaded when the device is
 * offline.
 */
package com.dorlevel.futc.homework.activitys.mytest;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.mylesson.CardA;
import com.dorlevel.futc.homework.adapter.mytest.SubjectAdapter;
import com.dorlevel.futc.homework.adapter.mytest.TestAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mytest.ExamListInfo;
import com.dorlevel.futc.homework.model.mytest.ScoreInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.mytest.BarchartUtil;
import com.dorlevel.futc.homework.uitl.mytest.LinechartUtil;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

/** 作业Activity
 *
 *
 */
public class MyTestA extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, PullToRefreshListView.OnRefreshListener{
	private Button clearTime;//清空时间
	/**
	 * Left-panel state: 1 means the subject panel is shown, 2 means it is hidden; the ivLeft click
	 * flips between them.
	 */
	private int type = 1;
	/**
	 * Current homework tab: 2 is all (ta2), 0 is not submitted (ta0), 1 is submitted (ta1);
	 * setList uses it to decide whether the empty image is shown.
	 */
	private int submitType = 2;
	/**
	 * Key into map and mapScores and the subject sent in requests; it holds a number as text
	 * because initView parses it with Integer.valueOf.
	 */
	private String subjectId = "1";
	/**
	 * Both dates are "" when unset or in zero-padded year-month-day form, so setList and setScore
	 * can compare them with releaseTime as plain strings.
	 */
	private String startTime = "";
	private String endTime = "";
	private String flag = "2";
	/**
	 * 0 while a homework tab is active and 1 on the score tab; getValue picks which list to load
	 * from it.
	 */
	private int state = 0;
	/**
	 * Subject id last picked in the panel; it starts at 0, so the first pick always triggers a
	 * load.
	 */
	private int num = 0;
	private PullToRefreshListView lv;//作业
	private ListView mlvSubject;//科目
	private SubjectAdapter sa;
	private TestAdapter ta0;
	private TestAdapter ta1;
	private TestAdapter ta2;
    private ImageView iv_Left;
    private View view_Left;
    private LinearLayout barchart;
    private LinearLayout linear;
    /**
     * Chart kind currently drawn: 1 bar chart, 2 line chart; it is kept across score reloads.
     */
    private int ct = 1;//点击标记
    private RadioGroup rg;
    private RadioButton btn1;
    private RadioButton btn2;
    private ImageView ivEmpty;
    private TextView et_begin;
    private TextView et_end;
    private Calendar cd;
    /**
     * Unfiltered homework lists per subject id; ExamListInfo.poi values point into these lists.
     */
    private Map<String,List<ExamListInfo>> map = new HashMap<String,List<ExamListInfo>>();//作业信息
    private Map<String,List<ScoreInfo>> mapScores = new HashMap<String,List<ScoreInfo>>();//成绩分析
    /**
     * Replies from NetTaskBase arrive as message codes: 1 subject list, 2 homework list, 3 score
     * list.
     */
    private Handler handler = new Handler(){
    	@SuppressWarnings("unchecked")
		@Override
    	public void handleMessage(Message msg) {
    		// This runs for every homework or score reply, success or failure, so the controls
    		// disabled by start() always come back. The subject-list reply leaves them as they are.
    		MyTestA self = MyTestA.this;
    		if(msg.what!=1){
    			ProgressUtil.hide();
    			self.stop();
    		}
			ResponseBody back = (ResponseBody) msg.obj;
			// On success the whole list is stored before filtering, so later date or tab changes
			// can re-filter it without a request.
			if(Const.result.equals(back.base.code)){
				switch(msg.what){
				case 1:
					Const.listSubject = back.baselist;
					// Caches the raw subject data under a key built from school type and school
					// id.
					ShareData.setShareStringData("subject_"+Const.schooltype+"_"+Const.schoolId, back.base.info.toString());
					self.sa.setData(Const.listSubject);
					break;
				case 2:
					// Ends the pull-to-refresh header for both getList and onRefresh replies.
					self.onLoad();
					// subjectId cannot change while a request is open, because start() disables
					// the subject list, so the reply is stored under the subject that asked for
					// it.
					self.map.put(self.subjectId, back.baselist);
					self.setList(back.baselist);
					break;
				case 3:
					self.mapScores.put(self.subjectId, back.baselist);
					self.setScore(back.baselist);
					break;
				}
			}else{
				// A failed homework reply must still end the refresh header, or the pull animation
				// would keep spinning.
				if(msg.what==2){
					self.onLoad();
				}
				CommonUtil.showToast(self,back.base.message);
			}
    	};
    };
    /**
     * Filtered views of the cached homework list: examList2 holds every match, examList0 the
     * unsubmitted ones and examList1 the rest; setList rebuilds all three.
     */
    private List<ExamListInfo> examList2 = new ArrayList<ExamListInfo>();
    private List<ExamListInfo> examList0 = new ArrayList<ExamListInfo>();
    private List<ExamListInfo> examList1 = new ArrayList<ExamListInfo>();
    /**
     * Filtered scores drawn by the charts; getScores empties it before setScore appends.
     */
    private List<ScoreInfo> scoreList = new ArrayList<ScoreInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.mytest);
		setCurrentActivity(this);
		setTitle(R.string.mytest);
		Const.keyA = 2;
		// onCreate already runs on the UI thread, so initView runs at once here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();		
			}
		});
	}
	/** 初始化UI */
	private void initView(){
		mlvSubject = (ListView) findViewById(R.id.subject_list);
		sa = new SubjectAdapter(this);
		mlvSubject.setAdapter(sa);
		mlvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubjectItem subject = (SubjectItem) parent.getItemAtPosition(position);
				// gettId prefers commonSubjectId and uses id only when the common id is 0.
				int sid=gettId(subject.commonSubjectId,subject.id);
				// Picking the subject that is already shown does no reload.
				if(num!=sid){
					num = sid;
					sa.setNum(num);
					subjectId = num+"";
					getValue();
				}
				// Kept globally so that reopening this screen restores the subject and hides the
				// panel.
				Const.subjectId = subjectId; 
			}
		});
        ta2 = new TestAdapter(this);//全部
        ta0 = new TestAdapter(this);//未提交
        ta1 = new TestAdapter(this);//已提交
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		lv.setonRefreshListener(this);
		lv.setGone();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamListInfo itemInfo = (ExamListInfo) parent.getItemAtPosition(position);
				// homeWorkType "2" opens CardA, which returns no position. Other types pass their
				// one-based place in examList0 (0 when already submitted) to MyTestInfoA.
				if("2".equals(itemInfo.homeWorkType)){
					Intent intent = new Intent(MyTestA.this, CardA.class);
					intent.putExtra("hid", itemInfo.hwId);
		        	intent.putExtra("title", itemInfo.title);
		        	intent.putExtra("type", 1);
		        	startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(MyTestA.this, MyTestInfoA.class);
					Bundle bundle = new Bundle();
			        bundle.putSerializable("data", itemInfo);
			        intent.putExtras(bundle);
			        intent.putExtra("position", examList0.indexOf(itemInfo)+1);
					startActivityForResult(intent, 1);
				}
			}
		});
        view_Left = findViewById(R.id.viewLeft);
        iv_Left = (ImageView) findViewById(R.id.ivLeft);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        iv_Left.setOnClickListener(this);
        // With a subject remembered from before, the panel starts hidden and type is set to match.
        if(!CommonUtil.isBlank(Const.subjectId)){
        	subjectId = Const.subjectId;
        	view_Left.setVisibility(View.GONE);
        	type = 2;
        }
        barchart = (LinearLayout) findViewById(R.id.barchart);
        linear = (LinearLayout) findViewById(R.id.linear);
		btn1 = (RadioButton) findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn2 = (RadioButton) findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
        // Checking rb1 calls onCheckedChanged with state 0, which attaches ta2 before any data
        // exists.
        rb1.setChecked(true);
		et_begin = (TextView) findViewById(R.id.et_begin);
		et_end = (TextView) findViewById(R.id.et_end);
		cd = Calendar.getInstance();
		Date date = new Date();
		cd.setTime(date);
		et_begin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(1);
			}
		});
		et_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDate(2);
			}
		});
		clearTime = (Button) findViewById(R.id.clear_time);
		clearTime.setOnClickListener(this);
		// Offline, the saved maps are loaded first, so getList can serve a cached subject without
		// a request.
		if(CommonUtil.isNetworkAvailable(this)){
			getList();
		}else{
			map = UserUtil.getlist(this);
			mapScores = UserUtil.getScore(this);
			getList();
			CommonUtil.showToast(MyTestA.this, R.string.net);
		}
        // Marks the starting subject in the adapter; num stays 0 until the user picks a subject.
        sa.setNum(Integer.valueOf(subjectId));
        // The subject list is fetched only when no earlier screen has filled Const.listSubject;
        // the reply arrives as message 1.
        if(Const.listSubject.size()>0){
        	sa.setData(Const.listSubject);
        	mlvSubject.setItemChecked(0,true);//必须设置
        }else{
        	ClientParams clientParams = new ClientParams();
            clientParams.http_grammar = "gb2312";
            clientParams.url="/home/androidinterface/getPublicSubjectInfoList.action";
            clientParams.params = "SchoolType="+Const.schooltype+"&schoolId="+Const.schoolId+"&account="+Const.accounts;
            clientParams.schoolUrl = Const.schoolUrl;
            Type collectiontype=new TypeToken<List<SubjectItem>>(){}.getType();
            new NetTaskBase(handler.obtainMessage(1), clientParams,collectiontype).execute();
        }
	}
	/**
	 * 大月且不足31日时日数加一
	 * @param month
	 * @param day
	 * @return
	 */
	private int newDay(String month,String day){
		// With an unpadded month string, a long month and a day under 31 gain one day: month "3"
		// and day "15" give 16, month "4" gives 15. A padded "03" matches nothing.
		int days = Integer.valueOf(day);
		String[] months = {"1","3","5","7","8","10","12"};
		CommonUtil.showToast(MyTestA.this, Arrays.asList(months).toString());
		if(Arrays.asList(months).contains(month)&&Integer.valueOf(day)<31){
			days = days+1;
		}
		return days;
	}
	/**
	 * 获取日期
	 */
	private void getDate(final int dateType){
		// The picker opens on the date cd was set to in initView, which is the current date.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month and day are zero-padded, e.g. monthOfYear 2 and dayOfMonth 5 give "03" and
				// "05", so string comparison orders dates correctly.
				String month;
				if((monthOfYear+1)<10){
					month = "0"+(monthOfYear+1);
				}else{
					month = (monthOfYear+1)+"";
				}
				String day;
				if(dayOfMonth<10){
					day = "0"+dayOfMonth;
				}else{
					day = dayOfMonth+"";
				}
				if(dateType!=1){
					et_end.setText(year+"-"+month+"-"+day);
					// The list is reloaded only when the chosen end date differs from the stored
					// one.
					if(!endTime.equals(et_end.getText().toString().trim())){
						endTime = et_end.getText().toString().trim();
						getValue();
					}
				}else{
					et_begin.setText(year+"-"+month+"-"+day);
					if(!startTime.equals(et_begin.getText().toString().trim())){
						startTime = et_begin.getText().toString().trim();
						getValue();
					}
			    }
				
			}
		}, cd.get(Calendar.YEAR),cd.get(Calendar.MONTH),cd.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/** 调用 */
	private void getValue(){
		// Each call goes to the cache first; only an uncached subject causes a request.
		switch(state){
		case 0:
			getList();
			break;
		case 1:
			getScores();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn1:	
			// Each button redraws only when the other chart kind is shown, so repeated taps do
			// nothing.
			if(ct ==2){
				barchart.removeAllViews();
				GraphicalView bar = new BarchartUtil(this).getPic(scoreList);
				barchart.addView(bar, new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
				ct=1;
			}
			break;
		case R.id.btn2:
			if(ct ==1){
				barchart.removeAllViews();
				GraphicalView lineChart = new LinechartUtil(this).getPic(scoreList);
				barchart.addView(lineChart, new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
				ct=2;
			}
			break;
		case R.id.clear_time:
			// Clearing both dates drops the date filter, because "" never excludes an item.
			et_end.setText("");
			et_begin.setText("");
			startTime = "";
			endTime = "";
			getValue();
			break;
	    case R.id.ivLeft:
	        switch(type){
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
			}
	        break;
		}
	}
	/** 获取作业列表 */
	@SuppressWarnings("unchecked")
	private void getList(){
		// Emptying the lists first keeps stale items out of the adapters while a request is
		// pending.
		examList2.clear();
		examList0.clear();
		examList1.clear();
		// A cached subject is re-filtered at once and no request is made, so new server data comes
		// only through onRefresh.
		if(map.get(subjectId)!=null){
			setList(map.get(subjectId));
			return;
		}
			ProgressUtil.show(this, "");
			start();
			ClientParams clientParams = new ClientParams();
	        clientParams.http_grammar = "gb2312";
	        clientParams.url="/home/androidinterface/homeworklist.action";
	        // Every homework request asks for submitType 2 with empty dates; the submission split
	        // and the date filter are done locally in setList.
	        clientParams.params = "accounts="+Const.accounts+"&submitType=2&subjectId="+subjectId+"&startTime=&endTime=&flag="+flag;
	        Type type=new TypeToken<List<ExamListInfo>>(){}.getType();
	        clientParams.schoolUrl = Const.schoolUrl;
	        new NetTaskBase(handler.obtainMessage(2), clientParams,type).execute();
	}
	/**
	 * 显示作业信息
	 */
	private void setList(List<ExamListInfo> money){
		examList0.clear();
		examList1.clear();
		examList2.clear();
		for(int i=0;i<money.size();i++){
			// Any releaseTime passes a "" start date. With an end date, the first ten characters
			// of both submitEndDate and releaseTime must not come after it, so a release time on
			// the end date itself still passes.
			if(money.get(i).releaseTime.compareTo(startTime)>=0&&((endTime.equals("")||(money.get(i).submitEndDate.substring(0,10).compareTo(endTime)<=0&&money.get(i).releaseTime.substring(0,10).compareTo(endTime)<=0)))){
				examList2.add(money.get(i));
				if(money.get(i).submit.equals("1")){
					// poi stores the index in the full cached list, so onActivityResult can find
					// the item in map even after filtering.
					money.get(i).poi = i;//未提交下标值
					examList0.add(money.get(i));
				}else{
					examList1.add(money.get(i));
				}
			}
		}
		ta0.setData(examList0);
		ta2.setData(examList2);
        ta1.setData(examList1);
        // The empty image tracks only the list of the active tab.
        switch(submitType){
        case 0:
        	if(examList0.size()==0){
        		ivEmpty.setVisibility(View.VISIBLE);
        	}else{
        		ivEmpty.setVisibility(View.GONE);
        	}
        	break;
        case 1:
        	if(examList1.size()==0){
        		ivEmpty.setVisibility(View.VISIBLE);
        	}else{
        		ivEmpty.setVisibility(View.GONE);
        	}
        	break;
        case 2:
        	if(examList2.size()==0){
        		ivEmpty.setVisibility(View.VISIBLE);
        	}else{
        		ivEmpty.setVisibility(View.GONE);
        	}
        	break;
        }
	}
	/** 获取成绩分析列表
	 */
	@SuppressWarnings("unchecked")
	private void getScores(){
		// Clearing here is what keeps setScore, which only appends, from doubling entries.
		scoreList.clear();
		if(mapScores.get(subjectId)!=null){
			setScore(mapScores.get(subjectId));
			return;
		}
		ProgressUtil.show(this, "");
		start();
    	ClientParams clientParams = new ClientParams();
        clientParams.http_grammar = "gb2312";
        clientParams.url="/home/androidinterface/scoreanalysis.action";
        clientParams.params = "accounts="+Const.accounts+"&sid="+subjectId+"&startTime=&endTime=&flag="+flag;
        Type type=new TypeToken<List<ScoreInfo>>(){}.getType();
        clientParams.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(3), clientParams,type).execute();
		
	}
	/**
	 * 显示成绩信息
	 */
	private void setScore(List<ScoreInfo> money){
		for(int i=0;i<money.size();i++){
			// Scores are filtered by release date only; submitEndDate plays no part here.
			if(money.get(i).releaseTime.compareTo(startTime)>=0&&((endTime.equals("")||money.get(i).releaseTime.substring(0,10).compareTo(endTime)<=0))){
				scoreList.add(money.get(i));
			}
		}
		// The chart is rebuilt from scoreList each time, using whichever kind ct currently holds.
		switch(ct){//默认是柱状图 
		case 1:
			barchart.removeAllViews();
			GraphicalView bar = new BarchartUtil(this).getPic(scoreList);
			barchart.addView(bar, new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
			bar.postInvalidate();
			break;
		case 2:
			barchart.removeAllViews();
			GraphicalView lineChart = new LinechartUtil(this).getPic(scoreList);
			barchart.addView(lineChart, new ViewGroup.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
			lineChart.postInvalidate();
			break;
		}
	}
	/** 刷新和科目点击禁止 */
	private void start(){
		// Disables every control that could start another load, until the handler calls stop().
		lv.setEnabled(false);
		mlvSubject.setEnabled(false);
		rg.setEnabled(false);
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		et_begin.setEnabled(false);
		et_end.setEnabled(false);
		clearTime.setEnabled(false);
	}
	/** 恢复 */
	private void stop(){
		lv.setEnabled(true);
		mlvSubject.setEnabled(true);
		rg.setEnabled(true);
		btn1.setEnabled(true);
		btn2.setEnabled(true);
		et_begin.setEnabled(true);
		et_end.setEnabled(true);
		clearTime.setEnabled(true);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each list tab only swaps adapters when already on lists, but coming from the score tab
		// it resets state and reloads through getValue.
		switch (checkedId) {
		case R.id.rb1:
			submitType = 2;
			btn1.setVisibility(View.GONE);
		    btn2.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			barchart.setVisibility(View.GONE);
				lv.setAdapter(ta2);
				if (state != 1) {
					state = 0;
					ivEmpty.setVisibility(examList2.size()==0?View.VISIBLE:View.GONE);
				} else {
					state = 0;
					getValue();
					
				}
			break;
		case R.id.rb2:
			submitType = 0;
			btn1.setVisibility(View.GONE);
		    btn2.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			barchart.setVisibility(View.GONE);
				lv.setAdapter(ta0);
				if (state != 1) {
					state = 0;
					ivEmpty.setVisibility(examList0.size()==0?View.VISIBLE:View.GONE);
				} else {
					state = 0;
					getValue();
					
				}
			break;
		case R.id.rb3:
			submitType = 1;
			btn1.setVisibility(View.GONE);
		    btn2.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			barchart.setVisibility(View.GONE);
				lv.setAdapter(ta1);
				if (state != 1) {
					state = 0;
					ivEmpty.setVisibility(examList1.size()==0?View.VISIBLE:View.GONE);
				} else {
					state = 0;
					getValue();
					
				}
			break;
		case R.id.rb4:
			// state is set before getValue so that the score list is the one loaded.
			state = 1;
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			linear.setVisibility(View.GONE);
			barchart.setVisibility(View.VISIBLE);
			getValue();
			ivEmpty.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The caches are saved before they are cleared; clearing first would leave nothing to
		// save.
		UserUtil.addList(this,map,mapScores);
		map.clear();
		mapScores.clear();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}
	
	@Override
	public void onRefresh() {
		// Unlike getList, this skips the cache and always fetches, and the reply replaces the
		// cached list for the subject.
		ProgressUtil.show(this, "");
		start();
		ClientParams clientParams = new ClientParams();
        clientParams.http_grammar = "gb2312";
        clientParams.url="/home/androidinterface/homeworklist.action";
        clientParams.params = "accounts="+Const.accounts+"&submitType=2&subjectId="+subjectId+"&startTime=&endTime=&flag="+flag;
        Type type=new TypeToken<List<ExamListInfo>>(){}.getType();
        clientParams.schoolUrl = Const.schoolUrl;
        new NetTaskBase(handler.obtainMessage(2), clientParams,type).execute();
	}
	
	private void onLoad(){
		lv.onRefreshComplete();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK)return;
		// position is the one-based index into examList0 passed by the list click; 0 means there
		// is no unsubmitted item to update.
		int position = data.getIntExtra("position", 0);
		CommonUtil.log(MyTestA.class,"position:"+position);
		// The bounds check keeps position-1 inside examList0, e.g. position 3 needs at least three
		// unsubmitted items.
		if(map.get(subjectId)!=null&&examList0.size()>=position&&position>=1){
			int poi = examList0.get(position-1).poi;
			// Marking the cached item submitted and re-running getList moves it from the
			// not-submitted list to the submitted one without a request.
			map.get(subjectId).get(poi).submit = "2";
			getList();
		}
	}
	private int gettId(int commonId,int id){
		// E.g. commonId 0 with id 7 gives 7; commonId 3 with id 7 gives 3.
		return commonId==0?id:commonId;
	}
}
