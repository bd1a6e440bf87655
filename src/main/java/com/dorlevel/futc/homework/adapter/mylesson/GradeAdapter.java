/*
 * Binds GradeInfo items as selectable filter labels through BaseQuickAdapter, styling each label
 * as selected or unselected from the item's isSelect flag.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.GradeInfo;

import java.util.List;

/**
 * 年级筛选Adapter
 */

public class GradeAdapter extends BaseQuickAdapter<GradeInfo, BaseViewHolder> {

    public GradeAdapter(Context context,int layoutResId, @Nullable List<GradeInfo> data) {
        super(layoutResId, data);
        // Sets the context field inherited from BaseQuickAdapter, which convert reads to resolve
        // colours.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GradeInfo item) {
        helper.setText(R.id.tv_itemname,item.name);
        // Only an isSelect of exactly "1" gets white text on the selected background; anything
        // else gets the unselected style.
        if ("1".equals(item.isSelect)){
            helper.setTextColor(R.id.tv_itemname,mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.tv_itemname,R.drawable.cra_search_butselected);
        }else {
            helper.setTextColor(R.id.tv_itemname,mContext.getResources().getColor(R.color.color6));
            helper.setBackgroundRes(R.id.tv_itemname,R.drawable.cra_search_butunselect);
        }
    }
}
