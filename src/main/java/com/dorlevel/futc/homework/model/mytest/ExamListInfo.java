/*
 * Serializable, Gson-mapped row of the homework or exam list. Every string field except
 * homeWorkType defaults to "", so code reading a row sees null only if the JSON sends an explicit
 * null. Status flags such as whetherScore, autoScore and submit are strings that hold digit codes,
 * not ints, and must be compared as text.
 */
package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 作业列表
 */
public class ExamListInfo implements Serializable {
    /**
     * A serialVersionUID fixed at 1 keeps Java-serialized rows readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 发布日期
     */
    @Expose
    public String releaseTime = "";
    /**
     * 各入口考试id作业id
     */
    @Expose
    public String hwId = "";
    /**
     * 持续时间
     */
    @Expose
    public String submitEndDate = "";
    @Expose
    public String submit = "";
    /**
     * 作业名称:即考试名称
     */
    @Expose
    public String type = "";
    @Expose
    public String title = "";
    /**
     * 发布人
     */
    @Expose
    public String description = "";
    @Expose
    public String scoreType = "";
    @Expose
    public String scores = "";
    /**
     * 科目
     */
    @Expose
    public String subjectName = "";
    /**
     * 是否老师已批改（1批改成功 0未批改）
     */
    @Expose
    public String whetherScore = "";
    /**
     * 是否自动批改(0未自动批改 1自动批改客观题 2自动完成客观题)（（第一步自动批改1的时候，老师看不到详情界面，只能看到”去查看“，而且老师也可以给替换批改）（第二步自动批改是2的时候，老师可以看到详情界面，而且老师可以点击详情界面的”再次批改”按钮，进行再次批改））
     */
    @Expose
    public String autoScore = "";
    /**
     * 作业类型值0:传统1:抢答
     */
    @Expose
    public String homeWorkType;
    @Expose
    public int poi;
    @Expose
    public int versionNumber;
}
