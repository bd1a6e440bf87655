/*
 * Renders a post's teacher replies in a nested list, one reply note per item, shown as HTML in a
 * black text view at size 15.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mylesson.TeacherReplysInfo;
import com.dorlevel.futc.homework.uitl.TextSetHtmlUtils;

import java.util.List;

public class TerreplyAdapter extends BaseQuickAdapter<TeacherReplysInfo,BaseViewHolder> {

    public TerreplyAdapter(Context context, int layoutResId, @Nullable List<TeacherReplysInfo> data) {
        super(layoutResId, data);
        // The superclass constructor used here takes no context, so it is stored for convert.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, TeacherReplysInfo item) {
        TextView child= holder.getView(R.id.iv);
        // A null or empty note clears the view's text.
        if (item.Note!=null&&item.Note.length()>0){
            TextSetHtmlUtils.setHtml(mContext,item.Note,child);
        }else {
            child.setText("");
        }
        // Colour and size are set on every bind, so recycled items always look the same.
        holder.setTextColor(R.id.iv,mContext.getResources().getColor(R.color.black));

        child.setTextSize(15);
    }
}
