package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

/** A nearby battery's advertisement: its name and service from the scan record, its payload through AesCipher. */
public class AdvertisementParserTest {

    private static final byte[] RECORD = {
            0x02, 0x01, 0x06,                       // flags (skipped)
            0x03, 0x03, (byte) 0xf0, (byte) 0xff,   // complete 16-bit service list: fff0
            0x04, 0x09, 'B', 'M', '6',              // complete local name
            0x00};

    @Test
    public void nameAndServiceComeFromTheRecord() {
        AdvertisementParser.AdvertisementData data = AdvertisementParser.parseAdvertisement(RECORD);
        assertEquals("BM6", data.getName());
        assertEquals(Arrays.asList(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")), data.serviceUuids);
        // a name the system already knows wins over the record
        assertEquals("Car", AdvertisementParser.getDeviceName("Car", RECORD));
        assertEquals("BM6", AdvertisementParser.getDeviceName(null, RECORD));
        assertNull(AdvertisementParser.getDeviceName(null, null));
    }

    @Test
    public void payloadIsPaddedToABlockAndDecryptsBack() throws Exception {
        byte[] payload = {0x12, 0x34, 0x56};
        byte[] sealed = AesCipher.encrypt(payload);
        assertEquals(16, sealed.length);
        assertFalse(Arrays.equals(Arrays.copyOf(payload, 16), sealed));
        assertArrayEquals(Arrays.copyOf(payload, 16), AesCipher.decrypt(sealed));
    }
}
