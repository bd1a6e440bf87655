/*
 * Connects SelectClassActivity to its layout in the way ButterKnife does: the constructor looks up
 * the grid, the label and both buttons, stores them in the activity's fields, and routes clicks on
 * both buttons to the activity's single onClick. unbind reverses every step and may run only once
 * per binding.
 */
package com.dorlevel.futc.homework.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlevel.futc.homework.R;

public class SelectClassActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks a binding that has already been released.
     */
    private SelectClassActivity target;

    /**
     * The clicked views are kept here so that unbind can remove their listeners after the
     * activity's fields are cleared.
     */
    private View tureClickView;
    private View ivCancelClickView;

    @UiThread
    public SelectClassActivity_ViewBinding(SelectClassActivity target) {
        // With no explicit source view, the window's decor view is searched, so the layout must be
        // set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectClassActivity_ViewBinding(final SelectClassActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the id is absent or of
        // another type.
        target.gvClasslist = Utils.findRequiredViewAsType(source, R.id.gv_classlist, "field 'gvClasslist'", GridView.class);
        target.tevSetclassname = Utils.findRequiredViewAsType(source, R.id.tev_setclassname, "field 'tevSetclassname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ture, "field 'ture' and method 'onClick'");
        target.ture = Utils.castView(view, R.id.ture, "field 'ture'", Button.class);
        tureClickView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so one tap on confirm sends at
        // most one result.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivCancel, "field 'ivCancel' and method 'onClick'");
        target.ivCancel = Utils.castView(view, R.id.ivCancel, "field 'ivCancel'", ImageView.class);
        ivCancelClickView = view;
        // Both buttons go to the same onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectClassActivity target = this.target;
        // A second unbind throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvClasslist = null;
        target.tevSetclassname = null;
        target.ture = null;
        target.ivCancel = null;

        // Listeners are removed so the released views no longer hold a reference to the activity.
        tureClickView.setOnClickListener(null);
        tureClickView = null;
        ivCancelClickView.setOnClickListener(null);
        ivCancelClickView = null;
    }
}
