package com.android.linkboost.multi;

/**
 * Events recorded in the summary's event list beside the error codes (-31 to -1, 100 to 110),
 * event 99 and the stop events (1000 plus the type), so they take numbers none of those use.
 */
public enum NetworkEvent {
    /**
     * Each value must stay unique among all event codes, because the summary stores only the
     * number.
     */
    EVENT_NETWORK_CHANGED(200),

    EVENT_GET_CACHE_FILE_EXCEPTION(201),

    EVENT_BIND_NETWORK_EXCEPTION(202),

    EVENT_REQUEST_NETWORK_EXCEPTION(203);

    private final int value;

    NetworkEvent(final int newValue) {
        value = newValue;
    }

    public int getValue() { return value; }
}
