/*
 * Shares one writable SQLite connection across the app using a reference count. open creates the
 * connection for the first user, close shuts it when the count returns to zero, and getDatabase
 * opens it lazily on first use.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dc.bm6_ancel.app.MyApp;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库访问工具（多线程版）
 *
 */
public class DatabaseManager {
    // 打开或关闭的连接数
    public AtomicInteger openCounter = new AtomicInteger();
    public SQLiteDatabase database;

    public static class InstanceHolder {
        public static DatabaseManager INSTANCE = new DatabaseManager();

        public static DatabaseManager getInstance() {
            return INSTANCE;
        }
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Each close must pair with an earlier open. For example, two opens give a count of 2; the
        // first close leaves 1 with the database still open, and the second closes it and clears
        // the field.
        if (openCounter.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
            database = null;
        }
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            // Locking on this stops two threads from both opening and double-counting. getDatabase
            // adds to the count only when it actually opens the database.
            synchronized (this) {
                if (database == null) {
                    open(MyApp.getInstance());
                }
            }
        }
        return database;
    }

    /**
     * 打开数据库
     */
    public void open(Context context) {
        if (openCounter.incrementAndGet() == 1) {
            BatteryDatabaseHelper dbHelper = new BatteryDatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

}
