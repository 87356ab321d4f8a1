/*
 * Runs an Apache FtpServer on loopback, including its passive data connections, on a port the
 * system picks (port 0); the real port is read back only after start. It has one user with a
 * random clear-text password and write permission, whose home is a new temp folder holding the
 * logs folder that received() reads.
 */
package stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the maker's FTP server that receives the app's log files: the served Apache
 * FtpServer on a loopback port chosen at start, with one user whose home is a new temp folder.
 * The logs land in its "logs" folder.
 */
public class FtpStub {
    public static final String HOST = "127.0.0.1";
    public static final String USER = "bm6log";
    public static final String DIR = "/logs";

    public final String password;
    public final File home;
    public final int port;
    private final FtpServer server;

    public FtpStub() throws IOException, FtpException {
        byte[] random = new byte[9];
        new SecureRandom().nextBytes(random);
        password = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        home = Files.createTempDirectory("bm6-ftp").toFile();
        new File(home, DIR.substring(1)).mkdirs();

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(HOST);
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(HOST);
        data.setPassiveExternalAddress(HOST);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
        userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = userManagerFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);

        server = serverFactory.createServer();
        server.start();
        port = serverFactory.getListener("default").getPort();
    }

    /**
     * The file the app uploaded under this name, in the logs folder.
     */
    public File received(String name) {
        return new File(home, DIR.substring(1) + File.separator + name);
    }

    public void stop() {
        server.stop();
    }
}
