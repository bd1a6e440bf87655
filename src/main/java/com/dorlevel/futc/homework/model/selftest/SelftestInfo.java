/*
 * Gson-mapped self-test question whose fields are all strings defaulting to "". The field notes
 * give answer as a remark and score as the answer, which differs from what the names suggest, so
 * read them by those notes.
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

public class SelftestInfo {
    /**
     * 题目
     */
    @Expose
    public String title = "";
    /**
     * 备注
     */
    @Expose
    public String answer = "";
    /**
     * 分值
     */
    @Expose
    public String scores = "";
    @Expose
    public String content = "";
    /**
     * 考试类型
     */
    @Expose
    public String questionstype = "";
    /**
     * 主键id
     */
    @Expose
    public String id = "";
    /**
     * 答案
     */
    @Expose
    public String score = "";
}
