/*
 * Gson-mapped question-type record held by CardItem and QuesInfo; chooseType stays 0, meaning no
 * random pick, when the JSON omits it.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

/**
 * 作业题型
 */
public class HHAT {
    @Expose
    public int id;
    @Expose
    public int hwId;
    @Expose
    public int type;
    @Expose
    public int selectType;
    @Expose
    public String typeName;
    @Expose
    public String reMark;
    /**
     * 1随机抽一题
     * 0不随机
     */
    @Expose
    public int chooseType = 0;
}
