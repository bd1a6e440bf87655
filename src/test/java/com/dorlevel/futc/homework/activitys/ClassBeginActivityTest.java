/*
 * Drives one scenario from start to finish against the shared test servers. A student logs in
 * after class, and the classroom PC sends its class-begins message twice: first while
 * Keys.LOGINTYPE says the app is already in class, then while it says it is not. Only the second
 * send may start ClassBeginActivity. Its enter button is then tapped and its result is handed back
 * to the home, which logs in to the class. The test then checks the PC's received messages, the
 * course page and an FTP download. The finally block stops services and destroys the home even
 * when an assertion fails.
 */
package com.dorlevel.futc.homework.activitys;

import static com.dorlevel.futc.homework.activitys.LoginATest.homeController;
import static com.dorlevel.futc.homework.activitys.LoginATest.login;
import static com.dorlevel.futc.homework.activitys.LoginATest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.DatagramSocket;
import java.time.Duration;

/** The teacher's UDP "class begins" (200) opens the prompt that logs in to the class and enters the course. */
@RunWith(RobolectricTestRunner.class)
public class ClassBeginActivityTest {

    @Test
    public void classBeginsOpensThePromptOutsideClassOnlyAndEntersTheClassLoggedIn() throws Exception {
        // Obtains the shared test servers first, because the Wi-Fi setting and the login below
        // both use them.
        Servers.get();
        Servers.onWifi();
        DatagramSocket free = new DatagramSocket(0); // the listening port is a setting (Keys.LOGINSIGN)
        // Binding port 0 lets the system choose a free port. Closing the socket at once frees that
        // port for the app to bind, so the listener cannot collide with another one.
        Keys.LOGINSIGN = free.getLocalPort();
        free.close();
        ActivityController<MainActivity> c = homeController(login("s02", "hm2024", false));
        MainActivity m = c.get();
        Application app = RuntimeEnvironment.getApplication();
        try {
            Keys.LOGINTYPE = true; // already in class: no prompt
            Servers.get().pc.classBegins(2, 1);
            // Nothing should happen here, so there is no event to wait for; the test just gives
            // the message time to arrive before it inspects the started activities.
            Thread.sleep(800);
            Servers.waitFor(() -> true, 50);
            Intent i;
            // Drains every started activity. An intent naming ClassBeginActivity reaches
            // assertNull as non-null and fails the test. Every other intent, including one without
            // a component, maps to null.
            while ((i = shadowOf(m).getNextStartedActivity()) != null) {
                assertNull(i.getComponent() == null ? null : ClassBeginActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null);
            }
            Keys.LOGINTYPE = false;
            Servers.get().pc.classBegins(2, 1);
            // next skips unrelated starts and waits up to 15 s for the prompt.
            Intent prompt = next(m, ClassBeginActivity.class);
            assertEquals("1", prompt.getStringExtra("type"));
            // The prompt is built from the very intent the home started, so it sees the home's
            // extras.
            ClassBeginActivity b = Robolectric.buildActivity(ClassBeginActivity.class, prompt).setup().get();
            Servers.waitFor(() -> { // the home's NetService connects to the classroom PC
                Servers.runService(NetService.class);
                return ShareData.getShareBooleanData("connection_status");
            }, 15000);
            // Clearing the log here means the later contains check sees only what was sent after
            // the enter tap.
            Servers.get().pc.received.clear();
            b.findViewById(R.id.btn_class_enter).performClick();
            // Robolectric does not deliver activity results by itself, so the prompt's result code
            // and intent are passed to the home by hand.
            shadowOf(m).receiveResult(prompt, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());

            // 进入课堂 logs in to the classroom as 课上模式 does (HTTP login, then 001 5 s later), then opens the course
            Servers.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent course = next(m, InterMainInfoActivity.class);
            assertTrue(Const.logined);
            assertTrue(Servers.get().pc.received.toString().contains("s02:001{\"accounts\":\"s02\",\"name\":\"韩梅梅\",\"classid\":\"1\",\"password\""));
            assertTrue(Servers.get().pc.students().contains("s02"));
            assertEquals("1", course.getStringExtra("id"));
            assertEquals("2", Const.subjectId);
            InterMainInfoActivity info = Robolectric.buildActivity(InterMainInfoActivity.class, course).setup().get();
            ListView lv = info.findViewById(R.id.lv);
            // Waits for more than one row beyond the header views, so the list holds loaded course
            // items.
            Servers.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 1, 10000);
            // Deleting the file first means the wait below proves a fresh download, not a file
            // left by an earlier run.
            new File(FileUtil.getPath(), "1fraction.png").delete();
            // Position getHeaderViewsCount() is the first row after the headers.
            lv.performItemClick(null, lv.getHeaderViewsCount(), 0); // 分数加法图示, by FTP from the classroom PC
            Servers.waitFor(() -> new File(FileUtil.getPath(), "1fraction.png").isFile(), 10000);
        } finally {
            // Runs even after a failed assertion, so started services and the home do not carry
            // over into later tests.
            Servers.stopServices();
            c.pause().stop().destroy();
        }
    }
}
