/*
 * Fills each row from an ExamListInfo. A row shows the title, the subject name, a time range from
 * releaseTime to submitEndDate, and a status text derived from submit and whetherScore. setData
 * swaps the whole list and redraws.
 */
package com.dorlevel.futc.homework.adapter.mytest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mytest.ExamListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业/测试列表：标题、学科、发布和截止时间，以及状态（submit "1" 未提交；"2" 已提交，
 * 老师批改过（whetherScore "1"）时显示得分）。
 */
public class TestAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<ExamListInfo> data = new ArrayList<ExamListInfo>();

    public TestAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ExamListInfo> data) {
        // Null becomes an empty list; a non-null list is held by reference.
        this.data = data == null ? new ArrayList<ExamListInfo>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_test_adapter, parent, false);
        }
        ExamListInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_test_title)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.tv_test_subject)).setText(info.subjectName);
        ((TextView) convertView.findViewById(R.id.tv_test_time))
                .setText(info.releaseTime + " 至 " + info.submitEndDate);
        String state;
        // Any submit other than "2", including null, shows 未提交. With submit "2", a whetherScore of
        // "1" shows the score, e.g. scores 85 gives "得分：85"; any other whetherScore shows 已提交.
        if ("2".equals(info.submit)) {
            state = "1".equals(info.whetherScore) ? "得分：" + info.scores : "已提交";
        } else {
            state = "未提交";
        }
        ((TextView) convertView.findViewById(R.id.tv_test_state)).setText(state);
        return convertView;
    }
}
