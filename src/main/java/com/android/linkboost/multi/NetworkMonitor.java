/*
 * Keeps one process-wide view of whether mobile data and Wi-Fi are usable, and tells registered
 * StateListeners which of four combinations holds. Three event sources update the mobile flag and
 * then call checkNetwork: the NetworkManager listener, the telephony listener for data connection
 * and user data toggles, and SIM state broadcasts. checkNetwork reads Wi-Fi from the
 * NetworkManager and sends exactly one notification, unless multipath acceleration was started.
 * startNetworkListener sets up these registrations and stopNetworkListener undoes them. Request,
 * release and lookup calls pass through to the NetworkManager. Bit 0 of requestedLinks decides
 * whether cellular is re-requested after a drop or on screen-on.
 */
package com.android.linkboost.multi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用来监听网络变化并通知状态监听者的
 */

public class NetworkMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;
    /**
     * It starts as the default telephony service and is replaced in the constructor by one bound
     * to the default data subscription. Every later listen call goes to that instance.
     */
    public TelephonyManager telephonyManager;
    public final PowerManager powerManager;

    public final NetworkManager requester;
    /**
     * When true, checkNetwork returns at once, so no StateListener is told about network changes.
     */
    public boolean isStartMpAcc;
    public final ScreenReceiver screenReceiver;
    public boolean screenReceiverRegistered;
    @SuppressLint("StaticFieldLeak")
    public static volatile NetworkMonitor sInstance;
    /**
     * The mobile half of the state checkNetwork evaluates. stopNetworkListener clears it; the
     * three event sources set it.
     */
    public boolean mobileDataConnected = false;

    /**
     * The user's last mobile data toggle. SimStateReceiver copies it back into mobileDataConnected
     * when a SIM becomes ready.
     */
    public boolean userMobileDataEnabled = false;

    /**
     * A bit mask from requestMpNetwork. Only bit 0 is tested here, and it enables re-requesting
     * cellular.
     */
    public int requestedLinks;
    public PhoneStateMonitor phoneStateMonitor;
    public SimStateReceiver simStateReceiver;

    public boolean simReceiverRegistered = false;

    /**
     * The list is static, so listeners outlive any one instance. Notification loops iterate a
     * snapshot, so a listener may add or remove listeners during a callback without disturbing the
     * loop.
     */
    public final static List<StateListener> callbacks = new CopyOnWriteArrayList<>();

    /**
     * The context argument only matters on the first call; later calls ignore it and return the
     * existing instance.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkMonitor(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Unlike getInstance, this never creates the instance and returns null before the first
     * getInstance.
     */
    public static NetworkMonitor peekInstance() {
        return sInstance;
    }

    public NetworkMonitor(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.requester = NetworkManager.create(this.context);
        // create sub-phone
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        // Binding to the default data subscription makes the data connection events below refer to
        // the SIM that carries mobile data.
        this.telephonyManager = this.telephonyManager.createForSubscriptionId(subId);
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.screenReceiver = new ScreenReceiver();
    }

    /**
     * Calls can repeat. The phone listener object is reused, the NetworkManager listener is
     * replaced, and each receiver is registered at most once thanks to its flag.
     */
    public void startNetworkListener(boolean startMpAcc) {
        this.isStartMpAcc = startMpAcc;
        // This seeds the user toggle before any event arrives, so a SIM-ready broadcast has a
        // value to restore.
        userMobileDataEnabled = SimNetworkUtils.isMobileDataEnabled(context);
        MpAccLog.i("NetworkMonitor", "startNetworkListener isStartMpAcc:" + isStartMpAcc + " mUserDateEnable:" + userMobileDataEnabled);

        if (this.telephonyManager != null) {
            // LISTEN_USER_MOBILE_DATA_STATE needs API 28. Below P no telephony events arrive, and
            // the mobile flag changes only through the NetworkManager and SIM paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (this.phoneStateMonitor == null) {
                    this.phoneStateMonitor = new PhoneStateMonitor();
                }
                this.telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_USER_MOBILE_DATA_STATE);
            }
        }
        this.requester.setListener(new NetworkManager.NetworkListener() {

            @Override
            public void onStatusChanged(boolean isAvailable) {
                MpAccLog.i("NetworkMonitor", "onUserMobileDataAvailableChanged:" + isAvailable);
                // The flag is updated before checkNetwork, so the notification reflects this
                // availability change.
                setMobileDataConnected(isAvailable);
                checkNetwork();
            }

            @Override
            public void onReady() {
                // Ready carries no flag change; it only re-evaluates with the state already held.
                checkNetwork();
            }
        });

        setSimListenerEnabled(true);
        IntentFilter screenReceiverFilter = new IntentFilter();
        screenReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        if (!screenReceiverRegistered) {
            context.registerReceiver(screenReceiver, screenReceiverFilter);
            screenReceiverRegistered = true;
        }
    }

    /**
     * Example: links = 3 has bit 0 set, so a later data drop or screen-on re-requests cellular;
     * links = 2 would not.
     */
    public void requestMpNetwork(int links) {
        MpAccLog.i("NetworkMonitor", "requestMpNetwork links:" + links);
        this.requestedLinks = links;
        this.requester.requestByFlags(this.requestedLinks);
    }

    /**
     * The steps share one try block, so an exception logs and skips every later step. For example,
     * a throw from releaseAll leaves both receivers registered.
     */
    public void stopNetworkListener() {
        try {
            if (this.phoneStateMonitor != null) {
                this.telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_NONE);
            }
            this.requester.releaseAll();
            // This is cleared here so a restart begins with mobile counted as down until an event
            // says otherwise.
            this.mobileDataConnected = false;
            setSimListenerEnabled(false);
            if (screenReceiverRegistered) {
                context.unregisterReceiver(screenReceiver);
                screenReceiverRegistered = false;
            }
        } catch (Exception e) {
            MpAccLog.e("NetworkMonitor", e.getMessage());
        }
    }

    /**
     * Each registered flag is set beside its register or unregister call. Repeated enable or
     * disable calls are therefore no-ops rather than duplicate registrations or unregistering
     * twice.
     */
    public void setSimListenerEnabled(boolean enabled) {
        if (enabled) {
            if (simStateReceiver == null) {
                simStateReceiver = new SimStateReceiver();
            }

            // 注册广播接收器
            IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            if (!simReceiverRegistered) {
                simReceiverRegistered = true;
                context.registerReceiver(simStateReceiver, filter);
            }
        } else {
            if (simStateReceiver != null && simReceiverRegistered) {
                simReceiverRegistered = false;
                context.unregisterReceiver(simStateReceiver);
            }
        }
    }


    public void requestNetwork(int flags) {
        MpAccLog.d("NetworkMonitor", "requestNetwork:" + flags);
        this.requester.requestNetwork(flags);
    }

    public Network syncRequestNetwork(int flags) {
        MpAccLog.d("NetworkMonitor", "syncRequestNetwork:" + flags);
        return this.requester.getBoundNetwork(flags);
    }

    /**
     * Failures are logged and swallowed, so callers never see an exception from a release.
     */
    public void releaseNetwork(int flags) {
        try {
            MpAccLog.i("NetworkMonitor", "releaseNetwork:" + flags);
            this.requester.releaseNetwork(flags);
        } catch (Exception e) {
            e.printStackTrace();
            MpAccLog.e("NetworkMonitor", e.getMessage());
        }
    }

    public boolean isStartMpAcc() {
        return isStartMpAcc;
    }


    /**
     * Callers ignore the returned value, which is just the value assigned.
     */
    private boolean setMobileDataConnected(boolean mobileDataConnected) {
        return this.mobileDataConnected = mobileDataConnected;
    }

    /**
     * Priority is wired, then Wi-Fi, then cellular, then the system default. Example: Wi-Fi and
     * cellular both connected with no wired link returns Wi-Fi. It returns null when none passes
     * isNetworkConnected.
     */
    public Network getActiveNetwork() {
        BasicNetworkCallback wifi = requester.getNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        BasicNetworkCallback mobile = requester.getNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        BasicNetworkCallback eth = requester.getNetwork(ConnectivityManager.TYPE_ETHERNET);
        if (eth != null && eth.getNetwork() != null && isNetworkConnected(eth.getNetwork())) {
            MpAccLog.i("NetworkMonitor", "getActiveNetwork:eth");
            return eth.getNetwork();
        }
        if (wifi != null && wifi.getNetwork() != null && (isNetworkConnected((wifi.getNetwork())))) {
            MpAccLog.i("NetworkMonitor", "getActiveNetwork:Wifi");

            return wifi.getNetwork();
        } else if (mobile != null && mobile.getNetwork() != null && isNetworkConnected(mobile.getNetwork())) {
            MpAccLog.i("NetworkMonitor", "getActiveNetwork:Mobile");
            return mobile.getNetwork();
        } else if (isNetworkConnected(connectivityManager.getActiveNetwork())) {
            MpAccLog.i("NetworkMonitor", "getActiveNetwork:Default");
            return connectivityManager.getActiveNetwork();
        }
        return null;
    }

    /*判断网络接口是否正常连接*/
    public final boolean isNetworkConnected(Network network) {
        // Null, missing info, a VPN type, or any exception from the lookup all count as not
        // connected.
        if (network == null) {
            return false;
        }
        NetworkInfo networkInfo;
        try {
            networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo == null) {
                return false;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                return false;
            }
            return NetworkInfo.State.CONNECTED.equals(networkInfo.getState());
        } catch (Exception e) {
            MpAccLog.e("NetworkMonitor", e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Matches by IP text; returns -1 for an empty ip or no match.
     */
    public int getNetworkIdByIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return -1;
        }
        // The first entry in requester order whose ip is exactly equal wins, and the result is
        // that entry's network type, not a position. Text forms must match character for
        // character.
        List<BasicNetworkCallback> networks = this.requester.getAllNetworks();
        for (BasicNetworkCallback network : networks) {
            if (network != null && network.getIp() != null) {
                if (network.getIp().equals(ip)) {
                    return network.getNetworkType();
                }
            }
        }
        return -1;
    }

    /**
     * It returns an empty string, not null, when the requester holds no entry for id.
     */
    public String getNetworkName(int id) {
        BasicNetworkCallback network = this.requester.getNetwork(id);
        if (network != null) {
            return network.getIfName();
        }
        return "";
    }

    public BasicNetworkCallback getNetworkInfo(int id) {
        return this.requester.getNetwork(id);
    }

    /**
     * It is synchronized because the telephony listener, broadcast receivers and NetworkManager
     * listener can call it on different threads. The four tests below are exclusive and cover
     * every pair of mobile flag and Wi-Fi presence. Example: mobile true and a Wi-Fi entry whose
     * Network is null gives only onMobileNetworkAvailable.
     */
    public synchronized void checkNetwork() {
        if (isStartMpAcc) {
            return;
        }
        MpAccLog.i("NetworkMonitor", "checkNetwork");
        // Wi-Fi counts as present when the requester holds an entry with a non-null Network. Its
        // connected state is not checked here.
        BasicNetworkCallback wifi = requester.getNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        if (this.mobileDataConnected && wifi != null && wifi.getNetwork() != null) {
            notifyMpNetworkAvailable();
        }

        if (this.mobileDataConnected && (wifi == null || wifi.getNetwork() == null)) {
            notifyMobileNetworkAvailable();
        }

        if (!this.mobileDataConnected && wifi != null && wifi.getNetwork() != null) {
            notifyWifiNetworkAvailable();
        }

        if (!this.mobileDataConnected && (wifi == null || wifi.getNetwork() == null)) {
            notifyNetworkUnavailable();
        }
    }

    public void addListener(StateListener l) {
        // Duplicates by equals are ignored, so a listener registered twice is still notified once.
        if (!callbacks.contains(l)) {
            callbacks.add(l);
        }
    }

    public void removeListener(StateListener l) {
        callbacks.remove(l);
    }

    public void notifyMpNetworkAvailable() {
        for (StateListener cb : callbacks) {
            cb.onMpNetworkAvailable();
        }
    }

    public void notifyMobileNetworkAvailable() {
        for (StateListener cb : callbacks) {
            cb.onMobileNetworkAvailable();
        }
    }

    public void notifyWifiNetworkAvailable() {
        for (StateListener cb : callbacks) {
            cb.onWifiNetworkAvailable();
        }
    }

    public void notifyNetworkUnavailable() {
        for (StateListener cb : callbacks) {
            cb.onNetworkUnavailable();
        }
    }

    public interface StateListener {
        void onMpNetworkAvailable();

        void onMobileNetworkAvailable();

        void onWifiNetworkAvailable();

        void onNetworkUnavailable();
    }

    public class PhoneStateMonitor extends PhoneStateListener {
        /**
         * This handles a cellular drop only when bit 0 of requestedLinks is set. The native side
         * is told cellular is gone and the cellular request is released. A new one is made at once
         * only if the screen is on; otherwise ScreenReceiver re-requests it at the next screen-on.
         */
        @Override
        public void onDataConnectionStateChanged(int state) {
            MpAccLog.i("NetworkMonitor", "onDataConnectionStateChanged state: " + state);
            super.onDataConnectionStateChanged(state);
            if (state == android.telephony.TelephonyManager.DATA_DISCONNECTED) {
                if ((requestedLinks & 1) == 1) {
                    // remove native mobile network
                    MultipathNativeInterface.notifyNetworkStatus(NetworkCapabilities.TRANSPORT_CELLULAR,
                            false, null, null);
                    // close the data connection
                    requester.getNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
                    requester.releaseNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
                    boolean isScreenOn = powerManager.isScreenOn();
                    MpAccLog.i("NetworkMonitor", "isScreenOn:" + isScreenOn);
                    if (isScreenOn) {
                        requester.requestNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                }
            }
        }

        /**
         * Mobile counts as connected only when the toggle is on and a ready SIM with data exists.
         * Example: enabled true with no ready SIM sets it false, so checkNetwork reports Wi-Fi
         * only or unavailable.
         */
        @Override
        public void onUserMobileDataStateChanged(boolean enabled) {
            boolean isMobileDataAvailable = SimNetworkUtils.hasReadySimWithData(NetworkMonitor.this.context);
            MpAccLog.i("NetworkMonitor", "onUserMobileDataStateChanged: " + enabled + " isMobileDataAvailable:" + isMobileDataAvailable);
            super.onUserMobileDataStateChanged(enabled);
            // The raw toggle is kept apart from the combined flag so SimStateReceiver can restore
            // it later.
            userMobileDataEnabled = enabled;
            setMobileDataConnected(enabled && isMobileDataAvailable);
            checkNetwork();
        }
    }

    /**
     * It is registered only for ACTION_SCREEN_ON, the path that restores cellular after a drop
     * while the screen was off.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MpAccLog.i("NetworkMonitor", "ScreenBroadcastReceiver:" + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 当屏幕打开时
                if ((requestedLinks & 1) == 1) {
                    requestNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        }
    }

    public class SimStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                // The SIM state comes from a fresh TelephonyManager from the broadcast context,
                // not from the subscription-bound instance held by NetworkMonitor.
                android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telephonyManager.getSimState();
                MpAccLog.i("NetworkMonitor", "ACTION_SIM_STATE_CHANGED STATE:" + simState);

                switch (simState) {
                    case TelephonyManager.SIM_STATE_READY:
                        // SIM卡存在,与数据可用无关
                        setMobileDataConnected(userMobileDataEnabled);
                        break;
                    default:
                        // SIM 本身不存在或不可用
                        setMobileDataConnected(false);
                        break;
                }
                // It runs for every SIM state, so listeners hear the result of a SIM being removed
                // as well as becoming ready.
                checkNetwork();
            }
        }
    }
}
