/*
 * Tests for the student homework list MyTestA and its answer screen MyTestInfoA, run against the
 * test server prepared by Servers.subjectsOnWifi(). openMaths sets the account, opens the list,
 * picks the maths subject once three subjects are shown, and waits for homework rows. rows renders
 * every data row as "title:state|", so a whole list is compared as one string. Questions are read
 * through the ExpandableListAdapter, with one group per question kind plus a last group holding
 * the submit button; shown finds the visible view in a child row. The tests check the list, the
 * score chart's renderer and dataset, and what the server returns for the stored answers.
 */
package com.dorlevel.futc.homework.activitys.mytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.paint.PaintActivity;
import com.dorlevel.futc.homework.uitl.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class MyTestATest {

    @Before
    public void logIn() {
        // Class 1 and an empty subjectId are set on the static Const fields, so no earlier test's
        // choice carries over.
        Servers.subjectsOnWifi();
        Const.classid = 1;
        Const.subjectId = "";
    }

    private static MyTestA openMaths(String accounts) {
        Const.accounts = accounts;
        final MyTestA a = Robolectric.buildActivity(MyTestA.class, new Intent()).setup().get();
        final ListView subjects = (ListView) a.findViewById(R.id.subject_list);
        // Subject row 1 is picked only when three subjects are listed and the list is enabled
        // again.
        Servers.waitFor(() -> subjects.getCount() == 3 && subjects.isEnabled(), 10000);
        subjects.performItemClick(null, 1, 1); // 数学
        // Both conditions matter: homework rows exist, and the subject list is enabled again.
        Servers.waitFor(() -> rows(a).length() > 0 && subjects.isEnabled(), 10000);
        return a;
    }

    /** "title:state|..." of the rows the homework list shows. */
    private static String rows(MyTestA a) {
        // Adapter positions count header views first, so data rows start at getHeaderViewsCount().
        ListView lv = (ListView) a.findViewById(R.id.lv);
        StringBuilder sb = new StringBuilder();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) { // the data it serves now
            // Passing a null convertView builds a new row from the adapter's current data instead
            // of reusing a shown view.
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(((TextView) row.findViewById(R.id.tv_test_title)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.tv_test_state)).getText()).append('|');
        }
        return sb.toString();
    }

    /** A question row holds one view per question kind; the visible one is the question's. */
    private static View shown(View row) {
        // Returns the first visible child, and fails the test if none is visible.
        ViewGroup g = (ViewGroup) row;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no question view shown");
    }

    /**
     * Month is 1-based here and 0-based in DatePickerDialog, so March 3 2024 becomes
     * updateDate(2024, 2, 3). The looper is idled so the filter triggered by OK runs before rows
     * are read.
     */
    private static void pickDate(MyTestA a, int viewId, int year, int month, int day) {
        a.findViewById(viewId).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** J1 + J2: open an unsubmitted homework from the "all" tab, answer it, submit; that row (only) turns submitted. */
    @Test
    public void homeworkDoneFromTheAllTabShowsSubmitted() {
        MyTestA a = openMaths("s41");
        // s41 sees four maths homeworks: one already scored 60 and three not submitted.
        assertEquals("分数加减练习:得分：60|分数答题卡:未提交|方程小测验:未提交|有理数练习:未提交|", rows(a));
        ListView lv = (ListView) a.findViewById(R.id.lv);
        lv.performItemClick(null, lv.getHeaderViewsCount() + 3, 3); // 有理数练习, behind a submitted row
        // The list starts MyTestInfoA for a result; Robolectric only records the intent.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MyTestInfoA.class.getName(), open.getComponent().getClassName());

        final MyTestInfoA info = Robolectric.buildActivity(MyTestInfoA.class, open).setup().get();
        final ExpandableListView list = (ExpandableListView) info.findViewById(R.id.mylist);
        // Questions load asynchronously, and the adapter is only set once they arrive.
        Servers.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(3, ad.getGroupCount()); // 单选, 判断, and the submit button
        shown(ad.getChildView(0, 0, true, null, list)).findViewById(R.id.b).performClick(); // single choice: B
        shown(ad.getChildView(1, 0, true, null, list)).findViewById(R.id.a).performClick(); // true/false: 正确
        ((Button) ad.getGroupView(2, false, null, list).findViewById(R.id.btn)).performClick();
        // The submit button opens a confirm dialog whose submit sends the answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Servers.waitFor(() -> shadowOf(info).getResultCode() == Activity.RESULT_OK, 10000);

        // The two activities were built separately, so the result is handed back by hand to run
        // the list's result handling.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // Only the opened row changes, to "已提交", even though a submitted row sits before it.
        assertEquals("分数加减练习:得分：60|分数答题卡:未提交|方程小测验:未提交|有理数练习:已提交|", rows(a));
        a.onRefresh(); // pull down: the server has both answers and scores them
        Servers.waitFor(() -> rows(a).contains("有理数练习:得分：100"), 10000);
    }

    /** Date filters keep items due or released on the end day, in the list and in the score chart. */
    @Test
    public void dateFiltersIncludeTheEndDayInListAndChart() {
        final MyTestA a = openMaths("s42");
        // The range March 3 2024 to December 31 2030 keeps three homeworks.
        pickDate(a, R.id.et_begin, 2024, 3, 3);
        pickDate(a, R.id.et_end, 2030, 12, 31);
        assertEquals("分数答题卡:未提交|方程小测验:得分：50|有理数练习:未提交|", rows(a));
        pickDate(a, R.id.et_end, 2024, 3, 4);
        assertEquals("", rows(a)); // the list keeps only homework whose deadline is inside the range

        // rb4 switches to the score chart, which is drawn into the barchart layout as one
        // GraphicalView.
        a.findViewById(R.id.rb4).performClick();
        final LinearLayout chart = (LinearLayout) a.findViewById(R.id.barchart);
        Servers.waitFor(() -> chart.getChildCount() == 1 && a.findViewById(R.id.btn1).isEnabled(), 10000);
        GraphicalView bars = (GraphicalView) chart.getChildAt(0);
        // The renderer and dataset are private fields of GraphicalView, so they are read by
        // reflection.
        XYMultipleSeriesRenderer r = ReflectionHelpers.getField(bars, "mRenderer");
        // A single bar at x = 1 is labelled with its release day. The chart therefore keeps an
        // item released on the end day that the list dropped.
        assertEquals("{1.0=2024-03-04 }", r.getXTextLabels().toString()); // 方程小测验 only
        XYMultipleSeriesDataset d = ReflectionHelpers.getField(bars, "mDataset");
        // Its score is 50, compared with a delta of 0, so the value must match exactly.
        assertEquals(50, d.getSeriesAt(0).getY(0), 0);
        a.findViewById(R.id.btn2).performClick();
        // btn2 redraws the chart as a new view, not the same instance.
        assertTrue(chart.getChildAt(0) != bars);
    }

    /** J2, open question: a drawing from the paint board is uploaded with the answer and the server keeps both. */
    @Test
    public void openQuestionAnsweredWithADrawingIsStoredWithItsFile() throws Exception {
        MyTestA a = openMaths("s43");
        ListView lv = (ListView) a.findViewById(R.id.lv);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0); // 分数加减练习: choices and one open question
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        final MyTestInfoA info = Robolectric.buildActivity(MyTestInfoA.class, open).setup().get();
        final ExpandableListView list = (ExpandableListView) info.findViewById(R.id.mylist);
        Servers.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(5, ad.getGroupCount()); // 单选, 多选, 判断, 问答, and the submit button
        // Group 3 holds the open question.
        View q = shown(ad.getChildView(3, 0, true, null, list));
        q.findViewById(R.id.btn1).performClick(); // show the media buttons
        q.findViewById(R.id.word).performClick(); // draw
        // The paint board is started for a result, so the test supplies the drawing itself.
        ShadowActivity.IntentForResult paint = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        // A 12x9 PNG stands as the drawing, so its size can be recognised once it is on the
        // server.
        File drawing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.png");
        OutputStream o = new FileOutputStream(drawing);
        Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
        // The result carries the drawing's absolute path in the "filename" extra. Afterwards ivOK
        // shows that the question has an attachment.
        shadowOf(info).receiveResult(paint.intent, Activity.RESULT_OK,
                new Intent(paint.intent).putExtra("filename", drawing.getAbsolutePath()));
        assertEquals(View.VISIBLE, q.findViewById(R.id.ivOK).getVisibility());

        ((Button) ad.getGroupView(4, false, null, list).findViewById(R.id.btn)).performClick();
        // The dialog asks "是否提交？", which is the confirmation shown before sending.
        assertEquals("是否提交？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick(); // the choices stay unanswered
        Servers.waitFor(() -> shadowOf(info).getResultCode() == Activity.RESULT_OK, 10000);
        // The stored answers for s43 and homework 1 are read back with a POST. The Scanner with
        // delimiter \A reads the whole body as one token.
        HttpURLConnection c = (HttpURLConnection) new URL(Const.WEB_URL + "/home/androidinterface/qustionsinfo.action")
                .openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("accounts=s43&hid=1".getBytes("UTF-8"));
        String stored = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Looks for an answer object whose filePath is a .jpg under /uploadFile/answer/ and whose
        // answerType is "1". Group 1 captures the path.
        Matcher m = Pattern.compile("\"filePath\":\"(/uploadFile/answer/[^\"]+\\.jpg)\",[^}]*\"answerType\":\"1\"")
                .matcher(stored);
        // The body is the failure message, so a failed match shows what the server returned.
        assertTrue(stored, m.find());
        c = (HttpURLConnection) new URL(Const.WEB_URL + m.group(1)).openConnection();
        // The stored file is decoded as an image to compare its size with the drawing's.
        java.awt.image.BufferedImage up = javax.imageio.ImageIO.read(c.getInputStream());
        assertEquals("12x9", up.getWidth() + "x" + up.getHeight()); // the drawing itself is on the server
    }
}
