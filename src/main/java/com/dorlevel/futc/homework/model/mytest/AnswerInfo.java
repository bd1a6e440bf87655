/*
 * Gson-mapped answer entry for submission, with question number and name, a type code, answer
 * text, upload url and filename, and list positions. The empty-string defaults make unset text
 * fields serialize as "" rather than being dropped as null.
 */
package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

/**
 * 提交时Info
 */
public class AnswerInfo {
    @Expose
    public String quesNum;
    @Expose
    public String quesName;
    @Expose
    public String id = "";
    /**
     * 0产品 1单选题 2判断题 3多选题  4填空题  5问答题 6视频问答题
     */
    @Expose
    public String type;
    @Expose
    public String url = "";
    @Expose
    public String answer = "";
    @Expose
    public String filename = "";
    @Expose
    public int stype;
    @Expose
    public int position;
    @Expose
    public int groupPosition;
    @Expose
    public int childPosition;
}
