/*
 * Compound view that draws a checkbox icon with an optional text label and an optional extra
 * image, all configured from XML attributes. The two-argument constructor reads the attributes and
 * inflates checkbox_layout into itself. It shows the label or the image only when one is given.
 * Clicks on the inner layout toggle the state and notify a weakly held listener. The checked state
 * lives both in mChecked and in the icon's selected flag, and the public methods keep the two in
 * step.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

import java.lang.ref.WeakReference;

public class Cbox extends LinearLayout implements View.OnClickListener {
    /**
     * mCbSize -> 图标大小
     */
    private int mCbSize = dp2px(25);
    /**
     * mLeftSpace -> 左边空间距离
     */
    private int mLeftSpace = dp2px(5);
    /**
     * 是否选中
     */
    private boolean mChecked = false;
    /**
     * 字体大小
     */
    private int mTextSize = 16;
    /**
     * 字体颜色
     */
    private int mTextColor = 0xFFFFFFFF;
    /**
     * 图标大小
     */
    private int mImgSize = dp2px(25);
    /**
     * 控制文字信息
     */
    private TextView mTextView;
    /**
     * 复选框图标
     */
    private ImageView mCheckBox;
    /**
     * 附加图片
     */
    private ImageView mImageView;
    /**
     * 附加图片来源
     */
    private int mImageRes;
    /**
     * 文字信息
     */
    private String mText;
    /**
     * 点击事件监听器（弱引用）
     */
    private WeakReference<OnMyCheckBoxClickListener> mListener;

    public Cbox(Context context) {
        this(context, null);
    }

    public Cbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义的属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Cbox);
        // Attributes are read by their position in the Cbox styleable array; -1 means no extra
        // image, and the check further down relies on that.
        mImageRes = typedArray.getResourceId(1, -1);
        mCbSize = (int) typedArray.getDimension(4, mCbSize);
        mImgSize = (int) typedArray.getDimension(2, mImgSize);
        mLeftSpace = (int) typedArray.getDimension(3, mLeftSpace);
        mChecked = typedArray.getBoolean(0, false);
        mText = typedArray.getString(5);
        // This is read as a plain number, and setTextSize later treats it as sp.
        mTextSize = typedArray.getInt(7, mTextSize);
        mTextColor = typedArray.getColor(6, mTextColor);
        typedArray.recycle();
        LayoutInflater.from(context).inflate(R.layout.checkbox_layout, this, true);
        mCheckBox = findViewById(R.id.iv_chackbox);
        mCheckBox.setLayoutParams(new LayoutParams(mCbSize, mCbSize));
        mCheckBox.setSelected(mChecked);
        // With no text, the label keeps the look the layout gives it and mTextView stays null.
        if (!TextUtils.isEmpty(mText)) {
            mTextView = findViewById(R.id.tv_descrision);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.setMargins(mLeftSpace, 0, 0, 0);
            mTextView.setLayoutParams(textParams);
            mTextView.setText(mText);
            mTextView.setTextSize(mTextSize);
            mTextView.setTextColor(mTextColor);
            mTextView.setVisibility(View.VISIBLE);
        }
        if (-1 != mImageRes) {
            mImageView = findViewById(R.id.iv_other_img);
            mImageView.setBackgroundResource(mImageRes);
            LinearLayout.LayoutParams ImgParams = new LinearLayout.LayoutParams(mImgSize, mImgSize);
            ImgParams.setMargins(mLeftSpace, 0, 0, 0);
            mImageView.setLayoutParams(ImgParams);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setVisibility(View.VISIBLE);
        }
        // The listener sits on the inner layout rather than on this view, so clicks are handled
        // wherever that layout reaches.
        findViewById(R.id.my_checkbox_linearLayout).setOnClickListener(this);
    }

    /**
     * 响应点击事件
     */
    @Override
    public void onClick(View v) {
        // The icon is set from the old value before mChecked flips: an unchecked box becomes
        // selected and mChecked becomes true.
        mCheckBox.setSelected(!mChecked);
        mChecked = !mChecked;
        // The listener is only weakly held, so if nothing else references it, it can be collected;
        // the click then toggles without any callback.
        if (null != mListener && null != mListener.get()) {
            mListener.get().onMyCheckBoxClick(this);
        }
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    private int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    private int sp2px(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public void setOnMyCheckBoxClickListener(OnMyCheckBoxClickListener listener) {
        // Only the latest listener is kept; passing null leaves a reference whose get returns
        // null, which onClick skips.
        mListener = new WeakReference<>(listener);
    }

    /**
     * 设置选中状态
     *
     */
    public void setChecked(boolean checked) {
        mCheckBox.setSelected(checked);
        mChecked = checked;
    }

    public boolean isChecked() {
        // Reads the state back from the icon, so mChecked matches whatever selected state the icon
        // has now.
        mChecked = mCheckBox.isSelected();
        return mChecked;
    }

    public String getmText() {
        return mText;
    }

    public interface OnMyCheckBoxClickListener {
        void onMyCheckBoxClick(View v);
    }
}
