package app.config;

import android.app.Application;

/**
 * Holds the roots of the web service. They are read from the system properties "bm6.base.url"
 * (main service) and "bm6.alt.base.url" (the older version, device and report interface; the main
 * root when unset), which the start and the tests point at the service stand-in. Both end in "/".
 * The FTP port the log uploads connect to is read from "bm6.ftp.port" (21 when unset).
 */
public class AppInitializer {
    public static final String BASE_URL_PROPERTY = "bm6.base.url";
    public static final String ALT_BASE_URL_PROPERTY = "bm6.alt.base.url";
    public static final String FTP_PORT_PROPERTY = "bm6.ftp.port";

    public static volatile AppInitializer instance;

    public String baseUrl;
    public String altBaseUrl;
    public int ftpPort = 21;

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        baseUrl = System.getProperty(BASE_URL_PROPERTY, "http://localhost/");
        altBaseUrl = System.getProperty(ALT_BASE_URL_PROPERTY, baseUrl);
        ftpPort = Integer.parseInt(System.getProperty(FTP_PORT_PROPERTY, "21"));
    }

    public String getBaseUrl() {
        if (baseUrl == null) {
            init(null);
        }
        return baseUrl;
    }

    public int getFtpPort() {
        if (baseUrl == null) {
            init(null);
        }
        return ftpPort;
    }

    public String getAltBaseUrl() {
        if (altBaseUrl == null) {
            init(null);
        }
        return altBaseUrl;
    }
}
