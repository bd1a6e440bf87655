/*
 * Callback that passes a clicked item of type T and a request code.
 */
package com.dorlevel.futc.homework.activitys.wrong;

public interface OnItemClickListener<T> {

    public void onItemClick(T t, int requestCode);

}
