/*
 * Binds MypcA's old, new and confirm password fields and its confirm button from a view tree, and
 * routes button clicks to MypcA.onClick. unbind reverses this by clearing the fields and the
 * listener, and it can be called only once.
 */
package com.dorlevel.futc.homework.activitys.mypc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class MypcA_ViewBinding implements Unbinder {
	private MypcA target;
	private View butConfirmView;

	@UiThread
	public MypcA_ViewBinding(MypcA target) {
		// With only the activity given, its window's decor view is used as the root for the view
		// lookups.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MypcA_ViewBinding(final MypcA target, View source) {
		this.target = target;

		target.edtOldPwd = Utils.findRequiredViewAsType(source, R.id.edt_chpass_oldpass, "field 'edtOldPwd'", EditText.class);
		target.edtNewPwd = Utils.findRequiredViewAsType(source, R.id.edt_chpass_newpass, "field 'edtNewPwd'", EditText.class);
		target.edtConfirmNewPwd = Utils.findRequiredViewAsType(source, R.id.edt_chpass_confirmnewpass,
				"field 'edtConfirmNewPwd'", EditText.class);
		View view;
		view = Utils.findRequiredView(source, R.id.but_confirm, "field 'butConfirm' and method 'onClick'");
		target.butConfirm = Utils.castView(view, R.id.but_confirm, "field 'butConfirm'", Button.class);
		butConfirmView = view;
		// A debouncing listener drops repeated clicks that arrive too quickly, so onClick is not
		// run twice in a row.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		MypcA target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.edtOldPwd = null;
		target.edtNewPwd = null;
		target.edtConfirmNewPwd = null;
		target.butConfirm = null;

		// The listener is removed so the button no longer keeps a reference to the unbound target.
		butConfirmView.setOnClickListener(null);
		butConfirmView = null;
	}
}
