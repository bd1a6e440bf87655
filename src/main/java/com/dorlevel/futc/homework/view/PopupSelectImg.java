/*
 * A popup offering three picture choices: take one with the camera, pick one from the gallery, or
 * cancel. On Android 7.0 and above the camera goes through the SettingHeadService; below that,
 * this class starts the capture intent itself and has it write to the given path. Gallery picking
 * is handed to SelectPictureUtils, and whatever is tapped, the popup closes afterwards.
 */
package com.dorlevel.futc.homework.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.SettingHeadService;
import com.dorlevel.futc.homework.uitl.SelectPictureUtils;

import java.io.File;

public class PopupSelectImg extends PopupWindow implements View.OnClickListener {
    private View popup;

    private Activity context;

    SettingHeadService mService;


    /**
     * Output file for the camera below API 24; the other branches do not use it.
     */
    private String path = "";


    /**
     * 选择头像
     * @param context
     * @param path
     * @param service
     */

    public PopupSelectImg(Activity context, String path,SettingHeadService service) {
        super(context);
        this.mService = service;
        this.context = context;
        this.path = path;
        popup = LayoutInflater.from(context).inflate(
                R.layout.popup_upload_option, null, false);
        setContentView(popup);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        popup.findViewById(R.id.popup_camera_btn).setOnClickListener(this);
        popup.findViewById(R.id.popup_photo_btn).setOnClickListener(this);
        popup.findViewById(R.id.popup_cancel_btn).setOnClickListener(this);
    }

    /**
     * 监听处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_camera_btn://拍摄图片
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24 /*Build.VERSION_CODES.N*/) {
                    mService.takePhoto();
                } else {
                    Log.d("tag", "图片------++++++++++-" + path);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                    cameraIntent.putExtra("outputFormat", "PNG");
                    // Request code 4 identifies this capture when the result comes back to the
                    // activity's onActivityResult.
                    context.startActivityForResult(cameraIntent, 4);
                }

                break;
            case R.id.popup_photo_btn://从相册选取
                SelectPictureUtils.getInstance().selectPicture(context);
                break;
            case R.id.popup_cancel_btn://取消
                dismiss();
                break;
            default:
                break;
        }
        // Closes the popup after every choice, camera and gallery included.
        dismiss();
    }

}
