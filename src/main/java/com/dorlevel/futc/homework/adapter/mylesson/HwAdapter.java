/*
 * Lists HwInfo entries as rows showing the title and release time from the test_item layout.
 * setData copies the items into the adapter's own list, so later changes to the caller's list
 * don't reach it. The row icon is always hidden.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mylesson.HwInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元指定
 */

public class HwAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HwInfo> data = new ArrayList<HwInfo>();

    public HwAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * A null or empty argument leaves no rows; it does not call notifyDataSetChanged, so the
     * caller must.
     */
    public void setData(List<HwInfo> d) {
        data.clear();
        if (d != null && d.size() > 0)
            data.addAll(d);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.test_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(data.get(position).title);
        holder.time.setText(data.get(position).releaseTime);

        // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned.
        holder.iv.setVisibility(View.INVISIBLE);
        return convertView;
    }

    private class ViewHolder {
        public TextView name, time;
        public ImageView iv;
    }

}
