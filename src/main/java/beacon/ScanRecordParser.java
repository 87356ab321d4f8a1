package beacon;

import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AesCipher;
import app.trip.BatteryRepository;

/**
 * Reads what a battery monitor advertises: manufacturer data (AD type FF) of 16 bytes, one AES
 * block whose plaintext holds the device MAC (bytes 0-5) and its voltage x100 (bytes 6-7,
 * big-endian). Keeps the latest reading of each battery, by MAC in upper case; while a battery is
 * connected its live readings (collect) take the place of the advertised voltage.
 */
public class ScanRecordParser {
    public volatile static ScanRecordParser instance;
    public final Map<String, RealTimeBean> readings = new ConcurrentHashMap<>();
    public final Set<String> connectedMacs = ConcurrentHashMap.newKeySet();

    public static ScanRecordParser getInstance() {
        if (instance == null) {
            synchronized (ScanRecordParser.class) {
                if (instance == null) {
                    instance = new ScanRecordParser();
                }
            }
        }
        return instance;
    }

    /**
     * Walks the AD structures of a raw scan record. Returns true when one is the manufacturer data
     * of one of the user's batteries and its reading was taken.
     */
    public boolean parse(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && len == 17) {
                try {
                    String hex = ConvertUtils.bytes2HexString(AesCipher.decrypt(Arrays.copyOfRange(scanRecord, i + 2, i + 18)));
                    StringBuilder mac = new StringBuilder(hex.substring(0, 2));
                    for (int p = 2; p < 12; p += 2) {
                        mac.append(':').append(hex, p, p + 2);
                    }
                    if (BatteryRepository.getInstance().contains(mac.toString())) {
                        save(mac.toString(), hex);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            i += 1 + len;
        }
        return false;
    }

    /**
     * Takes the decrypted manufacturer data (hex) of the device with this address; it counts only
     * when its first 6 bytes are that address.
     */
    public void parseDecrypted(String mac, String decryptedHex) {
        if (mac != null && decryptedHex != null && decryptedHex.length() >= 16
                && decryptedHex.substring(0, 12).equalsIgnoreCase(mac.replaceAll(":", ""))) {
            save(mac, decryptedHex);
        }
    }

    /**
     * A live reading of a connected battery; connected are the MACs connected now.
     */
    public void collect(String mac, RealTimeBean realTimeBean, Set<String> connected) {
        connectedMacs.clear();
        for (String m : connected) {
            connectedMacs.add(m.toUpperCase(Locale.ENGLISH));
        }
        readings.put(mac.toUpperCase(Locale.ENGLISH), realTimeBean);
    }

    private void save(String mac, String hex) {
        String key = mac.toUpperCase(Locale.ENGLISH);
        if (connectedMacs.contains(key)) {
            return;
        }
        RealTimeBean bean = new RealTimeBean();
        bean.mac = mac;
        bean.volt = Integer.parseInt(hex.substring(12, 16), 16) / 100f;
        bean.testTime = 1000 * (System.currentTimeMillis() / 1000);
        readings.put(key, bean);
    }
}
