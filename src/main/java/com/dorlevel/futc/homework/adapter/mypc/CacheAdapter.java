/*
 * Shows one row per CacheInfo in the list given to the constructor, pairing each by index with the
 * name at the same position of the cache string array. The list is held by reference, so after
 * changing it the caller must call notifyDataSetChanged.
 */
package com.dorlevel.futc.homework.adapter.mypc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mypc.CacheInfo;

import java.util.List;

/**
 * 缓存列表：每行是 R.array.cache 中同位置的缓存名称、文件数和大小。
 */
public class CacheAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] names;
    private final List<CacheInfo> list;

    public CacheAdapter(Context context, List<CacheInfo> list) {
        inflater = LayoutInflater.from(context);
        names = context.getResources().getStringArray(R.array.cache);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cache_adapter, parent, false);
        }
        // If the list is longer than the name array, the extra rows get an empty name instead of
        // an index error; e.g. three names and four entries leave row 3 unnamed.
        CacheInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cache_name))
                .setText(position < names.length ? names[position] : "");
        ((TextView) convertView.findViewById(R.id.tv_cache_num)).setText(info.num + "个文件");
        ((TextView) convertView.findViewById(R.id.tv_cache_size)).setText(info.size);
        return convertView;
    }
}
