/*
 * Supplies the shared log tag that BleConnection passes to AppLogger.
 */
package ble.ota;

public interface BleTag {
    String TAG = initTag();

    static String initTag() {
        return "b";
    }
}
