/*
 * Uploads files to one remote FTP directory with Apache Commons Net. Callers first call init to
 * set the server, credentials and directory and create the client, then open to connect, log in
 * and change into the directory, then upload for each file, and finally close. All of this state
 * sits on one shared instance, and init does not reset totalBytes, so it keeps growing across
 * uploads.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import app.config.AppInitializer;

/**
 *  FTP上传
 */
public class FtpUploader {
  public static FtpUploader instance;

  public String host;
  public String username;
  public String password;
  public String remoteDirectory;//远程目录

  public FTPClient client;
  public List<FTPFile> files;//文件列表
  public double totalBytes;//总上传字节数

  /**
   * 单例模式
   */
  public static FtpUploader getInstance() {
    // Once created, the same object is returned on every call, so settings from init persist
    // between callers.
    if (instance == null) {
      instance = new FtpUploader();
    }
    return instance;
  }

  public String lastMessage = "";

  /**
   * 关闭
   */
  public void close() throws IOException {
    // Logout is tried first, but disconnect runs even if logout throws; when not connected, close
    // does nothing.
    if (client != null && client.isConnected()) {
      try {
        client.logout();
      } finally {
        client.disconnect();
      }
      AppLogger.logError("FTP closeConnect");
    }
  }

  /**
   * 初始化
   */
  public void init(String host, String username, String password, String remoteDirectory) {
    this.host = host;
    this.username = username;
    this.password = password;
    this.remoteDirectory = remoteDirectory;
    client = new FTPClient();
    // The port from app configuration is used by the connect(host) call in open.
    client.setDefaultPort(AppInitializer.getInstance().getFtpPort());
    files = new ArrayList<>();
  }

  /**
   * 打开
   */
  public boolean open() throws IOException {
    client.setControlEncoding("UTF-8");
    // Every reply code is checked; on failure the connection is dropped and an IOException carries
    // the code, so a normal return means logged in and inside remoteDirectory.
    client.connect(host);
    int responseCode = client.getReplyCode();
    if (!FTPReply.isPositiveCompletion(responseCode)) {
      client.disconnect();
      throw new IOException("connect fail: " + responseCode);
    } else {
      boolean loggedIn = client.login(username, password);
      responseCode = client.getReplyCode();
      if (!FTPReply.isPositiveCompletion(responseCode)) {
        client.disconnect();
        throw new IOException("connect fail: " + responseCode);
      } else {
        // The first word of the system type reply, such as UNIX from "UNIX Type: L8", selects how
        // the server's listings are parsed.
        FTPClientConfig conf = new FTPClientConfig(client.getSystemType().split(" ")[0]);
        conf.setServerLanguageCode("zh");
        client.configure(conf);
        // Passive mode makes the server open the data port, and binary type sends file bytes
        // unchanged.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        if (!client.changeWorkingDirectory(remoteDirectory)) {
          responseCode = client.getReplyCode();
          client.disconnect();
          throw new IOException("change directory fail: " + responseCode);
        }
        AppLogger.logError("FTP openConnect");
        return loggedIn;
      }
    }
  }

  public boolean upload(File file) throws IOException {
    FileInputStream is = new FileInputStream(file);
    // For a file stream, available() is the byte count left to read, here the file size; it is
    // added before storeFile, so it counts even when the upload fails.
    totalBytes += (is.available() / 1.0);
    boolean result;
    try {
      // Stored under the local file name inside remoteDirectory; a refusal by the server returns
      // false instead of throwing.
      result = client.storeFile(file.getName(), is);
    } finally {
      is.close();
    }
    return result;
  }

}
