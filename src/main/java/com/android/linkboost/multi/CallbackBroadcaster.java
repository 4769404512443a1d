/*
 * Fans out service events to every AccVpnServiceCallback held in one static copy-on-write list.
 * Registration skips a listener already present by equals, and each notify method walks the list
 * calling one callback method per listener. A RemoteException from one listener is printed and the
 * loop goes on, so the remaining listeners still get the event. Iteration works on a snapshot of
 * the list, so listeners added or removed during a broadcast do not change who receives that
 * broadcast.
 */
package com.android.linkboost.multi;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackBroadcaster {
    /**
     * Public and mutable, so code that adds to it directly skips the duplicate check in
     * registerListener; every add or remove copies the backing array.
     */
    public static final List<AccVpnServiceCallback> listeners = new CopyOnWriteArrayList<>();
    
    public static void registerListener(AccVpnServiceCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public static void unregisterListener(AccVpnServiceCallback listener) {
        listeners.remove(listener);
    }
    
    /**
     * The same whiteList object is handed to every listener in turn.
     */
    public static void notifyAccSuccess(ArrayList<String> whiteList, String connectId, String ip, int port) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onAccSuccess(whiteList, connectId, ip, port);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyAccFail(ArrayList<String> whiteList, int errorCode, String errorMsg) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onAccFail(whiteList, errorCode, errorMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyPathDetails(long rx, long tx, ArrayList<PathDetail> detailsList) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onPathDetailsUpdated(rx, tx, detailsList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyVpnStatus(int status, int errorCode, String errorMsg) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onVpnStatusChanged(status, errorCode, errorMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyNetworkState(int type, boolean isAvailable, String ip) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onNetworkStateChanged(type, isAvailable, ip);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyLogInfo(String tag, String msg) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onLogInfoUpdate(tag, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered through onErrorReported; callers in this package pass a NetworkEvent value and a
     * message prefixed with the method name in brackets, such as "[bindNetwork]".
     */
    public static void notifyEvent(int code,String errorInfo) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onErrorReported(code, errorInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void notifyDetectAddr(String detectAddr) {
        for (AccVpnServiceCallback listener : listeners) {
            try {
                listener.onDetectAddrChanged(detectAddr);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * After this, notify calls reach no one until listeners register again.
     */
    public static void clearListeners() {
        listeners.clear();
    }
}
