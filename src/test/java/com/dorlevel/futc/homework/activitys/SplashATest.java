/*
 * Each test first sets the account and school in Const and gives the installed package the
 * signature appKey. checkUpdate opens MypcA with type "2", taps its check button and polls for
 * either a SplashA start or a new toast. downloadedApkSignedWith tells the package manager which
 * signature the file futc.apk in external storage has. This lets SplashA's signature comparison
 * succeed or fail on demand. The third test reaches SplashA through Version1Service, which LoginA
 * starts, instead of the personal centre.
 */
package com.dorlevel.futc.homework.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.Servers;
import com.dorlevel.futc.homework.activitys.mypc.MypcA;
import com.dorlevel.futc.homework.model.mypc.VersionInfo;
import com.dorlevel.futc.homework.robtop.YtService;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.Version1Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Update: the check in the personal centre finds a newer version, SplashA downloads it and installs it. */
@RunWith(RobolectricTestRunner.class)
public class SplashATest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signature the installed package gets in session; a download carrying a different one is
     * refused in the second test.
     */
    private final Signature appKey = new Signature("30f83ead87958eef6594a757");

    @Before
    public void session() {
        Servers.get();
        Const.accounts = "s11";
        Const.schoolId = 1;
        // Replaces the installed package's signatures before every test, so comparisons against
        // the archive always use appKey.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{appKey};
    }

    /** Taps "check update" in the personal centre and returns what it started (null if nothing). */
    private Intent checkUpdate() {
        MypcA a = Robolectric.buildActivity(MypcA.class, new Intent(app, MypcA.class).putExtra("type", "2")).setup().get();
        a.findViewById(R.id.btn).performClick();
        // A one-element array lets the polling lambda hand the found intent back out.
        final Intent[] started = new Intent[1];
        // The wait also ends once the latest toast text is no longer the same object as before the
        // tap, which is how a "no update" answer is noticed.
        final String before = ShadowToast.getTextOfLatestToast();
        Servers.waitFor(() -> {
            Intent i;
            // Each poll drains every started intent and keeps the one aimed at SplashA; the others
            // are dropped.
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && SplashA.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null || ShadowToast.getTextOfLatestToast() != before;
        }, 10000);
        return started[0];
    }

    /** The package the server serves, as the package manager reads it, signed with the given key. */
    private void downloadedApkSignedWith(Signature key) {
        // The archive info is registered for the absolute path of futc.apk in external storage,
        // the same file the download tests later look for.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{key};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                new File(Environment.getExternalStorageDirectory(), "futc.apk").getAbsolutePath(), archive);
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        Intent i = checkUpdate();
        VersionInfo info = (VersionInfo) i.getSerializableExtra("data");
        // The server reports version code 2. The second test shows that once the installed
        // versionCode is also 2, no SplashA is started.
        assertEquals(2, info.code);
        downloadedApkSignedWith(appKey);

        SplashA s = Robolectric.buildActivity(SplashA.class, i).setup().get();
        assertTrue(((TextView) s.findViewById(R.id.content)).getText().toString().contains("检查到新版本1.1"));
        s.findViewById(R.id.btn).performClick();
        // The progress bar appears as soon as the download is started.
        assertEquals(View.VISIBLE, s.findViewById(R.id.pb).getVisibility());

        // Waits up to 15000 ms for the ACTION_VIEW intent that hands the downloaded package to the
        // installer.
        Intent install = Servers.nextStarted(Intent.ACTION_VIEW, 15000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zz.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/futc.apk"));
        // The file is passed as a content URI under the com.zz.fileprovider authority, so the
        // read-permission flag is needed for the installer to open it.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "futc.apk").isFile());
        // Along with the install, a start of YtService with the action "stop" is recorded on the
        // application.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(YtService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getAction());
        Servers.waitFor(() -> "100%".equals(((TextView) s.findViewById(R.id.num)).getText().toString()), 5000);
    }

    @Test
    public void apkSignedByAnotherKeyIsRejectedAndSameVersionIsNotOffered() {
        Intent i = checkUpdate();
        // The archive now carries a key other than appKey, so the download must end without an
        // install.
        downloadedApkSignedWith(new Signature("3082010a0282010100badbad"));
        SplashA s = Robolectric.buildActivity(SplashA.class, i).setup().get();
        s.findViewById(R.id.btn).performClick();
        // Waits up to 15000 ms for the download button to show again, then checks the toast and
        // that futc.apk was removed.
        Servers.waitFor(() -> s.findViewById(R.id.btn).getVisibility() == View.VISIBLE, 15000);
        assertEquals("数据库加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "futc.apk").exists());
        Intent other;
        while ((other = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(other.getAction()));
        }

        // Raising the installed versionCode to the server's 2 makes the next check answer with a
        // toast and start nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNull(checkUpdate());
        assertEquals("当前已是最新版本!", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startUpCheckOpensSplashWithTheServersVersion() {
        Robolectric.buildActivity(LoginA.class).setup();   // starts Version1Service
        final Intent[] started = new Intent[1];
        Servers.waitFor(() -> {
            // The service is run on every poll, and the application's started activities are
            // drained each time looking for SplashA.
            Servers.runService(Version1Service.class);
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && SplashA.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        }, 10000);
        // Stops the started services once the SplashA intent is found, before its version data is
        // read.
        Servers.stopServices();
        VersionInfo info = (VersionInfo) started[0].getSerializableExtra("data");
        assertEquals(2, info.code);
        assertEquals("1.1", info.name);
        assertEquals("uploadFile/apk/app.apk", info.downloadUrl);
    }
}
