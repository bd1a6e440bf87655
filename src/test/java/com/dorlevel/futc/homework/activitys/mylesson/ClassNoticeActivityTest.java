/*
 * Tests the class notice list and the detail screen it opens, as student s02 in class 1. openList
 * waits until at least three notices are shown. row lays the RecyclerView out at 480 by 4000 px
 * and finds the child whose title matches. detail builds the detail screen from the intent the
 * list started for a result, optionally signs the notice, taps back and hands the detail's result
 * code and data to the list. That lets the list's status update be checked without reloading.
 * Servers.reset runs after each test.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassNoticeActivityTest {

    @Before
    public void session() {
        Servers.student("s02", "韩梅梅", 1);
    }

    @After
    public void restore() {
        Servers.reset(); // the last back tap leaves butterknife's click guard down
    }

    private static ClassNoticeActivity openList() {
        final ClassNoticeActivity a = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        // At least three notices must load before rows are looked up by title.
        Servers.waitFor(() -> ((RecyclerView) a.findViewById(R.id.rey_notice)).getAdapter().getItemCount() >= 3, 10000);
        return a;
    }

    /** The row of the notice with this title (its status text is returned by status()). */
    private static View row(ClassNoticeActivity a, String title) {
        RecyclerView rv = a.findViewById(R.id.rey_notice);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // Only laid-out children are searched. A title not among them fails with an AssertionError
        // rather than returning null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(R.id.tvi_classnotice_title)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no notice " + title);
    }

    private static String status(ClassNoticeActivity a, String title) {
        return ((TextView) row(a, title).findViewById(R.id.tvi_status)).getText().toString();
    }

    /** Taps the notice, runs its detail screen (signing it there if sign), then goes back to the list. */
    private static ClassDynamicsContent_Activity detail(ClassNoticeActivity list, String title, boolean sign) {
        row(list, title).performClick();
        // The tap opens the detail for a result, so the intent is taken from the for-result queue.
        Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
        final ClassDynamicsContent_Activity d = Robolectric.buildActivity(ClassDynamicsContent_Activity.class, it).setup().get();
        assertEquals(title, ((TextView) d.findViewById(R.id.tvi_noticetitle)).getText().toString());
        if (sign) {
            d.findViewById(R.id.but_noti_qs).performClick();
            // The sign button going GONE is taken as the server having accepted the signature.
            Servers.waitFor(() -> d.findViewById(R.id.but_noti_qs).getVisibility() == View.GONE, 10000);
        }
        d.findViewById(R.id.imgvi_back).performClick();
        // Passes the detail's result code and data to the list the way it would receive them when
        // the detail closes.
        shadowOf(list).receiveResult(it, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        return d;
    }

    @Test
    public void aNoticeWithPicturesIsSignedAndTheListShowsItSigned() {
        ClassNoticeActivity list = openList();
        assertEquals("未签收", status(list, "运动会通知"));
        ClassDynamicsContent_Activity d = detail(list, "运动会通知", true);
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王老师   2024-03-04 08:00:00", ((TextView) d.findViewById(R.id.tvi_noticedate)).getText().toString());
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rey_noticeimg)).getAdapter().getItemCount());
        assertEquals("已签收", status(list, "运动会通知"));
        // A fresh list, loaded again from the server, still shows the notice as signed.
        assertEquals("已签收", status(openList(), "运动会通知"));   // the server keeps it
    }

    @Test
    public void onlyReadingANoticeLeavesItUnsigned() {
        ClassNoticeActivity list = openList();
        detail(list, "家长会", false);
        assertEquals("未签收", status(list, "家长会"));
    }

    @Test
    public void aFailedLoadClosesTheProgressDialog() {
        // An unknown account makes the notice load fail.
        Const.accounts = "nobody";
        final Activity a = Robolectric.buildActivity(ClassNoticeActivity.class).setup().get();
        // The progress dialog must still close after the failure, and the list stays empty.
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rey_notice)).getAdapter().getItemCount());
    }
}
