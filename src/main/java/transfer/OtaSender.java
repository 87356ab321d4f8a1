package transfer;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import ble.ota.BleConnection;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a firmware image over the new protocol's OTA characteristic fee1 (raw bytes, not
 * encrypted). Each command is answered through a read of fee1, which gives FF00 until the device
 * has its answer:
 * <pre>
 * 01 LLLLLLLL PPPP   start: image length and page size (big-endian)  -> 01 00 ready
 *                    then each page's bytes, in packets of getMtu() bytes
 * 02 NNNN            end of page NNNN (from 0)                        -> 02 00 page written
 * 03 CCCCCCCC        end of image, with its CRC-32                    -> 03 00 image accepted
 * </pre>
 * Any other answer, none within 5 s, or a lost link ends the transfer with onError.
 */
public class OtaSender implements BleConnection.DataCallback {
    public static final int PAGE_SIZE = 4096;
    public static final long REPLY_TIMEOUT_MS = 5000;

    public final BleConnection connection;
    public final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    public volatile boolean cancelled;
    public UploadListener listener;

    public OtaSender(BleConnection connection) {
        this.connection = connection;
    }

    public static OtaSender create(BleConnection connection) {
        return new OtaSender(connection);
    }

    public void start(File file, UploadListener listener) {
        this.listener = listener;
        connection.setDataCallback(this);
        Schedulers.io().scheduleDirect(() -> send(file));
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onData(byte[] data, String address) {
        replies.offer(data);
    }

    private void send(File file) {
        try {
            byte[] image = FileIOUtils.readFile2BytesByStream(file);
            if (image == null || image.length == 0) {
                throw new IOException("no image: " + file);
            }
            int pages = (image.length + PAGE_SIZE - 1) / PAGE_SIZE;
            int mtu = connection.getMtu();
            int packets = 0;
            for (int page = 0; page < pages; page++) {
                int len = Math.min(PAGE_SIZE, image.length - page * PAGE_SIZE);
                packets += (len + mtu - 1) / mtu;
            }

            listener.onPrepare();
            request(ByteBuffer.allocate(7).put((byte) 1).putInt(image.length).putShort((short) PAGE_SIZE).array());
            listener.onStart();

            int sentPackets = 0;
            for (int page = 0; page < pages; page++) {
                checkState();
                int offset = page * PAGE_SIZE;
                int len = Math.min(PAGE_SIZE, image.length - offset);
                if (connection.writeData(Arrays.copyOfRange(image, offset, offset + len), len) != len) {
                    throw new IOException("page " + page + " not sent");
                }
                sentPackets += (len + mtu - 1) / mtu;
                listener.onPacketProgress(sentPackets, packets);
                request(ByteBuffer.allocate(3).put((byte) 2).putShort((short) page).array());
                listener.onImageProgress(page + 1, pages);
            }

            CRC32 crc = new CRC32();
            crc.update(image);
            request(ByteBuffer.allocate(5).put((byte) 3).putInt((int) crc.getValue()).array());
            listener.onComplete();
        } catch (CancellationException e) {
            listener.onCancel();
        } catch (Exception e) {
            if (!connection.isConnected()) {
                listener.onDisconnected();
            }
            listener.onError(e.getMessage());
        } finally {
            connection.stopPolling();
            connection.setDataCallback(null);
        }
    }

    private void checkState() throws IOException {
        if (cancelled) {
            throw new CancellationException();
        }
        if (!connection.isConnected()) {
            throw new IOException("disconnected");
        }
    }

    /**
     * Writes a command and waits for its answer, which must repeat the command code followed by 00.
     */
    private void request(byte[] command) throws Exception {
        checkState();
        replies.clear();
        if (!connection.writeUpgradeData(command, true)) {
            throw new IOException("write refused");
        }
        byte[] reply = replies.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (reply == null) {
            throw new IOException("no answer to " + ConvertUtils.bytes2HexString(command));
        }
        if (reply.length < 2 || reply[0] != command[0] || reply[1] != 0) {
            throw new IOException("refused: " + ConvertUtils.bytes2HexString(reply));
        }
    }
}
