/*
 * Shows each image path string in its row's notice_img view, passing the path through
 * Validate.getPath and letting Glide load it with mContext.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Validate;

import java.util.List;

public class NoticeImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


	public NoticeImgAdapter(int layoutResId, @Nullable List<String> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, String item) {
		Glide.with(mContext).load(Validate.getPath(item)).into((ImageView) helper.getView(R.id.notice_img));
	}
}
