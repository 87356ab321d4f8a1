package base;

/**
 * Command bytes written to the battery monitor (plaintext, before AesCipher pads and encrypts them
 * to one 16-byte block) and the web addresses the help screens open.
 *
 * The commands belong to the D1 55 xx family whose replies BleDataOperation parses: the reply to
 * command D1 55 nn starts with D155nn.
 */
public class ConnectMode {

    /** Start of the handshake after connecting; the device answers D15501 VV vv CC (firmware version, check state). */
    public static final byte[] RESET_CMD = {(byte) 0xD1, 0x55, 0x01};

    /** Result of the genuine-device check; the device answers D15502 00 after a pass and D15502 01 after a fail. */
    public static final byte[] CHECK_PASS = {(byte) 0xD1, 0x55, 0x02, 0x00};
    public static final byte[] CHECK_FAIL = {(byte) 0xD1, 0x55, 0x02, 0x01};

    /** Startup (crank) record taken or none pending: the device goes back to its default state. */
    public static final byte[] DEFAULT_CMD = {(byte) 0xD1, 0x55, 0x03, 0x00};

    /** Starts the real-time stream; the device answers D15507FF, then sends D15507 readings. */
    public static final byte[] REALTIME_CMD = {(byte) 0xD1, 0x55, 0x07};

    /** Battery type for firmware below 1.7 (type 1 / any other type); the device answers D15508. */
    public static final byte[] BATTERY_TYPE_ONE = {(byte) 0xD1, 0x55, 0x08, 0x01};
    public static final byte[] BATTERY_TYPE_OTHER = {(byte) 0xD1, 0x55, 0x08, 0x05};

    /** Base of the help pages; the page path comes from the strings. */
    public static final String baseUrl = "https://doc.vendor.example/bm200/";

    /** The maker's web site, opened from About. */
    public static final String WEB_URL = "https://www.vendor.example/";
}
