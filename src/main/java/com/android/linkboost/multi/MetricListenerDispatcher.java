package com.android.linkboost.multi;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The measure service's side of IMetricServiceCallback: fans each event out to every registered
 * client callback, as CallbackBroadcaster does for the VPN service.
 */
public class MetricListenerDispatcher {
    /**
     * Copy-on-write, so notifyAll can iterate while listeners are added or removed on other
     * threads without a ConcurrentModificationException.
     */
    public static final List<IMetricServiceCallback> listeners = new CopyOnWriteArrayList<>();

    public static void addCallback(IMetricServiceCallback listener) {
        // Null and already registered listeners are ignored, so each listener receives an event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCallback(IMetricServiceCallback listener) {
        listeners.remove(listener);
    }

    public static void clearListeners() {
        listeners.clear();
    }

    /**
     * Lets each notify method pass its single remote call as a lambda that may throw
     * RemoteException.
     */
    private interface Call {
        void to(IMetricServiceCallback listener) throws RemoteException;
    }

    /**
     * A RemoteException from one listener is only printed, and the remaining listeners are still
     * called.
     */
    private static void notifyAll(Call call) {
        // Iterates a snapshot, so listeners added or removed during this loop do not affect this
        // pass.
        for (IMetricServiceCallback listener : listeners) {
            try {
                call.to(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyLogInfoUpdate(String tag, String msg) {
        notifyAll(listener -> listener.onLogInfoUpdate(tag, msg));
    }

    public static void notifyNoPolicy(int code) {
        notifyAll(listener -> listener.onNoPolicy(code));
    }

    public static void notifyStartQos(int code) {
        notifyAll(listener -> listener.onStartQos(code));
    }

    public static void notifyStartMpAcc(int code) {
        notifyAll(listener -> listener.onStartMpAcc(code));
    }

    public static void notifyRttChanged(int ifType, int rtt) {
        notifyAll(listener -> listener.onRttChanged(ifType, rtt));
    }

    public static void notifyDetectServerUpdate(int metric, String ip, int port) {
        notifyAll(listener -> listener.onDetectServerUpdate(metric, ip, port));
    }

    /** A mandatory disable: the client stops acceleration and measurement. */
    public static void notifyMpAccStatus(int code, String reason) {
        notifyAll(listener -> listener.onMpAccStatus(code, reason));
    }

    /** A reminder: the client reports it as a stop of multipath acceleration. */
    public static void notifyStopMpAcc(int code, String reason) {
        notifyAll(listener -> listener.onStopMpAcc(code, reason));
    }
}
