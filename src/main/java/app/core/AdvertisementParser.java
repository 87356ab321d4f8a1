/*
 * Walks a raw BLE advertisement record by record and collects the advertised service UUIDs and the
 * complete local name into an AdvertisementData. getDeviceName falls back to this parsing only
 * when the caller has no name. Other record types are skipped.
 */
package app.core;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE广播解析工具
 *
 */
public class AdvertisementParser {
    public static class AdvertisementData {
        public String name;
        public List<UUID> serviceUuids;

        public AdvertisementData(List<UUID> serviceUuids, String name) {
            this.serviceUuids = serviceUuids;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 获取蓝牙设备名
     *
     * @return 当name=null时，从广播中获取
     */
    public static String getDeviceName(String name, byte[] scanRecord) {
        // A supplied name always wins; with no name and no scan record the result is null.
        if (name != null || scanRecord == null) {
            return name;
        }

        AdvertisementData advertisementData = parseAdvertisement(scanRecord);
        name = advertisementData.getName();
        return name;
    }

    /**
     * 解析广播内容数据
     */
    public static AdvertisementData parseAdvertisement(byte[] advertisedData) {
        String name = null;

        List<UUID> serviceUuids = new ArrayList<>();

        if (advertisedData == null) {
            return new AdvertisementData(serviceUuids, null);
        }

        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // Each record is a length byte, which counts the type byte plus the payload, followed by
        // the type byte. The loop ends when two or fewer bytes remain.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // A zero length marks the end of the data; anything after it is padding.
            if (length == 0) break;

            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // Length still counts the type byte, so 1 is left once all UUIDs are read;
                    // length 5 gives two UUIDs (5, 3, 1). Bytes F0 FF read little-endian as
                    // 0xFFF0, which %08x prints unsigned as 0000fff0.
                    while (length >= 2) {
                        serviceUuids.add(
                                UUID.fromString(String.format(
                                        "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        // The 16 bytes arrive least-significant first, so the first long read is
                        // the low half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        serviceUuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;

                case 0x09:
                    // The payload length excludes the type byte already read. A later name record
                    // replaces an earlier one.
                    byte[] nameBytes = new byte[length - 1];
                    buffer.get(nameBytes);
                    try {
                        name = new String(nameBytes, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;

                default: // skip
                    buffer.position(buffer.position() + length - 1);
                    break;
            }
        }

        return new AdvertisementData(serviceUuids, name);
    }
}
