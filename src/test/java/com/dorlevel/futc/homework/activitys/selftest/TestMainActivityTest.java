/*
 * Tests for the self-test flow: TestMainActivity, where subject, grade and knowledge point are
 * chosen from popup lists, and TestInfoActivity, which loads the built paper, takes answers and
 * scores them. pick taps one row of the list inside the window that Servers.lastWindow returns.
 * submit presses the button in the last group, confirms when the dialog shows its cancel button,
 * and returns the dialog's text. Each flow logs in as s03 through LoginATest and waits for
 * Const.listSubject to hold three subjects before choosing anything.
 */
package com.dorlevel.futc.homework.activitys.selftest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.LoginATest;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

    /** Taps row `position` of the list in the popup just shown. */
    private static void pick(Activity a, int position) {
        // Builds row `position` through the adapter and clicks that row view itself.
        ListView lv = (ListView) Servers.lastWindow(a).findViewById(R.id.lv);
        lv.getAdapter().getView(position, null, lv).performClick();
    }

    private static String submit(ExpandableListAdapter ad, ExpandableListView list) {
        // The last group of the paper always holds the submit button.
        ad.getGroupView(ad.getGroupCount() - 1, false, null, list).findViewById(R.id.btn).performClick();
        // The dialog is reached through the root view of its text, so its cancel and submit
        // buttons can be found.
        View d = ShadowDialog.getLatestDialog().findViewById(R.id.tv).getRootView();
        if (d.findViewById(R.id.cancel).getVisibility() == View.VISIBLE) { // "not finished, submit anyway?"
            d.findViewById(R.id.submit).performClick();
        }
        // The latest dialog is read again, because confirming may replace it with the score
        // dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString();
    }

    /** J3 + J4: after a login, pick subject, grade and knowledge point, build the paper, answer and score it. */
    @Test
    public void paperIsBuiltAndScoredOnlyForRightAnswers() {
        Servers.subjectsOnWifi();
        LoginATest.login("s03", "wt2024", false); // the school's stage (type) comes with the login
        final TestMainActivity a = Robolectric.buildActivity(TestMainActivity.class, new Intent()).setup().get();
        // Subjects load after start; picks are only made once all three are there.
        Servers.waitFor(() -> Const.listSubject.size() == 3, 10000);
        a.findViewById(R.id.tv_test_subject_pop).performClick();
        pick(a, 1); // 数学
        a.findViewById(R.id.tv_test_grade_pop).performClick();
        pick(a, 0); // 七年级
        // The current window is remembered, so the test can tell when the knowledge-point popup,
        // which opens only after its data arrives, has replaced it.
        final View before = Servers.lastWindow(a);
        a.findViewById(R.id.tv_test_knowledge_points_pop).performClick();
        Servers.waitFor(() -> Servers.lastWindow(a) != before, 10000); // the points arrive, their popup opens
        pick(a, 0); // 分数加减
        a.findViewById(R.id.btn_test_main_group_volume).performClick();
        Intent paper = shadowOf(a).getNextStartedActivity();
        assertEquals(TestInfoActivity.class.getName(), paper.getComponent().getClassName());
        // The paper intent carries subject 2, grade 7 and knowledge point "1" from the three
        // picks.
        assertEquals(2, paper.getIntExtra("subject", 0));
        assertEquals(7, paper.getIntExtra("grade", 0));
        assertEquals("1", paper.getStringExtra("knowledge"));

        TestInfoActivity t = Robolectric.buildActivity(TestInfoActivity.class, paper).setup().get();
        final ExpandableListView list = (ExpandableListView) t.findViewById(R.id.mylist);
        Servers.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(4, ad.getGroupCount()); // single, multiple, true/false, submit
        ad.getChildView(0, 0, true, null, list).findViewById(R.id.a).performClick(); // right
        ad.getChildView(1, 0, true, null, list).findViewById(R.id.a).performClick(); // A of AC: wrong
        // the true/false question is left unanswered: no marks
        assertEquals("本次答题总分：30分\n得分：10分\n得分率：33/100", submit(ad, list));

        // The same adapter is answered again, so a first submit leaves the questions open for
        // change.
        ad.getChildView(1, 0, true, null, list).findViewById(R.id.c).performClick(); // now AC
        ad.getChildView(2, 0, true, null, list).findViewById(R.id.a).performClick(); // 正确
        // All three are right now: 30 of 30, or 100/100.
        assertEquals("本次答题总分：30分\n得分：30分\n得分率：100/100", submit(ad, list));
    }

    /** A knowledge point belongs to its subject and grade: choosing another subject or grade drops it. */
    @Test
    public void anotherSubjectOrGradeNeedsItsOwnKnowledgePoint() {
        Servers.subjectsOnWifi();
        LoginATest.login("s03", "wt2024", false);
        final TestMainActivity a = Robolectric.buildActivity(TestMainActivity.class, new Intent()).setup().get();
        Servers.waitFor(() -> Const.listSubject.size() == 3, 10000);
        a.findViewById(R.id.tv_test_subject_pop).performClick();
        pick(a, 1); // 数学
        a.findViewById(R.id.tv_test_grade_pop).performClick();
        pick(a, 0); // 七年级
        final View before = Servers.lastWindow(a);
        a.findViewById(R.id.tv_test_knowledge_points_pop).performClick();
        Servers.waitFor(() -> Servers.lastWindow(a) != before, 10000);
        pick(a, 0); // 分数加减
        TextView point = (TextView) a.findViewById(R.id.tv_test_knowledge_points_pop);
        a.findViewById(R.id.tv_test_subject_pop).performClick();
        pick(a, 0); // 语文
        // Picking another subject clears the chosen knowledge point.
        assertEquals("", point.getText().toString());
        // The toast is reset, so the next assertion reads only the toast raised by this click.
        ShadowToast.reset();
        a.findViewById(R.id.btn_test_main_group_volume).performClick();
        // With no point chosen, building a paper is refused with the "请选择知识点" prompt.
        assertEquals("请选择知识点", ShadowToast.getTextOfLatestToast());

        final View subject = Servers.lastWindow(a);
        a.findViewById(R.id.tv_test_knowledge_points_pop).performClick();
        Servers.waitFor(() -> Servers.lastWindow(a) != subject, 10000);
        // A point from the new subject is picked, then the grade is changed.
        pick(a, 0); // 现代文阅读
        a.findViewById(R.id.tv_test_grade_pop).performClick();
        pick(a, 1); // 八年级
        // Changing the grade also clears the point.
        assertEquals("", point.getText().toString());
        ShadowToast.reset();
        a.findViewById(R.id.btn_test_main_group_volume).performClick();
        assertEquals("请选择知识点", ShadowToast.getTextOfLatestToast());
    }

    /** A paper left before its questions arrive drops them; opened again, it shows them. */
    @Test
    public void paperLeftBeforeItsQuestionsArrive() throws Exception {
        Servers.subjectsOnWifi();
        // Same extras as the paper built through the menu in the first test.
        Intent paper = new Intent().putExtra("subject", 2).putExtra("grade", 7).putExtra("knowledge", "1");
        // Created and destroyed at once, so the paper's request is still pending when the activity
        // is gone.
        Robolectric.buildActivity(TestInfoActivity.class, paper).create().destroy();
        Thread.sleep(500); // its answer comes in after it has gone
        TestInfoActivity t = Robolectric.buildActivity(TestInfoActivity.class, paper).setup().get();
        final ExpandableListView list = (ExpandableListView) t.findViewById(R.id.mylist);
        Servers.waitFor(() -> list.getExpandableListAdapter() != null, 10000);
        // The second paper still gets all four groups.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
    }
}
