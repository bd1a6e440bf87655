package com.dorlevel.futc.homework.model.mytest;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeworkInfo
 */
public class QustionsInfoList {
    /**
     * 0产品 1单选题,有答案 2判断题,有答案 3多选题,有答案   4填空题,有答案  5问答题,没答案
     */
    @Expose
    public int type;
    /**
     * list of QustionsInfo
     * 当类型type=0时，认为当前是集合中的拆分的第一项，暂时只做滚动的pager显示，原型图中有一个滚动图片
     */
    @Expose
    public List<QustionsInfo> qInfoList = new ArrayList<QustionsInfo>();
}
