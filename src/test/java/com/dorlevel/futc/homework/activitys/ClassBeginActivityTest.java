package com.dorlevel.futc.homework.activitys;

import static com.dorlevel.futc.homework.activitys.LoginATest.homeController;
import static com.dorlevel.futc.homework.activitys.LoginATest.login;
import static com.dorlevel.futc.homework.activitys.LoginATest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.interclass.InterMainInfoActivity;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;

/** The teacher's UDP "class begins" (200) opens the prompt that enters the course. */
@RunWith(RobolectricTestRunner.class)
public class ClassBeginActivityTest {

    @Test
    public void classBeginsOpensThePromptOutsideClassOnly() throws Exception {
        Servers.get();
        Servers.onWifi();
        DatagramSocket free = new DatagramSocket(0); // the listening port is a setting (Keys.LOGINSIGN)
        Keys.LOGINSIGN = free.getLocalPort();
        free.close();
        ActivityController<MainActivity> c = homeController(login("s02", "hm2024", false));
        MainActivity m = c.get();
        try {
            Keys.LOGINTYPE = true; // already in class: no prompt
            Servers.get().pc.classBegins(2, 1);
            Thread.sleep(800);
            Servers.waitFor(() -> true, 50);
            Intent i;
            while ((i = shadowOf(m).getNextStartedActivity()) != null) {
                assertNull(i.getComponent() == null ? null : ClassBeginActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null);
            }
            Keys.LOGINTYPE = false;
            Servers.get().pc.classBegins(2, 1);
            Intent prompt = next(m, ClassBeginActivity.class);
            assertEquals("1", prompt.getStringExtra("type"));
            ClassBeginActivity b = Robolectric.buildActivity(ClassBeginActivity.class, prompt).setup().get();
            b.findViewById(R.id.btn_class_enter).performClick();
            Intent course = next(b, InterMainInfoActivity.class);
            assertEquals("1", course.getStringExtra("id"));
            assertEquals("2", Const.subjectId);
        } finally {
            c.pause().stop().destroy();
        }
    }
}
