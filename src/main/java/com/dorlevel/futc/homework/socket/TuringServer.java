/*
 * Listens for UDP datagrams on port 8956 in one static background thread. It parses framed
 * three-character commands with a JSON body and posts each as what=138 to a registered Handler.
 * Socket, thread, handlers and the pending 101 are static, so every instance shares them. start is
 * idempotent while running, and setRun(false) closes the socket to stop the loop.
 */
package com.dorlevel.futc.homework.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorlevel.futc.homework.prclient.ScreenPushActivity1;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * 推屏监听：在 UDP 端口 {@link #PORT} 上接收教师机的推屏指令，
 * 帧格式 "&lt;*#*#*#&gt;" + 3位指令 + JSON{"filename","pushid"} + "&lt;?#?#?#&gt;"（UTF-8），
 * 指令 "101" 显示图片、"104" 关闭推屏。每条指令以 what=138、Bundle{code, filename, pushid}
 * 交给登记的 Handler。推屏界面开着时交给最后登记的 Handler，否则交给守候者（Thread_DownImage），
 * 守候者据此打开推屏界面的那条 101 在界面登记时补交给界面。
 */
public class TuringServer extends Service {
    public static final int PORT = 8956;
    private static final String START = "<*#*#*#>";
    private static final String END = "<?#?#?#>";

    /**
     * Written under the class lock and read by the listener loop each time around.
     */
    private static volatile boolean run = false;
    private static volatile Handler sHandler;
    private static volatile Handler sWatcher;
    /** 守候者收到、用来打开推屏界面的那条 101，界面登记后补交给它 */
    private static volatile Bundle sPending;
    private static DatagramSocket sSocket;
    private static Thread sThread;

    public TuringServer() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        setRun(false);
        super.onDestroy();
    }

    /** 登记接收指令的 Handler 并开始监听。 */
    public void TuringServerho(Handler handler) {
        // A 101 the watcher saved is replayed to the new handler once and then cleared.
        sHandler = handler;
        Bundle pending = sPending;
        sPending = null;
        if (pending != null) {
            Message m = handler.obtainMessage(138);
            m.setData(pending);
            handler.sendMessage(m);
        }
        // Registering again while the listener runs does not open a second socket.
        start();
    }

    /** 登记推屏界面未打开时接收指令的守候者，并开始监听。 */
    public static void setWatcher(Handler watcher) {
        sWatcher = watcher;
        start();
    }

    /** false：停止监听并关闭端口。 */
    public void setRun(boolean isRun) {
        // Closing the socket makes a blocked receive throw; the loop then sees run false and exits
        // without logging.
        if (isRun) {
            start();
        } else {
            synchronized (TuringServer.class) {
                run = false;
                if (sSocket != null) {
                    sSocket.close();
                    sSocket = null;
                }
                // Clearing the thread lets the next start open a fresh socket and thread.
                sThread = null;
            }
        }
    }

    private static synchronized void start() {
        // If binding the port fails, the error is logged and the listener is not started; a later
        // start tries again.
        if (run && sThread != null) {
            return;
        }
        try {
            final DatagramSocket socket = new DatagramSocket(PORT);
            sSocket = socket;
            run = true;
            sThread = new Thread("TuringServer") {
                @Override
                public void run() {
                    listen(socket);
                }
            };
            sThread.start();
        } catch (SocketException e) {
            Log.e("TuringServer", "推屏监听端口打开失败", e);
        }
    }

    private static void listen(DatagramSocket socket) {
        // The buffer is reused for each packet and decoded before the next receive. A datagram
        // longer than 1024 bytes is truncated, so its end marker is lost and it is ignored.
        byte[] data = new byte[1024];
        while (run && !socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                String info = new String(data, 0, packet.getLength(), "UTF-8").trim();
                if (info.startsWith(START) && info.endsWith(END)
                        && info.length() >= START.length() + END.length() + 3) {
                    String body = info.substring(START.length(), info.length() - END.length());
                    deliver(body.substring(0, 3), body.substring(3));
                }
            } catch (Exception e) {
                // An exception caused by closing the socket ends the loop silently; other read
                // errors are logged and listening continues.
                if (!run || socket.isClosed()) {
                    break;
                }
                Log.e("TuringServer", "推屏指令读取失败", e);
            }
        }
        socket.close();
    }

    private static void deliver(String code, String json) {
        Bundle b = new Bundle();
        b.putString("code", code);
        try {
            // An empty body is parsed as "{}"; a malformed body gives empty filename and pushid
            // rather than dropping the command.
            JSONObject o = new JSONObject(json.length() == 0 ? "{}" : json);
            b.putString("filename", o.optString("filename", ""));
            b.putString("pushid", o.optString("pushid", ""));
        } catch (Exception e) {
            b.putString("filename", "");
            b.putString("pushid", "");
        }
        Handler target = sHandler;
        // While the push screen is closed the watcher gets the command instead. A 101 is also
        // saved so the screen can receive it once it registers; a later 101 replaces an earlier
        // one.
        if (ScreenPushActivity1.insta == null && sWatcher != null) {
            target = sWatcher;
            if ("101".equals(code)) {
                sPending = b;
            }
        }
        // With no handler registered the command is dropped.
        if (target != null) {
            Message m = target.obtainMessage(138);
            m.setData(b);
            target.sendMessage(m);
        }
    }
}
