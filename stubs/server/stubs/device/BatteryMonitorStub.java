package stubs.device;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.ConvertUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import app.core.AesCipher;
import base.ConnectMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the BLE battery monitor clipped on the car battery, which can't be had here. It
 * runs under Robolectric's Bluetooth shadows and speaks the protocol that BleConnection and
 * BleDataOperation implement:
 * <ul>
 * <li>it advertises (name BM6, service fff0, manufacturer data 11 FF + one AES block holding its
 * MAC and voltage x100) to every app scan whose filters match, on the main thread, while no app is
 * connected to it;</li>
 * <li>it takes the GATT connections the app opens to its address and offers service fff0 (fff3
 * write, fff4 notify) and the firmware-update service: fee0/fee1 (OtaSender) or, when
 * {@link #newProtocol} is false, the TI OAD service ffc0/ffc1/ffc2 (FileUploader);</li>
 * <li>it answers the commands written on fff3 (ConnectMode's and the D1 55 05/08 ones) with
 * AES-encrypted D155xx notifications on fff4, one 16-byte block each, from its own thread.</li>
 * </ul>
 * Whoever starts it sets the public state, then calls {@link #start()}; Bluetooth must be on
 * (ShadowBluetoothAdapter). Several may run at once, one per address.
 */
public class BatteryMonitorStub {
    public static final String NAME = "BM6";
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID OTA_DATA = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long ADVERTISING_INTERVAL_MS = 500;

    /** Its Bluetooth address, upper case with colons. */
    public final String mac;
    // What it measures, sent in live readings (and the voltage in its advertisement).
    public volatile float voltage = 12.6f;
    public volatile int soc = 80;
    public volatile int temperature = 25;
    /** State in live readings: 0 = normal, 1 = low battery, 2 = charging (engine running). */
    public volatile int status = 0;
    public volatile int rapidAcce;
    public volatile int rapidDece;
    public volatile long liveIntervalMs = 1000;
    /** Answered in D15501 as two bytes: 1.7 is 01 07. */
    public volatile float firmwareVersion = 1.7f;
    /** true: firmware update over fee0/fee1; false: over the TI OAD service ffc0. */
    public volatile boolean newProtocol = true;
    /** TI OAD image header answered on ffc1: version (bit 0 set = image B), length in 4-byte words. */
    public volatile int imageVersion = 1;
    public volatile int imageLength;
    /**
     * The genuine check the app last wrote, kept across connections and told in D15501 (00 passed,
     * 01 not). D15502 answers a CHECK_PASS or CHECK_FAIL write with the flag now held, which the
     * app reads as "go on" only when it is 00. Starts as passed, as on a monitor checked before.
     */
    public volatile boolean checkPassed = true;
    /** Stored points, oldest first, one every 2 minutes. */
    public final List<HistoryPoint> history = new CopyOnWriteArrayList<>();
    /** Pushed when the live stream starts; kept until the app answers with DEFAULT_CMD. */
    public volatile CrankResult crank;
    /** Pushed once, with the live stream's next reading (its first when the stream starts). */
    public volatile ChargeResult charge;

    // What the app wrote.
    /** Battery type code of the last D1 55 08 command (-1: none yet). */
    public volatile int batteryType = -1;
    /** SoC voltage table of the last two-packet battery-type command. */
    public final List<Float> socTable = new CopyOnWriteArrayList<>();
    /** The last firmware image received whole (fee1: its CRC matched; ffc2: all its words came). */
    public volatile byte[] firmware;

    public final Handler main = new Handler(Looper.getMainLooper());
    public ScheduledExecutorService executor;
    public volatile boolean started;
    public volatile GattLink link;
    public ScheduledFuture<?> live;
    // fee1 transfer
    public ByteArrayOutputStream otaImage;
    public ByteArrayOutputStream otaPage;
    public int otaLength;
    public int otaPageSize;
    public int otaPageIndex;
    public boolean otaReceiving;
    // ffc2 transfer
    public ByteArrayOutputStream oadImage;
    public int oadWords;
    public int oadBlock;

    public BatteryMonitorStub(String mac) {
        this.mac = mac.toUpperCase(Locale.ENGLISH);
    }

    /** One stored point; state is the flags' low 3 bits: 010 engine start, 100 engine stop. */
    public static class HistoryPoint {
        public static final int PLAIN = 0;
        public static final int ENGINE_START = 2;
        public static final int ENGINE_STOP = 4;

        public final float volt;
        public final int soc;
        public final int temp;
        public final int state;
        public final int rapidAcce;
        public final int rapidDece;

        public HistoryPoint(float volt, int soc, int temp) {
            this(volt, soc, temp, PLAIN, 0, 0);
        }

        public HistoryPoint(float volt, int soc, int temp, int state, int rapidAcce, int rapidDece) {
            this.volt = volt;
            this.soc = soc;
            this.temp = temp;
            this.state = state;
            this.rapidAcce = rapidAcce;
            this.rapidDece = rapidDece;
        }

        /** VVV PP TT F, and after an engine stop AAAA DDDD. */
        public String hex() {
            int flags = (temp < 0 ? 8 : 0) | (state & 7);
            String hex = String.format(Locale.ENGLISH, "%03X%02X%02X%X", Math.round(volt * 100), soc, Math.abs(temp), flags);
            return state == ENGINE_STOP ? hex + String.format(Locale.ENGLISH, "%04X%04X", rapidAcce, rapidDece) : hex;
        }
    }

    /** The last engine start: status (not FF), voltage, duration, age in 2-minute units, curve. */
    public static class CrankResult {
        public final int status;
        public final float voltage;
        public final int duration;
        public final int age;
        public final List<Float> chart;

        public CrankResult(int status, float voltage, int duration, int age, List<Float> chart) {
            this.status = status;
            this.voltage = voltage;
            this.duration = duration;
            this.age = age;
            this.chart = chart;
        }
    }

    /** The last charging-system test: status, voltage without and with load, ripple (raw). */
    public static class ChargeResult {
        public final int status;
        public final float noLoadVolt;
        public final float loadVolt;
        public final int ripple;

        public ChargeResult(int status, float noLoadVolt, float loadVolt, int ripple) {
            this.status = status;
            this.noLoadVolt = noLoadVolt;
            this.loadVolt = loadVolt;
            this.ripple = ripple;
        }
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** Switches the device on: it advertises and takes connections. */
    public synchronized BatteryMonitorStub start() {
        ShadowBluetoothDevice shadow = shadowOf(device());
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "BM6 " + mac);
            thread.setDaemon(true);
            return thread;
        });
        started = true;
        clearTransfer();
        executor.scheduleWithFixedDelay(() -> main.post(this::advertise), 0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Switches the device off: advertising stops and the app sees its link drop. */
    public synchronized void stop() {
        started = false;
        shadowOf(device()).setGattConnectionInterceptor(null);
        if (executor != null) {
            executor.shutdownNow();
        }
        main.removeCallbacksAndMessages(null);
        GattLink current = link;
        if (current != null) {
            current.drop();
        }
    }

    public boolean isConnected() {
        GattLink current = link;
        return current != null && current.isUp();
    }

    /** The raw advertisement: flags, 16-bit service fff0, manufacturer data, complete name. */
    public byte[] advertisement() {
        byte[] plain = new byte[16];
        System.arraycopy(ConvertUtils.hexString2Bytes(mac.replace(":", "")), 0, plain, 0, 6);
        int volt = Math.round(voltage * 100);
        plain[6] = (byte) (volt >> 8);
        plain[7] = (byte) volt;
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(3 + 4 + 18 + 2 + name.length)
                .put(new byte[]{2, 0x01, 0x06})
                .put(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF})
                .put((byte) 17).put((byte) 0xFF).put(encrypt(plain))
                .put((byte) (1 + name.length)).put((byte) 0x09).put(name)
                .array();
    }

    public ScanResult scanResult() {
        return new ScanResult(device(), ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** One advertisement, seen by every running scan whose filters match (main thread). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (!started || isConnected() || scanner == null) {
            return;
        }
        ScanResult result = scanResult();
        List<ShadowBluetoothLeScanner.ScanParams> scans;
        try {
            scans = new ArrayList<>(shadowOf(scanner).getActiveScans());
        } catch (RuntimeException e) {
            return; // a scan was being started on another thread; the next advertisement reaches it
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
            if (!matches(scan.scanFilters(), result)) {
                continue;
            }
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            } else if (scan.pendingIntent() != null) {
                Intent intent = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(result)))
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                try {
                    scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    // the app cancelled it; nothing to wake
                }
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** The app called connectGatt on this address. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        GattLink newLink = new GattLink(this, gatt, shadow.getGattCallback());
        shadow.setGattCallback(newLink);
        newLink.offer(services());
        link = newLink;
        executor.execute(this::clearTransfer);
        // the link comes up after connectGatt has returned, as it does over the air
        main.post(() -> {
            if (started && BluetoothAdapter.getDefaultAdapter().isEnabled() && !shadow.isClosed()) {
                shadow.notifyConnection(mac);
            }
        });
    }

    private BluetoothGattService[] services() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService data = service(SERVICE, characteristic(WRITE, write), characteristic(NOTIFY, notify));
        BluetoothGattService update = newProtocol
                ? service(OTA_SERVICE, characteristic(OTA_DATA, write | notify | BluetoothGattCharacteristic.PROPERTY_READ))
                : service(OAD_SERVICE, characteristic(OAD_IDENTIFY, write | notify), characteristic(OAD_BLOCK, write));
        return new BluetoothGattService[]{data, update};
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    /** A write the app made (its thread); handled in order on the device's thread. */
    void onWrite(GattLink from, UUID uuid, byte[] value) {
        try {
            executor.execute(() -> {
                if (WRITE.equals(uuid)) {
                    onCommand(from, value);
                } else if (OTA_DATA.equals(uuid)) {
                    onOtaWrite(from, value);
                } else if (OAD_IDENTIFY.equals(uuid)) {
                    onImageIdentify(from, value);
                } else if (OAD_BLOCK.equals(uuid)) {
                    onImageBlock(value);
                }
            });
        } catch (RejectedExecutionException e) {
            // switched off
        }
    }

    void onLinkLost(GattLink lost) {
        try {
            executor.execute(() -> {
                if (lost == link) {
                    stopLive();
                }
            });
        } catch (RejectedExecutionException e) {
            // switched off
        }
    }

    private void onCommand(GattLink from, byte[] value) {
        byte[] plain;
        try {
            plain = AesCipher.decrypt(value);
        } catch (Exception e) {
            return; // not one AES block: not a command
        }
        String hex = ConvertUtils.bytes2HexString(plain);
        if (is(plain, ConnectMode.RESET_CMD)) {
            int major = (int) firmwareVersion;
            int minor = Math.round((firmwareVersion - major) * 10);
            send(from, String.format(Locale.ENGLISH, "D15501%02X%02X%s", major, minor, checkPassed ? "00" : "01"));
        } else if (is(plain, ConnectMode.CHECK_PASS)) {
            checkPassed = true;
            send(from, "D1550200");
        } else if (is(plain, ConnectMode.CHECK_FAIL)) {
            checkPassed = false;
            send(from, "D1550201");
        } else if (is(plain, ConnectMode.REALTIME_CMD)) {
            send(from, "D15507FF");
            pushCrank(from);
            stopLive();
            live = executor.scheduleAtFixedRate(() -> sendReading(from), 0, liveIntervalMs, TimeUnit.MILLISECONDS);
        } else if (is(plain, ConnectMode.DEFAULT_CMD)) {
            crank = null;
        } else if (is(plain, ConnectMode.BATTERY_TYPE_ONE) || is(plain, ConnectMode.BATTERY_TYPE_OTHER) || hex.startsWith("D15508")) {
            onBatteryType(from, plain, hex);
        } else if (hex.startsWith("D15505")) {
            stopLive();
            sendHistory(from, (plain[6] & 0xFF) << 16 | (plain[7] & 0xFF) << 8 | (plain[8] & 0xFF));
        }
    }

    private static boolean is(byte[] plain, byte[] command) {
        return Arrays.equals(plain, Arrays.copyOf(command, plain.length));
    }

    /** D1 55 08 tt [01|02 + voltages x100, 3 hex digits each, ended by 000]. */
    private void onBatteryType(GattLink from, byte[] plain, String hex) {
        int packet = plain[4] & 0xFF;
        if (packet == 1) {
            socTable.clear();
        }
        if (packet == 1 || packet == 2) {
            for (int p = 10; p + 3 <= hex.length(); p += 3) {
                int volt = Integer.parseInt(hex.substring(p, p + 3), 16);
                if (volt == 0) {
                    break;
                }
                socTable.add(volt / 100f);
            }
        }
        batteryType = plain[3] & 0xFF;
        send(from, String.format(Locale.ENGLISH, "D15508%02X", batteryType));
    }

    /** D15505 CCCC, then the newest count points and FFFEFE over as many blocks as they fill. */
    private void sendHistory(GattLink from, int requested) {
        List<HistoryPoint> points = new ArrayList<>(history);
        Collections.reverse(points);
        int count = Math.min(Math.min(requested, points.size()), 0xFFFF);
        send(from, String.format(Locale.ENGLISH, "D15505%04X", count));
        if (count > 0) {
            StringBuilder data = new StringBuilder();
            for (HistoryPoint point : points.subList(0, count)) {
                data.append(point.hex());
            }
            send(from, data.append("FFFEFE").toString());
        }
    }

    private void pushCrank(GattLink from) {
        CrankResult result = crank;
        if (result != null) {
            // the header block starts the record; the curve follows in the next blocks
            send(from, String.format(Locale.ENGLISH, "D15503%02X%04X%04X%04X",
                    result.status, Math.round(result.voltage * 100), result.duration, result.age));
            StringBuilder data = new StringBuilder("FFFFFE");
            for (Float volt : result.chart) {
                data.append(String.format(Locale.ENGLISH, "%03X", Math.round(volt * 100)));
            }
            send(from, data.append("FFFEFE").toString());
        }
    }

    private void sendCharge(GattLink from) {
        ChargeResult result = charge;
        if (result != null) {
            charge = null;
            send(from, String.format(Locale.ENGLISH, "D1550403%02X%04X%04X%04X",
                    result.status, Math.round(result.noLoadVolt * 100), Math.round(result.loadVolt * 100), result.ripple));
        }
    }

    private void sendReading(GattLink from) {
        if (!from.isUp()) {
            stopLive();
            return;
        }
        int temp = temperature;
        send(from, String.format(Locale.ENGLISH, "D15507%02X%02X%02X%02X%04X%04X%04X",
                temp < 0 ? 1 : 0, Math.abs(temp), status, soc, Math.round(voltage * 100), rapidAcce, rapidDece));
        sendCharge(from);
    }

    private void stopLive() {
        if (live != null) {
            live.cancel(false);
            live = null;
        }
    }

    /** Plain hex, zero-padded to whole blocks, each block encrypted alone and notified on fff4. */
    private void send(GattLink to, String plainHex) {
        StringBuilder hex = new StringBuilder(plainHex);
        while (hex.length() % 32 != 0) {
            hex.append('0');
        }
        for (int i = 0; i < hex.length(); i += 32) {
            to.notify(NOTIFY, encrypt(ConvertUtils.hexString2Bytes(hex.substring(i, i + 32))));
        }
    }

    private static byte[] encrypt(byte[] block) {
        try {
            return AesCipher.encrypt(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A monitor begins each connection, and each power-on, with no firmware transfer under way. */
    private void clearTransfer() {
        otaReceiving = false;
        otaImage = null;
        otaPage = null;
        otaPageIndex = 0;
        oadImage = null;
    }

    /**
     * fee1, as OtaSender sends: 01 length(4) page size(2) starts; each page's bytes follow; 02
     * page(2) ends a page; 03 CRC-32(4) ends the image. Answers (read from fee1): code, 00 or 01.
     */
    private void onOtaWrite(GattLink from, byte[] value) {
        if (otaReceiving) {
            otaPage.write(value, 0, value.length);
            otaReceiving = otaPage.size() < Math.min(otaPageSize, otaLength - otaImage.size());
            return;
        }
        ByteBuffer command = ByteBuffer.wrap(value);
        boolean ok = false;
        try {
            if (value[0] == 1) {
                otaLength = command.getInt(1);
                otaPageSize = command.getShort(5) & 0xFFFF;
                otaImage = new ByteArrayOutputStream();
                otaPage = new ByteArrayOutputStream();
                otaPageIndex = 0;
                ok = otaLength > 0 && otaPageSize > 0;
                otaReceiving = ok;
            } else if (value[0] == 2 && otaImage != null) {
                ok = (command.getShort(1) & 0xFFFF) == otaPageIndex
                        && otaPage.size() == Math.min(otaPageSize, otaLength - otaImage.size());
                if (ok) {
                    otaPage.writeTo(otaImage);
                    otaPage.reset();
                    otaPageIndex++;
                    otaReceiving = otaImage.size() < otaLength;
                }
            } else if (value[0] == 3 && otaImage != null) {
                CRC32 crc = new CRC32();
                crc.update(otaImage.toByteArray());
                ok = otaImage.size() == otaLength && (int) crc.getValue() == command.getInt(1);
                if (ok) {
                    firmware = otaImage.toByteArray();
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        from.otaAnswer = new byte[]{value.length > 0 ? value[0] : 0, (byte) (ok ? 0 : 1)};
    }

    /**
     * ffc1: one byte (00 or 01) asks for the running image's header, notified on ffc1; a longer
     * write is the header (version, length in 4-byte words, uid) of the image about to come.
     */
    private void onImageIdentify(GattLink from, byte[] value) {
        if (value.length == 1) {
            from.notify(OAD_IDENTIFY, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) imageVersion).putShort((short) imageLength).array());
        } else if (value.length >= 4) {
            oadWords = (value[2] & 0xFF) | (value[3] & 0xFF) << 8;
            oadImage = new ByteArrayOutputStream();
            oadBlock = 0;
        }
    }

    /** ffc2: block index (little-endian) and 16 bytes, in order. */
    private void onImageBlock(byte[] value) {
        if (oadImage == null || value.length < 3 || ((value[0] & 0xFF) | (value[1] & 0xFF) << 8) != oadBlock) {
            return;
        }
        oadImage.write(value, 2, value.length - 2);
        oadBlock++;
        if (oadWords > 0 && oadImage.size() >= oadWords * 4) {
            firmware = Arrays.copyOf(oadImage.toByteArray(), oadWords * 4);
            oadImage = null;
        }
    }
}
