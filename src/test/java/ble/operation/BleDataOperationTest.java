/*
 * Feeds plaintext frames into BleDataOperation.onDataReceived, after receive encrypts them, and
 * checks what comes out on the event bus and in the record stores. Every MsgEvent posted during a
 * test lands in the events queue. await takes events from that queue by type number, and drain
 * waits on the BLE executor before the stores are read. Each test opens a new database and builds
 * a new operation for the one MAC, and the subscription is dropped afterwards.
 */
package ble.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.AesCipher;
import app.core.BleExecutor;
import app.trip.CrankRecordStore;
import app.trip.HistoryRepository;
import app.trip.RealTimeRecordStore;
import app.trip.TripPointDao;

/**
 * Notifications as the monitor sends them (AES blocks on fff4) go in through onDataReceived; what
 * the app stores and posts comes out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.BareApp.class)
public class BleDataOperationTest {
    static final String MAC = "A4:C1:38:0B:2F:10";

    /**
     * A blocking queue, so await can wait on it with a time-out while the bus adds events from
     * another thread.
     */
    final LinkedBlockingQueue<MsgEvent> events = new LinkedBlockingQueue<>();
    BleDataOperation operation;

    @Before
    public void setUp() {
        FreshApp.openDatabase();
        // Registered before the operation exists, so no event it posts is missed; tearDown
        // unregisters so the default bus keeps no earlier test instance.
        EventBus.getDefault().register(this);
        operation = new BleDataOperation(MAC, "BM6");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        events.add(event);
    }

    /**
     * The plaintext hex is turned into bytes and encrypted with AesCipher, the form onDataReceived
     * is given by the monitor.
     */
    void receive(String plainHex) throws Exception {
        operation.onDataReceived(AesCipher.encrypt(ConvertUtils.hexString2Bytes(plainHex)));
    }

    /** Waits until the BLE thread has handled everything received so far. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BleExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Takes events in arrival order and throws away those of other types until one of the given
     * type comes. A gap of 5 seconds with none fails, with the type in the message. Skipped events
     * are gone, so a run of awaits also checks the order of posting.
     */
    MsgEvent await(int type) throws InterruptedException {
        MsgEvent event;
        do {
            event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no event " + type, event);
        } while (event.type != type);
        return event;
    }

    @Test
    public void liveReadingIsPostedAndStored() throws Exception {
        receive("D15507FF");
        // temperature sign 01, 10 C, status 1, SoC 0x55, 0x04E2 = 12.50 V, 3 and 1 rapid events
        receive("D15507010A015504E200030001");
        // Type 10 carries the RealTimeBean. 0x55 is 85 for power, and sign byte 01 turns the 10 C
        // reading into -10.
        MsgEvent event = await(10);
        RealTimeBean bean = (RealTimeBean) event.data;
        assertEquals(MAC, event.mac);
        assertEquals(12.5f, bean.volt, 0.001f);
        assertEquals(85, bean.power);
        assertEquals(-10, bean.temp);
        assertEquals(1, bean.status);
        assertEquals(3, bean.rapidAcce);
        assertEquals(1, bean.rapidDece);
        // The posted object is the one kept as the current reading, and the store returns the same
        // voltage for MAC.
        assertEquals(bean, operation.getCurrentRealTime());
        assertEquals(12.5f, RealTimeRecordStore.getInstance().getRealTimeBean(MAC).volt, 0.001f);
    }

    @Test
    public void historyBlockIsStoredNewestAtSyncEnd() throws Exception {
        // syncEndTime is read right after the sync starts and before any reply, so the stored
        // times can be checked exactly against it.
        operation.startHistorySync(-1, false);
        long syncEnd = operation.syncEndTime;
        receive("D155050002");
        // The data block is sent only once the type 20 event for the reply has come.
        await(20);
        // an empty record first, then 12.50 V 85 % 25 C, then 12.40 V 80 % -5 C, then the end mark
        receive("000000004E2551904D850058FFFEFE00");
        // Type 19 events carry 99 and then 100, with a type 31 event in between; since await drops
        // what it skips, a different order fails here.
        assertEquals(99, await(19).data);
        await(31);
        assertEquals(100, await(19).data);

        // The empty record and the end mark leave no rows, so two rows remain. The newest record
        // (85 %, 25 C) gets syncEnd and the next older one 2 minutes less, so the 80 % row has
        // syncEnd - 120000 and comes first.
        List<HistoryBean> stored = HistoryRepository.getInstance().query("mac=?", new String[]{MAC});
        assertEquals(2, stored.size());
        assertEquals(syncEnd - 2 * 60 * 1000, stored.get(0).getTime());
        assertEquals(80, stored.get(0).getPower());
        assertEquals(-5, stored.get(0).getTemp());
        assertEquals(syncEnd, stored.get(1).getTime());
        assertEquals(85, stored.get(1).getPower());
        assertEquals(25, stored.get(1).getTemp());
        // queryLastTime gives the newest stored time, syncEnd here.
        assertEquals(syncEnd, HistoryRepository.getInstance().queryLastTime(MAC));
    }

    @Test
    public void crankRecordOverTwoNotifications() throws Exception {
        // Taken before the frames are sent, so the 5-second margin below also covers the time
        // their handling takes.
        long now = System.currentTimeMillis();
        // status 1, 12.00 V, 100 ms, 5 two-minute units ago; chart 0.00 12.00 10.00 11.00
        String record = "D15503" + "01" + "04B0" + "0064" + "0005" + "FFFFFE" + "0004B03E844C" + "FFFEFE";
        // The record is 44 hex characters. The first notification holds 32 of them (16 bytes, one
        // AES block), and the second holds the remaining 12.
        receive(record.substring(0, 32));
        receive(record.substring(32));
        // Worked through: 0x04B0 = 1200 hundredths = 12.00 V, 0x0064 = 100 ms, and 5 units × 2
        // minutes = 10 minutes before now. The chart's leading 0.00 is left out of chartData.
        CrankVoltBean bean = (CrankVoltBean) await(9).data;
        // Lets the work queued on the BLE executor finish before the crank store and trip points
        // are read.
        drain();
        assertEquals(1, bean.status);
        assertEquals(12.0f, bean.voltage, 0.001f);
        assertEquals(100, bean.duration);
        assertEquals("[12.0,10.0,11.0]", bean.chartData);
        assertTrue(Math.abs(now - 10 * 60 * 1000 - bean.testTimestamp) < 5000);
        assertEquals(bean.chartData, CrankRecordStore.getInstance().find(MAC).chartData);
        // The crank record also leaves a trip mark, so the last mark time is no longer -1.
        assertNotEquals(-1, TripPointDao.getInstance().queryLastMarkTime(MAC));
    }
}
