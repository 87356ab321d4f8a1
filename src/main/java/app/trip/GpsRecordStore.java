/*
 * Appends GPS fixes to GPSLocation_Table with insert and reads them back by time range and device
 * with queryBetween. Values are read back as text and parsed. Failures are logged through
 * AppLogger, leaving an insert unstored or a read list cut short.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.GPSBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the phone's GPS fixes in GPSLocation_Table: time in epoch seconds and mac_list, the JSON
 * list of the devices connected at that time.
 */
public class GpsRecordStore {

    public static class InstanceHolder {

        public static GpsRecordStore mGpsRecordStore = new GpsRecordStore();

        public static GpsRecordStore getInstance() {
            return mGpsRecordStore;
        }
    }

    public static GpsRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    public void insert(GPSBean gps) {
        try {
            ContentValues values = new ContentValues();
            values.put("mac_list", gps.getMacList());
            values.put("time", gps.getTime());
            values.put("latitude", gps.getLatitude());
            values.put("longitude", gps.getLongitude());
            values.put("speed", gps.getSpeed());
            // insert always adds a new row, so the same fix stored twice yields two rows.
            DatabaseManager.getInstance().getDatabase().insert("GPSLocation_Table", null, values);
        } catch (Exception e) {
            AppLogger.logError("GpsRecordStore insert Exception:" + e.getMessage());
        }
    }

    /**
     * The fixes from startSec to endSec (both included) taken while mac was connected, oldest
     * first.
     */
    @SuppressLint("Range")
    public List<GPSBean> queryBetween(long startSec, long endSec, String mac) {
        List<GPSBean> list = new ArrayList<>();
        // CAST makes the range test and the order numeric; compared as text, "999" would sort
        // after "1000".
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                "select * from GPSLocation_Table where CAST(time AS INTEGER) >= ? and CAST(time AS INTEGER) <= ?"
                        + " and mac_list like ? order by CAST(time AS INTEGER) ASC",
                new String[]{startSec + "", endSec + "", "%" + mac + "%"})) {
            // The mac is matched with LIKE anywhere in the mac_list text, so any fix whose device
            // list contains it is returned.
            while (cursor != null && cursor.moveToNext()) {
                // A value that does not parse, such as a speed with a decimal point, throws; the
                // rows read before it are still returned.
                list.add(new GPSBean(cursor.getString(cursor.getColumnIndex("mac_list")),
                        Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))),
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))),
                        Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("speed")))));
            }
        } catch (Exception e) {
            AppLogger.logError("GpsRecordStore queryBetween Exception:" + e.getMessage());
        }
        return list;
    }
}
