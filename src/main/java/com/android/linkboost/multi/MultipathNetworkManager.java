/*
 * Keeps one BasicNetworkCallback tracker per interface type in a map. The subclass is picked by
 * type (mobile, Wi-Fi, Ethernet, dangle, otherwise the base class) and created on first use. Each
 * new tracker gets the current NetworkListener and its type. Requests, releases and link-property
 * events are routed to trackers by type, and lost events by matching Network. getInstance, which
 * NetworkManager.create also uses, returns one lazily created static instance.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多路径网络管理器
 */
public class MultipathNetworkManager implements NetworkManager{
    private static final String TAG = "MpNetworkImpl";
    // 保存所有的网络连接
    public final HashMap<Integer, BasicNetworkCallback> networks = new HashMap<>();
    public final Context context;
    public NetworkListener listener;
    public static MultipathNetworkManager instance;


    /**
     * 创建或获取多路径网络管理器实例
     */
    public static MultipathNetworkManager getInstance(Context context) {
        // The context is used only on the first call; later calls ignore their argument.
        if (instance == null) {
            instance = new MultipathNetworkManager(context);
        }
        return instance;
    }

    /**
     * 创建多路径网络管理器
     */
    public MultipathNetworkManager(Context context) {
        this.context = context;
    }

    @Override
    public BasicNetworkCallback getNetwork(int ifType) {
        return networks.get(ifType);
    }

    @Override
    public List<BasicNetworkCallback> getAllNetworks() {
        // A new list each call, in HashMap order rather than type order.
        List<BasicNetworkCallback> list = new ArrayList<>();
        networks.forEach((integer, basicNetwork) -> list.add(basicNetwork));
        return list;
    }

    @Override
    public void requestByFlags(int flags) {
        // each flag bit requests one interface type
        if ((flags & 2) == 2) {
            // Wi-Fi (bit value 2) is checked before mobile (1), so flags 3 requests Wi-Fi and then
            // mobile. Flags 0 requests nothing, and bits above 8 are ignored.
            requestNetwork(Constants.TYPE_WIFI);
        }
        if ((flags & 1) == 1) {
            requestNetwork(Constants.TYPE_MOBILE);
        }
        if ((flags & 4) == 4) {
            requestNetwork(Constants.TYPE_ETH);
        }
        if ((flags & 8) == 8) {
            requestNetwork(Constants.TYPE_DANGLE);
        }
    }

    @Override
    public void releaseAll() {
        // Each tracker is released before the map is cleared, so later requests build fresh
        // trackers that pick up the current listener.
        networks.forEach((integer, basicNetworkCallback) -> basicNetworkCallback.releaseNetwork());
        networks.clear();
    }

    @Override
    public void requestNetwork(int ifId) {
        try {
            // Creates the tracker if the type is new; any failure is reported as an event instead
            // of thrown.
            BasicNetworkCallback bNetwork = getOrCreateNetwork(ifId);
            bNetwork.requestNetwork();
        } catch (Exception e) {
            e.printStackTrace();
            CallbackBroadcaster.notifyEvent(NetworkEvent.EVENT_REQUEST_NETWORK_EXCEPTION.getValue(), "[requestNetwork]" + e.getMessage());
        }
    }

    @Override
    public Network getBoundNetwork(int ifId) {
        // Creates a tracker for a new type as a side effect, without requesting a network for it.
        BasicNetworkCallback bNetwork = getOrCreateNetwork(ifId);
        return bNetwork.findNetwork();
    }

    @Override
    public void releaseNetwork(int ifId) {
        // 释放网络
        BasicNetworkCallback basicNetworkCallback = networks.get(ifId);
        if (basicNetworkCallback != null) {
            basicNetworkCallback.releaseNetwork();
        }
    }

    @Override
    public void onLinkPropertiesChanged(int ifId, Network network, LinkProperties linkProperties) {
        MpAccLog.i(TAG, "onLinkPropertiesChanged ifType:" + ifId + " network:" + network);
        // A type seen for the first time here gets a tracker created and stored.
        BasicNetworkCallback basicNetworkCallback = getOrCreateNetwork(ifId);
        if (basicNetworkCallback != null) {
            basicNetworkCallback.onLinkPropertiesChanged(network, linkProperties);
        }
    }

    @Override
    public void onNetworkLost(Network network) {
        if (network == null) {
            return;
        }
        MpAccLog.i(TAG, "onLost  network:" + network);
        // Matches by Network equality and skips trackers with no network; every tracker holding
        // the lost network gets onLost.
        networks.forEach((integer, basicNetworkCallback) -> {
            if (basicNetworkCallback != null && basicNetworkCallback.getNetwork() != null && basicNetworkCallback.getNetwork().equals(network)) {
                basicNetworkCallback.onLost(network);
            }
        });

    }

    @Override
    public void setListener(NetworkListener listener) {
        this.listener = listener;
        // Existing trackers get the new listener now, and trackers created later get it in
        // getOrCreateNetwork.
        networks.forEach((type, basicNetworkCallback) -> {
            basicNetworkCallback.setNetworkStateListener(listener);
        });
    }

    /**
     * 根据网络类型获取或创建相应的网络连接
     * @param type 网络类型
     * @return BasicNetworkCallback 实例
     */
    public final BasicNetworkCallback getOrCreateNetwork(int type) {
        // A cached tracker is returned even after it was released.
        if (networks.containsKey(type)) {
            return networks.get(type);
        }
        BasicNetworkCallback basicNetwork;
        switch (type) {
            case Constants.TYPE_MOBILE:
                basicNetwork = new MobileNetwork(context);
                break;
            case Constants.TYPE_WIFI:
                basicNetwork = new WifiNetworkCallback(context);
                break;
            case Constants.TYPE_ETH:
                basicNetwork = new EthNetworkTracker(context);
                break;
            case Constants.TYPE_DANGLE:
                basicNetwork = new DangleNetworkTracker(context);
                break;
            // Unknown types still get a tracker, of the base class, stored under that type.
            default:
                basicNetwork = new BasicNetworkCallback(context);
                break;
        }
        
        // Every new tracker gets the state listener set so far.
        basicNetwork.setNetworkStateListener(listener);
        // 记录网络类型和添加到管理器
        basicNetwork.setNetworkType(type);
        MpAccLog.i(TAG, "createNetwork type:" + type + " basicNetwork:" + basicNetwork);
        networks.put(type, basicNetwork);
        return basicNetwork;
    }
}
