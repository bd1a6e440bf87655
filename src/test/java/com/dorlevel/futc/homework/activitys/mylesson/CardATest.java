/*
 * Tests the CardA answer-card screen as student s03 (roleid 3), set up before each test. open
 * builds CardA from an intent like the lesson list's and waits until its list has an adapter. row
 * lays the ListView out at a fixed 480 by 20000 px so rows far down the card have child views, and
 * maps an adapter position to its child. pick taps one option in a row's grid. The other tests
 * cover the fill-in blank adapter on its own and a picture answer uploaded by hand with multipart
 * and then shown. They also check back navigation from a pushed card and document downloads
 * against a local HttpServer.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.adapter.AnswerEditAdapter;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardATest {

    @Before
    public void session() {
        Servers.student("s03", "王涛", 2);
        Const.roleid = 3;
    }

    /** As MyLessonInfoA opens an answer-card homework (homeworkType 2). */
    private static ActivityController<CardA> open(String hid, int type) {
        Intent it = new Intent();
        it.putExtra("hid", hid);
        it.putExtra("title", "分数答题卡");
        it.putExtra("autoScore", 1);
        it.putExtra("type", type);
        it.putExtra("classType", "2");
        // Setting the component explicitly gives the intent the package and class a real launch
        // would carry.
        it.setClassName("com.dorlevel.futc.homework", CardA.class.getName());
        final ActivityController<CardA> c = Robolectric.buildActivity(CardA.class, it).setup();
        // Both the view and its adapter must exist, because the list is filled only after the
        // card's data arrives.
        Servers.waitFor(() -> c.get().findViewById(R.id.lv) != null
                && ((ListView) c.get().findViewById(R.id.lv)).getAdapter() != null, 10000);
        return c;
    }

    private static View row(ListView lv, int position) {
        // A ListView only creates children for rows that fit its laid-out height. The tall exact
        // height gives child views for rows well down the card.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000);
        // Children are indexed from the first visible position, so position 13 with nothing
        // scrolled is child 13. A row outside the laid-out area gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void pick(ListView lv, int position, int option) {
        GridView gv = row(lv, position).findViewById(R.id.gv);
        // The option index serves as the tapped view's child index, its position and its id.
        gv.performItemClick(gv.getChildAt(option), option, option);
    }

    @Test
    public void answersInTheGridsAndTextAreSubmittedAndTheGradeShows() {
        ActivityController<CardA> c = open("2", 0);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.wv).getVisibility()); // the card's question text
        ListView lv = c.get().findViewById(R.id.lv);
        pick(lv, 2, 1);          // 201: B
        pick(lv, 4, 2);          // 202: C
        // Two picks in the same row's grid select both A and C of a multiple-choice question.
        pick(lv, 7, 0);          // 203: A and C
        pick(lv, 7, 2);
        pick(lv, 10, 0);         // 204: 正确
        ((EditText) row(lv, 13).findViewById(R.id.et)).setText("1/2");
        // The submit button sits in the last laid-out child row.
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.btn).performClick();
        Servers.waitFor(() -> c.get().isFinishing(), 10000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A second open of card 2 shows the grade stored for the submission above.
        CardA again = open("2", 0).get();
        assertEquals("本次成绩：60分", ((TextView) again.findViewById(R.id.score)).getText().toString());
    }

    /** A fill-in question with a saved answer "1/2|1/3" and three blanks: each typed blank is reported. */
    @Test
    public void everyTypedBlankOfAFillInQuestionIsReported() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the listener lambda record the latest reported answer.
        final String[] reported = new String[1];
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        // Three expected answers, a saved answer covering the first two blanks, and a listener
        // that records each reported string.
        new AnswerEditAdapter(a, R.layout.completion_answer_item, new ArrayList<>(Arrays.asList("1/2", "1/3", "5/6")),
                "1/2|1/3", null, (p, answer) -> reported[0] = answer, 0, 1).bindToRecyclerView(rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        String[] typed = {"2/4", "3/9", "5/6"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) rv.getChildAt(i).findViewById(R.id.et_canswer)).setText(typed[i]);
        }
        // Each setText reports again. The final report joins all three typed blanks with "|",
        // including the third, which had no saved answer.
        assertEquals("2/4|3/9|5/6", reported[0]);
    }

    /** A picture answer uploaded earlier (as submitPadSingleFile stores it) is fetched, shown and opens in the viewer. */
    @Test
    public void aDownloadedPictureAnswerOpensInThePictureViewer() throws Exception {
        // The upload and the card below run as account s02 in class 1, overriding the s03 session.
        Const.accounts = "s02";
        Const.classid = 1;
        // A nanoTime-based name means only this run's upload can satisfy the endsWith check.
        String name = "p" + System.nanoTime() + ".png";
        upload(name, Files.readAllBytes(new File("stubs/server/data/uploadFile/res/fraction.png").toPath()));
        ActivityController<CardA> c = open("2", 0);
        ListView lv = c.get().findViewById(R.id.lv);
        final View pic = row(lv, 13).findViewById(R.id.pic);
        // The picture arrives asynchronously, so the click repeats on each check until it starts
        // PicActivity with this file's url. Each check consumes one queued intent.
        Servers.waitFor(() -> {
            pic.performClick();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("PicActivity")
                    && next.getStringExtra("url").endsWith(name);
        }, 10000);
    }

    private static void upload(String name, byte[] png) throws Exception {
        // Posts a hand-built multipart/form-data body with boundary "XX". Five text fields come
        // first, then the file part, then the closing "--XX--" marker.
        HttpURLConnection h = (HttpURLConnection) new URL(Const.WEB_URL + "course/clientinterface/submitPadSingleFile.action").openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        OutputStream o = h.getOutputStream();
        String[][] f = {{"hwid", "2"}, {"qid", "205"}, {"accounts", Const.accounts}, {"type", "1"}, {"upFileName", name}};
        for (String[] kv : f) {
            o.write(("--XX\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        o.write(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        o.write(png);
        o.write("\r\n--XX--\r\n".getBytes(StandardCharsets.UTF_8));
        o.close();
        // Only a 200 response is accepted. Closing the input stream then completes the exchange.
        assertEquals(200, h.getResponseCode());
        h.getInputStream().close();
    }

    /** Opened by a teacher's sync push (partid > 0), leaving returns to that course part once. */
    @Test
    public void backFromAPushedCardOpensTheCourseOnce() {
        Intent it = new Intent();
        it.putExtra("hid", "2");
        it.putExtra("type", 0);
        it.putExtra("courseid", "1");
        // A partid above 0 marks the card as opened by a teacher's sync push.
        it.putExtra("partid", 2);
        it.putExtra("p_type", 2);
        ActivityController<CardA> c = Robolectric.buildActivity(CardA.class, it).setup();
        c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The back key and the full teardown both run. The count below checks that together they
        // start MyLessonInfoA exactly once, carrying partid 2.
        c.pause().stop().destroy();
        int opened = 0;
        Intent next;
        while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MyLessonInfoA.class.getName())) {
                opened++;
                assertEquals(2, next.getIntExtra("partid", 0));
            }
        }
        assertEquals(1, opened);
    }

    /** A card's document (htmlType 2) at an http address outside uploadFile is fetched; one cut short is reported and not kept. */
    @Test
    public void aCardDocumentIsKeptOnlyWhenItArrivesWhole() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the address.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            boolean head = "HEAD".equals(ex.getRequestMethod()), cut = ex.getRequestURI().getPath().contains("cut");
            // HEAD gets headers only, since -1 means no body. A path containing "cut" announces
            // 100000 bytes but the handler writes 5, so that body ends short. Other paths announce
            // exactly 5.
            ex.sendResponseHeaders(200, head ? -1 : cut ? 100000 : 5);
            if (!head) {
                ex.getResponseBody().write("%PDF-".getBytes(StandardCharsets.US_ASCII));
            }
            ex.close();
        });
        files.start();
        try {
            CardA a = open("2", 0).get();
            String at = "http://127.0.0.1:" + files.getAddress().getPort() + "/res/";
            new GetUrlDataBo(a).startDownload(a, at + "whole.pdf", a); // as its handler does for the card's htmlContent
            File whole = new File(FileUtil.CACHE_LESSON, "whole.pdf");
            // A whole download leaves a 5-byte file in FileUtil.CACHE_LESSON. It is deleted
            // afterwards so a later run starts without it.
            Servers.waitFor(() -> whole.length() == 5, 10000);
            whole.delete();
            new GetUrlDataBo(a).startDownload(a, at + "cut.pdf", a);
            Servers.waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertFalse(new File(FileUtil.CACHE_LESSON, "cut.pdf").exists());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            files.stop(0);
        }
    }
}
