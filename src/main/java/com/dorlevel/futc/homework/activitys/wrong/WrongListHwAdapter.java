/*
 * Adapter for a ListView of HwBean homework records. Each row shows a title tagged with the class
 * stage, the lesson, the error rate with its raw counts, and the submit time. Data arrives through
 * setDatas, which keeps the caller's list and refreshes the view, and a tap on a row is passed to
 * the registered OnItemClickListener with the bean and its position.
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

public class WrongListHwAdapter extends BaseAdapter {
    private static final String TAG = "WrongListAdapter";
    private List<HwBean> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener<HwBean> mListener;

    public WrongListHwAdapter(Context context) {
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

    public void setOnItemClickListener(OnItemClickListener<HwBean> lister) {
        mListener = lister;
    }

    @Override
    public int getCount() {
        // A null list from setDatas shows as zero rows instead of failing.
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
        // Recycled rows reuse the ViewHolder kept in the view tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wrong_hw_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HwBean bean = mDatas.get(position);
        viewHolder.mTitle.setText(getStr("【" + getType(bean.ClassType) + "】", bean.Title));
        viewHolder.mCourse.setText(bean.Lesson);
        // The pattern multiplies by 100 and keeps up to two decimals: 3 of 8 gives 0.375 and shows
        // "37.5%". The double cast makes the division fractional, so an AllCount of 0 gives a
        // non-finite value instead of an exception.
        DecimalFormat decimalFormat = new DecimalFormat("##.##%");
        String rate = decimalFormat.format(bean.ErrCount / (double) bean.AllCount);
        viewHolder.mRate.setText(getStr(rate, " ( " + bean.ErrCount + "/" + bean.AllCount + " )"));
        viewHolder.mTime.setText(bean.SubmitTime);
        // The listener is read when the row is clicked, so it can be set after the rows are bound.
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(bean, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Colours the first part and leaves the second plain. Both parts are parsed as HTML, so markup
     * in a title is rendered.
     */
    private Spanned getStr(String s1, String s2) {
        return Html.fromHtml("<font color=\"#3399D7\">" + s1 + "</font>" + s2);
    }

    /**
     * Maps 1, 2 and 3 to the before-class, in-class and after-class labels. Any other value gives
     * an empty label, so the title shows "【】".
     */
    private String getType(int type) {
        String s = "";
        switch (type) {
            case 1:
                s = "课前";
                break;
            case 2:
                s = "课中";
                break;
            case 3:
                s = "课后";
                break;
        }
        return s;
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
