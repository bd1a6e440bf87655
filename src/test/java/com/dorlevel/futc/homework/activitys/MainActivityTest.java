/*
 * Drives the home screen after a login and checks where each entry leads, using the servers
 * started by Servers and the login, home and next helpers from LoginATest. Those helpers produce a
 * MainActivity and read the activity it started. The first test covers three things: the subject
 * grid, each item of the course popup opened from tev_courseshow, and the user popup. The second
 * test logs in with the password its name calls default. It checks the change prompt, the
 * personal-centre screen started for a result, and the dialog that result closes.
 */
package com.dorlevel.futc.homework.activitys;

import static com.dorlevel.futc.homework.activitys.LoginATest.home;
import static com.dorlevel.futc.homework.activitys.LoginATest.login;
import static com.dorlevel.futc.homework.activitys.LoginATest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.classroom.CRA;
import com.dorlevel.futc.homework.activitys.mylesson.ClassNoticeActivity;
import com.dorlevel.futc.homework.activitys.mylesson.MyLessonA;
import com.dorlevel.futc.homework.activitys.mylesson.XQAnalysisActivity;
import com.dorlevel.futc.homework.activitys.mypc.MypcA;
import com.dorlevel.futc.homework.activitys.mytest.MyTestA;
import com.dorlevel.futc.homework.activitys.selftest.TestMainActivity;
import com.dorlevel.futc.homework.activitys.wrong.WrongMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the servers from Servers.get and a Wi-Fi
        // connection reported by Servers.onWifi.
        Servers.get();
        Servers.onWifi();
    }

    @Test
    public void homeOpensSubjectsMenuScreensAndTheUserPopup() {
        MainActivity m = home(login("s02", "hm2024", false));
        final GridView grid = (GridView) m.findViewById(R.id.gv_subjectlist);
        // The grid adapter fills from a server reply, so the test polls for up to 10000 ms until
        // it holds exactly three subjects before building any row.
        Servers.waitFor(() -> grid.getAdapter().getCount() == 3, 10000);
        // Position 1 is the second subject; building its row with a null convertView gives a fresh
        // view whose name and click can be checked directly.
        View maths = grid.getAdapter().getView(1, null, grid);
        assertEquals("数学", ((TextView) maths.findViewById(R.id.tv_inter_name)).getText().toString());
        maths.findViewById(R.id.llayout_inter_item).performClick();
        assertEquals("2", next(m, MyLessonA.class).getStringExtra("subjectIds"));

        // Each row holds the menu item id, the activity it must start, and the "type" extra that
        // intent must carry, or null where none is put.
        Object[][] menu = {
                {R.id.video_classroom, CRA.class, null},
                {R.id.mytest, MyTestA.class, null},
                {R.id.practice_self, TestMainActivity.class, null},
                {R.id.expand, WrongMenuActivity.class, null},
                {R.id.lay_xqanalysis, XQAnalysisActivity.class, "2"},
                {R.id.lay_classnoti, ClassNoticeActivity.class, null},
                {R.id.lay_personal, MypcA.class, "2"}};
        // Every round reopens the popup: tapping tev_courseshow hides it, and starting an activity
        // from the popup must make it visible again before the next item is tried.
        for (Object[] item : menu) {
            m.findViewById(R.id.tev_courseshow).performClick();
            assertEquals(View.GONE, m.findViewById(R.id.tev_courseshow).getVisibility());
            Servers.lastWindow(m).findViewById((Integer) item[0]).performClick();
            Intent i = next(m, (Class<?>) item[1]);
            assertEquals(item[2], i.getStringExtra("type"));
            assertEquals(View.VISIBLE, m.findViewById(R.id.tev_courseshow).getVisibility());
        }

        // The user popup lists three rows; rows 0 and 2 carry the name and the current class.
        m.findViewById(R.id.image).performClick();
        ListView rows = (ListView) Servers.lastWindow(m).findViewById(R.id.lv);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("姓名：韩梅梅", text(rows, 0));
        assertEquals("当前班级：七年级1班", text(rows, 2));
    }

    @Test
    public void defaultPasswordAsksForAChangeAndOpensThePasswordPanel() {
        MainActivity m = home(login("s01", "123456", true));
        // Advances the clock by 600 ms and runs the main looper, so a prompt posted with a delay
        // after login is on screen before it is read.
        SystemClock.sleep(600);
        ShadowLooper.idleMainLooper();
        View prompt = Servers.lastWindow(m);
        assertEquals("请修改密码后使用", ((TextView) prompt.findViewById(R.id.hint_tvi)).getText().toString());
        prompt.findViewById(R.id.cancel).performClick();
        // Started-for-result intents without a component are skipped until the explicit one to
        // MypcA turns up.
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(m).getNextStartedActivityForResult();
        } while (r.intent.getComponent() == null);
        assertEquals(MypcA.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("1", r.intent.getStringExtra("type"));
        assertEquals(0x83, r.requestCode);
        // The dialog stays up while MypcA is open and closes only once RESULT_OK is delivered back
        // to MainActivity.
        assertTrue(m.dialog.isShowing());
        shadowOf(m).receiveResult(r.intent, android.app.Activity.RESULT_OK, null);
        assertFalse(m.dialog.isShowing());
    }

    /**
     * Builds the row at the given position through the adapter and reads the text of its R.id.tv
     * view.
     */
    private static String text(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.tv)).getText().toString();
    }
}
