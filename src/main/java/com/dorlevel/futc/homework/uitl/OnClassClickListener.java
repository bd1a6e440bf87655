package com.dorlevel.futc.homework.uitl;

/**
 * 评论回复回调：AnswerAdapter 点“发送”时把回复内容和被回复的评论 id 交给宿主保存。
 */
public interface OnClassClickListener {

    /**
     * @param content 回复内容
     * @param id      被回复的评论 id（宿主以它作为 parentId 提交）
     */
    void onClassClick(String content, String id);
}
