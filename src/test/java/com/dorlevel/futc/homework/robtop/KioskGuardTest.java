/*
 * Tests the kiosk guard and the start after boot. ListenLanucherManager starts YtService with
 * action "run". With a foreign app reported in front, the service broadcasts BLACKLISTS until a
 * "stop" makes it stop itself. blacklistBroadcasts counts those broadcasts among every broadcast
 * recorded in the test. The boot test checks that BOOT_COMPLETED starts LoginA in a new task.
 */
package com.dorlevel.futc.homework.robtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.LoginA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Kiosk guard (YtService through ListenLanucherManager) and the start after boot. */
@RunWith(RobolectricTestRunner.class)
public class KioskGuardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The count runs over every broadcast recorded since the test began, so it is compared with
     * itself rather than reset.
     */
    private int blacklistBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (YtService.BLACKLISTS.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void guardReportsAForeignAppInFrontUntilStopped() {
        // A process named after another app with foreground importance, reported by the shadowed
        // ActivityManager.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo("com.some.game", 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));

        ListenLanucherManager.getInstance(app).StartListen();
        Intent run = shadowOf(app).getNextStartedService();
        assertEquals("run", run.getAction());
        // Robolectric only records the service start, so the service is built from that intent
        // with start id 1; the stop goes in later with start id 2.
        ServiceController<YtService> c = Robolectric.buildService(YtService.class, run).create().startCommand(0, 1);
        Servers.waitFor(() -> blacklistBroadcasts() > 0, 3000);

        ListenLanucherManager.getInstance(app).StopListen();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getAction());
        c.withIntent(stop).startCommand(0, 2);
        Servers.waitFor(() -> shadowOf(c.get()).isStoppedBySelf(), 3000);
        ShadowLooper.idleMainLooper();
        // The count is taken once the service has stopped itself and the looper is idle, and it
        // must not grow afterwards.
        int after = blacklistBroadcasts();
        Servers.waitFor(() -> true, 500);
        assertEquals(after, blacklistBroadcasts());
    }

    @Test
    public void bootOpensTheLogin() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginA.class.getName(), login.getComponent().getClassName());
        // The start comes from a receiver rather than an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for such starts.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
