/*
 * Binds the four agreement TextViews to the activity's fields and routes clicks on each to the
 * activity's single onViewClicked handler. Each view is found once and cast to TextView. It is
 * then stored both in the activity and in a private field of this binding, and given a
 * DebouncingOnClickListener. The private copies let unbind detach the listeners after the
 * activity's fields have been nulled. unbind clears the target before anything else, so a second
 * call throws IllegalStateException.
 */
package com.dorlevel.futc.homework.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class MainAgreementActivity_ViewBinding implements Unbinder {
  private MainAgreementActivity target;

  private View view2131296741;

  private View view2131296740;

  private View view2131296739;

  private View view2131296731;

  @UiThread
  public MainAgreementActivity_ViewBinding(MainAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainAgreementActivity_ViewBinding(final MainAgreementActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source. The description names both the field and the click
    // method for that error.
    view = Utils.findRequiredView(source, R.id.tev_serviceagreement, "field 'tevServiceagreement' and method 'onViewClicked'");
    target.tevServiceagreement = Utils.castView(view, R.id.tev_serviceagreement, "field 'tevServiceagreement'", TextView.class);
    view2131296741 = view;
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tev_privacyagreement, "field 'tevPrivacyagreement' and method 'onViewClicked'");
    target.tevPrivacyagreement = Utils.castView(view, R.id.tev_privacyagreement, "field 'tevPrivacyagreement'", TextView.class);
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tev_noagree, "field 'tevNoagree' and method 'onViewClicked'");
    target.tevNoagree = Utils.castView(view, R.id.tev_noagree, "field 'tevNoagree'", TextView.class);
    view2131296739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tev_agree, "field 'tevAgree' and method 'onViewClicked'");
    target.tevAgree = Utils.castView(view, R.id.tev_agree, "field 'tevAgree'", TextView.class);
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tevServiceagreement = null;
    target.tevPrivacyagreement = null;
    target.tevNoagree = null;
    target.tevAgree = null;

    // Listeners are removed through the saved references, because the activity's own fields were
    // already set to null above.
    view2131296741.setOnClickListener(null);
    view2131296741 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296739.setOnClickListener(null);
    view2131296739 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
  }
}
