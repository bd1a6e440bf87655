/*
 * A list of the current user's details read from Const at bind time: name, school, current class
 * and administrative class. Each line gets its own colour, alternating between two.
 */
package com.dorlevel.futc.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;

public class PopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	int itemNum;

	/**
	 * The caller supplies the count; positions above 3 match no case, so a fresh row keeps the
	 * layout's default text and a recycled one keeps its old text and background.
	 */
	public PopAdapter(Context context, int itemNum) {
		inflater = LayoutInflater.from(context);
		this.itemNum = itemNum;
	}

	@Override
	public int getCount() {

		return itemNum;

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pop_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are read from Const on every bind, so notifying the adapter shows updated
		// details.
		switch (position) {
		case 0:
			holder.tv.setText("姓名：" + Const.username);
			convertView.setBackgroundResource(R.color.pop2);
			break;
		case 1:
			holder.tv.setText("所在学校：" + Const.schoolname);
			convertView.setBackgroundResource(R.color.pop1);
			break;
		case 2:
			holder.tv.setText("当前班级：" + Const.classname);
			convertView.setBackgroundResource(R.color.pop2);
			break;
		case 3:
			holder.tv.setText("行政班级：" + Const.baseClassName);
			convertView.setBackgroundResource(R.color.pop1);
			break;
		}
		return convertView;
	}
}
