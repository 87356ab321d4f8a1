/*
 * One shared instance, held in a static field of InstanceHolder, serves every caller. Each method
 * reaches the database through DatabaseManager and catches any exception, logging it instead of
 * throwing it. A failed read therefore yields null, and a failed write or delete only leaves a log
 * line.
 */
package store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.VersionBean;

/**
 * Keeps the firmware of each device in Version_Table: its flag, product type and version.
 */
public class VersionStore {

    public static class InstanceHolder {

        public static VersionStore mVersionStore = new VersionStore();

        public static VersionStore getInstance() {
            return mVersionStore;
        }
    }

    public static VersionStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Replaces the device's stored firmware.
     */
    public void saveVersion(VersionBean bean) {
        if (bean == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("mac", bean.getMac());
            // The flag char is stored as a one-character string and a null flag as a null column;
            // getVersion turns an empty value back into null.
            values.put("flag", bean.getFlag() == null ? null : bean.getFlag().toString());
            values.put("pType", bean.getpType());
            // The float version is stored as text, 1.5 becoming "1.5", and parsed back with
            // Float.parseFloat on read.
            values.put("version", String.valueOf(bean.getVersion()));
            // replace inserts the row, first deleting any existing row it clashes with on a unique
            // key.
            DatabaseManager.getInstance().getDatabase().replace("Version_Table", null, values);
        } catch (Exception e) {
            AppLogger.logError("VersionStore saveVersion Exception:" + e.getMessage());
        }
    }

    /**
     * Null when the device's firmware is not stored.
     */
    @SuppressLint("Range")
    public VersionBean getVersion(String mac) {
        // The try-with-resources closes the cursor on every path; only the first matching row is
        // read.
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query("Version_Table", null,
                "mac=?", new String[]{mac}, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                VersionBean bean = new VersionBean();
                bean.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                String flag = cursor.getString(cursor.getColumnIndex("flag"));
                bean.setFlag(TextUtils.isEmpty(flag) ? null : flag.charAt(0));
                bean.setpType(cursor.getString(cursor.getColumnIndex("pType")));
                // A version that does not parse throws, which lands in the catch and makes the
                // method return null.
                bean.setVersion(Float.parseFloat(cursor.getString(cursor.getColumnIndex("version"))));
                return bean;
            }
        } catch (Exception e) {
            AppLogger.logError("VersionStore getVersion Exception:" + e.getMessage());
        }
        return null;
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("Version_Table", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("VersionStore deleteByMac Exception:" + e.getMessage());
        }
    }
}
