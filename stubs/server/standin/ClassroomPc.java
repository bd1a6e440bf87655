package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the teacher's classroom PC: the TCP command server the app's socket.NetService /
 * MsgSocket connects to (port 8955, GB2312, frames "&lt;*#*#*#&gt;" + 3-digit code + JSON +
 * "&lt;?#?#?#&gt;"), the UDP "class begins" message (200, to the app's Keys.LOGINSIGN port) and
 * the screen push to the app's socket.TuringServer (UDP, UTF-8, 101 show / 104 close).
 * It answers 001 with 002, 003 with 003, 010 with 011, 016 with 017 (and relays the review to
 * the answer's author), 018 with 019, 034 with 035 (the first after a 033 wins), and logs the
 * acknowledgements. Commands are sent with {@link #send}, {@link #command} or a line on stdin.
 */
public class ClassroomPc {
    static final String START = "<*#*#*#>";
    static final String END = "<?#?#?#>";
    static final Charset GB = Charset.forName("GB2312");

    private ServerSocket server;
    private volatile boolean running;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    /** Every frame received, "accounts:code json", for tests and the console. */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    private volatile boolean robOpen;
    public String appHost = "127.0.0.1";

    /** One connected student app. */
    class Client extends Thread {
        final Socket socket;
        final Writer out;
        final ExecutorService writer = Executors.newSingleThreadExecutor();
        volatile String accounts = "";
        volatile String name = "";

        Client(Socket s) throws IOException {
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), GB);
        }

        /** One frame per write, 150 ms apart: the app drops a frame that arrives glued to another. */
        void frame(final String code, final String json) {
            writer.execute(new Runnable() {
                public void run() {
                    try {
                        out.write(START + code + json + END);
                        out.flush();
                        System.out.println("[pc] -> " + accounts + " " + code + json);
                        Thread.sleep(150);
                    } catch (Exception e) {
                        System.out.println("[pc] send failed: " + e);
                    }
                }
            });
        }

        @Override
        public void run() {
            try {
                InputStreamReader in = new InputStreamReader(socket.getInputStream(), GB);
                StringBuilder buf = new StringBuilder();
                char[] ch = new char[1024];
                int n;
                while ((n = in.read(ch)) > 0) {
                    buf.append(ch, 0, n);
                    int end;
                    while ((end = buf.indexOf(END)) >= 0) {
                        String f = buf.substring(0, end);
                        buf.delete(0, end + END.length());
                        int st = f.indexOf(START);
                        if (st >= 0 && f.length() >= st + START.length() + 3) {
                            f = f.substring(st + START.length());
                            onFrame(this, f.substring(0, 3), f.substring(3));
                        }
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                clients.remove(this);
                writer.shutdown();
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                System.out.println("[pc] disconnected " + accounts);
            }
        }
    }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket(port);
        running = true;
        Thread t = new Thread("classroom-pc") {
            @Override
            public void run() {
                while (running) {
                    try {
                        Client c = new Client(server.accept());
                        clients.add(c);
                        c.start();
                    } catch (IOException e) {
                        if (running) {
                            System.out.println("[pc] accept failed: " + e);
                        }
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /** Accounts of the logged-in students. */
    public List<String> students() {
        List<String> l = new ArrayList<String>();
        for (Client c : clients) {
            if (!c.accounts.isEmpty()) {
                l.add(c.accounts);
            }
        }
        return l;
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    void onFrame(Client c, String code, String json) {
        JsonObject o = parse(json);
        if (!str(o, "accounts").isEmpty() && c.accounts.isEmpty()) {
            c.accounts = str(o, "accounts");
        }
        received.add(c.accounts + ":" + code + json);
        if (!"003".equals(code)) {
            System.out.println("[pc] <- " + c.accounts + " " + code + json);
        }
        if ("001".equals(code)) {
            c.accounts = str(o, "accounts");
            c.name = str(o, "name");
            c.frame("002", "{\"result\":1,\"state\":1}");
        } else if ("003".equals(code)) {
            c.frame("003", "{\"accounts\":\"" + c.accounts + "\"}");
        } else if ("010".equals(code)) {
            c.frame("011", "{\"result\":1,\"state\":1}");
        } else if ("016".equals(code)) {
            c.frame("017", "{\"result\":1}");
            JsonObject r = new JsonObject();
            r.addProperty("name", str(o, "name"));
            r.addProperty("accounts", str(o, "accounts"));
            r.addProperty("scores", o.has("scores") ? o.get("scores").getAsInt() : 0);
            r.addProperty("destaccounts", str(o, "destaccounts"));
            r.addProperty("issueid", str(o, "issueid"));
            r.addProperty("comment", str(o, "comment"));
            sendTo(str(o, "destaccounts"), "016", r.toString());
        } else if ("018".equals(code)) {
            c.frame("019", "{\"result\":1}");
        } else if ("034".equals(code)) {
            boolean won;
            synchronized (this) {
                won = robOpen;
                robOpen = false;
            }
            c.frame("035", won ? "{\"result\":1}" : "{\"result\":-1}");
        }
        // 005/007/021/030/032/038 are acknowledgements; 012 is a quick choice: logged only
    }

    /** Sends a frame to every logged-in student. */
    public void send(String code, String json) {
        if ("033".equals(code)) {
            robOpen = true;
        }
        for (Client c : clients) {
            if (!c.accounts.isEmpty()) {
                c.frame(code, json);
            }
        }
    }

    /** Sends a frame to one student. */
    public void sendTo(String accounts, String code, String json) {
        for (Client c : clients) {
            if (c.accounts.equals(accounts)) {
                c.frame(code, json);
            }
        }
    }

    /**
     * Writes the pieces to one student as they are (no markers added), flushed one by one 150 ms
     * apart and not interleaved with other frames: a frame cut in two, or frames glued, as TCP may
     * deliver them.
     */
    public void sendRaw(String accounts, final String... pieces) {
        for (final Client c : clients) {
            if (c.accounts.equals(accounts)) {
                c.writer.execute(new Runnable() {
                    public void run() {
                        try {
                            for (String p : pieces) {
                                c.out.write(p);
                                c.out.flush();
                                Thread.sleep(150);
                            }
                        } catch (Exception e) {
                            System.out.println("[pc] send failed: " + e);
                        }
                    }
                });
            }
        }
    }

    private static int appPort(String cls, String field, int def) {
        try {
            return Class.forName(cls).getField(field).getInt(null);
        } catch (Throwable e) {
            return def;
        }
    }

    private void udp(int port, String text, Charset cs) throws IOException {
        byte[] b = text.getBytes(cs);
        DatagramSocket ds = new DatagramSocket();
        try {
            ds.send(new DatagramPacket(b, b.length, InetAddress.getByName(appHost), port));
        } finally {
            ds.close();
        }
        System.out.println("[pc] udp " + appHost + ":" + port + " " + text);
    }

    /** UDP "class begins" (200) to the app's Keys.LOGINSIGN port. */
    public void classBegins(int subjectId, int courseId) throws IOException {
        udp(Integer.getInteger("standin.udpPort", appPort("com.dorlevel.futc.homework.global.Keys", "LOGINSIGN", 8977)),
                START + "200{\"subjectid\":" + subjectId + ",\"courseid\":" + courseId + "}" + END, Charset.defaultCharset());
    }

    /** Screen push to the app's TuringServer: "101" shows /tuiping/&lt;filename&gt; (fetched by FTP), "104" closes. */
    public void screenPush(String code, String filename, String pushId) throws IOException {
        udp(Integer.getInteger("standin.pushPort", appPort("com.dorlevel.futc.homework.socket.TuringServer", "PORT", 8956)),
                START + code + "{\"filename\":\"" + filename + "\",\"pushid\":\"" + pushId + "\"}" + END, StandardCharsets.UTF_8);
    }

    /**
     * One console command. A raw frame is "CCC {json}" (e.g. "029 {...}"); "CCC@acc {json}" sends
     * to one student. Shortcuts: lock ACC | unlock ACC | release COURSE PART HW [MINUTES] (020) |
     * open TYPE COURSE PART INFOID [HOMEWORKTYPE] [SUBJECT] (029) | goto COURSE PART [SUBJECT] (027) |
     * submit (031) | rob (033) | pick ACC (036) | talk on|off (037) | begin SUBJECT COURSE (UDP 200) |
     * push FILE (101) | close (104) | list. Returns a line to print.
     */
    public String command(String line) throws IOException {
        String[] w = line.trim().split("\\s+", 2);
        String[] a = line.trim().split("\\s+");
        String cmd = w[0];
        if (cmd.isEmpty()) {
            return "";
        }
        if (cmd.matches("\\d{3}(@\\S+)?")) {
            String json = w.length > 1 ? w[1] : "{}";
            if (cmd.contains("@")) {
                sendTo(cmd.substring(4), cmd.substring(0, 3), json);
            } else {
                send(cmd, json);
            }
            return "sent " + cmd;
        }
        switch (cmd) {
            case "lock":
            case "unlock":
                sendTo(a[1], "lock".equals(cmd) ? "004" : "006", "{\"accounts\":\"" + a[1] + "\"}");
                break;
            case "release":
                send("020", String.format("{\"issueid\":0,\"courseid\":%s,\"partid\":%s,\"hwid\":%s,\"answertime\":%s}",
                        a[1], a[2], a[3], a.length > 4 ? a[4] : "0"));
                break;
            case "open":
                send("029", sync(a[1], a[2], a[3], a[4], a.length > 5 ? a[5] : "1", a.length > 6 ? a[6] : "0"));
                break;
            case "goto":
                send("027", sync("4", a[1], a[2], "0", "0", a.length > 3 ? a[3] : "0"));
                break;
            case "submit":
                send("031", "{\"result\":1}");
                break;
            case "rob":
                send("033", "{\"result\":1}");
                break;
            case "pick":
                for (String s : students()) {
                    sendTo(s, "036", s.equals(a[1]) ? "{\"result\":1}" : "{\"result\":-1}");
                }
                break;
            case "talk":
                send("037", "on".equals(a[1]) ? "{\"result\":1}" : "{\"result\":-1}");
                break;
            case "begin":
                classBegins(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                break;
            case "push":
                screenPush("101", a.length > 1 ? a[1] : "push.png", String.valueOf(System.currentTimeMillis() % 100000));
                break;
            case "close":
                screenPush("104", "", "");
                break;
            case "list":
                return "students: " + students();
            default:
                return "unknown command: " + line;
        }
        return "ok " + cmd;
    }

    private static String sync(String type, String course, String part, String info, String hwType, String subject) {
        return String.format("{\"subjectid\":%s,\"courseid\":%s,\"partid\":%s,\"type\":%s,\"infoid\":%s,"
                + "\"homeWorkType\":%s,\"httype\":0,\"classtype\":2}", subject, course, part, type, info, hwType);
    }
}
