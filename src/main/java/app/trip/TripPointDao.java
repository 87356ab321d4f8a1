/*
 * Stores trip point records, each holding a device mac, a mark code, a time and counts of rapid
 * accelerations and decelerations, in Trip_Point_Table and reads them back. One shared instance is
 * reached through getInstance. toTripPoint converts rows for queryLastMarkTime, which reports the
 * time of the newest mark-1 point unless a newer mark-2 point comes first. save and saveAll write
 * rows with replace.
 */
package app.trip;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.TripPointBean;

import java.util.List;

public class TripPointDao {
    public static class InstanceHolder {

        public static TripPointDao mTripPointDao = new TripPointDao();

        public static TripPointDao getInstance() {
            return mTripPointDao;
        }
    }
    public static TripPointDao getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * Reads the current cursor row into a bean without moving the cursor.
     */
    public final TripPointBean toTripPoint(Cursor cursor) {
        TripPointBean tripPoint = new TripPointBean();
        tripPoint.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        tripPoint.setMark(cursor.getInt(cursor.getColumnIndex("mark")));
        tripPoint.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        tripPoint.setRapidAcce(cursor.getInt(cursor.getColumnIndex("rapidAcce")));
        tripPoint.setRapidDece(cursor.getInt(cursor.getColumnIndex("rapidDece")));
        return tripPoint;
    }
    /**
     * Walks the device's points newest to oldest and stops at the first whose mark is 1 or 2: mark
     * 1 returns that point's time, mark 2 returns -1, other marks are skipped. An empty mac, no
     * rows or no such mark also give -1. Example: newest-first marks 0, then 1 at time 7000, then
     * 2 return 7000.
     */
    public long queryLastMarkTime(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return -1;
        }
        Cursor cursor = DatabaseManager.getInstance().getDatabase().query("Trip_Point_Table",
                null,
                "mac=?",
                new String[]{mac},
                null,
                null,
                "time DESC");
        long time = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TripPointBean tripPoint = toTripPoint(cursor);
                if (tripPoint.getMark() == 2) {
                    time = -1;
                    break;
                } else if (tripPoint.getMark() == 1) {
                    time = tripPoint.getTime();
                    break;
                }
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Replaces the row built from the bean's five fields; returns false for a null bean, a row id
     * of -1, or an exception.
     */
    public boolean save(TripPointBean bean) {
        if (bean == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", bean.getMac());
            values.put("mark", bean.getMark());
            values.put("time", bean.getTime());
            values.put("rapidAcce", bean.getRapidAcce());
            values.put("rapidDece", bean.getRapidDece());
            long rid = DatabaseManager.getInstance().getDatabase().replace("Trip_Point_Table", null, values);
            return rid != -1;
        } catch (Exception e) {
            AppLogger.logError("TripPointDao replace Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Saves each point through save inside one transaction so the writes commit together; save
     * handles its own errors, so a failed row neither stops the loop nor prevents the commit.
     */
    public void saveAll(List<TripPointBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        final SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (TripPointBean bean : list) {
                save(bean);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logError("TripPointDao replaceAll failed:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
