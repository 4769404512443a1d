package com.android.linkboost.multi;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans events out to every registered listener. The copy-on-write list lets a listener register or
 * unregister during a broadcast without a ConcurrentModificationException.
 */
public class CallbackBroadcaster {
    public static final List<AccVpnServiceCallback> listeners = new CopyOnWriteArrayList<>();
    
    /**
     * The check and the add are not atomic, so two threads registering the same listener at once
     * could both add it.
     */
    public static void registerListener(AccVpnServiceCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public static void unregisterListener(AccVpnServiceCallback listener) {
        listeners.remove(listener);
    }
    
    public static void notifyStringsAndCode(ArrayList<String> strings, String str1, String str2, int code) {
        // A RemoteException from one listener is only printed, and the remaining listeners are
        // still called. The same holds for every notify method below.
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onAddressesChanged(strings, str1, str2, code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyStringListWithCode(ArrayList<String> strList, int code, String description) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onRouteListUpdated(strList, code, description);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyPathDetails(long id, long timestamp, ArrayList<PathDetail> detailsList) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onPathDetailsUpdated(id, timestamp, detailsList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyIntEvent(int code, int value, String description) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onProbeResult(code, value, description);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyNetworkState(int type, boolean isAvailable, String networkInfo) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onNetworkStateChanged(type, isAvailable, networkInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyLogInfo(String location, String content) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onLogInfoUpdate(location, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyEvent(int code,String errorInfo) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onErrorReported(code, errorInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyMessage(String message) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onMessageReceived(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void clearListeners() {
        listeners.clear();
    }
}
