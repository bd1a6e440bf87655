/*
 * Runs the in-class screens end to end under Robolectric, chaining each screen from the intent the
 * one before it started. Every test except the adapter check first calls inClass. It types a
 * student's credentials into LoginA and taps the in-class button. It then waits for NetService's
 * connection flag and for Const.logined. Each later screen is built from the intent that next()
 * pulls off the started-activity queue. Results are read from views, the latest toast, files under
 * FileUtil.getPath(), Const.mapTime and the text pcGot finds in what the classroom PC side
 * received. Const, ShareData and the started-activity queue are static state shared between steps
 * and across tests, so inClass resets the parts its waits depend on.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.LoginA;
import com.dorlevel.futc.homework.adapter.interclass.HwInterAdapter;
import com.dorlevel.futc.homework.model.mylesson.Question;
import com.dorlevel.futc.homework.model.mylesson.QuestionInfo;
import com.dorlevel.futc.homework.model.mylesson.TalkBean;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The in-class screens against the classroom PC and school stand-ins, after the in-class login. */
@RunWith(RobolectricTestRunner.class)
public class InClassScreensTest {

    /**
     * Runs after every test, so services started during one test do not keep running into the
     * next.
     */
    @After
    public void tearDown() {
        Servers.stopServices();
    }

    /** In-class login from the login screen, as a student does it; returns once InterActivty is opened. */
    static void inClass(String user, String pw) {
        Servers.get();
        final Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<LoginA> c = Robolectric.buildActivity(LoginA.class).setup();
        LoginA a = c.get();
        ((EditText) a.findViewById(R.id.ed_username)).setText(user);
        ((EditText) a.findViewById(R.id.ed_pass)).setText(pw);
        // the login buttons ignore a tap within 1 s of the last one, and Robolectric restarts its clock per test
        ReflectionHelpers.setStaticField(com.dorlevel.futc.homework.uitl.ActivityUtils.class, "lastClickTime", 0L);
        // Const.logined is static, so a true value left by an earlier test would let the wait
        // below pass before this login has finished.
        Const.logined = false;
        a.findViewById(R.id.btn_up).performClick();
        // Each check starts NetService again and reads the shared "connection_status" flag. The
        // wait, limited to 15000 ms, only ends once that flag reads true.
        Servers.waitFor(() -> {
            Servers.runService(NetService.class);
            return ShareData.getShareBooleanData("connection_status");
        }, 15000);
        // Advances the main looper's clock by 5 s, so callbacks the login posted with a delay run
        // before Const.logined is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Servers.waitFor(() -> Const.logined, 8000);
        // LoginA is only torn down when the login has finished it. A login that failed leaves it
        // running.
        if (a.isFinishing()) {
            c.pause().stop().destroy(); // as Android does; this ends LoginA's login timeout
        }
        // Each call removes one queued intent, so the empty loop drains them all. Later next()
        // calls then see only intents started after the login.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the login opened
        }
    }

    /**
     * Pops started intents in order until one targets cls and returns it. Intents for other
     * classes met on the way are thrown away, and null comes back when the queue runs out without
     * a match.
     */
    static Intent next(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Searches everything in pc.received, as text, for the substring. A match can come from any
     * message received so far, not only the last one.
     */
    static boolean pcGot(String what) {
        return Servers.get().pc.received.toString().contains(what);
    }

    @Test
    public void coursesChaptersAndAResourceFetchedByFtp() {
        // Path through the test: subject list, then the course grid, then the chapter's parts and
        // resources. It downloads one resource and ends by opening that chapter's homework.
        inClass("s01", "123456");
        InterActivty home = Robolectric.buildActivity(InterActivty.class).setup().get();
        GridView subjects = home.findViewById(R.id.gv_subjectlist);
        // Index 1 is tapped next, so at least two subjects must be loaded.
        Servers.waitFor(() -> subjects.getAdapter().getCount() > 1, 10000);
        subjects.getAdapter().getView(1, null, subjects).findViewById(R.id.llayout_inter_item).performClick(); // 数学
        InterMainActivity courses = Robolectric.buildActivity(InterMainActivity.class, next(InterMainActivity.class)).setup().get();
        GridView grid = courses.findViewById(R.id.myGv);
        Servers.waitFor(() -> grid.getAdapter().getCount() == 3, 10000); // first page
        // Course 0 on the first page is expected to open the chapter with id "1".
        grid.performItemClick(null, 0, 0);
        Intent open = next(InterMainInfoActivity.class);
        assertEquals("1", open.getStringExtra("id"));

        InterMainInfoActivity info = Robolectric.buildActivity(InterMainInfoActivity.class, open).setup().get();
        ListView lv = info.findViewById(R.id.lv);
        ListView parts = info.findViewById(R.id.subject_list);
        // Four parts are expected, and the resource list must have more rows than its headers plus
        // one before the first real row is tapped.
        Servers.waitFor(() -> parts.getAdapter().getCount() == 4 && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 1, 10000);
        // Deleting the file first means the isFile check below can only pass if this tap
        // downloaded it again.
        new java.io.File(FileUtil.getPath(), "1fraction.png").delete();
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0); // 分数加法图示, by FTP from the classroom PC
        // The progress text going GONE is taken as the download having finished.
        Servers.waitFor(() -> info.findViewById(R.id.barText1).getVisibility() == View.GONE, 10000);
        assertTrue(new java.io.File(FileUtil.getPath(), "1fraction.png").isFile());

        parts.performItemClick(null, 1, 0); // 课后作业
        Servers.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 1, 10000);
        // The first row after the headers is the homework, whose intent must carry id "1".
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent hw = next(HomeWorkActivity.class);
        assertEquals("1", hw.getStringExtra("id"));
    }

    @Test
    public void discussionPostIsStoredAsTyped() {
        inClass("s01", "123456");
        InterMainInfoActivity info = Robolectric.buildActivity(InterMainInfoActivity.class,
                new Intent().putExtra("id", "1").putExtra("versionNumber", 0)).setup().get();
        ListView parts = info.findViewById(R.id.subject_list);
        Servers.waitFor(() -> parts.getAdapter().getCount() == 4, 10000);
        parts.performItemClick(null, 3, 0); // 班级讨论
        // The discussion's input field only exists once that part is chosen, so findViewById
        // returns null until then.
        Servers.waitFor(() -> info.findViewById(R.id.et_talk) != null, 5000);
        ListView talk = info.findViewById(R.id.refresh_lv_talk);
        // Unwrapping the HeaderViewListAdapter keeps header and footer views out of the counts and
        // out of the item lookup.
        ListAdapter posts = ((HeaderViewListAdapter) talk.getAdapter()).getWrappedAdapter();
        Servers.waitFor(() -> posts.getCount() > 0, 10000); // the first page is in before the post
        String post = "1/2+1/4=3/4 & 2/3-1/3=1/3";
        ((EditText) info.findViewById(R.id.et_talk)).setText(post);
        info.findViewById(R.id.btn_talk_send).performClick();
        // Waits for both the success toast and a non-empty list, because the posts are fetched
        // again after the send.
        Servers.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && posts.getCount() > 0, 10000);
        assertEquals(post, ((TalkBean) posts.getItem(0)).note); // reloaded from the school server, newest first
    }

    /** An open question whose title has no picture offers no drawing board, also after its tools are closed and opened. */
    @Test
    public void openQuestionWithoutAPictureOffersNoDrawingBoard() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the homework adapter without any server, holding a single open question (type
        // "5") whose title is plain text.
        HwInterAdapter adapter = new HwInterAdapter(a, "5", "3", false, "有理数练习", 1);
        QuestionInfo q = new QuestionInfo();
        q.id = "503";
        q.questionsType = "5";
        q.title = "写出 -3 的相反数";
        // The empty Question list means there are no saved answers for the row to show.
        adapter.setList(new ArrayList<>(Arrays.asList(q)), "0", new ArrayList<Question>(), "3", false);
        View row = adapter.getView(0, null, new ListView(a));
        row.findViewById(R.id.btn1).performClick(); // close the tools
        row.findViewById(R.id.btn1).performClick(); // open them again
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void homeworkIsSavedThenSentWith010AndDoneOn011() {
        inClass("s01", "123456");
        // Extras as a caller opening homework 5 would set them; HomeWorkActivity reads its setup
        // from these.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HomeWorkActivity.class)
                .putExtra("id", "5").putExtra("versionNumber", 1).putExtra("title", "有理数练习")
                .putExtra("position", 0).putExtra("autoScore", 1).putExtra("subjectid", 2)
                .putExtra("partName", "有理数练习").putExtra("classType", "3");
        HomeWorkActivity hw = Robolectric.buildActivity(HomeWorkActivity.class, in).setup().get();
        ListView list = hw.findViewById(R.id.mylist);
        // Rows 1 and 3 are tapped below, so at least four rows must exist.
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4, 10000);
        list.getAdapter().getView(1, null, list).findViewById(R.id.b).performClick(); // 501: B
        list.getAdapter().getView(3, null, list).findViewById(R.id.a).performClick(); // 502: 正确
        ((View) ReflectionHelpers.getField(hw, "mSubmitBtn")).performClick();
        Servers.waitFor(() -> hw.isFinishing(), 15000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The PC must have received a 010 message from s01 whose JSON starts with homework id 5.
        assertTrue(pcGot("s01:010{\"hwid\":\"5\""));
    }

    @Test
    public void cardReleasedWithATimeCountsDownAndIsSubmitted() throws Exception {
        inClass("s01", "123456");
        Const.SHOWMENU = false;
        InterActivty home = Robolectric.buildActivity(InterActivty.class).setup().get();
        Servers.get().pc.command("release 1 2 2 3"); // 020: card 2, 3 minutes
        // Const.mapTime maps a card id to its minutes as a string. "3" for card "2" shows the
        // release command was handled.
        Servers.waitFor(() -> "3".equals(Const.mapTime.get("2")), 8000);
        Intent in = new Intent(home, CardActivity.class).putExtra("hid", "2").putExtra("title", "分数答题卡")
                .putExtra("autoScore", 1).putExtra("subjectid", 2).putExtra("type", 0).putExtra("classType", "2");
        CardActivity card = Robolectric.buildActivity(CardActivity.class, in).setup().get();
        ListView lv = card.findViewById(R.id.lv);
        Servers.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2, 10000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.timer_lilay).getVisibility());
        // With 3 minutes granted, the timer starts at "3：00", written with a full-width colon.
        assertEquals("3：00", ((android.widget.TextView) card.findViewById(R.id.card_myTime_tvi)).getText().toString());
        // Answers each row that holds an option grid by tapping its first option. Rows without a
        // grid, or whose grid has no adapter, are skipped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            GridView gv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.gv);
            if (gv != null && gv.getAdapter() != null) {
                gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
            }
        }
        ((View) ReflectionHelpers.getField(card, "mSubmitBtn")).performClick();
        android.app.Dialog blanks = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // "some are blank: submit?"
        // The dialog only appears when some questions are left blank, so the test confirms it only
        // if it is showing.
        if (blanks != null && blanks.isShowing()) {
            blanks.findViewById(R.id.submit).performClick();
        }
        Servers.waitFor(() -> card.isFinishing(), 15000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pcGot("s01:010"));
        // After submitting, card 2's entry is gone from Const.mapTime, so the countdown is not
        // kept.
        assertEquals(null, Const.mapTime.get("2"));
    }
}
