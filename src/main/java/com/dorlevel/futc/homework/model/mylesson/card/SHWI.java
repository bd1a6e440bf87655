/*
 * Gson-mapped student homework record held by CardInfo. It carries timing strings, a submit grade
 * code, and int flags for whether annotation and circling marks count. Objective scores arrive as
 * the string newScores, while the subjective and total scores are ints.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

/**
 * 学生作业
 */
public class SHWI {
    @Expose
    public int id;
    /**
     * 发布ID
     */
    @Expose
    public int hwId;
    /**
     * 是否第二卷纸 0，1
     */
    @Expose
    public int type;
    @Expose
    public String accounts;
    @Expose
    public String name;
    @Expose
    public int courseId;
    @Expose
    public String releaseTime;
    @Expose
    public String endTime;
    /**
     * These times are kept as raw strings; nothing here parses, validates or orders them.
     */
    @Expose
    public String startTime;
    @Expose
    public String submitTime;
    /**
     * 4 优秀、3 描述、2 中等、1 报表率
     */
    @Expose
    public int submit;

    /**
     * 是否计算批注分
     */
    @Expose
    public int review;
    /**
     * 是否计算圈陈分
     */
    @Expose
    public int graffito;
    /**
     * 客观题分数
     */
    @Expose
    public String newScores;
    /**
     * 报低后主观题分数
     */
    @Expose
    public int scores;
    /**
     * 总分（根据批改情况计算）
     */
    @Expose
    public int statScores;
    @Expose
    public int allSecond;
    /**
     * 里程碑id
     */
    @Expose
    public int partId;
    /**
     * 班级id
     */
    @Expose
    public int classId;
}
