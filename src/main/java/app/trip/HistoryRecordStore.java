/*
 * Tracks, per device and day, whether that day's history has been sent, in HistoryUpload. saveAll
 * and update both write rows built by toContentValues, which turns the flag into "1" or "0".
 * queryNotUploaded selects on "0", so both sides must keep the same encoding. Failures are logged
 * through AppLogger rather than thrown.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.UploadHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps in HistoryUpload, per device and day (time "yyyy-MM-dd"), whether that day's history has
 * been sent to the server (status "1" or "0").
 */
public class HistoryRecordStore {

    public static class InstanceHolder {

        public static HistoryRecordStore mHistoryRecordStore = new HistoryRecordStore();

        public static HistoryRecordStore getInstance() {
            return mHistoryRecordStore;
        }
    }

    public static HistoryRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Stores the days in one transaction, replacing the stored status of the same device and day.
     */
    public void saveAll(List<UploadHistory> list) {
        // Returns before opening a transaction when there is nothing to store.
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (UploadHistory history : list) {
                // A failing replace jumps to the catch, so setTransactionSuccessful is skipped and
                // endTransaction discards every row of this call, not just the failing one.
                db.replace("HistoryUpload", null, toContentValues(history));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logError("HistoryRecordStore saveAll Exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the day's sent status.
     */
    public void update(UploadHistory history) {
        try {
            // update changes nothing when no row has this mac and date. It does not insert, so the
            // day must first be stored through saveAll.
            DatabaseManager.getInstance().getDatabase().update("HistoryUpload", toContentValues(history),
                    "mac=? and time=?", new String[]{history.getMac(), history.getRecordDate()});
        } catch (Exception e) {
            AppLogger.logError("HistoryRecordStore update Exception:" + e.getMessage());
        }
    }

    /**
     * The days not yet sent, of every device, oldest first.
     */
    @SuppressLint("Range")
    public List<UploadHistory> queryNotUploaded() {
        List<UploadHistory> list = new ArrayList<>();
        // time is "yyyy-MM-dd" text, so ascending text order is date order.
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query("HistoryUpload", null,
                "status=?", new String[]{"0"}, null, null, "time ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Every row here matched status "0", so its flag is rebuilt as false without
                // reading the column.
                list.add(new UploadHistory(cursor.getString(cursor.getColumnIndex("time")), false,
                        cursor.getString(cursor.getColumnIndex("mac"))));
            }
        } catch (Exception e) {
            AppLogger.logError("HistoryRecordStore queryNotUploaded Exception:" + e.getMessage());
        }
        return list;
    }

    public void deleteByMac(String mac) {
        try {
            // Removes every stored day of this device.
            DatabaseManager.getInstance().getDatabase().delete("HistoryUpload", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("HistoryRecordStore deleteByMac Exception:" + e.getMessage());
        }
    }

    public final ContentValues toContentValues(UploadHistory history) {
        ContentValues values = new ContentValues();
        values.put("mac", history.getMac());
        values.put("time", history.getRecordDate());
        values.put("status", history.isUploadStatus() ? "1" : "0");
        return values;
    }
}
