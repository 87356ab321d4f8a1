/*
 * Stores the bound batteries in battery_info_table through DatabaseManager's database, one row per
 * mac. toContentValues and fromCursor map each row to and from BatteryInfo. Coordinates, fuel
 * price, GPS time and average fuel are written as text and parsed back on read, so both mapping
 * methods must change together. Every read or write catches and logs its own exceptions through
 * AppLogger, so a failed read yields an empty list, null, or the defaults built on them. insertAll
 * groups many saves into one transaction.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.AppLogger;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of battery_info_table, one per bound battery, keyed by its mac with colons.
 * The display position seq is kept in index_of.
 */
public class BatteryRepository {

    /**
     * The holder's static field is created when the holder class is first used, and Java runs that
     * initialisation once, so getInstance needs no lock.
     */
    public static class InstanceHolder {

        public static BatteryRepository mBatteryRepository = new BatteryRepository();

        public static BatteryRepository getInstance() {
            return mBatteryRepository;
        }
    }

    public static BatteryRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Every stored battery in the order it was first stored; a new list the caller may change.
     */
    public List<BatteryInfo> getBatteryList() {
        List<BatteryInfo> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query(
                "battery_info_table", null, null, null, null, null, "id ASC")) {
            // A read error after some rows ends the loop in the catch, and the rows read so far
            // are still returned.
            while (cursor != null && cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            AppLogger.logError("BatteryRepository getBatteryList Exception:" + e.getMessage());
        }
        return list;
    }

    /**
     * Null when the battery is not stored.
     */
    public BatteryInfo query(String mac) {
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query(
                "battery_info_table", null, "mac=?", new String[]{mac}, null, null, null)) {
            // Only the first matching row is read; the mac must be written exactly as stored,
            // colons included.
            if (cursor != null && cursor.moveToNext()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            // A failed read ends here and returns null, so contains and getDeviceName then treat
            // the battery as not stored.
            AppLogger.logError("BatteryRepository query Exception:" + e.getMessage());
        }
        return null;
    }

    public boolean contains(String mac) {
        return query(mac) != null;
    }

    /**
     * The battery's name, or its mac when it has none or is not stored.
     */
    public String getDeviceName(String mac) {
        BatteryInfo info = query(mac);
        // An empty nickname counts as none, so the mac is shown instead.
        if (info == null || TextUtils.isEmpty(info.getNickName())) {
            return mac;
        }
        return info.getNickName();
    }

    /**
     * 1 (the default of BatteryInfo) when the battery is not stored.
     */
    public int getBatteryType(String mac) {
        BatteryInfo info = query(mac);
        return info == null ? 1 : info.getType();
    }

    /**
     * Updates the stored row of the same mac in place, so the list keeps its order, or adds one.
     */
    public void save(BatteryInfo info) {
        if (info == null) {
            return;
        }
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            ContentValues values = toContentValues(info);
            // update returns the number of rows it changed. A result of 0 means no row has this
            // mac, so the row is inserted as a new one.
            if (db.update("battery_info_table", values, "mac=?", new String[]{info.getMac()}) == 0) {
                db.insert("battery_info_table", null, values);
            }
        } catch (Exception e) {
            AppLogger.logError("BatteryRepository save Exception:" + e.getMessage());
        }
    }

    /**
     * Saves the list in one transaction. A null list stores nothing.
     */
    public void insertAll(List<BatteryInfo> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (BatteryInfo info : list) {
                // save catches its own exceptions, so a row that fails is logged and skipped.
                // setTransactionSuccessful is still reached, and the other rows are committed.
                save(info);
            }
            db.setTransactionSuccessful();
        } finally {
            // If the loop itself throws, the success mark is never set and endTransaction discards
            // everything this call wrote.
            db.endTransaction();
        }
    }

    public void clear() {
        try {
            // The null where clause removes every row.
            DatabaseManager.getInstance().getDatabase().delete("battery_info_table", null, null);
        } catch (Exception e) {
            AppLogger.logError("BatteryRepository clear Exception:" + e.getMessage());
        }
    }

    public void deleteByMac(String mac) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("battery_info_table", "mac=?", new String[]{mac});
        } catch (Exception e) {
            AppLogger.logError("BatteryRepository deleteByMac Exception:" + e.getMessage());
        }
    }

    public final ContentValues toContentValues(BatteryInfo info) {
        ContentValues values = new ContentValues();
        values.put("mac", info.getMac());
        values.put("index_of", info.getSeq());
        values.put("nick_name", info.getNickName());
        values.put("type", info.getType());
        // String.valueOf keeps the number as text; a latitude of 22.5 is stored as "22.5", and
        // fromCursor parses it back with Double.parseDouble.
        values.put("latitude", String.valueOf(info.getLatitude()));
        values.put("longitude", String.valueOf(info.getLongitude()));
        values.put("fuelPrice", String.valueOf(info.getFuelPrice()));
        values.put("gpsTimestamp", String.valueOf(info.getGpsTimestamp()));
        values.put("firmwareType", info.getFirmwareType());
        values.put("firmwareVersion", info.getFirmwareVersion());
        values.put("leadType", info.getLeadType());
        values.put("socType", info.getSocType());
        values.put("socVoltages", info.getSocVoltages());
        values.put("avgFuel", String.valueOf(info.getAvgFuel()));
        return values;
    }

    /**
     * getColumnIndex returns -1 for a missing column, which lint flags; the suppression assumes
     * every listed column exists.
     */
    @SuppressLint("Range")
    public final BatteryInfo fromCursor(Cursor cursor) {
        BatteryInfo info = new BatteryInfo();
        info.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        info.setSeq(cursor.getInt(cursor.getColumnIndex("index_of")));
        info.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
        // A null or non-numeric text here throws, and the exception reaches the caller's catch, so
        // query returns null and getBatteryList stops at that row.
        info.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
        info.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
        info.setFuelPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("fuelPrice"))));
        info.setGpsTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("gpsTimestamp"))));
        info.setFirmwareType(cursor.getString(cursor.getColumnIndex("firmwareType")));
        info.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("firmwareVersion")));
        info.setLeadType(cursor.getInt(cursor.getColumnIndex("leadType")));
        info.setSocType(cursor.getInt(cursor.getColumnIndex("socType")));
        info.setSocVoltages(cursor.getString(cursor.getColumnIndex("socVoltages")));
        info.setAvgFuel(Float.parseFloat(cursor.getString(cursor.getColumnIndex("avgFuel"))));
        return info;
    }
}
