/*
 * Gson-mapped question with the teacher's standard answer, the student's answer and files, and
 * scores. QuesInfo lists these per group, and CardItem and ChapterNote each wrap one. The two
 * generated score strings default to "-1" when absent, so "-1" marks a value not yet set. The int
 * scores default to 0 instead.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

/**
 * 作业题目及答案（公用）
 */
public class HWHG {
    @Expose
    public int id;
    /**
     * There is no initializer, so the title stays null when the JSON lacks it.
     */
    @Expose
    public String title;
    /**
     * 学生答案
     */
    @Expose
    public String answer;
    /**
     * 老师的标准答案
     */
    @Expose
    public String filePath;
    /**
     * 图片标准答案封面
     */
    @Expose
    public String cover1;
    /**
     * 音频标准答案封面/填空题
     */
    @Expose
    public String transformFilePath;
    /**
     * 学生上传语音视频文件的文件名
     */
    @Expose
    public String upFileName;
    /**
     * 学生答案封面
     */
    @Expose
    public String studentFilePath;
    /**
     * 老师答案备注
     */
    @Expose
    public String note;
    /**
     * 学生的答案(采集时赋值)
     */
    @Expose
    public String studentAnswer;
    /**
     * 老师组卷分数
     */
    @Expose
    public int score;
    /**
     * 报低的老师修改的分数
     */
    @Expose
    public int studentScore;
    /**
     * 自动生成分数分数(采集时赋值)
     */
    @Expose
    public String newscores = "-1";
    /**
     * 自动生成老师给出的分数(采集时赋值)
     */
    @Expose
    public String newStudentScore = "-1";
    /**
     * 作业答案题目类型
     * 0产品 1单选题 2判断题 3多选题  4填空题  5问答题 6视频答案 7语音答案
     */
    @Expose
    public int answerType;
    @Expose
    public int answerTypeId;
    @Expose
    public int parentId;
    /**
     * 1 语音转文字 ，0未转文字
     */
    @Expose
    public int transform;
}
