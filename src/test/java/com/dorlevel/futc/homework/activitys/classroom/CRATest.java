/*
 * Each test sets the Const fields CRA reads for the student, class, school type and server. It
 * then opens CRA and waits for the micro-lesson lists, which shown reads as the live data behind a
 * RecyclerView's BaseQuickAdapter. The first test follows one lesson through the local database
 * table futcs, the ShareData "save" string, playback in VideoActivity, the community tab with its
 * paging footer, and the search popup. The second test edits the loaded lesson in place to check
 * the playUrl that is sent when no transcoded path exists.
 */
package com.dorlevel.futc.homework.activitys.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.dao.CRHelper;
import com.dorlevel.futc.homework.model.classroom.TcilistInfo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Micro-lessons: my class's and the community's, the search, the local list and playing a lesson. */
@RunWith(RobolectricTestRunner.class)
public class CRATest {

    /**
     * getAdapter returns a plain RecyclerView.Adapter, hence the unchecked cast; the returned list
     * is the adapter's own data, so edits to its items reach later clicks.
     */
    @SuppressWarnings("unchecked")
    private static List<TcilistInfo> shown(CRA a, int listId) {
        return ((BaseQuickAdapter<TcilistInfo, ?>) ((RecyclerView) a.findViewById(listId)).getAdapter()).getData();
    }

    @Test
    public void listsSearchLocalCopyAndPlay() throws Exception {
        Servers.get();
        Const.accounts = "s01";
        Const.classid = 1;
        Const.schooltype = 2;
        Const.subjectId = "";
        Const.schoolUrl = Const.WEB_URL;
        Const.listSubject = new ArrayList<>();
        // The folder must exist before the 24-byte file can be written into FileUtil's path.
        new File(FileUtil.getPath()).mkdirs();
        Files.write(new File(FileUtil.getPath(), "2lesson1.mp4").toPath(), new byte[24]); // lesson 3, version 2, on the device

        CRA a = Robolectric.buildActivity(CRA.class).setup().get();
        // The own-class list loads from the server; the test waits up to 10000 ms for exactly one
        // lesson.
        Servers.waitFor(() -> shown(a, R.id.rev_mymicroclass).size() == 1, 10000);
        assertEquals("朗读技巧", shown(a, R.id.rev_mymicroclass).get(0).title);
        // After loading, the lesson's title is stored in futcs under tid 3.
        Cursor c = new CRHelper(a).getReadableDatabase().rawQuery("select title from futcs where tid=?", new String[]{"3"});
        assertTrue(c.moveToFirst());
        assertEquals("朗读技巧", c.getString(0));
        c.close();
        assertTrue(ShareData.getShareStringData("save").contains(",03,"));

        RecyclerView mine = (RecyclerView) a.findViewById(R.id.rev_mymicroclass);
        // Running the main looper lays the list out, so getChildAt(0) returns a bound row that can
        // be clicked.
        ShadowLooper.idleMainLooper();
        mine.getChildAt(0).findViewById(R.id.relay_item).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals("朗读技巧", ((TextView) v.findViewById(R.id.tv_video_title)).getText().toString());
        // The video view plays WEB_URL followed by the lesson's path.
        assertEquals(Const.WEB_URL + "/uploadFile/micro/lesson1.mp4",
                shadowOf((VideoView) v.findViewById(R.id.video_view)).getVideoURIString());

        // rb2 switches to the community list, which loads two lessons.
        a.findViewById(R.id.rb2).performClick();
        Servers.waitFor(() -> shown(a, R.id.rev_sqmicroclass).size() == 2, 10000);
        RecyclerView community = (RecyclerView) a.findViewById(R.id.rev_sqmicroclass);
        // scrolled to the end: the footer asked for page 2 and was told there is none
        Servers.waitFor(() -> {
            View last = community.getChildAt(community.getChildCount() - 1);
            return last instanceof TextView && "没有更多数据了".equals(((TextView) last).getText().toString());
        }, 5000);

        // The search popup is the activity's last window; confirming a keyword replaces the list,
        // so the wait is for any size other than 2 and the count is checked afterwards.
        a.findViewById(R.id.tv_serach).performClick();
        View pop = Servers.lastWindow(a);
        ((EditText) pop.findViewById(R.id.edt_knowledgepoints)).setText("方程");
        pop.findViewById(R.id.but_determine).performClick();
        Servers.waitFor(() -> shown(a, R.id.rev_sqmicroclass).size() != 2, 10000);
        assertEquals(1, shown(a, R.id.rev_sqmicroclass).size());
        assertEquals("方程入门", shown(a, R.id.rev_sqmicroclass).get(0).title);
        assertTrue(a.findViewById(R.id.ivEmpty).getVisibility() != View.VISIBLE);
    }

    /** A lesson sent without a transcoded path plays its own file, also when the stored start address is empty. */
    @Test
    public void aLessonWithoutTranscodedPathPlaysItsFile() {
        Servers.get();
        Const.accounts = "s01";
        Const.classid = 1;
        Const.schooltype = 2;
        Const.subjectId = "";
        Const.schoolUrl = Const.WEB_URL;
        Const.listSubject = new ArrayList<>();
        CRA a = Robolectric.buildActivity(CRA.class).setup().get();
        Servers.waitFor(() -> shown(a, R.id.rev_mymicroclass).size() == 1, 10000);
        // Clearing transformFilePath on the live item changes what the next click on that row
        // plays.
        shown(a, R.id.rev_mymicroclass).get(0).transformFilePath = null;
        ShareData.setShareStringData("startUrl", ""); // as a failed request to the school's address leaves it
        // Runs pending layout before the row is looked up and clicked.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) a.findViewById(R.id.rev_mymicroclass)).getChildAt(0).findViewById(R.id.relay_item).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // With startUrl empty, playUrl is the lesson's bare path with no host in front.
        assertEquals("/uploadFile/micro/lesson1.mp4", play.getStringExtra("playUrl"));
    }
}
