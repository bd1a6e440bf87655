/*
 * Runs process-wide setup when the app starts and keeps a static registry of open activities.
 * onCreate registers a receiver for time-tick and boot broadcasts, adjusts StrictMode, measures
 * the screen, and starts Bugly crash reporting, ShareData, the local CrashHandler, the cache
 * folder, the X5 web core and the image loader. attachBaseContext installs MultiDex before
 * onCreate runs. Activities join and leave activityList through add and remove. finishProgram and
 * finishActivity walk that list from the last entry to the first to close them.
 */
package com.dorlevel.futc.homework.activitys.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.LoginA;
import com.dorlevel.futc.homework.activitys.MainActivity;
import com.dorlevel.futc.homework.uitl.BootReceiver;
import com.dorlevel.futc.homework.uitl.CrashHandler;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.GetDefaultDisplay;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.pubFunc;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BMapApiDemoApp extends Application {


	/**
	 * Holds activities registered through add, in the order they were added; both finish methods
	 * iterate it from the newest entry back to the oldest.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_TIME_TICK is only delivered to receivers registered in code, so the receiver is
		// registered here and lives as long as the process.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		BootReceiver bootReceiver = new BootReceiver();
		registerReceiver(bootReceiver,intentFilter);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		GetDefaultDisplay.countScreenDisplaySize(getApplicationContext());
		CrashReport.initCrashReport(getApplicationContext(), getApplicationContext().getResources().getString(R.string.bugly_appid), false);

		ShareData.init(this);
        initCrash();
        pubFunc.context=getApplicationContext();
        // A permitAll thread policy turns off StrictMode's main-thread disk and network checks;
        // the guard skips API level 9 and below.
        if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Makes sure the cache folder exists and holds an empty .nomedia file, which tells the
		// media scanner to skip images cached there; createNewFile returns false without throwing
		// when the file already exists.
		try {
			File cacheFile = new File(FileUtil.CACHE);
			if (!cacheFile.exists())
				cacheFile.mkdirs();
			File file = new File(FileUtil.CACHE, ".nomedia");
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Lets the X5 core be downloaded over mobile data as well as Wi-Fi.
		QbSdk.setDownloadWithoutWifi(true);
		initX5Core();
		//单独Application类中添加初始化
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(BMapApiDemoApp.this);
		//完成配置
		ImageLoader.getInstance().init(config);

    }

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
		// be loaded by any later startup code.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

    /**
     * Starts the X5 environment asynchronously; both callbacks only log, so nothing here waits on
     * the core being ready.
     */
    private void initX5Core(){
    	Log.e("tag","加载内核是否成功:"+"Appl+++++++++++++++++++++++");
		QbSdk.PreInitCallback preCallback = new QbSdk.PreInitCallback() {
				@Override
				public void onViewInitFinished(boolean b) {
					Log.e("tag","Application加载内核是否成功:"+b);
				}

				@Override
				public void onCoreInitFinished() {
					Log.e("tag", "加载内核是否成功:"+"Application-----------------");
				}
			};
			QbSdk.initX5Environment(getApplicationContext(),preCallback);
    }
    private void initCrash(){
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the login screen is started from an application
     * context rather than from an Activity.
     */
    @Override
	public void onTerminate() {
		super.onTerminate();
		Intent intent = new Intent(this, LoginA.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}
	public static void add(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出整个程序
	 */
	public static void finishProgram() {
		// Finishes every registered activity, empties the list, then kills the process;
		// System.exit(0) follows as a second way out.
		for (int i = activityList.size()-1; i >-1; i--) {
			activityList.get(i).finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
		System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
	}
	/**
	 * Finishes every registered activity except MainActivity.mInstance and leaves the list as it
	 * is, so entries only disappear when each finished activity calls remove, as CRA.onDestroy
	 * does.
	 */
	public static void finishActivity() {
		for (int i = activityList.size() - 1; i > -1; i--) {
			if (activityList.get(i)!= MainActivity.mInstance)
			activityList.get(i).finish();
		}
	}
}
