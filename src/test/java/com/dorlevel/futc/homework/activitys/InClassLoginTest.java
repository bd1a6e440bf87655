/*
 * Checks the in-class login through two entry points: the login screen's in-class button, and the
 * home's popup menu entry, which must work again after a failed try. Both paths finish in
 * connectAndWaitForClassHome. It keeps running NetService until the shared connection flag is set,
 * then moves the main looper past the delayed step and waits for InterActivty to start. The
 * controllers are kept in fields so tearDown can stop services and destroy the screens after each
 * test, whatever its outcome.
 */
package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** In-class login: HTTP login, NetService connects to the classroom PC, 001 is sent, 002 opens InterActivty. */
@RunWith(RobolectricTestRunner.class)
public class InClassLoginTest {
    /**
     * Set by login(); tearDown destroys it only when the login has finished it.
     */
    private ActivityController<LoginA> loginScreen;
    /**
     * Set only by the home-menu test and null in the other one.
     */
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        Servers.stopServices();
        // as Android does: LoginA, finished by the login, is destroyed (which ends its login timeout); so is the home
        if (loginScreen != null && loginScreen.get().isFinishing()) {
            loginScreen.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    private LoginA login(String user, String pw) {
        // Each call builds a fresh LoginA and replaces the field, so only the latest login screen
        // is torn down.
        loginScreen = Robolectric.buildActivity(LoginA.class).setup();
        LoginA a = loginScreen.get();
        ((EditText) a.findViewById(R.id.ed_username)).setText(user);
        // the login buttons ignore a tap within 1 s of the last one, and Robolectric restarts its clock per test
        ReflectionHelpers.setStaticField(com.dorlevel.futc.homework.uitl.ActivityUtils.class, "lastClickTime", 0L);
        ((EditText) a.findViewById(R.id.ed_pass)).setText(pw);
        // No button is tapped here; each test chooses which login button to use.
        return a;
    }

    /** Runs the app's NetService once connected, lets the 5 s delay pass, and waits for InterActivty. */
    private static void connectAndWaitForClassHome(final Application app) {
        // The service is run again on every check until the shared connection flag becomes true,
        // for up to 15 s.
        Servers.waitFor(() -> {
            Servers.runService(NetService.class);
            return ShareData.getShareBooleanData("connection_status");
        }, 15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A one-element array lets the lambda pass out the intent it polled. Each poll consumes
        // one started activity, so starts of other classes are skipped over.
        final Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && InterActivty.class.getName().equals(next[0].getComponent().getClassName()), 8000);
    }

    @Test
    public void inClassButtonOnTheLoginScreen() {
        Servers.get();
        Application app = RuntimeEnvironment.getApplication();
        LoginA a = login("s02", "hm2024");
        // Cleared first so the assertion below proves that this login set it.
        Const.logined = false;
        a.findViewById(R.id.btn_up).performClick();
        connectAndWaitForClassHome(app);
        assertTrue(Const.logined);
        assertTrue(Servers.get().pc.received.toString().contains("s02:001{\"accounts\":\"s02\""));
        // The saved socket host must be the loopback address.
        assertEquals("127.0.0.1", ShareData.getShareStringData("socket_host"));
    }

    @Test
    public void inClassModeFromTheHomeMenuCanBeRetriedAfterAFailure() {
        Servers.get();
        Application app = RuntimeEnvironment.getApplication();
        // An after-class login with the plain button, waited on until MainActivity starts, comes
        // first. The home is then built fresh with an empty intent.
        login("s03", "wt2024").findViewById(R.id.btn).performClick();
        Servers.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent() != null
                    && MainActivity.class.getName().equals(i.getComponent().getClassName());
        }, 10000);
        Servers.onWifi();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Servers.waitFor(() -> {
            Servers.runService(NetService.class);
            return ShareData.getShareBooleanData("connection_status");
        }, 15000);
        // The menu is read from a private field by reflection, so its entry can be tapped without
        // opening the menu.
        PopupWindow menu = ReflectionHelpers.getField(main, "credentials3dialog");

        // first try: the classroom PC answers something else before 002
        menu.getContentView().findViewById(R.id.lilay_attendclass).performClick();
        // A started service shows that the menu tap began the login.
        Servers.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10000);
        // The broadcast carries reply code 037 rather than 002, so the app must report the
        // in-class login as failed.
        app.sendBroadcast(new Intent("action_activity_receive_message")
                .putExtra("intent_name_receive_code", "037").putExtra("intent_name_receive_json", "{\"result\":1}"));
        // Idling runs the receiver on the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("课上模式登陆失败", ShadowToast.getTextOfLatestToast());

        // second try from the same menu reaches the in-class home
        menu.getContentView().findViewById(R.id.lilay_attendclass).performClick();
        // The same menu entry must start the login again after the failure.
        Servers.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10000);
        connectAndWaitForClassHome(app);
        assertTrue(Const.logined);
    }
}
