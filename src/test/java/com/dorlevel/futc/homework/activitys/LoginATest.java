/*
 * Tests the login screen against the test school server and also provides helpers that the other
 * activity tests import. submit fills the form and taps login after a pause longer than the
 * screen's one-second tap guard. login wraps submit on a fresh LoginA, and next drains started
 * activities until the wanted class appears, so home can build MainActivity from that intent.
 * setUp resets the shared servers and reports Wi-Fi before every test. The tests cover field
 * checks, server refusals, retries against an unreachable server, saved and offline logins,
 * password changes and class choice.
 */
package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.nostra13.universalimageloader.core.ImageLoader;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LoginATest {

    @Before
    public void setUp() {
        Servers.get();
        // get() comes before reset() so there are servers to reset; onWifi then gives each test a
        // network connection.
        Servers.reset();
        Servers.onWifi();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        // The application object and its start-up work (image loader ready, .nomedia in the cache)
        // are checked before any activity runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BMapApiDemoApp);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(new File(FileUtil.CACHE, ".nomedia").exists());
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        for (int id : new int[]{R.id.ed_username, R.id.ed_pass, R.id.btn, R.id.btn_up}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void loginAfterClassOpensHomeWithNameClassAndSubjects() {
        // The password is not remembered, so afterwards the account is saved but the saved
        // password is empty.
        MainActivity m = home(login("s02", "hm2024", false));
        assertEquals("韩梅梅", text(m, R.id.user_name));
        assertEquals("七年级1班", text(m, R.id.class_name));
        final GridView grid = (GridView) m.findViewById(R.id.gv_subjectlist);
        // Subjects load after the screen is shown, hence the wait for three entries.
        Servers.waitFor(() -> grid.getAdapter().getCount() == 3, 10000);
        assertEquals("s02", ShareData.getShareStringData("accounts"));
        assertEquals("", ShareData.getShareStringData("pwd"));
    }

    @Test
    public void loginRefusedWithTheAppsOrTheServersMessage() {
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        // Empty fields are caught on the screen, so these two toasts appear at once.
        submit(a, "", "hm2024");
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        submit(a, "s02", "");
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts lets each following check tell a new toast from the previous one.
        ShadowToast.reset();
        submit(a, "s02", "hm20");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast()); // at once: no request made
        ShadowToast.reset();
        submit(a, "s02", "wrong-pw");
        // Right after the tap there is no toast yet: this refusal comes back from the server
        // later.
        assertEquals(0, ShadowToast.shownToastCount());
        Servers.waitFor(() -> ShadowToast.shownToastCount() > 0, 10000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submit(a, "nobody", "hm2024");
        Servers.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The screen stays open after every refusal.
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreachableServerIsRetriedThenReportedAsTimeout() {
        // Both addresses are static, so they are saved here and restored in finally for later
        // tests.
        String def = Const.DEFAULT_IP, alt = Const.WEB_URL1;
        // Nothing listens on port 1 of the loopback address, so every connection attempt fails.
        Const.DEFAULT_IP = Const.WEB_URL1 = "http://127.0.0.1:1/";
        try {
            LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
            submit(a, "s02", "hm2024");
            Servers.waitFor(() -> "登录失败，原因：连接超时，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()), 20000);
            // After the timeout toast, the stored num must be 3.
            assertEquals(3, ShareData.getShareIntData("num"));
            assertFalse(a.isFinishing());
        } finally {
            Const.DEFAULT_IP = def;
            Const.WEB_URL1 = alt;
        }
    }

    @Test
    public void savedLoginStartsHomeByItselfOnlyWithRememberedPassword() {
        login("s03", "wt2024", false);
        // Without a remembered password, a new launch starts no activity of its own.
        assertNull(startAgain());

        login("s02", "hm2024", true);
        // Cleared so the next assertion proves the automatic login set the name again.
        Const.username = "";
        assertEquals(MainActivity.class.getName(), startAgain().getComponent().getClassName());
        assertEquals("韩梅梅", Const.username);
    }

    @Test
    public void afterQuitTheRememberedFormLogsInOfflineFromTheLocalCopy() {
        // A remembered login, so the form must be refilled after quitting.
        ActivityController<MainActivity> c = homeController(login("s02", "hm2024", true));
        final GridView online = (GridView) c.get().findViewById(R.id.gv_subjectlist);
        Servers.waitFor(() -> online.getAdapter().getCount() == 3, 10000);
        // The iv tap opens the quit confirmation dialog.
        c.get().findViewById(R.id.iv).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("确认要退出智慧教室吗", ((TextView) quit.findViewById(R.id.tv)).getText().toString());
        quit.findViewById(R.id.submit).performClick();
        assertTrue(c.get().isFinishing());
        // The home is destroyed after it finishes; then the LoginA it started is looked for.
        c.pause().stop().destroy();
        assertEquals(LoginA.class.getName(), next(c.get(), LoginA.class).getComponent().getClassName());
        // Quitting leaves the saved roleid empty.
        assertEquals("", ShareData.getShareStringData("roleid"));

        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        assertEquals("s02", ((EditText) a.findViewById(R.id.ed_username)).getText().toString());
        assertEquals("hm2024", ((EditText) a.findViewById(R.id.ed_pass)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb)).isChecked());

        // With no active network the same submit takes the offline path, which checks the local
        // record of earlier logins.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(a, "s03", "wt2024");
        assertEquals("无网络环境，离线登录失败，原因：该帐号无成功登录记录！", ShadowToast.getTextOfLatestToast());
        submit(a, "s02", "hm2025");
        assertEquals("无网络环境，离线登录失败，原因：用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        // Cleared so the offline success must set the user name again.
        Const.username = "";
        submit(a, "s02", "hm2024");
        assertEquals("无网络环境，离线登录成功！", ShadowToast.getTextOfLatestToast());
        MainActivity m = home(next(a, MainActivity.class));
        assertEquals("韩梅梅", text(m, R.id.user_name));
        // Three subjects are there at once, with no wait.
        assertEquals(3, ((GridView) m.findViewById(R.id.gv_subjectlist)).getAdapter().getCount());
    }

    /** After the password is changed on the school server and used once, offline only the new one logs in. */
    @Test
    public void offlineOnlyTheLastPasswordLogsIn() throws Exception {
        // This first login records wt2024 as the account's last successful password.
        login("s03", "wt2024", false);
        // The new password is used once online. finally then sets the server back, so later tests
        // still find wt2024 there, while the app's own record now holds wt2025.
        setPassword("s03", "wt2024", "wt2025");
        try {
            login("s03", "wt2025", false);
        } finally {
            setPassword("s03", "wt2025", "wt2024");
        }
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(a, "s03", "wt2024");
        assertEquals("无网络环境，离线登录失败，原因：用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        submit(a, "s03", "wt2025");
        assertEquals("无网络环境，离线登录成功！", ShadowToast.getTextOfLatestToast());
    }

    /** As a change made on the school's web site. */
    private static void setPassword(String account, String old, String now) throws Exception {
        // Calls the server's reset action with a plain GET, building the query by joining the
        // arguments.
        try (InputStream in = new URL(Const.WEB_URL + "mobile/mobileinterface/resetPassword.action?accounts=" + account
                + "&password=" + old + "&newpassword=" + now).openStream()) {
            // Success is judged by a quoted 200 anywhere in the response body.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"200\""));
        }
    }

    @Test
    public void chosenClassGoesWithTheLogin() {
        // The finally block runs the second choice even if the first assertion fails. With
        // savedShown true, it expects 七年级1班 to have been saved by the first choice.
        try {
            assertEquals("七年级1班", text(home(loginInClass("s03", "wt2024", "七年级1班", false)), R.id.class_name));
        } finally {
            assertEquals("七年级2班", text(home(loginInClass("s03", "wt2024", "七年级2班", true)), R.id.class_name));
        }
    }

    /** The 创新国际 build asks an account without a base class to choose one before home opens. */
    @Test
    public void baseClassChoiceShowsTheClasses() {
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        a.ShowSelectXZClass(); // as its login does when the answer has no baseClassName
        final GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_classlist);
        // The server must offer two classes.
        Servers.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000);
    }

    /** Picks the class on SelectClassActivity (opened from tev_set), then logs in; returns the intent for home. */
    private static Intent loginInClass(String account, String pw, String className, boolean savedShown) {
        // ButterKnife re-enables taps in the frame after one; a frame an earlier test left unrun would block them
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // A fresh LoginA with remember unchecked, so only the chosen class carries over.
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(false);
        ((EditText) a.findViewById(R.id.ed_username)).setText(account);
        // tev_set opens SelectClassActivity for the typed account.
        a.findViewById(R.id.tev_set).performClick();
        Intent pick = next(a, SelectClassActivity.class);
        assertEquals(account, pick.getStringExtra("username"));
        SelectClassActivity s = Robolectric.buildActivity(SelectClassActivity.class, pick).setup().get();
        final GridView grid = (GridView) s.findViewById(R.id.gv_classlist);
        Servers.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000);
        if (savedShown) { // the class saved at the last login of this account is shown; a tap is still needed
            assertEquals("七年级1班", text(s, R.id.tev_setclassname));
            // Confirming before any new pick must only give the hint toast.
            s.findViewById(R.id.ture).performClick();
            assertEquals(s.getString(R.string.selectclass_hint), ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper(); // ButterKnife takes one tap per frame
        }
        // Each of the two rows is built through the adapter, and the row whose text matches is
        // tapped. A name that matches neither row taps nothing.
        for (int i = 0; i < 2; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (className.equals(((TextView) row.findViewById(R.id.tev_classname)).getText().toString())) {
                row.findViewById(R.id.tev_classname).performClick();
            }
        }
        s.findViewById(R.id.ture).performClick();
        // Idling lets the confirm tap finish the screen.
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
        // The chosen class is handed back to LoginA by hand, which updates its current-class
        // label.
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("当前班级：" + className, text(a, R.id.tev_current_classname));
        submit(a, account, pw);
        // Waits for the home intent; the caller builds the home from it.
        return next(a, MainActivity.class);
    }

    /** Logs in after class on a fresh LoginA; returns the intent it starts. */
    public static Intent login(String account, String pw, boolean remember) {
        // A fresh LoginA on every call, so no state from an earlier screen is carried over.
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(remember);
        submit(a, account, pw);
        return next(a, MainActivity.class);
    }

    /** A new start of the app's launcher; returns the activity it goes on to by itself, or null. */
    private static Intent startAgain() {
        LoginA a = Robolectric.buildActivity(LoginA.class).setup().get();
        Intent i;
        // The empty loop body discards intents without a component. The first intent with a
        // component is returned, or null when none was started.
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) {
            // permission requests
        }
        return i;
    }

    static void submit(LoginA a, String account, String pw) {
        ((EditText) a.findViewById(R.id.ed_username)).setText(account);
        ((EditText) a.findViewById(R.id.ed_pass)).setText(pw);
        try {
            Thread.sleep(1100); // LoginA ignores a second tap within a second
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        a.findViewById(R.id.btn).performClick();
    }

    /** Waits until the activity starts cls (permission requests and the like are skipped). */
    static Intent next(final Activity a, final Class<?> cls) {
        // The one-element array holds the result for the lambda.
        final Intent[] found = new Intent[1];
        Servers.waitFor(() -> {
            Intent i;
            // Draining stops once a match is found, so later intents stay queued. Non-matching
            // intents before it are consumed.
            while (found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            // waitFor retries the drain until a match is found or 15 s pass.
            return found[0] != null;
        }, 15000);
        return found[0];
    }

    static ActivityController<MainActivity> homeController(Intent i) {
        // setup runs create, start and resume with the login's intent; callers that must destroy
        // the home keep the controller.
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    static MainActivity home(Intent i) {
        return homeController(i).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
