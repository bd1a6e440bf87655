/*
 * Progress dialog built only through createDialog, which applies a dedicated style and layout,
 * centres the window and stores the new dialog in a static field. setMessage writes into the
 * loading text of that stored dialog, so it acts on the dialog most recently created.
 */
package com.dorlevel.futc.homework.uitl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;

/**
 * 自定义 进度对话框
 */

public class CustomProgressDialog extends Dialog {
    /**
     * Shared by all instances; each createDialog call overwrites it.
     */
    private static CustomProgressDialog customProgressDialog = null;

    private CustomProgressDialog(Context context, int theme) {
        super(context,theme);

    }
    
    /** 
     * 创建一个自定义进度对话框
     * 
     * @param context 
     * @return 创建的进度框对象
     */ 
    public static CustomProgressDialog createDialog(Context context){
        customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.myprogress1);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        
        return customProgressDialog;
    } 
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        
        if (customProgressDialog == null){
            return;
        }
        
    }
 
    /**
     * 
     * 设置加载框提示加载的信息
     */ 
    public CustomProgressDialog setMessage(String strMessage){
        // Looks up the text view on the static dialog rather than on this. The text is skipped if
        // the layout lacks that id, and the stored dialog is returned for chaining.
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
        
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }
}
