/*
 * Covers the course detail MyLessonInfoA: the left list of parts, the right list of resources,
 * homework and inquiries, resource detail with comments and replies, downloads over HTTP or, when
 * logged into a class, another route, and opening files in PicActivity, a viewer, VideoActivity or
 * the inline player. Pushes arrive as intent extras or as a broadcast. login resets Const.logined
 * and the web URL before each test, and restore resets the servers after it. The helpers rows,
 * saved, comment and text read list contents, downloaded files and row views.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.PicActivity;
import com.dorlevel.futc.homework.model.mylesson.ExploreInfo;
import com.dorlevel.futc.homework.model.mylesson.HwInfo;
import com.dorlevel.futc.homework.model.mylesson.PartInfo;
import com.dorlevel.futc.homework.model.mylesson.ResInfo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.video.VideoActivity;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLessonInfoATest {

    @Before
    public void login() {
        Servers.student("s01", "李雷", 1);
        // Downloads take the HTTP route unless a test sets logined, as the classroom test does.
        Const.logined = false;
        Const.schoolUrl = Const.WEB_URL;
    }

    @After
    public void restore() {
        Servers.reset();
    }

    static MyLessonInfoA open(Intent in) {
        return Robolectric.buildActivity(MyLessonInfoA.class, in).setup().get();
    }

    static Intent course(String id) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyLessonInfoA.class);
        in.putExtra("id", id);
        in.putExtra("versionNumber", 1);
        return in;
    }

    /** The titles in the right-hand list, or the part names in the left one. */
    static List<String> rows(ListView lv) {
        List<String> l = new ArrayList<String>();
        Adapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof ResInfo) l.add(((ResInfo) o).title);
            if (o instanceof HwInfo) l.add(((HwInfo) o).title);
            if (o instanceof ExploreInfo) l.add(((ExploreInfo) o).title);
            if (o instanceof PartInfo) l.add(((PartInfo) o).name);
        }
        return l;
    }

    @Test
    public void partsAndTheirResourcesHomeworkInquiriesAlsoOffline() {
        MyLessonInfoA a = open(course("1"));
        final ListView parts = (ListView) a.findViewById(R.id.subject_list);
        final ListView lv = (ListView) a.findViewById(R.id.lv);
        // Part 0 is selected on opening, and its resources are the two rows waited for.
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        // unreleased, hidden and discussion parts are left out
        assertEquals(asList("课件资源", "课后作业", "课堂探究"), rows(parts));
        assertEquals(asList("分数加法图示", "分数加减讲义"), rows(lv));
        shadowOf(parts).performItemClick(1);
        Servers.waitFor(() -> rows(lv).contains("分数答题卡"), 5000);
        assertEquals(asList("分数加减练习", "分数答题卡"), rows(lv));
        shadowOf(parts).performItemClick(2);
        Servers.waitFor(() -> rows(lv).contains("生活中的分数"), 5000);
        // an inquiry opens ExploreA
        shadowOf(lv).performItemClick(2);
        assertEquals(ExploreA.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // offline the parts come from the local copy written when they arrived
        Const.schoolUrl = "http://127.0.0.1:9/";
        MyLessonInfoA b = open(course("1"));
        final ListView parts2 = (ListView) b.findViewById(R.id.subject_list);
        // The second instance is compared with the parts the first instance showed, read again at
        // this point.
        Servers.waitFor(() -> rows(parts2).equals(rows(parts)), 8000);
    }

    private static File saved(String name) {
        // Downloaded resources are looked up under FileUtil.getPath() by the names the tests
        // expect, such as "0fraction.png".
        return new File(FileUtil.getPath(), name);
    }

    @Test
    public void resourceDetailDownloadOpenAndComments() {
        MyLessonInfoA a = open(course("1"));
        final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
        View head = lv.getLinear();
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        // a picture: its detail, comments and an HTTP download, then PicActivity
        shadowOf(lv).performItemClick(2);
        assertEquals("分数加法图示", text(head, R.id.name));
        // The detail is ready when comments have arrived, the file is on disk and Const.listRild
        // is empty.
        Servers.waitFor(() -> lv.getAdapter().getCount() > 2 && saved("0fraction.png").isFile()
                && Const.listRild.isEmpty(), 5000);
        // n includes the two header rows, so each new comment or reply should raise the count by
        // one.
        final int n = lv.getAdapter().getCount(); // comments plus the two headers
        head.findViewById(R.id.iv1).performClick();
        Intent pic = shadowOf(a).getNextStartedActivity();
        assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(saved("0fraction.png").getAbsolutePath(), pic.getStringExtra("url"));
        // post a comment, then reply to the first one
        ((EditText) head.findViewById(R.id.et)).setText("我看懂了");
        head.findViewById(R.id.btn).performClick();
        Servers.waitFor(() -> lv.getAdapter().getCount() == n + 1, 5000);
        // A new comment is listed first, at comment index 0, under the logged-in student's name.
        assertEquals("李雷", text(comment(lv, 0), R.id.name));
        comment(lv, 1).findViewById(R.id.btn).performClick();
        // The row is fetched again after the click because comment() inflates a fresh view that
        // shows the reply field.
        View r = comment(lv, 1);
        ((EditText) r.findViewById(R.id.et)).setText("谢谢");
        r.findViewById(R.id.btn1).performClick();
        Servers.waitFor(() -> lv.getAdapter().getCount() == n + 2, 5000);
        // the reply quotes its parent, so it offers no reply button of its own
        assertEquals(View.INVISIBLE, comment(lv, 0).findViewById(R.id.btn).getVisibility());

        // back to the list; a document opens in a viewer once downloaded
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        // Position 3 is the second resource, the PDF, which is opened with ACTION_VIEW on the
        // downloaded file.
        shadowOf(lv).performItemClick(3);
        Servers.waitFor(() -> saved("0fraction.pdf").isFile() && Const.listRild.isEmpty(), 5000);
        head.findViewById(R.id.iv1).performClick();
        Intent doc = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertTrue(doc.getData().getPath().endsWith("0fraction.pdf"));
    }

    @Test
    public void videoPlaysInVideoActivityAndAPushedAudioDownloadsAndPlays() {
        MyLessonInfoA a = open(course("4"));
        final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        shadowOf(lv).performItemClick(2);
        lv.getLinear().findViewById(R.id.iv1).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the teacher pushes the audio resource: it opens, downloads and plays inline
        Intent in = course("4");
        in.putExtra("partid", 10);
        in.putExtra("p_type", 1);
        in.putExtra("subjectid", 2);
        in.putExtra("infoid", "7");
        MyLessonInfoA b = open(in);
        final View head = ((PullToRefreshListView) b.findViewById(R.id.lv)).getLinear();
        Servers.waitFor(() -> "整式朗读".equals(text(head, R.id.name))
                && saved("0reading.mp3").isFile() && Const.listRild.isEmpty(), 8000);
        assertEquals(View.VISIBLE, head.findViewById(R.id.mediaplayer_lay).getVisibility());
        // The player needs media info registered for the file's URI: a duration of 1000 and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(saved("0reading.mp3")).toString()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Button play = (Button) head.findViewById(R.id.btnStart);
        play.performClick();
        assertEquals("停止", play.getText().toString());
        // Queued main-thread work is run so playback starts before the second click, which must
        // then pause it.
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick(); // it is playing, so this pauses
        assertEquals("播放", play.getText().toString());
    }

    @Test
    public void loggedInClassTheFileComesFromTheClassroomFtp() {
        MyLessonInfoA a = open(course("2"));
        final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
        Servers.waitFor(() -> rows(lv).size() == 1, 5000);
        Const.logined = true;
        ShareData.setShareStringData("socket_host", "127.0.0.1");
        // With the HTTP URL unreachable and logined set with a socket host, a file that still
        // appears must have come another way.
        Const.schoolUrl = "http://127.0.0.1:9/"; // the HTTP fallback cannot deliver it
        shadowOf(lv).performItemClick(2);
        Servers.waitFor(() -> saved("0equation.txt").isFile() && Const.listRild.isEmpty(), 8000);
    }

    @Test
    public void aResourceAlreadyOnTheDeviceUnderItsVersionNameOpensWithoutADownload() throws Exception {
        // The file exists before opening; after the detail runs, its content is still "kept", so
        // no download replaced it, and it is deleted at the end.
        java.nio.file.Files.write(saved("0fraction.pdf").toPath(), "kept".getBytes("UTF-8"));
        MyLessonInfoA a = open(course("1"));
        final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv);
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        shadowOf(lv).performItemClick(3);
        Servers.waitFor(() -> Const.listRild.isEmpty(), 5000);
        lv.getLinear().findViewById(R.id.iv1).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getData().getPath().endsWith("0fraction.pdf"));
        assertEquals("kept", new String(java.nio.file.Files.readAllBytes(saved("0fraction.pdf").toPath()), "UTF-8"));
        saved("0fraction.pdf").delete();
    }

    @Test
    public void backFromAHomeworkAfterAHomeworkPushForItsPart() {
        MyLessonInfoA a = open(course("1"));
        final ListView parts = (ListView) a.findViewById(R.id.subject_list);
        final ListView lv = (ListView) a.findViewById(R.id.lv);
        Servers.waitFor(() -> rows(lv).size() == 2, 5000);
        shadowOf(parts).performItemClick(1);
        Servers.waitFor(() -> rows(lv).contains("分数答题卡"), 5000);
        shadowOf(lv).performItemClick(2);
        Intent hw = shadowOf(a).getNextStartedActivityForResult().intent;
        // The broadcast mimics what NetService relays for code 020, naming course 1, part 2 and
        // homework 1.
        Intent push = new Intent("action_activity_receive_message");   // the classroom PC's 020, as NetService relays it
        push.putExtra("intent_name_receive_code", "020");
        push.putExtra("intent_name_receive_json", "{\"courseid\":1,\"partid\":2,\"hwid\":1,\"answertime\":0}");
        a.sendBroadcast(push);
        // Main-thread tasks run one at a time, at most 100, until the dialog shown while the list
        // is fetched again is up.
        for (int i = 0; i < 100 && !ShadowDialog.getLatestDialog().isShowing(); i++) {   // until the push is in: the list is fetched again
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The homework result, position 2, arrives while that reload is under way; the list must
        // still end with both homework titles.
        shadowOf(a).receiveResult(hw, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        Servers.waitFor(() -> rows(lv).contains("分数答题卡"), 5000);
        assertEquals(asList("分数加减练习", "分数答题卡"), rows(lv));
    }

    @Test
    public void aPushedVideoPlaysInVideoActivity() {
        Intent in = course("4");
        in.putExtra("partid", 10);
        in.putExtra("p_type", 1);
        in.putExtra("subjectid", 2);
        // infoid 6 is the video resource; opening it through the push path must also lead to
        // VideoActivity.
        in.putExtra("infoid", "6");
        MyLessonInfoA a = open(in);
        final View head = ((PullToRefreshListView) a.findViewById(R.id.lv)).getLinear();
        Servers.waitFor(() -> "整式微课".equals(text(head, R.id.name)), 8000);
        head.findViewById(R.id.iv1).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A comment row as the list shows it (i counts without the two headers). */
    static View comment(ListView lv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // The index is shifted by two so that 0 is the first comment below the headers.
        return lv.getAdapter().getView(i + 2, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
