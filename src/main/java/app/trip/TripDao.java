/*
 * Maps trip records between TravelBean objects and rows of the trip_table SQLite table, and runs
 * the lookups and writes built on them. One shared instance, reached through getInstance, holds no
 * state of its own; every method fetches the database from DatabaseManager on each call. All
 * writes build their values in toContentValues, which also derives the month key start_time_cn
 * from the start timestamp. Every read goes through fromCursor, so a new column must be added in
 * both places. Most methods catch exceptions, log them and return false, null, an empty or partial
 * list, or the unchanged input time instead of throwing.
 */
package app.trip;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppLogger;
import app.core.TimeFormatter;
import app.database.DatabaseManager;

import com.dc.bm6_ancel.mvp.model.MonthItemStatus;
import com.dc.bm6_ancel.mvp.model.TravelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TripDao {

    /**
     * The static field is created once when this holder class is loaded, so every getInstance call
     * returns the same TripDao.
     */
    public static class InstanceHolder {

        public static TripDao mTripDao = new TripDao();

        public static TripDao getInstance() {
            return mTripDao;
        }
    }
    public static TripDao getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * Deletes every trip row of the given device; returns true only when at least one row was
     * removed, and false when none matched or the delete threw.
     */
    public boolean deleteByMac(String mac) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            int i = db.delete("trip_table", "mac=?", new String[]{mac});
            return i > 0;
        } catch (Exception e) {
            AppLogger.logError("TripDao delete Exception:" + e.getMessage());
        }
        return false;
    }
    public boolean deleteAll() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // A null where clause removes all rows; because the count is tested the same way as in
            // deleteByMac, an already empty table yields false.
            int i = db.delete("trip_table", null, null);
            return i > 0;
        } catch (Exception e) {
            AppLogger.logError("TripDao deleteAll Exception:" + e.getMessage());
        }
        return false;
    }
    /**
     * Returns the device's trips whose start falls in the same month as date, newest first.
     */
    public List<TravelBean> queryByMacAndDate(String mac, long date) {
        // A null mac or a zero date yields null rather than an empty list, so callers must handle
        // both.
        if (mac == null || date == 0) {
            return null;
        }
        // The month key comes from the same formatter toContentValues uses to fill start_time_cn,
        // which is why an equality match on that column selects a whole month.
        final String timeCn = TimeFormatter.formatYearMonthChinese(date);
        String[] selectionArgs = new String[]{mac, timeCn};
        List<TravelBean> list = new ArrayList<>();
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase().query(
                "trip_table",
                null,
                "mac = ? and start_time_cn = ?",
                selectionArgs,
                null,
                null,
                "startTime DESC"
        )) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            // A failure mid-iteration, such as a column fromCursor cannot parse, ends the loop and
            // returns the rows read so far.
            e.printStackTrace();
        }
        return list;
    }
    @SuppressLint("Range")
    public final TravelBean fromCursor(Cursor cursor) {
        TravelBean travelBean = new TravelBean();
        travelBean.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        travelBean.setMileage(Float.parseFloat(cursor.getString(cursor.getColumnIndex("distance"))));
        travelBean.setStartTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime"))));
        travelBean.setEndTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("stallTime"))));
        travelBean.setSpeedUp(cursor.getInt(cursor.getColumnIndex("addTimes")));
        travelBean.setSpeedDown(cursor.getInt(cursor.getColumnIndex("reduceTimes")));
        travelBean.setParkingRate(Float.parseFloat(cursor.getString(cursor.getColumnIndex("parkingRate"))));
        travelBean.setRoadToll(Float.parseFloat(cursor.getString(cursor.getColumnIndex("roadToll"))));
        travelBean.setFuelFee(Float.parseFloat(cursor.getString(cursor.getColumnIndex("fuelFee"))));
        travelBean.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
        travelBean.setPurpose(cursor.getInt(cursor.getColumnIndex("purpose")));
        travelBean.setTripType(cursor.getInt(cursor.getColumnIndex("type")));
        travelBean.setStartLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("startLatitude"))));
        travelBean.setStartLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("startLongitude"))));
        travelBean.setEndLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("endLatitude"))));
        travelBean.setEndLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("endLongitude"))));
        travelBean.setTotalFee(Float.parseFloat(cursor.getString(cursor.getColumnIndex("totalFee"))));
        travelBean.setTripId(cursor.getString(cursor.getColumnIndex("tripId")));
        travelBean.setMapImg(cursor.getString(cursor.getColumnIndex("mapImg")));
        travelBean.setStartAddress(cursor.getString(cursor.getColumnIndex("startAddress")));
        travelBean.setEndAddress(cursor.getString(cursor.getColumnIndex("endAddress")));
        travelBean.setIsCn(cursor.getString(cursor.getColumnIndex("is_cn")));
        travelBean.setGpsData(cursor.getString(cursor.getColumnIndex("gpsLatlngListJson")));
        // upLoadStatus is written from a boolean in toContentValues; only a stored 1 reads back as
        // true.
        boolean upLoadStatus = cursor.getInt(cursor.getColumnIndex("upLoadStatus")) == 1;
        travelBean.setUpLoadStatus(upLoadStatus);
        return travelBean;
    }
    /**
     * Left-pads a one-character month string, so "3" becomes "03" while "12" is returned
     * unchanged; a null argument throws.
     */
    public final String padZero(String month) {
        if (month.length() == 1) {
            month = "0" + month;
        }
        return month;
    }
    /**
     * Returns, in order from month 1 to 12, one MonthItemStatus for each month of time's year that
     * has at least one trip of the device, issuing one query per month. Unlike most methods here
     * it does not catch database exceptions.
     */
    public List<MonthItemStatus> getMonthItemStatuses(String mac, long time) {
        List<MonthItemStatus> list = new ArrayList<>();
        final String year = TimeFormatter.formatYear(time);
        for (int i = 1; i <= 12; i++) {
            String month = String.valueOf(i);
            month = padZero(month);
            // For i = 3 the key is the formatted year, a dash and "03", compared directly with
            // start_time_cn.
            final String yearMonth = year + "-" + month;
            Cursor cursor = DatabaseManager.getInstance().getDatabase()
                    .rawQuery("select * from trip_table where mac =? and start_time_cn=?", new String[]{mac, yearMonth});
            if (cursor != null && cursor.moveToNext()) {
                MonthItemStatus monthItemStatus = new MonthItemStatus(yearMonth, year);
                list.add(monthItemStatus);
            }
            // Closing inside the loop keeps at most one of the twelve cursors open at a time.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    /**
     * Maps a bean to column values for insert, update or replace. start_time_cn is derived from
     * the start timestamp, not read from the bean. When isIncludeGpsData is false the
     * gpsLatlngListJson column is left out, so an update keeps the stored track. With replace, a
     * conflicting row is removed first, so the omitted column does not carry over.
     */
    public final ContentValues toContentValues(TravelBean travelBean, boolean isIncludeGpsData) {
        ContentValues values = new ContentValues();
        values.put("mac", travelBean.getMac());
        values.put("startTime", travelBean.getStartTimestamp());
        values.put("stallTime", travelBean.getEndTimestamp());
        values.put("addTimes", travelBean.getSpeedUp());
        values.put("reduceTimes", travelBean.getSpeedDown());
        values.put("start_time_cn", TimeFormatter.formatYearMonthChinese(travelBean.getStartTimestamp()));
        values.put("parkingRate", travelBean.getParkingRate());
        values.put("roadToll", travelBean.getRoadToll());
        values.put("fuelFee", travelBean.getFuelFee());
        values.put("remarks", travelBean.getRemarks());
        values.put("type", travelBean.getTripType());
        values.put("purpose", travelBean.getPurpose());
        values.put("distance", travelBean.getMileage());
        values.put("startLatitude", travelBean.getStartLatitude());
        values.put("startLongitude", travelBean.getStartLongitude());
        values.put("endLatitude", travelBean.getEndLatitude());
        values.put("endLongitude", travelBean.getEndLongitude());
        values.put("tripId", travelBean.getTripId());
        values.put("mapImg", travelBean.getMapImg());
        values.put("totalFee", travelBean.getTotalFee());
        values.put("startAddress", travelBean.getStartAddress());
        values.put("is_cn", travelBean.getIsCn());
        values.put("endAddress", travelBean.getEndAddress());
        if (isIncludeGpsData) {
            values.put("gpsLatlngListJson", travelBean.getGpsData());
        }
        values.put("upLoadStatus", travelBean.isUpLoadStatus());
        return values;
    }
    /**
     * Returns all trips of one device and type whose startTime lies in the closed range from
     * startTimestamp to endTimestamp, newest first. On error it logs and returns the rows read so
     * far.
     */
    public List<TravelBean> queryByRangeAndType(String mac, long startTimestamp, long
            endTimestamp, int type) {
        List<TravelBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac=? and startTime>=? and startTime<=? and type= ?",
                    new String[]{mac, startTimestamp + "", endTimestamp + "", type + ""},
                    null,
                    null,
                    "startTime DESC"
            )) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao lookUpAll(String mac, String time, int type) Exception:" + e.getMessage());
        }
        return list;
    }

    /**
     * Returns one page of at most 20 trips, newest first, starting at or after startTimestamp and
     * strictly before lastStartTime. Passing the startTime of the previous page's last trip
     * continues the list without repeating it; for example, lastStartTime 5000 skips a trip at
     * 5000 and returns one at 4999.
     */
    public List<TravelBean> queryRecentTrips(String mac, long startTimestamp, long endTimestamp, long lastStartTime, int type) {
        List<TravelBean> list = new ArrayList<>();
        try {
            // Zero marks the first page; the upper bound becomes endTimestamp, and with the strict
            // comparison a trip starting exactly at endTimestamp is not returned.
            if (lastStartTime == 0) {
                lastStartTime = endTimestamp;
            }
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac=? and startTime>=? and startTime<? and type=?",
                    new String[]{mac, startTimestamp + "", lastStartTime + "", type + ""},
                    null,
                    null,
                    "startTime DESC",
                    "20"
            )) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao lookUpAll(String mac, long start, long end, long lastStartTime, int type) Exception:" + e.getMessage());
        }
        return list;
    }

    /**
     * Lists every trip of every device whose upLoadStatus is stored as 0, in no defined order.
     */
    public List<TravelBean> queryNotUploaded() {
        List<TravelBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "upLoadStatus=?",
                    new String[]{"0"},
                    null,
                    null,
                    null
            )) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao lookUpAll Exception:" + e.getMessage());
        }
        return list;
    }
    /**
     * Takes the start time as the string form of the timestamp and returns the first matching row,
     * or null when none matches or the query fails.
     */
    public TravelBean queryByMacAndStartTime(String mac, String startTime) {
        TravelBean travelBean = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac=? and startTime=?",
                    new String[]{mac, startTime},
                    null,
                    null,
                    null
            )) {
                if (cursor != null && cursor.moveToNext()) {
                    travelBean = fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao queryByMacAndStartTime Exception:" + e.getMessage());
        }
        return travelBean;
    }
    // Returns the start time of a stored trip starting within two minutes of startTime, else startTime itself.
    @SuppressLint("Range")
    public long queryExistStartTime(String mac, long startTime) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // The window is 120000 ms on each side, so startTime 1,000,000 covers 880,000 to
            // 1,120,000 inclusive. Sorting by startTime descending makes the latest such trip win
            // when several fall in the window.
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac =? and startTime <=? and startTime >=?",
                    new String[]{mac, startTime + 120 * 1000 + "", startTime - 120 * 1000 + ""},
                    null,
                    null,
                    "startTime DESC"
            )) {
                if (cursor != null && cursor.moveToNext()) {
                    startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime")));
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao queryExistStartTimeAndReturnStartTime Exception:" + e.getMessage());
        }
        return startTime;
    }
    // Returns the start time of a stored trip ending within two minutes of startTime, else startTime itself.
    @SuppressLint("Range")
    public long queryMergeStartTime(String mac, long startTime) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // The window applies to stallTime, the stored end, so a trip beginning within two
            // minutes of an earlier trip's end yields that earlier trip's start; among several
            // matches the one with the latest start wins.
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac =? and stallTime <=? and stallTime >=?",
                    new String[]{mac, startTime + 120 * 1000 + "", startTime - 120 * 1000 + ""},
                    null,
                    null,
                    "startTime DESC"
            )) {
                while (cursor != null && cursor.moveToNext()) {
                    startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime")));
                    // Only the first row is read; the break makes the loop behave like a single
                    // if.
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao queryExistStartTimeAndReturnStartTimeMerge Exception:" + e.getMessage());
        }
        return startTime;
    }
    /**
     * True when any trip of the device started strictly before startTime and ended at or after it,
     * so startTime lies inside an existing trip. A trip starting exactly at startTime does not
     * count, and errors give false.
     */
    public boolean isIncluded(String mac, long startTime) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            try (Cursor cursor = db.query(
                    "trip_table",
                    null,
                    "mac =? and startTime <? and stallTime >=?",
                    new String[]{mac, startTime + "", startTime + ""},
                    null,
                    null,
                    null
            )) {
                boolean exist = false;
                if (cursor != null && cursor.moveToNext()) {
                    exist = true;
                }
                return exist;
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao queryIncluded Exception:" + e.getMessage());
        }
        return false;
    }
    /**
     * Writes the full row, GPS track included, through replace; returns false for a null bean, a
     * row id of -1, or an exception.
     */
    public boolean save(TravelBean bean) {
        if (bean == null) {
            return false;
        }
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            long rid = db.replace("trip_table", null, toContentValues(
                    bean, true));
            return rid != -1;
        } catch (Exception e) {
            AppLogger.logError("TripDao replace Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Writes all beans without their GPS column inside one transaction. The first replace
     * returning a negative id stops the loop and skips setTransactionSuccessful, so endTransaction
     * rolls back the whole batch; an exception does the same.
     */
    public void saveAll(List<TravelBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        final long startMillis = System.currentTimeMillis();
        AppLogger.logError("TimeDao", "行程数据存储事务开始：" + TimeFormatter.formatDateTimeSeconds(startMillis));
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.beginTransaction();
        try {
            boolean success = true;
            for (TravelBean t : list) {
                long rid = DatabaseManager.getInstance().getDatabase().replace(
                        "trip_table",
                        null,
                        toContentValues(t, false)
                );
                success = rid >= 0;
                if (!success) {
                    break;
                }
            }
            if (success) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the batch committed or not, so start, end and elapsed time are logged
            // in every case.
            db.endTransaction();
            final long endMillis = System.currentTimeMillis();
            AppLogger.logError("TimeDao", "行程数据存储事务结束：" + TimeFormatter.formatDateTimeSeconds(endMillis));
            // Elapsed milliseconds divided by 1000 as a float, so 1500 ms is logged as 1.5; the
            // English locale keeps a dot as the decimal separator.
            final String costTime = String.format(Locale.ENGLISH, "行程数据存储本次耗时：%ss", (float) (endMillis - startMillis) / (float) 1000);
            AppLogger.logError("TimeDao", costTime);
        }
    }

    /**
     * Updates the row with the same mac and startTime if one exists, otherwise inserts a new one.
     * The GPS column is omitted from both, so an existing track stays as stored. Errors are logged
     * and not reported to the caller.
     */
    public final void saveWithoutGps(TravelBean bean) {
        if (bean == null) {
            return;
        }
        try (Cursor cursor = DatabaseManager.getInstance().getDatabase()
                .rawQuery("select * from trip_table where mac=? and startTime=?",
                        new String[]{bean.getMac(), bean.getStartTimestamp() + ""})) {
            if (cursor != null && cursor.moveToNext()) {
                DatabaseManager.getInstance().getDatabase().update(
                        "trip_table",
                        toContentValues(bean, false),
                        "mac=? and startTime=?",
                        new String[]{bean.getMac(), bean.getStartTimestamp() + ""}
                );
            } else {
                DatabaseManager.getInstance().getDatabase().insert("trip_table", null,
                        toContentValues(bean, false));
            }
        } catch (Exception e) {
            AppLogger.logError("TripDao replaceNotSaveGPS Exception:" + e.getMessage());
        }
    }
    /**
     * Runs saveWithoutGps for each bean inside one transaction. Since saveWithoutGps catches its
     * own exceptions, a failing bean does not stop the loop and the other rows are still
     * committed.
     */
    public void saveAllWithoutGps(List<TravelBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            DatabaseManager.getInstance().getDatabase().beginTransaction();
            for (TravelBean bean : list) {
                saveWithoutGps(bean);
            }
            DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            DatabaseManager.getInstance().getDatabase().endTransaction();
        } catch (Exception e) {
            AppLogger.logError("TripDao replace(List<TripTypeBean> list) Exception:" + e.getMessage());
        }
    }
}
