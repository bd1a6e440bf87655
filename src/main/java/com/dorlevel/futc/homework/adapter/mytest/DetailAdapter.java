/*
 * Pairs a fixed array of labels with a list of values by index, one row per pair. The values field
 * is protected so subclasses can swap in a new list and refresh.
 */
package com.dorlevel.futc.homework.adapter.mytest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息栏：每行一个标签和对应的值（labels[i] 配 values.get(i)），行数取两者较少的一方。
 */
public class DetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] labels;
    protected List<String> values;

    public DetailAdapter(Context context, String[] labels, List<String> values) {
        inflater = LayoutInflater.from(context);
        this.labels = labels;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.values = values == null ? new ArrayList<String>() : values;
    }

    @Override
    public int getCount() {
        // e.g. four labels and two values show two rows; values beyond the label count are never
        // shown.
        return Math.min(labels.length, values.size());
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_detail_adapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_detail_label)).setText(labels[position]);
        // Null entries are turned into empty text before being set.
        String value = values.get(position);
        ((TextView) convertView.findViewById(R.id.tv_detail_value)).setText(value == null ? "" : value);
        return convertView;
    }
}
