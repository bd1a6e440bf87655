/*
 * Binds subject names into a list. An item whose isSelect is "1" shows white text on the selected
 * background. Any other value, null included, shows color6 text on the unselected background.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.selftest.SubjectItem;

import java.util.List;

public class Subjectdapter extends BaseQuickAdapter<SubjectItem, BaseViewHolder> {

    public Subjectdapter(Context mContext,int layoutResId, @Nullable List<SubjectItem> data) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SubjectItem subjectItem) {
        baseViewHolder.setText(R.id.tv_itemname,subjectItem.subjectName);
        // Comparing from the literal side means a null isSelect falls into the unselected branch
        // without failing.
        if("1".equals(subjectItem.isSelect)){
            baseViewHolder.setTextColor(R.id.tv_itemname,mContext.getResources().getColor(R.color.white));
            baseViewHolder.setBackgroundRes(R.id.tv_itemname, R.drawable.cra_search_butselected);
        }else{
            baseViewHolder.setTextColor(R.id.tv_itemname,mContext.getResources().getColor(R.color.color6));
            baseViewHolder.setBackgroundRes(R.id.tv_itemname,R.drawable.cra_search_butunselect);
        }
    }

}
