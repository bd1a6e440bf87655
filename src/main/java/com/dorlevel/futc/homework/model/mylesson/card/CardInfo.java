/*
 * Response payload extending ResponseBody that nests question groups (each QuesInfo pairs an HHAT
 * with its HWHG list) alongside one HHI and one SHWI.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;
import com.dorlevel.futc.homework.model.ResponseBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级嵌套
 */
public class CardInfo extends ResponseBody{
    @Expose
    public List<QuesInfo> list = new ArrayList<>();
    /**
     * 作业详情
     */
    @Expose
    public HHI hhi;
    /**
     * 学生作业
     */
    @Expose
    public SHWI shwi;
}
