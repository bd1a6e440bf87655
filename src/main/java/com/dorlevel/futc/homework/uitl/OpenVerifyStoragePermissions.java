/*
 * Requests runtime storage read and write access by passing both permissions to
 * PermissionUtils.request, so only the ones not yet granted are asked for.
 */
package com.dorlevel.futc.homework.uitl;

import android.Manifest;
import android.app.Activity;

/**
 * 存储读写权限申请
 */
public class OpenVerifyStoragePermissions {
    /**
     * Request code that the activity's onRequestPermissionsResult receives for this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    public static void getPermissions(Activity activity) {
        PermissionUtils.request(activity, REQUEST_EXTERNAL_STORAGE, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
}
