package com.dorlevel.futc.homework.activitys.interclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.paint.ImageActivity;
import com.dorlevel.futc.homework.socket.NetService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Inquiry, discussion and the httype-1 card inside an in-class session (classroom PC, FTP and school stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class InClassAnswersTest {
    private ServiceController<NetService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A drawing as paint.ImageActivity hands it back (its "filename" extra). */
    private static Intent drawing() throws Exception {
        File f = new File(FileUtil.getPath(), "draw" + System.nanoTime() + ".png");
        Files.copy(new File("stubs/server/data/uploadFile/res/fraction.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Intent().putExtra("filename", f.getAbsolutePath());
    }

    /** The attachment named in the last 018 the classroom PC got. */
    private static String sentFile() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("018\\{[^}]*\"filename\":\"(s01\\d+\\.jpg)\"")
                .matcher(Servers.get().pc.received.toString());
        String name = null;
        while (m.find()) {
            name = m.group(1);
        }
        return name;
    }

    @Test
    public void inquiryAnsweredWithTextAndADrawingSentByFtp() throws Exception {
        service = Servers.classSession("s01", "李雷", 1);
        Const.roleid = 3;
        Intent in = new Intent().putExtra("id", "2").putExtra("versionNumber", 99).putExtra("position", 2);
        ExploreActivity e = Robolectric.buildActivity(ExploreActivity.class, in).setup().get();
        Servers.waitFor(() -> "拍一拍分数".equals(text(e, R.id.title)), 10000);
        Servers.waitFor(() -> e.findViewById(R.id.barText3).getVisibility() == View.GONE, 10000); // the picture, by FTP
        ((EditText) e.findViewById(R.id.et)).setText("四块披萨吃了三块");
        e.findViewById(R.id.image).performClick(); // opens the picture for drawing on it
        Intent paint = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(ImageActivity.class.getName(), paint.getComponent().getClassName());
        Intent drawn = drawing();
        shadowOf(e).receiveResult(paint, Activity.RESULT_OK, drawn);
        Button submit = e.findViewById(R.id.btn_submit);
        submit.performClick();
        Servers.waitFor(() -> "重做".equals(submit.getText().toString()), 10000);
        assertEquals("四块披萨吃了三块", text(e, R.id.content2));
        File up = new File(System.getProperty("standin.work", "target/standin"), "ftp-root/" + sentFile());
        Servers.waitFor(() -> up.isFile(), 10000);

        ExploreActivity again = Robolectric.buildActivity(ExploreActivity.class, in).setup().get(); // the server keeps it
        try { Servers.waitFor(() -> false, 4000); } catch (AssertionError x) {
            System.out.println("DBG content2=" + text(again, R.id.content2) + " bar=" + again.findViewById(R.id.barText2).getVisibility() + " btn=" + text(again, R.id.btn_submit));
            com.dorlevel.futc.homework.model.mylesson.ExploreItem it = com.dorlevel.futc.homework.dao.UserUtil.getMutualItem(again, "2");
            System.out.println("DBG ia=" + new com.google.gson.Gson().toJson(it.ia) + " exists=" + new File(String.valueOf(it.ia.filePath1)).exists());
        }
        Servers.waitFor(() -> "四块披萨吃了三块".equals(text(again, R.id.content2))
                && again.findViewById(R.id.barText2).getVisibility() == View.GONE, 10000);
        assertTrue(again.findViewById(R.id.iv1).isEnabled()); // the attachment, fetched back by FTP

        standin.StandIns s = Servers.get(); // FTP down: the file goes by HTTP instead
        s.ftp.stop();
        try {
            Button redo = again.findViewById(R.id.btn_submit);
            redo.performClick();
            ((EditText) again.findViewById(R.id.et)).setText("三块");
            shadowOf(again).receiveResult(paint, Activity.RESULT_OK, drawing());
            redo.performClick();
            Servers.waitFor(() -> "重做".equals(redo.getText().toString()), 10000);
            final String name = sentFile();
            Servers.waitFor(() -> ((java.net.HttpURLConnection) new java.net.URL(Const.WEB_URL + "uploadFile/issue/" + name)
                    .openConnection()).getResponseCode() == 200, 10000);
        } finally {
            s.ftp.start(21, new File(System.getProperty("standin.work", "target/standin"), "ftp-root"), new File("stubs/server/data"));
        }
    }
}
