/*
 * Integer codes that identify messages and events passed between parts of the app.
 */
package com.dc.bm6_ancel.mvp.model;

public interface Events {
    /**
     * Codes are declared out of order, and 3–5, 11, 35 and 39 are unused; every value here is
     * distinct, so a new code must avoid all listed ones to be told apart.
     */
    int MSG_LOGIN_STATUS = 12;
    int MSG_LOGIN_OUT = 13;

    int BLUETOOTH_ON = 14;
    int BLUETOOTH_OFF = 15;

    int MSG_LOCATION = 16;
    int MSG_CAR_LOCATION = 17;

    int SELECT_DEVICE = 18;
    int MSG_HISTORY_PROGRESS = 19;

    int MSG_HISTORY_SYNC_START = 20;

    int BATTERY_UPDATE = 21;
    int BATTERY_UPDATE_RESULT = 22;

    int MSG_UNIT_MONEY = 23;

    int MSG_UPDATE_TRIP = 24;
    int LOCATION_GPS = 25;

    int BATTERY_EDIT = 26;
    int BATTERY_DELETE = 27;

    int MSG_UPGRADE = 28;

    //发送日志
    int MSG_SEND_LOG = 29;
    int MSG_SEND_SOC = 30;


    int MSG_HISTORY_DATA_START = 31;
    int MSG_SWITCH_MUCH_DEVICE = 32;
    int MSG_START_CONNECT = 33;
    int MSG_GPS_SWITCH = 34;
    int MSG_REAL_TIME = 10;
    int MSG_BLE_CONNECT_STATUS = 6;
    int MSG_RESTART_BT = 36;
    int MSG_RESTART_PHONE = 37;
    int MSG_CANCEL_RESTART_PHONE_BT = 38;

    int MSG_BLE_UPGRADE = 7;
    int MSG_CHARGE_RESULT = 8;
    int MSG_CRANK_RESULT = 9;

    int MSG_CONNECT = 40;


    int WEICHAT_AUTH_SUCCESS = 1;
    int WEICHAT_AUTH_FAIL = 2;


}
