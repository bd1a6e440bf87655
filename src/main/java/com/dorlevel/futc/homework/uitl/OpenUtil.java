/*
 * Builds and starts view intents that open downloaded files in other apps. openFile maps the
 * extension to a MIME type and wraps the path as a file Uri; openOffice and openWps pin that
 * intent to one package and return it for the caller to start. smart and swfTest start their own
 * intents through start, which prefers a named player when it can handle the intent and otherwise
 * lets any matching app take it, showing a toast when none can.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * 用外部应用打开下载好的资源：文档、音视频、swf。
 * 文件以 file: Uri 交出（应用在 N 及以上已关闭 file Uri 暴露检查，见 BMapApiDemoApp）。
 */
public class OpenUtil {

    /** 暴风影音，优先用它播放视频 */
    private static final String PKG_STORM = "com.storm.smart";
    /** Flash 播放器 */
    private static final String PKG_FLASH = "com.adobe.flashplayer";
    /** WPS（调用者在没装时转到它的市场页） */
    private static final String PKG_WPS = "cn.wps.moffice_eng";

    /**
     * 按扩展名的 MIME 类型查看文件的 Intent；路径为空或文件不存在时返回 null。
     */
    public static Intent openFile(String path) {
        // Returns null instead of an intent for a blank or missing path, so callers must check
        // before starting it.
        if (path == null || path.trim().length() == 0 || !new File(path).exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        return intent;
    }

    /** 用微软 Office 对应组件（Word/Excel/PowerPoint）打开；路径无效时返回 null */
    public static Intent openOffice(String path) {
        Intent intent = openFile(path);
        if (intent == null) {
            return null;
        }
        String ext = getExtension(path);
        // startsWith also covers docx, xlsx and pptx; other extensions leave the package unset, so
        // any viewer may take the intent.
        if (ext.startsWith("doc")) {
            intent.setPackage("com.microsoft.office.word");
        } else if (ext.startsWith("xls")) {
            intent.setPackage("com.microsoft.office.excel");
        } else if (ext.startsWith("ppt")) {
            intent.setPackage("com.microsoft.office.powerpoint");
        }
        return intent;
    }

    /** 用 WPS 打开；路径无效时返回 null */
    public static Intent openWps(String path) {
        Intent intent = openFile(path);
        if (intent == null) {
            return null;
        }
        // Pinned to WPS, starting this intent throws ActivityNotFoundException when WPS is not
        // installed.
        intent.setPackage(PKG_WPS);
        return intent;
    }

    /**
     * 播放音视频，有暴风影音时用它。
     *
     * @param key 1 本地文件路径；2 网络地址（页面内嵌的音视频，相对地址接在学校地址后）
     */
    public static void smart(Context context, String path, int key) {
        Uri uri;
        // A path starting with http is used as it is even when key is 1; with key 2 a relative
        // path is joined to schoolUrl, e.g. "upload/a.mp4" becomes schoolUrl followed by
        // "upload/a.mp4".
        if (key == 2 || path.startsWith("http")) {
            uri = Uri.parse(path.startsWith("http") ? path : Const.schoolUrl + path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        String type = getMimeType(path);
        if (!type.startsWith("audio")) {
            type = "video/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        start(context, intent, PKG_STORM, "没有可以播放该文件的应用");
    }

    /** 播放 swf 动画（交给 Flash 播放器或其他能打开 swf 的应用） */
    public static void swfTest(Context context, String path) {
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/x-shockwave-flash");
        start(context, intent, PKG_FLASH, "没有可以播放 swf 的应用");
    }

    /** 装了 preferred 且它能处理时交给它，否则交给任何能处理的应用；都没有时提示 */
    private static void start(Context context, Intent intent, String preferred, String noApp) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A copy is tested so the original intent stays unpinned when the preferred app is missing
        // or cannot handle the type.
        Intent withPackage = new Intent(intent).setPackage(preferred);
        if (withPackage.resolveActivity(context.getPackageManager()) != null) {
            intent = withPackage;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtil.showToast(context, noApp);
        }
    }

    private static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // Text after the last dot, lower-cased with Locale.US so matching does not depend on the
        // device locale: "/x/Report.DOCX" gives "docx", a path without a dot gives "".
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String getMimeType(String path) {
        String ext = getExtension(path);
        if (ext.equals("doc")) return "application/msword";
        if (ext.equals("docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if (ext.equals("xls")) return "application/vnd.ms-excel";
        if (ext.equals("xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (ext.equals("ppt")) return "application/vnd.ms-powerpoint";
        if (ext.equals("pptx")) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        if (ext.equals("pdf")) return "application/pdf";
        if (ext.equals("txt")) return "text/plain";
        if (ext.equals("htm") || ext.equals("html")) return "text/html";
        if (ext.equals("swf")) return "application/x-shockwave-flash";
        if (ext.equals("apk")) return "application/vnd.android.package-archive";
        if (ext.equals("mp3") || ext.equals("wav") || ext.equals("wma") || ext.equals("amr")
                || ext.equals("m4a") || ext.equals("ogg")) return "audio/*";
        if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("wmv")
                || ext.equals("flv") || ext.equals("mkv") || ext.equals("mov") || ext.equals("rmvb")) return "video/*";
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp")) return "image/*";
        return "*/*";
    }
}
