/*
 * Plugin contract for loading a native library and initializing it with a success or failure
 * listener.
 */
package com.android.linkboost.multi;

public interface DynamicSoPlugin {
    void loadLibrary();

    void init(LoadListener listener);

    interface LoadListener {
        void success();

        void failure(String message);
    }
}
