/*
 * Serializable, Gson-mapped media item (image, video or audio) with a url, an id and a key, plus
 * position, group and child indexes that tie it to a list slot.
 */
package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 图片 & 视频 & 音频
 */
public class PictureInfo implements Serializable {
    private static final long serialVersionUID = -5237134575397721120L;
    @Expose
    public String url;
    @Expose
    public int key;
    @Expose
    public int position;
    @Expose
    public int id;
    @Expose
    public int childPosition;
    @Expose
    public int groupPosition;
}
