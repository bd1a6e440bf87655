/*
 * Opens two document viewers straight from hand-built intents, with no login first. A text file
 * copied from the server's data folder into app storage must appear unchanged in the first
 * TextView found under the reader's view. A PDF path on the school server must be downloaded into
 * the cache; then it is either paged, or the failure must come from the renderer alone. A PDF the
 * server lacks must hide the progress bar, show the load-error toast and leave no pager in the
 * view tree.
 */
package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The document viewers, reached from nothing, open what their extras name. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewersTest {

    /**
     * Relative to the test's working directory; downloads are compared byte for byte against the
     * files here.
     */
    private static final File SERVED = new File("stubs/server/data/uploadFile/res");

    /**
     * Depth-first, pre-order search. It returns v itself when v matches; otherwise it returns the
     * first match among the children in index order, or null when nothing in the subtree matches.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void readerShowsALocalFile() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "equation.txt");
        // Files.copy throws if the target already exists, so the copy needs an app storage
        // directory without this file.
        Files.copy(new File(SERVED, "equation.txt").toPath(), doc.toPath());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TbsActivity.class).putExtra("filePath", doc.getPath());
        TbsActivity a = Robolectric.buildActivity(TbsActivity.class, i).setup().get();
        TextView shown = (TextView) find(a.findViewById(R.id.tbsView), TextView.class);
        // Decoded as UTF-8 so that non-ASCII text in the file compares correctly.
        assertEquals(new String(Files.readAllBytes(doc.toPath()), "UTF-8"), shown.getText().toString());
    }

    @Test
    public void pdfIsDownloadedFromTheSchoolAndPaged() throws Exception {
        Servers.get();
        Const.schoolUrl = Const.WEB_URL;     // the school address the login left
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PDFViewPagerActivity.class)
                .putExtra("url", "uploadFile/res/fraction.pdf");    // a path on the school server
        ActivityController<PDFViewPagerActivity> c = Robolectric.buildActivity(PDFViewPagerActivity.class, i);
        // The activity is taken before setup so it can still be reached for the file check if
        // setup throws.
        final PDFViewPagerActivity a = c.get();
        Throwable render = null;
        try {
            c.setup();
            Servers.waitFor(() -> a.findViewById(R.id.pb_bar).getVisibility() == View.GONE, 10000);
        } catch (Throwable t) {
            // Robolectric 4.18.1 cannot run android.graphics.pdf.PdfRenderer (libcore's
            // FileDescriptor.getOwnerId$ is not on the JVM and pdfium is not in its native runtime),
            // so the page step fails here; on a device it shows the pages.
            render = t;
        }
        File got = new File(a.getCacheDir(), "fraction.pdf");     // where the pager's adapter opens it
        // This byte comparison must pass in both branches below, so the download itself is always
        // checked.
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "fraction.pdf").toPath()), Files.readAllBytes(got.toPath()));
        if (render == null) {
            // The pager is only checked when rendering succeeded.
            ViewPager pager = a.findViewById(R.id.pdfViewPager);
            assertTrue(pager.getAdapter().getCount() > 0);
        } else {
            // The stack trace is also the failure message, so an unrelated error shows its cause.
            assertTrue(Log.getStackTraceString(render), Log.getStackTraceString(render).contains("PdfRenderer"));
        }

        // Reuses the same intent, this time with an absolute address naming a file the server does
        // not have.
        i.putExtra("url", Const.WEB_URL + "uploadFile/res/missing.pdf");
        final PDFViewPagerActivity b = Robolectric.buildActivity(PDFViewPagerActivity.class, i).setup().get();
        Servers.waitFor(() -> b.findViewById(R.id.pb_bar).getVisibility() == View.GONE, 10000);
        Servers.waitFor(() -> "数据加载错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After the error no pager view is in the activity's view tree.
        assertNull(b.findViewById(R.id.pdfViewPager));
    }
}
