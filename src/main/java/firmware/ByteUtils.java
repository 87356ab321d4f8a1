package firmware;

public class ByteUtils {

    /**
     * Unsigned 16-bit value of two bytes, high byte first: toInt(b[1], b[0]) reads b as little-endian.
     */
    public static int toInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
