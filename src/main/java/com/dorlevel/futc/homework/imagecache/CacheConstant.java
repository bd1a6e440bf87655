/*
 * Holds fixed directory paths under a futc folder on external storage, built once when the class
 * loads.
 */
package com.dorlevel.futc.homework.imagecache;

import android.os.Environment;

/**
 * 缓存目录
 */
public class CacheConstant {
    /**
     * The storage root is read at class load, so these paths do not follow a later change of
     * external storage.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/futc";
    /** 图片缓存（退出时清空） */
    public static final String CACHE = ROOT + "/cache";
    /** 课程文件、录音 */
    public static final String CACHE_LESSON = ROOT + "/lesson";
    /** 推屏图片 */
    public static final String CACHE_PUSHSCREEN = ROOT + "/pushscreen";
    /** 测试缓存 */
    public static final String CACHE_TEST = ROOT + "/test";
    /** 自测缓存 */
    public static final String CACHE_SELF = ROOT + "/self";
}
