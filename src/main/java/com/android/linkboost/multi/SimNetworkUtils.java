/*
 * Static checks of SIM and network state through ConnectivityManager and TelephonyManager. Several
 * checks answer false instead of throwing when a service call fails or the context is null.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Helpers for SIM card and network status
 */
public class SimNetworkUtils {

    public static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is reached by reflection on the manager's runtime class. If the
            // method is missing or the call is refused, the exception is printed and the result is
            // false.
            Method method = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSimReady(int slotIndex, Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return false;

        // getSimState with a slot index exists only from API 26, so older releases report every
        // slot as not ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int simState = tm.getSimState(slotIndex);
            return simState == TelephonyManager.SIM_STATE_READY;
        } else {
            return false;
        }
    }

    public static boolean hasReadySimWithData(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int simCount = tm.getPhoneCount();
        // Returns at the first ready slot. With slot 0 absent and slot 1 ready, the answer is the
        // device-wide mobile-data setting. With no ready slot the answer is false.
        for (int i = 0; i < simCount; i++) {
            if (isSimReady(i, ctx)) {
                return isMobileDataEnabled(ctx);
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            // A network counts only when it is both available and connected.
            if (activeNetworkInfo.isAvailable()) {
                return activeNetworkInfo.isConnected();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Judge if the current network is cellular network
     * @return True if the current network is cellular network, otherwise false
     */
    public static boolean isOnMobileNetwork(Context context) {
        if (context == null) {
            return false;
        }
        // Uses the legacy type of the active network, so a cellular link that is not the active
        // one answers false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
