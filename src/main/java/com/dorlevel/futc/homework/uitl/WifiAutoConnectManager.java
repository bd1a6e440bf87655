/*
 * Reads the SSID of the current Wi-Fi connection; the constructor ignores its argument and the
 * class keeps no state.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WiFi 管理
 */
public class WifiAutoConnectManager {

    public WifiAutoConnectManager(WifiManager wifiManager) {
    }

    /** 当前连接的 WiFi 名称（不带引号），未连接为 "" */
    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The system gives "<unknown ssid>" when it has no real name to report, so that case also
        // maps to "".
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return "";
        }
        // SSIDs come back wrapped in double quotes; "\"Room1\"" becomes Room1.
        return info.getSSID().replace("\"", "");
    }
}
