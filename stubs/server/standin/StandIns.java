package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the stand-ins for the app's outside machines in one process: the school server
 * (SchoolServer, HTTP, default port 8080), the teacher's classroom PC (ClassroomPc, TCP 8955 plus
 * its UDP messages) and the classroom PC's FTP server (FtpStandIn, default port 21).
 * Ports: arguments "http=8080 pc=8955 ftp=21" or system properties standin.http / standin.pc /
 * standin.ftp; the data folder is standin.data (default stubs/server/data), the working folder
 * (uploads, FTP root) standin.work (default target/standin). Lines typed on stdin go to
 * ClassroomPc.command (e.g. "lock s01", "open 2 1 2 1 1 2", "push push.png", "list").
 * Tests use new StandIns().start(http, pc, ftp) ... stop(); port 0 picks a free port, -1 skips one.
 */
public class StandIns {
    public SchoolServer school;
    public ClassroomPc pc;
    public FtpStandIn ftp;

    public StandIns start(int httpPort, int pcPort, int ftpPort) throws Exception {
        File data = new File(System.getProperty("standin.data", "stubs/server/data"));
        File work = new File(System.getProperty("standin.work", "target/standin"));
        if (httpPort >= 0) {
            school = new SchoolServer(data, new File(work, "uploadFile"));
            school.start(httpPort);
            System.out.println("[standin] school server on http://127.0.0.1:" + school.port() + "/");
        }
        if (pcPort >= 0) {
            pc = new ClassroomPc();
            pc.start(pcPort);
            System.out.println("[standin] classroom PC on tcp " + pc.port());
        }
        if (ftpPort >= 0) {
            try {
                ftp = new FtpStandIn();
                ftp.start(ftpPort, new File(work, "ftp-root"), data);
                System.out.println("[standin] FTP on port " + ftp.port() + " (" + FtpStandIn.USER + "/" + FtpStandIn.PASSWORD + ")");
            } catch (Exception e) {
                ftp = null;
                System.out.println("[standin] FTP not started on port " + ftpPort + ": " + e);
            }
        }
        return this;
    }

    public void stop() {
        if (ftp != null) {
            ftp.stop();
        }
        if (pc != null) {
            pc.stop();
        }
        if (school != null) {
            school.stop();
        }
    }

    private static int arg(String[] args, String name, int def) {
        for (String a : args) {
            if (a.startsWith(name + "=")) {
                return Integer.parseInt(a.substring(name.length() + 1));
            }
        }
        return Integer.getInteger("standin." + name, def);
    }

    public static void main(String[] args) throws Exception {
        final StandIns s = new StandIns().start(arg(args, "http", 8080), arg(args, "pc", 8955), arg(args, "ftp", 21));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        System.out.println("[standin] type a classroom command (e.g. list, lock s01, open 2 1 2 1 1 2, push push.png); Ctrl-C stops");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                System.out.println(s.pc == null ? "no classroom PC" : s.pc.command(line));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        Thread.currentThread().join();
    }
}
