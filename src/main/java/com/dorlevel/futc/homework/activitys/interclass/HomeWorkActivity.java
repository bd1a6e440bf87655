/*
 * Shows a class homework as a list of questions and lets the student answer and submit it through
 * HwInterAdapter, which reports the outcome back through submitRespond. The question list comes
 * from the server, or from the locally cached copy when offline or when the server answers with
 * code 999. Two seconds after the list is shown, Const.mapTime is checked for a countdown length
 * keyed by the homework id. Confirming that dialog starts a one-second Timer whose ticks update
 * the static minute and second fields on the UI thread through handler1, and reaching 00:00 forces
 * a submit. A broadcast receiver handles results and forced-submit codes, and onDestroy writes the
 * adapter's answers back into the cached list.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.interclass.HwInterAdapter;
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
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.RandomTest;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//课堂作业
public class HomeWorkActivity extends BaseActivity implements ISubmitResult {
	private int mIsAuto = 1;
	private HwInterAdapter mHwInterAdapter;
	TextView timeView;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Countdown state shared by every instance because it is static; -1 means no countdown is
	 * running, and both onDestroy and a successful submit reset it to -1.
	 */
	static int minute=-1,second=-1;
	LinearLayout timer_lilay;
	Boolean isTime=false;//是否启动倒计时
	/**
	 * Set only after a successful submit; it decides whether the cancel button quits and finishes
	 * or first checks the countdown.
	 */
	Boolean isSubmit=false;
	Boolean isQiangZhi=false;
	/**
	 * Set when the countdown reaches zero; submitRespond then retries failed submissions
	 * automatically instead of showing the button again.
	 */
	Boolean isTimeFinish=false;
	Boolean isShowAnswer=false;
	private boolean isQuit = false;
	private ListView mylist;
	private View foot;
	private Button mSubmitBtn;
	private String courseid,classType;
	private int subjectid,partid,p_type,mAutoScore;
	/**
	 * Review state copied from list.review in setData, and saved together with the list in
	 * onDestroy.
	 */
	public String submit="";
	private String hid;
	private int versionNumber;
	private QuestionList list;
	private MesssageReceiver msgReceiver;
	ConfirmPopupWindow dialog;
	/**
	 * Receives the NetTaskBase result on the main thread; setData adds the list footer, so it runs
	 * before setAdapter, because on older Android versions footers can only be added before an
	 * adapter is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			ProgressUtil.hide();
			ResponseBody response = (ResponseBody) msg.obj;
			if (Const.result.equals(response.base.code)) {
				// The version is recorded only when the fetch succeeds, and the fresh list is
				// cached so the offline and code 999 paths can show it later.
				ShareData.setShareIntData("hwversion_" + Const.accounts + "_" + hid + "_" + Const.classid, versionNumber);
				list = (QuestionList) response;
				setData();
				UserUtil.addHwQuestion(HomeWorkActivity.this, hid, list);
				mylist.setAdapter(mHwInterAdapter);
			} else if (response.base.code.equals("999")) {
				// This path reads the copy stored earlier by addHwQuestion, because setData
				// dereferences list.relist.
				list = UserUtil.getHwQuestion(HomeWorkActivity.this,"" + hid);
				setData();
				mylist.setAdapter(mHwInterAdapter);
				CommonUtil.showToast(HomeWorkActivity.this,response.base.message);
			} else {
				CommonUtil.showToast(HomeWorkActivity.this, response.base.message);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.test_info);
		Log.d("tuiping", "==============打开了这个页面=====");
		// hsubmitnum is reset on every opening, so the timed-out retry count in submitRespond
		// starts from zero.
		ShareData.setShareBooleanData("isStop", true);
		ShareData.setShareIntData("hsubmitnum", 0);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("partName"));
		courseid = intent.getStringExtra("courseid");
		classType=intent.getStringExtra("classType");
		partid = intent.getIntExtra("partid", 0);
		subjectid = intent.getIntExtra("subjectid", 0);
		mAutoScore = intent.getIntExtra("autoScore", 1);
		if (subjectid != 0) {
			String s = CommonUtil.getSubjectName(subjectid);
			setSubject(s);
		}
		p_type = intent.getIntExtra("p_type", 0);
		// A positive partid is also what lets quit() navigate back to the class info page.
		if (partid > 0) {
			setCurrentActivity(this);
			Const.keyA = 1;
		}
		initView();
	}
	/**
	 * getValue builds the adapter before isShowAnswer is computed; setData later passes the
	 * computed value to setList.
	 */
	private void initView() {
		//注册广播
		msgReceiver = new MesssageReceiver();
		IntentFilter sendFilter = new IntentFilter();
		sendFilter.addAction("action_activity_receive_message");
		sendFilter.addAction("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD");
		// Unregistered in onDestroy.
		registerReceiver(msgReceiver, sendFilter);
		findViewById(R.id.viewLeft).setVisibility(View.GONE);
		findViewById(R.id.ivLeft).setVisibility(View.GONE);
		getValue();
		isShowAnswer=TimeUtils.isShowAnswer(hid);
		// The footer holds the submit button, and its clicks are routed to onClick.
		foot=LayoutInflater.from(HomeWorkActivity.this).inflate(R.layout.submit, null);
		mSubmitBtn = (Button) foot.findViewById(R.id.btn);
		mSubmitBtn.setOnClickListener(this);
		mylist = (ListView) findViewById(R.id.mylist);
		timeView=(TextView)findViewById(R.id.test_info_myTime_tvi);
		timer_lilay=(LinearLayout)findViewById(R.id.test_info_timer_lilay);
		//滚动列表时收起键盘
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//隐藏软键盘
				InputMethodManager inputMethodManager = 
						(InputMethodManager) HomeWorkActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null when no view has focus, so the keyboard is only
				// hidden when a focused view exists.
				if(HomeWorkActivity.this.getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(HomeWorkActivity.this.getCurrentFocus().getWindowToken(), 0);
					HomeWorkActivity.this.getCurrentFocus().clearFocus();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		setTitle(getIntent().getStringExtra("title"));
		ShareData.getShareIntData("hwversion_" + Const.accounts + "_" + hid + "_" + Const.classid);
		// Preloads the cached list so the offline branch of getHw has data to show.
		list = UserUtil.getHwQuestion(HomeWorkActivity.this,"" + hid);
		ShareData.getShareIntData("autoScore");
		int s = ShareData.getShareIntData("autoScore");
		if (s != mAutoScore) {
			ShareData.setShareIntData("autoScore", mAutoScore);
		}
		getHw();
	}

	/**
	 * Reads the homework id that keys the cache, the countdown entry and the request, and the
	 * version number stored after a successful fetch.
	 */
	private void getValue() {
		Intent intent = getIntent();
		hid = intent.getStringExtra("id");
		Log.d("tuiping", "作业id是+++++++++++++++++++"+hid);
		versionNumber=intent.getIntExtra("versionNumber", 0);
		mHwInterAdapter = new HwInterAdapter(this, hid, classType, isShowAnswer, intent.getStringExtra("title"), mAutoScore);
		mHwInterAdapter.setSubResult(this);
	}

	/**
	 * The map value is a minute count as a string, e.g. "15" shows "15:00" and sets minute=15,
	 * second=0; the timer itself starts only when the dialog is confirmed, and with no entry there
	 * is no countdown at all.
	 */
	public void isNeedCountDown(String accounts){
		if(!Validate.isEmpty(Const.mapTime.get(accounts))){
			timer_lilay.setVisibility(View.VISIBLE);
			timeView.setText(Const.mapTime.get(accounts)+":"+"00");
			minute=Integer.parseInt(Const.mapTime.get(accounts));
			second=0;
			showDialog(CommonUtil.getStr(this, R.string.answer_tips), 
					CommonUtil.getStr(this, R.string.answer_tips1), CommonUtil.getStr(this, R.string.explore_start),Const.mapTime.get(accounts));
		}
	}

	/**
	 * Same as getHwXp except that this one shows the progress dialog during the request.
	 */
	public void getHw() {
		if (CommonUtil.isNetworkAvailable(HomeWorkActivity.this)) {
			getList(true);
		} else {
			setData();
			mylist.setAdapter(mHwInterAdapter);
			CommonUtil.showToast(HomeWorkActivity.this,R.string.net);
		}
	}

	public void getHwXp() {
		if (CommonUtil.isNetworkAvailable(HomeWorkActivity.this)) {
			getList(false);
		} else {
			setData();
			mylist.setAdapter(mHwInterAdapter);
			CommonUtil.showToast(HomeWorkActivity.this,R.string.net);
		}
	}

	/**
	 * Submitting hides the button and hands the work to the adapter, whose outcome arrives in
	 * submitRespond.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn: //提交
			mSubmitBtn.setVisibility(View.GONE);
			mHwInterAdapter.isSubmit(true);
			break;
		case R.id.ivCancel://返回键
			// Before submission, a running countdown blocks leaving with a dialog; without a
			// countdown this only starts the class info page and does not finish.
			if (!isSubmit) {
				if (isTime) {
					showDialog1("温馨提示","请先提交作业再返回","继续答题", true);//作业答题中，点击返回按钮，提示答题中不允许返回
				}else {
					quit();//课堂练习，点击返回
				}
			}else {
				quit();//提交后退出
				finish();
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * The reply is delivered to handler as message 1 and parsed as a QuestionList.
	 */
	private void getList(boolean flag) {
		if (flag) {
			ProgressUtil.show(this, "");
		}
		ClientParams params = new ClientParams();
		params.url = "/course/clientinterface/viewStudentWork.action";
		params.params = "hwid=" + hid + "&accounts=" + Const.accounts + "&name=" + Const.username + "&classId=" + Const.classid;
		params.schoolUrl = Const.schoolUrl;
		new NetTaskBase(handler.obtainMessage(1), params, QuestionList.class).execute();
	}

	/**
	 * Flattens relist into one adapter list: a header QuestionInfo with questionsType "-1" for
	 * each non-empty section, followed by its questions, each tagged with section index i and
	 * position j. For sections A(2), B(0), C(1) this gives [A header, A0(0,0), A1(0,1), C header,
	 * C0(2,0)].
	 */
	private void setData() {
		List<QuestionInfo> mList = new ArrayList<QuestionInfo>();
		mList.clear();
		int lsize = list.relist.size();
		for (int i = 0; i < lsize; i++) {
			if (list.relist.get(i).questionlist.size()>0) {
				// Review state is taken from the first question of each non-empty section, so the
				// last non-empty section decides it.
				list.review = list.relist.get(i).questionlist.get(0).submit;
				QuestionInfo mQInfo = new QuestionInfo();
				mQInfo.title = list.relist.get(i).title;
				mQInfo.questionsType = "-1";
				mList.add(mQInfo);
				int lsizez = list.relist.get(i).questionlist.size();
				for (int j = 0; j < lsizez; j++) {
					list.relist.get(i).questionlist.get(j).i = i;
					list.relist.get(i).questionlist.get(j).j = j;
					mList.add(list.relist.get(i).questionlist.get(j));
				}
			}
		}
		submit = list.review;
		
		// The footer with the submit button is added unless review equals "2".
		if (!"2".equals(list.review)) {
			mylist.addFooterView(foot);
		}
		mHwInterAdapter.setList(mList, list.review, list.relist,classType,isShowAnswer);
		if (mList.size() == 0) {
			// With no questions, any countdown entry for this homework is dropped so it cannot
			// start.
			Toast.makeText(this, "该题无作业内容", 1000).show();
			if (!Validate.isEmpty(Const.mapTime.get(hid))) {
				Const.mapTime.remove(hid);
			}
		}else {
			// After a 2000 ms delay the countdown check runs, unless the activity is already
			// finishing.
			final Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing()) {
						isNeedCountDown(hid);
					}
				}
			}, 2000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		CommonUtil.log(HomeWorkActivity.class, "requestCode:" + requestCode);
		// Request code 0 carries the position and file name directly in the result; every other
		// code is looked up in Const.numMap, and the entry's key picks the media source.
		if (requestCode == 0) {
			PictureInfo pInfo = new PictureInfo();
			pInfo.position = data.getIntExtra("position", 0);
			pInfo.key = 2;
			pInfo.url = data.getStringExtra("filename");
		
			Log.d("tag", "pInfo.position=============="+data.getIntExtra("position", 0)+"**********pInfo.url========"+data.getStringExtra("filename"));
			mHwInterAdapter.setView(pInfo);
			return;
		}
		PictureInfo pInfo = Const.numMap.get(requestCode);
		if (pInfo == null) {
			CommonUtil.showToast(HomeWorkActivity.this,"没有添加成功");
			return;
		}
		switch (pInfo.key) {
		case 1:// 拍照
			mHwInterAdapter.setView(pInfo);
			break;
		case 2:// 相册
			String imagePath = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 1);
			if (CommonUtil.isBlank(imagePath)) {
				CommonUtil.showToast(HomeWorkActivity.this,"该图片不存在");
				// Removed before the early return, since the removal at the end of the method is
				// skipped.
				Const.numMap.remove(requestCode);
				return;
			} 
			
			pInfo.url = imagePath;
			mHwInterAdapter.setView(pInfo);
			break;
		case 3:// 拍摄
			String videoPath = CommonUtil.getAbsoluteVideoPath(this, data.getData());
			if (CommonUtil.isBlank(videoPath))
				break;
			pInfo.url = videoPath;
			mHwInterAdapter.setView(pInfo);
			break;
		case 4:// 选择视频
			String VideoUrl = AbsolutePathUtil.getAbsoluteImagePath(this, data.getData(), 2);
			if (CommonUtil.isBlank(VideoUrl)) {
				CommonUtil.showToast(HomeWorkActivity.this,"该视频不存在");
				Const.numMap.remove(requestCode);
				return;
			} 
			pInfo.url = VideoUrl;
			mHwInterAdapter.setView(pInfo);
			break;
		case 5:// 语音
			// The voice file path is built from the lesson cache directory and the entry id
			// instead of from the result intent.
			String voiceUrl = CacheConstant.CACHE_LESSON + "/luyin_" + pInfo.id + ".mp3";
			if (CommonUtil.isBlank(voiceUrl))
				break;
			pInfo.url = voiceUrl;
			mHwInterAdapter.setView(pInfo);
			break;
		}
		// Clears the handled entry so a later result with the same request code is not matched to
		// it.
		Const.numMap.remove(requestCode);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown and resets the static counters so the next instance starts with no
		// countdown.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		minute = -1;
		second = -1;
		mHwInterAdapter.getStr();
		Const.numMap.clear();
		mHwInterAdapter.dis();
		mHwInterAdapter.destory();
		if (list != null) {
			// The adapter's current question list replaces relist, so answers given on screen are
			// saved with the cached homework.
			List<Question> mList = mHwInterAdapter.getList();
			if (mList != null) {
				list.relist = mList;
			}
			UserUtil.addHwQuestion(HomeWorkActivity.this, hid, list, submit);
		}
		
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);// 解绑定
		}
		quit();
		BMapApiDemoApp.remove(this);
		super.onDestroy();
	}
	
	
	/**
	 * Appends a JSON object with the account and result 1 to the given prefix, e.g. "032" becomes
	 * "032{"accounts":"…","result":1 }", and broadcasts it.
	 */
	private void answer2(String json){
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		String s = json + "{\"accounts\":\"" + Const.accounts + "\",\"result\":1 }";
		intent.putExtra("intent_name_send_content", s);
		sendBroadcast(intent);
	}
	
	// 消息接收
	private class MesssageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For code 011, a result of 1 returns RESULT_OK with the caller's position echoed back
			// and tells the adapter 1; any other result is logged and reported as -1.
			if (intent.getAction().equals("action_activity_receive_message")) {
				String code = intent.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String json = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("011")) {
					ResultInfo info = CommonUtil.gson.fromJson(json,ResultInfo.class);
					if (info.result != 1) {
						LogUtil.saveError("socket:011,result=-1");
						mHwInterAdapter.keySocket(-1);
					}else {
						Intent result = getIntent();
						int position = result.getIntExtra("position", 0);
						result.putExtra("position", position);
						HomeWorkActivity.this.setResult(RESULT_OK, result);
						mHwInterAdapter.keySocket(1);
					}
				}else if (code.equals("031")) { // 强制提交
					answer2("032");
					isQiangZhi=true;
					mSubmitBtn.setVisibility(View.GONE);
					mHwInterAdapter.isQZSubmit(true);
				}
			}
			// After an FTP upload failure the files are sent again over HTTP and the screen
			// closes.
			if(intent.getAction().endsWith("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD")){//FTP上传失败,开启HTTP上传
				CommonUtil.log(HomeWorkActivity.class, "开始HTTP文件提交");
				mHwInterAdapter.uploadHttpFile();
				finish();
			}
		}
	}
	/**
	 * A back key press is never passed to super, so the default back handling does not run; it
	 * only quits and finishes when no countdown is running, and during a countdown it does
	 * nothing.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (!isTime) {
					quit();//课堂练习，点击返回
					finish();
				}
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * isQuit makes the class info page start at most once, although onClick, the back key, the
	 * dialog and onDestroy all call this method.
	 */
	private void quit() { // 退出时返回课堂信息页
		if (!isTongbu && partid > 0 && !isQuit) {
			isQuit = true;
			System.out.println("===============HomeWorkActivity.this");
			Intent intent = new Intent(this, InterMainInfoActivity.class);
			intent.putExtra("id", courseid);
			intent.putExtra("partid", partid);
			intent.putExtra("subjectid", subjectid);
			intent.putExtra("p_type", p_type);
			intent.putExtra("versionNumber", 0);
			startActivity(intent);
		}
	}
	/**
	 * On success the countdown is stopped and reset, the countdown entry for this homework is
	 * removed, and the screen closes.
	 */
	@Override
	public void submitRespond(boolean success, boolean failException, String info) {
		if (success) {	
			if (isQiangZhi) {
			
			}else {
				if (timer!=null) {
					timer.cancel();
					timer=null;
				}
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			minute = -1;
			second = -1;
			isSubmit=true;
			CommonUtil.showLongToast(HomeWorkActivity.this, "提交成功");
			mSubmitBtn.setVisibility(View.GONE);
			Const.mapTime.remove(hid);
			
			finish();
			
		}else {
			if (isTimeFinish) {
				// After time runs out, failures retry automatically: the first failure counts 1
				// and the second counts 2, and both resubmit, while the third counts 3 and only
				// shows a failure toast.
				int num=ShareData.getShareIntData("hsubmitnum");
				ShareData.setShareIntData("hsubmitnum", num+1);
				if (ShareData.getShareIntData("hsubmitnum")>2) {
					CommonUtil.showLongToast(HomeWorkActivity.this, "提交失败");
				}else {
					mHwInterAdapter.isSubmit(true);
				}
			}else {
				if (failException) {
					if (TextUtils.isEmpty(info)) {
						CommonUtil.showLongToast(HomeWorkActivity.this, "提交失败，请重试");
					}else {
						CommonUtil.showLongToast(HomeWorkActivity.this, info);
					}
				}
				mSubmitBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * min and sec only set the initial label; each tick counts down the static minute and second
	 * set by isNeedCountDown, and -1,-1 reads [minutes, seconds] from the intent's "times" list.
	 */
	public void startTimer(int min,int sec){
		if (min==-1&&sec==-1) {
			ArrayList<Integer> time=getIntent().getIntegerArrayListExtra("times");
			min=time.get(0);
			sec=time.get(1);
		}
		timeView.setText(min+":"+sec);
		timerTask=new TimerTask() {
			@Override
			public void run() {
				Message message=new Message();
				message.what=0;
				handler1.sendMessage(message);
			}
		};
		timer=new Timer();
		// The first run has zero delay, so one tick happens at once, e.g. 15:00 turns into 14:59
		// immediately.
		timer.schedule(timerTask, 0,1000);
	}
	/**
	 * Each tick moves the clock back one second and zero-pads the label, e.g. 0:10 shows "00:09"
	 * and 10:00 shows "09:59". At 0:0 it stops the timer, marks time as finished, hides the button
	 * and forces a submit after a delay from RandomTest.
	 */
	Handler handler1=new Handler(){
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			System.out.println("handle!");
			if (minute==0) {
				if (second==0) {
					timeView.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
					isTimeFinish=true;
					mSubmitBtn.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mHwInterAdapter.isQZSubmit(true);
						}
					}, RandomTest.getRandomNumber());
				}else {
					second--;
					if (second>=10) {
						timeView.setText("0"+minute+":"+second);
					}else {
						timeView.setText("0"+minute+":0"+second);
					}
				}
				
			}else {
				if (second==0) {
					second=59;
					minute--;
					if (minute>=10) {
						timeView.setText(minute+":"+second);
					}else {
						timeView.setText("0"+minute+":"+second);
					}
				}else {
					second--;
					if (second>=10) {
						if (minute>=10) {
							timeView.setText(minute+":"+second);
						}else {
							timeView.setText("0"+minute+":"+second);
						}
					}else {
						if (minute>=10) {
							timeView.setText(minute+":0"+second);
						}else {
							timeView.setText("0"+minute+":0"+second);
						}
					}
				}
			}
		}
	};
	/**
	 * Confirm starts the countdown from the given minutes, cancel closes the screen and returns to
	 * the class page, and submit forces an immediate submit.
	 */
	public void showDialog(String titlename,String contentname,String confirm,final String time){
		dialog=new ConfirmPopupWindow(HomeWorkActivity.this, titlename, contentname,confirm,time);
		dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
		dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface(){

			@Override
			public void doConfirm() {
				isTime=true;
				setNum(1);
				dialog.dismiss();
				startTimer(Integer.parseInt(time),0);
				
			}

			@Override
			public void doCancel() {
				dialog.dismiss();
				finish();
				quit();//课堂练习，点击返回
			}

			@Override
			public void doSubmit() {
				dialog.dismiss();
				mSubmitBtn.setVisibility(View.GONE);
				mHwInterAdapter.isQZSubmit(true);
			}
			
		});
	}
	/**
	 * Confirm and cancel only close the dialog and leave the countdown running; submit forces a
	 * submit.
	 */
	public void showDialog1(String titlename,String contentname,String confirm,Boolean cancel){
		dialog=new ConfirmPopupWindow(HomeWorkActivity.this, titlename, contentname,confirm,cancel);
		dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
		dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface(){

			@Override
			public void doConfirm() {
				
				dialog.dismiss();
			}

			@Override
			public void doCancel() {
				dialog.dismiss();
			}

			@Override
			public void doSubmit() {
				dialog.dismiss();
				mSubmitBtn.setVisibility(View.GONE);
				mHwInterAdapter.isQZSubmit(true);
			}
			
		});
	}
}
