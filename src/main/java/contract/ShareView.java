package contract;

import base.RequestCallback;

/**
 * The month export screen: it hears only of the request's start and end.
 */
public interface ShareView extends RequestCallback {
}
