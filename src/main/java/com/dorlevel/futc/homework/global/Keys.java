package com.dorlevel.futc.homework.global;

import com.dorlevel.futc.homework.uitl.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局键值与标志
 */
public class Keys {
    /** 学校名称含“南和” */
    public static boolean isnanhe;
    /** true：课上登录，false：课后登录 */
    public static boolean LOGINTYPE;
    /** “上课”UDP 广播的监听端口 */
    public static int LOGINSIGN = 8977;
    /** 文件服务器端口，插在地址末尾的 "/" 之前 */
    public static String port = ":8080";
    /** 头像：拍照输出文件 */
    public static String pz = FileUtil.getPath() + "/head_pz.jpg";
    /** 头像：裁剪后的文件 */
    public static String pto = FileUtil.getPath() + "/head_pto.jpg";
    /** ShareData 键名：最近的 socket 指令 */
    public static String socketCode = "socketCode";
    /** ShareData 键名：讨论区是否开放 */
    public static String talkIsOpen = "talkIsOpen";
    /** 作业 id → "下发时间,答题分钟数" */
    public static Map<String, String> mapIsShowAnswer = new HashMap<String, String>();
    public static String newMessage;
    /** 最近一次推屏指令的时间 */
    public static long erval;
    public static boolean isopen;
    /** futc.db 版本（2：加错题本的 WHw_Question_Info 表） */
    public static final int sqliteVersion = 2;
    public static String wifiname;
}
