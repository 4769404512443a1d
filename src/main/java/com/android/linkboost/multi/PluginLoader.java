package com.android.linkboost.multi;

import android.content.Context;
import android.text.TextUtils;

import com.android.linkboost.multi.log.MpAccLog;

/**
 * Loads the app's DynamicSoPlugin in a service process, where only its class name arrives.
 */
public class PluginLoader {

    /**
     * An empty name does nothing; a plugin that cannot be created or loaded is only logged.
     */
    public static void loadDynamicSoPlugin(Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            // Needs a no-argument constructor. The class is initialized on load, and loadLibrary
            // runs only after construction succeeds.
            DynamicSoPlugin plugin = (DynamicSoPlugin) Class.forName(className, true,
                    context.getClassLoader()).getDeclaredConstructor().newInstance();
            plugin.loadLibrary();
        } catch (Throwable e) {
            MpAccLog.e("PluginLoader", "loadDynamicSoPlugin " + className + ": " + e);
        }
    }
}
