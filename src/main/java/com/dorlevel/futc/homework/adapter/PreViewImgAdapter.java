/*
 * Each item is a path string resolved through Validate.getPath and loaded by Glide into the row's
 * image view.
 */
package com.dorlevel.futc.homework.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Validate;

import java.util.List;

public class PreViewImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PreViewImgAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        final ImageView view = helper.getView(R.id.img);
        // Glide ties the load to mContext, the context supplied by BaseQuickAdapter.
        Glide.with(mContext).load(Validate.getPath(item)).into(view);

    }
}
