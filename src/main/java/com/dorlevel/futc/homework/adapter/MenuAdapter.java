/*
 * A fixed menu of eight entries, each pairing an icon and a title by index. The self-study title
 * is picked from Const.schooltype when the adapter is built, so a later change needs a new
 * adapter.
 */
package com.dorlevel.futc.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;

public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] image;
	private int[] titles;
	
	public MenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The image and titles arrays must keep the same length and order, since the count comes
		// from image and getView indexes both.
		image = new int[] { R.drawable.tbkc,  R.drawable.wkdx,R.drawable.zscp, R.drawable.klxx, R.drawable.ctb, R.drawable.xqfx, R.drawable.bjtz, R.drawable.grzx};
		int selfStudyTitle = R.string.practice_self1;
		// Any schooltype other than 1 to 3 keeps practice_self1.
		switch (Const.schooltype){
			case 1:
				selfStudyTitle = R.string.practice_self1;
				break;
			case 2:
				selfStudyTitle = R.string.practice_self2;
				break;
			case 3:
				selfStudyTitle = R.string.practice_self3;
				break;
		}
		titles = new int[] { R.string.mylesson, R.string.video_classroom,R.string.mytest, selfStudyTitle, R.string.wrong_question, R.string.xqanalysis, R.string.classnoti, R.string.personal};
	}

	@Override
	public int getCount() {
		return image.length;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified only by position; callers map the index to an action.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses its holder, and both icon and title are reset for every position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv.setBackgroundResource(image[position]);
		holder.tv.setText(titles[position]);

		return convertView;
	}
}
