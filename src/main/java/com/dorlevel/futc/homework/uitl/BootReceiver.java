/*
 * Reacts to two broadcasts: on each time tick it scans the running services for one class name and
 * sets a local flag if found, and on boot completion it opens the login screen in a new task.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.dorlevel.futc.homework.activitys.LoginA;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			boolean bNetServiceIsRunning = false;
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Passing Integer.MAX_VALUE asks for every running service, with no cap.
			List<RunningServiceInfo> serviceInfos = am
					.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo info : serviceInfos) {
				if ("com.dorlevel.scoketdemo.service.NetService".equals(info.service
						.getClassName())) {
					bNetServiceIsRunning = true;
				}
			}
			if(!bNetServiceIsRunning && Const.isStart){
			}
		}

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent i = new Intent(context, LoginA.class);
			// A receiver's context is not an activity, so starting one from it needs
			// FLAG_ACTIVITY_NEW_TASK or the call throws.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
