/*
 * Backs a list of parts. Each row shows the part's name, its count in full-width brackets unless
 * its type is 4, and an icon chosen by type. The part whose id equals the value set by setNum gets
 * a highlighted background. setData replaces the list reference and setNum changes the selection,
 * and both redraw the list.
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
import com.dorlevel.futc.homework.model.mylesson.PartInfo;

import java.util.ArrayList;
import java.util.List;

public class PartAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PartInfo> data = new ArrayList<PartInfo>();
    /**
     * Id of the selected part, compared with PartInfo.id rather than with a position; 0 until
     * setNum is called.
     */
    private int num = 0;

    public PartAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<PartInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setNum(int id) {
        this.num = id;
        notifyDataSetChanged();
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
        // Each row is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.part_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText(data.get(position).name);

        if(data.get(position).type != 4){
            holder.num.setText("（"+data.get(position).count+"）");
        } else {
            holder.num.setText("");
        }
        // Types 1 to 4 each pick an icon; any other type sets none, so the icon keeps whatever
        // background the recycled row had.
        switch (data.get(position).type) {
            case 1:
                holder.iv.setBackgroundResource(R.drawable.mylesson_left_item_icon3);
                break;
            case 2:
                holder.iv.setBackgroundResource(R.drawable.mylesson_left_item_icon2);
                break;
            case 3:
                holder.iv.setBackgroundResource(R.drawable.mylesson_left_item_icon1);
                break;
            case 4:
                holder.iv.setBackgroundResource(R.drawable.ic_talk);
                break;
        }
        // Each row gets one of the two backgrounds on every bind, so a recycled row never keeps an
        // old highlight.
        if (data.get(position).id == num) {
            convertView.setBackgroundResource(R.drawable.mylesson_left_item_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.subject_selected_bg);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv;
        public ImageView iv;
        public TextView num;
    }
}
