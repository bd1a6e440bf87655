/*
 * Backs a grid with the static AppInfoUtil.appNames array, one cell per name. A tap starts
 * AppDownActivity with the cell's index as the int extra "position", so that activity has to look
 * the app up in the same array by that index. The adapter keeps no copy of the names and reads the
 * array each time it binds.
 */
package com.dorlevel.futc.homework.adapter.mypc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.mypc.AppDownActivity;
import com.dorlevel.futc.homework.uitl.AppInfoUtil;

/**
 * 应用下载网格：每格是 AppInfoUtil.appNames 中的一个应用，点击打开下载确认框 AppDownActivity（extra "position"）。
 */
public class AppAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;

    public AppAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid instead of an exception.
        return AppInfoUtil.appNames == null ? 0 : AppInfoUtil.appNames.length;
    }

    @Override
    public Object getItem(int position) {
        return AppInfoUtil.appNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_adapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(AppInfoUtil.appNames[position]);
        // The listener is set again on every bind; otherwise a recycled cell would keep opening
        // the position it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDownActivity.class);
                Bundle bundle = new Bundle();
                // position is final, so the click opens exactly the index bound in this call.
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
