/*
 * Runs the teacher's commands through pc over the app's socket session and checks the effects on
 * the app's screens and stored data. waitAck polls pc.received for one exact acknowledgement
 * frame. started drains the queue of recorded activity starts, so each check sees only new ones.
 * pushedCourse hands a pushed course intent to the top course screen the way a singleTop start
 * would. The tests cover lock, unlock and talk; the 029 pushes; rob, pick and peer review in an
 * inquiry; forced submit; and leaving the class homework.
 */
package com.dorlevel.futc.homework.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.ExploreActivity;
import com.dorlevel.futc.homework.activitys.interclass.HomeWorkActivity;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import standin.ClassroomPc;

/** The teacher's commands, sent by the classroom PC stand-in over the app's socket session. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCommandsTest {
    /**
     * Shared through Servers.get(), so frames in received outlive a single test until they are
     * cleared.
     */
    private final ClassroomPc pc = Servers.get().pc;

    @After
    public void tearDown() {
        Servers.stopServices();
        pc.received.clear(); // a later test waits for its own acknowledgements
    }

    /**
     * Matches the whole frame string exactly, spacing included, such as the space before the
     * closing brace; it gives up after 8000.
     */
    private void waitAck(final String frame) {
        Servers.waitFor(() -> pc.received.contains(frame), 8000);
    }

    /**
     * Each getNextStartedActivity call removes one recorded start, so the loop empties the queue;
     * calls whose result is ignored just discard older starts.
     */
    private static List<Intent> started() {
        List<Intent> l = new ArrayList<Intent>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            l.add(i);
        }
        return l;
    }

    @Test
    public void lockUnlockAndTalk() throws Exception {
        Servers.classSession("s02", "韩梅梅", 1);
        Robolectric.buildActivity(InterActivty.class).setup();
        pc.command("lock s02");
        waitAck("s02:005{\"accounts\":\"s02\",\"result\":1 }");
        // LOCKSCREEN holds 1 after lock and 2 after unlock.
        assertEquals(1, ShareData.getShareIntData("LOCKSCREEN"));
        pc.command("unlock s02");
        waitAck("s02:007{\"accounts\":\"s02\",\"result\":1 }");
        assertEquals(2, ShareData.getShareIntData("LOCKSCREEN"));

        pc.command("talk off");
        waitAck("s02:038{\"accounts\":\"s02\",\"result\":1 }");
        assertFalse(ShareData.getShareBooleanData(Keys.talkIsOpen));
        // Both talk commands are acknowledged with the same 038 frame, so the list is cleared to
        // keep the first one from satisfying the second wait.
        pc.received.clear();
        Thread.sleep(1100); // 038 is debounced (ActivityUtils.noDoubleClick)
        pc.command("talk on");
        waitAck("s02:038{\"accounts\":\"s02\",\"result\":1 }");
        assertTrue(ShareData.getShareBooleanData(Keys.talkIsOpen));
    }

    @Test
    public void pushedItemOpensOnTheRightScreenOnce() throws Exception {
        Servers.classSession("s02", "韩梅梅", 1);
        ActivityController<InterActivty> home = Robolectric.buildActivity(InterActivty.class).setup();
        Servers.onTop(InterActivty.class);
        // Drops the starts made during setup, so the count below sees only the push.
        started();
        // 029 type 2 (homework 1 of course 1, part 2): the home screen re-enters itself, then opens the homework
        pc.command("open 2 1 2 1 1 2");
        waitAck("s02:030{\"accounts\":\"s02\",\"result\":1 }");
        // Exactly one start: the home screen's re-entry, which is fed back to it through newIntent
        // before it opens the homework.
        List<Intent> s = started();
        assertEquals(1, s.size());
        home.newIntent(s.get(0));
        Intent hw = started().get(0);
        assertEquals(HomeWorkActivity.class.getName(), hw.getComponent().getClassName());
        // hid, courseid and partid carry the command's arguments: homework 1 of course 1, part 2.
        assertEquals("1", hw.getStringExtra("hid"));
        assertEquals("1", hw.getStringExtra("courseid"));
        assertEquals(2, hw.getIntExtra("partid", 0));

        // with the course screen on top, 029 type 3 opens the inquiry exactly once
        Robolectric.buildActivity(InterMainInfoActivity.class,
                new Intent().putExtra("id", "1").putExtra("versionNumber", 0)).setup();
        Servers.onTop(InterMainInfoActivity.class);
        started();
        // The coming 030 is identical to the earlier one, so old frames are cleared first.
        pc.received.clear();
        pc.command("open 3 1 3 1");
        waitAck("s02:030{\"accounts\":\"s02\",\"result\":1 }");
        // The pause gives any duplicate start time to appear, so the size check below can catch a
        // second one.
        Thread.sleep(500);
        Servers.waitFor(() -> true, 100);
        s = started();
        assertEquals(1, s.size());
        assertEquals(ExploreActivity.class.getName(), s.get(0).getComponent().getClassName());
        assertEquals("1", s.get(0).getStringExtra("id"));
    }

    /**
     * Opens the course screen the 029 started as Android starts a singleTop activity: the one on top gets
     * it through onNewIntent unless it is finishing, which Android then destroys.
     */
    private static ActivityController<InterMainInfoActivity> pushedCourse(ActivityController<InterMainInfoActivity> top) {
        // Each poll drains every recorded start and keeps the last course-screen intent; starts
        // without a component and starts of other screens are dropped.
        final Intent[] i = new Intent[1];
        Servers.waitFor(() -> {
            for (Intent s : started()) {
                if (s.getComponent() != null && InterMainInfoActivity.class.getName().equals(s.getComponent().getClassName())) {
                    i[0] = s;
                }
            }
            return i[0] != null;
        }, 8000);
        // A live top screen takes the intent; a finishing one is destroyed and a new screen is
        // built from the intent.
        if (!top.get().isFinishing()) {
            return top.newIntent(i[0]);
        }
        top.pause().stop().destroy();
        return Robolectric.buildActivity(InterMainInfoActivity.class, i[0]).setup();
    }

    @Test
    public void resourceAndDiscussionPushedWhileTheCourseIsOpen() throws Exception {
        Servers.classSession("s02", "韩梅梅", 1);
        ActivityController<InterMainInfoActivity> course = Robolectric.buildActivity(InterMainInfoActivity.class,
                new Intent().putExtra("id", "1").putExtra("versionNumber", 0)).setup();
        Servers.onTop(InterMainInfoActivity.class);
        started();
        pc.command("open 1 1 1 1"); // 029 type 1: resource 1 of course 1, part 1
        // The returned controller may be a new one, so it replaces course before the next push is
        // delivered.
        course = pushedCourse(course);
        final InterMainInfoActivity res = course.get();
        // The resource name is read from the view returned by the list's getLinear, and the wait
        // lasts until it shows the pushed resource.
        final TextView name = ((PullToRefreshListView) res.findViewById(R.id.lv)).getLinear().findViewById(R.id.name);
        Servers.waitFor(() -> "分数加法图示".equals(name.getText().toString()), 10000);

        pc.command("open 4 1 4 0"); // 029 type 4: the discussion of course 1 (part 4)
        // The push goes to whichever screen took the resource push, found through the updated
        // controller.
        final InterMainInfoActivity talk = pushedCourse(course).get();
        Servers.waitFor(() -> talk.findViewById(R.id.et_talk) != null, 10000);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.flayout_info_talk).getVisibility());
    }

    @Test
    public void robPickAndPeerReviewInTheInquiry() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        ExploreActivity e = Robolectric.buildActivity(ExploreActivity.class,
                new Intent().putExtra("id", "1").putExtra("versionNumber", 0)).setup().get();
        final View rob = e.findViewById(R.id.qd_but);
        final View submit = e.findViewById(R.id.btn_submit);
        assertEquals(View.GONE, rob.getVisibility()); // no rob until the teacher opens it
        pc.sendTo("s03", "020", "{\"issueid\":0,\"courseid\":1,\"partid\":2,\"hwid\":9,\"answertime\":5}");
        waitAck("s03:021{\"accounts\":\"s03\",\"result\":1 }");
        // The answer time 5 from the 020 is stored as the string "5" under hwid "9".
        assertEquals("5", Const.mapTime.get("9"));

        pc.sendTo("s03", "033", "{\"result\":1}");
        Servers.waitFor(() -> rob.getVisibility() == View.VISIBLE, 5000);
        pc.send("033", "{\"result\":1}");
        Thread.sleep(300);
        rob.performClick();
        waitAck("s03:034{\"accounts\":\"s03\",\"result\":1 }");
        // After the rob is acknowledged, the stored value under key "2" becomes "1" and the submit
        // button appears.
        Servers.waitFor(() -> "1".equals(ShareData.getShareStringData("2")), 5000);
        assertEquals(View.VISIBLE, submit.getVisibility());

        pc.sendTo("s03", "036", "{\"result\":-1}");
        // An 036 with result -1 sets the same key to "2" and hides submit again.
        Servers.waitFor(() -> "2".equals(ShareData.getShareStringData("2")), 5000);
        assertEquals(View.GONE, submit.getVisibility());

        // A peer-review 014 naming another account makes the mutual view visible.
        pc.sendTo("s03", "014", "{\"flag\":0,\"destaccounts\":\"s02\",\"issueid\":1,\"filename\":\"\",\"answer\":\"x\",\"filetype\":0}");
        final View mutual = e.findViewById(R.id.mutual);
        Servers.waitFor(() -> mutual.getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void forcedSubmitOfTheOpenHomework() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        Robolectric.buildActivity(HomeWorkActivity.class, homework()).setup();
        // The homework screen gets 1.5 s to load before the submit command.
        Thread.sleep(1500);
        Servers.waitFor(() -> true, 50);
        // Cleared so the search for the 010 below only sees frames sent after the submit.
        pc.received.clear();
        pc.command("submit");
        waitAck("s03:032{\"accounts\":\"s03\",\"result\":1 }");
        Servers.waitFor(() -> {
            for (String f : pc.received) {
                // Only the prefix is matched, since the rest of the 010 upload varies; hwid "1" is
                // the homework from homework().
                if (f.startsWith("s03:010{\"hwid\":\"1\"")) {
                    return true;
                }
            }
            return false;
        }, 15000);
    }

    /** As the course screen opens homework 1 of part 2 in class. */
    private static Intent homework() {
        // hid and id are "1", matching the "1" key the countdown tests put into Const.mapTime.
        return new Intent().putExtra("courseid", "1").putExtra("partid", 2).putExtra("versionNumber", 0)
                .putExtra("subjectid", 2).putExtra("p_type", 2).putExtra("id", "1").putExtra("hid", "1")
                .putExtra("type", 0).putExtra("title", "同步练习").putExtra("partName", "同步练习").putExtra("classType", "3");
    }

    @Test
    public void forcedSubmitDuringTheCountdownStopsItsTimer() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        Const.mapTime.put("1", "3"); // released with 3 minutes
        HomeWorkActivity hw = Robolectric.buildActivity(HomeWorkActivity.class, homework()).setup().get();
        Servers.waitFor(() -> ReflectionHelpers.getField(hw, "dialog") != null, 10000); // offered after the data
        ((PopupWindow) ReflectionHelpers.getField(hw, "dialog")).getContentView().findViewById(R.id.cancel).performClick();
        final Timer countdown = ReflectionHelpers.getField(hw, "timer");
        pc.command("submit");
        Servers.waitFor(hw::isFinishing, 15000);
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // so the throw shows the countdown was stopped.
        assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
            public void run() {
            }
        }, 0)); // cancelled
    }

    /** Back soon after the data arrives: the course screen opens once, and no countdown offer follows. */
    @Test
    public void backFromTheClassHomeworkOpensTheCourseOnce() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        Const.mapTime.put("1", "3");
        // Const.mapTime is static, so the finally block removes the entry to keep its 3-minute
        // release out of later tests.
        try {
            ActivityController<HomeWorkActivity> c = Robolectric.buildActivity(HomeWorkActivity.class, homework()).setup();
            ListView list = c.get().findViewById(R.id.mylist);
            Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
            // Drops the starts recorded so far, so only starts caused by the back key are counted.
            started();
            c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            c.pause().stop().destroy();
            // Advances the main looper by 3 seconds so delayed posts run; the countdown offer must
            // still not be created and only one course start may appear.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertNull(ReflectionHelpers.getField(c.get(), "dialog"));
            List<Intent> s = started();
            assertEquals(1, s.size());
            assertEquals(InterMainInfoActivity.class.getName(), s.get(0).getComponent().getClassName());
        } finally {
            Const.mapTime.remove("1");
        }
    }
}
