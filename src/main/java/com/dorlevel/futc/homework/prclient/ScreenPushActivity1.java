/*
 * Full-screen activity that shows images pushed to the device. onCreate starts a background looper
 * whose MyHandler receives 138 messages from the listening server. Code 101 starts an FTP download
 * into the photo folder, and its completion posts a 136 message to the main-thread handler, which
 * decodes and shows the file. Code 104 closes the screen. Each 138 refreshes Keys.erval, which
 * Thread_D1 compares against to finish the screen after more than 8 seconds without a message,
 * while Thread_D keeps the app on top for as long as the static run flag stays true.
 */
package com.dorlevel.futc.homework.prclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.ftp.FTP;
import com.dorlevel.futc.homework.ftp.FTPUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.socket.TuringServer;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.SystemHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ScreenPushActivity1 extends Activity {
	ImageView img;
	public static final String BROADCAST_ACTION = "ScreenPushActivity1class";
	/**
	 * Latest created instance, read by Thread_D1 to decide what to finish; onDestroy clears it
	 * only if it still points to this instance, so a destroyed older screen does not clear a newer
	 * one.
	 */
	public static ScreenPushActivity1 insta;
	/**
	 * Static flag shared by every instance and both threads: it gates image display and the
	 * Thread_D loop, is set true in onCreate, and is set false on code 104 or on destroy.
	 */
	public static boolean run = true;
	/**
	 * Built with no looper argument while the activity is constructed, so it runs on the main
	 * thread and may touch the ImageView.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 136 && run)// 收到图片转换为位图显示
			{
				String path = "" + msg.obj;
				if (!"".equals(path) && path != null) {
					// Keeps the last four characters as the extension, e.g. "/sdcard/p/a.jpg"
					// gives ".jpg", while "a.jpeg" gives "jpeg" and is not shown.
					String hz = path.substring(path.length() - 4,
							path.length());
					if (".png".equals(hz) || ".jpg".equals(hz)) {
						Bitmap bitmap = FileUtil.getLoacalBitmap(path);
						img.setImageBitmap(bitmap);
					}
				}

			}

		}

	};
	FTP ftp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.hideVirtualButton(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.screen);
		BMapApiDemoApp.add(this);
		insta = this;
		run = true;
		// Clearing the remembered name lets the first 101 of this session download even a file
		// that was shown before.
		ShareData.setShareStringData("fileName", "");
		Keys.isopen = true;
		img = (ImageView) findViewById(R.id.imageView1);// 显示图片
		// Server messages are handled on this separate thread, so doDownLoadWork and acFinish run
		// off the main thread; onDestroy quits this looper.
		HandlerThread itemHandlerThread = new HandlerThread("handlerThread");
		itemHandlerThread.start();
		handler1 = new MyHandler(itemHandlerThread.getLooper());
		// Any exception from starting the server is swallowed inside openTuringServer, so the
		// screen still opens.
		openTuringServer(handler1);// 开启数据监听服务
		new Thread_D().start();// 程序是否在前台运行，如果被挂起则自己打开
		new Thread_D1().start();// 连接是否已经超时，如果超时则关闭自己

	}

	MyHandler handler1;

	/********************** 开启监听服务 *********************************************/
	public void openTuringServer(MyHandler handle) {
		try {
			new TuringServer().TuringServerho(handle);
		} catch (Exception e) {
		}
	}

	public void acFinish() {
		BMapApiDemoApp.remove(this);
		setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * Resolves the base and base+filename canonically, so ".." and links are collapsed, then walks
	 * the target's parents up to the root. It returns true only if one of them equals the base.
	 * Example: with base "/x/photo", "a/b.png" has parents "/x/photo/a" and then "/x/photo", so it
	 * matches; "../c.png" becomes "/x/c.png" with parents "/x" and "/", so it does not. An
	 * IOException yields false.
	 */
	private static boolean isInsidePhotoFolder(String filename) {
		String base = String.valueOf(FileUtil.PATH_PHOTOGRAPH);
		try {
			File dir = new File(base).getCanonicalFile();
			File target = (base.length() == 0 ? new File(filename)
					: new File(base, filename)).getCanonicalFile();
			for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(dir)) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	private void doDownLoadWork(String filename, String pushid) {

		if (!isInsidePhotoFolder(filename)) {
			return;
		}
		// The last requested name is kept in shared data. A repeated 101 for the same file does
		// not download again while this screen is open.
		if(!filename.equals(ShareData.getShareStringData("fileName")))
		{
			// The name is stored before the download starts, so a second 101 that arrives
			// mid-download is also skipped.
			ShareData.setShareStringData("fileName", filename);
			ftp = FTPUtil.down1(FileUtil.PATH_PHOTOGRAPH, filename, pushid,
					new FTP.ResultListener() {
						@Override
						public void onProcess(long process) {
						}
						@Override
						public void onResult(boolean result, String path, String pushid) {
							android.os.Message m = new android.os.Message();
							m.what = 136;
							m.obj = path;
							handler.sendMessage(m);
						}
						@Override
						public void onResult(boolean result) {
							Log.d("tuiping", "下载结果是======================="+result);
						}

					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// These keys are consumed by returning true, so they have no effect while this screen is
		// showing.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_SYM:
		case KeyEvent.KEYCODE_CALL: // 拨号键 5
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME: // 按键Home 3
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BMapApiDemoApp.remove(this);
			setResult(RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so none are handled after destroy, and quitting the looper
		// ends the handler thread.
		handler.removeMessages(136);
		handler1.removeMessages(138);
		handler1.getLooper().quit();
		if (insta == this) {
			insta = null;
			run = false;
		}
		Keys.isopen = false;
		ShareData.setShareIntData("pushid", 0);
		Log.i("tag", "点击了返回键");
	}

	class MyHandler extends Handler {
		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A 138 message carries a Bundle with the string keys code, filename and pushid.
			if (msg.what == 138) {
				Keys.erval = new Date().getTime();// 跟新时间

				Bundle b = msg.getData();
				String code = b.getString("code");// 指令
				String filename = b.getString("filename");// 文件名
				String pushid = b.getString("pushid");// 推送id
				if ("101".equals(code)) {
					doDownLoadWork(filename, pushid);
				} else if ("104".equals(code)) {
					// Clearing run before finishing stops image display and ends the Thread_D loop
					// within one second.
					run = false;
					acFinish();
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
		ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Runs on every pause, so leaving the screen asks the system to bring this task back to
		// the front.
		mAm.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
	}

	/** 如果被挂起了则自己打开 **//*********************************** */
	class Thread_D extends Thread {
		public void run() {
			try {
				// Each loop sleeps one second before calling setTopApp, so the loop ends up to a
				// second after run turns false.
				while (run) {
					sleep(1000);
					SystemHelper.setTopApp(ScreenPushActivity1.this);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/** 判断是否超时，过了超市就退出界面，防止程序一直卡在推屏界面 **//*********************** */
	class Thread_D1 extends Thread {
		public void run() {
			try {
				while (true) {
					sleep(2000);
					Date d = new Date();
					long e = d.getTime(); // 如果大于8秒就结束掉
					// Whole seconds since the last 138, using integer division: 9.5 s gives 9,
					// which is greater than 8 and finishes the screen, while 8.9 s gives 8 and
					// keeps it open. Because checks come every 2 s, the close happens between
					// about 9 and 11 s after the last message.
					long cha = (e - Keys.erval) / 1000; // 超时了，强制结束界面
					if (ScreenPushActivity1.insta != null) {
						if (cha > 8) {
							// 超时了，清空数据
							ShareData.setShareIntData("pushid", 0);
							ScreenPushActivity1.insta.finish();
							break;
						}
					} else {
						// insta is null once the screen is gone, so the thread exits.
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
}
