/*
 * A Robolectric test that launches the login activity with Wi-Fi as the active network and prints
 * every visible TextView in its view tree. If the account system property is set, it fills in the
 * username and password fields and clicks the button. It then waits up to 15 s of real time for an
 * activity start with a component, builds that activity from the intent and prints it too.
 */
package com.dorlevel.futc.homework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.futc.homework.activitys.LoginA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (the real BMapApiDemoApp and the launcher LoginA) in Robolectric against the running stand-ins
 * and prints what is on screen. With -Daccount=.. -Dpassword=.. it logs in after class and prints the next screen.
 * Not part of the test run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Servers.onWifi();
        Activity login = Robolectric.buildActivity(LoginA.class).setup().get();
        print(login);
        String account = System.getProperty("account");
        // Without an account, the run ends after printing the login screen.
        if (account == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.ed_username)).setText(account);
        ((EditText) login.findViewById(R.id.ed_pass)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn).performClick();
        final Intent[] next = new Intent[1];
        // waitFor keeps idling the main looper so the login's callbacks can run. The array carries
        // the intent out of the lambda, and starts without a component are consumed and passed
        // over.
        Servers.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null, 15000);
        Activity home = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
        Servers.waitFor(() -> true, 3000);
        print(home);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component's class name is loaded by reflection; the unchecked cast assumes an
            // Activity subclass.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // isShown is false if this view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Empty text prints the hint in parentheses, which shows as "(null)" when no hint is
            // set either.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
