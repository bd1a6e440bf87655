package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册选取结果（图片或视频）的 Uri → 文件绝对路径。
 */
public class AbsolutePathUtil {

    /**
     * @param kind 1 图片，2 视频（文档 id 未标明类型时据此选媒体表）
     * @return 绝对路径；找不到时返回 ""
     */
    public static String getAbsoluteImagePath(Context context, Uri uri, int kind) {
        Uri table = kind == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ImageAbsolute.getAbsolutePath(context, uri, table);
    }
}
