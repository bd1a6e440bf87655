/*
 * Gson-mapped question holding its standard answer, the student's submitted answer and media
 * paths; every field is a string defaulting to "". answerType uses codes 0 to 6. A non-empty
 * upFileName marks a video or audio answer, and transform "1" means the speech was turned into
 * text.
 */
package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

/**
 * QuestionsInfo
 */
public class QustionsInfo {
    @Expose
    public String accounts = "";
    @Expose
    public String title = "";
    @Expose
    public String content = "";
    @Expose
    public String scores = "";
    /**
     * 解析
     */
    @Expose
    public String note = "";
    @Expose
    public String id = "";
    @Expose
    public String hwId = "";
    /**
     * 产品item
     */
    @Expose
    public String questionsType = "";
    /**
     * The lowercase name must match the JSON key exactly, because no alternate serialized name is
     * declared.
     */
    @Expose
    public String standardanswer = "";
    /**
     * 图片标准答案封面
     */
    @Expose
    public String filePath = "";
    /**
     * 提交时
     */
    @Expose
    public String answer = "";
    /**
     * 0产品 1单选题 2判断题 3多选题  4填空题  5问答题 6视频问答题
     */
    @Expose
    public String answerType = "";
    /**
     * 题目语音转文字，1是转过文字
     */
    @Expose
    public String transform = "";
    /**
     * 视频问答、语音问答的文字封面
     */
    @Expose
    public String transformFilePath = "";
    /**
     * 有此字段，表示是视频音频答案。
     */
    @Expose
    public String upFileName = "";
}
