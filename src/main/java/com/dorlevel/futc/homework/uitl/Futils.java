package com.dorlevel.futc.homework.uitl;

import android.os.Handler;

import com.dorlevel.futc.homework.model.mypc.VersionInfo;
import com.dorlevel.futc.homework.net.ClientParams;
import com.dorlevel.futc.homework.net.NetTaskBase;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 版本检查与防连点
 */
public class Futils {
    /** 版本信息接口：info 为 [VersionInfo{code,name,downloadUrl,memo}]，第一项为最新版本 */
    private static final String VERSION_URL = "/home/androidinterface/getVersion.action";
    private static long lastClickTime;

    /**
     * Asks the server at baseUrl for the latest version. The reply reaches handler as what=1 with a
     * ResponseBody whose baselist holds the VersionInfo list.
     */
    public static void checkUp(Handler handler, String baseUrl) {
        ClientParams params = new ClientParams();
        params.schoolUrl = baseUrl;
        params.url = VERSION_URL;
        Type type = new TypeToken<List<VersionInfo>>() {
        }.getType();
        new NetTaskBase(handler.obtainMessage(1), params, type).execute();
    }

    /** 0.5 秒内的重复点击返回 true */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
