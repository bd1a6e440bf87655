/*
 * Runs the home screen after login. It shows the user's name, class and avatar, reloads the
 * subject grid from the school server on every resume, and opens feature screens from a popup
 * menu. Class mode logs in over two stages: an HTTP login whose reply reaches mHandler as what 4
 * supplies the classroom IP; then NetService starts, a receiver is registered, and five seconds
 * later a 001-prefixed JSON login is broadcast inside the app package. A 002 reply with result 1
 * completes the login, while ConnectionOutTimeProcess posts a timeout once twelve seconds pass
 * without one. Much of the state lives in static fields of Const, Keys and ShareData.
 */
package com.dorlevel.futc.homework.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.activitys.classroom.CRA;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.activitys.mylesson.ClassNoticeActivity;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonA;
import com.dorlevel.futc.homework.activitys.mylesson.XQAnalysisActivity;
import com.dorlevel.futc.homework.activitys.mypc.MypcA;
import com.dorlevel.futc.homework.activitys.mytest.MyTestA;
import com.dorlevel.futc.homework.activitys.selftest.TestMainActivity;
import com.dorlevel.futc.homework.activitys.wrong.WrongMenuActivity;
import com.dorlevel.futc.homework.adapter.interclass.ISubjectItemClick;
import com.dorlevel.futc.homework.adapter.interclass.InterAdapter;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.UserInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.socket.MsgSocket;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.socket.ResposeListener;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.OpenVerifyStoragePermissions;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.Version1Service;
import com.dorlevel.futc.homework.uitl.VersionService;
import com.dorlevel.futc.homework.uitl.dialog.CacheDialog;
import com.dorlevel.futc.homework.uitl.pubFunc;
import com.dorlevel.futc.homework.view.ConfirmPopupWindow;
import com.dorlevel.futc.homework.view.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener, ISubjectItemClick, PopupMenu.CSSGetMenuOnClick {
	/**
	 * Assigned the newest instance in onCreate; nothing in this class clears it.
	 */
	public static MainActivity mInstance;
	/**
	 * Menu whose item taps come back through menuOnClick; its dismiss listener shows courseshow
	 * again.
	 */
	PopupMenu credentials3dialog;
	/**
	 * Password-change prompt; onActivityResult dismisses it when request 0x83 returns RESULT_OK.
	 */
	ConfirmPopupWindow dialog;
	GetUrlDataBo getUrlDataBo;
	/**
	 * Message code for the class-mode timeout, posted by ConnectionOutTimeProcess and handled in
	 * mHandler.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	/**
	 * Built once in init; the service is started in init and again for each class-mode attempt,
	 * and stopped on the failure and timeout paths.
	 */
	private Intent netIntent;
	private TextView courseshow;
	boolean permission;//写sd卡权限
	/**
	 * Runs on a background HandlerThread looper, so its messages from ResposeListener are handled
	 * off the main thread.
	 */
	MyHandler handler;
	private GridView mGvSubjectlist;
	private InterAdapter mAdapter;
	private TextView user_name;
	private TextView class_name;
	private TextView iv;
	private ImageView newlyicon;
	private ImageView image;
	/**
	 * Created once in init and restarted for each class-mode attempt; only one polling thread runs
	 * at a time because start is guarded by running.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	/**
	 * Non-null only while registered; unregistMsgReceiver nulls it, so a second unregister call
	 * does nothing.
	 */
	MesssageReceiver msgReceiver;
	/**
	 * Set in onActivityResult and started, then cleared, after a successful class-mode login.
	 */
	private Intent classCourse;// 上课提示要打开的课程，课上模式登录成功后打开

	/**
	 * Created on the main thread, so it uses the main looper; it handles only the what 0 that
	 * onCreate posts 500 ms after setting the layout.
	 */
	private Handler popupHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				modifyPassWord();
			}
		};
	};
	/**
	 * Main-thread handler for network task results (what 1 from getSubject, what 4 from login) and
	 * for the watchdog's LOGIN_OUT_TIME.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGIN_OUT_TIME:
					// 课上模式登录超时
					progressHide();
					MsgSocket.getInstance(getApplicationContext()).disconnect();
					CommonUtil.showLongToast(MainActivity.this, "课上模式登陆失败，可能原因：教室机未开启或课上模式地址设置错误");
					// After 12 s the watchdog posts this message every 100 ms until it is stopped,
					// so stopping it here ends the repeats.
					if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
						mLoginOutTimeProcess.stop();
					}
					unregistMsgReceiver();
					stopService(netIntent);
					break;
				case 1:
					// 科目列表返回数据
					ResponseBody respon = (ResponseBody) msg.obj;
					if (respon != null) {
						if (respon.base != null) {
							// On success the raw info is cached under
							// "subject_<schooltype>_<schoolId>"; for example, schooltype 2 and
							// schoolId 15 give "subject_2_15".
							if (Const.result.equals(respon.base.code)) {
								Const.listSubject = respon.baselist;
								ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId,
										respon.base.info.toString());

								mAdapter.setData(Const.listSubject);
							} else {
								CommonUtil.getDis();
							}

						} else {
							CommonUtil.getDis();
						}
					} else {
						CommonUtil.getDis();
					}
					// Runs in every branch, so after a failure the grid shows whatever list
					// Const.listSubject already held.
					mAdapter.setData(Const.listSubject);
					break;
				// Same parsing and caching as case 1, but the grid is left untouched.
				case 3:
					// 科目列表返回数据
					ResponseBody respon1 = (ResponseBody) msg.obj;
					if (respon1 != null) {
						if (respon1.base != null) {
							if (Const.result.equals(respon1.base.code)) {
								Const.listSubject = respon1.baselist;
								ShareData.setShareStringData("subject_" + Const.schooltype + "_" + Const.schoolId,
										respon1.base.info.toString());
							} else {
								CommonUtil.getDis();
							}

						} else {
							CommonUtil.getDis();
						}
					} else {
						CommonUtil.getDis();
					}
					break;
				// 无界面直接跳转到课上模式用
				case 4:
					// Expects a non-null body with a non-null base; unlike case 1, nothing is
					// null-checked here.
					final ResponseBody body = (ResponseBody) msg.obj;

					if (Const.result.equals(body.base.code)) {
						Const.ip = ((UserInfo) body).ip;
						ShareData.setShareStringData("socket_host", Const.ip);
						Keys.LOGINTYPE = true;
						// Any existing socket is dropped before the new session, and the retry
						// counter goes back to 0.
						MsgSocket.getInstance(getApplicationContext()).disconnect();
						ShareData.setShareIntData("num", 0);
						// Reads back the IP just stored; a blank value aborts before the service
						// and receiver are set up.
						if (CommonUtil.isBlank(ShareData.getShareStringData("socket_host"))) {
							CommonUtil.showLongToast(MainActivity.this, "无法登陆，教室IP地址未设置");
							progressHide();
							return;
						}

						// Drops any earlier receiver so that only one is registered per attempt.
						if (msgReceiver != null) {
							unregistMsgReceiver();
						}
						startService(netIntent);
						regisClassUp();
						// The login payload goes out 5 s after the service starts and the receiver
						// is registered; this Handler is created on the main thread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sendloginClassUp();
							}
						}, 5000);

						// The 12 s window starts now, so the reply must arrive about 7 s after the
						// delayed send.
						if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
							mLoginOutTimeProcess.start();
						}
					} else if ("1".equals(body.base.code)) {
						progressHide();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonUtil.showToast(MainActivity.this, body.base.message);
							}
						});
					} else if ("0".equals(body.base.code)) {
						progressHide();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonUtil.showToast(MainActivity.this, body.base.message);
							}
						});
					} else {
						// The counter is read before it is incremented. After menuOnClick resets
						// it: num 0 and num 1 retry against WEB_URL1, and num 2 stops, so there
						// are at most three requests in all.
						int num = ShareData.getShareIntData("num");
						ShareData.setShareIntData("num", num + 1);
						if (num < 2) {
							login(Const.WEB_URL1);
						} else {
							progressHide();
							// Code "999" gets a fixed connection-timeout text; every other code
							// shows the server's message.
							if(body.base.code.equals("999")){
								CommonUtil.showToast(MainActivity.this, "登录失败，原因：连接超时，请稍后再试！");
							}else{
								CommonUtil.showToast(MainActivity.this, body.base.message);
							}
						}
					}

					break;

				// Opens the login screen and ends the program; control then falls into default,
				// which only breaks.
				case 2:
					startActivity(new Intent(MainActivity.this, LoginA.class));

					BMapApiDemoApp.finishProgram();

				default:
					break;
			}
		}

	};
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			reLogin();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is added to the window attributes before super.onCreate and
		// setContentView run.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags = params.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(params);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInstance = this;
		OpenVerifyStoragePermissions.getPermissions(this);
		ResposeListener.isFinish = false;
		pubFunc.aFlag = 1;
		BMapApiDemoApp.add(this);
		// init must come first, because initDatas uses the grid view that init looks up.
		init();
		initDatas();
		// Checks the storage permission against the literal package name string rather than
		// getPackageName().
		permission = getPackageManager().checkPermission(
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"com.dorlevel.futc.homework") == PackageManager.PERMISSION_GRANTED ? true
				: false;
		// Only logs the launch URI; the returned path is not used here.
		getUri();
		popupHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 获取scheme中的参数
	 */
	public String getUri() {
		// Returns the path of the launching intent's data URI, or "" when the intent carries no
		// data; every part of the URI is logged.
		Uri uri = this.getIntent().getData();

		String path = "";
		if (uri != null) {
			String url = uri.toString();
			Log.i("scheme", "url:" + uri);
			Log.i("scheme", "scheme:" + uri.getScheme());
			Log.i("scheme", "host:" + uri.getHost());
			Log.i("scheme", "port:" + uri.getPort());
			path = uri.getPath();
			Log.i("scheme", "path:" + path);
			List<String> params = uri.getPathSegments();
			String query = uri.getQuery();
			Log.i("scheme", "query:" + query);
			String success = uri.getQueryParameter("success");
			Log.i("scheme", "success:" + success);
		}

		return path;
	}

	public void modifyPassWord() {

		View parent = findViewById(R.id.llayout_main);
		// The prompt appears only when the stored password equals this fixed string; its close
		// button is hidden, and confirming opens MypcA with type "1" for result 0x83.
		if ("123456".equals(ShareData.getShareStringData("pwd", ""))) {
			dialog = new ConfirmPopupWindow(MainActivity.this, "标题", "请修改密码后使用", "确定");
			dialog.showAsDropDown(parent);
			dialog.isShowCloseBut(false);
			dialog.setClicklistener(new ConfirmPopupWindow.ClickListenerInterface() {

				@Override
				public void doConfirm() {

					Intent intent = new Intent(MainActivity.this, MypcA.class);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 0x83);

				}

				@Override
				public void doCancel() {
					dialog.dismiss();
				}

				@Override
				public void doSubmit() {
					dialog.dismiss();
				}
			});
		}
	}

	private ResposeListener listener;

	private void init() {
		// Resets the talk flag on every creation of this screen.
		ShareData.setShareBooleanData(Keys.talkIsOpen, false);
		netIntent = new Intent(this, NetService.class);
		startService(netIntent);
		credentials3dialog = new PopupMenu(this, this);
		credentials3dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				courseshow.setVisibility(View.VISIBLE);
			}
		});
		// Background thread whose looper backs MyHandler.
		HandlerThread aHadler = new HandlerThread("handlerThread");

		aHadler.start();

		handler = new MyHandler(aHadler.getLooper());
		listener = new ResposeListener(handler);
		// Started here and stopped by listener.exit() in onDestroy.
		listener.start();
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		getUrlDataBo = new GetUrlDataBo(this);
		courseshow = (TextView) findViewById(R.id.tev_courseshow);
		courseshow.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);
		class_name = (TextView) findViewById(R.id.class_name);
		iv = (TextView) findViewById(R.id.iv);
		newlyicon = (ImageView) findViewById(R.id.img_newlyicon);
		mGvSubjectlist = (GridView) findViewById(R.id.gv_subjectlist);
		iv.setOnClickListener(this);
		user_name.setText(Const.username);
		class_name.setText(Const.classname);
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(this);
		ivPc = image;

		// Builds round offline and online avatars into Const; setIVPC picks between them using
		// Const.logined.
		Const.bead_out = new BitmapDrawable(
				CommonUtil.toRoundBitmap(decodeRaw(R.drawable.tx)));
		Const.head_online = new BitmapDrawable(
				CommonUtil.toRoundBitmap(decodeRaw(R.drawable.pc)));

		image.setBackgroundDrawable(Const.bead_out);
		image.setImageBitmap(null);
		// The photo is loaded over the default background. For account "s01" the URL is schoolUrl
		// + "/uploadFile/photo/s01.jpg", loaded at a size of 150.
		PicassoUtils.loadIMG(MainActivity.this, image, Const.schoolUrl + "/uploadFile/photo/" + Const.accounts + ".jpg",
				150, R.color.transparent, R.color.transparent);

		// When Wi-Fi is not active, the user is warned that mobile data charges apply.
		if (!CommonUtil.isWiFiActive(this)) {
			CommonUtil.showToast(this, "3G上网环境，流量会产生费用");
		}
		// Shows the new-message badge only when Keys.newMessage is "1".
		if ("1".equals(Keys.newMessage)) {
			newlyicon.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The stream is closed in finally even if decoding throws, and a failure to close is ignored;
	 * BitmapFactory returns null for data it cannot decode.
	 */
	private Bitmap decodeRaw(int id) {
		InputStream in = getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void initDatas() {
		mAdapter = new InterAdapter(this);
		mGvSubjectlist.setAdapter(mAdapter);
		mAdapter.setOnSubjectClick(this);
		// Starts at -1 before any tap; onSubjectClick replaces it with the tapped position.
		mAdapter.setNum(-1);
	}

	@Override
	public void onSubjectClick(SubjectItem item, int pos) {
		// Prefers commonSubjectId and falls back to item.id when that is 0; for example,
		// commonSubjectId 0 and id 37 send "37".
		int id = item.commonSubjectId;
		if (item.commonSubjectId == 0) {
			id = item.id;
		}
		mAdapter.setNum(pos);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, MyLessonA.class);
		intent.putExtra("subjectIds", id + "");
		startActivity(intent);

	}

	private void setIVPC() {
		if (Const.logined) {
			image.setBackgroundDrawable(Const.head_online);
		} else {
			image.setBackgroundDrawable(Const.bead_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a URL changed elsewhere is picked up before getSubject
		// runs.
		Const.schoolUrl = ShareData.getShareStringData("typedownurl", "");
		// Clears the class-mode flag whenever this screen comes back to the front.
		Keys.LOGINTYPE = false;
		pubFunc.aFlag = 1;
		pubFunc.TaskID = getTaskId();
		Const.keyA = 0;
		setIVPC();
		getSubject();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			close();
			break;
		case R.id.image:
			// Passes 350 and 4 when Const.ischaungxin is set, otherwise 280 and 3.
			showPopup(Const.ischaungxin ? 350 : 280, Const.ischaungxin ? 4 : 3);
			break;

		case R.id.tev_courseshow:
			final View view = findViewById(R.id.llayout_main);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The course label is hidden while the menu shows; the menu's dismiss listener
			// restores it.
			credentials3dialog.showAtLocation(view, Gravity.RIGHT, 0, 0);
			courseshow.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 登录Socket获取ip
	 */
	private void login(String url) {
		// Sends the credentials as a form string with empty classid and classname; the reply is
		// parsed as UserInfo and delivered to mHandler as what 4.
		ShareData.setShareStringData(Keys.socketCode, "203");
		ClientParams params = new ClientParams();
		params.http_grammar = "utf-8";
		params.url = "/home/androidlogin.action";
		params.params = "accounts=" + Const.accounts + "&password=" + Const.password + "&classid=" + "" + "&classname="
				+ "";
		params.schoolUrl = url;
		String url1 = params.schoolUrl;
		CommonUtil.log(LoginA.class, "登录地址：" + url1);
		new NetTaskBase(mHandler.obtainMessage(4), params, UserInfo.class).execute();

	}

	private void progressShow() {
		ProgressUtil.show(MainActivity.this, "");
	}

	private void progressHide() {
		ProgressUtil.hide();
	}

	private void sendloginClassUp() {
		Intent intentsend = new Intent();
		intentsend.setAction("action_activity_send_message");
		intentsend.setPackage(getPackageName());
		// The payload is "001" followed by JSON; accounts, name, password and classname go through
		// jsonEscape. setPackage keeps the broadcast inside this app.
		intentsend.putExtra("intent_name_send_content",
				"001{\"accounts\":\"" + jsonEscape(Const.accounts) + "\",\"name\":\"" + jsonEscape(Const.username) + "\",\"classid\":\""
						+ Const.classid + "\",\"password\":\"" + jsonEscape(Const.password) + "\",\"gender\":\"" + Const.gender
						+ "\",\"classname\":\"" + jsonEscape(Const.classname) + "\",\"schoolid\":\"" + Const.schoolId
						+ "\",\"schoolname\":\"" + Const.schoolname + "\",\"schooltype\":\"" + Const.schooltype
						+ "\"" + " }");
		sendBroadcast(intentsend);

	}

	private static String jsonEscape(Object o) {
		// Backslashes are doubled before quotes are escaped, so the added backslashes are not
		// doubled again; for example, a"b\ becomes a\"b\\. A null argument becomes "null".
		return String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private void regisClassUp() {
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registers the reply action and the time-out action; onReceive handles only the reply,
		// and for the other action it only hides progress.
		filter.addAction("action_activity_receive_message");
		filter.addAction("action_connection_time_out");
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * Polling watchdog that checks every 100 ms and, once more than 12000 ms have passed since
	 * start, posts LOGIN_OUT_TIME on each poll until stop is called.
	 */
	class ConnectionOutTimeProcess implements Runnable {

		/**
		 * Volatile so that stop on the main thread is seen by the polling loop.
		 */
		public volatile boolean running = false;

		private long startTime = 0;

		private Thread thread = null;

		@Override
		public void run() {
			while (running) {
				long curTime = System.currentTimeMillis();
				if ((curTime - startTime) > 12000) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);

				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * running and startTime are written before thread.start, which makes both visible to the
		 * new thread; setting running later would let the loop exit at once.
		 */
		public void start() {
			thread = new Thread(this);

			running = true;

			startTime = System.currentTimeMillis();

			thread.start();
		}

		/**
		 * The loop ends within one 100 ms sleep; the thread is not interrupted.
		 */
		public void stop() {
			running = false;
			thread = null;
			startTime = 0;
		}
	}

	/**
	 * 登录教室注册命令监听
	 */
	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Progress is hidden for any received action.
			progressHide();
			if (intent.getAction().equals("action_activity_receive_message")) {
				progressHide();
				String code = intent.getStringExtra("intent_name_receive_code");
				CommonUtil.log(LoginA.class, "code：" + code);
				if(code == null){
					CommonUtil.showToast(context, "课上模式登陆失败，请稍后重试");
					return;
				}
				// Code "002" carries a ResultInfo JSON; only result 1 counts as success.
				if (code.equals("002")) {
					String jsonStr = intent.getStringExtra("intent_name_receive_json");
					Gson gson = CommonUtil.gson;
					ResultInfo info = gson.fromJson(jsonStr, ResultInfo.class);

					int result = info.result;
					CommonUtil.log(LoginA.class, "登录結果：" + result);
					if (info.result == 1) {
						// On success the school URL switches to WEB_URL and the login flags are
						// set. InterActivty opens with isudp "2", and a pending course, if any, is
						// started after it.
						Const.schoolUrl = Const.WEB_URL;
						ShareData.setShareStringData("socket_host", Const.ip);
						Keys.LOGINTYPE = true;
						Const.logined = true;
						toIntent(InterActivty.class, false);
						if (classCourse != null) {
							startActivity(classCourse);
							classCourse = null;
						}
						Const.loginedsuccess=true;
						unregistMsgReceiver();

						if (mLoginOutTimeProcess != null) {
							mLoginOutTimeProcess.stop();
						}
					} else {
						stopService(netIntent);
						unregistMsgReceiver();
						if (mLoginOutTimeProcess != null) {
							mLoginOutTimeProcess.stop();
						}
						CommonUtil.showToast(context, "课上模式登陆失败，该账户不存在");
						int accord = info.result;
						CommonUtil.log(LoginA.class, "课上模式登陆失败，该账户不存在：" + accord);
					}
				} else {
					stopService(netIntent);
					unregistMsgReceiver();
					CommonUtil.showToast(context, "课上模式登陆失败");
					CommonUtil.log(LoginA.class, "课上模式登陆失败code：" + code);
				}
			}

		}
	}

	private void toIntent(Class<?> window, boolean isSetting) {
		Intent intent = new Intent(MainActivity.this, window);
		intent.putExtra("isudp", "2");
		startActivity(intent);
		// Set after startActivity, on the same main-thread call.
		Const.SHOWMENU = isSetting;

	}

	/**
	 * 取消注册
	 */
	private void unregistMsgReceiver() {
		// Safe to call repeatedly: progress is always hidden, and unregister runs only while a
		// receiver is held.
		progressHide();
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the response listener, then deletes the push-screen files and the whole cache
		// directory. Service stops that throw are swallowed.
		listener.exit();
		unregistMsgReceiver();
		FileUtil.delFilesTxtName(CacheConstant.CACHE_PUSHSCREEN);
		pubFunc.mMainActivity = null;
		/**
		 * 清理缓存
		 */
		try {
			File fFile = new File(CacheConstant.CACHE);
			FileUtil.deleteFile(fFile);
		} catch (Exception e) {

			e.printStackTrace();
		}
		BMapApiDemoApp.remove(this);
		try {
			stopService(new Intent(MainActivity.this, NetService.class));
		} catch (Exception e) {

		}
		if (VersionService.notificationMrg != null) {
			VersionService.notificationMrg.cancel(0);
		}

		try { // 注销版本更新service
			stopService(new Intent(MainActivity.this, Version1Service.class));
		} catch (Exception e) {

		}
		// Opens the login screen as this activity is destroyed.
		reLogin();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

	}

	/**
	 * Message 1386 carries subjectid and courseid ints in its bundle and opens ClassBeginActivity
	 * for request 1386; onActivityResult then starts the class-mode login.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1386:
				Bundle bundle = msg.getData();

				int subjectId = bundle.getInt("subjectid");
				int courseId = bundle.getInt("courseid");
				Intent intent = new Intent(MainActivity.this, ClassBeginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "1");
				intent.putExtra("subjectid", subjectId + "");
				intent.putExtra("courseid", courseId + "");
				startActivityForResult(intent, 1386);
				break;
			}
		}
	}

	/**
	 * 关闭
	 */
	private void close() {
		// The receiver is dropped first. If NetService is not loading and its queue is empty, a
		// plain quit prompt appears; otherwise the user is warned about unfinished uploads.
		unregistMsgReceiver();
		if (!NetService.isLoad && NetService.data.size() == 0) {
			showSettingWifi();

		} else {
			new AlertDialog.Builder(MainActivity.this).setTitle(R.string.app_name).setMessage("您还有文件没有上传完，确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							reLogin();
							finish();
							ResposeListener.isFinish = true;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
	}

	public void showSettingWifi() {
		// Confirming clears roleid, finishes the activity and sets ResposeListener.isFinish.
		final CacheDialog cd = new CacheDialog(this, R.style.myDialogTheme, R.layout.layout_quit_dialog);
		cd.show();
		View view = cd.getView();
		Button bt0 = (Button) view.findViewById(R.id.submit);
		Button bt1 = (Button) view.findViewById(R.id.cancel);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		textView.setText("确认要退出智慧教室吗");

		bt0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd.dismiss();
				finish();
				ShareData.setShareStringData("roleid", "");
				ResposeListener.isFinish = true;
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd.dismiss();

			}
		});
	}

	/**
	 * 到登录界面重新登录
	 */
	public void reLogin() {
		// Clears roleid and opens LoginA with CLEAR_TOP.
		ShareData.setShareStringData("roleid", "");
		Intent intent = new Intent(this, LoginA.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void menuOnClick(int paramInt) {
		switch (paramInt) {
		case R.id.lilay_attendclass://课上模式
			// Clears any pending course and the retry counter, then makes the first attempt
			// against DEFAULT_IP; retries in mHandler case 4 use WEB_URL1.
			classCourse = null;
			ShareData.setShareIntData("num", 0);
			progressShow();
			login(Const.DEFAULT_IP);
			break;
		case R.id.lilay_chineseeducation:
			CommonUtil.showToast(this, getString(R.string.notopen));
			break;
		case R.id.expand:
			openWrongQuestion();
			break;
		case R.id.mytest:
			Intent intent = new Intent(this, MyTestA.class);
			startActivity(intent);
			break;
		case R.id.practice_self:
			Intent intentTest = new Intent(this,TestMainActivity.class);
			startActivity(intentTest);
			break;
		case R.id.lay_personal:
			Intent intent2 = new Intent(this, MypcA.class);
			intent2.putExtra("type", "2");
			startActivity(intent2);
			break;
		case R.id.lay_classnoti:
			Intent intent3 = new Intent(this, ClassNoticeActivity.class);
			startActivity(intent3);
			break;
			case R.id.video_classroom://视频教室
				Intent intentVideo = new Intent(this, CRA.class);
					startActivity(intentVideo);
				break;
		case R.id.lay_xqanalysis:
			Intent intent4 = new Intent(this, XQAnalysisActivity.class);
			intent4.putExtra("type", "2");
			startActivity(intent4);
			break;
		}
	}

	private void openWrongQuestion() {
		Intent intent = new Intent(this, WrongMenuActivity.class);
		startActivity(intent);
	}

	private void getSubject() {

		if (CommonUtil.isNetworkAvailable(this)) {
			ClientParams m = new ClientParams();
			// Requested as gb2312 and parsed as a List<SubjectItem>; the reply arrives as what 1.
			m.http_grammar = "gb2312";
			m.url = "/home/androidinterface/getPublicSubjectInfoList.action";
			m.params = "SchoolType=" + Const.schooltype + "&schoolId=" + Const.schoolId + "&account="
					+ Const.accounts;
			m.schoolUrl = Const.schoolUrl;
			Type type = new TypeToken<List<SubjectItem>>() {
			}.getType();
			new NetTaskBase(mHandler.obtainMessage(1), m, type).execute();

		} else {
			// With no network, the grid shows the list already held in Const.listSubject.
			CommonUtil.getDis();
			mAdapter.setData(Const.listSubject);
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0x83 && resultCode == RESULT_OK) {
			if (dialog != null) {
				dialog.dismiss();
			}

		} else if (requestCode == 1386 && resultCode == RESULT_OK) {// 上课：课上模式登录后打开该课程
			// menuOnClick clears classCourse, so the course must be assigned after this call; the
			// login reply arrives asynchronously, after the assignment.
			menuOnClick(R.id.lilay_attendclass);
			classCourse = data;// 在登录回复之前设置；菜单再次登录时清空
		}
	}

	public void sendSocket() {
		final MulticastSocket ms;
		try {
			ms = null;
			// 设置多播的的数据报范围
			ms.setTimeToLive(4);
			byte[] sendbbf = "192.168.0.17".getBytes(); // 需要发送的数据内容 组播
			// 设定组播的IP 地址
			InetAddress group = InetAddress.getByName("255.255.255.255");
			System.out.println(group.isMulticastAddress());
			DatagramPacket dp = new DatagramPacket(sendbbf, sendbbf.length, group, 8977);
			ms.send(dp);
			ms.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
