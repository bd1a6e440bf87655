/*
 * Callbacks that MyDialog routes its button clicks to; which one its shared button fires depends
 * on the dialog's state.
 */
package com.dorlevel.futc.homework.uitl.dialog;

import android.content.DialogInterface;

/**
 * 有三个按钮时 点击事件监听（取消/提交/结束）
 */

public interface DialogOnClickListener {
	public void cancel(DialogInterface dialog);
	
	public void submit(DialogInterface dialog);
	
	public void end(DialogInterface dialog);//结束按钮监听
	
	public void end1(DialogInterface dialog);
	
}
