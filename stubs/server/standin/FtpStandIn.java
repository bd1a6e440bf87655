package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the FTP server of the teacher's classroom PC (the app's ftp/FTP and FtpUtils log
 * in as FTP_USER / FTP_PASSWORD on port 21 of socket_host). Apache FtpServer over a folder,
 * writable: students upload answers by bare file name into "/", download lesson files by name from
 * "/", and the screen-push picture from "/tuiping/". The folder is filled from
 * stubs/server/data/uploadFile (by bare name) and stubs/server/data/ftp (as laid out there).
 */
public class FtpStandIn {
    public static final String USER = "FTP_USER";
    public static final String PASSWORD = "FTP_PASSWORD";

    private FtpServer server;
    private Listener listener;

    public void start(int port, File root, File dataDir) throws Exception {
        root.mkdirs();
        seed(new File(dataDir, "uploadFile"), root, true);
        seed(new File(dataDir, "ftp"), root, false);

        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = umf.createUserManager();
        BaseUser u = new BaseUser();
        u.setName(USER);
        u.setPassword(PASSWORD);
        u.setHomeDirectory(root.getAbsolutePath());
        List<Authority> auth = new ArrayList<Authority>();
        auth.add(new WritePermission());
        auth.add(new ConcurrentLoginPermission(0, 0));
        u.setAuthorities(auth);
        um.save(u);

        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setPort(port);
        listener = lf.createListener();
        sf.addListener("default", listener);
        sf.setUserManager(um);
        server = sf.createServer();
        server.start();
    }

    public int port() {
        return listener.getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Copies the files of from into to, flat (by bare name) or keeping sub-folders. */
    private static void seed(File from, File to, boolean flat) throws IOException {
        File[] list = from.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                seed(f, flat ? to : new File(to, f.getName()), flat);
            } else {
                to.mkdirs();
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
