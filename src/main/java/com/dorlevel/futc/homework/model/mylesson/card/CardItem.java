package com.dorlevel.futc.homework.model.mylesson.card;

import com.google.gson.annotations.Expose;

public class CardItem {
    @Expose
    public String title;
    @Expose
    public String content;
    /**
     * Created up front so hhat and hwhq can be read without a null check, unless the JSON sends an
     * explicit null.
     */
    @Expose
    public HHAT hhat = new HHAT();
    @Expose
    public HWHG hwhq = new HWHG();
    /**
     * -1 大题(带标题)
     * 1 宣传图
     * 2 单选题
     * 3 判断题
     * 4 多选题
     * 5 填空题
     * 6 问答题
     * 7 语音填空题
     * 8 视频填空题
     * 9 预留
     * 10 预留
     */
    @Expose
    public int type = -1;
    /**
     * 1随机抽一题
     * 0不随机
     */
    @Expose
    public int chooseType = 0;
    @Expose
    public int selectType;
    @Expose
    public String position;
    @Expose
    public String positionStr;
}
