/*
 * Shows a homework answer card: it fetches the card from the server, flattens the question groups
 * and their question trees into rows for WorkAdapter, and leaves answering and submitting to that
 * adapter. The network reply comes back through a weak-reference Handler, which builds the list
 * and then checks Const.mapTime for a time limit on this homework. If there is one, a popup starts
 * a per-second countdown that submits through the adapter when it reaches zero. A broadcast
 * receiver also drives the adapter: it handles socket results, forced submission and
 * upload-failure retries. Picked images, videos and recordings return through onActivityResult,
 * and leaving the screen may reopen MyLessonInfoA.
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
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonInfoA;
import com.dorlevel.futc.homework.adapter.interclass.WorkAdapter;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardInfo;
import com.dorlevel.futc.homework.model.mylesson.card.CardItem;
import com.dorlevel.futc.homework.model.mylesson.card.ChapterNote;
import com.dorlevel.futc.homework.model.mylesson.card.HWHG;
import com.dorlevel.futc.homework.model.mylesson.card.QuesInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.uitl.AbsolutePathUtil;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.RandomTest;
import com.dorlevel.futc.homework.uitl.TimeUtils;
import com.dorlevel.futc.homework.uitl.Validate;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录课中章节卡片界面
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Registered in initView and unregistered in onDestroy; it listens for the message action and
	 * the upload-failure action.
	 */
	private MesssageReceiver msgReceiver;
	private String courseid, classType;
	private int type;
	private String title, homeworkId;
	private int partid, subjectid, p_type;
	private ListView listView;
	private Button btn;
	private View foot;
	private WorkAdapter adapter;
	private TextView score;
	/**
	 * Base URLs from the card_interface array, indexed by the type extra, so type must be a valid
	 * index into that array.
	 */
	private String[] mInterfaceStr;
	/**
	 * Starts as an empty card and is replaced by the server's CardInfo only when the reply code
	 * matches Const.result.
	 */
	private CardInfo info = new CardInfo();
	// 时间
	TextView timeView;
	LinearLayout timer_lilay;
	/**
	 * Static, so the remaining time outlives this activity instance; -1/-1 means no countdown has
	 * been started yet.
	 */
	static int minute = -1, second = -1;
	/**
	 * Replaced with a new Timer on each startTimer call and cancelled on destroy or when the count
	 * reaches 00:00.
	 */
	Timer timer = new Timer();
	TimerTask timerTask = null;
	Boolean isTime = false;
	Boolean isQiangZhi = false;
	Boolean isTimeFinish = false;
	ConfirmPopupWindow dialog;
	
	Boolean isShowAnswer = false;
	String flag;
	private int mAutoScore;
	/**
	 * Guards quit so that the back key followed by onDestroy opens MyLessonInfoA at most once.
	 */
	private boolean isQuit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.wrong_card);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("partName"));
		courseid = intent.getStringExtra("courseid");
		classType = intent.getStringExtra("classType");
		partid = intent.getIntExtra("partid", 0);
		subjectid = intent.getIntExtra("subjectid", 0);
		p_type = intent.getIntExtra("p_type", 0);
		// Defaults to 1 when the caller gives no autoScore; the value is only passed on to
		// WorkAdapter.
		mAutoScore = intent.getIntExtra("autoScore", 1);


		isShowAnswer = TimeUtils.isShowAnswer(intent.getStringExtra("hid"));
		// Registration as current activity and Const.keyA = 1 happen only when a positive partid
		// came in the intent.
		if (partid > 0) {
			setCurrentActivity(this);
			Const.keyA = 1;
		}
		homeworkId = getIntent().getStringExtra("hid");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		flag = getIntent().getStringExtra("flag");
		mInterfaceStr = getResources().getStringArray(R.array.card_interface);
		// initView must run before data(), because the reply handler uses listView, foot, score
		// and the timer views.
		initView();
		data();
	}

	public void isNeedCountDown(String curTime) {
		// A non-empty entry for this homework id is the time limit in minutes; the label shows it
		// as "minutes：00" until the popup is confirmed.
		if (!Validate.isEmpty(Const.mapTime.get(curTime))) {
			timer_lilay.setVisibility(View.VISIBLE);
			timeView.setText(Const.mapTime.get(curTime) + "："+  "00");
			showDialog(CommonUtil.getStr(this, R.string.answer_tips),CommonUtil.getStr(this, R.string.answer_tips1), CommonUtil.getStr(this, R.string.explore_start), Const.mapTime.get(curTime));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending media requests in Const.numMap are dropped along with the screen, so results
		// keyed to them are no longer matched.
		Const.numMap.clear();
		if (timer != null) {
			timer.cancel();
		}
		if(adapter != null){
			adapter.dis();
			adapter.destory();
		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		// Calls quit here as well, so closing by any route can open MyLessonInfoA; isQuit keeps it
		// to one launch.
		quit();
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	private void initView() {
		
		listView = (ListView) findViewById(R.id.lv);
		// The submit footer is only inflated here; it is attached in the reply handler, and only
		// when the card has not been submitted.
		foot = LayoutInflater.from(this).inflate(R.layout.submit, null);
		btn = (Button) foot.findViewById(R.id.btn);
		btn.setText(R.string.submit1);
		btn.setOnClickListener(this);
		score = (TextView) findViewById(R.id.score);
		timeView = (TextView) findViewById(R.id.card_myTime_tvi);
		timer_lilay = (LinearLayout) findViewById(R.id.timer_lilay);
		setTitle(title);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the soft keyboard and clears focus, so an
				// answer field being edited loses focus once the list moves.
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(
							WorkActivity.this.getCurrentFocus().getWindowToken(), 0);
					WorkActivity.this.getCurrentFocus().clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		msgReceiver = new MesssageReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"action_activity_receive_message");
		intentFilter.addAction("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD");
		// From Android 13 the receiver must state whether it is exported; registering it as not
		// exported limits it to this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(msgReceiver, intentFilter);
		}
	}

	private void data() {
		ProgressUtil.show(this, "");
		ClientParams params = new ClientParams();
		// For example, with type 0 the request goes to the first card_interface entry followed by
		// /getStudentCard.action.
		params.url = mInterfaceStr[type] + "/getStudentCard.action";
		// Only the exact string "false" leaves out the flag parameter; any other value is appended
		// as flag.
		if("false".equals(flag)){
			params.params = "hwId=" + homeworkId + "&accounts=" + Const.accounts 
					+ "&name=" + Const.username + "&classId=" + Const.classid;
		}else{
			params.params = "hwId=" + homeworkId + "&accounts=" + Const.accounts 
					+ "&name=" + Const.username + "&classId=" + Const.classid
					+ "&flag=" + flag;
		}
		params.schoolUrl = Const.schoolUrl;
		// The result comes back as message 1 on handler, which is why handleMessage only has case
		// 1.
		new NetTaskBase(handler.obtainMessage(1), params, CardInfo.class)
				.execute();
	}

	/**
	 * Holds the activity weakly, so a network reply that arrives after the activity is collected
	 * is dropped instead of keeping it alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WorkActivity> activityRef;
		
		MyHandler(WorkActivity activity){
			activityRef = new WeakReference<WorkActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WorkActivity activity = activityRef.get();
			if(activity != null){
				activity.handleMessage(msg);
			}
		}
	}
	

	private MyHandler handler = new MyHandler(this);

	private void handleMessage(Message msg) {
		// The progress shown by data() is hidden first, so it also goes away on error replies and
		// on an empty shwi.
		ProgressUtil.hide();
		switch (msg.what) {
		case 1:
			ResponseBody rb = (ResponseBody) msg.obj;
			if (Const.result.equals(rb.base.code)) {
				info = (CardInfo) rb;
				if (info.shwi == null) {
					CommonUtil.showLongToast(this, "试题发布错误，请重新发布");
					break;
				}
				// A submit value of 2 is treated as already submitted: the score line is shown
				// instead of the submit footer.
				if (info.shwi.submit != 2) {
					listView.addFooterView(foot);
				}else {
					score.setText("本次成绩：" +  Validate.getScore(info.shwi.newScores) +"分");
				}
				adapter = new WorkAdapter(this, homeworkId, classType, isShowAnswer,
						info.shwi.submit, title,
						mInterfaceStr[type], type, mAutoScore);
				adapter.setData(getData(info));
				listView.setAdapter(adapter);
				// The countdown check runs only after the adapter exists, because the popup's
				// submit action calls into it.
				isNeedCountDown(homeworkId);
			} else {
				if (rb.base.message != null) {
					CommonUtil.showToast(this, rb.base.message);
				}
			}
			break;
		}
	}


	/**
	 * Turns each group into a header row with type -1, then each root question into a row with
	 * type -2, followed by its answer rows. A root with no children gets one answer row of its
	 * own; otherwise each direct child gets a row. For example, roots A (no children) and B
	 * (children B1, B2) give: group header, "1、", A's answer "1", "2、", then "2.1 (score 分)" and
	 * "2.2 (score 分)".
	 */
	private List<CardItem> getData(CardInfo info) {
		List<CardItem> cardItems = new ArrayList<CardItem>();
		int size = info.list.size();
		for (int i = 0; i < size; i++) {
			QuesInfo quesInfo = info.list.get(i);
			CardItem ci01 = new CardItem();
			ci01.hhat = quesInfo.hhat;
			ci01.type = -1;
			// Group numbers come from CommonUtil.foematInteger applied to the 1-based index i + 1.
			ci01.position = CommonUtil.foematInteger(i + 1) + "、";
			cardItems.add(ci01);
			List<ChapterNote> list = initNodRoot(quesInfo.hwhqList);
			int sizej = list.size();
			for (int j = 0; j < sizej; j++) {
				CardItem ci = new CardItem();
				ci.hwhq = list.get(j).hwhq;
				ci.type = -2;
				ci.position = (j + 1) + "、";
				cardItems.add(ci);
				int sizek = list.get(j).childrens.size();
				if (sizek == 0) {
					CardItem ci2 = new CardItem();
					ci2.hwhq = list.get(j).hwhq;
					// Answer rows take type, selectType and chooseType from their group's hhat, so
					// every question in a group is answered the same way.
					ci2.type = quesInfo.hhat.type;
					ci2.selectType = quesInfo.hhat.selectType;
					ci2.chooseType = quesInfo.hhat.chooseType;
					ci2.positionStr = "" + (j + 1);
					cardItems.add(ci2);
				}
				for (int k = 0; k < sizek; k++) {
					CardItem ci1 = new CardItem();
					ci1.hwhq = list.get(j).childrens.get(k).hwhq;
					ci1.type = quesInfo.hhat.type;
					ci1.selectType = quesInfo.hhat.selectType;
					ci1.chooseType = quesInfo.hhat.chooseType;
					ci1.positionStr = (j + 1) + "." + (k + 1);
					ci1.position = (j + 1) + "." + (k + 1) + " (" + ci1.hwhq.score
							+ " 分)";
					cardItems.add(ci1);
				}
			}
		}
		return cardItems;
	}

	private List<CardItem> getData1(CardInfo info) {
		List<CardItem> cardItems = new ArrayList<CardItem>();
		int size = info.list.size();
		for (int i = 0; i < size; i++) {
			QuesInfo quesInfo = info.list.get(i);
			List<ChapterNote> list = initNodRoot(quesInfo.hwhqList);
			int sizej = list.size();
			for (int j = 0; j < sizej; j++) {
				int sizek = list.get(j).childrens.size();
				if (sizek == 0) {
					CardItem ci = new CardItem();
					if (j == 0) {
						ci.hhat = quesInfo.hhat;
						ci.title = CommonUtil.foematInteger(i + 1) + "、";
					}
					ci.content = (j + 1) + "、";
					ci.hwhq = list.get(j).hwhq;
					ci.type = quesInfo.hhat.type;
					ci.selectType = quesInfo.hhat.selectType;
					ci.positionStr = "" + (j + 1);
					cardItems.add(ci);
				}
				for (int k = 0; k < sizek; k++) {
					CardItem ci = new CardItem();
					if (k == 0) {
						if (j == 0) {
							ci.hhat = quesInfo.hhat;
							ci.title = CommonUtil.foematInteger(i + 1) + "、";
						}
						ci.content = (j + 1) + "、";
					}
					ci.hwhq = list.get(j).childrens.get(k).hwhq;
					ci.type = quesInfo.hhat.type;
					ci.selectType = quesInfo.hhat.selectType;
					ci.positionStr = (j + 1) + "." + (k + 1);
					ci.position = (j + 1) + "." + (k + 1) + " ("
							+ ci.hwhq.score + " 分)";
					cardItems.add(ci);
				}
			}
		}
		return cardItems;
	}

	/**
	 * 生成树状结构
	 *
	 * @param srcNodes
	 *            所有节点列表
	 */
	private List<ChapterNote> initNodRoot(List<HWHG> srcNodes) {
		// Builds the question tree: each node is keyed by id, nodes whose parentId matches no id
		// become roots, and each pair of source nodes is then linked in whichever direction their
		// ids match.
		List<ChapterNote> rootNode = new ArrayList<ChapterNote>();
		Map<Integer, ChapterNote> map = new HashMap<Integer, ChapterNote>();
		int size = srcNodes.size();
		for (int i = 0; i < size; i++) {
			ChapterNote node = new ChapterNote();
			node.hwhq = srcNodes.get(i);
			// If an id is repeated, the later node replaces the earlier one in the map.
			map.put(node.hwhq.id, node);
		}

        Set<Integer> parents = map.keySet();
        for (ChapterNote node : map.values()) {
            // A node counts as a root when its parentId is not the id of any node in this list,
            // whatever value that parentId holds.
            if (!parents.contains(node.hwhq.parentId)) {
                rootNode.add(node);
            }
        }

		// Roots are sorted by ascending id, for example ids 7, 3, 5 become 3, 5, 7. The comparison
		// uses no subtraction, so large ids cannot overflow.
		Collections.sort(rootNode, new Comparator<ChapterNote>() {
			@Override
			public int compare(ChapterNote lhs, ChapterNote rhs) {
				if (lhs.hwhq.id > rhs.hwhq.id) {
					return 1;
				} else if (lhs.hwhq.id == rhs.hwhq.id) {
					return 0;
				}
				return -1;
			}
		});

		int sizeh = srcNodes.size();
		for (int i = 0; i < sizeh; i++) {
			ChapterNote node = map.get(srcNodes.get(i).id);
			int sizeb = srcNodes.size();
			// Each unordered pair is visited once (j > i), so both link directions are tested.
			// Children are appended in visiting order, not sorted by id.
			for (int j = i+1; j < sizeb; j++) {
				ChapterNote childNode = map.get(srcNodes.get(j).id);
				if (childNode.hwhq.parentId == node.hwhq.id) {
					node.addNode(childNode);
					childNode.parent = node;
				} else if (childNode.hwhq.id == node.hwhq.parentId) {
					childNode.addNode(node);
					node.parent = childNode;
				}
			}
		}

		return rootNode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 0 carries the position and file name in the result extras and is always
		// applied as key 2.
		if (requestCode == 0) {
			PictureInfo info = new PictureInfo();
			info.position = data.getIntExtra("position", 0);
			info.key = 2;
			info.url = data.getStringExtra("filename");
			adapter.setView(info);
		} else {
			// Any other request code must match a PictureInfo stored in Const.numMap under that
			// code; its key chooses how the returned data becomes a path.
			PictureInfo info = Const.numMap.get(requestCode);
			if (info == null) {
				CommonUtil.showToast(this, "没有添加成功");
				return;
			}
			switch (info.key) {
			case 1:
				adapter.setView(info);
				break;
			case 2:
				String localFilePath = AbsolutePathUtil
						.getAbsoluteImagePath(this, data.getData(), 1);
				if (CommonUtil.isBlank(localFilePath)) {
					CommonUtil.showToast(this, "该图片不存在");
					// The entry is removed on this early return as well, so a failed pick leaves
					// no stale request behind.
					Const.numMap.remove(requestCode);
					return;
				}
				info.url = localFilePath;
				adapter.setView(info);

				break;
			case 3:
				String localFilePath1 = CommonUtil.getAbsoluteVideoPath(this,
						data.getData());
				if (!CommonUtil.isBlank(localFilePath1)) {
					info.url = localFilePath1;
					adapter.setView(info);
				}
				break;
			case 4:
				String localFilePathVideo;
				localFilePathVideo = AbsolutePathUtil.getAbsoluteImagePath(
						this, data.getData(),2);
				if (CommonUtil.isBlank(localFilePathVideo)) {
					CommonUtil.showToast(this, "该视频不存在");
					Const.numMap.remove(requestCode);
					return;
				}
				info.url = localFilePathVideo;
				adapter.setView(info);
				break;
            case 5:
                // For key 5 the path is built from info.id as luyin_<id>.mp3 in the lesson cache
                // directory rather than read from the result data.
                String localRecord = CacheConstant.CACHE_LESSON + "/luyin_" + info.id + ".mp3";
                if (!CommonUtil.isBlank(localRecord)) {
                    info.url = localRecord;
                    adapter.setView(info);
                }
                break;
			}
			// Each request code is used once; after it is handled its entry is removed.
			Const.numMap.remove(requestCode);
		}
	}
	
	private void answer2(String code) {
		Intent i = new Intent();
		i.setAction("action_activity_send_message");
		// The message is the code followed directly by a JSON object, for example "032" +
		// {"accounts":"…","result":1 }.
		i.putExtra("intent_name_send_content", code
				+ "{\"accounts\":\"" + Const.accounts + "\",\"result\":1 }");
		sendBroadcast(i);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down. Returning false without calling super means the default
		// back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			quit();
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	private void quit() {
		// The return to MyLessonInfoA depends on isTongbu being false, partid being positive and
		// quit not having run yet.
		if (!isTongbu) {
			if (partid > 0 && !isQuit) {
				isQuit = true;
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn:
			adapter.submit();
			break;
		}
	}
	/**
	 * m and s are taken only while both stored values are -1 or both are 0; otherwise the stored
	 * time continues. Any previous Timer is cancelled first so only one ticks.
	 */
	public void startTimer(int m, int s) {
		// Because minute and second are static, a count left over from an earlier instance carries
		// on unless it is unset or finished.
		if((minute == -1 && second== -1) || (minute == 0 && second == 0)){
			minute = m;
			second =s;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		timeView.setText(minute + ":" + second);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				handler1.sendMessage(message);
			}
		};
		timer = new Timer();
		// The first tick runs at once, so for startTimer(30, 0) the label shows 29:59 almost
		// immediately, then drops by one each second.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Created on the thread that builds the activity, so ticks posted from the Timer thread update
	 * the views on that thread.
	 */
	Handler handler1 = new Handler() {
		@SuppressLint("ShowToast")
        @Override
		public void handleMessage(Message msg) {
			if (minute == 0) {
				if (second == 0) {
					timeView.setText("00:00");
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
					isTimeFinish = true;
					btn.setVisibility(View.GONE);
					// When the count reaches 00:00 the submit button is hidden and the adapter is
					// told to submit after a delay in milliseconds from
					// RandomTest.getRandomNumber().
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.isSubmit(true);
						}
					}, RandomTest.getRandomNumber());
				} else {
					second -= 1;
					if (second >= 10) {
						timeView.setText("0" + minute + ":" + second);
					} else {
						timeView.setText("0" + minute + ":0" + second);
					}
				}
			} else {
				// A minute boundary resets second to 59, so 10:00 is followed by 09:59, with the
				// leading zero added because minute is below 10.
				if (second == 0) {
					second = 59;
					minute -= 1;
					if (minute >= 10) {
						timeView.setText(minute + ":" + second);
					} else {
						timeView.setText("0" + minute + ":" + second);
					}
				} else {
					second -= 1;
					if (second >= 10) {
						if (minute >= 10) {
							timeView.setText(minute + ":" + second);
						} else {
							timeView.setText("0" + minute + ":" + second);
						}
					} else {
						if (minute >= 10) {
							timeView.setText(minute + ":0" + second );
						} else {
							timeView.setText("0" + minute + ":0" + second);
						}
					}
				}
			}
		}
	};
	/**
	 * The time argument is the number of minutes from Const.mapTime; confirming parses it with
	 * Integer.parseInt, which throws if it is not a whole number.
	 */
	public void showDialog(String title, String message, String sure, final String time) {
		dialog = new ConfirmPopupWindow(this, title, message, sure, time);
		dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
		dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						isTime = true;
						setNum(1);
						dialog.dismiss();
						startTimer(Integer.parseInt(time), 0);
					}
					@Override
					public void doCancel() {
						// Cancelling the timed popup closes the screen instead of letting the card
						// be answered without the countdown.
						dialog.dismiss();
						finish();
						quit();
					}

					@Override
					public void doSubmit() {
						btn.setVisibility(View.GONE);
						adapter.isSubmit(true);
					}
				});
	}

	/**
	 * Same popup with a Boolean time flag. Confirm and cancel only close it, while submit hides
	 * the button and submits through the adapter.
	 */
	public void showDialog1(String title, String message, String sure, Boolean time) {

		dialog = new ConfirmPopupWindow(this, title, message, sure, time);
		dialog.showAsDropDown(findViewById(R.id.tvTitle), 0, -30);
		dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {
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
						btn.setVisibility(View.GONE);
						adapter.isSubmit(true);
					}
				});
	}

	private class MesssageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Message broadcasts carry a code extra and a JSON extra; a missing code ends handling
			// of this action.
			if (intent.getAction().equals("action_activity_receive_message")) {
				String code = intent
						.getStringExtra("intent_name_receive_code");
				if (code == null) {
					return;
				}
				String json = intent.getStringExtra("intent_name_receive_json");
				if (code.equals("011") && adapter != null) {
					ResultInfo info = CommonUtil.gson.fromJson(json,
							ResultInfo.class);
					// Any result other than 1, including a missing result field, is passed to the
					// adapter as -1.
					if (info.result != 1) {
						adapter.keySocket(-1);
					} else {
						adapter.keySocket(1);
					}
				} else if (code.equals("031")) {
					// Code 031 forces submission: the reply 032 is broadcast, the submit button is
					// hidden, and the adapter submits when it exists.
					isQiangZhi = true;
					answer2("032");
					btn.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.isSubmit(true);
					}
				}
			}
			// Checked on its own and not as an else-branch, so an upload-failure broadcast
			// triggers adapter.uploadFile once the adapter exists.
			if (intent.getAction().endsWith(
					"COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD") && adapter != null) {
				CommonUtil.log(CardActivity.class, "开始HTTP上传");
				adapter.uploadFile();
			}
		}
	}
}
