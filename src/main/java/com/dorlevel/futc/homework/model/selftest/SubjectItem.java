/*
 * Gson-mapped subject choice; isSelect lacks @Expose, so a Gson that keeps only exposed fields
 * leaves this local "0"/selected flag out.
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

public class SubjectItem {
    @Expose
    public int id;
    /**
     * 科目 分类id
     */
    @Expose
    public int commonSubjectId;

    /**
     * 是否选中
     */
    public String isSelect = "0";// 0 没有选中

    @Expose
    public String subjectName;

    /**
     * 是否是新增科目
     */
    @Expose
    public String xfflag = "0";// 0 不是新增
}
