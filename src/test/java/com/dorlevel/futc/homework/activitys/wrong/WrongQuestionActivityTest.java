/*
 * Drives the wrong-question screens from the subject menu. logIn fixes the account and class
 * before each test, and openMaths clicks through the menu grid to the maths list and waits for it
 * to fill. titles turns the list rows into one '|'-joined string so whole lists compare in one
 * assert, and filter answers the filter popup that a tab tap opens. The tests check two things: a
 * wrong homework opened after the lesson screen loaded the full homework still shows only its
 * wrong question, and the homework and test tabs keep separate filters across a refresh.
 */
package com.dorlevel.futc.homework.activitys.wrong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.mylesson.HwA;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** s42 has a wrong answer in 分数加减练习 (homework, 课后, 40 days ago) and in 方程小测验 (test, 2 days ago). */
@RunWith(RobolectricTestRunner.class)
public class WrongQuestionActivityTest {

    @Before
    public void logIn() {
        // Runs before every test, so each screen reads the same account and class id from the
        // static Const fields.
        Servers.subjectsOnWifi();
        Const.accounts = "s42";
        Const.classid = 1;
    }

    private static WrongQuestionActivity openMaths() {
        final WrongMenuActivity m = Robolectric.buildActivity(WrongMenuActivity.class, new Intent()).setup().get();
        final GridView grid = (GridView) m.findViewById(R.id.gv_subjectlist);
        // The subject list loads asynchronously, so the cell at position 1 does not exist until
        // the adapter holds all 3 subjects; the wait gives up after 10000.
        Servers.waitFor(() -> grid.getAdapter().getCount() == 3, 10000);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.llayout_inter_item).performClick(); // 数学
        // Robolectric only records the start, so the intent is taken here and
        // WrongQuestionActivity is built from it by hand two lines down.
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("subjectId", 0));
        final WrongQuestionActivity w = Robolectric.buildActivity(WrongQuestionActivity.class, open).setup().get();
        // The list is empty until the first reply is in, so titles returns "" until then.
        Servers.waitFor(() -> titles(w).length() > 0, 10000);
        return w;
    }

    private static String titles(WrongQuestionActivity w) {
        ListView lv = (ListView) w.findViewById(R.id.lv_wrong_question);
        StringBuilder sb = new StringBuilder();
        // Adapter positions count the header views first, so reading starts after them; with one
        // header and one row, getCount is 2 and only position 1 is read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            // Every title is followed by '|', so a single row "A" gives "A|" and an empty list
            // gives "".
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_hw_list_title)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Taps cell `position` of the popup's first grid (when given) and then OK. */
    private static void filter(Activity a, int position) {
        android.view.View pop = Servers.lastWindow(a);
        GridView type = (GridView) pop.findViewById(R.id.gv_wrong_type);
        // A negative position leaves the current choice as it is and only presses OK.
        if (position >= 0) {
            type.getAdapter().getView(position, null, type).findViewById(R.id.tv_wrong_item).performClick();
        }
        pop.findViewById(R.id.btn_wrong).performClick();
    }

    /** J5 -> J6 -> J7: the wrong homework opens with its wrong question only, even after the lesson screen cached the whole homework. */
    @Test
    public void wrongHomeworkShowsOnlyItsWrongQuestion() {
        WrongQuestionActivity w = openMaths();
        assertEquals("【课后】分数加减练习|", titles(w));
        ListView lv = (ListView) w.findViewById(R.id.lv_wrong_question);
        // The first row after the headers is the only wrong homework, and its click asks for
        // WrongHwActivity, as checked below.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.llayout_hw_list).performClick();
        Intent open = shadowOf(w).getNextStartedActivity();
        assertEquals(WrongHwActivity.class.getName(), open.getComponent().getClassName());

        // These extras open homework 1 the way the lesson screen does; it is built before the
        // wrong screen so that the full homework is loaded first.
        Intent lesson = new Intent().putExtra("id", "1").putExtra("versionNumber", 1).putExtra("title", "分数加减练习")
                .putExtra("autoScore", 1).putExtra("position", 0).putExtra("partName", "课后作业").putExtra("classType", "3");
        final HwA hw = Robolectric.buildActivity(HwA.class, lesson.setClass(w, HwA.class)).setup().get();
        final ListView all = (ListView) hw.findViewById(R.id.mylist);
        Servers.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 7, 10000); // 3 sections, 4 questions

        // Built from the intent the row click produced, only after the lesson list has reached its
        // 7 rows.
        WrongHwActivity wrong = Robolectric.buildActivity(WrongHwActivity.class, open).setup().get();
        final ListView mine = (ListView) wrong.findViewById(R.id.mylist);
        Servers.waitFor(() -> mine.getAdapter() != null, 10000);
        assertEquals(2, mine.getAdapter().getCount()); // 一、选择题 + question 101
        // The title shown is the homework's own title, not the one carrying the part prefix that
        // the wrong list uses.
        assertEquals("分数加减练习", ((TextView) wrong.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Each tab keeps its own filter: the test tab's time choice does not filter homework. */
    @Test
    public void testFilterDoesNotFilterHomework() {
        final WrongQuestionActivity w = openMaths();
        w.findViewById(R.id.rb_wrong_question_test).performClick(); // switch to tests
        Servers.waitFor(() -> titles(w).contains("方程小测验"), 10000);
        w.findViewById(R.id.rb_wrong_question_test).performClick(); // its filter
        // On the test tab only the test from 2 days ago falls within the last week.
        filter(w, 1); // 最近一周
        Servers.waitFor(() -> titles(w).equals("方程小测验|"), 10000);

        w.findViewById(R.id.rb_wrong_question_hw).performClick(); // back to homework
        // The listener is read from the list's private field "refreshListener" and called
        // directly, in place of a pull gesture.
        PullToRefreshListView.OnRefreshListener pull = ReflectionHelpers.getField(w.findViewById(R.id.lv_wrong_question), "refreshListener");
        pull.onRefresh(); // pull down
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The 40-day-old homework is still listed, so the test tab's one-week choice did not reach
        // the homework tab.
        assertEquals("【课后】分数加减练习|", titles(w));
        w.findViewById(R.id.rb_wrong_question_hw).performClick(); // its filter, nothing changed
        filter(w, -1);
        Servers.waitFor(() -> titles(w).equals("【课后】分数加减练习|"), 10000);
        w.findViewById(R.id.rb_wrong_question_hw).performClick(); // a tap on the open tab toggles its popup
        w.findViewById(R.id.rb_wrong_question_hw).performClick();
        filter(w, 2); // 课中: nothing
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // the reply is in
        // titles gives the empty string when the list holds no rows after its headers.
        assertEquals("", titles(w));
    }
}
