/*
 * Creates and migrates the app's SQLite database, BM6.db at schema version 7. onCreate builds
 * every table in its current form for a fresh install. onUpgrade brings an older database forward
 * one version at a time through the helper methods, each of which adds columns or tables. Both
 * paths must end at the same schema, so any new column or table has to go into onCreate and into a
 * new upgrade step.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryDatabaseHelper extends SQLiteOpenHelper {
    public BatteryDatabaseHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade with the old and new numbers,
        // so each new step needs a matching case.
        super(context, "BM6.db", null, 7);
    }

    /**
     * 创建所有表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //crank_test_table
        db.execSQL("CREATE TABLE IF NOT EXISTS crank_test_table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,test_time INTEGER,test_time_cn TEXT,databean TEXT,isupload TEXT, constraint id unique (mac,test_time))");
        //charge_test_table
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_test_table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,test_time INTEGER,test_time_cn TEXT,data TEXT,isupload TEXT, constraint id unique (mac,test_time))");
        //real_time_table
        db.execSQL("CREATE TABLE IF NOT EXISTS real_time_table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT unique,isupload TEXT,data TEXT)");
        //battery_info_table
        db.execSQL("CREATE TABLE IF NOT EXISTS battery_info_table(id integer primary key autoincrement," +
                "mac TEXT unique,index_of INTEGER,nick_name TEXT,type INTEGER,latitude TEXT,longitude TEXT,fuelPrice TEXT,gpsTimestamp TEXT" +
                ",firmwareType TEXT,firmwareVersion TEXT,leadType INTEGER,socType INTEGER,socVoltages TEXT,avgFuel TEXT)");
        //HistoryUpload
        db.execSQL("CREATE TABLE IF NOT EXISTS HistoryUpload(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,time TEXT,status TEXT, constraint ids unique (mac,time))");
        //History
        db.execSQL("CREATE TABLE IF NOT EXISTS History(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,temperature TEXT,vol TEXT,soc TEXT,timeline TEXT,yyyyMMdd TEXT,yyyyMM TEXT, constraint ids unique (mac,timeline))");

        //trip_table
        db.execSQL("CREATE TABLE IF NOT EXISTS trip_table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,start_time_cn TEXT,startTime TEXT,stallTime TEXT,addTimes TEXT,reduceTimes TEXT,parkingRate TEXT,roadToll TEXT,fuelFee TEXT" +
                ",remarks TEXT,type integer,purpose integer,distance TEXT,startLatitude TEXT,startLongitude TEXT,endLatitude TEXT,endLongitude TEXT,totalFee TEXT" +
                ",tripId TEXT,mapImg TEXT,startAddress TEXT,endAddress TEXT,is_cn TEXT,gpsLatlngListJson TEXT,upLoadStatus TEXT, constraint ids unique (mac,startTime))");
        //GPSLocation_Table
        db.execSQL("CREATE TABLE IF NOT EXISTS GPSLocation_Table(id integer PRIMARY KEY autoincrement," +
                "mac_list TEXT,time TEXT,latitude TEXT,longitude TEXT,speed TEXT)");

        //Version_Table
        db.execSQL("CREATE TABLE IF NOT EXISTS Version_Table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT unique,flag TEXT,pType TEXT,version TEXT)");
        //Record_Table
        //mac,yyyyMMdd,yyyyMM,batteryTempStatus,batteryVolStatus,
        db.execSQL("CREATE TABLE IF NOT EXISTS Record_Table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,yyyyMMdd TEXT,yyyyMM TEXT,batteryTempStatus integer,batteryVolStatus integer, constraint ids unique (mac,yyyyMMdd))");
        //Trip_Point_Table
        db.execSQL("CREATE TABLE IF NOT EXISTS Trip_Point_Table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,mark TEXT,time TEXT,rapidAcce integer,rapidDece integer, constraint ids unique (mac,time))");
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a failing statement rolls the whole
     * upgrade back and leaves the stored version unchanged. ADD COLUMN fails if the column already
     * exists, so each ALTER step may run only once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //下面一次性升级多个版本是可行的
        while (oldVersion < newVersion) {
            // Each case moves the schema from oldVersion to oldVersion + 1. For example, upgrading
            // from 3 to 7 runs cases 3, 4, 5 and 6, then the loop stops at 7. A version with no
            // case is simply stepped past.
            switch (oldVersion) {
                case 1:
                    addTypeColumn(db);
                    break;
                case 2:
                    addFirmwareColumns(db);
                    break;
                case 3:
                    addPTypeColumn(db);
                    break;
                case 4:
                    createRecordTable(db);
                    break;
                case 5:
                    createTripPointTable(db);
                    break;
                case 6:
                    addMacListColumn(db);
                    break;
            }
            oldVersion++;
        }
    }

    /**
     * battery_info_table 添加列：type integer default 1
     */
    public final void addTypeColumn(SQLiteDatabase db) {
        // Existing rows receive 1 through the column default; under integer affinity SQLite stores
        // the quoted '1' as an integer.
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN type integer default '1'");
    }

    /**
     * battery_info_table 添加固件类型和版本号列和leadType
     */
    public final void addFirmwareColumns(SQLiteDatabase db) {
        // Existing rows get firmwareType 'A', leadType 1 and socType 1, while firmwareVersion and
        // socVoltages start as null.
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN firmwareType Text default 'A'");
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN firmwareVersion Text ");
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN leadType integer default '1'");
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN socType integer default '1'");
        db.execSQL("ALTER TABLE battery_info_table ADD COLUMN socVoltages Text");
    }

    /**
     * Version_Table添加字段
     * pType String   default 'batterymonitor6'
     */
    public final void addPTypeColumn(SQLiteDatabase db) {
        // Existing rows get 'batterymonitor6' as their pType.
        db.execSQL("ALTER TABLE Version_Table ADD COLUMN pType String default 'batterymonitor6'");
    }

    /**
     * Record_Table
     */
    public final void createRecordTable(SQLiteDatabase db) {
        // Same definition as in onCreate; IF NOT EXISTS makes the step harmless if the table
        // already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS Record_Table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,yyyyMMdd TEXT,yyyyMM TEXT,batteryTempStatus integer,batteryVolStatus integer, constraint ids unique (mac,yyyyMMdd))");
    }

    /**
     * Trip_Point_Table
     */
    public final void createTripPointTable(SQLiteDatabase db) {
        // Kept identical to the Trip_Point_Table statement in onCreate, so upgraded and fresh
        // databases match.
        db.execSQL("CREATE TABLE IF NOT EXISTS Trip_Point_Table(id integer PRIMARY KEY autoincrement," +
                "mac TEXT,mark TEXT,time TEXT,rapidAcce integer,rapidDece integer, constraint ids unique (mac,time))");
    }

    /**
     * 修改表 GPSLocation_Table 增加列 mac_list Text
     */
    public final void addMacListColumn(SQLiteDatabase db) {
        // Existing GPS rows get a null mac_list.
        db.execSQL("ALTER TABLE GPSLocation_Table ADD COLUMN mac_list Text ");
    }
}
