/*
 * A started service that asks Const.WEB_URL1 for version info through Futils.checkUp and handles
 * the reply in handler. If the first record's code is greater than this build's versionCode, it
 * opens SplashA with that record. Either way, it then stops itself.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dorlevel.futc.homework.activitys.SplashA;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mypc.VersionInfo;

/**
 * 启动时的版本检查：服务器上有新版本时打开升级提示 SplashA
 */
public class Version1Service extends Service {

    /**
     * Created with the constructor's thread, the main thread where the service is built, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResponseBody d = (ResponseBody) msg.obj;
            // Only a success code with at least one record is acted on; any other reply just stops
            // the service.
            if (Const.result.equals(d.base.code) && d.baselist != null && !d.baselist.isEmpty()) {
                VersionInfo info = (VersionInfo) d.baselist.get(0);
                // Stays -1 if the package lookup fails, so any server code of 0 or more then
                // counts as newer.
                int versionCode = -1;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (versionCode < info.code) {
                    Intent i = new Intent(Version1Service.this, SplashA.class);
                    // Starting an activity from a Service context requires a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("data", info);
                    startActivity(i);
                }
            }
            // Runs after every reply, so each start performs a single check.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Futils.checkUp(handler, Const.WEB_URL1);
        // If the service is killed before the reply arrives, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
