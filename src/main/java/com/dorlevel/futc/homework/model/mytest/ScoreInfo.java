/*
 * Gson-mapped student score row; type "1", "2" or "3" separates teacher, daily self-test and
 * quick-answer results, and the scores stay as strings.
 */
package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

/**
 * 每日自测成绩Info
 */
public class ScoreInfo {
    /**
     * 1老师 2是每日自测  3是抢答
     */
    @Expose
    public String type;
    @Expose
    public String accounts;
    /**
     * 学生
     */
    @Expose
    public String name;
    @Expose
    public String title;
    @Expose
    public String id;
    /**
     * 考试id类型
     */
    @Expose
    public String hwId;
    @Expose
    public String scores;
    @Expose
    public String releaseTime;
}
