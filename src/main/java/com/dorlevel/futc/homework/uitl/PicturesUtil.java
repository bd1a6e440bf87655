/*
 * Shows a two-item dialog for an answer attachment, then starts the camera or a gallery picker for
 * a result under the caller's request code. Before it starts, setKey finds the pending PictureInfo
 * in Const.numMap by that code and records the chosen source; takePhoto also stores the new file
 * name there. The "pictype" preference is written before every launch, so the host's
 * onActivityResult can read both the map entry and the preference when the result returns.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorlevel.futc.homework.model.mytest.PictureInfo;

import java.io.File;

/**
 * 作答附件的拍照/选图、录像/选视频。调用者先把待办项放进 Const.numMap（键为请求码），
 * 这里按用户的选择改写该项的 key，并以同一请求码启动相机或相册：
 * <ul>
 * <li>1 拍照：url = 照片在 FileUtil.getPath() 下的文件名</li>
 * <li>2 相册图片（结果 Intent 的 data）</li>
 * <li>3 录像（结果 Intent 的 data）</li>
 * <li>4 相册视频（结果 Intent 的 data）</li>
 * </ul>
 * 另记下 ShareData "pictype"：拍照为 "1"（相机不回传 Intent），其余为 "2"（宿主据此把空结果当作取消）。
 */
public class PicturesUtil {

    /**
     * The activity that shows the dialogs, starts the intents and receives their results.
     */
    private final Activity activity;

    public PicturesUtil(Activity activity) {
        this.activity = activity;
    }

    /** 选择“拍照”或“从相册选择”后启动对应界面 */
    public void doPickPhotoAction(final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 is the first entry (camera),
                        // anything else is the gallery.
                        if (which == 0) {
                            takePhoto(requestCode);
                        } else {
                            pick(requestCode, 2, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 选择“录像”或“从相册选择视频”后启动对应界面 */
    public void getVideo(final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle("视频")
                .setItems(new String[]{"录像", "从相册选择视频"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // No EXTRA_OUTPUT is given, so the recorded video's Uri comes back as
                            // the result Intent's data.
                            setKey(requestCode, 3);
                            ShareData.setShareStringData("pictype", "2");
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // Quality 1 is the high-quality setting; 0 would be low.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            pick(requestCode, 4, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void takePhoto(int requestCode) {
        File dir = new File(FileUtil.getPath());
        // The camera cannot write into a directory that does not exist, so it is created first.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by the current time in milliseconds, for example 1234567.jpg for a
        // time value of 1234567.
        String name = System.currentTimeMillis() + ".jpg";
        File photo = new File(dir, name);
        PictureInfo info = setKey(requestCode, 1);
        // When no entry is registered for this code, the photo is still taken but its name is
        // stored nowhere.
        if (info != null) {
            info.url = name;
        }
        ShareData.setShareStringData("pictype", "1");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(activity, "com.zz.fileprovider", photo);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            output = Uri.fromFile(photo);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    private void pick(int requestCode, int key, Uri table, String type) {
        setKey(requestCode, key);
        ShareData.setShareStringData("pictype", "2");
        Intent intent = new Intent(Intent.ACTION_PICK, table);
        intent.setDataAndType(table, type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the entry so that takePhoto can also set its url. Returns null, and changes nothing,
     * when nothing was registered for this code.
     */
    private PictureInfo setKey(int requestCode, int key) {
        PictureInfo info = Const.numMap.get(requestCode);
        if (info != null) {
            info.key = key;
        }
        return info;
    }
}
