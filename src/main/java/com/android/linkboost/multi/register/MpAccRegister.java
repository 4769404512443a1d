/*
 * Keeps process-wide registration state in static fields and runs device activation and
 * registration. activateDevice sets dataKey and uuid, which initSlaConfig and register then send.
 * register checks connectivity, refreshes the cached SLA config and clears expired cache files. It
 * can take the server address and SOCKS port from a proxy plugin, then calls native registerDevice
 * with a JSON TrtcConfig and parses the AccessPoint reply. When that reply fails with a ping or
 * timeout code off mobile data, it retries once over cellular. On success it stores the expiry
 * time, public addresses and port, detect addresses and token, and every outcome is returned as an
 * int code with SUCCESS being 0.
 */
package com.android.linkboost.multi.register;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.AccProxyPlugin;
import com.android.linkboost.multi.AccessPoint;
import com.android.linkboost.multi.CallbackBroadcaster;
import com.android.linkboost.multi.DeviceInfo;
import com.android.linkboost.multi.EncryptedFileUtil;
import com.android.linkboost.multi.GetConfigRequest;
import com.android.linkboost.multi.HarmonyUtils;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.MpAccPreferences;
import com.android.linkboost.multi.MpAccState;
import com.android.linkboost.multi.MultipathNativeInterface;
import com.android.linkboost.multi.NetworkMonitor;
import com.android.linkboost.multi.SimNetworkUtils;
import com.android.linkboost.multi.TrtcConfig;
import com.android.linkboost.multi.log.MpAccLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MpAccRegister {

    public static int env = 0;

    /**
     * MeasureService overwrites this from its start intent, where the missing-extra default is 0.
     */
    public static int serverMode = 1;

    public static String dataKey = "";

    // 不同的设备唯一标识符
    public static String uuid = "";

    //是否拉起前台通知
    public static int startForeground = 1;

    /**
     * Holds either one host or, with multiple operators, a comma-separated list of host:weight
     * pairs.
     */
    public static String publicIp = "";

    /**
     * Set from the last public address that has a port.
     */
    public static int port = -1;

    public static boolean harmonyFlag;

    public static int socksPort = -1;

    public static String token = "";

    public static HashMap<Integer, String> ipMap = new HashMap<>();

    /**
     * Cleared and refilled by each applyDetectAddrs call, so it holds only the hosts of the latest
     * registration.
     */
    public static ArrayList<String> detectIps = new ArrayList<>();

    /**
     * Passed as the timeout argument to every native call in this class.
     */
    public static long timeout = 10L;

    // 成功的错误码
    public static int SUCCESS = 0;

    public final static Gson gson = new Gson();

    /**
     * register and activateDevice share the class lock, so activation and registration never
     * interleave.
     */
    public synchronized static int register(Context context, int accMode) {
        try {
            boolean networkConnected = SimNetworkUtils.isNetworkConnected(context);
            if (!networkConnected) {
                return MpAccErrorCode.NO_CONNECTED_NETWORK_CARD.getValue();
            }

            // initSlaConfig fails only when the server marks the device unsupported; its other
            // errors still count as success.
            int initSlaConfigNotSuc = initSlaConfig(dataKey, accMode);
            if (initSlaConfigNotSuc != MpAccRegister.SUCCESS) {
                return initSlaConfigNotSuc;
            }

            if (System.currentTimeMillis() / 1000 > MpAccPreferences.getActivateTime()) {
                MpAccLog.i("MpAccRegister", "register:ipLib timeout,delete all cache file");
                EncryptedFileUtil.deleteCacheFile(context, "IPLib.txt");
                EncryptedFileUtil.deleteCacheFile(context, "MpAccFile.txt");
            }

            String serverIp = "";
            // 获取到MpAcc的Plugin对象
            AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
            // Without a plugin, serverIp stays empty and socksPort keeps its earlier value.
            if (accProxyPlugin != null) {
                // 查询服务器地址
                serverIp = accProxyPlugin.getServerIp();
               socksPort = accProxyPlugin.getSocksPort();
                // 检测服务器地址或者端口是否合法
                if (TextUtils.isEmpty(serverIp) || socksPort == -1) {
                    return MpAccErrorCode.INAVLID_ACC_PROXY_PLUGIN.getValue();
                }
            }

            TrtcConfig trtcConfig = new TrtcConfig();
            trtcConfig.setUuid(uuid);
            trtcConfig.setDataKey(dataKey);
            trtcConfig.setTrtcIp(serverIp);
            String accessPointJson = MultipathNativeInterface.registerDevice(context, gson.toJson(trtcConfig), timeout);
            if (TextUtils.isEmpty(accessPointJson)) {
                MpAccLog.e("MpAccRegister", "accessPoint json is empty");
                return MpAccErrorCode.ACC_AUTHENTICATION_FAILED.getValue();
            }
            AccessPoint accessPoint = gson.fromJson(accessPointJson, AccessPoint.class);
            MpAccLog.i("MpAccRegister", "register:" + accessPoint);
            boolean onMobileNetwork = SimNetworkUtils.isOnMobileNetwork(context);
            // A retry happens only when the device is off mobile data and the first reply carries
            // the UDP ping failure or authentication timeout code.
            if (!onMobileNetwork && (accessPoint.getCode() == MpAccErrorCode.ACCESS_POINT_UDPING_FAILED.getValue()
                    || accessPoint.getCode() == MpAccErrorCode.ACC_AUTHENTICATION_TIMEOUT.getValue())) {
                MpAccLog.w("MpAccRegister", "Network abnormality, re-register");
                // A null result means no cellular network was obtained, and the first reply's code
                // is returned.
                if (NetworkMonitor.getInstance(context).syncRequestNetwork(NetworkCapabilities.TRANSPORT_CELLULAR) == null) {
                    return accessPoint.getCode();
                }

                // Binds the second registerDevice call to the requested network; the finally block
                // clears this on every exit path.
                MultipathNativeInterface.setAndroidNetwork(0);

                accessPointJson = MultipathNativeInterface.registerDevice(context, gson.toJson(trtcConfig), timeout);
                if (TextUtils.isEmpty(accessPointJson)) {
                    MpAccLog.e("MpAccRegister", "accessPoint json is empty");
                    return MpAccErrorCode.ACC_AUTHENTICATION_FAILED.getValue();
                }
                accessPoint = gson.fromJson(accessPointJson, AccessPoint.class);
                MpAccLog.i("MpAccRegister", "register:" + accessPoint);
            }

            // When the device is not registered, the server's own code is returned and none of the
            // stored state below changes.
            if (!accessPoint.isRegistered()) {
                MpAccLog.e("MpAccRegister", "accessPoint is not registered");
                return accessPoint.getCode();
            }
            // Saving the expiry time lets the next register spot a stale IP library at the time
            // check above.
            MpAccPreferences.setActivateTime(accessPoint.getIpLibraryExpireTime());
            // 处理多运营商策略
            applyOperatorIps(accessPoint);

            // 处理DetectAddr
            applyDetectAddrs(accessPoint);

            token = accessPoint.getToken();
            return MpAccRegister.SUCCESS;
        } catch (Exception e) {
            // Exception messages are mapped to codes. An empty message gives the generic exception
            // code, "context deadline exceeded" gives the timeout code, "sdk register failed"
            // gives the account error code, and anything else gives the generic code.
            String message = e.getMessage();
            if (TextUtils.isEmpty(message)) {
                return MpAccErrorCode.ACC_AUTHENTICATION_EXCEPTION.getValue();
            }
            MpAccLog.e("MpAccRegister", "register:" + message);
            if (message.contains("context deadline exceeded")) {
                return MpAccErrorCode.ACC_AUTHENTICATION_TIMEOUT.getValue();
            }
            if (message.contains("sdk register failed")) {
                return MpAccErrorCode.ACCOUNT_AUTHENTICATION_ERROR.getValue();
            }

            return MpAccErrorCode.ACC_AUTHENTICATION_EXCEPTION.getValue();
        } finally {
            // Runs on every return, including early ones that never set a network.
            MultipathNativeInterface.clearAndroidNetwork();
        }
    }

    public synchronized static void activateDevice(String vendor, String sn) {
        // A null serial returns without touching dataKey, uuid or the stored preferences.
        if (sn == null) {
            return;
        }
        // 判断跟上一次请求的SN是否一致，如果一致，不需要重新设置dataKey
        if (vendor.equals(MpAccPreferences.getVendor()) && sn.equals(MpAccPreferences.getSn())
                && !TextUtils.isEmpty(MpAccPreferences.getDataKey())) {
            MpAccLog.i("MpAccRegister", "activateDevice: Get cache datakey");
            dataKey = MpAccPreferences.getDataKey();
        } else {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setSn(sn);
            deviceInfo.setVendor(vendor);
            dataKey = MultipathNativeInterface.activateDevice(gson.toJson(deviceInfo), timeout);
            MpAccPreferences.setDataKey(dataKey);
        }

        MpAccPreferences.setVendor(vendor);
        MpAccPreferences.setSn(sn);
        // For example, vendor "v" and serial "s1" give uuid "v_s1".
        uuid = vendor + "_" + sn;
    }

    // 处理多运营商策略
    public static void applyOperatorIps(AccessPoint accessPoint) {
        AccessPoint.PublicInfo[] publicInfos = accessPoint.getPublicInfos();
        //  获取是否多运营商资源策略
        boolean multiOperatorEnable = MpAccPreferences.isMultiOperatorEnable();
        MpAccLog.i("MpAccRegister", "multiOperatorEnable:" + multiOperatorEnable);
        if (multiOperatorEnable) {
            String finalPublicIp = "";
            for (AccessPoint.PublicInfo publicInfo : publicInfos) {
                if (!TextUtils.isEmpty(finalPublicIp)) {
                    finalPublicIp += ",";
                }
                String addr = publicInfo.getPublicAddr();
                String[] split = addr.split(":");
                if (split != null && split.length >= 2) {
                    finalPublicIp += split[0];
                    port = Integer.parseInt(split[1]);
                }

                finalPublicIp += ":";
                finalPublicIp += publicInfo.getWeight();

            }
            MpAccLog.i("MpAccRegister", "finalPublicIp:" + finalPublicIp);
            publicIp = finalPublicIp;
        } else {
            // Only the first entry is used; an address without a colon leaves publicIp and port
            // unchanged.
            AccessPoint.PublicInfo publicInfo = publicInfos[0];
            String addr = publicInfo.getPublicAddr();
            String[] split = addr.split(":");
            if (split != null && split.length >= 2) {
                publicIp = split[0];
                port = Integer.parseInt(split[1]);
            }
        }
    }

    public static void applyDetectAddrs(AccessPoint accessPoint) {
        AccessPoint.DetectInfo[] detectInfos = accessPoint.getDetectInfos();
        if (detectInfos == null) {
            return;
        }
        // Full addresses are joined with ";" while detectIps keeps only the hosts. For example,
        // "a:1" and "b:2" give "a:1;b:2" and [a, b].
        String finalDetectAddr = "";
        detectIps.clear();
        for (AccessPoint.DetectInfo detectInfo : detectInfos) {
            if (!TextUtils.isEmpty(finalDetectAddr)) {
                finalDetectAddr += ";";
            }
            String detectAddr = detectInfo.getDetectAddr();
            String[] split = detectAddr.split(":");
            // detectIps holds the hosts of the latest registration only.
            detectIps.add(split[0]);
            if (!TextUtils.isEmpty(detectAddr)) {
                finalDetectAddr += detectAddr;
            }

        }

        // Broadcast even when the array is empty, in which case the string is "".
        CallbackBroadcaster.notifyDetectAddr(finalDetectAddr);
        MpAccLog.i("MpAccRegister", "finalDetectAddr:" + finalDetectAddr);
    }

    // 初始化服务端配置，比如哪些机型使用什么策略，等等
    public static int initSlaConfig(String dataKey, int accMode) {
        try {
            // 检查缓存有效时间
            if ((MpAccPreferences.getAccMode() == accMode) && (System.currentTimeMillis() / 1000 < MpAccPreferences.getStartTime())) {
                return MpAccRegister.SUCCESS;
            }

            GetConfigRequest getConfigRequest = buildSlaRequest(dataKey, accMode);
            MpAccLog.i("MpAccRegister", "initSlaConfig:" + getConfigRequest);
            String reqJsonStr = gson.toJson(getConfigRequest);
            String getConfigRsp = MultipathNativeInterface.getSlaConfig(reqJsonStr, timeout);
            MpAccLog.i("MpAccRegister", "initSlaConfig getConfigRsp:" + getConfigRsp);
            // An empty reply is treated as success and leaves the previously saved state in place.
            if (TextUtils.isEmpty(getConfigRsp)) {
                MpAccLog.e("MpAccRegister", "initSlaConfig:config str is empty");
                return MpAccRegister.SUCCESS;
            }

            MpAccState mpAccState = gson.fromJson(getConfigRsp, MpAccState.class);
            // A disabled flag is the only case that reports failure; exceptions are logged and
            // then fall through to success.
            if (!mpAccState.isMpAccEnable()) {
                return MpAccErrorCode.UNSUPPORT_ACC_DEVICE.getValue();
            }

            MpAccPreferences.saveState(mpAccState.getSlaConfig(), accMode,
                    mpAccState.getExpireTime(), mpAccState.isMultiOperatorEnable());
        } catch (Exception e) {
            MpAccLog.e("MpAccRegister", "initSlaConfig:" + e.getMessage());
        }

        return MpAccRegister.SUCCESS;
    }

    @NonNull
    public static GetConfigRequest buildSlaRequest(String dataKey, int accMode) {
        GetConfigRequest getConfigRequest = new GetConfigRequest();
        getConfigRequest.setDataKey(dataKey);
        getConfigRequest.setMode(accMode);
        getConfigRequest.setDeviceBrand(Build.BRAND);
        getConfigRequest.setSdkVersion("2.5.3");
        getConfigRequest.setDeviceModel(android.os.Build.MODEL);
        getConfigRequest.setAccType(harmonyFlag ? 1 : 0);
        if (HarmonyUtils.isHarmonyOs()) {
            getConfigRequest.setRomVersion("harmony_" + HarmonyUtils.getHarmonyOsVersion());
        }
        return getConfigRequest;
    }

    public static void setEnv(Context context, int env) {
        // Switching to a different environment deletes the MpAccFile.txt cache; setting the same
        // value keeps it.
        if (env != MpAccRegister.env) {
            EncryptedFileUtil.deleteCacheFile(context, "MpAccFile.txt");
        }
        MpAccRegister.env = env;
    }

}
