/*
 * Tests the ExploreA inquiry screen against the server, on wifi, in class 1 with roleid 3. as
 * switches the student by setting Const.accounts and Const.username. open builds the screen for an
 * inquiry id with versionNumber 99, above any stored version, so the data is fetched, and waits
 * until the title has text. The tests submit a text answer with a drawing, then reopen and redo
 * it. One rates a peer's answer after a relayed 014 message, and that peer then sees the rating
 * and comment. Another shows a failed 019 receipt leaving the answer unsubmitted.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ExploreATest {

    @Before
    public void session() {
        Servers.get();
        Servers.onWifi();
        Const.classid = 1;
        Const.roleid = 3;
    }

    private static void as(String accounts, String name) {
        Const.accounts = accounts;
        Const.username = name;
    }

    /** As MyLessonInfoA opens an inquiry of the list (a version above the stored one fetches it). */
    private static ExploreA open(String id) {
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.putExtra("id", id);
        it.putExtra("versionNumber", 99);
        it.putExtra("position", 3);
        final ExploreA a = Robolectric.buildActivity(ExploreA.class, it).setup().get();
        // The title's text is the sign that the fetched inquiry has been shown.
        Servers.waitFor(() -> ((TextView) a.findViewById(R.id.title)).length() > 0, 10000);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answerWithTextAndADrawingThenSeeItAndRedo() throws Exception {
        as("s03", "王涛");
        final ExploreA a = open("1");
        assertEquals("生活中的分数", text(a, R.id.title));
        ((EditText) a.findViewById(R.id.et)).setText("1/4 + 1/4 = 1/2");
        // A nanoTime-based name keeps each run's drawing distinct in the shared directory.
        File drawing = new File(FileUtil.getPath(), "hand" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/uploadFile/res/fraction.png").toPath(), drawing.toPath(), StandardCopyOption.REPLACE_EXISTING);
        a.result(drawing.getAbsolutePath());       // what the handwriting fragment hands back
        final Button submit = a.findViewById(R.id.btn_submit);
        submit.performClick();
        // On success the submit button's label switches to the redo text.
        Servers.waitFor(() -> "重做".equals(submit.getText().toString()), 10000);
        assertEquals("1/4 + 1/4 = 1/2", text(a, R.id.content2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ExploreA again = open("1");               // the server keeps the answer and its file
        Servers.waitFor(() -> text(again, R.id.content2).contains("1/2"), 10000);
        Button redo = again.findViewById(R.id.btn_submit);
        assertEquals("重做", redo.getText().toString());
        File sent = null;                          // the compressed copy that was uploaded
        // Takes the newest file whose name starts with "s03". Using >= lets a later file with the
        // same timestamp replace an earlier match.
        for (File f : new File(FileUtil.getPath()).listFiles()) {
            if (f.getName().startsWith("s03") && (sent == null || f.lastModified() >= sent.lastModified())) {
                sent = f;
            }
        }
        // The uploaded copy must be served under uploadFile/issue with the same length as the
        // local file.
        HttpURLConnection h = (HttpURLConnection) new URL(Const.WEB_URL + "uploadFile/issue/" + sent.getName()).openConnection();
        assertEquals(200, h.getResponseCode());
        assertEquals(sent.length(), h.getContentLengthLong());
        // Redo clears the typed answer, shows the media controls again and restores the submit
        // label.
        redo.performClick();
        assertEquals("", text(again, R.id.et));
        assertEquals(View.VISIBLE, again.findViewById(R.id.media).getVisibility());
        assertEquals(a.getString(R.string.submit), redo.getText().toString());
    }

    @Test
    public void rateAndCommentAPeersAnswer() {
        as("s01", "李雷");
        final ExploreA a = open("1");
        // Before any peer answer arrives, both review controls stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.mutual).getVisibility()); // nothing to review yet
        assertEquals(View.GONE, a.findViewById(R.id.huping).getVisibility());
        Intent push = new Intent("action_activity_receive_message");   // the classroom PC's 014, as NetService relays it
        push.putExtra("intent_name_receive_code", "014");
        push.putExtra("intent_name_receive_json", "{\"flag\":1,\"destaccounts\":\"s02\",\"issueid\":1,\"filename\":\"\",\"answer\":\"吃了 1/2\",\"filetype\":0}");
        a.sendBroadcast(push);
        // Running the main looper delivers the broadcast to the screen's receiver before the views
        // are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View mutual = a.findViewById(R.id.mutual);
        assertEquals(View.VISIBLE, mutual.getVisibility());
        mutual.performClick();
        ((RatingBar) a.findViewById(R.id.level)).setRating(4);
        ((EditText) a.findViewById(R.id.et_answer)).setText("举例很好");
        final Button submit = a.findViewById(R.id.btn_submit);
        submit.performClick();
        // The submit button turning INVISIBLE marks the review as sent.
        Servers.waitFor(() -> submit.getVisibility() == View.INVISIBLE, 10000);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Switching to the reviewed student, s02, shows what that peer sees on opening the same
        // inquiry.
        as("s02", "韩梅梅");                      // the peer sees the rating and the comment
        ExploreA peer = open("1");
        Servers.waitFor(() -> text(peer, R.id.tv7).length() > 0, 10000);
        assertEquals("李雷对我的评论：举例很好", text(peer, R.id.tv7));
        // Ratings are floats, so the comparison allows a 0.01 tolerance.
        assertEquals(4f, ((RatingBar) peer.findViewById(R.id.level1)).getRating(), 0.01);
    }

    @Test
    public void aFailedAnswerReceiptLeavesTheAnswerUnsubmitted() {
        as("s01", "李雷");
        ExploreA a = open("1");
        ((EditText) a.findViewById(R.id.et)).setText("半个西瓜");
        Intent receipt = new Intent("action_activity_receive_message");   // the classroom PC's 019, as NetService relays it
        receipt.putExtra("intent_name_receive_code", "019");
        // A result of 0 in the 019 receipt reports the submission as failed.
        receipt.putExtra("intent_name_receive_json", "{\"result\":0}");
        a.sendBroadcast(receipt);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交失败!", ShadowToast.getTextOfLatestToast());
        // After the failure the button keeps its submit label and no answer is shown as submitted.
        assertEquals(a.getString(R.string.submit), ((Button) a.findViewById(R.id.btn_submit)).getText().toString());
        assertEquals("", text(a, R.id.content2));
    }
}
