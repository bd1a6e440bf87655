/*
 * Draws the two-choice answer card for a true-or-false question, one cell per choice. The arg
 * field holds the chosen position, or -1 for none. The chosen cell uses the focused drawable and
 * the other cell uses the plain one. setData changes the choice and redraws.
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
 * 判断题
 */
public class JudgeCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] data;
    /**
     * Plain and focused drawables share indexes 0 and 1 with the row positions.
     */
    private int[] image = {R.drawable.decide_right, R.drawable.decide_error};
    private int[] image_down = {R.drawable.decide_right_focus,
            R.drawable.decide_error_focus};

    private int arg = -1;

    public JudgeCardAdapter(Context mContext, int arg) {
        this.inflater = LayoutInflater.from(mContext);
        this.arg = arg;
        // getItem indexes this array by position, so the card_judge array must have at least two
        // entries.
        data = mContext.getResources().getStringArray(R.array.card_judge);
    }

    public void setData(int arg) {
        this.arg = arg;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is fixed at two, whatever the string array's length.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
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
        // With arg at -1 no position matches, so both cells use the plain drawables.
        if (position == arg) {
            holder.iv.setBackgroundResource(image_down[position]);
        } else {
            holder.iv.setBackgroundResource(image[position]);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView iv;
    }

}
