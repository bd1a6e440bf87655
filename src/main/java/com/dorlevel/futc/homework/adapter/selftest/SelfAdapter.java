/*
 * Reuses DetailAdapter with four fixed labels and lets setData replace the values, which pair with
 * the labels by index.
 */
package com.dorlevel.futc.homework.adapter.selftest;

import android.content.Context;

import com.dorlevel.futc.homework.adapter.mytest.DetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自测信息栏：学段、年级、科目、知识点四行，值由 setData 给出。
 */
public class SelfAdapter extends DetailAdapter {

    public SelfAdapter(Context context) {
        super(context, new String[]{"学段", "年级", "科目", "知识点"}, new ArrayList<String>());
    }

    public void setData(List<String> data) {
        // Writes the inherited protected field; fewer than four values show fewer rows.
        values = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }
}
