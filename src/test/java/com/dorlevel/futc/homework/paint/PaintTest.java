/*
 * Exercises the drawing screens by feeding them a synthetic stroke and checking the file and
 * extras they return. stroke plays one down–move–move–up gesture on a view. sentFile asserts that
 * an activity ended with RESULT_OK and names a non-empty file. openTab embeds a PaintActivity
 * tab's activity the way a device TabHost would, temporarily swapping a static feature flag that
 * restoreFlags puts back after each test. The tests cover ImageActivity opened from a homework
 * question picture, PaintActivity's doodle and handwriting tabs, word deletion in handwriting, and
 * the doodle fragment inside an inquiry.
 */
package com.dorlevel.futc.homework.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.mylesson.ExploreA;
import com.dorlevel.futc.homework.activitys.mylesson.HwA;
import com.dorlevel.futc.homework.activitys.mylesson.HwATest;
import com.dorlevel.futc.homework.uitl.Const;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Drawing on a question's picture (ImageActivity) returns the drawing to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    private static void stroke(View v) {
        // All four events share this down time; their event times are 0, 20, 40 and 60 ms after
        // it.
        long t = SystemClock.uptimeMillis();
        // The path runs from (10,10) through (40,30) to (80,60), long enough to leave marks on the
        // drawing view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, 60, 0));
    }

    private static String sentFile(Activity a) {
        // The result code is checked before the intent is read, so a cancelled or missing result
        // fails here first.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String name = shadowOf(a).getResultIntent().getStringExtra("filename");
        // The file name doubles as the assert message; File.length() is 0 for a missing file, so
        // this checks both that the file exists and that it is non-empty.
        assertTrue(name, new File(name).length() > 0);
        return name;
    }

    @Before
    public void card() {
        Const.SHOWMENU = true;
        // Every test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void drawingOnTheQuestionPictureReturnsTheFile() {
        Servers.student("s91", "钱进", 2); // has not handed in homework 1
        Const.schoolUrl = Const.WEB_URL;
        HwA hw = Robolectric.buildActivity(HwA.class, HwATest.fromCourse("1")).setup().get();
        final ListView lv = (ListView) hw.findViewById(R.id.mylist);
        Servers.waitFor(() -> lv.getAdapter() != null && lv.getFooterViewsCount() == 1, 5000);
        View open = HwATest.row(lv, 6); // question 104 has a picture in its title
        // btn1 is clicked before the picture on the same row view; the picture click is what
        // starts ImageActivity for a result.
        open.findViewById(R.id.btn1).performClick();
        open.findViewById(R.id.image).performClick();
        // The recorded request keeps the intent, which is reused below to hand the result back to
        // the homework screen.
        ShadowActivity.IntentForResult board = shadowOf(hw).getNextStartedActivityForResult();
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class, board.intent).setup().get();
        final ImageView picture = (ImageView) a.findViewById(R.id.imageview_background);
        Servers.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable, 10000); // loaded from the server
        stroke(a.findViewById(R.id.tuyaView));
        a.findViewById(R.id.sendbutton).performClick();
        assertTrue(sentFile(a).endsWith(".jpg"));
        // Sending both sets the result and finishes the drawing screen.
        assertTrue(a.isFinishing());
        // Robolectric does not route results between activities built by hand, so the result
        // intent is delivered to the homework screen explicitly; the row's ivOK then turns
        // visible.
        shadowOf(hw).receiveResult(board.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(View.VISIBLE, open.findViewById(R.id.ivOK).getVisibility());
    }

    /**
     * Holds the original static FEATURE_FLAGS while openTab's replacement is installed; null means
     * nothing is swapped. It is static because openTab is static.
     */
    private static FeatureFlags sandboxFlags;

    @After
    public void restoreFlags() {
        // Restores the saved flags after each test and clears the field, so the next test's first
        // openTab swaps again instead of saving the replacement.
        if (sandboxFlags != null) {
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", sandboxFlags);
            sandboxFlags = null;
        }
    }

    /**
     * Does what the board's TabHost does on a device and Robolectric's TabHost does not: starts the
     * tab's activity embedded in the board (LocalActivityManager) and shows its window in the tab
     * content. Two gaps of Robolectric are bridged: the SDK-sandbox check of ActivityThread needs a
     * system context it lacks (that flag is off during the test), and the shadow's getParent()
     * ignores the parent the framework attached.
     */
    private static Activity openTab(PaintActivity board, String tag) {
        // Only the first openTab call in a test swaps the flags and registers the callback; the
        // drawing-board test opens two boards and its second call skips this block.
        if (sandboxFlags == null) {
            // The replacement answers false for the sandbox-context flag and asks the saved
            // original about every other flag.
            final FeatureFlags flags = sandboxFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) ->
                    !Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT.equals(name) && flag.test(flags)));
            board.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityPreCreated(Activity a, Bundle b) {
                    // onActivityPreCreated runs before the embedded activity's onCreate, so its
                    // shadow already reports the board as parent when the tab's own code first
                    // asks.
                    shadowOf(a).setParent((Activity) ReflectionHelpers.getField(a, "mParent"));
                }
                public void onActivityCreated(Activity a, Bundle b) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityResumed(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
        // The tab spec holds the intent for its content activity; Robolectric keeps it but never
        // starts it.
        Intent content = shadowOf(shadowOf(board.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        // The activity is started under the tab's tag, so getActivity(tag) below finds the same
        // instance.
        View window = board.getLocalActivityManager().startActivity(tag, content).getDecorView();
        ((ViewGroup) board.findViewById(android.R.id.tabcontent)).addView(window);
        // Runs the work the new activity posted to the main looper before its views are used.
        shadowOf(Looper.getMainLooper()).idle();
        return board.getLocalActivityManager().getActivity(tag);
    }

    @Test
    public void drawingBoardReturnsTheDoodleOrTheHandwriting() {
        // as the homework adapters open it (NewHwAdapter1, CardAdapter, ...)
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra("id", "17").putExtra("position", 3).putExtra("key", 2);
        PaintActivity board = Robolectric.buildActivity(PaintActivity.class, i).setup().get();
        // The two tab tags map to the doodle and handwriting labels.
        assertEquals("涂鸦", shadowOf(shadowOf(board.getTabHost()).getSpecByTag("tuya")).getIndicatorLabel());
        assertEquals("手写", shadowOf(shadowOf(board.getTabHost()).getSpecByTag("finger")).getIndicatorLabel());
        Activity tuya = openTab(board, "tuya");
        assertTrue(tuya instanceof TuyaActivity);
        stroke(tuya.findViewById(R.id.tuyaView));
        tuya.findViewById(R.id.sendbutton).performClick();
        // The file is checked on the board rather than on the tab activity, because the result is
        // set on the PaintActivity that was started.
        assertTrue(sentFile(board).endsWith(".jpg"));
        // Position 3 and id "17" come back exactly as they were passed in the intent.
        assertEquals(3, shadowOf(board).getResultIntent().getIntExtra("position", -1));
        assertEquals("17", shadowOf(board).getResultIntent().getStringExtra("id"));
        assertTrue(tuya.isFinishing());

        // as MyNewAdapter opens it (a test question inside a group)
        i = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class).putExtra("id", "8")
                .putExtra("groupPosition", 2).putExtra("childPosition", 4).putExtra("key", 2);
        // A new board from an intent carrying group and child positions instead of position.
        board = Robolectric.buildActivity(PaintActivity.class, i).setup().get();
        Activity finger = openTab(board, "finger");
        stroke(finger.findViewById(R.id.fingerView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pen rests: the word goes into the text
        EditText text = finger.findViewById(R.id.fingerEditText);
        // One stroke followed by a rest yields exactly one image span for the written word.
        assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
        finger.findViewById(R.id.sendbutton).performClick();
        sentFile(board);
        // Group 2 and child 4 come back from the intent in place of position.
        assertEquals(2, shadowOf(board).getResultIntent().getIntExtra("groupPosition", -1));
        assertEquals(4, shadowOf(board).getResultIntent().getIntExtra("childPosition", -1));
        assertTrue(finger.isFinishing());
    }

    @Test
    public void deletingAWordKeepsTheWordsAfterTheCursor() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra("id", "17").putExtra("position", 3).putExtra("key", 2);
        PaintActivity board = Robolectric.buildActivity(PaintActivity.class, i).setup().get();
        Activity finger = openTab(board, "finger");
        EditText text = finger.findViewById(R.id.fingerEditText);
        for (int n = 0; n < 2; n++) { // two handwritten words
            stroke(finger.findViewById(R.id.fingerView));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Each handwritten word occupies one character carrying an ImageSpan, so the second word
        // is the span on [1, 2).
        ImageSpan second = text.getText().getSpans(1, 2, ImageSpan.class)[0];
        text.setSelection(1); // cursor between the words: delete the first one
        // Delete removes the word just before the cursor, here the first one.
        finger.findViewById(R.id.button_delete).performClick();
        // Two words minus one leaves length 1, and the second word's span now sits at [0, 1)
        // rather than being dropped.
        assertEquals(1, text.length());
        assertEquals(0, text.getText().getSpanStart(second));
        assertEquals(1, text.getText().getSpanEnd(second));
    }

    @Test
    public void doodleInAnInquiryBecomesItsAnswerPicture() {
        Servers.student("s03", "王涛", 1);
        Servers.onWifi();
        Intent it = new Intent(Intent.ACTION_MAIN).putExtra("id", "1").putExtra("versionNumber", 99).putExtra("position", 0);
        final ExploreA a = Robolectric.buildActivity(ExploreA.class, it).setup().get();
        // The inquiry's data has loaded once its title text is non-empty.
        Servers.waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.title)).length() > 0, 10000);
        a.findViewById(R.id.word).performClick();
        ((RadioButton) a.findViewById(R.id.group2)).setChecked(true);
        // Runs the work queued by the radio change, so the frame is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View frame = a.findViewById(R.id.frame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        View doodle = null;
        // The last TuyaFragment that is not hidden supplies the doodle view.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TuyaFragment && !f.isHidden()) {
                doodle = f.getView();
            }
        }
        stroke(doodle.findViewById(R.id.tuyaView));
        doodle.findViewById(R.id.sendbutton).performClick();
        // Lets the send's posted work run before the frame is checked; the frame is then gone and
        // the drawing becomes the background of pic.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, frame.getVisibility());
        View pic = a.findViewById(R.id.pic);
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertTrue(pic.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }
}
