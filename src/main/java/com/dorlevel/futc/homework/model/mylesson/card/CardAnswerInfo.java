package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

/**
 * 答题卡答案
 */
public class CardAnswerInfo {
    /**
     * 题目id
     */
    @Expose
    public String qid = "";
    /**
     * 文本答案
     */
    @Expose
    public String answer = "";
    /**
     * 图片id
     */
    @Expose
    public String answerType = "";
    /**
     * 图片url
     */
    @Expose
    public String upFileName = "";
}
