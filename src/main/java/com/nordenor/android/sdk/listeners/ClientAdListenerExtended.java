package com.nordenor.android.sdk.listeners;

/**
 * Interface for implementing in application for getting notifications on the ads loaded
 */

public interface ClientAdListenerExtended extends ClientAdListener {
    /**
     * Called with a text message describing the current state, for logging.
     */
    void onLogState(String text);

    /**
     *
     * @param text in console of debugging for JS errors, when fires uncaught exception
     */
    void onPrintJSErrorMessage(String text);
}
