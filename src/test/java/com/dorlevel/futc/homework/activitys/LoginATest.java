package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginATest {

    @Test
    public void launcherShowsTheLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BMapApiDemoApp);
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        for (int id : new int[]{R.id.ed_username, R.id.ed_pass, R.id.btn, R.id.btn_up}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
    }
}
