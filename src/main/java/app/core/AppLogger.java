/*
 * Logs messages to the console through LogUtils and, outside debug builds, also appends them to
 * one text file for each address returned by BleManager.getConnectedMacs. logInfo and logError
 * first queue one file write per address on the shared single-thread executor and then print to
 * the console. writeLogFile builds the file name from the address and today's date, creates the
 * file when missing and appends one timestamped line. Because one thread does every file write,
 * lines reach each file in the order they were queued.
 */
package app.core;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.bm6_ancel.app.MyApp;

import ble.ota.BleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志工具类
 * 1. 未开启调试模式时,为每个已连接设备的mac地址写入以其命名的本地日志文件
 * 2. 始终输出到控制台日志
 */
public class AppLogger {

  /**
   * Read once when the class loads; while it is true no log file is ever written, only console
   * output.
   */
  public static final boolean debugEnabled;
  static {
    debugEnabled = AppUtils.isAppDebug();
  }

  /**
   * A single worker thread runs file writes one at a time in queue order, so two appends never
   * interleave in the same file.
   */
  public static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();

  public static void logInfo(Object... args) {

    // An empty list of connected addresses writes no file, but the message still reaches the
    // console below.
    if (!debugEnabled) {
      List<String> macs = BleManager.getInstance().getConnectedMacs();
      if (macs.size() > 0) {
        for (String mac: macs) {
          writeLogAsync(mac, args);
        }
      }
    }
    LogUtils.d(args);
  }

  public static void logError(Object... args) {
    if (!debugEnabled) {
      List<String> macs = BleManager.getInstance().getConnectedMacs();
      if (macs.size() > 0) {
        for (String mac: macs) {
          writeLogAsync(mac, args);
        }
      }
    }
    LogUtils.e(args);
  }

  /**
   * Colons are stripped from the address for the file name, and the leading date changes daily, so
   * each address starts a new file every day.
   */
  public static String getLogFileName(String curConnectMac) {
    if (curConnectMac == null) {
      return BatteryUtils.getAppTag() + "_" + formatFileDate(new Date().getTime()) + "_" + AppUtils.getAppPackageName() + ".txt";
    }
    return formatDate(System.currentTimeMillis()) + "_" + curConnectMac.replaceAll(":", "") + "_BM6_ANCEL_Android.txt";
  }


  /**
   * One argument is written as its string value; several become "args[0] = a args[1] = b " with a
   * trailing space; an empty array gives an empty string and a null array gives "Null".
   */
  public static String formatArgs(Object... args) {
    if (args != null) {
      if (args.length == 1) {
        return String.valueOf(args[0]);
      }
      StringBuilder strBuilder = new StringBuilder();
      for (int i = 0, length = args.length; i < length; i++) {
        strBuilder.append("args").append("[").append(i).append("]").append(" = ").append(args[i]).append(" ");
      }
      return strBuilder.toString();
    }
    return "Null";
  }

  public static String formatDate(long timestamp) {
    // A new formatter per call keeps this usable from any thread, since SimpleDateFormat instances
    // are not thread-safe.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    Date date = new Date(timestamp);
    return simpleDateFormat.format(date);
  }

  public static String formatFileDate(long timestamp) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINESE);
    Date date = new Date(timestamp);
    return simpleDateFormat.format(date);
  }

  public static void writeLogSync(String curConnectMac, Object[] args) {
    writeLogFile(curConnectMac, args);
  }

  public static void writeLogFile(String curConnectMac, Object... args) {
    // If the file cannot be created, or creation throws, the message is dropped and only a stack
    // trace is printed.
    File logFile = new File(MyApp.logDir, getLogFileName(curConnectMac));
    if (!logFile.exists()) {
      try {
        boolean isCreated = logFile.createNewFile();
        if (!isCreated) {
          return;
        }
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
    }
    try {
      FileOutputStream fos = new FileOutputStream(logFile, true); // 向文件中追加内容
      SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
      sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
      // Each appended line reads "<date time>: <formatted args>" followed by a newline.
      String dateTime = sdf.format(new Date(System.currentTimeMillis())) + ": " + formatArgs(args) + "\n";
      try {
        fos.write(dateTime.getBytes());
      } finally {
        fos.close();
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void writeLogAsync(String curConnectMac, Object... args) {
   // The args array is captured as it is, so objects are turned into text when the worker thread
   // runs, not when the message is logged.
   logExecutor.execute(() -> writeLogSync(curConnectMac, args));
  }


}
