/*
 * Checks the agreement screen that MainAgreementActivity shows. The back key is consumed without
 * finishing it. Each of the two links starts AgreementDataActivity, which loads its page into a
 * WebView and finishes on back. Accepting stores count 1 in ShareData and finishes the screen.
 */
package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.ShareData;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainAgreementActivityTest {

    @Test
    public void agreementLinksOpenTheirPagesAndAcceptCloses() {
        // ButterKnife re-enables taps in the frame after one; a frame an earlier test left unrun would block them
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MainAgreementActivity m = Robolectric.buildActivity(MainAgreementActivity.class).setup().get();
        // Returning true with the activity not finishing means back is swallowed rather than
        // closing the screen.
        assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(m.isFinishing());

        int[] links = {R.id.tev_serviceagreement, R.id.tev_privacyagreement};
        String[] pages = {"http://agreement.example/serverText.html", "http://agreement.example/intimateText.html"};
        // links[k] and pages[k] pair by index: the started intent is built into a real
        // AgreementDataActivity so the URL its WebView last loaded can be compared.
        for (int k = 0; k < 2; k++) {
            m.findViewById(links[k]).performClick();
            // Clicks may post their work, so the main looper is run before the started intent is
            // read.
            ShadowLooper.idleMainLooper();
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(AgreementDataActivity.class.getName(), i.getComponent().getClassName());
            AgreementDataActivity d = Robolectric.buildActivity(AgreementDataActivity.class, i).setup().get();
            assertEquals(pages[k], shadowOf((WebView) d.findViewById(R.id.web_agree_content)).getLastLoadedUrl());
            d.onBackPressed();
            assertTrue(d.isFinishing());
        }

        // The same idle after accept lets the stored count and the finish happen before they are
        // checked.
        m.findViewById(R.id.tev_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShareData.getShareIntData("count"));
        assertTrue(m.isFinishing());
    }
}
