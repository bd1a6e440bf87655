/*
 * A concrete dialog on the shared layout whose title and button texts travel as fragment arguments
 * packed by newInstance and are applied once the activity is created.
 */
package com.dorlevel.futc.homework.dialog;

import android.os.Bundle;
import android.view.View;

public class DialogFragment extends BaseDialogFragment implements View.OnClickListener{

    String title;
    String cancal;
    String confirm;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the bundle written by newInstance, read back under the same keys; without
        // arguments, getArguments returns null here.
        title=getArguments().getString("title");
        cancal=getArguments().getString("cancal");
        confirm=getArguments().getString("confirm");
        // By this point onCreateDialog has bound the default views, so the setters can write to
        // them.
        setTitle(title);
        setConfirmStr(confirm);
        setCancalStr(cancal);
    }

    /**
     * Dialog创建需要用这个传数据
     * @param title 标题
     * @param confirm 确认
     * @param cancal 取消
     */
    public static final DialogFragment newInstance(String title,String confirm,String cancal){
        DialogFragment fragment=new DialogFragment();
        Bundle data=new Bundle();
        data.putString("title",title);
        data.putString("confirm",confirm);
        data.putString("cancal",cancal);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Never inflated, since mIsDeault stays true in this class and only the shared layout is
        // used.
        return 0;
    }
}
