/*
 * Draws the option card for a multiple-choice question, one cell per option, with data giving the
 * option count. The arg array marks each option 0 for unselected or 1 for selected. value rebuilds
 * both arg and the concatenated labels in ss from a comma-delimited string, so setData and getData
 * stay in step. Labels come from card2 when cardType is 2, otherwise from card.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

/**
 * 多选题
 */
public class MoreCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One flag per option, sized from data; getView switches on it.
     */
    private int[] arg;
    private int data;
    private String[] str;
    public int chooseType = 0;
    private String ss;

    public MoreCardAdapter(Context mContext, int data, int cardType, String dd) {
        this.inflater = LayoutInflater.from(mContext);
        if (cardType == 2) {
            this.str = mContext.getResources().getStringArray(R.array.card2);
        } else {
            this.str = mContext.getResources().getStringArray(R.array.card);
        }
        // data must not exceed the chosen label array's length, since value and getView index str
        // by option.
        arg = new int[data];
        this.data = data;
        value(dd);
    }

    public void setData(String dd) {
        value(dd);
        notifyDataSetChanged();
    }

    public String getData() {
        return ss;
    }

    // Marks every option whose index appears as ",i," in dd as selected and collects their labels
    private void value(String dd) {
        // A local buffer that shadows the field and is copied into this.ss at the end. For dd
        // ",0,2," and four options, arg becomes {1,0,1,0} and ss becomes str[0]+str[2].
        StringBuffer ss = new StringBuffer();
        for (int i = 0; i < data; i++) {
            // Each index must have a comma on both sides, so "0,2" matches neither option, while
            // ",1," does not match inside ",10,". dd must not be null.
            if (dd.contains("," + i + ",")) {
                arg[i] = 1;
                ss.append(str[i]);
            } else {
                arg[i] = 0;
            }
        }
        this.ss = ss.toString();

    }

    @Override
    public int getCount() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.card_item, null);
            holder.iv = (TextView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv.setText(str[position]);
        // Any flag value other than 0 or 1 leaves the background unchanged.
        switch (arg[position]) {
            case 0:
                holder.iv.setBackgroundResource(R.drawable.choice);
                break;
            case 1:
                holder.iv.setBackgroundResource(R.drawable.choice_selected);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView iv;
    }

}
