/*
 * Binds each ClassDynamicsInfo to a notice row through BaseQuickAdapter, which inflates the given
 * layout and calls convert once per item.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mylesson.ClassDynamicsInfo;

import java.util.List;

/**
 * 班级通知Adapter
 */

public class ClassNoticeAdapter extends BaseQuickAdapter<ClassDynamicsInfo,BaseViewHolder> {

    public ClassNoticeAdapter(int layoutResId, @Nullable List<ClassDynamicsInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassDynamicsInfo item) {

        TextView tvDate = helper.getView(R.id.tvi_classnotice_date);
        TextView tvTitle = helper.getView(R.id.tvi_classnotice_title);
        TextView tvSenderTime = helper.getView(R.id.tvi_classnotice_sendertime);
        TextView tvstatus = helper.getView(R.id.tvi_status);


        tvDate.setText(item.getAddDate());
        tvTitle.setText(item.getTitle());
        // The sender-time field shows addDate too, so both date views carry the same value.
        tvSenderTime.setText(item.getAddDate());
        // Only a state of exactly "1" gets the first label; any other value, null included, gets
        // the second.
        if ("1".equals(item.getState())){
            tvstatus.setText("已签收");
        }else {
            tvstatus.setText("未签收");
        }
    }

}
