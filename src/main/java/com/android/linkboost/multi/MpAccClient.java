/*
 * Public entry point for acceleration and measurement. A lazily created singleton wraps one
 * MpAccService built from the application context and forwards each call to it. Static methods set
 * process-wide MpAccService options and can run before getInstance; instance methods act on the
 * shared service. Start, stop, measure and callback-registration calls turn any exception into an
 * MpAccSDKException carrying only the original message. The two update methods, activateDevice and
 * setEventInfo pass results and exceptions through unchanged.
 */
package com.android.linkboost.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.android.linkboost.multi.exception.MpAccSDKException;

public class MpAccClient {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MpAccClient mpAccClient;

    private final MpAccService mpAccService;

    /**
     * The first context passed wins. The constructor keeps only its application context, so
     * passing an Activity does not hold on to that Activity.
     */
    public static MpAccClient getInstance(Context context) {
        if (mpAccClient == null) {
            synchronized (MpAccClient.class) {
                if (mpAccClient == null) {
                    mpAccClient = new MpAccClient(context);
                }
            }
        }
        return mpAccClient;
    }

    private MpAccClient(Context context) {
        this.mpAccService = new MpAccService(context.getApplicationContext());
    }

    /**
     * Both methods return a constant string; neither reads anything at run time.
     */
    public static String getSdkVersion() {
        return "2.5.3";
    }

    public static String getSoVersion() {
        return "2.5.3";
    }

    /**
     * Static counterpart to activateDevice: stores channel and name on MpAccService without
     * needing an instance.
     */
    public static void setDataKey(String channel, String name) {
        MpAccService.setRegisterParams(channel, name);
    }

    public static void setConnectTimeout(long connectTimeout) {
        MpAccService.setConnectTimeout(connectTimeout);
    }

    public static void setLogInfoCallback(LogInfoCallback callback) {
        MpAccService.setLogInfoCallback(callback);
    }

    public static void setLogLevel(int level, boolean enable) {
        MpAccService.setLogOptions(level, enable);
    }

    /**
     * Returns null if VPN consent is already granted. Otherwise the caller must start the returned
     * Intent so the user can give consent.
     */
    public static Intent prepare(Activity activity) {
        return VpnService.prepare(activity);
    }

    /**
     * Returns the service's result directly; exceptions are not wrapped here.
     */
    public boolean updateUDPDirect(boolean enable, int accLinks) {
        return this.mpAccService.updateUDPDirect(enable, accLinks);
    }

    public boolean updateTCPDirect(boolean enable, int accLinks) {
        return this.mpAccService.updateTCPDirect(enable, accLinks);
    }

    public void activateDevice(String channel, String name) {
        this.mpAccService.register(channel, name);
    }

    public void setEventInfo(int id, String extra) {
        this.mpAccService.report(id, extra);
    }

    /**
     * Prints the stack trace, then rethrows only the message as MpAccSDKException. The caller does
     * not get the original exception type or stack.
     */
    public void startAcc(AccConfig accConfig) throws MpAccSDKException {
        try {
            this.mpAccService.startAcc(accConfig);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public boolean stopAcc() throws MpAccSDKException {
        try {
            return this.mpAccService.stopAcc();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void startMeasure(MeasureConfig measureConfig) throws MpAccSDKException {
        try {
            this.mpAccService.startMeasure(measureConfig);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void stopMeasure() throws MpAccSDKException {
        try {
            this.mpAccService.stopMeasure();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void registerAccCallback(AccCallback accCallback) throws MpAccSDKException {
        try {
            this.mpAccService.addAccCallback(accCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void unregisterAccCallback(AccCallback accCallback) throws MpAccSDKException {
        try {
            this.mpAccService.removeAccCallback(accCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void registerMeasureCallback(MeasureCallback measureCallback) throws MpAccSDKException {
        try {
            this.mpAccService.addMeasureCallback(measureCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }

    public void unregisterMeasureCallback(MeasureCallback measureCallback)
            throws MpAccSDKException {
        try {
            this.mpAccService.removeMeasureCallback(measureCallback);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MpAccSDKException(e.getMessage());
        }
    }
}
