package app.trip;

import com.dc.bm6_ancel.mvp.model.CrankVoltBean;

/**
 * Keeps every cranking test in crank_test_table, one row per device and test time (the test as JSON in
 * databean), and whether it has been sent to the server (isupload "1" or "0").
 */
public class CrankRecordStore extends DeviceTestStore<CrankVoltBean> {

    public static class InstanceHolder {

        public static CrankRecordStore mCrankRecordStore = new CrankRecordStore();

        public static CrankRecordStore getInstance() {
            return mCrankRecordStore;
        }
    }

    public static CrankRecordStore getInstance() {
        return InstanceHolder.getInstance();
    }

    public CrankRecordStore() {
        super("crank_test_table", "databean", CrankVoltBean.class);
    }

    @Override
    protected String getMac(CrankVoltBean bean) {
        return bean.getMac();
    }

    @Override
    protected long getTestTime(CrankVoltBean bean) {
        return bean.testTimestamp;
    }

    @Override
    protected boolean isUpLoaded(CrankVoltBean bean) {
        return bean.isUpLoaded;
    }

    @Override
    protected void setUpLoaded(CrankVoltBean bean, boolean upLoaded) {
        bean.isUpLoaded = upLoaded;
    }
}
