/*
 * Gson-mapped courseware outline node; nodes link to their parent through parentId, indexType 1
 * marks a node with children, and pageNo and coursewareId locate its page.
 */
package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

/**
 * 课程目录(课件节点)
 */
public class ULInfo {
    /**
     * 是否有子节点 1 有子节点 0没有子节点
     */
    @Expose
    public int indexType;
    @Expose
    public int id;
    /**
     * 子节点的父节点id
     */
    @Expose
    public int parentId;
    /**
     * 节点名称
     */
    @Expose
    public String indexName;
    /**
     * 页面名称
     */
    @Expose
    public String pageName;
    /**
     * 页码
     */
    @Expose
    public int pageNo;
    /**
     * 课件ID
     */
    @Expose
    public int coursewareId;
}
