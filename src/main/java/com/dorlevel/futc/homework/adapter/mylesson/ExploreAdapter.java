/*
 * Fills a numbered list with ExploreInfo rows showing the title, the add time and a one-based
 * index. A marker view is shown only when the item's id has an entry in the shared
 * Const.mapMutual, so the same row can change when that map changes. setData copies the items into
 * the adapter's own list and leaves the refresh to the caller.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mylesson.ExploreInfo;
import com.dorlevel.futc.homework.uitl.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价
 */

public class ExploreAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ExploreInfo> data = new ArrayList<ExploreInfo>();

    public ExploreAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Empties the list first, so a null or empty argument leaves no rows; it does not call
     * notifyDataSetChanged.
     */
    public void setData(List<ExploreInfo> d) {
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
            convertView = inflater.inflate(R.layout.test_item1, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.num = (TextView)convertView.findViewById(R.id.num);
            holder.iv2 = (TextView) convertView.findViewById(R.id.iv2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(data.get(position).title);
        holder.time.setText(data.get(position).addTime);
        // Numbering is one-based, so position 0 shows "1".
        holder.num.setText(""+(position+1));
        // The id is parsed as an Integer to look it up, so an id that is not numeric throws
        // NumberFormatException.
        if (Const.mapMutual.get(Integer.valueOf(data.get(position).id)) != null){
            holder.iv2.setVisibility(View.VISIBLE);
        }else {
            holder.iv2.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView name, time,iv2,num;
    }

}
