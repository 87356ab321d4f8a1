package base;

/**
 * The screen a presenter reports to. HttpCallback tells it when a request starts and ends; the
 * screens' base classes show and hide their loading there.
 */
public interface RequestCallback {

    /**
     * A request that shows loading has been subscribed.
     */
    default void onRequestStart() {
    }

    /**
     * A request has ended, with a response or an error. Fragments end their loading in hideDialog.
     */
    default void onRequestFinished() {
        hideDialog();
    }

    default void hideDialog() {
    }
}
