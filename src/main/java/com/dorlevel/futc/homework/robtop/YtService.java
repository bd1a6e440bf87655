/*
 * Service that, when started with action "run", loops on a worker thread and posts message 1 to a
 * main-thread handler every 150 ms. Each handling takes the name returned by
 * AppInfoUtil.getAppName and broadcasts BLACKLISTS whenever isBlackList reports it as not allowed.
 * Action "stop" or onDestroy sets isStop, which ends the loop, after which the thread calls
 * stopSelf. The polling thread and the main thread share isStop.
 */
package com.dorlevel.futc.homework.robtop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.MainActivity;
import com.dorlevel.futc.homework.uitl.AppInfoUtil;

@SuppressLint("HandlerLeak")
public class YtService extends Service {
	/**
	 * Action of the broadcast sent on each check where isBlackList returns true.
	 */
	public static final String BLACKLISTS = "com.intent.blacklist";
	private boolean isStop = false;
	public Activity myclass;

	public YtService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only driven through start
		// intents.
		return null;
	}

	/**
	 * 根据 action 开始或停止对前台应用的检查
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			// Any action other than "stop" or "run" is ignored.
			if (action.equals("stop")) {
				isStop = true;
			} else if (action.equals("run")) {
				isStop = false;
				// Each "run" starts a new thread, so two "run" starts with no "stop" between them
				// leave two threads posting, and both end once isStop turns true.
				new Thread() {
					public void run() {
						while (!isStop) {
							// The thread only posts messages; the check itself runs on the main
							// looper, where urlHandler was created along with the service.
							YtService.this.urlHandler.sendEmptyMessage(1);
							try {
								// A 150 ms pause gives roughly six or seven checks per second.
								Thread.sleep(150);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						YtService.this.stopSelf();
					};
				}.start();

			}
		}
	}

	@Override
	public void onDestroy() {
		// Setting isStop lets the polling thread leave its loop on its next pass, and removing
		// queued messages drops any checks still pending.
		isStop = true;
		urlHandler.removeMessages(1);
		super.onDestroy();
		Log.d("tag", "服务将被停止");
	}

	private Handler urlHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Any exception during the lookup or the broadcast is swallowed, so one failed
				// check does not stop later ones.
				try {
					if (isBlackList()) {
						Intent intent = new Intent();
						intent.setAction(YtService.BLACKLISTS);
						YtService.this.sendBroadcast(intent);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A null name counts as not allowed and returns true. On API 22 and above, a name exactly
	 * equal to "whitelist" returns false. Every other name goes through the match chain, and a
	 * name no entry matches returns true. Example: "com.android.camera2" lowercased contains
	 * "camera" and returns false. On API 21, "whitelist" matches no entry and returns true.
	 */
	@SuppressLint({ "DefaultLocale", "NewApi" })
	private boolean isBlackList() {
		boolean result = false;

		String packagename = AppInfoUtil.getAppName(getApplicationContext());
		if (packagename == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 22) {
			if (packagename.equals("whitelist")) {
				return false;
			}
		}

		// These system names match case-insensitively. The entries below are case-sensitive
		// substring matches, so any name containing e.g. "com.dorlevel.futc" passes, including this
		// app. Every listed branch yields false, so order does not change the result. Anything
		// unmatched yields true.
		if (packagename.toLowerCase().indexOf("camera") >= 0
				|| packagename.toLowerCase().indexOf("soundrecorder") >= 0
				|| packagename.toLowerCase().indexOf("gallery") >= 0
				|| packagename.toLowerCase().equals("android")
				|| packagename.toLowerCase().indexOf("system:ui") >= 0
				|| packagename.toLowerCase().indexOf("launcher") >= 0) {
			// The "android" entry must equal the whole lowercased name, unlike its neighbours, so
			// "android.foo" falls through to the later branches.
			result = false;
		} else if (packagename.indexOf("com.adobe.flashplayer") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.storm.smart") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.microsoft.office") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.zhizhi.firefoxme") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.google.android.inputmethod.pinyin") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.trueease.sparklehome") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.trueease.unregister") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.downloadcenter") >= 0) {
			result = false;
		} else if (packagename.indexOf("cn.wps.moffice") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.example.com.test") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.dorlevel.futc") >= 0) {
			result = false;
		} else if (packagename.indexOf("org.kman.WifiManager") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.eis.lenovo.launcher.activity") >= 0) {
			result = false;
		} else if (packagename.toLowerCase().indexOf(
				"android.internal.app.resolveractivity") >= 0) {
			// This entry lowercases the name first, so it matches in any letter case.
			result = false;
		} else if (packagename.indexOf("com.johdan.paint") >= 0) {
			result = false;
		} else if (packagename.indexOf("safecenter") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.baidu.zuowen") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.cn.niubegin") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.crane.edu.gaokaoyuwen") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.dasheng.talk") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.eusoft.ting") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.fenbi") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.ganpurj.quyixian") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.hwl.universitystrategy") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.jtlyuan.highschoolmath") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.lejent.zuoyeshenqi.afanti_1") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.lejent.zuoyeshenqi.afanti") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.ljy") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.mduckstudio.dailywords") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.rainsponsor.android.huaxue") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.rainsponsor.android.wuli") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.umeng.update") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.secretlisa.xueba") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.shanbay.listen") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.shanbay.sentence") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.shanbay.words") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.skyapp.zidiannew2013") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.toastmemo") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.xdf.recite") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.youdao.dict") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.zhouyue.Bee") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.gkfb") >= 0) {
			result = false;
		} else if (packagename.indexOf("exam.recite") >= 0) {
			result = false;
		} else if (packagename.indexOf("net.yyasp.gaokao") >= 0) {
			result = false;
		} else if (packagename.indexOf("com.shenxingtianxia.shishenwar") >= 0) {
			result = false;
		} else {
			// Reached only when no entry matches; the caller then sends the BLACKLISTS broadcast.
			result = true;
		}
		return result;
	}

	/**
	 * Builds an ongoing notification that opens MainActivity and promotes the service to the
	 * foreground.
	 */
	private void showNofify() {
		Notification n = new Notification(R.drawable.ic_launcher, "桌面监控中",
				System.currentTimeMillis());
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent i = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are closed instead of a
		// new copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 together with FLAG_UPDATE_CURRENT reuses a matching pending intent and
		// replaces its extras.
		PendingIntent pi = PendingIntent.getActivity(this, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentText("桌面监控正在运行中");
		builder.setContentTitle("桌面监控");
		builder.setContentIntent(pi);

		// The app_name resource id serves as the notification id, which startForeground requires
		// to be nonzero.
		this.startForeground(R.string.app_name, builder.build());
	}

	/**
	 * Stores the given activity in myclass.
	 */
	public void setAC(Activity ac) {
		this.myclass = ac;
	}
}
