package com.dorlevel.futc.homework.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Drawing: on a picture (ImageActivity) and on the board (PaintActivity: doodle and handwriting tabs). */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {

    private static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, 60, 0));
    }

    private static String sentFile(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String name = shadowOf(a).getResultIntent().getStringExtra("filename");
        assertTrue(name, new File(name).length() > 0);
        return name;
    }

    @Test
    public void drawingOnTheQuestionPictureReturnsTheFile() throws Exception {
        Const.SHOWMENU = true;
        File pic = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "q.png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        FileOutputStream os = new FileOutputStream(pic);
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("id", "17").putExtra("position", 3).putExtra("key", 2).putExtra("path", pic.getPath());
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class, i).setup().get();
        stroke(a.findViewById(R.id.tuyaView));
        a.findViewById(R.id.sendbutton).performClick();
        System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " w=" + a.findViewById(R.id.tuya_layout).getWidth());
        assertTrue(sentFile(a).endsWith(".jpg"));
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void boardTabsSendDoodleAndHandwritingToTheCaller() {
        Const.SHOWMENU = true;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
                .putExtra("id", "5").putExtra("position", 2).putExtra("key", 2);
        PaintActivity p = Robolectric.buildActivity(PaintActivity.class, i).setup().get();
        Activity tuya = p.getLocalActivityManager().getActivity("tuya");
        System.out.println("DBG cur=" + p.getLocalActivityManager().getCurrentActivity() + " id=" + p.getLocalActivityManager().getCurrentId() + " tabs=" + p.getTabHost().getTabWidget().getTabCount());
        assertTrue(tuya instanceof TuyaActivity);
        stroke(tuya.findViewById(R.id.tuyaView));
        tuya.findViewById(R.id.sendbutton).performClick();
        sentFile(p);
        assertEquals(2, shadowOf(p).getResultIntent().getIntExtra("position", -1));

        PaintActivity p2 = Robolectric.buildActivity(PaintActivity.class, i).setup().get();
        p2.getTabHost().setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        Activity finger = p2.getLocalActivityManager().getActivity("finger");
        assertTrue(finger instanceof FingerActivity);
        stroke(finger.findViewById(R.id.fingerView));
        Servers.waitFor(() -> ((android.widget.EditText) finger.findViewById(R.id.fingerEditText)).length() > 0, 5000);
        finger.findViewById(R.id.sendbutton).performClick();
        sentFile(p2);
    }
}
