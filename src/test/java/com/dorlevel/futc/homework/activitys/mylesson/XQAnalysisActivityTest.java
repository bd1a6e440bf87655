/*
 * Loads the analysis page in XQAnalysisActivity and calls its JavaScript bridge as the page would,
 * checking the launched intents. The expected URL is built from Const fields the test sets. The
 * page is fetched over HTTP, and call pulls the arguments of one toActivity link out of it. The
 * bridge is invoked by reflection: a homework link starts HwA, an answer-card link starts CardA,
 * and goback finishes the activity.
 */
package com.dorlevel.futc.homework.activitys.mylesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class XQAnalysisActivityTest {

    /** The page's call for the homework with this title: toActivity(type, id, title, autoScore, version, status). */
    private static String[] call(String page, String title) {
        // The pattern expects exactly six single-quoted arguments; the first call whose third
        // argument equals the title wins.
        Matcher m = Pattern.compile("toActivity\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(page);
        while (m.find()) {
            if (m.group(3).equals(title)) {
                return new String[]{m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6)};
            }
        }
        throw new AssertionError("no link for " + title);
    }

    @Test
    public void theAnalysisPageLoadsAndItsLinksOpenHomeworkAndAnswerCard() throws Exception {
        Servers.get();
        // These values feed the URL's classId and register_name parameters.
        Const.accounts = "s01";
        Const.classid = 1;
        Const.baseClassId = "1";
        Intent it = new Intent();
        it.putExtra("type", "2");                                   // as MainActivity opens it
        XQAnalysisActivity a = Robolectric.buildActivity(XQAnalysisActivity.class, it).setup().get();
        WebView web = a.findViewById(R.id.web_content);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(Const.schoolUrl + "coreapi/ght/zuoye3.html?schoolid=" + Const.schoolId + "&classId=1&register_name=s01", url);
        InputStream in = new URL(url).openStream();
        String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();

        // The bridge is reached through the name the page uses and by reflection, so only its
        // method names and String parameters matter to the test.
        Object bridge = shadowOf(web).getJavascriptInterface("nativeMethod");
        Method toActivity = bridge.getClass().getMethod("toActivity", String.class, String.class, String.class,
                String.class, String.class, String.class);
        // The page's own arguments are passed, so the intent extras checked below come from what
        // the server page lists.
        toActivity.invoke(bridge, (Object[]) call(page, "分数加减练习"));
        Intent hw = shadowOf(a).getNextStartedActivity();
        assertEquals(HwA.class.getName(), hw.getComponent().getClassName());
        assertEquals("1", hw.getStringExtra("id"));
        assertEquals(1, hw.getIntExtra("versionNumber", 0));
        assertEquals(1, hw.getIntExtra("autoScore", 0));

        toActivity.invoke(bridge, (Object[]) call(page, "分数答题卡"));
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(CardA.class.getName(), card.getComponent().getClassName());
        assertEquals("2", card.getStringExtra("hid"));
        assertEquals(1, card.getIntExtra("autoScore", 0));

        // goback must finish the activity.
        bridge.getClass().getMethod("goback").invoke(bridge);
        assertTrue(a.isFinishing());
    }
}
