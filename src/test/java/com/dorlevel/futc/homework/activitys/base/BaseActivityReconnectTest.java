/*
 * Opens an in-class session for s43 on InterActivty and then drops the network. It clears the
 * active network and broadcasts the connectivity change, then waits for Const.logined to turn
 * false. Restoring Wi-Fi and broadcasting again must produce a new 001 login message with account,
 * name and class id, then logined true again, then a 003 heartbeat.
 */
package com.dorlevel.futc.homework.activitys.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.InterActivty;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The in-class session survives a Wi-Fi drop: the open screen logs in again. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityReconnectTest {

    @Test
    public void afterAReconnectThe002LogsInAgainAndTheHeartbeatGoesOn() {
        Servers.classSession("s43", "郑强", 1);
        Robolectric.buildActivity(InterActivty.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Servers.waitFor(() -> !Const.logined, 8000);
        List<String> got = Servers.get().pc.received;
        // The received list is cleared so only messages sent after the reconnect can satisfy the
        // waits.
        got.clear();
        Servers.onWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Servers.waitFor(() -> got.contains("s43:001{\"accounts\":\"s43\",\"name\":\"郑强\",\"classid\":1}"), 10000);
        Servers.waitFor(() -> Const.logined, 5000); // on 002
        // Cleared again so the heartbeat seen next is one sent after the new login.
        got.clear();
        Servers.waitFor(() -> got.contains("s43:003{\"accounts\":\"s43\"}"), 12000); // the heartbeat goes on
        Servers.stopServices();
    }
}
