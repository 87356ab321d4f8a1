package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.HistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the history readings of each device in History, one row per device and reading time
 * (timeline, epoch milliseconds), with its day (yyyyMMdd "yyyy-MM-dd") and month (yyyyMM).
 */
public class HistoryRepository {
    /**
     * A device takes one history reading every two minutes, 720 a day.
     */
    public static final long SLOT_MILLIS = 2 * 60 * 1000;

    public static class InstanceHolder {

        public static HistoryRepository mHistoryRepository = new HistoryRepository();

        public static HistoryRepository getInstance() {
            return mHistoryRepository;
        }
    }

    public static HistoryRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Stores the readings in one transaction, replacing stored ones of the same device and time.
     */
    public void saveAll(List<HistoryBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (HistoryBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("mac", bean.getMac());
                values.put("temperature", bean.getTemp());
                values.put("vol", bean.getVolt());
                values.put("soc", bean.getPower());
                values.put("timeline", bean.getTime());
                values.put("yyyyMMdd", bean.getyyyyMMddString());
                values.put("yyyyMM", bean.getyyyyMMString());
                db.replace("History", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logError("HistoryRepository saveAll Exception:" + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The time of the device's newest reading, or 0.
     */
    public long queryLastTime(String mac) {
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                "select max(CAST(timeline AS INTEGER)) from History where mac=?", new String[]{mac})) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            AppLogger.logError("HistoryRepository queryLastTime Exception:" + e.getMessage());
        }
        return 0;
    }

    /**
     * The device's readings of one day ("yyyy-MM-dd"), in time order.
     */
    public List<HistoryBean> getRecords(String mac, String recordDate) {
        return query("mac=? and yyyyMMdd=?", new String[]{mac, recordDate});
    }

    /**
     * The chart series of the device from start to end: one reading per two-minute slot, in time
     * order, with a gap (-1001) for a slot without one. index is the chart range the caller
     * shows; the slots follow start and end.
     */
    public List<HistoryBean> query(String mac, long start, long end, int index) {
        List<HistoryBean> rows = query("mac=? and CAST(timeline AS INTEGER) >= ? and CAST(timeline AS INTEGER) < ?",
                new String[]{mac, start + "", end + ""});
        int slots = (int) ((end - start) / SLOT_MILLIS);
        List<HistoryBean> list = new ArrayList<>();
        int row = 0;
        for (int i = 0; i < slots; i++) {
            long slotEnd = start + (i + 1) * SLOT_MILLIS;
            HistoryBean slot = null;
            while (row < rows.size() && rows.get(row).getTime() < slotEnd) {
                if (slot == null) {
                    slot = rows.get(row);
                }
                row++;
            }
            list.add(slot != null ? slot : new HistoryBean(-1001, -1001, -1001));
        }
        return list;
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("History", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("HistoryRepository deleteByMac Exception:" + e.getMessage());
        }
    }

    @SuppressLint("Range")
    public final List<HistoryBean> query(String selection, String[] args) {
        List<HistoryBean> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query("History", null, selection,
                args, null, null, "CAST(timeline AS INTEGER) ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                HistoryBean bean = new HistoryBean(Float.parseFloat(cursor.getString(cursor.getColumnIndex("vol"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("soc"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("temperature"))));
                bean.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                bean.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("timeline"))));
                list.add(bean);
            }
        } catch (Exception e) {
            AppLogger.logError("HistoryRepository query Exception:" + e.getMessage());
        }
        return list;
    }
}
