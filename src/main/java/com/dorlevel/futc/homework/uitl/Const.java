/*
 * Holds process-wide mutable state as public static fields: server base addresses, the signed-in
 * user's profile, mode and login flags, download progress counters and caches of lesson and test
 * data. Any class reads and writes them directly, so a value set on one screen is what every other
 * screen sees. Each base address starts equal to SERVER, computed once when the class loads; later
 * assignments replace it.
 */
package com.dorlevel.futc.homework.uitl;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.dorlevel.futc.homework.model.mylesson.LessonItem;
import com.dorlevel.futc.homework.model.mylesson.MutualInfo;
import com.dorlevel.futc.homework.model.mylesson.PicInfo;
import com.dorlevel.futc.homework.model.mylesson.ResultItem;
import com.dorlevel.futc.homework.model.mylesson.SynchroInfo;
import com.dorlevel.futc.homework.model.mytest.PictureInfo;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与当前会话（登录用户、班级、学校地址、状态标志）
 */
public class Const {

    /**
     * The one server setting: system property "homework.server", by default this machine. Every
     * base address below is derived from it and ends with "/" (Retrofit and GetUrlDataBo need
     * that; paths such as "/home/androidlogin.action" are appended as they are).
     */
    private static final String SERVER = baseUrl(System.getProperty("homework.server", "http://127.0.0.1:8080"));

    /** 外网（云端）地址：空学校地址的默认值，也是下载地址的前缀 */
    public static String WEB_URL = SERVER;
    /** 备用地址：登录重试、版本检查 */
    public static String WEB_URL1 = SERVER;
    /** 局域网默认地址：首次登录 */
    public static String DEFAULT_IP = SERVER;
    /** 社区微课服务器 */
    public static String COMMON_URL = SERVER;
    /** 当前学校地址 */
    public static String schoolUrl = SERVER;
    /** 服务器返回成功的 code */
    public static String result = "200";

    // 当前用户
    public static String accounts = "";
    /**
     * String profile fields start as "" rather than null, so they can be concatenated before
     * login; numeric ids below start at 0.
     */
    public static String username = "";
    public static String classname = "";
    public static String schoolname = "";
    public static String password = "";
    public static String baseClassId = "";
    public static String baseClassName = "";
    public static String ap = "";
    public static String apm = "";
    public static String ip = "";
    public static int classid;
    public static int schoolId;
    public static int schooltype;
    public static int roleid;
    public static int gender;

    // 状态
    /** true：课后（菜单）模式，false：课上模式 */
    public static boolean SHOWMENU = true;
    /**
     * Login and service flags default to false; SUBJECTNAME, preActivity, the avatars and the
     * pushed items below start as null, unlike subjectId.
     */
    public static boolean logined;
    public static boolean loginedsuccess;
    public static boolean loginedtag;
    public static boolean logining;
    public static boolean Serviceed;
    public static boolean isStart;
    public static boolean ischaungxin;
    public static int key;
    public static int keyA;
    public static String subjectId = "";
    public static String SUBJECTNAME;
    public static Activity preActivity;

    // 头像（在线 / 离线）
    public static BitmapDrawable head_online;
    public static BitmapDrawable bead_out;

    // 下载进度
    public static volatile int loading_process;
    /**
     * Only loading_process is volatile, which makes a write from a download thread visible to
     * other threads; these counters carry no such guarantee.
     */
    public static int loading_num;
    public static int last_filesize;
    public static String lastName = "";

    // 缓存数据
    public static List<SubjectItem> listSubject = new ArrayList<SubjectItem>();
    /**
     * Each cache is created once at class load and shared by reference, so clearing or refilling
     * one affects every reader.
     */
    public static Map<Integer, PictureInfo> numMap = new HashMap<Integer, PictureInfo>();
    public static Map<String, LessonItem> mapHw = new HashMap<String, LessonItem>();
    public static Map<String, String> mapTime = new HashMap<String, String>();
    public static Map<Integer, MutualInfo> mapMutual = new HashMap<Integer, MutualInfo>();
    public static Map<String, ResultItem> mapMutual1 = new HashMap<String, ResultItem>();
    public static List<String> listRild = new ArrayList<String>();
    /**
     * StringBuffer, unlike the collections above, synchronizes each append.
     */
    public static StringBuffer msgContent = new StringBuffer();

    // 教师端推送
    public static SynchroInfo sContent;
    public static SynchroInfo sInfo;
    public static PicInfo info;
    public static MutualInfo mapE;

    private static String baseUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
