/*
 * Supplies a grid of count cells labelled from a string resource array, with the cell at position
 * arg highlighted. The array is card2 when type is 2 and card otherwise. setData moves the
 * highlight and redraws.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

public class SingleCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String cardNames[];
    private int count;
    /**
     * The selected position. -1 highlights no cell, because positions start at 0.
     */
    private int arg = -1;
    public int chooseType = 0;


    /**
     * Cached on each inflated view's tag so rebinding skips findViewById.
     */
    private class ViewHolder {
        public TextView iv;
    }

    public SingleCardAdapter(Context ctx, int count, int type, int arg) {
        inflater = LayoutInflater.from(ctx);
        if (type == 2) {
            cardNames = ctx.getResources().getStringArray(R.array.card2);
        } else {
            cardNames = ctx.getResources().getStringArray(R.array.card);
        }
        this.count = count;
        this.arg = arg;
    }

    /**
     * Only the highlight changes; count and labels stay fixed.
     */
    public void setData(int arg) {
        this.arg = arg;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return cardNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.card_item, null);
            holder.iv = (TextView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv.setText(cardNames[position]);
        // Every rebind sets the background, so a recycled cell never keeps an old highlight.
        if (position == arg) {
            holder.iv.setBackgroundResource(R.drawable.choice_selected);
        } else {
            holder.iv.setBackgroundResource(R.drawable.choice);
        }
        return convertView;
    }
}
