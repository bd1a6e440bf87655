/*
 * Holds a list of items of type T but does not decide how to show them. Each row's text is set by
 * the OnTestPopTitle callback, and a tap on a row passes the item and its index to
 * OnTestPopItemClick. Either callback may be set before or after the rows are drawn. Without a
 * title callback, rows keep the layout's text, and without a click callback, taps do nothing.
 */
package com.dorlevel.futc.homework.adapter.selftest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

import java.util.List;

/**
 * 自测条件弹窗的列表：每项一行文字，文字由 OnTestPopTitle 给出，点击时以 (该项, 位置) 回调 OnTestPopItemClick。
 */
public class TestMainPopAdapter<T> extends BaseAdapter {

    public interface OnTestPopTitle {
        void setPopTitle(TextView tv, int position);
    }

    public interface OnTestPopItemClick<T> {
        void onPopItemClick(T t, int position);
    }

    private final LayoutInflater inflater;
    private final List<T> list;
    private OnTestPopTitle onPopTitle;
    private OnTestPopItemClick<T> onItemClick;

    public TestMainPopAdapter(Context context, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnPopTitle(OnTestPopTitle onPopTitle) {
        this.onPopTitle = onPopTitle;
    }

    public void setOnTestPopItemClick(OnTestPopItemClick<T> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_test_main_pop_adapter, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_pop_title);
        // Called on every bind with a possibly recycled TextView, so the callback must set text
        // for every position, or old text will show.
        if (onPopTitle != null) {
            onPopTitle.setPopTitle(tv, position);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemClick is read at tap time, so a listener set after the rows were drawn
                // still receives clicks.
                if (onItemClick != null) {
                    // The item is looked up when the tap happens, so it is whatever the list holds
                    // at that index then.
                    onItemClick.onPopItemClick(list.get(position), position);
                }
            }
        });
        return convertView;
    }
}
