/*
 * Pairs a device description (DeviceBean) with its latest sync data (SyncBean). SyncBean.getReal
 * turns the sync data into a RealTimeBean and reconciles it with the record held by
 * RealTimeRecordStore for the same formatted mac. It keeps whichever has the later test time and
 * saves the synced record when that one wins.
 */
package com.dc.bm6_ancel.mvp.model;

import app.trip.RealTimeRecordStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.core.BatteryUtils;

public class ShowBean {
    private SyncBean sync;
    private DeviceBean device;

    public DeviceBean getDevice() {
        return device;
    }

    public SyncBean getSync() {
        return sync;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setSync(SyncBean sync) {
        this.sync = sync;
    }

    public static class DeviceBean {
        private String deviceName;
        private String mac;
        private int seq;
        private int userId;

        public String getDeviceName() {
            return deviceName;
        }

        public String getMac() {
            return mac;
        }

        public int getSeq() {
            return seq;
        }
        public int getUserId() {
            return userId;
        }
        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }
        public void setUserId(int userId) {
            this.userId = userId;
        }

    }
    public static class SyncBean {
        private String chartData;
        private long gpsTimestamp;
        private double latitude;
        private double longitude;
        private String mac;
        private String osType;
        private int soc;
        private int status;
        private long syncTimestamp;
        private int temp;
        private int userId;
        private float voltage;

        public SyncBean() {
        }

        public SyncBean(String mac) {
            this.mac = mac;
        }

        /**
         * A syncTimestamp of 0 means there is no sync data, so this returns the stored record for
         * the formatted mac, which may be null.
         */
        public RealTimeBean getReal(){
            if(syncTimestamp==0){
               return RealTimeRecordStore.getInstance().getRealTimeBean(BatteryUtils.formatMacAddress(mac));
            }
            RealTimeBean realTimeBean=new RealTimeBean();
            realTimeBean.mac=BatteryUtils.formatMacAddress(this.mac);
            realTimeBean.temp=this.temp;
            realTimeBean.status=this.status;

            // soc maps to power and voltage to volt; latitude, longitude, gpsTimestamp, osType and
            // userId are not copied.
            realTimeBean.power=this.soc;
            realTimeBean.volt=this.voltage;

            realTimeBean.testTime=this.syncTimestamp;
            // chartData is parsed as a JSON list of BUPoint, and a null chartData gives a null
            // list.
            realTimeBean.buPointList=new Gson().fromJson(chartData,new TypeToken<List<BUPoint>>(){}.getType());
            RealTimeBean database=RealTimeRecordStore.getInstance().getRealTimeBean(BatteryUtils.formatMacAddress(mac));
            // The stored record wins ties. With a stored testTime of 1000 and a synced value of
            // 1000, the stored record is returned and nothing is saved; a synced 1001 is marked
            // isUpload and saved instead.
            if(database!=null&&database.testTime>=realTimeBean.testTime){
               return database;
            }else{
                realTimeBean.isUpload=true;//远程，该数据需要保存
                RealTimeRecordStore.getInstance().save(realTimeBean);
            }

            return realTimeBean;
        }

        public long getSyncTimestamp() {
            return syncTimestamp;
        }
    }
}
