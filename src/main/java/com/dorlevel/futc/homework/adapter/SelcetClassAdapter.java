/*
 * A list of class names where one position is highlighted orange and the rest blue. Taps on a name
 * go to the IClassItemClick callback with that ClassInfo and position. The adapter never moves the
 * highlight itself; the caller does it through setNum. setData must run before the list asks for
 * its count, because mDatas starts as null.
 */
package com.dorlevel.futc.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.ClassInfo;

import java.util.List;

public class SelcetClassAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ClassInfo> mDatas;
    /**
     * -1 matches no row, so nothing is highlighted until setNum is called.
     */
    private int mPosition = -1;
    private IClassItemClick mIClassItemClick;

    public SelcetClassAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<ClassInfo> datas) {
        mDatas = datas;
    }

    public void onClassClick(IClassItemClick iClassItemClick) {
        mIClassItemClick = iClassItemClick;
    }

    public void setNum(int position) {
        mPosition = position;
        // This invalidates the data set so that every visible row is rebound with the new
        // highlight.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_class_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassInfo item = mDatas.get(position);
        holder.mTitle.setText(item.className);
        // Both colours are set on every bind, so a recycled view cannot keep an old highlight.
        if (position == mPosition) {
            holder.mTitle.setBackgroundColor(Color.parseColor("#FF6800"));
        }else {
            holder.mTitle.setBackgroundColor(Color.parseColor("#4DB1FF"));
        }

        // A new listener is attached on each bind, so it captures this row's item and position
        // rather than those of the view's previous row.
        holder.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mIClassItemClick != null) {
                    mIClassItemClick.onClassClick(item, position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView mTitle;

        public ViewHolder(View convertView) {
            mTitle = (TextView) convertView.findViewById(R.id.tev_classname);
        }
    }

    public interface IClassItemClick {
        void onClassClick(ClassInfo classInfo, int position);
    }
}
