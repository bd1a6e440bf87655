/*
 * Tests the teacher's screen push and the student screenshot upload against the ClassroomPc held
 * by Servers. The pc sends a 101 to open a push and a 104 to close it. The tests check that
 * ScreenPushActivity1 is started, shows the picture and finishes, once and again across two
 * rounds. A separate test checks that an 008 request makes the app answer 009 with the name of a
 * screenshot file that landed in the upload root. tearDown stops the services after each test.
 */
package com.dorlevel.futc.homework.prclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ClassroomPc;

/** The teacher's screen push (UDP 101/104) and the upload of the student's screen (008 → 009). */
@RunWith(RobolectricTestRunner.class)
public class ScreenPushActivity1Test {
    /**
     * The pc comes from Servers.get(), so its received list can still hold frames from earlier
     * work; the upload test clears it first.
     */
    private final ClassroomPc pc = Servers.get().pc;

    @After
    public void tearDown() {
        Servers.stopServices();
    }

    @Test
    public void pushShowsThePictureAndCloseEndsIt() throws Exception {
        Servers.classSession("s01", "李雷", 1);
        pc.screenPush("101", "push.png", "7");
        final Intent[] open = new Intent[1];
        // No activity is on screen, so the start is recorded on the application; the intent goes
        // into an array because a lambda may only capture effectively final locals.
        Servers.waitFor(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertEquals(ScreenPushActivity1.class.getName(), open[0].getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the recorded intent.
        final ScreenPushActivity1 s = Robolectric.buildActivity(ScreenPushActivity1.class, open[0]).setup().get();
        final ImageView img = (ImageView) s.findViewById(R.id.imageView1);
        Servers.waitFor(() -> img.getDrawable() != null, 8000); // the 101 that opened it, fetched from /tuiping/
        // A 104 with empty file name and id ends the push.
        pc.screenPush("104", "", "");
        Servers.waitFor(s::isFinishing, 5000);
    }

    @Test
    public void reopenedPushShowsTheSamePictureAgain() throws Exception {
        Servers.classSession("s01", "李雷", 1);
        for (int round = 0; round < 2; round++) { // the teacher pushes the same file in two sessions
            pc.screenPush("101", "push.png", "7");
            final Intent[] open = new Intent[1];
            Servers.waitFor(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
            // The controller is kept so the round's activity can be taken through pause, stop and
            // destroy before the next push.
            ActivityController<ScreenPushActivity1> c = Robolectric.buildActivity(ScreenPushActivity1.class, open[0]).setup();
            final ImageView img = (ImageView) c.get().findViewById(R.id.imageView1);
            Servers.waitFor(() -> img.getDrawable() != null, 8000);
            pc.screenPush("104", "", "");
            Servers.waitFor(c.get()::isFinishing, 5000);
            // Ending the lifecycle here lets the second round start a new activity for the same
            // file.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void teacherGetsTheStudentsScreen() throws Exception {
        Servers.classSession("s01", "李雷", 1);
        Robolectric.buildActivity(InterActivty.class).setup(); // registers itself for the upload on resume
        Servers.onTop(InterActivty.class);
        pc.received.clear();
        pc.sendTo("s01", "008", "{\"accounts\":\"s01\"}");
        // The 009 must match exactly, apart from the timestamp digits; group 1 captures a name
        // such as screen_s01_123.jpg.
        final Pattern ok = Pattern.compile("s01:009\\{\"accounts\":\"s01\",\"result\":1,\"filename\":\"(screen_s01_\\d+\\.jpg)\"\\}");
        // The array lets the lambda pass out the matching Matcher for use after the wait.
        final Matcher[] m = new Matcher[1];
        Servers.waitFor(() -> {
            for (String f : pc.received) {
                if ((m[0] = ok.matcher(f)).matches()) {
                    return true;
                }
            }
            return false;
        }, 15000);
        // The file is looked for in the ftp-root folder under the directory named by the system
        // property, or under the default path when the property is unset.
        File up = new File(System.getProperty("standin.work", "target/standin"), "ftp-root/" + m[0].group(1));
        assertTrue(up + " uploaded", up.length() > 0);
    }
}
