/*
 * Checks how the app rebuilds frames that the classroom PC writes in arbitrary pieces. Each frame
 * sits between "<*#*#*#>" and "<?#?#?#>" and holds a code followed by JSON. pc.sendRaw writes the
 * given pieces one by one. A receiver on "action_activity_receive_message" joins the code and JSON
 * extras of each broadcast. The tests check that a cut frame arrives whole, that two glued frames
 * come out separately and in order, that Chinese text survives intact, and that a frame spread
 * over pauses longer than the read timeout still arrives whole.
 */
package com.dorlevel.futc.homework.socket;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlevel.futc.homework.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ClassroomPc;

/** The framing of what the classroom PC sends, as MsgSocket and NetService hand it to the screens. */
@RunWith(RobolectricTestRunner.class)
public class MsgSocketTest {

    @After
    public void tearDown() {
        Servers.stopServices();
    }

    @Test
    public void aCutFrameAndGluedFramesArriveWholeAndInOrderWithTheirChineseText() {
        ClassroomPc pc = Servers.get().pc;
        Servers.classSession("s45", "周红", 1);
        // Filled by the receiver and read by the waits; 002 is left out, so only the test's own
        // frames count.
        final List<String> got = new ArrayList<String>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                String code = i.getStringExtra("intent_name_receive_code");
                if (code != null && !"002".equals(code)) { // 002 answers the login
                    got.add(code + i.getStringExtra("intent_name_receive_json"));
                }
            }
        }, new IntentFilter("action_activity_receive_message"));

        // The frame is cut inside its JSON, right after the colon, across two writes.
        pc.sendRaw("s45", "<*#*#*#>016{\"comment\":", "\"答得好\"}<?#?#?#>");
        Servers.waitFor(() -> got.size() == 1, 5000);
        // Two complete frames glued together in one write must come out as two broadcasts.
        pc.sendRaw("s45", "<*#*#*#>022{\"n\":1}<?#?#?#><*#*#*#>024{\"n\":2}<?#?#?#>");
        Servers.waitFor(() -> got.size() == 3, 15000);
        // Order matters: 022 must arrive before 024.
        assertEquals(asList("016{\"comment\":\"答得好\"}", "022{\"n\":1}", "024{\"n\":2}"), got);
    }

    @Test
    public void aFrameCutByAPauseLongerThanTheReadTimeoutArrivesWhole() {
        ClassroomPc pc = Servers.get().pc;
        Servers.classSession("s46", "王芳", 1);
        final List<String> got = new ArrayList<String>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                String code = i.getStringExtra("intent_name_receive_code");
                if (code != null && !"002".equals(code)) { // 002 answers the login
                    got.add(code + i.getStringExtra("intent_name_receive_json"));
                }
            }
        }, new IntentFilter("action_activity_receive_message"));

        // 150 ms after each piece: the frame's end comes 900 ms after its start, past the app's
        // 500 ms read timeout, and nothing else (a heartbeat's answer) is written in between
        pc.sendRaw("s46", "<*#*#*#>016{\"comment\":", "", "", "", "", "", "\"再想想\"}<?#?#?#>");
        Servers.waitFor(() -> got.size() == 1, 15000);
        assertEquals(asList("016{\"comment\":\"再想想\"}"), got);
    }
}
