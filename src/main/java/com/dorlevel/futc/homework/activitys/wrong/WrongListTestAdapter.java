/*
 * Adapter for a ListView of HwBean test records that share the homework row layout. It fills the
 * title, lesson, error rate with counts, and submit time for each row. setDatas keeps the given
 * list and refreshes, and a row tap reports the bean and position to OnItemClickListener if one is
 * set.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.wrong.HwBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WrongListTestAdapter extends BaseAdapter {
    private static final String TAG = "WrongListAdapter";
    private List<HwBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Raw listener type, so the click callback gets the bean without a type argument.
     */
    private OnItemClickListener mListener;

    public WrongListTestAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    public void setDatas(List<HwBean> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<HwBean> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener lister) {
        mListener = lister;
    }

    @Override
    public int getCount() {
        // Returns zero rows when setDatas was given null.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when none is recycled; otherwise the holder stored in its tag is
        // reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wrong_hw_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HwBean bean = mDatas.get(position);
        // Unlike the homework adapter, the title is shown without a class-stage label.
        viewHolder.mTitle.setText(bean.Title);
        viewHolder.mCourse.setText(bean.Lesson);
        // For example, ErrCount 1 and AllCount 3 format as "33.33%" followed by " ( 1/3 )". The
        // cast to double keeps the fraction.
        DecimalFormat decimalFormat = new DecimalFormat("##.##%");
        String rate = decimalFormat.format(bean.ErrCount / (double) bean.AllCount);
        viewHolder.mRate.setText(getStr(rate, " ( " + bean.ErrCount + "/" + bean.AllCount + " )"));
        viewHolder.mTime.setText(bean.SubmitTime);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a listener is registered.
                if (mListener != null) {
                    mListener.onItemClick(bean, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Wraps s1 in a colour font tag and appends s2. Html.fromHtml parses both, so any markup in
     * them takes effect.
     */
    private Spanned getStr(String s1, String s2) {
        return Html.fromHtml("<font color=\"#3399D7\">" + s1 + "</font>" + s2);
    }

    private class ViewHolder {
        private LinearLayout mItem;
        private TextView mTime, mRate, mCourse, mTitle;

        public ViewHolder(View itemView) {
            mTitle = (TextView) itemView.findViewById(R.id.tv_hw_list_title);
            mCourse = (TextView) itemView.findViewById(R.id.tv_hw_list_course);
            mRate = (TextView) itemView.findViewById(R.id.tv_hw_list_rate);
            mTime = (TextView) itemView.findViewById(R.id.tv_hw_list_time);
            mItem = (LinearLayout) itemView.findViewById(R.id.llayout_hw_list);
        }
    }
}
