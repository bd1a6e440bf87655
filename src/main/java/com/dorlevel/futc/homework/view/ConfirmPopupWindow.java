/*
 * Full-screen confirmation popup with a title, a hint text, a cancel-style button, and optionally
 * a submit button, a close X and a minute count. Each constructor stores its subset of options and
 * then calls init. init inflates confirm_dialog, applies the options and wires one click handler
 * type to the buttons, the close icon and the background layout. Button presses go to a
 * ClickListenerInterface that must be supplied through setClicklistener before the user taps.
 * isShowCloseBut works because every constructor runs init, which sets closeDialog.
 */
package com.dorlevel.futc.homework.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.CommonUtil;

public class ConfirmPopupWindow extends PopupWindow {

    private Activity context;//上下文实例
    private String title;//标题
    private String content;//提示的内容
    private String cacelButtonText;//左按钮的文字
    private String time;//时间（分钟）
    ImageView closeDialog;//对话框右上角的X

    private ConfirmPopupWindow.ClickListenerInterface clickListenerInterface;
    /**
     * bo and change default to false, so constructors that omit them leave the submit button
     * hidden and the labels and colors as the layout defines them.
     */
    private Boolean bo=false;//是否显示提交按钮
    private Boolean type=true;//是否需要显示右上角关闭X
    Boolean change =false;//为true时左按钮文字改为黑色，提交按钮文字改为“取消”

    public interface ClickListenerInterface {
        public void doCancel();

        public void doConfirm();

        public void doSubmit();

    }

    /**
     * This only hides the X; passing true stores the flag but does not make a hidden X visible
     * again.
     */
    public void isShowCloseBut(Boolean type){
        this.type=type;
        if(!type){
            closeDialog.setVisibility(View.INVISIBLE);
        }
    }

    public ConfirmPopupWindow(Activity context, String title, String content, String cacelButtonText) {
        super();
        this.context = context;
        this.title = title;
        this.content = content;
        this.cacelButtonText = cacelButtonText;
        init();
    }

    public ConfirmPopupWindow(Activity context, String title, String content, String cacelButtonText,Boolean bo) {
        super();
        this.context = context;
        this.title = title;
        this.content = content;
        this.cacelButtonText = cacelButtonText;
        this.bo=bo;
        init();
    }

    public ConfirmPopupWindow(Activity context, String title, String content, String cacelButtonText,Boolean bo,Boolean change) {
        super();
        this.context = context;
        this.title = title;
        this.content = content;
        this.cacelButtonText = cacelButtonText;
        this.bo=bo;
        this.change=change;
        init();
    }

    public ConfirmPopupWindow(Activity context, String title, String content, String cacelButtonText,String time) {
        super();
        this.context = context;
        this.title = title;
        this.content = content;
        this.cacelButtonText = cacelButtonText;
        this.time=time;
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.confirm_dialog, null);

        setContentView(view);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setBackgroundDrawable(new ColorDrawable());
        // The popup is matched to the parent and is neither focusable nor outside-touchable, so
        // outside taps and the back key do not close it; callers decide when to dismiss.
        this.setFocusable(false);
        this.setOutsideTouchable(false);

        this.setOnDismissListener(new poponDismissListener());

        TextView tv_title = view.findViewById(R.id.title);
        TextView tv_hint = view.findViewById(R.id.hint_tvi);
        TextView tv_time = view.findViewById(R.id.time_tvi);
        Button cancel = view.findViewById(R.id.cancel);
        Button submit = view.findViewById(R.id.submit_but);
        closeDialog = view.findViewById(R.id.closedialog_iv);
        LinearLayout linLayout = view.findViewById(R.id.linlay);
        tv_title.setText(title);
        tv_hint.setText(content);
        // A null or empty time leaves the time text as the layout defines it; otherwise a time of
        // "30" shows as 30 followed by the minute string.
        if (!"".equals(time) && time != null) {
            tv_time.setText(time + CommonUtil.getStr(context, R.string.minute));
        }

        if(bo){
            submit.setVisibility(View.VISIBLE);
        }
        // This runs before the cancel text is set. change therefore alters the cancel color and
        // the submit label, while the cancel label always comes from cacelButtonText.
        if(change){
            cancel.setTextColor(context.getResources().getColor(R.color.black));
            submit.setText("取消");
        }
        cancel.setText(cacelButtonText);
        submit.setOnClickListener(new clickListener());
        closeDialog.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());
        // The background layout gets a listener that ignores its clicks, so taps there are
        // consumed instead of passing through.
        linLayout.setOnClickListener(new clickListener());
    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The button with id cancel reports doConfirm, the close X reports doCancel and the
            // submit button reports doSubmit.
            if (id == R.id.cancel) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.closedialog_iv) {
                clickListenerInterface.doCancel();
            } else if (id == R.id.submit_but) {
                clickListenerInterface.doSubmit();
            }
            // 点击R.id.linlay时不做处理
        }
    }

    /**
     * 设置按钮监听
     *
     */
    public void setClicklistener(ConfirmPopupWindow.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {

        }
    }
}
