/*
 * Collects the key strings used for settings and user data, plus the integer UNKNOWINT. Interface
 * fields are implicitly public static final. Classes reach them as SP_Con.NAME or by implementing
 * the interface.
 */
package com.dc.bm6_ancel.mvp.model;

public interface SP_Con {
     int UNKNOWINT = -1001;
     String ABNORMAL_NOTIFY_FREQUENCY = "abnormal_notify_frequency";

     String ABNORMAL_NOTIFY_SWITCH = "abnormal_notify_switch";
     String ABNORMAL_NOTIFY_TIME = "abnormal_notify_time";
     String DAY_72_HISTORY = "day_72_history";
     String DAILY_NOTIFY_FREQUENCY = "daily_notify_frequency";
     String DAILY_NOTIFY_SWITCH = "daily_notify_switch";
     String DAILY_NOTIFY_TIME = "daily_notify_time";
     String DIESEL_PRI = "diesel_pri";
     String ELEC_PRI = "elec_pri";
     /**
      * The stored key is "fire_gradle_time", which differs from the constant's name. Changing the
      * string would leave values saved under the current key unreadable.
      */
     String FIRE_UPGRADE_TIME = "fire_gradle_time";
     String GASOLINE_PRI = "gasoline_pri";
     String GENUINE_LIST = "genuine_list";
     String GPS_LOCK_Tip = "gps_lock_tip";
     String GPS_SWITCH = "gps_switch";
     String HISTORY_POS = "history_pos";
     String IS_SINGLE = "is_single";
     String MONEY = "money";
    /**
     *  电瓶电量报警1设置项
     */
     String POWER_ALARM1_TIME = "power_alarm1_time";
    /**
     *  电瓶电量报警2设置项
     */
     String POWER_ALARM2_TIME = "power_alarm2_time";
    /**
     *  电瓶电量报警开关
     */
     String POWER_ALARM_SWITCH= "power_alarm_switch";
    /**
     *  电瓶电量报警1
     */
     String POWER_ALARM_VALUE1 = "power_alarm_value1";
    /**
     *  电瓶电量报警2
     */
     String POWER_ALARM_VALUE2 = "power_alarm_value2";

     /**
      * These keys are plain strings, so two constants sharing one value would read and write the
      * same entry; keep each value unique.
      */
     String UNIT = "unit";
     String UNIQUE = "app_unique";
     String USER_ID = "user_id";
     String USER_SSID = "user_ssid";

     String USER_INFO = "user_info";
}
