package com.dorlevel.futc.homework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandIns;

/** The stand-ins, started once per test run on the ports the app uses, and a wait that runs the main looper. */
public final class Servers {
    private static StandIns running;

    private Servers() {
    }

    public static synchronized StandIns get() {
        if (running == null) {
            try {
                running = new StandIns().start(8080, 8955, 21);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after timeoutMs of real time. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                Thread.sleep(20);
                SystemClock.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the device's active network a connected Wi-Fi, named as a device names it ("WIFI"). */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static final Map<String, ServiceController<?>> services = new LinkedHashMap<String, ServiceController<?>>();

    /**
     * Does for the app's service cls what Android does and Robolectric does not: destroys it if the app
     * stopped it, creates it if the app started it (once; a later start only runs onStartCommand).
     * Start/stop requests for other services are dropped. The network is announced first, as the
     * system's sticky CONNECTIVITY_ACTION does.
     */
    public static void runService(Class<? extends android.app.Service> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent i;
        while ((i = app.getNextStoppedService()) != null) {
            ServiceController<?> c = services.get(i.getComponent().getClassName());
            if (c != null && i.getComponent().getClassName().equals(cls.getName())) {
                services.remove(cls.getName());
                c.destroy();
            }
        }
        while ((i = app.getNextStartedService()) != null) {
            if (!i.getComponent().getClassName().equals(cls.getName())) {
                continue;
            }
            ServiceController<?> c = services.get(cls.getName());
            if (c == null) {
                c = Robolectric.buildService(cls, i).create();
                services.put(cls.getName(), c);
            }
            c.startCommand(0, 1);
        }
    }

    /** Destroys every service created by runService (call at the end of a test that used it). */
    public static void stopServices() {
        for (ServiceController<?> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }

    /** The window most recently added over the activity (a shown PopupWindow's content, for example). */
    public static android.view.View lastWindow(android.app.Activity a) {
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Waits until the app starts an activity with this action (others started meanwhile are skipped); returns its intent. */
    public static Intent nextStarted(final String action, long timeoutMs) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /**
     * The socket session an in-class login leaves behind (Const, the socket_host pref, the in-class
     * flag), with NetService created as the login creates it; waits until the classroom PC knows the
     * student. stopServices() destroys it at the end of the test.
     */
    public static ServiceController<com.dorlevel.futc.homework.socket.NetService> classSession(
            String accounts, String name, int classid) {
        final standin.ClassroomPc pc = get().pc;
        com.dorlevel.futc.homework.uitl.Const.SHOWMENU = false;
        student(accounts, name, classid);
        com.dorlevel.futc.homework.uitl.Const.logined = true;
        com.dorlevel.futc.homework.uitl.ShareData.setShareStringData("socket_host", "127.0.0.1");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceController<com.dorlevel.futc.homework.socket.NetService> c =
                Robolectric.buildService(com.dorlevel.futc.homework.socket.NetService.class).create();
        services.put(com.dorlevel.futc.homework.socket.NetService.class.getName(), c);
        final String acc = accounts;
        waitFor(() -> pc.students().contains(acc), 15000);
        return c;
    }

    /**
     * Puts back the app-wide state that outlives a test in this JVM (Robolectric resets Android, not the
     * static fields of the app and its libraries) as a fresh start of the app has it: the server addresses
     * and the session flags in Const; butterknife's click guard and ProgressUtil's dialog, whose clean-up
     * (a main-looper task, an activity's onDestroy) a test may end before. Call in @After of a test that
     * changes them.
     */
    public static void reset() {
        String server = ReflectionHelpers.getStaticField(com.dorlevel.futc.homework.uitl.Const.class, "SERVER");
        com.dorlevel.futc.homework.uitl.Const.WEB_URL = server;
        com.dorlevel.futc.homework.uitl.Const.WEB_URL1 = server;
        com.dorlevel.futc.homework.uitl.Const.DEFAULT_IP = server;
        com.dorlevel.futc.homework.uitl.Const.COMMON_URL = server;
        com.dorlevel.futc.homework.uitl.Const.schoolUrl = server;
        com.dorlevel.futc.homework.uitl.Const.logined = false;
        com.dorlevel.futc.homework.uitl.Const.SHOWMENU = true;
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(com.dorlevel.futc.homework.uitl.ProgressUtil.class, "dialog", null);
        // an upload queued by a test that has ended is answered on that test's looper, which is gone
        com.dorlevel.futc.homework.socket.NetService.data.clear();
        com.dorlevel.futc.homework.socket.NetService.isLoad = false;
    }

    /** A signed-in student as the login leaves one (the stand-ins started). */
    public static void student(String accounts, String name, int classid) {
        get();
        com.dorlevel.futc.homework.uitl.Const.accounts = accounts;
        com.dorlevel.futc.homework.uitl.Const.username = name;
        com.dorlevel.futc.homework.uitl.Const.classid = classid;
    }

    /** The seeded school (78) on Wi-Fi, its subject list still to be fetched, as the subject screens start. */
    public static void subjectsOnWifi() {
        get();
        onWifi();
        com.dorlevel.futc.homework.uitl.Const.schoolId = 78;
        com.dorlevel.futc.homework.uitl.Const.listSubject = new java.util.ArrayList<com.dorlevel.futc.homework.model.selftest.SubjectItem>();
    }

    /** What the system reports as the top activity (CommonUtil.getActivity asks for it). */
    public static void onTop(Class<? extends android.app.Activity> cls) {
        android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
        t.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(t));
    }
}
