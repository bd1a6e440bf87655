/*
 * Walks the wrong-question book for Chinese: the subject grid in WrongMenuActivity, the wrong list
 * in WrongQuestionActivity, and WrongCardActivity, where the wrong question of a picture card is
 * answered again. The test then reopens the wrong list with the same intent to check that the card
 * has gone after a right answer. Servers.reset() runs after the test, because the submission
 * changes what the server holds.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** s91 (class 2) answered question 601 of the picture card 春景答题卡 (httype 1) wrongly. */
@RunWith(RobolectricTestRunner.class)
public class WrongCardActivityTest {

    @After
    public void tearDown() {
        Servers.reset();
    }

    /**
     * Waits for three subjects, clicks the layout of grid row 0 and returns the intent it started,
     * for the wrong list to be built from.
     */
    private static Intent openChinese() {
        WrongMenuActivity m = Robolectric.buildActivity(WrongMenuActivity.class, new Intent()).setup().get();
        final GridView grid = (GridView) m.findViewById(R.id.gv_subjectlist);
        Servers.waitFor(() -> grid.getAdapter().getCount() == 3, 10000);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llayout_inter_item).performClick(); // 语文
        return shadowOf(m).getNextStartedActivity();
    }

    private static String titles(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Data rows start after any header views; each title is followed by "|", so an empty list
        // yields "".
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_hw_list_title)).getText()).append('|');
        }
        return sb.toString();
    }

    /** J6 -> J8: the card opens with its wrong question only; the right answer, submitted, leaves the wrong book. */
    @Test
    public void wrongCardIsAnsweredAgain() {
        Servers.subjectsOnWifi();
        // s91 of class 2 is the student whose wrong answer to the card is on record.
        Servers.student("s91", "钱进", 2);
        Intent subject = openChinese();
        WrongQuestionActivity w = Robolectric.buildActivity(WrongQuestionActivity.class, subject).setup().get();
        final ListView wl = (ListView) w.findViewById(R.id.lv_wrong_question);
        Servers.waitFor(() -> titles(wl).contains("春景答题卡"), 10000);
        // The click goes to the row's inner layout, which is where the row takes its clicks.
        wl.getAdapter().getView(wl.getHeaderViewsCount(), null, wl).findViewById(R.id.llayout_hw_list).performClick();
        Intent open = shadowOf(w).getNextStartedActivity();
        assertEquals(WrongCardActivity.class.getName(), open.getComponent().getClassName());

        WrongCardActivity c = Robolectric.buildActivity(WrongCardActivity.class, open).setup().get();
        final ListView lv = (ListView) c.findViewById(R.id.lv);
        Servers.waitFor(() -> lv.getAdapter() != null, 10000);
        assertEquals(4, lv.getAdapter().getCount()); // 一、单选题, 1、, its choices, the submit footer
        // Row 2 holds the choices as a GridView.
        GridView choices = (GridView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.gv);
        choices.performItemClick(null, 0, 0); // A
        View foot = lv.getAdapter().getView(3, null, lv);
        // The footer's button submits the new answer; the card closes and toasts "提交成功".
        foot.findViewById(R.id.btn).performClick();
        Servers.waitFor(c::isFinishing, 10000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The list is reopened with the same subject intent, after its loading dialog closes.
        WrongQuestionActivity again = Robolectric.buildActivity(WrongQuestionActivity.class, subject).setup().get();
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // With the question answered right, no wrong items are left for the subject.
        assertEquals("", titles((ListView) again.findViewById(R.id.lv_wrong_question)));
    }
}
