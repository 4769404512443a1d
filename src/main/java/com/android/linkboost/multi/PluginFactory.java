package com.android.linkboost.multi;

import android.content.Context;

import com.android.linkboost.multi.log.MpAccLog;

/**
 * Creates the app's network plugins by class name through their (Context) constructor.
 */
public class PluginFactory {

    /**
     * Returns null when the class is missing, is no MpNetworkPlugin or cannot be built.
     */
    public static MpNetworkPlugin createMpNetworkPlugin(String className, Context context) {
        try {
            // The class is initialized on load and needs a public constructor taking a Context. A
            // class of the wrong type fails at the cast and returns null.
            return (MpNetworkPlugin) Class.forName(className, true, context.getClassLoader())
                    .getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            MpAccLog.e("PluginFactory", "createMpNetworkPlugin " + className + ": " + e);
            return null;
        }
    }
}
