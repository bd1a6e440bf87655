/*
 * Wires the annotated fields of ClassDynamicsContent_Activity to views found by id in a root view,
 * which defaults to the window's decor view. The back icon and the sign button also get debouncing
 * click listeners that forward to onViewClicked. Their views are kept in fields so that unbind can
 * remove those listeners. unbind nulls every bound field and may run only once.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class ClassDynamicsContent_Activity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ClassDynamicsContent_Activity target;

  private View backView;
  private View qsView;

  @UiThread
  public ClassDynamicsContent_Activity_ViewBinding(ClassDynamicsContent_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClassDynamicsContent_Activity_ViewBinding(final ClassDynamicsContent_Activity target, View source) {
    this.target = target;

    View view;
    // The quoted description appears in the error raised when the id is missing from the root or
    // the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.imgvi_back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.imgvi_back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener guards against repeated clicks in quick succession before forwarding
    // the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvi = Utils.findRequiredViewAsType(source, R.id.tvi_top, "field 'tvi'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_noti_content, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.but_noti_qs, "field 'but_qs' and method 'onViewClicked'");
    target.but_qs = Utils.castView(view, R.id.but_noti_qs, "field 'but_qs'", Button.class);
    qsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.noticetitle = Utils.findRequiredViewAsType(source, R.id.tvi_noticetitle, "field 'noticetitle'", TextView.class);
    target.noticedate = Utils.findRequiredViewAsType(source, R.id.tvi_noticedate, "field 'noticedate'", TextView.class);
    target.noticeimgrey = Utils.findRequiredViewAsType(source, R.id.rey_noticeimg, "field 'noticeimgrey'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassDynamicsContent_Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind fail at the check above, which
    // throws IllegalStateException.
    this.target = null;

    target.back = null;
    target.tvi = null;
    target.webView = null;
    target.but_qs = null;
    target.noticetitle = null;
    target.noticedate = null;
    target.noticeimgrey = null;

    // Removing the listeners drops their references to the activity.
    backView.setOnClickListener(null);
    backView = null;
    qsView.setOnClickListener(null);
    qsView = null;
  }
}
