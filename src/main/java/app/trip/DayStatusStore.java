/*
 * Stores one DayItemStatus per device and day in Record_Table and reads a month back per device.
 * toContentValues derives the month column from the first seven characters of the record date.
 * query formats the requested month with TimeFormatter and matches that column, so the two formats
 * must agree. Errors are logged through AppLogger rather than thrown.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppLogger;
import app.core.TimeFormatter;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.DayItemStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps in Record_Table the history status of each device and day (yyyyMMdd "yyyy-MM-dd", yyyyMM
 * "yyyy-MM").
 */
public class DayStatusStore {

    public static class InstanceHolder {

        public static DayStatusStore mDayStatusStore = new DayStatusStore();

        public static DayStatusStore getInstance() {
            return mDayStatusStore;
        }
    }

    public static DayStatusStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Adds the day's status, or replaces the stored one of the same device and day.
     */
    public void save(DayItemStatus status) {
        try {
            DatabaseManager.getInstance().getDatabase().replace("Record_Table", null, toContentValues(status));
        } catch (Exception e) {
            AppLogger.logError("DayStatusStore save Exception:" + e.getMessage());
        }
    }

    public void saveAll(List<DayItemStatus> list) {
        // Returns before opening a transaction when there is nothing to store.
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (DayItemStatus status : list) {
                // save catches its own exceptions, so a failing row is logged and skipped while
                // the rest still commit.
                save(status);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored statuses of the month of monthTimestamp, per device mac, days in order.
     */
    @SuppressLint("Range")
    public HashMap<String, List<DayItemStatus>> query(List<String> macs, long monthTimestamp) {
        HashMap<String, List<DayItemStatus>> map = new HashMap<>();
        String month = TimeFormatter.formatYearMonthChinese(monthTimestamp);
        // Every mac in macs gets an entry, an empty list when it has no rows or its read fails; a
        // null list of macs throws.
        for (String mac : macs) {
            List<DayItemStatus> list = new ArrayList<>();
            // Ordering by yyyyMMdd as text gives date order because the year comes first and the
            // fields are zero-padded.
            try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query("Record_Table", null,
                    "mac=? and yyyyMM=?", new String[]{mac, month}, null, null, "yyyyMMdd ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(new DayItemStatus(cursor.getInt(cursor.getColumnIndex("batteryTempStatus")),
                            cursor.getInt(cursor.getColumnIndex("batteryVolStatus")),
                            cursor.getString(cursor.getColumnIndex("yyyyMMdd")), mac));
                }
            } catch (Exception e) {
                AppLogger.logError("DayStatusStore query Exception:" + e.getMessage());
            }
            map.put(mac, list);
        }
        return map;
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("Record_Table", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("DayStatusStore deleteByMac Exception:" + e.getMessage());
        }
    }

    public final ContentValues toContentValues(DayItemStatus status) {
        ContentValues values = new ContentValues();
        values.put("mac", status.getMac());
        values.put("yyyyMMdd", status.getRecordDate());
        // The date needs at least seven characters, for "yyyy-MM-dd" the year, dash and month; a
        // shorter one makes substring throw, and save logs it.
        values.put("yyyyMM", status.getRecordDate().substring(0, 7));
        values.put("batteryTempStatus", status.getBatteryTempStatus());
        values.put("batteryVolStatus", status.getBatteryVolStatus());
        return values;
    }
}
