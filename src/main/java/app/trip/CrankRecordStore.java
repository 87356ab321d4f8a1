package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import app.core.AppLogger;
import app.core.TimeFormatter;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every cranking test in crank_test_table, one row per device and test time (the test as JSON in
 * databean), and whether it has been sent to the server (isupload "1" or "0").
 */
public class CrankRecordStore {

    public static class InstanceHolder {

        public static CrankRecordStore mCrankRecordStore = new CrankRecordStore();

        public static CrankRecordStore getInstance() {
            return mCrankRecordStore;
        }
    }

    public static CrankRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Adds the test, or replaces the stored one of the same device and time.
     */
    public void save(CrankVoltBean bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", bean.getMac());
            values.put("test_time", bean.testTimestamp);
            values.put("test_time_cn", TimeFormatter.formatYearMonthChinese(bean.testTimestamp));
            values.put("databean", new Gson().toJson(bean));
            values.put("isupload", bean.isUpLoaded ? "1" : "0");
            DatabaseManager.getInstance().getDatabase().replace("crank_test_table", null, values);
        } catch (Exception e) {
            AppLogger.logError("CrankRecordStore save Exception:" + e.getMessage());
        }
    }

    /**
     * The device's latest test, or null.
     */
    public CrankVoltBean find(String mac) {
        List<CrankVoltBean> list = query("mac=?", mac, "1");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * The tests not yet sent, of every device, oldest first.
     */
    public List<CrankVoltBean> queryNotUploaded() {
        return query("isupload=?", "0", null);
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("crank_test_table", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("CrankRecordStore deleteByMac Exception:" + e.getMessage());
        }
    }

    @SuppressLint("Range")
    public final List<CrankVoltBean> query(String selection, String arg, String limit) {
        List<CrankVoltBean> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query("crank_test_table", null, selection,
                new String[]{arg}, null, null, limit == null ? "test_time ASC" : "test_time DESC", limit)) {
            while (cursor != null && cursor.moveToNext()) {
                CrankVoltBean bean = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("databean")), CrankVoltBean.class);
                bean.isUpLoaded = "1".equals(cursor.getString(cursor.getColumnIndex("isupload")));
                list.add(bean);
            }
        } catch (Exception e) {
            AppLogger.logError("CrankRecordStore query Exception:" + e.getMessage());
        }
        return list;
    }
}
