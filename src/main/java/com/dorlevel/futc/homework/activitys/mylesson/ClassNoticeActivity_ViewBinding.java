/*
 * Binds the reyNotice field of ClassNoticeActivity to the RecyclerView with id rey_notice in a
 * root view, which defaults to the window's decor view. unbind clears the field and throws
 * IllegalStateException if it is called a second time.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class ClassNoticeActivity_ViewBinding implements Unbinder {
  private ClassNoticeActivity target;

  @UiThread
  public ClassNoticeActivity_ViewBinding(ClassNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClassNoticeActivity_ViewBinding(ClassNoticeActivity target, View source) {
    this.target = target;

    // A missing view or one of the wrong type fails here with the quoted field description.
    target.reyNotice = Utils.findRequiredViewAsType(source, R.id.rey_notice, "field 'reyNotice'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reyNotice = null;
  }
}
