/*
 * Drives the homework screen HwA under Robolectric against the local test servers, then reads the
 * stored work back over HTTP to check that it arrived. The answers come from choice taps, typed
 * text, a drawing, a voice recording, the camera and the gallery. Each test starts from login and
 * ends in restore. The static helpers are shared with other tests: fromCourse builds the launch
 * intent, row renders a list row after draining the main looper, and post sends a raw form POST to
 * Const.WEB_URL. The nested Gallery provider answers media queries for the gallery branch.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.WzzyLuYinActivity;
import com.dorlevel.futc.homework.adapter.mylesson.NewHwAdapter1;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.mylesson.Question;
import com.dorlevel.futc.homework.model.mylesson.QuestionInfo;
import com.dorlevel.futc.homework.paint.PaintActivity;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HwATest {

    @Before
    public void login() {
        // Every test begins as a logged-in student, and the school URL is pointed back at the test
        // web server here because several tests switch it to an unreachable address to act
        // offline.
        Servers.student("s81", "孙丽", 1);
        Const.schoolUrl = Const.WEB_URL;
    }

    @After
    public void restore() {
        // Running services are stopped before the servers are reset, so nothing started during the
        // test keeps working after the reset.
        Servers.stopServices();
        Servers.reset();
    }

    /** The extras MyLessonInfoA puts when a homework item is tapped. */
    public static Intent fromCourse(String hwid) {
        // The position extra, 2, is what HwA is expected to echo in its result: the first test
        // asserts getIntExtra("position") == 2 after submitting.
        return new Intent(RuntimeEnvironment.getApplication(), HwA.class).putExtra("id", hwid)
                .putExtra("versionNumber", 1).putExtra("title", "作业").putExtra("autoScore", 1)
                .putExtra("position", 2).putExtra("partName", "课后作业").putExtra("classType", "3");
    }

    /** A row as the list shows it; sections come first, e.g. hw 1 is [title, 101, 102, title, 103, title, 104]. */
    public static View row(ListView lv, int position) {
        // Queued main-thread work is run first so the adapter reflects the latest data; because
        // convertView is null a new row view is inflated on every call, so callers keep the
        // returned view when several clicks or checks must hit the same row.
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getAdapter().getView(position, null, lv);
    }

    static String post(String path, String body) throws Exception {
        // The body is sent as UTF-8 form data; reading the input stream completes the request, and
        // the "\\A" delimiter makes Scanner return the whole response as one token (next() throws
        // if the response is empty).
        HttpURLConnection c = (HttpURLConnection) new URL(Const.WEB_URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void answerEveryWaySubmitAndTheResultGoesBack() throws Exception {
        // Homework 1 lays out as [title, 101, 102, title, 103, title, 104], so rows 1, 2 and 4 are
        // the choice questions and row 6 is the open question that gets text, a drawing and then a
        // voice recording.
        HwA a = Robolectric.buildActivity(HwA.class, fromCourse("1")).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.mylist);
        // A single footer, the one holding the submit button, marks the list as loaded.
        Servers.waitFor(() -> lv.getAdapter() != null && lv.getFooterViewsCount() == 1, 5000);
        row(lv, 1).findViewById(R.id.a).performClick();
        // Row 2 is kept in a variable so both taps, A then C, land on the same view; the stored
        // answer is expected to be "AC".
        View multi = row(lv, 2);
        multi.findViewById(R.id.a).performClick();
        multi.findViewById(R.id.c).performClick();
        row(lv, 4).findViewById(R.id.a).performClick();
        View open = row(lv, 6);
        ((EditText) open.findViewById(R.id.et)).setText("1/3 + 1/6 = 1/2");
        // drawing: PaintActivity hands back the saved picture
        open.findViewById(R.id.word).performClick();
        // The drawing button starts PaintActivity for a result; the test writes a 4x4 PNG itself
        // and returns its path with position 6, which is how HwA knows which row the picture
        // belongs to.
        ShadowActivity.IntentForResult paint = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        File drawing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paint.png");
        OutputStream o = new FileOutputStream(drawing);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        shadowOf(a).receiveResult(paint.intent, Activity.RESULT_OK,
                new Intent().putExtra("filename", drawing.getAbsolutePath()).putExtra("position", 6));
        // ivOK is checked on the view held since before the result, so the row must be updated in
        // place.
        assertEquals(View.VISIBLE, open.findViewById(R.id.ivOK).getVisibility());
        // voice replaces it: WzzyLuYinActivity records luyin_<id>.mp3
        open.findViewById(R.id.sound_recording).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WzzyLuYinActivity.class.getName(), voice.intent.getComponent().getClassName());
        // The result intent carries nothing, so the recording is put where HwA will look for it,
        // under a name built from the id extra it passed to the recorder.
        File rec = new File(CacheConstant.CACHE_LESSON, "luyin_" + voice.intent.getIntExtra("id", 0) + ".mp3");
        rec.getParentFile().mkdirs();
        new FileOutputStream(rec).write(new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(voice.intent, Activity.RESULT_OK, new Intent());

        // The footer is the adapter's last position; its btn submits the whole homework.
        View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        foot.findViewById(R.id.btn).performClick();
        Servers.waitFor(() -> a.isFinishing(), 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("position", 0));
        String stored = new GsonBuilder().disableHtmlEscaping().create().toJson(JsonParser.parseString(
                post("/course/clientinterface/viewStudentWork.action", "hwid=1&accounts=s81")));
        assertTrue(stored, stored.contains("\"review\":\"2\""));
        for (String s : new String[]{"\"answer\":\"A\"", "\"answer\":\"AC\"", "\"answer\":\"正确\"",
                "1/3 + 1/6 = 1/2", "\"answerType\":\"3\""}) {
            assertTrue(s + " in " + stored, stored.contains(s));
        }
    }

    @Test
    public void answersAreKeptOnLeavingAndTheCourseOpensOnce() {
        // opened by a sync push: back leads to the course, once
        Intent in = fromCourse("5").putExtra("courseid", "3").putExtra("partid", 9).putExtra("subjectid", 2)
                .putExtra("p_type", 2);
        ActivityController<HwA> c = Robolectric.buildActivity(HwA.class, in).setup();
        final ListView lv = (ListView) c.get().findViewById(R.id.mylist);
        Servers.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2, 5000);
        row(lv, 1).findViewById(R.id.b).performClick();
        // Back is pressed and then the activity is destroyed; the count below checks that this
        // pair starts MyLessonInfoA once, not once per step.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.pause().stop().destroy();
        int courses = 0;
        // Every activity started in the application is drained; implicit intents have no
        // component, hence the null check before comparing class names.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (MyLessonInfoA.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                courses++;
                assertEquals(9, i.getIntExtra("partid", 0));
            }
        }
        assertEquals(1, courses);

        // offline, the saved answer is shown again
        Const.schoolUrl = "http://127.0.0.1:9/";
        HwA b = Robolectric.buildActivity(HwA.class, fromCourse("5")).setup().get();
        final ListView lv2 = (ListView) b.findViewById(R.id.mylist);
        Servers.waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() > 2, 8000);
        View r = row(lv2, 1);
        // The selected state is drawn as a background, so the drawable resource it was created
        // from tells which choice is marked.
        assertEquals(R.drawable.choice_selected_b,
                shadowOf(r.findViewById(R.id.b).getBackground()).getCreatedFromResId());
    }

    /** A kept text answer that is deleted stays deleted when its row is shown again. */
    @Test
    public void aDeletedTextAnswerStaysDeletedWhenItsRowIsShownAgain() {
        // Homework 1 is opened online once only so that the typed "1/2" is kept locally when the
        // activity is destroyed.
        ActivityController<HwA> c = Robolectric.buildActivity(HwA.class, fromCourse("1")).setup();
        final ListView lv = (ListView) c.get().findViewById(R.id.mylist);
        Servers.waitFor(() -> lv.getAdapter() != null && lv.getFooterViewsCount() == 1, 5000);
        ((EditText) row(lv, 6).findViewById(R.id.et)).setText("1/2");
        c.pause().stop().destroy();

        // offline, the kept answer is shown again; the student deletes it and scrolls
        Const.schoolUrl = "http://127.0.0.1:9/";
        HwA b = Robolectric.buildActivity(HwA.class, fromCourse("1")).setup().get();
        final ListView lv2 = (ListView) b.findViewById(R.id.mylist);
        Servers.waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() > 6, 8000);
        // A real measure and layout make the ListView create child views; a height of 20000 lets
        // all seven rows fit, so adapter position 6 maps to child 6 minus the first visible
        // position.
        lv2.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv2.layout(0, 0, 480, 20000);
        final EditText et = (EditText) lv2.getChildAt(6 - lv2.getFirstVisiblePosition()).findViewById(R.id.et);
        // The kept answer is restored asynchronously, so the test waits for it before deleting it.
        Servers.waitFor(() -> "1/2".equals(et.getText().toString()), 5000);
        et.setText("");
        // Binding row 6 again is the step that could copy the old answer back into the model.
        row(lv2, 6); // the row is bound again
        // The ListView wraps NewHwAdapter1 in a HeaderViewListAdapter because of the footer; the
        // model is read from the wrapped adapter.
        NewHwAdapter1 adapter = (NewHwAdapter1) ((HeaderViewListAdapter) lv2.getAdapter()).getWrappedAdapter();
        // The sentinel is neither null nor empty, so if question 104 is missing the assertion
        // fails with this text as its message.
        String kept = "104 not listed";
        for (Question section : adapter.getList()) {
            for (QuestionInfo q : section.questionlist) {
                if ("104".equals(q.id)) {
                    kept = q.answer;
                }
            }
        }
        assertTrue(kept, kept == null || kept.isEmpty());
    }

    /** The system's media store as the gallery's pick result is read: picture 7 is PICKED. */
    public static class Gallery extends ContentProvider {
        /**
         * The gallery test copies its fixture picture to this file before any query arrives.
         */
        static final File PICKED = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{PICKED.getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert gives null, delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoOrGalleryPictureIsUploadedAndServed() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File picture = new File("stubs/server/data/uploadFile/res/fraction.png");
        Files.copy(picture.toPath(), Gallery.PICKED.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A separate account per round keeps each round's stored work apart and lets the uploaded
        // file name be checked against its own account prefix.
        String[] accounts = {"s82", "s83"};
        // choice doubles as the index of the dialog item clicked: 0 takes a photo, 1 picks from
        // the gallery.
        for (int choice = 0; choice < 2; choice++) {   // 拍照, 从相册选择
            Servers.student(accounts[choice], "孙", 1);
            // the upload queue is NetService's, which the login starts
            RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), NetService.class));
            Servers.runService(NetService.class);
            HwA a = Robolectric.buildActivity(HwA.class, fromCourse("1")).setup().get();
            final ListView lv = (ListView) a.findViewById(R.id.mylist);
            Servers.waitFor(() -> lv.getAdapter() != null && lv.getFooterViewsCount() == 1, 5000);
            row(lv, 1).findViewById(R.id.a).performClick();
            row(lv, 2).findViewById(R.id.a).performClick();
            row(lv, 4).findViewById(R.id.a).performClick();
            View open = row(lv, 6);
            open.findViewById(R.id.photograph).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            // The camera intent carries EXTRA_OUTPUT; the test copies the picture to
            // FileUtil.getPath() under that URI's last segment and returns no data, as the
            // activity expects the file at that name.
            if (choice == 0) {   // the camera writes where it is told and returns no data
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
                Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Files.copy(picture.toPath(), new File(FileUtil.getPath(), out.getLastPathSegment()).toPath());
                shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
            } else {
                assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
                shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            }
            assertEquals(View.VISIBLE, open.findViewById(R.id.ivOK).getVisibility());
            View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
            foot.findViewById(R.id.btn).performClick();
            Servers.waitFor(() -> a.isFinishing(), 5000);
            // the file goes through NetService's queue to saveAnswerAsFile; the server then serves it
            final String work = "hwid=1&accounts=" + accounts[choice];
            // Group 1 is the served path without its leading slash and group 2 the file name; the
            // matcher starts on an empty string and is reset with each fresh response inside the
            // wait.
            final Matcher m = Pattern.compile("\"filePath\":\"/(uploadFile/answer/([^\"]+))\"").matcher("");
            // The upload is queued, so the student's work is fetched repeatedly, for up to 10000,
            // until a filePath appears.
            Servers.waitFor(() -> m.reset(post("/course/clientinterface/viewStudentWork.action", work)).find(), 10000);
            assertTrue(m.group(2), m.group(2).startsWith(accounts[choice]));
            HttpURLConnection c = (HttpURLConnection) new URL(Const.WEB_URL + m.group(1)).openConnection();
            // ISO-8859-1 maps every byte to one char and back, so the response body round-trips to
            // the exact bytes the server sent.
            byte[] served = new java.util.Scanner(c.getInputStream(), "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1");
            // The served file must equal the local copy kept under the same name in
            // FileUtil.getPath().
            assertTrue(Arrays.equals(Files.readAllBytes(new File(FileUtil.getPath(), m.group(2)).toPath()), served));
            // Stopping services at the end of each round lets the next round start a fresh
            // NetService for its own login.
            Servers.stopServices();
        }
    }
}
