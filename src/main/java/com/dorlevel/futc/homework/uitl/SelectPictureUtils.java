/*
 * Handles avatar selection in two activity-result round trips. selectPicture opens the gallery;
 * the caller turns the returned Uri into a path with getPath; cropPicture1 then sends the image to
 * the system crop action, which writes a square PNG to a fixed file. The class is a lazily created
 * singleton and keeps no state besides the instance.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dorlevel.futc.homework.global.Keys;

import java.io.File;

/**
 * 头像：从相册选图、取图片路径、裁剪。结果回到调用 Activity 的 onActivityResult：
 * 选图为请求码 {@link #SELECT_PICTURE}，裁剪为请求码 {@link #CROP_PICTURE}。
 */
public class SelectPictureUtils {

    /** 相册选图的请求码（MypcA 的 case 1 取路径后再裁剪） */
    public static final int SELECT_PICTURE = 1;
    /** 裁剪的请求码（MypcA 从头像文件读取裁剪结果） */
    public static final int CROP_PICTURE = 7;
    /** 头像裁剪的输出边长（像素） */
    private static final int CROP_SIZE = 128;

    /**
     * Created on the first call to getInstance. The method is synchronized so that concurrent
     * first calls share one instance.
     */
    private static SelectPictureUtils instance;

    public static synchronized SelectPictureUtils getInstance() {
        if (instance == null) {
            instance = new SelectPictureUtils();
        }
        return instance;
    }

    /** 打开相册选一张图片 */
    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, SELECT_PICTURE);
    }

    /** 选图结果 Uri → 文件绝对路径；无法解析时返回 "" */
    public String getPath(Context context, Uri uri) {
        return ImageAbsolute.getImageAbsolutePath(context, uri);
    }

    /**
     * 把选中的图片裁成正方形头像。
     * <p>
     * 裁剪结果写入头像文件：M 及以上为 {@link Keys#pz}，以下为 {@link Keys#pto}，与结果处理
     * （请求码 7）读取的文件一致。两处调用传入的 outUri 都与 uri 相同（即选中的图片本身），
     * 所以不以它为输出，免得改写用户的原图。file: 形式的 uri 在 N 及以上经 FileProvider 转换并授予读取权限。
     */
    public void cropPicture1(Activity activity, Uri uri, Uri outUri) {
        Uri source = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Only file: Uris are converted; other schemes, such as content:, pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && "file".equalsIgnoreCase(source.getScheme())) {
            source = FileProvider.getUriForFile(activity, "com.zz.fileprovider",
                    new File(source.getPath()));
        }
        // Lets the crop app open the source Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(source, "image/*");
        // The target path depends only on the SDK level, so each call overwrites the previous
        // avatar file.
        String target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Keys.pz : Keys.pto;
        File targetFile = new File(target);
        // Creates the parent directory so the crop app can write the file. getParentFile is null
        // for a bare name, which the null check guards.
        if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio and a 128 by 128 output give a square avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // false means no bitmap comes back in the result extras, so the result is read from the
        // output file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
        // toString of PNG is "PNG", the format name the crop action reads.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CROP_PICTURE);
    }
}
