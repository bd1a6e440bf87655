package com.dorlevel.futc.homework.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.uitl.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Drawing on a question's picture (ImageActivity) returns the drawing to the caller. */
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

    @Before
    public void card() {
        Const.SHOWMENU = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void drawingOnTheQuestionPictureReturnsTheFile() throws Exception {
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
        assertTrue(sentFile(a).endsWith(".jpg"));
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        assertTrue(a.isFinishing());
    }
}
