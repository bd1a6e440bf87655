/*
 * A popup menu that shows the popup_menu layout at its content size and sets one label by school
 * type. It hands the id of whichever entry was tapped to a callback and then closes.
 */
package com.dorlevel.futc.homework.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;

public class PopupMenu extends PopupWindow implements View.OnClickListener {
    private View popup;

    private Activity context;
    // 主页按钮回调
    CSSGetMenuOnClick css;

    /**
     * onClick calls the callback without a null check, so a non-null one must be passed here.
     */
    public PopupMenu(Activity context, CSSGetMenuOnClick css) {
        super(context);
        this.css = css;
        this.context = context;
        popup = LayoutInflater.from(context).inflate(
                R.layout.popup_menu, null, false);
        setContentView(popup);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // The background, together with focusable and outside-touchable, lets a tap outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // All ten entries share this listener, so the callback has to tell them apart by view id.
        popup.findViewById(R.id.lilay_attendclass).setOnClickListener(this);
        popup.findViewById(R.id.mylesson).setOnClickListener(this);
        popup.findViewById(R.id.video_classroom).setOnClickListener(this);
        popup.findViewById(R.id.lilay_chineseeducation).setOnClickListener(this);
        popup.findViewById(R.id.mytest).setOnClickListener(this);
        popup.findViewById(R.id.practice_self).setOnClickListener(this);
        popup.findViewById(R.id.expand).setOnClickListener(this);
        popup.findViewById(R.id.lay_xqanalysis).setOnClickListener(this);
        popup.findViewById(R.id.lay_personal).setOnClickListener(this);
        popup.findViewById(R.id.lay_classnoti).setOnClickListener(this);
        // The label keeps its layout text when Const.schooltype is anything other than 1, 2 or 3.
        TextView t = (TextView) popup.findViewById(R.id.text);
        //根据不用类型的学校，设置不同的文字
        switch (Const.schooltype) {
            case 1:
                t.setText(R.string.practice_self1);
                break;
            case 2:
                t.setText(R.string.practice_self2);
                break;
            case 3:
                t.setText(R.string.practice_self3);
                break;
        }

    }

    /**
     * 监听处理点击事件
     */
    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the receiver acts on the id while the popup is
        // still showing; if it throws, the popup stays open.
        css.menuOnClick(v.getId());
        dismiss();
    }

    /**
     * 回调主接口
     */
    public interface CSSGetMenuOnClick {
        public void menuOnClick(int id);
    }

}
