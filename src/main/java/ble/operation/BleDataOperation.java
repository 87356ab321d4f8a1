/*
 * Turns encrypted notifications from one Bluetooth battery monitor into stored and uploaded
 * records, and sends the commands that move the device through its session. Each packet is
 * decrypted to hex by decryptToHex and routed by handleResponse, which first feeds headerless
 * follow-on packets into whichever multi-packet transfer is open (test history, startup data or
 * history) and otherwise dispatches on the D155xx header. The handlers chain the session: version
 * reply, authenticity result, battery type write, a ten-point test history read, the real history
 * read, then real-time polling. The public flags and buffers carry that sequence between packets,
 * and parsed data goes to local stores, EventBus events keyed by MAC, and Retrofit uploads that
 * retry once on the IO scheduler.
 */
package ble.operation;

import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.BatteryRepository;
import app.trip.ChargeRecordStore;
import app.trip.CrankRecordStore;
import app.trip.DayStatusStore;
import app.trip.GpsRecordStore;
import app.trip.HistoryRecordStore;
import app.trip.HistoryRepository;
import app.trip.RealTimeRecordStore;
import app.trip.TripDao;
import app.trip.TripPointDao;
import store.VersionStore;
import app.core.AesCipher;
import app.core.AppLogger;
import app.core.BackgroundExecutor;
import app.core.BatteryUtils;
import app.core.BleExecutor;
import app.core.LocationHelper;
import app.core.AmapLocationManager;
import app.core.NotificationHelper;
import app.core.ThreadPoolHelper;
import app.core.TimeFormatter;

import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import base.ConnectMode;
import base.HttpCallback;
import base.RequestCallback;

import account.AccountManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.BUPoint;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.DayItemStatus;
import com.dc.bm6_ancel.mvp.model.GPSBean;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripPointBean;
import com.dc.bm6_ancel.mvp.model.TripResult;
import com.dc.bm6_ancel.mvp.model.UploadHistory;
import com.dc.bm6_ancel.mvp.model.VersionBean;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.ChargeBody;
import com.dc.bm6_ancel.mvp.model.body.CrankBody;
import com.dc.bm6_ancel.mvp.model.body.HistoryBody;
import com.dc.bm6_ancel.mvp.model.body.ParkBody;
import com.dc.bm6_ancel.mvp.model.body.RealBody;
import com.dc.bm6_ancel.mvp.model.body.SoCBody;
import com.dc.bm6_ancel.mvp.model.body.TripBody;
import com.dc.bm6_ancel.mvp.model.body.UploadCrankBody;
import com.dc.bm6_ancel.mvp.model.body.UploadHistoryBody;
import com.dc.bm6_ancel.mvp.model.body.UploadRealBody;
import com.dc.bm6_ancel.mvp.model.body.UploadTripBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import firmware.ByteUtils;
import firmware.FirmwareVersion;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ble.ota.BleManager;

/**
 * One instance serves one device MAC; its public fields are the state that handleResponse, the
 * parse methods and the sync commands read and update between packets, and resetState clears the
 * session flags.
 */
public class BleDataOperation {

    /**
     * Selects between the two device generations: when true, the version reply also requests an
     * MTU and stores the version, history requests use the larger cap, and scheduleDelayedQueries
     * does nothing.
     */
    public boolean newProtocol;
    public String mac;
    /**
     * True from a D15505 reply with a nonzero count until the FFFEFE end marker arrives; while
     * set, every packet not starting with D15507 is history payload, and startHistorySync refuses
     * to start another read.
     */
    public boolean historyReceiving;
    /**
     * Set by a D15503 reply that carries data; packets are then collected in startupBuffer until
     * both the FFFFFE and FFFEFE markers are present.
     */
    public boolean startupDataPending;
    /**
     * Set by sendTestHistoryRequest so that the next D15505 reply with a nonzero count is routed
     * to the test buffer instead of the history buffer.
     */
    public boolean testHistoryPending;
    /**
     * While true, incoming payload is collected and then discarded; reaching FFFEFE starts the
     * real history read with the parameters saved by requestHistoryFrom.
     */
    public boolean testHistoryReceiving;
    /**
     * Copied from the resume argument of startHistorySync; onHistoryFinished consumes it and
     * returns without polling real-time data or filling a trip.
     */
    public boolean historyDeferred;
    public StringBuilder historyBuffer = new StringBuilder();
    public StringBuilder startupBuffer = new StringBuilder();
    public StringBuilder testHistoryBuffer = new StringBuilder();
    public RealTimeBean currentRealTime;
    /**
     * Record count announced by D15505; the progress figure assumes 8 hex characters per record.
     */
    public int historyCount;
    /**
     * Only the value 1 lets the end of the test read start the real history read;
     * requestHistoryFrom sets it to 1.
     */
    public int historyStateCode = 1;
    /**
     * Set when the real-time status leaves 2; the next onHistoryFinished then writes a trip with
     * fillFlameoutRecord and clears it.
     */
    public boolean needAutoFill;
    /**
     * Counters taken from the sample that ended status 2, reused by fillFlameoutRecord for the
     * trip it writes.
     */
    public int speedUp, speedDown;
    /**
     * Time of the last accepted real-time sample, used to drop samples that arrive within 500 ms
     * of it.
     */
    public long lastRealTimeMillis;
    /**
     * Firmware version from the D15501 reply, major plus minor tenths; the D15508 and D15502
     * branches compare it with 1.7.
     */
    public float version;
    /**
     * Gate for the D15508 branch: cleared before a battery type write and set again once its last
     * packet is sent, so only then does the write result start the history request.
     */
    public boolean sendHistory;
    /**
     * Saved by requestHistoryFrom together with historyResume and replayed into startHistorySync
     * once the ten-point test read finishes.
     */
    public long historyStartTime;
    public boolean historyResume;
    /**
     * Timestamp of the newest history record, set by startHistorySync and passed to
     * parseHistoryData, which steps back two minutes per record from it.
     */
    public long syncEndTime;
    /**
     * Holds pending timers such as the second battery type packet and the state writes;
     * flushPendingRealTime clears it, cancelling any that have not fired.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Voltage points sent with each real-time upload; addBuPoint clears it at 300 entries and pads
     * it whenever it starts empty.
     */
    public final ArrayList<BUPoint> buPoints = new ArrayList<>(300);
    /**
     * Location callbacks seen since the last scheduleLocationFix; ParkLocationListener gives up at
     * 40.
     */
    public int locateCount;
    public double latitude = 0;
    public double longitude = 0;
    public String userId;

    public BleDataOperation(String mac,String userId) {
        this.mac = mac;
        this.userId=userId;
    }

    /**
     * The three continuation checks come first because follow-on packets carry no header; each
     * excludes D15507 so real-time replies still reach parseRealTimeData during a transfer. Any
     * exception, such as a short packet failing substring or bad hex, is caught and printed, so
     * handling ends for that packet only.
     */
    private void handleResponse(byte[] data) {
        try {
            String receiveData = decryptToHex(data);

            if (testHistoryReceiving && !receiveData.startsWith("D15507")) {
                testHistoryBuffer.append(receiveData);
                // The end marker is searched in the whole accumulated text rather than the new
                // chunk, so it is found even when it is split across two packets.
                if (testHistoryBuffer.toString().contains("FFFEFE")) {
                    testHistoryReceiving = false;
                    AppLogger.logError("History Test 10 Data-->:" + testHistoryBuffer.substring(0, testHistoryBuffer.toString().indexOf("FFFEFE")));
                    AppLogger.logError("收到 测试历史数据10个点 END 不存数据库 ---------END---------");
                    // The real read starts only if requestHistoryFrom armed it; startHistorySync
                    // receives the saved start time and defer flag.
                    if (historyStateCode == 1) {
                        startHistorySync(historyStartTime, historyResume);
                    }

                }
                return;
            }

            if (startupDataPending && !receiveData.startsWith("D15507")) {
                AppLogger.logError("收到启动数据:" + receiveData);
                startupBuffer.append(receiveData);
                // Both markers are needed because parseCrankData reads the chart values between
                // FFFFFE and FFFEFE; once parsed, the default command is sent.
                if (startupBuffer.toString().contains("FFFFFE") && startupBuffer.toString().contains("FFFEFE")) {
                    startupDataPending = false;
                    parseCrankData(startupBuffer.toString());
                    sendDefaultCommand();
                }
                return;
            }

            if (historyReceiving && !receiveData.startsWith("D15507")) {
                AppLogger.logError("收到历史数据length:" + receiveData.length());
                // A packet containing FEFEFE is dropped whole and never added to the buffer.
                if (receiveData.contains("FEFEFE")) {
                    AppLogger.logError("空历史数据标志FEFEFE 舍弃...");
                    return;
                }
                historyBuffer.append(receiveData);
                // Example: historyCount 500 expects 4000 hex characters, so 1000 buffered gives
                // 25. It is held at 99 so only parseHistoryData posts 100; historyCount is nonzero
                // here because historyReceiving is only set for a positive count.
                int process = historyBuffer.toString().length() * 100 / (historyCount * 8);
                process = Math.min(process, 99);
                EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_HISTORY_PROGRESS, process));

                if (historyBuffer.toString().contains("FFFEFE")) {
                    historyReceiving = false;
                    AppLogger.logError("收到历史数据 END");
                    // Only the text before the first FFFEFE is parsed, with syncEndTime as the
                    // time of the first record.
                    parseHistoryData(historyBuffer.toString().substring(0, historyBuffer.toString().indexOf("FFFEFE")), syncEndTime);
                }

                return;
            }

            //版本信息
            if (receiveData.startsWith("D15501")) {
                BleManager.getInstance().clearPending();
                AppLogger.logError("返回版本信息:" + receiveData);

                // Example: 01 and 07 at characters 6 to 9 give 1 + 7/10 = 1.7.
                int major = Integer.valueOf(receiveData.substring(6, 8), 16);
                int minor = Integer.valueOf(receiveData.substring(8, 10), 16);
                float version = major + minor / 10f;
                AppLogger.logError("版本号:" + version);
                this.version = version;
                if (newProtocol) {
                    // New-protocol devices get an MTU request and a 100 ms pause before the
                    // version is stored, posted and uploaded.
                    BleManager.getInstance().getConnection(mac).requestMtu(0xf7);
                    Thread.sleep(100);
                    VersionBean versionBean = new VersionBean();
                    versionBean.setMac(mac);
                    versionBean.setVersion(version);
                    versionBean.setFlag('B');
                    versionBean.setpType("bm6intact");
                    VersionStore.getInstance().saveVersion(versionBean);
                    EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_BLE_UPGRADE, versionBean));
                    uploadVersionAsync(versionBean);
                }

                // 00 at characters 10 and 11 means the device check passed: the pass command is
                // written here, and checkMacRegistered then writes a pass only when this was
                // false.
                boolean checkResult = "00".equalsIgnoreCase(receiveData.substring(10, 12));

                if (checkResult) {
                    sendCheckResult(true);
                }
                checkMacRegistered(mac, checkResult);

                // The MAC upload runs on a pool thread and does not wait for the registration
                // check.
                scheduleMacUpload(mac, version);
                return;
            }


            //启动电池类型写入结果
            if (receiveData.startsWith("D15508")) {
                // Below 1.7 the write result is ignored here; for those versions the D15502 branch
                // requests history itself right after the battery type write.
                if (version < 1.7f) {
                    AppLogger.logError("Ver<1.7f 旧版本: return");
                    return;
                }
                if (!sendHistory) {
                    AppLogger.logError("return 是否继续发送获取历史数据指令 isSendHistory:" + false);
                    return;
                }
                AppLogger.logError("返回电池类型写入结果:" + receiveData);
                // -1 makes startHistorySync fall back to the last stored history time, since it
                // takes the larger of the two.
                requestHistoryFrom(-1, false);
                return;
            }


            //正盗版写入结果
            if (receiveData.startsWith("D15502")) {
                AppLogger.logError("返回正盗版写入结果:" + receiveData);
                // Only a result of 0 moves on to the battery type write; any result still
                // schedules the old-protocol state writes below.
                int writeResult = Integer.valueOf(receiveData.substring(6, 8), 16);
                if (writeResult == 0) {
                    // Cleared first so a D15508 reply cannot start the history read before
                    // sendBatteryType has sent every packet.
                    sendHistory = false;

                    if (version >= 1.7f) {
                        AppLogger.logError("发送设置电池类型-- Ver>=1.7f 新版本-->");
                        sendBatteryType();
                    } else {
                        AppLogger.logError("发送设置电池类型-- Ver<1.7f 旧版本-->");
                        BatteryInfo info = BatteryRepository.getInstance().query(mac);
                        // BatteryInfo must be stored for this MAC; a null result throws here and
                        // is caught by handleResponse.
                        byte[] request = info.getType() == 1 ? ConnectMode.BATTERY_TYPE_ONE : ConnectMode.BATTERY_TYPE_OTHER;
                        // writeAndCheck's result decides whether history is requested; since the
                        // D15508 branch ignores versions below 1.7, this is the only path to
                        // history for them.
                        boolean result = BleManager.getInstance().writeAndCheck(mac, request, false);
                        if (result) {
                            requestHistoryFrom(-1, false);
                        }
                    }
                }

                scheduleDelayedQueries();

                return;
            }

            // 返回启动系统数据:
            if (receiveData.startsWith("D15503")) {
                AppLogger.logError("返回启动系统数据:" + receiveData);
                // FF at characters 6 and 7 means no startup data, so the default command is sent
                // at once. Otherwise this first packet seeds startupBuffer, since parseCrankData
                // reads status, voltage, duration and age from its header.
                if (receiveData.substring(6, 8).equalsIgnoreCase("FF")) {
                    AppLogger.logError("NO启动系统数据:" + receiveData);
                    sendDefaultCommand();
                } else {
                    startupDataPending = true;
                    startupBuffer.setLength(0);
                    startupBuffer.append(receiveData);

                }
                return;
            }

            // The first two charge packets are only logged; the third carries the values
            // parseChargeData reads.
            if (receiveData.startsWith("D1550401")) {
                AppLogger.logError("返回充电系统数据1:" + receiveData);
                return;
            }
            if (receiveData.startsWith("D1550402")) {
                AppLogger.logError("返回充电系统数据2:" + receiveData);
                return;
            }
            if (receiveData.startsWith("D1550403")) {
                AppLogger.logError("返回充电系统数据3:" + receiveData);
                parseChargeData(receiveData);
                return;
            }

            //返回历史数据
            if (receiveData.startsWith("D15505")) {
                AppLogger.logError("返回历史数据:" + receiveData);
                // Four hex digits give the record count, so at most 65535.
                String countData = receiveData.substring(6, 10);
                historyCount = Integer.valueOf(countData, 16);
                AppLogger.logError("开始同步历史数据 begin --- 同步数量:" + historyCount + " " + receiveData);

                if (historyCount > 0) {
                    // 发送 测试读取历史10个点 指令时 历史数据忽略，不存数据库
                    if (testHistoryPending) {
                        testHistoryPending = false;
                        testHistoryReceiving = true;
                        testHistoryBuffer.setLength(0);
                        return;
                    }

                    historyReceiving = true;
                    historyBuffer.setLength(0);
                    // Clearing the buffer here keeps leftovers from an earlier read out of this
                    // one.
                    EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_HISTORY_SYNC_START, null));
                } else {
                    // A count of 0 skips straight to the end-of-sync step.
                    onHistoryFinished();
                }
                return;
            }

            // 返回停止读历史数据
            if (receiveData.startsWith("D15506")) {
                AppLogger.logError("返回停止读历史数据:" + receiveData);
                return;
            }

            // Checked before the plain D15507 prefix, which would also match this acknowledgement.
            if (receiveData.startsWith("D15507FF")) {
                AppLogger.logError("返回实时数据成功");
                return;
            }

            //返回实时数据
            if (receiveData.startsWith("D15507")) {
                AppLogger.logError("返回实时数据:" + receiveData);
                parseRealTimeData(receiveData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a RealTimeBean from a D15507 packet laid out as sign, temperature, status, power,
     * voltage in hundredths and two counters at hex characters 6 to 25. The first sample of a
     * session is saved and uploaded at once; after that, storage happens only when status changes
     * from 2 to another value. Every accepted sample is posted as MSG_REAL_TIME.
     */
    public final void parseRealTimeData(String receiveData) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRealTimeMillis < 500) {
            AppLogger.logError("华为鸿蒙系统刷新频率 < 500 return");
            return;
        }
        lastRealTimeMillis = currentTime;

        RealTimeBean realTimeBean = new RealTimeBean();
        realTimeBean.mac = mac;
        int tempSign = Integer.valueOf(receiveData.substring(6, 8), 16);
        // A sign byte of 1 negates the temperature, e.g. 01 followed by 14 gives -20.
        if (tempSign == 1) {
            //'1': "-"
            realTimeBean.temp = -Integer.valueOf(receiveData.substring(8, 10), 16);
        } else {
            realTimeBean.temp = Integer.valueOf(receiveData.substring(8, 10), 16);
        }

        int status = Integer.valueOf(receiveData.substring(10, 12), 16);
        realTimeBean.status = status;
        int batteryState = Integer.valueOf(receiveData.substring(12, 14), 16);
        realTimeBean.power = batteryState;
        // Example: 04E2 is 1250, stored as 12.5 V.
        int voltage = Integer.valueOf(receiveData.substring(14, 18), 16);
        realTimeBean.volt = voltage / 100f;

        realTimeBean.rapidAcce = Integer.valueOf(receiveData.substring(18, 22), 16);
        realTimeBean.rapidDece = Integer.valueOf(receiveData.substring(22, 26), 16);
        // Truncated to whole seconds, e.g. 12345678 ms becomes 12345000.
        realTimeBean.testTime = 1000 * (System.currentTimeMillis() / 1000);
        addBuPoint(realTimeBean.volt);
        // This is the shared buPoints list itself, so later samples keep changing what an earlier
        // bean refers to.
        realTimeBean.buPointList = buPoints;

        // currentRealTime is null on the first sample and after flushPendingRealTime, so this
        // marks the start of a session.
        if (currentRealTime == null) {
            RealTimeRecordStore.getInstance().save(realTimeBean);
            uploadRealTime(realTimeBean);
        }

        if (currentRealTime != null) {
            // The bean stored and uploaded is the previous one, the last with status 2, while
            // speedUp and speedDown come from the new sample; a park location fix is then
            // scheduled.
            if (currentRealTime.status == 2 && realTimeBean.status != 2) {
                AppLogger.logError(mac + " 已熄火");
                needAutoFill = true;
                speedUp = realTimeBean.rapidAcce;
                speedDown = realTimeBean.rapidDece;
                RealTimeRecordStore.getInstance().save(currentRealTime);
                uploadRealTime(currentRealTime);
                scheduleLocationFix(mac);
                // The history read that follows ends in onHistoryFinished, where needAutoFill
                // makes fillFlameoutRecord run.
                requestHistoryFrom(-1, false);
            }
        }

        currentRealTime = realTimeBean;
        EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_REAL_TIME, realTimeBean));
    }

    /**
     * Maps one hex digit to four bits, e.g. C to 1100. Only uppercase digits are matched; anything
     * else, lowercase included, yields 0000.
     */
    public final String hexCharToBinary(String hexChar) {
        String binary;
        switch (hexChar) {
            case "0":
                binary = "0000";
                break;
            case "1":
                binary = "0001";
                break;
            case "2":
                binary = "0010";
                break;
            case "3":
                binary = "0011";
                break;
            case "4":
                binary = "0100";
                break;
            case "5":
                binary = "0101";
                break;
            case "6":
                binary = "0110";
                break;
            case "7":
                binary = "0111";
                break;
            case "8":
                binary = "1000";
                break;
            case "9":
                binary = "1001";
                break;
            case "A":
                binary = "1010";
                break;
            case "B":
                binary = "1011";
                break;
            case "C":
                binary = "1100";
                break;
            case "D":
                binary = "1101";
                break;
            case "E":
                binary = "1110";
                break;
            case "F":
                binary = "1111";
                break;
            default:
                binary = "0000";
                break;
        }
        return binary;
    }

    /**
     * Parses the payload in two passes over the same text, newest record first, two minutes apart
     * counting back from testTime. The first pass stores voltage samples and collects their days;
     * the second collects start and stop points, which are reversed to oldest-first and paired
     * into trips. Trips, points and per-day upload entries are saved, uploads run on
     * BackgroundExecutor, progress 100 is posted and onHistoryFinished ends the cycle; empty input
     * skips straight to that end.
     */
    public final void parseHistoryData(String historyReceiveData, long testTime) {
        if (TextUtils.isEmpty(historyReceiveData)) {
            AppLogger.logError("空历史数据");
            EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_HISTORY_PROGRESS, 100));
            onHistoryFinished();
            return;
        }

        List<HistoryBean> histories = new ArrayList<>();
        List<TravelBean> trips = new ArrayList<>();
        Set<String> dates = new HashSet<>();
        List<UploadHistory> uploadHistories = new ArrayList<>();
        List<TripPointBean> tripPoints = new ArrayList<>();

        AppLogger.logError("待解析的历史电压数据：" + historyReceiveData);
        EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_HISTORY_DATA_START, null));
        long parseStart = System.currentTimeMillis();
        AppLogger.logError("TimeDao", "解析数据开始：" + TimeFormatter.formatDateTimeSeconds(parseStart));

        //16进制每一组8位
        int pos = 0;
        int t = 0;

        while (pos < historyReceiveData.length()) {
            int end = pos + 8;
            try {
                String item = historyReceiveData.substring(pos, end);

                // Leading all-zero groups are cut from the text itself, so the second pass below
                // also starts after them.
                if ("00000000".equalsIgnoreCase(historyReceiveData.substring(0, 8))) {
                    historyReceiveData = historyReceiveData.substring(8);
                    continue;
                }

                HistoryBean history = new HistoryBean();
                history.setMac(mac);
                // Each 8-digit record holds 3 digits of voltage in hundredths, 2 of power, 2 of
                // temperature and one flag digit. Example: 4E25A19C gives 12.5 V, power 90,
                // temperature 25 and flag C.
                int volt = Integer.valueOf(item.substring(0, 3), 16);
                history.setVolt(volt / 100f);

                int power = Integer.valueOf(item.substring(3, 5), 16);
                history.setPower(power);

                int temp = Integer.valueOf(item.substring(5, 7), 16);
                history.setTemp(temp);

                // t counts records, not the extra speed groups, so the third record (t = 2) is 4
                // minutes before testTime.
                long subTime = t * 1000L * 60 * 2;
                history.setTime(testTime - subTime);

                // The top flag bit is the temperature sign and the low three bits the state; C is
                // 1100, so the example above becomes -25 with state 100.
                String flagBits = hexCharToBinary(item.substring(7, 8));
                String symbol = flagBits.substring(0, 1);
                if (symbol.equalsIgnoreCase("1")) {
                    history.setTemp(-history.getTemp());
                }

                String state = flagBits.substring(1, 4);
                String stopStatus = "100";
                // State 100 is followed by an 8-digit speed group that belongs to the same record,
                // so the cursor skips it.
                if (state.equalsIgnoreCase(stopStatus)) {
                    end += 8;
                }

                // Zero-voltage records are not stored but still advance t, keeping later
                // timestamps aligned.
                if (history.getVolt() != 0) {
                    histories.add(history);
                    // Days are formatted in the default time zone; the set keeps each day once,
                    // giving one upload entry per day.
                    dates.add(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(history.getTime())));
                }
                t++;

                pos = end;

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        }
        //数据是最新的在前面，最旧的在后面
        int p = 0;
        t = 0;
        while (p < historyReceiveData.length()) {
            int end = p + 8;
            try {
                String item = historyReceiveData.substring(p, end);
                String flagBits = hexCharToBinary(item.substring(7, 8));
                String state = flagBits.substring(1, 4);

                TripPointBean point = new TripPointBean();
                point.setMac(mac);

                String startStatus = "010";

                // 010 marks a start point and 100 a stop point; other states add no point but
                // still advance t and the cursor.
                if (state.equalsIgnoreCase(startStatus)) {
                    point.setMark(1);
                    point.setTime(testTime - t * 1000L * 60 * 2);
                    tripPoints.add(point);
                    AppLogger.logError("启动点:" + item + " 时间戳:" + TimeFormatter.formatDateTime(point.getTime()));
                } else {
                    String stopStatus = "100";
                    if (state.equalsIgnoreCase(stopStatus)) {
                        point.setMark(2);
                        point.setTime(testTime - t * 1000L * 60 * 2);
                        AppLogger.logError("熄火点:" + item + " 时间戳:" + TimeFormatter.formatDateTime(point.getTime()));

                        end += 8;
                        // The speed group's first four digits are the acceleration count and the
                        // last four the deceleration count, e.g. 00030001 gives 3 and 1.
                        String speed = historyReceiveData.substring(p + 8, end);
                        point.setRapidAcce(Integer.valueOf(speed.substring(0, 4), 16));
                        point.setRapidDece(Integer.valueOf(speed.substring(4, 8), 16));

                        tripPoints.add(point);
                    }
                }

                t++;

                p = end;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        }

        long parseEnd = System.currentTimeMillis();
        AppLogger.logError("TimeDao", "解析数据结束：" + TimeFormatter.formatDateTimeSeconds(parseEnd));
        AppLogger.logError("TimeDao", String.format(Locale.ENGLISH, "解析数据本次耗时：%ss", ((parseEnd - parseStart) / 1000f)));

        //记录历史电压
        HistoryRepository.getInstance().saveAll(histories);

        long tripsStart = System.currentTimeMillis();
        AppLogger.logError("TimeDao", "处理行程数据开始：" + TimeFormatter.formatDateTimeSeconds(tripsStart));

        //点火 熄火点配对 顺序为由旧到新排序
        Collections.reverse(tripPoints);

        float avgFuel = 0;
        float fuelPrice = 0;
        BatteryInfo battery = BatteryRepository.getInstance().query(mac);
        if (battery != null) {
            avgFuel = battery.getAvgFuel();
            fuelPrice = battery.getFuelPrice();
        }
        // sta tracks pairing: 0 before any point, 1 after a start, 2 after a stop. A stop seen
        // while sta is 2 leaves the trip without timestamps set in this loop.
        long start = 0;
        int sta = 0;
        for (TripPointBean item : tripPoints) {
            if (item.getMark() == 1) {
                start = item.getTime();
                sta = 1;
            } else {
                if (item.getMark() == 2) {
                    TravelBean trip = new TravelBean();
                    trip.setMac(mac);
                    trip.setSpeedUp(item.getRapidAcce());
                    trip.setSpeedDown(item.getRapidDece());
                    if (sta == 0) { //开头是熄火点
                        // A stop with no start earlier in this batch borrows the latest mark time
                        // stored by TripPointDao; -1 means none was found and the timestamps are
                        // left unset.
                        long lastStartTime = TripPointDao.getInstance().queryLastMarkTime(mac);
                        if (lastStartTime != -1) {
                            trip.setStartTimestamp(lastStartTime);
                            trip.setEndTimestamp(item.getTime());
                        }
                        sta = 2;
                    } else {
                        if (sta == 1) {
                            trip.setStartTimestamp(start);
                            trip.setEndTimestamp(item.getTime());
                            sta = 2;
                        }
                    }
                    // The start time goes through queryExistStartTime and then queryMergeStartTime
                    // in that order, and a trip for which isIncluded reports true is skipped
                    // without saving.
                    long startTimestamp = TripDao.getInstance().queryExistStartTime(mac, trip.getStartTimestamp());
                    trip.setStartTimestamp(startTimestamp);

                    startTimestamp = TripDao.getInstance().queryMergeStartTime(mac, trip.getStartTimestamp());
                    trip.setStartTimestamp(startTimestamp);

                    if (TripDao.getInstance().isIncluded(mac, trip.getStartTimestamp())) {
                        AppLogger.logError("校验行程 已包含 return");
                        continue;
                    }

                    // GPS records are queried in seconds, so both millisecond timestamps are
                    // divided by 1000; with no points the trip gets no coordinates, mileage or
                    // fees.
                    List<GPSBean> gpsList = GpsRecordStore.getInstance().queryBetween(trip.getStartTimestamp() / 1000, trip.getEndTimestamp() / 1000, mac);
                    if (gpsList.size() > 0) {
                        GPSBean firstGps = gpsList.get(0);
                        GPSBean lastGps = gpsList.get(gpsList.size() - 1);
                        double startLatitude = firstGps.getLatitude();
                        double startLongitude = firstGps.getLongitude();
                        double endLatitude = lastGps.getLatitude();
                        double endLongitude = lastGps.getLongitude();
                        double mileage = BatteryUtils.getTotalDistance(gpsList);

                        trip.setStartLatitude(startLatitude);
                        trip.setStartLongitude(startLongitude);
                        trip.setEndLatitude(endLatitude);
                        trip.setEndLongitude(endLongitude);
                        // Rounded to one decimal through Locale.ENGLISH formatting, so the decimal
                        // separator is always a dot for parseFloat.
                        trip.setMileage(Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", (float) mileage)));
                        trip.setGpsData(new Gson().toJson(gpsList));
                        // Fee is price × distance × consumption per 100, e.g. price 8, distance
                        // 12.3 and consumption 7 give 6.888, stored as 6.9.
                        float fuel = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", (float) (fuelPrice * mileage * avgFuel / 100)));
                        trip.setFuelFee(fuel);
                        trip.setTotalFee(fuel);
                    }

                    // Trips no longer than one second, or ending before they start, are neither
                    // saved nor uploaded.
                    if (trip.getEndTimestamp() > trip.getStartTimestamp() + 1000) {
                        trips.add(trip);
                        TripDao.getInstance().save(trip);
                    }

                }
            }
        }

        long tripsEnd = System.currentTimeMillis();
        AppLogger.logError("TimeDao", "处理行程数据结束：" + TimeFormatter.formatDateTimeSeconds(tripsEnd));
        AppLogger.logError("TimeDao", String.format(Locale.ENGLISH, "处理行程数据本次耗时：%ss", ((tripsEnd - tripsStart) / 1000f)));

        // Points are saved only after pairing, so the fallback lookup above sees earlier syncs and
        // not this batch's own starts.
        TripPointDao.getInstance().saveAll(tripPoints);

        boolean isMain = Thread.currentThread() == Looper.getMainLooper().getThread();
        AppLogger.logError("dealHistory Thread:" + Thread.currentThread());
        AppLogger.logError("dealHistory Thread  isMain:" + isMain);

        // Every day seen gets a not-yet-uploaded entry saved first, then the batch is uploaded in
        // the background with testTime as its tag.
        if (dates.size() != 0) {
            uploadHistories.clear();
            for (String d : dates) {
                uploadHistories.add(new UploadHistory(d, false, mac));
            }
            HistoryRecordStore.getInstance().saveAll(uploadHistories);
            BackgroundExecutor.getInstance().execute(() -> uploadHistoryWithTag(uploadHistories, testTime));
        }

        // Only trips kept from this batch are announced and uploaded, one at a time through
        // uploadTrips.
        if (trips.size() > 0) {
            EventBus.getDefault().post(new MsgEvent<>(Events.MSG_UPDATE_TRIP, mac));
            BackgroundExecutor.getInstance().execute(() -> uploadTripsAsync(trips));
        }

        EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_HISTORY_PROGRESS, 100));

        //本轮同步结束, 完成回调
        onHistoryFinished();
    }


    /**
     * Decrypts with AesCipher in 16-byte blocks and joins the hex of each. Arrays of 32 bytes or
     * more are split, so a 40-byte array yields two blocks and its last 8 bytes are left out;
     * shorter arrays go to AesCipher.decrypt whole.
     */
    public final String decryptToHex(byte[] data) throws Exception {
        String receiveData;
        int size = data.length / 16;
        if (size > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                byte[] bytes = new byte[16];

                System.arraycopy(data, i * 16, bytes, 0, bytes.length);
                sb.append(ConvertUtils.bytes2HexString(AesCipher.decrypt(bytes)));
            }
            receiveData = sb.toString();
        } else {
            receiveData = ConvertUtils.bytes2HexString(AesCipher.decrypt(data));
        }

        return receiveData;
    }

    /**
     * 列表为空时，先用-1补齐当前秒数之前的点，再添加本次电压。
     */
    public final void addBuPoint(float volt) {
        // Reaching 300 entries starts a new list instead of growing further.
        if (buPoints.size() >= 300) {
            buPoints.clear();
        }

        long current = 1000 * (System.currentTimeMillis() / 1000);
        if (buPoints.size() == 0) {
            // When the list starts empty it is padded with -1 placeholders: if formatSeconds
            // yields 25, 24 placeholders are added before the real point, all stamped with the
            // current time.
            int currentSeconds = Integer.parseInt(TimeFormatter.formatSeconds(current));
            for (int i = 1; i < currentSeconds; i++) {
                buPoints.add(new BUPoint(current, -1f));
            }
        }
        buPoints.add(new BUPoint(current, volt));
    }


    /**
     * Sends the D15505 history request. The start is the later of startTime and the newest stored
     * history time, or 0 when the day_72_history preference is set; the count asks for one record
     * per two minutes from there to syncEndTime, plus 10, capped per protocol, and a start of 0
     * sends a fixed count instead.
     */
    public void startHistorySync(long startTime, boolean resume) {
        // 正在同步历史数据
        if (historyReceiving) {
            AppLogger.logError("正在同步,return");
            return;
        }
        this.historyDeferred = resume;
        // 是否设置了重新获取历史记录天数
        long millis = Math.max(startTime, HistoryRepository.getInstance().queryLastTime(mac));

        if (SPUtils.getInstance().getBoolean("day_72_history", false)) {
            millis = 0l;
            if (newProtocol) {
                ToastUtils.showShort("开始同步 72天数据");
            } else {
                ToastUtils.showShort("开始同步 31天数据");
            }
        }

        byte[] cmd = new byte[9];
        cmd[0] = (byte) 0xD1;
        cmd[1] = (byte) 0x55;
        cmd[2] = (byte) 0x05;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x00;

        // syncEndTime is the current minute, moved back one if it is even, so it always lands on
        // an odd minute, e.g. 10:24:37 becomes 10:24 and then 10:23.
        syncEndTime = 1000 * 60 * (System.currentTimeMillis() / (1000 * 60));
        // DateFormat.getInstance is cast to SimpleDateFormat and given the pattern mm to read only
        // the minute, in the default time zone.
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern("mm");

        int remainder = Integer.parseInt(format.format(syncEndTime)) % 2;
        if (remainder == 0) {
            syncEndTime = syncEndTime - (1000 * 60);
        }

        // The protocol flag picks both the fixed count for a full read and the cap applied to a
        // computed count.
        if (newProtocol) {
            if (millis == 0) {
                cmd[6] = 0x00;
                cmd[7] = (byte) 0xca;
                cmd[8] = (byte) 0x80;
            } else {
                // Example: a start of 10:03 and syncEndTime 10:23 give 20 minutes / 2 + 10 = 20
                // records.
                int y = (int) ((syncEndTime - millis) / (1000 * 60 * 2)) + 10;
                if (y > 51840) {
                    y = 51840;
                }
                // Only bytes 1 to 3 of the four from intToBytes go into the command, so the count
                // field is three bytes wide.
                byte[] ret = BatteryUtils.intToBytes(y);
                cmd[6] = ret[1];
                cmd[7] = ret[2];
                cmd[8] = ret[3];
            }
        } else {
            if (millis == 0) {
                cmd[6] = 0x00;
                cmd[7] = 0x57;
                cmd[8] = 0x30;
            } else {
                int y = (int) ((syncEndTime - millis) / (1000 * 60 * 2)) + 10;
                if (y > 22320) {
                    y = 22320;
                }
                byte[] ret = BatteryUtils.intToBytes(y);
                cmd[6] = ret[1];
                cmd[7] = ret[2];
                cmd[8] = ret[3];
            }
        }
        BleManager.getInstance().write(mac, cmd);
    }

    /**
     * 获取历史数据前，先测试读取历史数据的10个点，不存数据库
     *
     * @param startTime 开始时间
     * @param defer     是否为延迟获取
     */
    public void requestHistoryFrom(long startTime, boolean defer) {
        // startTime -1 lets startHistorySync use the stored history time; the real read starts
        // only after the ten-point test data ends in handleResponse.
        historyStartTime = startTime;
        historyResume = defer;
        historyStateCode = 1;
        sendTestHistoryRequest();
    }

    public void sendDefaultCommand() {
        BleManager.getInstance().write(mac, ConnectMode.DEFAULT_CMD);
    }


    public RealTimeBean getCurrentRealTime() {
        return currentRealTime;
    }

    /**
     * 克隆对象 副本（拷贝构造函数）
     */
    public RealTimeBean copyRealTimeBean(RealTimeBean realTimeBean) {
        RealTimeBean copy = new RealTimeBean();
        copy.setMac(realTimeBean.getMac());
        copy.setTemp(realTimeBean.getTemp());
        copy.setPower(realTimeBean.getPower());
        copy.setStatus(realTimeBean.getStatus());
        copy.setVolt(realTimeBean.getVolt());

        copy.setRapidAcce(realTimeBean.getRapidAcce());
        copy.setRapidDece(realTimeBean.getRapidDece());
        copy.setTestTime(realTimeBean.getTestTime());
        copy.setBuPointList(realTimeBean.getBuPointList());
        copy.setUpload(realTimeBean.isUpload());

        return copy;
    }

    /**
     * 发送实时数据
     */
    public void sendRealTimeRequest() {
        BleManager.getInstance().write(mac, ConnectMode.REALTIME_CMD);
    }

    public void sendTestHistoryRequest() {
        // The flag is set before writing so it is already in place when the D15505 reply arrives.
        testHistoryPending = true;
        AppLogger.logError("发送 测试历史数据10个点 不存数据库 ---------START---------");
        byte[] cmd = new byte[9];
        cmd[0] = (byte) 0xD1;
        cmd[1] = (byte) 0x55;
        cmd[2] = (byte) 0x05;
        cmd[3] = (byte) 0x00;
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x00;
        // Same D15505 header as startHistorySync, with a fixed count of 10.
        byte[] ret = BatteryUtils.intToBytes(10);
        cmd[6] = ret[1];
        cmd[7] = ret[2];
        cmd[8] = ret[3];
        BleManager.getInstance().write(mac, cmd);
    }

    public void setNewProtocol(boolean newProtocol) {
        this.newProtocol = newProtocol;
    }

    public boolean isNewProtocol() {
        return newProtocol;
    }

    /**
     * Clears session flags and counters and writes RESET_CMD through writeDirect; the buffers and
     * currentRealTime are left as they are.
     */
    public void resetState() {
        startupDataPending = false;
        historyReceiving = false;
        needAutoFill = false;
        historyDeferred = false;
        testHistoryPending = false;
        speedUp = 0;
        speedDown = 0;
        BleManager.getInstance().writeDirect(mac, ConnectMode.RESET_CMD);
    }

    /**
     * Pending timers are cancelled first. Without a login token the last sample is dropped
     * unsaved; otherwise it is saved, a copy is uploaded and a park location fix starts.
     * currentRealTime ends as null either way, so the next sample counts as a session start.
     */
    public void flushPendingRealTime() {
        disposables.clear();
        if (currentRealTime != null) {
            if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
                currentRealTime = null;
                return;
            }
            RealTimeRecordStore.getInstance().save(currentRealTime);
            uploadRealTime(copyRealTimeBean(currentRealTime));
            scheduleLocationFix(mac);
            currentRealTime = null;
        }
    }

    //历史数据结束
    public final void onHistoryFinished() {
        // Three outcomes, checked in order: a deferred read only clears its flag, a pending auto
        // fill writes a trip through fillFlameoutRecord, and otherwise real-time data is
        // requested; only the last sends a command to the device.
        if (historyDeferred) {
            historyDeferred = false;
            return;
        }

        if (needAutoFill) {
            AppLogger.logError("已熄火,开始自动补一条数据");
            fillFlameoutRecord();
            needAutoFill = false;
            return;
        }

        sendRealTimeRequest();
    }

    /**
     * 熄火补一条数据
     */
    public final void fillFlameoutRecord() {
        // Builds one trip from the latest stored mark time to now; the start goes through the same
        // two TripDao lookups as in parseHistoryData, and an included trip is skipped.
        long queryLastMarkTime = TripPointDao.getInstance().queryLastMarkTime(mac);
        long startTimestamp = TripDao.getInstance().queryExistStartTime(mac, queryLastMarkTime);
        startTimestamp = TripDao.getInstance().queryMergeStartTime(mac, startTimestamp);

        if (TripDao.getInstance().isIncluded(mac, startTimestamp)) {
            AppLogger.logError("校验行程 已包含 return");
            return;
        }

        // A start of -1 means no start mark was found, so nothing is saved.
        if (startTimestamp != -1) {
            float avgFuel = 0;
            float fuelPrice = 0;
            BatteryInfo battery = BatteryRepository.getInstance().query(mac);
            if (battery != null) {
                avgFuel = battery.getAvgFuel();
                fuelPrice = battery.getFuelPrice();
            }
            TravelBean trip = new TravelBean();
            trip.setMac(mac);
            trip.setStartTimestamp(startTimestamp);
            trip.setSpeedUp(speedUp);
            trip.setSpeedDown(speedDown);
            // The end is the current minute, moved back one if even, matching the odd-minute times
            // used by startHistorySync.
            long now = 1000 * 60 * (System.currentTimeMillis() / (1000 * 60));
            SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
            format.applyPattern("mm");
            if (Integer.parseInt(format.format(now)) % 2 == 0) {
                trip.setEndTimestamp(now - (1000 * 60));
            } else {
                trip.setEndTimestamp(now);
            }

            // Trips of one second or less are only logged.
            if (trip.getEndTimestamp() > trip.getStartTimestamp() + 1000) {
                List<GPSBean> gpsList = GpsRecordStore.getInstance().queryBetween(trip.getStartTimestamp() / 1000, trip.getEndTimestamp() / 1000, mac);

                if (gpsList.size() > 0) {
                    GPSBean start = gpsList.get(0);
                    GPSBean end = gpsList.get(gpsList.size() - 1);
                    double startLatitude = start.getLatitude();
                    double startLongitude = start.getLongitude();
                    double endLatitude = end.getLatitude();
                    double endLongitude = end.getLongitude();
                    double mileage = BatteryUtils.getTotalDistance(gpsList);
                    trip.setStartLatitude(startLatitude);
                    trip.setStartLongitude(startLongitude);
                    trip.setEndLatitude(endLatitude);
                    trip.setEndLongitude(endLongitude);
                    trip.setMileage(Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", (float) mileage)));
                    trip.setGpsData(new Gson().toJson(gpsList));
                    float fuel = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", (float) (fuelPrice * mileage * avgFuel / 100)));
                    trip.setFuelFee(fuel);
                    trip.setTotalFee(fuel);
                }

                // Saved before geocoding; processTrip saves it again with addresses and then
                // uploads it.
                TripDao.getInstance().save(trip);

                EventBus.getDefault().post(new MsgEvent<>(Events.MSG_UPDATE_TRIP, mac));

                processTrip(trip);
            } else {
                AppLogger.logError("熄火时间小于启动时间,异常");
            }
        } else {
            AppLogger.logError("补一条数据,未发现启动点,异常");
        }
    }


    public final void uploadTrip(TravelBean trip) {
        // The upload runs on BackgroundExecutor; its callback stores the server trip id and image
        // and marks the trip uploaded.
        BackgroundExecutor.getInstance().execute(new TripUploadTask(this, trip));
    }

    /**
     * Sends device, app and OS details with the last known location to the alternate Retrofit
     * service, and does nothing when offline; coordinates stay 0 when no location is known.
     */
    private void uploadDeviceMacInfo(String mac, float version) {
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // its own coordinates: the MAC and SoC uploads run at the same time
        double latitude = 0, longitude = 0;
        Location lastLocation = LocationHelper.getLastKnownLocation();
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }

        Observable<HttpResponse> o = RetrofitProvider.getAltRetrofit().create(ApiService.class).submitDeviceInfo("uploadMacInfo", mac, AppUtils.getAppVersionCode() + "", android.os.Build.VERSION.RELEASE, AppUtils.getAppVersionName(), version + "", "YOUR_API_KEY", android.os.Build.BRAND + " " + Build.MODEL, longitude + "", latitude + "", "",
                userId);
        subscribeWithRetry(o, new DeviceInfoUploadCallback(this,null));
    }

    /**
     * Logs success when the server code is 0; any other code, and a null response, is ignored.
     */
    class DeviceInfoUploadCallback extends HttpCallback {

        private final BleDataOperation operation;

        public DeviceInfoUploadCallback(BleDataOperation operation, RequestCallback callback) {
            super(callback);
            this.operation = operation;
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (response != null) {
                if (response.getCode() == 0) {
                    AppLogger.logError("----上传设备信息成功 Success ----");
                }
            }
        }
    }

    public void scheduleMacUpload(String mac, float version) {
        latitude = 0;
        longitude = 0;
        // The upload runs on ThreadPoolHelper instead of the calling thread.
        ThreadPoolHelper.getInstance().execute(() -> uploadDeviceMacInfo(mac, version));
    }


    /**
     * Uploads battery settings and version details for the device, with colons removed from the
     * MAC; it does nothing when offline or when no BatteryInfo is stored.
     */
    private void uploadSocInfo(VersionBean versionBean) {
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // its own coordinates: the MAC and SoC uploads run at the same time
        double latitude = 0, longitude = 0;
        Location lastLocation = LocationHelper.getLastKnownLocation();
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
        BatteryInfo batteryInfo = BatteryRepository.getInstance().query(versionBean.getMac());

        if (batteryInfo == null) {
            return;
        }

        List<Float> btChartList = batteryInfo.getList();
        // Collections.reverse reorders the list returned by getList in place before it is
        // serialized.
        Collections.reverse(btChartList);
        Observable<HttpResponse> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadDeviceInfo(new BaseBody(new SoCBody(versionBean.getMac().replaceAll(":", ""), "YOUR_API_KEY", batteryInfo.getType() + "", batteryInfo.getLeadType() + "", batteryInfo.getSocType() + "", new Gson().toJson(btChartList),
                userId, batteryInfo.getNickName(), android.os.Build.VERSION.RELEASE + "", AppUtils.getAppVersionName(), versionBean.getVersion() + "", versionBean.getFlag() + "", android.os.Build.BRAND + " " + Build.MODEL, longitude + "", latitude + "", "")));
        subscribeWithRetry(o, new SocUploadCallback(this,null));

    }

    class SocUploadCallback extends HttpCallback {
        private final BleDataOperation operation;

        public SocUploadCallback(BleDataOperation operation, RequestCallback callback) {
            super(callback);
            this.operation = operation;
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (response != null) {
                if (response.getCode() == 0) {
                    AppLogger.logError("----上传SOC设备信息成功 Success ----");
                }
            }
        }
    }

    public void clearBuPoints() {
        buPoints.clear();
    }

    public void sendCheckResult(boolean success) {
        byte[] command = success ? ConnectMode.CHECK_PASS : ConnectMode.CHECK_FAIL;
        BleManager.getInstance().write(mac, command);
    }

    /**
     * Code 0 from the server writes CHECK_PASS unless the device already passed; any other code
     * writes CHECK_FAIL and posts a notification naming the device. Network errors and being
     * offline fall back to CHECK_PASS when not yet passed, so a fail is written here only for a
     * server code other than 0.
     */
    public final void checkMacRegistered(String mac, boolean checkPassed) {
        if (NetworkUtils.isConnected()) {
            Observable<HttpResponse> o = RetrofitProvider.getAltRetrofit().create(ApiService.class).queryDevice(mac, "checkMac", "YOUR_API_KEY");
            HttpCallback httpCallback = new HttpCallback(null) {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response.getCode() == 0) {
                        if (!checkPassed) { //checkPassed为true表示已校验成功
                            BleManager.getInstance().write(mac, ConnectMode.CHECK_PASS);
                        }
                    } else {
                        BleManager.getInstance().write(mac, ConnectMode.CHECK_FAIL);
                        NotificationHelper.create().sendNotification(MyApp.getInstance().getString(R.string.invalid_dev), MyApp.getInstance().getString(R.string.prompt, BatteryRepository.getInstance().getDeviceName(mac)), 4);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (!checkPassed) {
                        BleManager.getInstance().write(mac, ConnectMode.CHECK_PASS);
                    }
                }
            };

            subscribeWithRetry(o, httpCallback);
        } else {
            if (!checkPassed) {
                BleManager.getInstance().write(mac, ConnectMode.CHECK_PASS);
            }
        }
    }

    public void sendBatteryType() {
        // Requires stored BatteryInfo for this MAC.
        BatteryInfo info = BatteryRepository.getInstance().query(mac);
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 0xD1;
        bytes[1] = (byte) 0x55;
        bytes[2] = (byte) 0x08;
        int btType = info.getType();
        int batteryLeadType = info.getLeadType();
        int socSpec = info.getSocType();
        List<Float> sohList = info.getList();
        // Type 1 maps to 01 to 04 and type 2 to 05 to 07 by lead type and SoC type; combinations
        // not listed leave the byte at 0.
        if (btType == 1) {
            if (batteryLeadType == 1) {
                bytes[3] = 0x01;
            } else if (batteryLeadType == 2) {
                bytes[3] = 0x02;
            } else if (batteryLeadType == 3) {
                if (socSpec == 1) {
                    bytes[3] = 0x03;
                } else if (socSpec == 2) {
                    bytes[3] = 0x04;
                }
            }
        } else if (btType == 2) {
            if (batteryLeadType == 1) {
                bytes[3] = 0x05;
            } else if (batteryLeadType == 2) {
                if (socSpec == 1) {
                    bytes[3] = 0x06;
                } else if (socSpec == 2) {
                    bytes[3] = 0x07;
                }
            }
        }

        // 这几种类型需额外分两包写入列表数据
        if (bytes[3] == 0x03 || bytes[3] == 0x04 || bytes[3] == 0x06 || bytes[3] == 0x07) {
            StringBuilder builder1 = new StringBuilder();
            String part1 = ConvertUtils.bytes2HexString(bytes);
            builder1.append(part1).append("01");
            for (int i = 0; i < 6; i++) {
                builder1.append(ConvertUtils.int2HexString((int) (sohList.get(i) * 100)));
            }
            byte[] Packet1 = ConvertUtils.hexString2Bytes(builder1.toString());

            StringBuilder builder2 = new StringBuilder();
            builder2.append(part1).append("02");
            for (int i = 6; i < sohList.size(); i++) {
                builder2.append(ConvertUtils.int2HexString((int) (sohList.get(i) * 100)));
            }
            builder2.append("000");
            byte[] Packet2 = ConvertUtils.hexString2Bytes(builder2.toString());

            boolean result = BleManager.getInstance().writeAndCheck(mac, Packet1, false);
            if (result) {
                // The second packet is written 500 ms after the first succeeds, and sendPayload
                // sets sendHistory only then.
                disposables.add(Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aLong -> sendPayload(Packet2, aLong)));
            }
        } else {
            // Single-packet case: sendHistory is set before writing so the D15508 reply can start
            // the history read.
            sendHistory = true;
            BleManager.getInstance().write(mac, bytes);
        }
    }

    public final void scheduleLocationFix(String mac) {
        // locateCount is reset before the listener is registered from BackgroundExecutor.
        locateCount = 0;
        BackgroundExecutor.getInstance().execute(new ParkLocationTask(this, mac));
    }

    class ParkLocationTask implements Runnable {

        private final String mac;
        private final BleDataOperation operation;

        public ParkLocationTask(BleDataOperation operation, String mac) {
            this.operation = operation;
            this.mac = mac;
        }

        @Override
        public void run() {
            AmapLocationManager.getInstance().addListener(new ParkLocationListener(this));
        }
    }

    /**
     * Counts every callback and unregisters without a result at the 40th. The first GPS-type fix
     * unregisters, stores the coordinates and a whole-second timestamp in BatteryInfo and uploads
     * the park position. locateCount is a field of the outer object, so another
     * scheduleLocationFix resets it for any listener still registered.
     */
    class ParkLocationListener implements AMapLocationListener {
        private final ParkLocationTask parkLocationTask;

        public ParkLocationListener(ParkLocationTask parkLocationTask) {
            this.parkLocationTask = parkLocationTask;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            locateCount++;
            if (locateCount >= 40) {
                AppLogger.logError("uploadCarLocation持续定位中times:" + locateCount);
                AmapLocationManager.getInstance().removeListener(this);
                return;
            }

            if (aMapLocation != null && aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                AmapLocationManager.getInstance().removeListener(this);
                BatteryInfo batteryInfo = BatteryRepository.getInstance().query(parkLocationTask.mac);
                if (batteryInfo != null) {
                    batteryInfo.setGpsTimestamp(1000 * (System.currentTimeMillis() / 1000));
                    batteryInfo.setLatitude(aMapLocation.getLatitude());
                    batteryInfo.setLongitude(aMapLocation.getLongitude());
                    BatteryRepository.getInstance().save(batteryInfo);

                    Observable<HttpResponse> parkCar = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadPark(new BaseBody(new ParkBody(parkLocationTask.mac.replaceAll(":", ""), aMapLocation.getLongitude(), aMapLocation.getLatitude(), System.currentTimeMillis()))
                    );

                    parkLocationTask.operation.subscribeWithRetry(parkCar, new ParkUploadCallback(this, null));
                }
            }
        }
    }

    class ParkUploadCallback extends HttpCallback {
        private final ParkLocationListener parkLocationListener;

        public ParkUploadCallback(ParkLocationListener parkLocationListener, RequestCallback callback) {
            super(callback);
            this.parkLocationListener = parkLocationListener;
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (response.isSuccess()) {
                AppLogger.logError("----上传位置信息成功----");
                // On success the MAC is posted as MSG_CAR_LOCATION.
                EventBus.getDefault().post(new MsgEvent<>(Events.MSG_CAR_LOCATION, parkLocationListener.parkLocationTask.mac));
            }
        }
    }

    /**
     * Status is at characters 6 and 7, voltage in hundredths at 8 to 11, duration at 12 to 15 and
     * the age at 16 to 19, counted in two-minute steps.
     */
    public final void parseCrankData(String data) {
        CrankVoltBean crankVoltBean = new CrankVoltBean();
        crankVoltBean.mac = mac;
        crankVoltBean.status = Integer.valueOf(data.substring(6, 8), 16);
        //时长
        int duration = Integer.valueOf(data.substring(12, 16), 16);
        crankVoltBean.duration = duration;
        //电压
        int voltage = Integer.valueOf(data.substring(8, 12), 16);
        crankVoltBean.voltage = voltage / 100f;
        int minutes = Integer.valueOf(data.substring(16, 20), 16);
        // Example: an age of 0005 puts the test 10 minutes before the current whole second.
        crankVoltBean.testTimestamp = (1000 * (System.currentTimeMillis() / 1000)) - (minutes * 1000L * 60 * 2);

        // Chart values sit between FFFFFE and FFFEFE, three hex digits each in hundredths, e.g.
        // 4E2 becomes 12.5; a partial group at the end is dropped by the integer division.
        String chartData = data.substring(data.indexOf("FFFFFE") + 6, data.indexOf("FFFEFE"));
        List<Float> floatList = new ArrayList<>();
        for (int i = 0; i < chartData.length() / 3; i++) {
            String v1 = chartData.substring(i * 3, (i + 1) * 3);
            float volt = (Integer.valueOf(v1, 16)) / 100f;
            floatList.add(volt);
        }
        // remove(0f) boxes to Float and removes only the first 0.0 value, if any, not every zero.
        floatList.remove(0f);
        Gson gson = new Gson();
        crankVoltBean.chartData = gson.toJson(floatList);

        CrankRecordStore.getInstance().save(crankVoltBean);
        EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_CRANK_RESULT, crankVoltBean));
        uploadCrankData(crankVoltBean);

        // A start trip point is stored at the test time, floored to the minute and moved back one
        // if even, so it lines up with the odd-minute history record times.
        long testTimestamp = crankVoltBean.testTimestamp;
        long time = 1000 * 60 * (testTimestamp / (1000 * 60));
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern("mm");

        int remainder = Integer.parseInt(format.format(time)) % 2;
        if (remainder == 0) {
            time = time - (1000 * 60);
        }

        TripPointBean startPoint = new TripPointBean();
        startPoint.setMac(mac);
        startPoint.setMark(1);
        startPoint.setTime(time);

        TripPointDao.getInstance().save(startPoint);
    }

    /**
     * Reads the third charge packet: status at characters 8 and 9, no-load and load voltage in
     * hundredths at 10 to 13 and 14 to 17, ripple at 18 to 21 kept raw, stamped with the current
     * whole second.
     */
    public final void parseChargeData(String data) {
        ChargeBean chargeBean = new ChargeBean();
        chargeBean.mac = mac;
        chargeBean.status = Integer.valueOf(data.substring(8, 10), 16);
        //空载电压
        int noLoadVolt = Integer.valueOf(data.substring(10, 14), 16);
        chargeBean.noloadVolt = noLoadVolt / 100f;
        //负载电压
        int loadVolt = Integer.valueOf(data.substring(14, 18), 16);
        chargeBean.loadVolt = loadVolt / 100f;
        //纹波电压
        int rippleVolt = Integer.valueOf(data.substring(18, 22), 16);
        chargeBean.rippleVolt = rippleVolt;
        chargeBean.testTimestamp = 1000 * (System.currentTimeMillis() / 1000);
        ChargeRecordStore.getInstance().save(chargeBean);
        EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_CHARGE_RESULT, chargeBean));
        uploadChargeData(chargeBean);
    }

    public final void uploadRealTime(RealTimeBean bean) {
        // Sends one sample with its point list; on success the bean is marked uploaded and saved
        // again, while failure codes are ignored.
        Observable<HttpResponse> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadRealtimeSync(new UploadRealBody(new RealBody(bean.mac.replaceAll(":", ""), bean.volt + "", bean.power + "", bean.temp + "", bean.status + "", bean.testTime + ""), new Gson().toJson(bean.buPointList)));

        subscribeWithRetry(o, new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    AppLogger.logError("----上传实时数据成功----");
                    bean.isUpload = true;
                    RealTimeRecordStore.getInstance().save(bean);
                }
            }


            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void uploadCrankData(CrankVoltBean bean) {
        // On success the crank record is marked uploaded and saved again; failure codes are
        // ignored.
        Observable<HttpResponse> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadCrankTest(new UploadCrankBody(new CrankBody(bean.mac.replaceAll(":", ""), bean.voltage + "", bean.duration + "", bean.testTimestamp + "", bean.status + ""), bean.chartData));

        subscribeWithRetry(o, new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    AppLogger.logError("----上传启动数据成功----");
                    bean.isUpLoaded = true;
                    CrankRecordStore.getInstance().save(bean);
                }
            }


            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void uploadChargeData(ChargeBean bean) {
        // On success the charge record is marked uploaded and saved again; failure codes are
        // ignored.
        Observable<HttpResponse> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadChargeTest(new BaseBody(new ChargeBody(bean.mac.replaceAll(":", ""), bean.testTimestamp, bean.loadVolt, bean.noloadVolt, bean.rippleVolt, bean.status)));
        subscribeWithRetry(o, new HttpCallback(null) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    AppLogger.logError("----上传充电数据成功----");
                    bean.isUpLoaded = true;
                    ChargeRecordStore.getInstance().save(bean);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void uploadVersionAsync(VersionBean bean) {
        // Resets the shared latitude and longitude before handing off; uploadSocInfo itself reads
        // its own local coordinates.
        latitude = 0;
        longitude = 0;
        ThreadPoolHelper.getInstance().execute(() -> uploadSocInfo(bean));
    }

    private void uploadHistoryWithTag(List<UploadHistory> uploadHistories, long testTime) {
        // testTime becomes a string tag sent with every day's upload.
        uploadHistoryBatch(uploadHistories, testTime + "");
    }

    /**
     * Uploads one trip with its GPS JSON; the callback writes back the server id and image and
     * marks the trip uploaded.
     */
    class TripUploadTask implements Runnable {

        private final TravelBean trip;
        private final BleDataOperation operation;

        public TripUploadTask(BleDataOperation operation, TravelBean trip) {
            this.operation = operation;
            this.trip = trip;
        }

        @Override
        public void run() {
            Observable<HttpResponse<TripResult>> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadTrip(new UploadTripBody(new TripBody(trip), trip.getGpsData()));
            operation.subscribeWithRetry(o, new TripUploadCallback(this, null));
        }
    }

    class TripUploadCallback extends HttpCallback {
        private final TripUploadTask task;

        public TripUploadCallback(TripUploadTask task, RequestCallback callback) {
            super(callback);
            this.task = task;
        }

        @Override
        public void onResponse(HttpResponse response) {
            if (response.isSuccess()) {
                TripResult tripResult = (TripResult) response.getData();
                task.trip.setTripId(tripResult.getTripId());
                task.trip.setUpLoadStatus(true);
                task.trip.setMapImg(tripResult.getTripImg());
                TripDao.getInstance().save(task.trip);
                AppLogger.logError("----上传行程数据成功----");
            }
        }

        @Override
        public void onFail(int code, String msg) {
        }
    }

    public final void processTrip(TravelBean trip) {
        // Geocodes the start and then the end on ThreadPoolHelper before the trip is saved again
        // and uploaded.
        ThreadPoolHelper.getInstance().execute(() -> resolveStartAddress(trip));
    }

    /**
     * Without a start position nothing further happens: the trip is neither saved again nor
     * uploaded from here. The disposable is passed along and cleared once the last lookup
     * finishes.
     */
    private void resolveStartAddress(TravelBean trip) {
        CompositeDisposable disposable = new CompositeDisposable();

        if (trip.getStartLatLng() != null) {
            disposable.add(
                    BatteryUtils.geocodeAddress(
                            MyApp.getInstance(),
                            trip.getStartLatLng().latitude,
                            trip.getStartLatLng().longitude,
                            (address, isCn) -> finishTripWithStartAddress(trip, disposable, address, isCn)));
        }
    }

    /**
     * Uploads trips one at a time, removing each from the list as it is handled and recursing from
     * the success callback. Trips of a device no longer in BatteryRepository are deleted for that
     * MAC and skipped. An error or a response that is not a success stops the chain and leaves the
     * rest in the list.
     */
    public final void uploadTrips(List<TravelBean> trips) {
        if (trips == null || trips.size() == 0) {
            return;
        }
        try {
            TravelBean trip = trips.get(0);
            if (!BatteryRepository.getInstance().contains(trip.getMac())) {
                TripDao.getInstance().deleteByMac(trip.getMac());
                trips.remove(trip);
                uploadTrips(trips);
                return;
            }
            Observable<HttpResponse<TripResult>> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadTrip(new UploadTripBody(new TripBody(trip),
                    trip.getGpsData()));

            subscribeWithRetry(o, new HttpCallback(null) {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response.isSuccess()) {
                        TripResult tripResult = (TripResult) response.getData();
                        trip.setTripId(tripResult.getTripId());
                        trip.setUpLoadStatus(true);
                        trip.setMapImg(tripResult.getTripImg());
                        TripDao.getInstance().save(trip);
                        trips.remove(trip);
                        AppLogger.logError("BleDataOperation 行程数据上传成功，继续上传下一个 剩余条数:" + trips.size());
                        uploadTrips(trips);
                    }
                }


                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.logError("BleDataOperation 行程数据上传失败，结束上传 剩余条数:" + trips.size());
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("BleDataOperation 行程数据上传异常:" + e.getMessage());
        }
    }

    /**
     * Sets the start address; with an end position the second lookup is chained, otherwise the
     * trip is saved and uploaded now. isCn is overwritten by the end lookup when it runs.
     */
    private void finishTripWithStartAddress(TravelBean trip, CompositeDisposable disposable, String address, boolean isCn) {
        trip.setStartAddress(address);
        trip.setIsCn(isCn ? "1" : "0");
        if (trip.getEndLatLng() != null) {
            disposable.add(BatteryUtils.geocodeAddress(MyApp.getInstance(), trip.getEndLatLng().latitude, trip.getEndLatLng().longitude, (address2, isCn2) -> finishTripWithEndAddress(trip, disposable, address2, isCn2)));
        } else {
            disposable.clear();
            TripDao.getInstance().save(trip);
            uploadTrip(trip);
        }
    }

    private void finishTripWithEndAddress(TravelBean trip, CompositeDisposable disposable, String address, boolean isCn) {
        trip.setEndAddress(address);
        trip.setIsCn(isCn ? "1" : "0");
        disposable.clear();
        TripDao.getInstance().save(trip);
        uploadTrip(trip);
    }

    private void uploadTripsAsync(List<TravelBean> trips) {
        uploadTrips(trips);
    }

    /**
     * Uploads per-day entries one after another, in the same way as uploadTrips, and deletes and
     * skips entries whose device is no longer stored. Before each upload the entry's JSON data is
     * scanned for voltage and temperature errors, stopping once both are found, and the day status
     * is saved whether or not the upload succeeds.
     */
    public final void uploadHistoryBatch(List<UploadHistory> uploadHistories, String testTime) {
        if (uploadHistories == null || uploadHistories.size() == 0) {
            return;
        }

        try {
            UploadHistory curr = uploadHistories.get(0);

            BatteryInfo info = BatteryRepository.getInstance().query(curr.getMac());
            if (info == null) {
                HistoryRecordStore.getInstance().deleteByMac(curr.getMac());
                uploadHistories.remove(curr);
                uploadHistoryBatch(uploadHistories, testTime);
                return;
            }

            // One-element arrays hold the flags; 1 means an error of that kind was found.
            final int[] errTemp = {0};
            final int[] errVolt = {0};
            String historyData = curr.getData();
            if (!TextUtils.isEmpty(historyData)) {
                Gson gson = new Gson();
                List<HistoryBean> historyBeans = gson.fromJson(historyData, new TypeToken<List<HistoryBean>>() {
                }.getType());
                for (HistoryBean historyBean : historyBeans) {
                    boolean isTypeOne = info.getType() == 1;
                    if (historyBean.isVoltageError(isTypeOne)) {
                        errVolt[0] = 1;
                    }
                    if (historyBean.isTempError()) {
                        errTemp[0] = 1;
                    }

                    if (errTemp[0] == 1 && errVolt[0] == 1) {
                        break;
                    }
                }
            }

            DayStatusStore.getInstance().save(new DayItemStatus(errTemp[0], errVolt[0], curr.getRecordDate(), curr.getMac()));

            HistoryBody body = new HistoryBody(curr.getMac().replaceAll(":", ""), curr.getRecordDateCN(), errVolt[0], errTemp[0], testTime);
            Observable<HttpResponse> o = RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadHistory(new UploadHistoryBody(body, curr.getData()));

            subscribeWithRetry(o, new HttpCallback(null) {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response.isSuccess()) {
                        curr.setUploadStatus(true);
                        HistoryRecordStore.getInstance().update(curr);
                        uploadHistories.remove(curr);
                        AppLogger.logError("BleDataOperation 历史数据上传成功，继续上传下一个 剩余条数:" + uploadHistories.size());
                        uploadHistoryBatch(uploadHistories, testTime);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.logError("BleDataOperation 历史数据上传失败，结束上传 剩余条数:" + uploadHistories.size());
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("BleDataOperation 历史数据上传异常:" + e.getMessage());
        }
    }

    public final void scheduleDelayedQueries() {
        // Old protocol only: image identify 0 is written after 2 s and 1 after 2.5 s on the IO
        // scheduler, and flushPendingRealTime cancels them if still pending.
        if (!isNewProtocol()) {
            disposables.add(Observable.timer(2 * 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(aLong -> sendStateZero(aLong)));
            disposables.add(Observable.timer(2500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(aLong -> sendStateOne(aLong)));
        }
    }

    private void sendStateZero(Long aLong) throws Exception {
        BleManager.getInstance().writeImageIdentify(mac, new byte[]{0});
    }

    private void sendStateOne(Long aLong) throws Exception {
        BleManager.getInstance().writeImageIdentify(mac, new byte[]{1});
    }

    private void sendPayload(byte[] data, Long aLong) throws Exception {
        sendHistory = true;
        BleManager.getInstance().write(mac, data);
    }

    public void subscribeWithRetry(Observable observable, Observer callback) {
        // retry(1) resubscribes once after an error, so each request is tried at most twice, and
        // the callback runs on an IO thread.
        observable.retry(1).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(callback);

    }

    public void onDataReceived(byte[] data) {
        // handleResponse runs on BleExecutor, not on the caller's thread.
        BleExecutor.getInstance().execute(() -> handleResponse(data));
    }

    /**
     * Version code comes from bytes 1 and 0 and image length from bytes 3 and 2, so at least four
     * bytes are needed. An odd code gives flag B and an even one A; the stored and uploaded
     * VersionBean pairs that flag with the version from the D15501 reply, and the image length is
     * not carried into it.
     */
    public void handleFirmwareVersion(byte[] response) {
        if (response != null) {
            AppLogger.logError("------收到固件升级版本数据-------: " + ConvertUtils.bytes2HexString(response));
            FirmwareVersion version = new FirmwareVersion();
            version.setVersionCode(ByteUtils.toInt(response[1], response[0]));
            char flag = (1 & version.getVersionCode()) == 1 ? 'B' : 'A';
            version.setFlag(flag);
            version.setImageLength(ByteUtils.toInt(response[3], response[2]));
            VersionBean versionBean = new VersionBean();
            versionBean.setMac(mac);
            versionBean.setFlag(version.getFlag());
            versionBean.setVersion(this.version);
            versionBean.setpType("batterymonitor6");
            VersionStore.getInstance().saveVersion(versionBean);
            EventBus.getDefault().post(new MsgEvent<>(mac, Events.MSG_BLE_UPGRADE, versionBean));
            uploadVersionAsync(versionBean);
        }
    }
}
