/*
 * Looks up the agreement WebView by id and assigns it to the activity's field, then clears that
 * field on unbind. The one-argument constructor searches the activity's whole decor view. unbind
 * nulls the stored target first, so a second call throws IllegalStateException.
 */
package com.dorlevel.futc.homework.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class AgreementDataActivity_ViewBinding implements Unbinder {
  private AgreementDataActivity target;

  @UiThread
  public AgreementDataActivity_ViewBinding(AgreementDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementDataActivity_ViewBinding(AgreementDataActivity target, View source) {
    this.target = target;

    // Throws if the id is not found in source or the view is not a WebView. The description string
    // names the field in that error.
    target.webAgreeContent = Utils.findRequiredViewAsType(source, R.id.web_agree_content, "field 'webAgreeContent'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementDataActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webAgreeContent = null;
  }
}
