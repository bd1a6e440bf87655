package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

/**
 * 出版社
 */
public class PublishingHouseInfo {
    /**
     * type为0,parentId=-1
     * type为1,parentId字段为type为0的id,依次
     * type为2,parentId字段为type为1的id,依次
     */
    @Expose
    public int parentId;
    /**
     * type为0,parentId=-1
     * type为1,parentId字段为type为0的id,依次
     * type为2,parentId字段为type为1的id,依次
     */
    @Expose
    public int id;
    /**
     * 出版社名字
     */
    @Expose
    public String title;
    /**
     * 0:出版社（人教版、译林版、外研社...）,
     * 1:年级（小学、初中...）,
     * 2:册（三年级、四年级、一年级上册、二年级上册、三年级上册...）
     */
    @Expose
    public int dataType;

    /**
     * 0:出版社，1:年级，2:册
     */
    @Expose
    public int orderNo;
}
