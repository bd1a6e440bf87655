package com.dorlevel.futc.homework.model.selftest;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * qInfoList starts empty, and type reads as 0 when missing.
 */
public class SelftestList {
    /**
     * 0产品 1单选题,有答案 2判断题,有答案 3多选题,有答案  4填空题,有答案  5问答题,有答案
     */
    @Expose
    public int type;
    /**
     * list of QustionsInfo
     * 当类型type=0时，认为当前是集合中的拆分的第一项，暂时只做滚动的pager显示，原型图中有一个滚动图片
     */
    @Expose
    public List<SelftestInfo> qInfoList = new ArrayList<SelftestInfo>();
}
