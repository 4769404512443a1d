package com.android.linkboost.multi.exception;

/**
 * Thrown by MpAccClient's calls; carries only the message of the failure it wraps.
 */
public class MpAccSDKException extends Exception {
    /**
     * Only the message is kept, and no cause is attached.
     */
    public MpAccSDKException(String message) {
        super(message);
    }
}
