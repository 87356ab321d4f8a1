package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import app.core.AppLogger;
import app.core.TimeFormatter;
import app.database.DatabaseManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every device test of one kind in its table, one row per device and test time (the test as JSON in the
 * data column), and whether it has been sent to the server (isupload "1" or "0").
 */
public abstract class DeviceTestStore<T> {

    private final String table;
    private final String dataColumn;
    private final Class<T> type;

    protected DeviceTestStore(String table, String dataColumn, Class<T> type) {
        this.table = table;
        this.dataColumn = dataColumn;
        this.type = type;
    }

    protected abstract String getMac(T bean);

    protected abstract long getTestTime(T bean);

    protected abstract boolean isUpLoaded(T bean);

    protected abstract void setUpLoaded(T bean, boolean upLoaded);

    /**
     * Adds the test, or replaces the stored one of the same device and time.
     */
    public void save(T bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", getMac(bean));
            values.put("test_time", getTestTime(bean));
            values.put("test_time_cn", TimeFormatter.formatYearMonthChinese(getTestTime(bean)));
            values.put(dataColumn, new Gson().toJson(bean));
            values.put("isupload", isUpLoaded(bean) ? "1" : "0");
            DatabaseManager.getInstance().getDatabase().replace(table, null, values);
        } catch (Exception e) {
            AppLogger.logError(getClass().getSimpleName() + " save Exception:" + e.getMessage());
        }
    }

    /**
     * The device's latest test, or null.
     */
    public T find(String mac) {
        List<T> list = query("mac=?", mac, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The tests not yet sent, of every device, oldest first.
     */
    public List<T> queryNotUploaded() {
        return query("isupload=?", "0", null);
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete(table, "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError(getClass().getSimpleName() + " deleteByMac Exception:" + e.getMessage());
        }
    }

    @SuppressLint("Range")
    public final List<T> query(String selection, String arg, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query(table, null, selection,
                new String[]{arg}, null, null, limit == null ? "test_time ASC" : "test_time DESC", limit)) {
            while (cursor != null && cursor.moveToNext()) {
                T bean = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(dataColumn)), type);
                setUpLoaded(bean, "1".equals(cursor.getString(cursor.getColumnIndex("isupload"))));
                list.add(bean);
            }
        } catch (Exception e) {
            AppLogger.logError(getClass().getSimpleName() + " query Exception:" + e.getMessage());
        }
        return list;
    }
}
