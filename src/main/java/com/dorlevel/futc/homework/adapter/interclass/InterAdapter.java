/*
 * Lists selectable subjects, each row showing the subject name, an icon and an optional new
 * marker. The icon is found by matching the subject name against the subject_lists string array
 * and taking the icon at the same index. The row at mPosition gets the hover background, and
 * setNum moves that highlight. Row taps are forwarded to the registered ISubjectItemClick with the
 * item and its position. Rows are recycled through a tagged ViewHolder.
 */
package com.dorlevel.futc.homework.adapter.interclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 互动课堂选择学科适配器
 */
public class InterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<SubjectItem> mDatas = new ArrayList<SubjectItem>();
    /**
     * Parallel to mIcons, so the i-th title in subject_lists selects the i-th icon, and their
     * order must match.
     */
    private List<String> mTitles;
    private List<Integer> mIcons;
    private ISubjectItemClick mISubjectItemClick;
    /**
     * Starts at 0, so the first subject is highlighted until setNum is called.
     */
    private int mPosition;

    public InterAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTitles = Arrays.asList(mContext.getResources().getStringArray(R.array.subject_lists));
        mIcons = Arrays.asList(R.drawable.icon_yuwen, R.drawable.icon_shuxue, R.drawable.icon_yingyu, R.drawable.icon_kexue,
                R.drawable.icon_jiankang,R.drawable.icon_xinlijiankang,R.drawable.icon_shenghuo,R.drawable.icon_laodongyujishu,
                R.drawable.icon_shehui,R.drawable.icon_meishu,R.drawable.icon_yinyue,R.drawable.icon_shufa,
                R.drawable.icon_tiyu,R.drawable.icon_xinxijishu,R.drawable.icon_wuli,R.drawable.icon_huaxue,
                R.drawable.icon_shengwu,R.drawable.icon_zhengzhi,R.drawable.icon_lishi,R.drawable.icon_dili,
                R.drawable.icon_tongyongjishu,R.drawable.icon_zongheshijian,R.drawable.icon_guoxue,R.drawable.icon_ddyfz);
    }

    /**
     * Keeps the given list reference instead of copying it.
     */
    public void setData(List<SubjectItem> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnSubjectClick(ISubjectItemClick onSubjectClick) {
        mISubjectItemClick = onSubjectClick;
    }

    /**
     * Invalidating forces every visible row to rebind, so the old highlight clears and the new one
     * appears.
     */
    public void setNum(int position) {
        mPosition = position;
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
        // Inflates only when no recycled view is offered, and otherwise reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_inter_subject, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTitle.setText(mDatas.get(position).subjectName);
        setIcon(holder.mIcon, mDatas.get(position).subjectName);

        // Comparing from the literal handles a null xfflag, which counts as not new.
        if ("1".equals(mDatas.get(position).xfflag)) {
            holder.isnew.setVisibility(View.VISIBLE);
        } else {
            holder.isnew.setVisibility(View.GONE);
        }

        if (position == mPosition) {
            holder.mBg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xk_bj_hover));
        } else {
            holder.mBg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xk_bj));
        }

        // Set on every bind, so a recycled view always reports its current position.
        holder.mBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mISubjectItemClick != null) {
                    mISubjectItemClick.onSubjectClick(mDatas.get(position),position);
                }
            }
        });
        return convertView;
    }

    /**
     * Stops at the first matching title. With no match, the last mismatch leaves the default icon,
     * and with an empty title list the image is left unchanged.
     */
    private void setIcon(ImageView view, String subject) {
        for (int i = 0; i < mTitles.size(); i++) {
            if (subject.equals(mTitles.get(i))) {
                view.setImageResource(mIcons.get(i));
                break;
            } else {
                view.setImageResource(R.drawable.icon_moren);
            }
        }
    }

    private class ViewHolder {
        TextView mTitle;
        ImageView mIcon;
        View mBg;
        ImageView isnew;

        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.tv_inter_name);
            mIcon = (ImageView) view.findViewById(R.id.iv_inter_icon);
            mBg = view.findViewById(R.id.llayout_inter_item);
            isnew = (ImageView) view.findViewById(R.id.img_isnew);
        }
    }
}
