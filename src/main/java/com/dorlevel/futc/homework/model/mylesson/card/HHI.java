/*
 * Gson-mapped homework detail held by CardInfo; type says how to read htmlContent, as HTML text, a
 * video URL or an audio URL, and defaults to 0.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

/**
 * 作业详情
 */
public class HHI {
    /**
     * 作业id
     */
    @Expose
    public int hwId;
    @Expose
    public int id;
    /**
     * 发布时间
     */
    @Expose
    public String addDate;
    /**
     * 作业内容
     */
    @Expose
    public String htmlContent;
    /**
     * 0是html文本  1是视频的url  2是音频的url
     */
    @Expose
    public int type = 0;
}
