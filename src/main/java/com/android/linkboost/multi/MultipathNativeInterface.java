/*
 * Wraps the static BrileRa core for the Android side. Static methods start and stop the core, the
 * TUN device and a SOCKS5 proxy, register and activate the device, and push rules and network
 * status. Most of them catch exceptions and turn them into a log line plus a false, null or empty
 * result. An instance implements the core's callback interfaces: initServices hands it to BrileRa,
 * so the core can ask Java to bind a socket to an Android network found through NetworkMonitor or
 * to protect it through the static ProtectCallback. Network status changes go to the core first
 * and then to CallbackBroadcaster listeners.
 */
package com.android.linkboost.multi;

import BrileRa.AndroidCacheService;
import BrileRa.AndroidNetworkService;
import BrileRa.DebugProfile;
import BrileRa.LogService;
import BrileRa.BrileRa;
import BrileRa.MultipathService;
import BrileRa.Profile;
import BrileRa.SpeedModeRule;
import BrileRa.StatService;

import android.content.Context;
import android.net.Network;
import android.os.ParcelFileDescriptor;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.util.Constants;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MultipathNativeInterface implements AndroidNetworkService, MultipathService {

    private static final String TAG = "MpNativeInterface";
    /**
     * Cached pool that creates threads on demand; here it runs only the retry loop of
     * sendMessageWithRetry.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
    /**
     * Static, so it is shared by every instance and read by bindNetwork, protect and status.
     */
    public static ProtectCallback callback = null;
    public static void setLogService(LogService service,int level){
        BrileRa.initLogService(service, level);
    }

    public static void notifyNetworkStatus(int type,boolean enable,String ip,String networkInfo){
        MpAccLog.d(TAG, "setNetworkStatus type:" + type + ",enable:" + enable +" ip:"+ip);
        // The core is told before the listeners, so listeners hear of a change the core already
        // has.
        BrileRa.setNetworkStatus(type, enable,ip,networkInfo);
        CallbackBroadcaster.notifyNetworkState(type, enable,ip);
    }

    /**
     * Returns null when the core throws; otherwise it returns whatever the core returned.
     */
    public static String activateDevice(String businessID, long timeoutMs){
        String connectionInfo = "";
        try {
            MpAccLog.i(TAG, "activateDevice:" + businessID);
            connectionInfo = BrileRa.activateDevice(businessID, MpAccRegister.env, timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return connectionInfo;
    }

    public static void stopMultipathCore(){
        MpAccLog.d(TAG, "stopMultipathCore ");
        try {
            BrileRa.stopMultipathCore();
        }catch (Exception e){
            MpAccLog.e(TAG, "stopMultipathCore: " + e);
            e.printStackTrace();
        }
    }

    public static void stopTunDev(){
        MpAccLog.d(TAG, "stopTunDev ");
        try {
            BrileRa.stopTunDev();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void exitMultipathProcess(){
        BrileRa.exitProcess();
    }

    public static void setProtectCallback(ProtectCallback pcallback){
        callback = pcallback;
    }

    public static void clearProtectCallback(){
        callback = null;
    }

    public static boolean startMultipathCore(Profile profile, DebugProfile debugProfile){
        // The profile getters run outside the try, so a null profile throws out of this method
        // instead of yielding false.
        String profileStr = "Profile{" +
                "RemoteAddr:" + profile.getRemoteAddr() +
                ",Port:" + profile.getPort() +
                ",Mode:" + profile.getMode() +
                ",AllowPrivate:" + profile.getAllowPrivate() +
                ",SessionNum:" + profile.getSessionNum() +
                ",UdpDirect:" + profile.getUdpDirect() +
                ",TcpDirect:" + profile.getTcpDirect() +"}";
        MpAccLog.i(TAG, "startMultipathCore: " + profileStr + " debugProfile:" + debugProfile);
        try {
            // The method returns true only when this call completes without throwing.
            BrileRa.startMultipathCore(profile, debugProfile);
        }catch (Exception e){
            MpAccLog.e(TAG, "startMultipathCore: " + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void startTunDev(int fd,int mtu,String cidr){
        MpAccLog.i(TAG, "startTunDev: " + fd);
        try {
            // Failures are only logged and printed; no result reaches the caller.
            BrileRa.startTunDev(fd, mtu,cidr);
        }catch (Exception e){
            MpAccLog.e(TAG, "startTunDev: " + e);
            e.printStackTrace();
        }
    }

    public static boolean updateUdpDirect(boolean direct){
        MpAccLog.i(TAG, "updateUDPDirect:"+direct);
        try {
            // A throw here makes the method return false, and the failure's message is logged.
            BrileRa.updateUDPDirect(direct);
        }catch (Exception e){
            MpAccLog.e(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean updateTcpDirect(boolean direct){
        MpAccLog.i(TAG, "updateTCPDirect:"+direct);
        try {
            BrileRa.updateTCPDirect(direct);
        }catch (Exception e){
            MpAccLog.e(TAG, e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String registerDevice(Context context, String cid, long timeout)throws Exception {
        // Lets the core keep its cache in the encrypted file "MpAccFile.txt" under the given
        // context. A failed read yields an empty string and a cache-file event; a failed write
        // yields false and is only logged.
        AndroidCacheService callback = new AndroidCacheService() {
            @Override
            public String getCache() {
                String cache = "";
                try {
                    cache = EncryptedFileUtil.readFile(context, "MpAccFile.txt");
                } catch (Exception e) {
                    MpAccLog.e(TAG, "getCache: " + e);
                    CallbackBroadcaster.notifyEvent(NetworkEvent.EVENT_GET_CACHE_FILE_EXCEPTION.getValue(), "[getCache]" + e.getMessage());
                }
                return cache;
            }

            @Override
            public boolean setCache(String cache) {
                boolean success = false;
                try {
                    EncryptedFileUtil.writeFile(context, "MpAccFile.txt", cache);
                    success = true;
                }catch (Exception e){
                    MpAccLog.e(TAG, "setCache: " + e.getMessage());
                }
                return success;
            }
        };
        // Exceptions from register are not caught here and pass to the caller.
        return BrileRa.register(cid, MpAccRegister.env, callback ,timeout);
    }

    public static void setAndroidNetwork(int modeID) {
        MpAccLog.i(TAG, "setAndroidNetwork:"+modeID);
        // This binder uses only the per-type network and has no fallback for an unset type, unlike
        // the instance bindNetwork below. If getNetworkInfo returned null, the resulting exception
        // would land in the catch and give false.
        BrileRa.setAndroidNetwork(modeID, new AndroidNetworkService() {
            @Override
            public boolean bindNetwork(long fd, long type) {
                MpAccLog.d(TAG, "[RegisterBind] type:" + type + " fd:" + fd);
                try {
                    Network network = NetworkMonitor.peekInstance().getNetworkInfo((int) type).getNetwork();
                    if (network == null){
                        MpAccLog.e(TAG, "bindNetwork: network is null");
                        return false;
                    }
                    // Same duplicate-then-close binding as in the instance bindNetwork.
                    try (ParcelFileDescriptor socket = ParcelFileDescriptor.fromFd((int) fd)) {
                        network.bindSocket(socket.getFileDescriptor());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            // Reports every descriptor as protected without using it.
            @Override
            public boolean protect(long fd) {
                return true;
            }
        });
    }

    public static void clearAndroidNetwork() {
        BrileRa.clearAndroidNetwork();
    }

    public static void sendMessageWithRetry(String message) {
        // Returns at once; the attempts run on the executor. Each attempt waits 500 ms first, and
        // retryCount runs from 0 to 3, so there are at most four attempts. If all four fail, about
        // 2 s are spent sleeping and the loop ends with retryCount at 4. An interrupt during the
        // sleep is printed, and the attempt still goes ahead.
        executor.execute(() -> {
            int retryCount = 0;

            while (retryCount <= 3) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    BrileRa.sendMessage("", message);
                    break;
                } catch (Exception e) {
                    MpAccLog.e(TAG, "sendMessage:"+e.getMessage());
                    retryCount++;
                    // After the fourth failure the counter is 4, so no retry is logged.
                    if (retryCount <= 3) {
                        MpAccLog.i(TAG, "retry sendMessage");
                    }
                }
            }
        });
    }

    public static void addRules(ArrayList<AccRule> rules) {
        // One try covers the whole loop, so a throw stops the rule that failed and all later
        // rules, while earlier ones stay added. A null list throws inside the try and adds
        // nothing.
        try {
            for (AccRule rule : rules){
                // Copies each AccRule field one to one into the core's rule type.
                SpeedModeRule speedRule = new SpeedModeRule();
                speedRule.setSrcIPCIDR(rule.getSrcIPCIDR());
                speedRule.setDstIPCIDR(rule.getDstIPCIDR());
                speedRule.setSrcPortRange(rule.getSrcPortRange());
                speedRule.setDstPortRange(rule.getDstPortRange());
                speedRule.setProto(rule.getProto());
                speedRule.setMode(rule.getMode());
                speedRule.setPriority(rule.getPriority());
                BrileRa.addRule(speedRule);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void startSocks5Proxy(String address){
        try {
            MpAccLog.i(TAG, "startSocks5Proxy:"+address);
            BrileRa.startSocks5Proxy(address, "","");
        }catch (Exception e){
            e.printStackTrace();
            MpAccLog.e(TAG, "startSocks5Proxy:"+e.getMessage());
        }
    }

    public static void stopSocks5Proxy(){
        try {
            BrileRa.stopSocks5Proxy();
        }catch (Exception e){
            MpAccLog.e(TAG, "stopSocks5Proxy:"+e.getMessage());
        }
    }

    public static String getConnectionId(){
        String connectionId = "";
        try {
            // An empty string is returned when the core throws.
            connectionId = BrileRa.getConnectionID();
        }catch (Exception e){
            e.printStackTrace();
        }
        return connectionId;
    }

    public static void setStatService(StatService statService,int duration){
        MpAccLog.i(TAG, "statService:"+statService+" time:"+duration);
        BrileRa.initStatService(statService,duration);
    }

    public static String getSlaConfig(String cid, long timeout){
        try {
            // null is returned when the core throws.
            return BrileRa.getSlaConfig(cid, MpAccRegister.env,timeout);
        }catch (Exception e){
            MpAccLog.e(TAG, "getSlaConfig:"+e.getMessage());
        }
        return null;
    }

    public void initServices(){
        // Registers the same object as both services, so the core's bindNetwork, protect and
        // status calls land in the overrides below.
        BrileRa.initNetworkService(this);
        BrileRa.initMultipathService(this);
    }

    @Override
    public boolean bindNetwork(long fd, long type) {
        boolean ok = false;
        try {
            MpAccLog.d(TAG, "bindNetwork type:" + type +" fd:" + fd);
            Network network = null;
            if (type != Constants.TYPE_NONE) {
                network = NetworkMonitor.peekInstance().getNetworkInfo((int) type).getNetwork();
            } else {
                // no specific interface: let the callback protect the socket, else use the default network
                if (callback != null && callback.protectSocket((int) fd)) {
                    return true;
                }
                network = NetworkMonitor.peekInstance().getActiveNetwork();
            }
            if (network == null) {
                MpAccLog.e(TAG, "bindNetwork: network is null");
                return false;
            }
            // fromFd binds through a duplicate of the core's descriptor, closed right after; the
            // core keeps its own.
            try (ParcelFileDescriptor socket = ParcelFileDescriptor.fromFd((int) fd)) {
                network.bindSocket(socket.getFileDescriptor());
            }
            // ok is set only after bindSocket succeeds. The later protectSocket result is ignored,
            // and if that call throws, the method still returns true.
            ok = true;
            if (callback != null) {
                callback.protectSocket((int) fd);
            }
        } catch (Exception e) {
            CallbackBroadcaster.notifyEvent(NetworkEvent.EVENT_BIND_NETWORK_EXCEPTION.getValue(), "[bindNetwork]" + e.getMessage());
            MpAccLog.e(TAG, "bindNetwork: " + e);
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    public boolean protect(long fd) {
        // Reading the field once into a local means a clearProtectCallback between the check and
        // the call cannot make this throw.
        ProtectCallback protectCallback = callback;
        if (protectCallback != null) {
            return protectCallback.protectSocket((int) fd);
        }
        return false;
    }

    @Override
    public boolean status(long status, String msg){
        // Without a callback the status is dropped and false is returned.
        if (callback != null){
            return callback.status(status,msg);
        }
        return false;
    }

    /**
     * protectSocket returning true lets bindNetwork treat a TYPE_NONE socket as handled without
     * binding it.
     */
    public interface ProtectCallback{
        public boolean protectSocket(int fd);
        public boolean status(long status, String msg);
    }
}
