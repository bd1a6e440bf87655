/*
 * Turns a Uri from a gallery, camera or file picker into a filesystem path by its kind: file Uris
 * give their path, document Uris from the external storage and media providers are mapped by
 * document id, and other content Uris are queried for the _data column. Every failure ends as an
 * empty string, never null.
 */
package com.dorlevel.futc.homework.uitl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册/相机/文件管理器返回的 Uri 换成文件的绝对路径。
 */
public class ImageAbsolute {

    /**
     * @return 文件绝对路径；无法解析时返回 ""
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        return getAbsolutePath(context, uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 解析 uri：file: 直接取路径；文档 Uri（KITKAT 起的文档选择器）按提供者解析；
     * 其他 content: 读 _data 列。文档 id 未标明媒体类型时到 mediaTable 中按 id 查找。
     */
    static String getAbsolutePath(Context context, Uri uri, Uri mediaTable) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return nonNull(uri.getPath());
        }
        // Document Uris exist only from KITKAT, so older devices go on to the plain content query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // Only the primary volume is resolved: "primary:DCIM/a.jpg" becomes the external
            // storage directory plus "/DCIM/a.jpg"; other volumes give "".
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return "";
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:123"、"video:45"
                String[] split = docId.split(":", 2);
                // The id's type prefix picks the table; an unknown or missing prefix falls back to
                // mediaTable, which is the images table for getImageAbsolutePath.
                Uri table = mediaTable;
                if ("image".equals(split[0])) {
                    table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An id without a colon is used whole, so "123" queries _ID=123 in mediaTable.
                String id = split.length == 2 ? split[1] : split[0];
                // The id is passed as a selection argument, so the provider binds it rather than
                // it being pasted into the query text.
                return getDataColumn(context, table, MediaStore.MediaColumns._ID + "=?",
                        new String[]{id});
            }
            return "";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return "";
    }

    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // Only the first row is read; a null cursor, an empty result or a missing column gives
            // "".
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return nonNull(cursor.getString(index));
                }
            }
        } catch (Exception e) {
            // Any exception from the provider is printed and turned into "".
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
