/*
 * Exercises the course grid MyLessonA: loading a subject's courses, loading the next page on
 * scroll, pull-to-refresh back to page 1, recovery after a failed refresh, opening a course's
 * detail, and showing courses cached through UserUtil when there is no network. login sets a
 * student and the web URL before each test, and restore resets the servers after it.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.model.mylesson.LessonInfo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyLessonATest {

    @Before
    public void login() {
        Servers.student("s01", "李雷", 1);
        Const.schoolUrl = Const.WEB_URL;
    }

    @After
    public void restore() {
        Servers.reset();
    }

    private static MyLessonA open(String subject) {
        // The subjectIds extra selects which subject's courses are listed; the cache test stores
        // its course under the same key "1" it opens with.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MyLessonA.class);
        in.putExtra("subjectIds", subject);
        return Robolectric.buildActivity(MyLessonA.class, in).setup().get();
    }

    private static List<String> titles(GridView gv) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // Every grid item is assumed to be a LessonInfo; any other item type would fail the
            // cast.
            l.add(((LessonInfo) gv.getAdapter().getItem(i)).title);
        }
        return l;
    }

    /**
     * Down, move and up events 2000 pixels apart with one timestamp make the view see a long
     * downward drag, which starts a refresh.
     */
    private static void pull(PullToRefreshView v) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
    }

    @Test
    public void coursesPageRefreshAndOpen() {
        MyLessonA a = open("2");
        final GridView gv = (GridView) a.findViewById(R.id.myGv);
        Servers.waitFor(() -> gv.getAdapter().getCount() == 3, 5000);
        // scrolling to the end loads page 2 of the math courses
        shadowOf(gv).getOnScrollListener().onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Servers.waitFor(() -> gv.getAdapter().getCount() == 4, 5000);
        assertEquals("整式", titles(gv).get(3));
        // pulling down starts again at page 1
        pull((PullToRefreshView) a.findViewById(R.id.refresh_mylesson));
        Servers.waitFor(() -> gv.getAdapter().getCount() == 3, 5000);
        assertEquals("分数的加减", titles(gv).get(0));
        // a failed refresh does not block the next one
        Const.schoolUrl = "http://127.0.0.1:9/";
        pull((PullToRefreshView) a.findViewById(R.id.refresh_mylesson));
        Servers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
        Const.schoolUrl = Const.WEB_URL;
        pull((PullToRefreshView) a.findViewById(R.id.refresh_mylesson));
        Servers.waitFor(() -> gv.getAdapter().getCount() == 3, 5000);
        // a course opens its detail
        shadowOf(gv).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyLessonInfoA.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
    }

    @Test
    public void offlineShowsTheCachedCourses() {
        LessonInfo li = new LessonInfo();
        li.id = 5;
        li.title = "春";
        li.picture = "/uploadFile/cover/chinese.png";
        Map<String, List<LessonInfo>> m = new HashMap<String, List<LessonInfo>>();
        m.put("1", new ArrayList<LessonInfo>(java.util.Collections.singletonList(li)));
        UserUtil.addLesson(RuntimeEnvironment.getApplication(), m);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the cached list straight away, which is why the
        // grid is read without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyLessonA a = open("1");
        GridView gv = (GridView) a.findViewById(R.id.myGv);
        assertEquals(java.util.Collections.singletonList("春"), titles(gv));
    }
}
