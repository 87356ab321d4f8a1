/*
 * Runs a firmware upload on RxJava's io scheduler. It reads the file, turning a .hex name into a
 * contiguous binary image, and sends bytes 4 to 11 as the identify command. It then writes the
 * image in 18-byte packets: a 2-byte index followed by 16 data bytes. Refused writes are retried.
 * Progress, failure and completion go to the UploadMode given to setMode, so setMode must come
 * before upload. A cancel is only seen between blocks, and it ends the run with no callback.
 */
package upload;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.AppLogger;
import ble.ota.BleConnection;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a firmware image over the old protocol's TI OAD service: the image header (version,
 * length, uid: bytes 4-11 of the image) to ffc1 as the image identify, then the image in 16-byte
 * blocks to ffc2, each prefixed with its block index (little-endian). An Intel HEX file (.hex) is
 * turned into the binary image first, gaps filled with FF.
 */
public class FileUploader {
    /**
     * Data bytes per block, not counting the 2-byte index.
     */
    public static final int BLOCK_SIZE = 16;
    /**
     * A block gets up to 51 write attempts, with 50 pauses of 20 ms, before it fails.
     */
    public static final int MAX_REFUSALS = 50;

    public final BleConnection connection;
    public UploadMode mode;
    /**
     * Volatile so that a cancel from the caller's thread is seen by the loop on the io thread.
     */
    public volatile boolean cancelled;

    /**
     * Every callback is made on the io thread, not on the thread that called upload.
     */
    public interface UploadMode {
        void onProgress(float percent);

        void onFailed();

        void onFinished();
    }

    public FileUploader(BleConnection connection) {
        this.connection = connection;
    }

    public static FileUploader create(BleConnection connection) {
        return new FileUploader(connection);
    }

    public FileUploader setMode(UploadMode mode) {
        this.mode = mode;
        return this;
    }

    public void upload(File file) {
        Schedulers.io().scheduleDirect(() -> send(file));
    }

    public void cancel() {
        cancelled = true;
    }

    private void send(File file) {
        try {
            // Locale.ENGLISH keeps the lowercase match stable under any default locale, so ".HEX"
            // is also parsed as Intel HEX.
            byte[] image = file.getName().toLowerCase(Locale.ENGLISH).endsWith(".hex") ? readHex(file) : FileIOUtils.readFile2BytesByStream(file);
            // At least 12 bytes are needed for the identify slice; a HEX file without data records
            // gives an empty image and fails here.
            if (image == null || image.length < 12) {
                throw new IOException("no image: " + file);
            }
            if (!connection.sendOtaCommand(Arrays.copyOfRange(image, 4, 12))) {
                throw new IOException("image identify refused");
            }
            // Rounds up: a 100-byte image needs 7 blocks, and the last holds 4 bytes.
            int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
            for (int i = 0; i < blocks; i++) {
                if (cancelled) {
                    return;
                }
                byte[] block = new byte[2 + BLOCK_SIZE];
                // The FF fill pads the last short block after its data.
                Arrays.fill(block, (byte) 0xFF);
                // The index goes low byte first. Block 300 (0x012C) is sent as 2C 01, and indices
                // past 65535 wrap.
                block[0] = (byte) i;
                block[1] = (byte) (i >> 8);
                int len = Math.min(BLOCK_SIZE, image.length - i * BLOCK_SIZE);
                System.arraycopy(image, i * BLOCK_SIZE, block, 2, len);
                writeBlock(block);
                // Reported after each block; block index 2 of 7 gives 3 * 100 / 7 ≈ 42.86.
                mode.onProgress((i + 1) * 100f / blocks);
            }
            mode.onFinished();
        } catch (Exception e) {
            // Any failure, such as a bad HEX record, a refused identify or an interrupted sleep,
            // ends up here.
            AppLogger.logError("OAD failed: " + e.getMessage());
            mode.onFailed();
        }
    }

    /**
     * A refused write (the previous one still in flight) is tried again 20 ms later.
     */
    private void writeBlock(byte[] block) throws Exception {
        for (int refusals = 0; !connection.sendOtaWriteCommand(block); refusals++) {
            // The count is checked only after a refusal, so an accepted write never throws.
            if (refusals == MAX_REFUSALS || !connection.isConnected()) {
                // The index is rebuilt from its two little-endian bytes.
                throw new IOException("block " + ((block[0] & 0xFF) | (block[1] & 0xFF) << 8) + " not sent");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Intel HEX: data (00), end (01), extended segment (02) and linear (04) address records; each
     * record's checksum is checked.
     */
    public static byte[] readHex(File file) throws IOException {
        List<String> lines = FileIOUtils.readFile2List(file);
        if (lines == null) {
            throw new IOException("cannot read " + file);
        }
        // Parallel lists with one entry per data record: its absolute address and its bytes.
        List<Long> starts = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        // The upper address set by the last 02 or 04 record, added to each data record's 16-bit
        // offset.
        long base = 0;
        long min = Long.MAX_VALUE;
        // min is the lowest data address and max is one past the highest data byte, so the image
        // spans max - min bytes.
        long max = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (!line.startsWith(":")) {
                throw new IOException("not a HEX record: " + line);
            }
            byte[] rec = ConvertUtils.hexString2Bytes(line.substring(1));
            // Every byte of a record, including its checksum, must add up to 0 modulo 256.
            int sum = 0;
            for (byte b : rec) {
                sum += b & 0xFF;
            }
            // An empty record gets -1, so the length check below fails it (0 != 4).
            int count = rec.length > 0 ? rec[0] & 0xFF : -1;
            // Five bytes besides the data: count, two address bytes, type and checksum.
            if (rec.length != count + 5 || (sum & 0xFF) != 0) {
                throw new IOException("bad HEX record: " + line);
            }
            int type = rec[3] & 0xFF;
            if (type == 0) {
                // For example, base 0x10000 and offset 0x0100 give address 0x10100.
                long address = base + (((rec[1] & 0xFF) << 8) | (rec[2] & 0xFF));
                starts.add(address);
                datas.add(Arrays.copyOfRange(rec, 4, 4 + count));
                min = Math.min(min, address);
                max = Math.max(max, address + count);
            } else if (type == 1) {
                // End-of-file record; any lines after it are ignored.
                break;
            } else if (type == 2) {
                // Segment address is the value times 16, so 0x1000 gives base 0x10000. Other
                // record types, such as 03 and 05, fall through unused.
                base = (long) (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) << 4;
            } else if (type == 4) {
                base = (long) (((rec[4] & 0xFF) << 8) | (rec[5] & 0xFF)) << 16;
            }
        }
        if (datas.isEmpty()) {
            return new byte[0];
        }
        // Image index 0 is the lowest data address. Gaps stay FF, and when records overlap the
        // later one wins.
        byte[] image = new byte[(int) (max - min)];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < datas.size(); i++) {
            byte[] data = datas.get(i);
            System.arraycopy(data, 0, image, (int) (starts.get(i) - min), data.length);
        }
        return image;
    }
}
