/*
 * Every read goes through query, which rebuilds each bean from the data JSON and then sets
 * isUpload from the isupload column, so the column decides the flag rather than the stored JSON.
 * save writes both from one bean. Failures in save, deleteByMac and query are logged and
 * swallowed, so callers only ever see a missing row or a shorter list. The single instance is
 * reached through getInstance.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest real-time reading of each device in real_time_table (the reading as JSON in
 * data) and whether it has been sent to the server (isupload "1" or "0").
 */
public class RealTimeRecordStore {

    public static class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialized, which happens on the first getInstance
         * call.
         */
        public static RealTimeRecordStore mRealTimeRecordStore = new RealTimeRecordStore();

        public static RealTimeRecordStore getInstance() {
            return mRealTimeRecordStore;
        }
    }

    public static RealTimeRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Replaces the device's reading, sent or not.
     */
    public void save(RealTimeBean bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", bean.getMac());
            // queryNotUploaded matches the string "0", so the flag must keep this "1"/"0" text
            // encoding.
            values.put("isupload", bean.isUpload ? "1" : "0");
            values.put("data", new Gson().toJson(bean));
            // replace is SQLite INSERT OR REPLACE: a row that conflicts on a unique constraint is
            // removed and the new one inserted.
            DatabaseManager.getInstance().getDatabase().replace("real_time_table", null, values);
        } catch (Exception e) {
            AppLogger.logError("RealTimeRecordStore save Exception:" + e.getMessage());
        }
    }

    /**
     * Null when the device has no stored reading.
     */
    public RealTimeBean getRealTimeBean(String mac) {
        List<RealTimeBean> list = query("mac=?", mac);
        // When several rows match, only the first one the cursor returns is used.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The readings not yet sent, of every device.
     */
    public List<RealTimeBean> queryNotUploaded() {
        return query("isupload=?", "0");
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("real_time_table", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("RealTimeRecordStore deleteByMac Exception:" + e.getMessage());
        }
    }

    @SuppressLint("Range")
    public final List<RealTimeBean> query(String selection, String arg) {
        List<RealTimeBean> list = new ArrayList<>();
        // try-with-resources closes the cursor on both normal exit and exception.
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query(
                "real_time_table", null, selection, new String[]{arg}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                RealTimeBean bean = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")), RealTimeBean.class);
                // Any value other than "1", including null, reads as not uploaded.
                bean.isUpload = "1".equals(cursor.getString(cursor.getColumnIndex("isupload")));
                list.add(bean);
            }
        } catch (Exception e) {
            AppLogger.logError("RealTimeRecordStore query Exception:" + e.getMessage());
        }
        return list;
    }
}
