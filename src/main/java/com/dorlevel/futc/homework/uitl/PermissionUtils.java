/*
 * Requests Android runtime permissions in fixed bundles. Each public method passes a preset array
 * to request, which drops the entries already granted and makes one system request with the
 * caller's code. The user's answer reaches the activity's onRequestPermissionsResult under that
 * code.
 */
package com.dorlevel.futc.homework.uitl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtils {

    /** 存储、相机、录音 */
    public static void initPermission(Activity activity, int requestCode) {
        request(activity, requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO});
    }

    /** 登录时：另加定位（读取 WiFi 名称）与电话状态 */
    public static void initPermission1(Activity activity, int requestCode) {
        request(activity, requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE});
    }

    /** asks only for the permissions not granted yet */
    static void request(Activity activity, int requestCode, String[] permissions) {
        // Keeps input order. For example, in initPermission, with storage granted but camera and
        // microphone not, only CAMERA and RECORD_AUDIO are sent.
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // When everything is already granted, no request is made, so the activity gets no result
        // callback for this code.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }
}
