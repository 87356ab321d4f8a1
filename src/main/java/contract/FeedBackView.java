package contract;

import base.RequestCallback;

/**
 * The feedback screen.
 */
public interface FeedBackView extends RequestCallback {
    /**
     * buildId names the report on the server; the screen hands it on to the log upload.
     */
    void onSubmitResult(boolean success, String buildId);
}
