/*
 * Shows subject names from the list given to setData and highlights the row whose effective id
 * equals num. The highlight is matched by id, not by position, so it stays on the right subject
 * when the list is reloaded in another order.
 */
package com.dorlevel.futc.homework.adapter.mytest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧学科列表。setNum 传的是学科 id（commonSubjectId 不为 0 时用它，否则用 id），该学科的行高亮。
 */
public class SubjectAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SubjectItem> data = new ArrayList<SubjectItem>();
    /**
     * Subject id of the highlighted row, not a position. The default 0 highlights any subject
     * whose effective id is 0, and an id not in the list highlights nothing.
     */
    private int num;

    public SubjectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SubjectItem> data) {
        // The list is held by reference, and null becomes an empty list so getCount returns 0.
        this.data = data == null ? new ArrayList<SubjectItem>() : data;
        notifyDataSetChanged();
    }

    public void setNum(int num) {
        this.num = num;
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
            convertView = inflater.inflate(R.layout.item_subject_adapter, parent, false);
        }
        SubjectItem item = data.get(position);
        // e.g. commonSubjectId 0 with id 7 gives 7, and commonSubjectId 3 gives 3 whatever the id
        // is.
        int id = item.commonSubjectId != 0 ? item.commonSubjectId : item.id;
        TextView tv = (TextView) convertView.findViewById(R.id.tv_subject_name);
        tv.setText(item.subjectName);
        convertView.setBackgroundColor(id == num ? 0xffffffff : 0x00000000);
        tv.setTextColor(id == num ? 0xff3399d7 : 0xff333333);
        return convertView;
    }
}
