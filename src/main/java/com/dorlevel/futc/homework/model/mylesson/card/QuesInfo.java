/*
 * Gson-mapped question group pairing one HHAT with its HWHG items; CardInfo holds a list of these.
 */
package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业题目
 */
public class QuesInfo {
    @Expose
    public HHAT hhat;
    @Expose
    public List<HWHG> hwhqList = new ArrayList<>();
}
