/*
 * A static logging facade used across the component. Each of d, e, w and i writes to logcat under
 * the "[MPACC]" tag prefix while logEnable is set, then hands the same tag and message to
 * onLogInfoUpdate. That method passes non-empty messages to the plugin's LogPlugin, when one is
 * installed, and then to the single registered LogInfoCallback. initLogService gives native code a
 * sink that follows the same path under the GoLog tag, together with the current logLevel.
 */
package com.android.linkboost.multi.log;

import android.text.TextUtils;
import android.util.Log;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.CrashReportPlugin;
import com.android.linkboost.multi.LogInfoCallback;
import com.android.linkboost.multi.LogPlugin;
import com.android.linkboost.multi.MultipathNativeInterface;
import com.android.linkboost.multi.register.MpAccRegister;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MpAccLog {
    private static final String TAG = "[MPACC]";
    private static final String GO_LOG = "GoLog";

    /**
     * Levels run from 0 to 6 and are used only to bound and default setLogLevel.
     */
    private static final int PANIC = 0;
    private static final int FATAL = 1;
    private static final int ERROR = 2;
    private static final int WARN = 3;
    private static final int INFO = 4;
    private static final int DEBUG = 5;
    private static final int TRACE = 6;

    /**
     * 是否打印日志
     */
    public static boolean logEnable = true;

    /**
     * The default of 4 is INFO; initLogService passes whatever value is stored when its task runs.
     */
    public static int logLevel = 4;
    private static LogInfoCallback logInfoCallback;

    /**
     * Lets initLogService register the native sink without blocking its caller.
     */
    private static final Executor executors = Executors.newCachedThreadPool();

    public static void d(String tag, String msg) {
        if (MpAccLog.logEnable) {
            Log.d(TAG + tag, msg);
        }

        onLogInfoUpdate(tag, msg);
    }

    public static void e(String tag, String msg) {
        // Only e drops a null message here; the other methods pass it on, and onLogInfoUpdate's
        // empty check then stops it being forwarded.
        if (msg == null) {
            return;
        }
        if (MpAccLog.logEnable) {
            Log.e(TAG + tag, msg);
        }

        onLogInfoUpdate(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (MpAccLog.logEnable) {
            Log.w(TAG + tag, msg);
        }

        onLogInfoUpdate(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (MpAccLog.logEnable) {
            Log.i(TAG + tag, msg);
        }

        onLogInfoUpdate(tag, msg);
    }

    public static void setLogEnable(boolean isLog) {
        logEnable = isLog;
    }

    public static void setLogLevel(int level) {
        // Out-of-range values fall back rather than being rejected: setLogLevel(9) and
        // setLogLevel(-1) both store 4, while 6 is stored as given.
        if (level < PANIC || level > TRACE) {
            level = INFO;
        }
        MpAccLog.logLevel = level;
    }

    public static void setLogInfoCallback(LogInfoCallback callback) {
        logInfoCallback = callback;
    }

    public static void initCrashReport() {
        CrashReportPlugin crashReportPlugin = AccPluginManager.getInstance().getCrashReportPlugin();
        if(crashReportPlugin != null){
            // The crash reporter gets MpAccRegister.uuid as it stands at call time, so activation
            // should have set it first.
            crashReportPlugin.initCrashReport(MpAccRegister.uuid,"2.5.3");
        }
    }

    public static void initLogService() {
        // logLevel is read when this task runs, so a setLogLevel call made before initLogService
        // decides the native level.
        executors.execute(() -> {
            MultipathNativeInterface.setLogService(log -> {
                if (MpAccLog.logEnable) {
                    Log.i(TAG + GO_LOG, log);
                }
                onLogInfoUpdate(GO_LOG, log);
            }, logLevel);
        });
    }

    public static void onLogInfoUpdate(String tag, String msg) {
        // Null and empty messages reach neither the plugin nor the callback.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        LogPlugin logPlugin = AccPluginManager.getInstance().getLogPlugin();
        if(logPlugin != null){
            logPlugin.writeLog(tag,msg);
        }

        // Read once per call, so a callback cleared meanwhile is not read again as null.
        LogInfoCallback callback = logInfoCallback;
        if (callback == null) return;
        callback.onLogInfoUpdate(tag, msg);
    }
}
