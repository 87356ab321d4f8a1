package transfer;

/**
 * Progress of a firmware transfer on the new protocol (OtaSender). Screens override the steps they
 * show. Some steps have a second, older name (onReset, onWriting, onProgress, onFinished); the
 * newer name hands on to it, so a screen that overrides the older one still sees the step.
 */
public interface UploadListener {

    /** Before the first byte goes out: progress back to 0. */
    default void onPrepare() {
        onReset();
    }

    default void onReset() {
    }

    default void onConnected() {
    }

    default void onStart() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onStop() {
    }

    default void onRetry() {
    }

    /** Packets (single writes) sent so far. */
    default void onPacketProgress(int writtenPackets, int maxPackets) {
        onWriting(writtenPackets, maxPackets);
    }

    default void onWriting(int writtenPackets, int maxPackets) {
    }

    /** Pages the device has confirmed so far. */
    default void onImageProgress(int writtenPages, int maxPages) {
        onProgress(writtenPages, maxPages);
    }

    default void onProgress(int writtenPages, int maxPages) {
    }

    default void onComplete() {
        onFinished();
    }

    default void onFinished() {
    }

    default void onDisconnected() {
    }

    default void onError(String msg) {
    }

    default void onCancel() {
    }
}
