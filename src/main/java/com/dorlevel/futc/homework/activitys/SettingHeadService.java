/*
 * Drives the avatar flow through two system activities and one decode. takePhoto asks the camera
 * to write to Keys.pz, cropPhoto asks the crop activity to read a given path and write a square
 * JPEG to Keys.pto, and showPhoto decodes Keys.pto into the image view. The class only starts the
 * activities. The host Activity must catch TAKE_PHOTO and CROP_PHOTO in onActivityResult and call
 * the next step itself, e.g. cropPhoto(Keys.pz, size) and then showPhoto. Files are handed over as
 * FileProvider content URIs rather than file paths.
 */
package com.dorlevel.futc.homework.activitys;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.uitl.BitmapUtils;

import java.io.File;

/**
 * 头像设置（Android 7 以上）：拍照存到 Keys.pz（请求码 4001），裁剪到 Keys.pto（请求码 4002），
 * 再把裁好的头像圆角显示在 ivPc 上。结果在宿主界面的 onActivityResult 里处理。
 */
public class SettingHeadService {
    /**
     * These request codes are matched by the host in onActivityResult, so they must not clash with
     * the host's other request codes.
     */
    public static final int TAKE_PHOTO = 4001;
    public static final int CROP_PHOTO = 4002;
    /**
     * Must equal the authority of a FileProvider declared in the manifest whose paths cover
     * Keys.pz, Keys.pto and any crop input; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.zz.fileprovider";

    private final Activity activity;
    private final ImageView ivPc;

    public SettingHeadService(Activity activity, ImageView ivPc) {
        this.activity = activity;
        this.ivPc = ivPc;
    }

    /**
     * Creates the missing parent directory first so the receiving app can write the file, then
     * wraps the path as a content URI.
     */
    private Uri uriOf(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }

    /** 拍照，照片写到 Keys.pz */
    public void takePhoto() {
        Uri uri = uriOf(Keys.pz);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to a content URI this app owns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /** 把 path 的图片裁成 size×size 的正方形，写到 Keys.pto */
    public void cropPhoto(String path, int size) {
        Uri in = uriOf(path);
        Uri out = uriOf(Keys.pto);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The grant flags cover only the data URI and the ClipData URIs, not extras, so the output
        // URI goes into ClipData as well to give the cropper write access to it.
        ClipData clip = ClipData.newRawUri("in", in);
        clip.addItem(new ClipData.Item(out));
        intent.setClipData(clip);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false the cropper writes to EXTRA_OUTPUT instead of putting a bitmap
        // into the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP_PHOTO);
    }

    /** 显示裁好的头像（圆角） */
    public void showPhoto() {
        // decodeFile returns null when Keys.pto is missing or not a readable image; the view then
        // keeps its current picture.
        Bitmap bitmap = BitmapFactory.decodeFile(Keys.pto);
        if (bitmap != null) {
            ivPc.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 150));
        }
    }
}
