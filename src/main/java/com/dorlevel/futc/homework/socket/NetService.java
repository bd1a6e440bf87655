/*
 * Relays text between the app's activities and the socket connection through broadcasts, keeps a
 * 5-second heartbeat, obeys server lock and unlock commands, and runs two serial upload queues.
 * Activities broadcast content to send, and the receiver wraps it in frame markers for MsgSocket.
 * Frames coming back from the socket are split into a 3-character code and a JSON body. Codes 003,
 * 004, 006 and 008 are handled here, and the rest go back out to activities. The heartbeat thread
 * and the receiver share count: the thread raises it per heartbeat and any received frame resets
 * it. HTTP uploads (data, isLoad) and FTP uploads (fileList, isftp) each keep their head item in
 * the list until its result arrives, then start the next.
 */
package com.dorlevel.futc.homework.socket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.Accounts;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.ThreadImage;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.dorlevel.futc.homework.prclient.NetTask5Thread;
import com.dorlevel.futc.homework.prclient.ScreenPushActivity1;
import com.dorlevel.futc.homework.prclient.SocketHelper;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.LockLayer;
import com.dorlevel.futc.homework.uitl.LogUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:服务（心跳包、消息接收、文件上传等）
 */
@SuppressLint("HandlerLeak")
public class NetService extends Service implements Runnable {

	private MesssageReceiver msgReceiver;
	private MsgSocket msgSocket;
	private Thread mThread;
	/**
	 * Heartbeats sent since the last received frame; both the loop and the receiver update it
	 * under the service's monitor.
	 */
	private volatile int count = 0;
	// 上传队列
	public static List<ClientParams> data = new ArrayList<ClientParams>();
	/**
	 * Static flag meaning the head of data is being uploaded, so read() starts nothing new until
	 * the handler clears it.
	 */
	public static boolean isLoad = false;
	private LockLayer lockLayer;

	/**
	 * Keeps the default Service restart behaviour; all setup happens in onCreate.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Const.Serviceed = true;
		socketHelper = new SocketHelper();
		msgSocket = MsgSocket.getInstance(getApplicationContext());
		msgSocket.registConnectReceiver();
		msgReceiver = new MesssageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorlevel.futc.action.receiver_message");
		filter.addAction("com.dorlevel.futc.action.connection_change");
		filter.addAction("action_activity_send_message");
		// From API 33 a runtime receiver must declare whether it is exported, so the flag form is
		// used there.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(msgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else { // only senders holding this signature permission, that is this app, reach the receiver
			registerReceiver(msgReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// The heartbeat loop runs on its own thread because it sleeps 5 s between passes.
		mThread = new Thread(this);
		mThread.start();
		count = 0;
		// 锁屏层
		View view = View.inflate(this, R.layout.activity_lock, null);
		lockLayer = new LockLayer(this);
		lockLayer.setLockView(view);
		// The first heartbeat goes out at once, without counting toward count.
		sendHeartbeat();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * 回复004和006
	 * 
	 * @param code
	 */
	private void answer2(String code) {
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		// For code "005" the content is 005{"accounts":"<Const.accounts>","result":1 }; it goes
		// through this service's own receiver, which frames and sends it.
		intent.putExtra(
				"intent_name_send_content",
				code
						+ "{\"accounts\":\""
						+ Const.accounts
						+ "\""
						+ ","
						+ "\"result\":1"
						+ " "
						+ "}");
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		try {
			mThread.interrupt();
		} catch (Exception e) {

		}
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		if (msgSocket != null) {
			msgSocket.disconnect();
			msgSocket = null;
		}
		super.onDestroy();
	}
	SocketHelper socketHelper;
	/**
	 * Each pass either sends a heartbeat or forces a reconnect, then sleeps 5 s. Example:
	 * heartbeats at t=0 and t=5 raise count to 2 with no reply, and at t=10 the reconnect branch
	 * runs, so about 10 s of silence drops the link.
	 */
	@Override
	public void run() {
		try {
			while (!mThread.isInterrupted() && !mThread.isInterrupted()) {
				if (Const.logined) {
					// Two heartbeats went out with no frame coming back between them.
					if (count >= 2) {
						// 心跳包连续N次未收到，需要重连
						CommonUtil.LogE("NetService", "心跳包连续" + count
								+ "次未收到，重连");
						count = 0;
						ScreenPushActivity1 insta = ScreenPushActivity1.insta;
						// Sends "ScreenActivityclass" once for every time
						// ScreenPushActivity1.insta appears in the open-activity list.
						for (int i = 0; i < BMapApiDemoApp.activityList.size(); i++)
							if (insta == BMapApiDemoApp.activityList.get(i)) {
								Intent intent = new Intent();
								intent.setAction("ScreenActivityclass");
								sendBroadcast(intent);
							}
						Const.key=1;
						LogUtil.saveDrops("两个心跳都没有接收-掉线了 ");
						
						if (mThread.isInterrupted()) {
							break;
						}
						// Calls the socket's disconnected with code 2; count is already back to 0,
						// so the next pass sends heartbeats again.
						msgSocket.disconnected(2);
					} else {
						// 发送心跳包
						CommonUtil.LogE("NetService", "向服务器发送心跳包");
						if (mThread.isInterrupted()) {
							break;
						}
						sendHeartbeat();
						// Same monitor as the reset in the receiver, so a reset is not lost inside
						// the non-atomic increment.
						synchronized (this) {
							count++;
						}
					}
				} else {
					// 未登录
					CommonUtil.LogE("NetService", "向服============count = 0");
					count = 0;
				}
				if (mThread.isInterrupted()) {
					break;
				}
				// An interrupt during this sleep throws, which ends the loop via the catch below.
				Thread.sleep(5000);
			}
		} catch (InterruptedException e) {
			// Clears the interrupt flag on this thread before run returns.
			Thread.interrupted();
		}
	}

	/**
	 * 发送心跳包
	 */
	private void sendHeartbeat() {
		CommonUtil.log(NetService.class, "发送心跳");
		Intent intent = new Intent();
		intent.setAction("action_activity_send_message");
		intent.putExtra("intent_name_send_content", "003{" + "\"accounts\":"
				+ "\"" + Const.accounts + "\"" + "}");
		sendBroadcast(intent);
	}

	private class MesssageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Outgoing path: content from activities, or from this service's own heartbeats and
			// answers.
			if (action.equals("action_activity_send_message")) {
				CommonUtil.LogD("socket",
						"----------------接收Activity数据通过网络发送给服务器(Socket发送数据)");
				String send_msg = "";
				String contents = intent
						.getStringExtra("intent_name_send_content");
				if (msgSocket != null) {
					// Frame markers that receivers split on, as in the split further down and in
					// ResposeListener.
					send_msg = "<*#*#*#>" + contents
							+ "<?#?#?#>";
					// A code of 0 is logged as sent; any other value is logged as failed.
					int code = msgSocket.sendMsg(send_msg);
					CommonUtil.LogE("socket", "-----发送数据=="+send_msg);
					// A 001 send that returns 1 clears logining, as the no-socket branch does
					// below.
					if(code==1&&contents.startsWith("001{")){
						Const.logining=false;
					}
					// Heartbeats are left out of the log, which would otherwise grow every 5 s.
					if(!contents.startsWith("003{")){
						LogUtil.saveLogs(send_msg+"_"+(code==0?"发送成功":"发送失败"));
					}
						
				} else if (msgSocket == null) {
					// With no socket, a 001 send clears logining and activities get an error
					// broadcast instead.
					if(contents.startsWith("001{")){
						Const.logining=false;
					}
					Intent receive_intent = new Intent();
					receive_intent
							.setAction("action_activity_receive_message");
					receive_intent.putExtra(
							"intent_name_send_error_message",
							"service send error!!!");
					sendBroadcast(receive_intent);
				}
			} else if (action.equals("com.dorlevel.futc.action.receiver_message")) {
				String receive_message = intent.getStringExtra("message");
				// Checked before the branches; only code 029 uses it.
				Boolean isFore = isAppInForeground(context);
				CommonUtil
						.LogD("socket",
								"-----￥接收网络数据(Socket发送过来的数据)发送给Activity=="
										+ receive_message);
				if (receive_message != null && !receive_message.equals("")) {
					// The marker "123456" replaces the socket with a fresh instance and
					// re-registers it, and nothing is forwarded.
					if (receive_message.equals("123456")) {// 没有连接上
						if (msgSocket != null) {
							msgSocket.disconnect();
							msgSocket = MsgSocket
									.getInstance(NetService.this);
							msgSocket.registConnectReceiver();
							Const.key=1;
							LogUtil.saveDrops("切换教室或登录5s没有返回结果-掉线了 ");
						}
						return;
					} else if (receive_message.equals("upload")) {
						// Queues one upload and starts the queue if it is idle; read() does
						// nothing while an upload is running.
						ClientParams params = (ClientParams) intent
								.getSerializableExtra("data");
						data.add(params);
						read();
						return;
					}else if (receive_message.equals("uploadlist")) {
						List<ClientParams> params = (List<ClientParams>) intent
								.getSerializableExtra("data");
						data.addAll(params);
						read();
						return;
					}else if (receive_message.equals("ftp")) {
						ArrayList<ThreadImage> imageList = (ArrayList<ThreadImage>) intent
								.getSerializableExtra("data");
						fileList.addAll(imageList);
						ftp();
						return;
					}else if (receive_message.equals("Dropping")) {
						// Type 1 always locks without touching LOCKSCREEN; type 2 unlocks only
						// when LOCKSCREEN is 1; other types are ignored.
						int ty=intent.getIntExtra("type", 0);
						switch (ty) {
						case 1:
							lockLayer.lock();
							break;

						case 2:
							if (ShareData.getShareIntData("LOCKSCREEN") == 1) {
								lockLayer.unlock();
								ShareData.setShareIntData("LOCKSCREEN", 2);
							}
							break;
						}
						return;
					}
					Intent receive_intent = new Intent();
					receive_intent.setAction("action_activity_receive_message");
					// Example: "<*#*#*#>004{…}<?#?#?#>" splits into "" and "004{…}", because
					// trailing empty strings are dropped. temp[1] gives code "004" and the JSON
					// that follows.
					String[] temp = receive_message.split("\\<\\*\\#\\*\\#\\*\\#\\>|\\<\\?\\#\\?\\#\\?\\#\\>");
					// Requires a 3-character code plus at least one body character; shorter frames
					// are dropped silently.
					if (temp.length > 1 && temp[1].length() > 3) {
						String receive_json = temp[1].substring(3);
						receive_intent.putExtra("intent_name_receive_json",
								receive_json);
						String receive_code = temp[1].substring(0, 3);
						receive_intent.putExtra("intent_name_receive_code",
								receive_code);
						CommonUtil.log(NetService.class, "receive_json："
								+ receive_json);
						CommonUtil.log(NetService.class, "receive_code："
								+ receive_code);
						// Any framed message resets the missed-heartbeat counter, not just a 003
						// reply.
						if (receive_code != null) {
							synchronized (NetService.this) {
								count = 0;
							}
							
						}
						// 029 is stored, brings the class screen up when the app is in the
						// background, and still falls to the final else, so activities get it too.
						if (receive_code.equals("029")) {
							ShareData.setShareStringData(Keys.socketCode, receive_code);
							if (!isFore)
								openApp(context);
						}
						// Heartbeat replies are consumed here; their only effect is the counter
						// reset above.
						if (receive_code.equals("003")) {// 心跳返回
						} else if (receive_code.equals("004")) {
							ShareData.setShareStringData(Keys.socketCode, receive_code);
							Accounts t = CommonUtil.gson.fromJson(receive_json,
									Accounts.class);
							// Acts only when the command names this device's account. It answers
							// 005 and locks once; LOCKSCREEN 1 stops a repeated 004 from locking
							// again.
							if (t.accounts.equals(Const.accounts)) {
								answer2("005");
								if (ShareData.getShareIntData("LOCKSCREEN") != 1) {
									lockLayer.lock();
									ShareData.setShareIntData("LOCKSCREEN", 1);
								}
							}

						} else if (receive_code.equals("006")) {
							ShareData.setShareStringData(Keys.socketCode, receive_code);
							Accounts t = CommonUtil.gson.fromJson(receive_json,
									Accounts.class);
							if (t.accounts.equals(Const.accounts)) {
								answer2("007");
								// Unlocks only if this service's state says it is locked, then
								// records 2 for unlocked.
								if (ShareData.getShareIntData("LOCKSCREEN") == 1) {
									lockLayer.unlock();
									ShareData.setShareIntData("LOCKSCREEN", 2);
								}
							}

						} else if (receive_code.equals("008")) {
							ShareData.setShareStringData(Keys.socketCode, receive_code);
							Accounts t = CommonUtil.gson.fromJson(receive_json,
									Accounts.class);
							if (t.accounts.equals(Const.accounts)) {
								// Starts NetTask5Thread with the most recently added activity when
								// CommonUtil.getActivity accepts it, otherwise with null; an empty
								// list starts nothing.
								int acSize=BMapApiDemoApp.activityList.size();
								if(acSize>=1){
									Activity activity = BMapApiDemoApp.activityList.get(acSize-1);
									 if(CommonUtil.getActivity(activity)){
										 new NetTask5Thread(NetService.this,activity).start();
									}else
										new NetTask5Thread(NetService.this,null).start();
								}
																
							}
						} else {
							// Every code not handled above reaches activities with
							// intent_name_receive_code and intent_name_receive_json.
							CommonUtil.LogD("socket", "-----============发送广播");
							sendBroadcast(receive_intent);
							LogUtil.saveLogs(receive_code+"="+receive_json);
						}
					}
				}
			} else if (action.equals("com.dorlevel.futc.action.connection_change")) {
				CommonUtil.LogD("socket", "----------------当连接状态发生改变时发送连接状态");
				boolean isConnected = intent.getBooleanExtra("isconnected",
						false);
				// A connect while already logged in is ignored. Drops, and connects while logged
				// out, are logged and broadcast to activities.
				if(isConnected&&isConnected==Const.logined)
					return;
				LogUtil.saveDrops("netservice掉线了----连接变化："+isConnected+",现在登录状况:"+Const.logined);
				CommonUtil.log(NetService.class, "isConnected:" + isConnected);
				Intent receive_intent = new Intent();
				receive_intent.setAction("action_activity_extra_isconnected");
				receive_intent.putExtra("intent_name_isconnected", isConnected);
				sendBroadcast(receive_intent);
				if (!isConnected)
					Const.logining = false;
			}
		}
	}

	/**
	 * 上传队列
	 */
	private void read() {
		// Only the head of data is sent; it stays in the list so handleMessage can log its name
		// and then remove it.
		if (!isLoad && data.size() > 0) {
			isLoad = true;
			// schoolUrl is filled in at send time rather than when the item is queued.
			data.get(0).schoolUrl=Const.schoolUrl;
			new NetTaskBase(handler.obtainMessage(), data.get(0),
					ResponseBody.class).start();
			LogUtil.saveUpLoad((String) data.get(0).map.get("upFileName")+"开始上传了");
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread building the service, so results
	 * are handled on the main thread. handleMessage expects a ResponseBody in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseBody entity = (ResponseBody) msg.obj;
			// Success is decided by comparing Const.result with the response's base code; either
			// way the item is removed, with no retry.
			if (Const.result.equals(entity.base.code)) {
				LogUtil.saveUpLoad((String) data.get(0).map.get("upFileName")+"上传成功");
			}else
				LogUtil.saveUpLoad((String) data.get(0).map.get("upFileName")+"上传失败");
			data.remove(0);
			isLoad = false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Chains to the next queued upload, so the queue drains one item at a time.
			read();
		}
	};

	/**
	 * FTP队列
	 */
	private List<ThreadImage> fileList = new ArrayList<ThreadImage>();
	/**
	 * fileList holds pending FTP uploads; isftp is true while its head is being sent.
	 */
	private boolean isftp = false;

	private void ftpUpload(ThreadImage image) {
		// Uploads the head file to the server's root path; only the boolean onResult drives the
		// queue.
		FTPUtil.upload("/", image.filePath,new FTP.ResultListener() {
			@Override
			public void onResult(boolean arg0, String arg1, String arg2) {

			}

			@Override
			public void onResult(boolean isSuccess) {
				// Removes the finished head whether it succeeded or not, then starts the next
				// file.
				isftp = false;
				fileList.remove(0);
				if (!isSuccess) {// FTP上传失败，通知界面改用HTTP上传
					sendBroadcast(new Intent("COM.DORLEVEL.FUTC.HOMEWORK.FTPUPLOADFAILD"));
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ftp();
			}

			@Override
			public void onProcess(long arg0) {

			}
		});
	}

	/**
	 * Starts the head file only when no FTP upload is running.
	 */
	private void ftp() {
		if (!isftp && fileList.size() > 0) {
			isftp = true;
			ftpUpload(fileList.get(0));
		}
	}

	/**
	 * Returns true when a running process named after this package reports IMPORTANCE_FOREGROUND;
	 * otherwise false.
	 */
	public static boolean isAppInForeground(Context context) {
		boolean isInstack = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcess) {
			if (appProcessInfo.processName.equals(context.getPackageName())) {
				if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isInstack = true;
				}
			}
		}
		return isInstack;
	}

	public static void openApp(Context context) {
		Intent mOpenHomeWorkAct = new Intent(Intent.ACTION_VIEW);
		Bundle mBundle = new Bundle();
		mOpenHomeWorkAct.addCategory(Intent.CATEGORY_DEFAULT);
		// Needed because the context may be a receiver's context rather than an activity.
		mOpenHomeWorkAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mBundle.putString("OPEN_MODE", "ReadOnly");
		mBundle.putBoolean("SEND_CLOSE_BROAD", true);
		mBundle.putString("THIRD_PACKAGE", "selfPackageName");
		mBundle.putBoolean("CLEAR_BUFFER", true);
		mBundle.putBoolean("CLEAR_TRACE", true);
		// The action set here replaces ACTION_VIEW from the constructor; the explicit class name
		// decides the target.
		mOpenHomeWorkAct.setAction(Intent.ACTION_EDIT);
		mOpenHomeWorkAct.setType("application/msword");
		mOpenHomeWorkAct.setClassName("com.dorlevel.futc.homework",
				"com.dorlevel.futc.homework.activitys.interclass.InterActivty");
		context.startActivity(mOpenHomeWorkAct);
	}
}
