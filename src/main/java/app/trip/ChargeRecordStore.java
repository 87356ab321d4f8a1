package app.trip;

import com.dc.bm6_ancel.mvp.model.ChargeBean;

/**
 * Keeps every charging-system test in charge_test_table, one row per device and test time (the test as JSON in
 * data), and whether it has been sent to the server (isupload "1" or "0").
 */
public class ChargeRecordStore extends DeviceTestStore<ChargeBean> {

    public static class InstanceHolder {

        public static ChargeRecordStore mChargeRecordStore = new ChargeRecordStore();

        public static ChargeRecordStore getInstance() {
            return mChargeRecordStore;
        }
    }

    public static ChargeRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    public ChargeRecordStore() {
        super("charge_test_table", "data", ChargeBean.class);
    }

    @Override
    protected String getMac(ChargeBean bean) {
        return bean.getMac();
    }

    @Override
    protected long getTestTime(ChargeBean bean) {
        return bean.testTimestamp;
    }

    @Override
    protected boolean isUpLoaded(ChargeBean bean) {
        return bean.isUpLoaded;
    }

    @Override
    protected void setUpLoaded(ChargeBean bean, boolean upLoaded) {
        bean.isUpLoaded = upLoaded;
    }
}
