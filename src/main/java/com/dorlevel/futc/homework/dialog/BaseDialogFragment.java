/*
 * Builds the dialog for a support-library DialogFragment from either a shared two-button layout or
 * a subclass layout, chosen by mIsDeault when onCreateDialog runs. In the shared case it binds the
 * title, cancel and confirm text views and sends both button taps to onClick. It also offers text
 * setters that touch those views only while the flag is true. onClick forwards a tap to the
 * OnDialogClickListener and then dismisses the AlertDialog kept in mShow. Subclasses supply
 * getLayoutId and may override initViews and initEvtents to set up their own layout.
 */
package com.dorlevel.futc.homework.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

public abstract class BaseDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    //需要监听点击操作
    protected OnDialogClickListener mOnDialogClickListener;
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.mOnDialogClickListener = onDialogClickListener;
    }

    protected OnDialogTextListener mOnDialogTextListener;
    public void setOnDialogTextListener(OnDialogTextListener onDialogTextListener){
        this.mOnDialogTextListener=onDialogTextListener;
    }

    //设置是否是默认的
    protected boolean mIsDeault=true;

    /**
     * 布局
     */
    protected abstract  int getLayoutId();


    /**
     * Dialog初始化 设置显示和样式
     * @param savedInstanceState        保存数据
     * */
    protected AlertDialog mShow;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default branch inflates common_dialog_fragment, the other inflates getLayoutId(). The
        // flag also picks which init hooks run.
        if(mIsDeault){//默认的布局
            View layoutDefault = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog_fragment, null);
            //View的提取
            initDefaultViews(layoutDefault);
            //事件初始化
            initDefaultEvents();
            // commSet installs this same inflated view as the window content, so the views must
            // already be bound before it runs.
            commSet(layoutDefault);
        }else {//由子类初始化
            View layoutView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
            //View的提取
            initViews(layoutView);
            //事件初始化
            initEvtents();
            commSet(layoutView);
        }
        // mShow was built and already shown inside commSet; this instance is what the fragment
        // hands back as its dialog.
        return mShow;
    }
    //Dialog基本公共属性
    private void commSet(View layout) {
        //弹出对话框
        mShow = new AlertDialog.Builder(getActivity()).show();
        //使用window.setContentView,替换整个对话框窗口的布局
        mShow.getWindow().setContentView(layout);
        //设置对话框的宽高
        int height=getActivity().getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
        // The local named height holds the display width. The dialog is four fifths of it,
        // dividing first: a 1080-pixel screen gives 1080/5*4 = 864 pixels, and the height wraps
        // the content.
        mShow.getWindow().setLayout(height/5*4,WindowManager.LayoutParams.WRAP_CONTENT);//设置大小
        mShow.getWindow().setGravity(Gravity.CENTER);//设置位置
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the replaced layout bring up the soft
        // keyboard.
        mShow.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    //子类点击事件初始化
    protected void initEvtents() {

    }

    //子View的初始化
    protected void initViews(View view) {

    }

    private TextView mTitle;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    //初始化默认公共View控件
    private void initDefaultViews(View layout) {
        mTitle = (TextView) layout.findViewById(R.id.tv_comm_dialog_title);
        mCancelBtn = (TextView) layout.findViewById(R.id.tv_comm_dialog_cancel);
        mConfirmBtn = (TextView) layout.findViewById(R.id.tv_comm_dialog_confirm);
    }
    //公共点击事件初始化
    private void initDefaultEvents() {
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    //按钮类型 默认为true  true为两个选项  false为一个选择
    protected boolean mButType=true;
    /**
     * This only ever hides the cancel button, and passing true leaves it as it is. mCancelBtn is
     * bound in onCreateDialog, so call this after that has run.
     */
    public void setButType(Boolean butType) {
        if(!butType){//隐藏
            mCancelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * This setter and the two below do nothing when mIsDeault is false. With the flag true, they
     * need the views bound by onCreateDialog.
     */
    public void setTitle(String title){
        if(mIsDeault){
            mTitle.setText(title);
        }
    }

    public void setConfirmStr(String cOnfirm){
        if(mIsDeault){
            mConfirmBtn.setText(cOnfirm);
        }
    }

    public void setCancalStr(String cAncal){
        if(mIsDeault){
            mCancelBtn.setText(cAncal);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two shared buttons are ignored. Dismissal happens only when a
        // listener is set, so with none the dialog stays open.
        switch (view.getId()) {
            case R.id.tv_comm_dialog_cancel:
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onCancel();
                    mShow.dismiss();
                }
                break;
            case R.id.tv_comm_dialog_confirm:
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onConfirm();
                    mShow.dismiss();
                }
                break;
        }
    }

    //点击监听器
    public interface OnDialogClickListener {
        void onConfirm();
        void onCancel();
    }

    //文本输入监听器
    public interface OnDialogTextListener{
        void onGetTextOk(String context);
        void onGetTextError(String errorInfo);
    }
    }
