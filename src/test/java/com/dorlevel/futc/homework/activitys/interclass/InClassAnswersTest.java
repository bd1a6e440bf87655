/*
 * Runs in-class scenarios against the session Servers.classSession sets up. In it, the pc stub
 * records each message the student sends and can issue teacher commands, while an FTP server and
 * the HTTP server at Const.WEB_URL receive answers. tearDown stops services and resets Servers
 * after every test. drawing copies a fixture picture into FileUtil's path and wraps it as the
 * paint screen's result. sentFile pulls the uploaded file name out of the recorded 018 messages,
 * and http opens a connection to the web server. The timed-card test sets WorkActivity's static
 * minute and second and restores them to -1 at the end.
 */
package com.dorlevel.futc.homework.activitys.interclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.adapter.mylesson.TalkAdapter;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.model.mylesson.TalkBean;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.view.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Inquiry, discussion and the httype-1 card in an in-class session. */
@RunWith(RobolectricTestRunner.class)
public class InClassAnswersTest {
    /**
     * Working folder taken from the named system property, default target/standin; the FTP
     * server's root is ftp-root beneath it.
     */
    private static final File WORK = new File(System.getProperty("standin.work", "target/standin"));

    @After
    public void tearDown() {
        Servers.stopServices();
        Servers.reset(); // a method ends with ProgressUtil's dialog up
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Shorthand for the 10000 ms wait most steps use.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> c) {
        Servers.waitFor(c, 10000);
    }

    private static HttpURLConnection http(String path) throws Exception {
        return (HttpURLConnection) new URL(Const.WEB_URL + path).openConnection();
    }

    private static Intent drawing() throws Exception {
        // nanoTime in the name gives every drawing its own file, so a redo uploads a different
        // picture.
        File f = new File(FileUtil.getPath(), "draw" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/uploadFile/res/fraction.png").toPath(), f.toPath());
        return new Intent().putExtra("filename", f.getAbsolutePath());
    }

    private static String sentFile() {
        // The pattern matches an 018 message whose JSON holds a filename made of s01, digits and
        // .jpg. The loop keeps the last match, so after a redo it names the newer file; null if
        // nothing matched.
        Matcher m = Pattern.compile("018\\{[^}]*\"filename\":\"(s01\\d+\\.jpg)\"").matcher(Servers.get().pc.received.toString());
        String name = null;
        while (m.find()) {
            name = m.group(1);
        }
        return name;
    }

    @Test
    public void inquiryAnswerGoesByFtpOrElseByHttp() throws Exception {
        Servers.classSession("s01", "李雷", 1);
        Const.roleid = 3;
        Intent in = new Intent().putExtra("id", "2").putExtra("versionNumber", 99).putExtra("position", 2);
        ExploreActivity e = Robolectric.buildActivity(ExploreActivity.class, in).setup().get();
        // Waits until the task's title is shown and barText3 is gone.
        waitFor(() -> "拍一拍分数".equals(text(e, R.id.title)) && e.findViewById(R.id.barText3).getVisibility() == View.GONE);
        ((EditText) e.findViewById(R.id.et)).setText("四块披萨吃了三块");
        e.findViewById(R.id.image).performClick(); // draw on the picture
        // Tapping the picture starts the paint screen for a result; feeding back a drawing
        // attaches that file to the answer.
        Intent paint = shadowOf(e).getNextStartedActivityForResult().intent;
        shadowOf(e).receiveResult(paint, Activity.RESULT_OK, drawing());
        Button submit = e.findViewById(R.id.btn_submit);
        submit.performClick(); // HTTP save, 018, 019, then the file by FTP
        waitFor(() -> "重做".equals(submit.getText().toString()));
        assertEquals("四块披萨吃了三块", text(e, R.id.content2));
        assertEquals(View.GONE, e.findViewById(R.id.barText2).getVisibility());
        // Once the answer is saved, the named file must arrive in the FTP root.
        File up = new File(WORK, "ftp-root/" + sentFile());
        waitFor(() -> up.isFile());

        // The finally block starts FTP again on port 21 with the same roots, so later tests still
        // have it even if this part fails.
        Servers.get().ftp.stop(); // FTP down: the file goes by HTTP
        try {
            // In its "重做" state the first click reopens the answer; a new drawing and a second
            // click submit it again.
            submit.performClick(); // redo
            shadowOf(e).receiveResult(paint, Activity.RESULT_OK, drawing());
            submit.performClick();
            waitFor(() -> "重做".equals(submit.getText().toString()));
            String name = sentFile();
            // With FTP down, the new file must be served over HTTP under uploadFile/issue.
            waitFor(() -> http("uploadFile/issue/" + name).getResponseCode() == 200);
        } finally {
            Servers.get().ftp.start(21, new File(WORK, "ftp-root"), new File("stubs/server/data"));
        }
    }

    private static List<TalkBean> posts(View talk) {
        ListView lv = talk.findViewById(R.id.refresh_lv_talk);
        // The ListView wraps its TalkAdapter in a HeaderViewListAdapter, which is unwrapped to
        // read the posts.
        return ((TalkAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getData();
    }

    @Test
    public void discussionPostsOnlyWhileTheTeacherAllowsIt() throws Exception {
        Servers.classSession("s01", "李雷", 1);
        InterMainInfoActivity info = Robolectric.buildActivity(InterMainInfoActivity.class,
                new Intent().putExtra("id", "1").putExtra("versionNumber", 0)).setup().get();
        ListView parts = info.findViewById(R.id.subject_list);
        waitFor(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 4);
        parts.performItemClick(null, 3, 0); // 班级讨论
        View talk = info.findViewById(R.id.flayout_info_talk);
        // Waits for the discussion list to exist and hold at least two posts; that count is the
        // baseline for the later checks.
        waitFor(() -> talk.findViewById(R.id.refresh_lv_talk) != null && posts(talk).size() >= 2);
        int before = posts(talk).size();
        View panel = talk.findViewById(R.id.flayout_bottom);
        // While the class is muted, tapping the button only shows a toast and the input panel
        // stays hidden.
        talk.findViewById(R.id.btn_talk_show_bottom).performClick();
        assertEquals("全班禁言中", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        Servers.get().pc.command("talk on"); // 037
        // The teacher's command reaches the student asynchronously; posting is tried only once
        // ShareData records talking as open.
        Servers.waitFor(() -> ShareData.getShareBooleanData(Keys.talkIsOpen), 8000);
        talk.findViewById(R.id.btn_talk_show_bottom).performClick();
        ((EditText) talk.findViewById(R.id.et_talk)).setText("通分要找最小公倍数");
        talk.findViewById(R.id.btn_talk_send).performClick();
        waitFor(() -> posts(talk).size() == before + 1);
        // The newest post is at index 0.
        assertEquals("通分要找最小公倍数", posts(talk).get(0).note);

        talk.findViewById(R.id.btn_talk_show_bottom).performClick();
        talk.findViewById(R.id.btn_talk_paint).performClick();
        // A picture post: the drawing returned from the paint screen is sent, and its filePath
        // must answer 200 over HTTP.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, drawing());
        talk.findViewById(R.id.btn_talk_send).performClick();
        waitFor(() -> posts(talk).size() == before + 2);
        assertEquals(200, http(posts(talk).get(0).filePath).getResponseCode());

        PullToRefreshView pull = talk.findViewById(R.id.refresh_talk); // pull: the list is fetched again
        // MotionEvent.obtain takes x then y, so this is a drag from y 0 to y 2000 at x 0, long
        // enough to trigger the pull refresh.
        for (int[] ev : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            pull.onTouchEvent(MotionEvent.obtain(0, 0, ev[0], 0, ev[1], 0));
        }
        // The refresh empties the list at once and refills it to the baseline plus the two new
        // posts.
        assertEquals(0, posts(talk).size());
        waitFor(() -> posts(talk).size() == before + 2);
    }

    @Test
    public void recordedLessonCardCountsDownAndIsSavedByHttp() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        Robolectric.buildActivity(InterActivty.class).setup();
        Servers.get().pc.command("release 6 11 6 2"); // 020: card 6, 2 minutes
        // The card's time, 2 minutes, is stored in Const.mapTime under key "6" before the card is
        // opened.
        Servers.waitFor(() -> "2".equals(Const.mapTime.get("6")), 8000);
        Intent open = new Intent().putExtra("hid", "6").putExtra("title", "春景答题卡").putExtra("autoScore", 1)
                .putExtra("type", 0).putExtra("flag", "false").putExtra("classType", "2"); // as InterMainInfoActivity, httype 1
        ActivityController<WorkActivity> shown = Robolectric.buildActivity(WorkActivity.class, open).setup();
        WorkActivity work = shown.get();
        ListView card = work.findViewById(R.id.lv);
        // More than four rows means the card's questions have loaded.
        waitFor(() -> card.getAdapter() != null && card.getAdapter().getCount() > 4);
        TextView time = work.findViewById(R.id.card_myTime_tvi);
        assertEquals(View.VISIBLE, work.findViewById(R.id.timer_lilay).getVisibility());
        // Before starting, the timer shows the full time with a full-width colon. Once it runs, it
        // shows mm:ss with an ASCII colon, so 2 minutes reads 01:5x a few seconds in.
        assertEquals("2：00", time.getText().toString());
        Servers.lastWindow(work).findViewById(R.id.cancel).performClick(); // start
        Servers.waitFor(() -> time.getText().toString().startsWith("01:5"), 5000);

        // Each row is built through the adapter: choice rows get their first option (A) clicked,
        // and text rows get "春风" typed.
        for (int i = 0; i < card.getAdapter().getCount(); i++) {
            View row = card.getAdapter().getView(i, null, card);
            GridView gv = row.findViewById(R.id.gv);
            if (gv != null) {
                gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0); // A
            } else if (row.findViewById(R.id.et) != null) {
                ((EditText) row.findViewById(R.id.et)).setText("春风");
            }
        }
        work.findViewById(R.id.btn).performClick();
        waitFor(() -> work.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The finished activity is taken through pause, stop and destroy before the saved card is
        // read back from getStudentCard.
        shown.pause().stop().destroy();
        String stored = new com.google.gson.Gson().fromJson(new InputStreamReader(http(
                "course/clientinterface/getStudentCard.action?hwId=6&accounts=s03&classId=2").getInputStream(), "UTF-8"), Object.class).toString();
        // Gson parses into maps and lists whose toString prints entries as key=value, which is
        // what the two studentAnswer checks match.
        assertTrue(stored, stored.contains("studentAnswer=A,") && stored.contains("studentAnswer=春风,"));
    }

    @Test
    public void aTimedCardAfterOneThatRanOutGetsItsOwnTime() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        Robolectric.buildActivity(InterActivty.class).setup();
        Servers.get().pc.command("release 6 11 6 2"); // 020: card 6, 2 minutes
        Servers.waitFor(() -> "2".equals(Const.mapTime.get("6")), 8000);
        ReflectionHelpers.setStaticField(WorkActivity.class, "minute", 0); // as an earlier card's countdown
        ReflectionHelpers.setStaticField(WorkActivity.class, "second", 0); // left them at 00:00
        Intent open = new Intent().putExtra("hid", "6").putExtra("title", "春景答题卡").putExtra("autoScore", 1)
                .putExtra("type", 0).putExtra("flag", "false").putExtra("classType", "2");
        ActivityController<WorkActivity> shown = Robolectric.buildActivity(WorkActivity.class, open).setup();
        try {
            WorkActivity work = shown.get();
            ListView card = work.findViewById(R.id.lv);
            waitFor(() -> card.getAdapter() != null && card.getAdapter().getCount() > 4);
            TextView time = work.findViewById(R.id.card_myTime_tvi);
            Servers.lastWindow(work).findViewById(R.id.cancel).performClick(); // start
            // The countdown must start from the card's own 2 minutes rather than the 00:00 left in
            // the static fields.
            Servers.waitFor(() -> time.getText().toString().startsWith("01:5"), 5000);
        } finally {
            shown.pause().stop().destroy();
            // Putting -1 back in both static fields keeps later tests from inheriting the values
            // set here.
            ReflectionHelpers.setStaticField(WorkActivity.class, "minute", -1);
            ReflectionHelpers.setStaticField(WorkActivity.class, "second", -1);
        }
    }

    @Test
    public void forcedSubmitOfACardThatFailedToLoadIsStillAnswered() throws Exception {
        Servers.classSession("s03", "王涛", 2);
        // No card with hid 99 exists, so loading fails with the "答题卡不存在" toast.
        Intent open = new Intent().putExtra("hid", "99").putExtra("title", "答题卡").putExtra("autoScore", 1)
                .putExtra("type", 0).putExtra("flag", "false").putExtra("classType", "2");
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, open).setup().get();
        waitFor(() -> "答题卡不存在".equals(ShadowToast.getTextOfLatestToast()));
        Servers.waitFor(() -> Servers.get().pc.students().contains("s03"), 15000); // still (or again) connected
        // After the teacher's forced-submit command the student must still answer with 032, and
        // the screen stays open.
        Servers.get().pc.command("submit"); // 031
        waitFor(() -> Servers.get().pc.received.toString().contains("s03:032"));
        assertTrue(!work.isFinishing());
    }
}
