/*
 * Backs a list of resources that shows each one's title, add date and file-type icon, and lets
 * callers look up a resource's position by id. setData clears the adapter's own list and copies
 * the given items into it, so a null or empty argument leaves the list empty. setData does not
 * call notifyDataSetChanged, so the list view refreshes only when that is called.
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
import com.dorlevel.futc.homework.model.mylesson.ResInfo;

import java.util.ArrayList;
import java.util.List;

public class ResAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ResInfo> data = new ArrayList<ResInfo>();

    public ResAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ResInfo> data) {
        this.data.clear();
        if (data != null && data.size() > 0) {
            this.data.addAll(data);
        }
    }

    //判断资源列表是否存在相同资源并返回position
    public int isSure(String id) {
        // Converts each id to a string before comparing, so an id of 12 matches "12"; returns the
        // first match's position, or -1 when nothing matches or the list is empty.
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (("" + data.get(i).id).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in the tag.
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
        holder.time.setText(data.get(position).addDate);
        // 1 shows the doc icon, 2 the ppt icon, and 3 or any other value the video icon.
        switch (data.get(position).fileType) {
            case 1:
                holder.iv.setImageResource(R.drawable.mylesson_right_item_icon_doc);
                break;
            case 2:
                holder.iv.setImageResource(R.drawable.mylesson_right_item_icon_ppt);
                break;
            case 3:
                holder.iv.setImageResource(R.drawable.mylesson_right_item_icon_video);
                break;
            default:
                holder.iv.setImageResource(R.drawable.mylesson_right_item_icon_video);
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView name;
        public TextView time;
        public ImageView iv;
    }
}
