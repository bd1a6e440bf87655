/*
 * Robolectric tests that drive MypcA, the personal-centre activity, through four flows: clearing
 * the lesson cache, changing the password, uploading a head photo and downloading an app. Each
 * flow is checked where its result lands: files on disk, the "user" shared-preference string, the
 * local user store, the static Const session fields and the test server at Const.WEB_URL. The
 * @Before step resets the static Const fields before every test, because they outlive a single
 * test. Helpers open the activity with a "type" extra and click a view, then idle the main looper
 * so posted work runs. Other helpers write a small PNG and read or post over HttpURLConnection to
 * see what the server stores.
 */
package com.dorlevel.futc.homework.activitys.mypc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.LoginATest;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.UserInfo;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.dialog.CacheDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Personal centre: cache list, password change, head photo, app grid and download. */
@RunWith(RobolectricTestRunner.class)
public class MypcATest {
    /**
     * The Robolectric application for the running test. It is used to build intents, reach the
     * external files dir, grant permissions and find popups through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Const fields are static, so each test starts from account s11 with password "pc2024". That
     * is the old password the change tests type, and the value passwordRulesStopTheRequest expects
     * to stay unchanged.
     */
    @Before
    public void session() {
        Servers.get();
        Const.accounts = "s11";
        Const.password = "pc2024";
        Const.schoolId = 1;
        Const.schoolUrl = Const.WEB_URL;
    }

    /**
     * setup() runs create, start and resume, so views exist when the test looks them up. The tests
     * pass "1" for the forced change, which shows view2, and "2" for the normal screen.
     */
    private MypcA open(String type) {
        Intent i = new Intent(app, MypcA.class).putExtra("type", type);
        return Robolectric.buildActivity(MypcA.class, i).setup().get();
    }

    /**
     * Idling the main looper after the click lets handlers posted by the click run before the
     * caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cacheListShowsFilesAndClearsThem() throws Exception {
        // CACHE_LESSON is the folder counted by the first cache row. The row reads "1个文件" after
        // one file is written below.
        File dir = new File(CacheConstant.CACHE_LESSON);
        dir.mkdirs();
        for (File old : dir.listFiles()) { // the folder is fixed for the JVM: drop what earlier tests cached
            old.delete();
        }
        // A single 2048-byte file, so row 0 should report one file.
        Files.write(new File(dir, "luyin_1.mp3").toPath(), new byte[2048]);
        MypcA a = open("2");
        ListView lv = (ListView) a.findViewById(R.id.lv1);
        // The list always has four rows. The dialog check below ties row 0 to the first entry of
        // R.array.cache.
        assertEquals(4, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("1个文件", ((TextView) row.findViewById(R.id.tv_cache_num)).getText().toString());

        // Clicking row 0 opens a CacheDialog titled with R.array.cache[0]; its submit button
        // clears that folder.
        lv.performItemClick(row, 0, 0);
        CacheDialog d = (CacheDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getResources().getStringArray(R.array.cache)[0],
                ((TextView) d.getView().findViewById(R.id.title)).getText().toString());
        // Submit deletes the file and shows the "清理成功" toast.
        d.getView().findViewById(R.id.submit).performClick();
        assertFalse(new File(dir, "luyin_1.mp3").exists());
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // A fresh getView call, rather than the old row, shows the count the adapter serves after
        // clearing: zero files.
        View after = lv.getAdapter().getView(0, null, lv);
        assertEquals("0个文件", ((TextView) after.findViewById(R.id.tv_cache_num)).getText().toString());
    }

    @Test
    public void forcedPasswordChangeIsStoredOnServerLocallyAndInSession() throws Exception {
        // The local user store gets s11 with the old password, so the change has a row to update.
        UserInfo ui = new UserInfo();
        ui.accounts = "s11";
        ui.userName = "赵敏";
        UserUtil.add(app, ui, "pc2024");
        // Another account's pair is already stored, so the expected value checks that s11's pair
        // is appended after it, not replacing it.
        ShareData.setShareStringData("user", ",(s02,hm2024)");

        MypcA a = open("1"); // MainActivity's forced change for the default password
        // view2 is visible only in the type "1" forced-change mode.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view2).getVisibility());
        ((EditText) a.findViewById(R.id.edt_chpass_oldpass)).setText("pc2024");
        ((EditText) a.findViewById(R.id.edt_chpass_newpass)).setText("nw2025");
        ((EditText) a.findViewById(R.id.edt_chpass_confirmnewpass)).setText("nw2025");
        // Confirm sends the change. The test goes on once the activity is finishing, which happens
        // only after the request has been handled.
        click(a, R.id.but_confirm);
        Servers.waitFor(a::isFinishing, 10000);

        // The new password must reach five places: the result code, Const.password, the appended
        // "user" pair, the local store and a server login that answers code 200.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("nw2025", Const.password);
        assertEquals(",(s02,hm2024),(s11,nw2025)", ShareData.getShareStringData("user"));
        assertTrue(UserUtil.getUser(app, "s11", "nw2025", false));
        assertTrue(post("home/androidlogin.action", "accounts=s11&password=nw2025").contains("\"code\":\"200\""));
    }

    @Test
    public void changedPasswordWithAQuoteIsStoredLocally() {
        UserInfo ui = new UserInfo();
        ui.accounts = "s11";
        ui.userName = "赵敏";
        UserUtil.add(app, ui, "pc2024");
        UserUtil.update(app, "it's2025", "s11"); // what serviceOver stores after the server took the change
        // A password containing a single quote must be written and matched by the local store. The
        // old password must no longer match.
        assertTrue(UserUtil.getUser(app, "s11", "it's2025", false));
        assertFalse(UserUtil.getUser(app, "s11", "pc2024", false));
    }

    @Test
    public void passwordRulesStopTheRequest() {
        MypcA a = open("2");
        // Each case lists the old password, the new one, the confirmation and the toast it should
        // raise. The rules checked are a wrong old password, a 5-character new one, a new one
        // equal to the old, a confirmation that differs, and an all-digit password.
        String[][] cases = {
                {"bad000", "abc1234", "abc1234", a.getString(R.string.setting_changepass_oldpasserror)},
                {"pc2024", "abc12", "abc12", a.getString(R.string.setting_changepass_newpasswordlength)},
                {"pc2024", "pc2024", "pc2024", a.getString(R.string.setting_changepass)},
                {"pc2024", "abc1234", "abc1235", a.getString(R.string.setting_changepass_twoinputpwdisnot)},
                {"pc2024", "123456", "123456", a.getString(R.string.setting_formaterror)},
        };
        // The same activity is reused for every case, and only the latest toast is read after each
        // click.
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.edt_chpass_oldpass)).setText(c[0]);
            ((EditText) a.findViewById(R.id.edt_chpass_newpass)).setText(c[1]);
            ((EditText) a.findViewById(R.id.edt_chpass_confirmnewpass)).setText(c[2]);
            click(a, R.id.but_confirm);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No rule let a request through: the activity is still open and the session password is
        // unchanged.
        assertFalse(a.isFinishing());
        assertEquals("pc2024", Const.password);
    }

    @Test
    public void headPhotoFromGalleryIsCroppedAndUploaded() throws Exception {
        Const.accounts = "s11";
        // The camera permission is granted before the photo popup is used.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MypcA a = open("2");
        // Tapping the head image opens a PopupWindow; its photo button starts a gallery pick.
        click(a, R.id.ivPc);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.popup_photo_btn).performClick();

        ShadowActivity sa = shadowOf(a);
        // The pick is started for a result, so the test answers it itself through the shadow.
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getExternalFilesDir(null), "picked.png");
        writePng(picked);
        // The picked PNG goes back as a file Uri, and the activity then starts a crop activity for
        // a result.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePng(new File(Keys.pz)); // what the cropper writes
        // An empty result intent is enough; the activity reads the crop from Keys.pz and uploads
        // it.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());

        byte[] sent = Files.readAllBytes(new File(Keys.pz).toPath());
        // The upload is named after Const.accounts, here s11.jpg. get returns null until the
        // server serves the file, so the equality fails until then. The length check stops an
        // empty Keys.pz from matching an empty body.
        Servers.waitFor(() -> sent.length > 0 && java.util.Arrays.equals(sent, get("uploadFile/photo/s11.jpg")), 10000);
    }

    @Test
    public void appGridDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        LoginATest.login("s02", "hm2024", false); // the seeded school, 78, lists apps
        MypcA a = open("2");
        ListView menu = (ListView) a.findViewById(R.id.subject_list);
        // Menu row 1 switches the screen to the app grid.
        menu.performItemClick(null, 1, 1);
        GridView grid = (GridView) a.findViewById(R.id.gv_applist);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The looper is idled so the grid builds its child views before getChildAt(0) is read.
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppDownActivity.class.getName(), next.getComponent().getClassName());

        // AppDownActivity is built from the captured intent, because Robolectric does not start it
        // on its own.
        AppDownActivity d = Robolectric.buildActivity(AppDownActivity.class, next).setup().get();
        click(d, R.id.btn_ok);
        // Pressing OK downloads the apk. The test then takes the next ACTION_VIEW intent started,
        // which is the install request.
        Intent install = Servers.nextStarted(Intent.ACTION_VIEW, 15000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is exposed through the FileProvider authority as a content Uri. It is named
        // after the app's title and needs a new task to launch.
        assertEquals("com.zz.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/WPS Office.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The saved file must match the server's apk byte for byte.
        assertArrayEquals(get("uploadFile/app/wps.apk"),
                Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(), "WPS Office.apk").toPath()));
    }

    // ------------------------------------------------------------------ helpers

    static void writePng(File f) throws Exception {
        // Parent folders are created first, because paths such as Keys.pz may not exist yet. The
        // image is an 8x8 bitmap filled with one colour; PNG is lossless, so the quality of 100
        // has no effect.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3399d7);
        OutputStream os = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }

    /**
     * Returns null on a non-200 status or on any exception, rather than throwing, so callers can
     * poll until a file appears.
     */
    static byte[] get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Const.WEB_URL + path).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            return readAll(c.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setDoOutput turns the request into a POST with a UTF-8 form body. getInputStream throws on
     * an error status, so the caller's test fails there.
     */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Const.WEB_URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or -1, then closes it.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            bo.write(b, 0, n);
        }
        in.close();
        return bo.toByteArray();
    }
}
