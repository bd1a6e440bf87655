/*
 * Supplies the menu titles and draws the row at index num highlighted. Const.schoolId, read when
 * the adapter is built, decides which titles appear and in what order. Positions are indices into
 * that array, so a click handler has to map them through the same schoolId check to find the right
 * panel.
 */
package com.dorlevel.futc.homework.adapter.mypc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;

/**
 * 个人中心左侧菜单。顺序与 MypcA.showPart 的面板一致：学校 78 为 缓存、应用、修改密码、检查更新，
 * 其他学校为 缓存、修改密码、检查更新。setNum 设置高亮的行。
 */
public class PcAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] titles;
    /**
     * Index of the highlighted row. It starts at 0, the cache row, and setNum redraws the list. A
     * value outside 0..count-1 highlights no row.
     */
    private int num = 0;

    public PcAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The title array is chosen once, so a later change of schoolId does not alter the menu
        // until a new adapter is built.
        if (Const.schoolId == 78) {
            titles = new String[]{"缓存清理", "应用下载", "修改密码", "检查更新"};
        } else {
            titles = new String[]{"缓存清理", "修改密码", "检查更新"};
        }
    }

    public void setNum(int num) {
        this.num = num;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pc_adapter, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_pc_title);
        tv.setText(titles[position]);
        // White or transparent background and the text colour are both reset on every bind;
        // otherwise a recycled row would keep the highlight of the row it showed before.
        convertView.setBackgroundColor(position == num ? 0xffffffff : 0x00000000);
        tv.setTextColor(position == num ? 0xff3399d7 : 0xff333333);
        return convertView;
    }
}
