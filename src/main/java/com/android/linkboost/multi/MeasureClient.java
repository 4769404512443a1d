/*
 * Starts a measuring service, binds to it, and relays between that service and the VPN client.
 * startMeasure packs the config and registration values into an Intent, then starts and binds the
 * service. MeasureConnection stores the binder proxy in remoteService and registers a
 * MeasureCallback on it. Through that callback the service reads VPN state from MultiPathVpnClient
 * and pushes events that are forwarded to CallbackManager. In the other direction, ResultListener
 * is installed on the VPN client and forwards VPN changes to the service while remoteService is
 * non-null. The measuring flag and remoteService are shared between these paths, and stopMeasure
 * clears both.
 */
package com.android.linkboost.multi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.core.MeasureService;
import com.android.linkboost.multi.register.MpAccRegister;

/**
 * Process-wide singleton; the Context passed on first creation is the one kept for every later
 * start, stop and bind.
 */
public class MeasureClient {
    @SuppressLint("StaticFieldLeak")
    public volatile static MeasureClient instance;
    public final Context context;
    /**
     * Null until onServiceConnected runs, and cleared again by stopMeasure or a disconnect, so
     * every use of it checks for null first.
     */
    public MetricServiceInterface remoteService;
    public Intent serviceIntent;
    /**
     * Read in onServiceDisconnected to tell a cancelled measurement from a service that went away
     * during one.
     */
    public boolean measuring = false;
    public final MultiPathVpnClient accController;
    public final MeasureConnection connection;
    public final IMetricServiceCallback callback;
    public final MultiPathVpnClient.VpnStatusListener listener;
    /**
     * True only after bindService returned true, so unbindService is called only for a connection
     * that was actually registered.
     */
    public boolean bound;

    public MeasureClient(Context context) {
        this.context = context;
        connection = new MeasureConnection();
        callback = new MeasureCallback();
        accController = MultiPathVpnClient.getInstance(context);
        listener = new ResultListener();
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls create a single
     * client.
     */
    public static MeasureClient getInstance(Context context) {
        if (instance == null) {
            synchronized (MeasureClient.class) {
                if (instance == null) {
                    instance = new MeasureClient(context);
                }
            }
        }
        return instance;
    }

    public void startMeasure(MeasureConfig config) {
        // The flag and the VPN listener are set before the null check, so a null config still
        // leaves measuring true with the listener installed.
        measuring = true;
        serviceIntent = new Intent(context, MeasureService.class);
        accController.setListener(listener);
        try {
            if (config == null) {
                // A null config is reported as an illegal parameter and neither starts nor binds
                // the service.
                CallbackManager.notifyNoPolicy(MpAccErrorCode.ACC_ILLEGAL_PARAMETER.getValue());
                return;
            }
            String addr = config.getAddr();
            if (!TextUtils.isEmpty(addr)) {
                accController.setProbeAddrs(addr);
            }
            // Only the plugin's class name crosses into the service, so the service must be able
            // to load that class itself.
            DynamicSoPlugin dynamicSoPlugin = AccPluginManager.getInstance().getDynamicSoPlugin();
            if (dynamicSoPlugin != null) {
                serviceIntent.putExtra("dynamic_so", dynamicSoPlugin.getClass().getName());
            }
            serviceIntent.putExtra("measureConfig", config)
                    .putExtra("uuid", MpAccRegister.uuid)
                    .putExtra("data_key", MpAccRegister.dataKey)
                    .putExtra("SERVER_MODE", MpAccRegister.serverMode)
                    .putExtra("log_enable", MpAccLog.logEnable)
                    .putExtra("timeout", MpAccRegister.timeout)
                    .putExtra("reg_env", MpAccRegister.env)
                    .putExtra("log_level", MpAccLog.logLevel)
                    .setAction("com.android.network.measure");
            context.startService(serviceIntent);
            // A repeated start re-delivers the Intent through startService but binds only once; a
            // failed bind leaves bound false, so the next start tries again.
            if (!bound) {
                bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            MpAccLog.e("MeasureClient", e.getMessage());
            CallbackManager.notifyNoPolicy(MpAccErrorCode.SET_UP_MEASURE_SERVIVE_FAILED.getValue());
        }
    }

    public void stopMeasure() {
        measuring = false;
        // Drops the detect-server addresses that onDetectServerUpdate collected during the run.
        MpAccRegister.ipMap.clear();
        // With no prior startMeasure, serviceIntent is null and only the flag, the map, the
        // listener and the proxy are reset.
        if (context != null && serviceIntent != null) {
            MpAccLog.i("MeasureClient", "stopMeasure");
            if (bound) {
                bound = false;
                context.unbindService(connection);
            }
            context.stopService(serviceIntent);
        }
        accController.setListener(null);
        remoteService = null;
    }

    public void deleteExtraMetric(int type) {
        // Copies the field into a local so a concurrent stop or disconnect cannot null it between
        // the check and the call; before connection this is a no-op.
        MetricServiceInterface service = remoteService;
        if (service != null) {
            try {
                service.deleteExtraMetric(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void addExtraMetric(int type, String url, boolean online) {
        MetricServiceInterface service = remoteService;
        if (service != null) {
            try {
                service.addExtraMetric(type, url, online);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public class MeasureConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MpAccLog.i("MeasureClient", "onServiceConnected");
            // Converts the raw binder into the typed proxy, then registers the callback so the
            // service can start calling back.
            remoteService = MetricServiceInterface.MetricServiceStub.asInterface(service);
            if (remoteService != null) {
                try {
                    remoteService.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // While not measuring, a disconnect is handled as a cancellation, and stopMeasure
            // releases the binding and the service.
            if (!measuring) {
                MpAccLog.i("MeasureClient", "Speed test has been cancelled");
                stopMeasure();
                return;
            }
            MpAccLog.i("MeasureClient", "onServiceDisconnected");
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(callback);
                } catch (RemoteException e) {
                    // The binder of a service that died throws here; the disconnect is still
                    // reported below.
                    e.printStackTrace();
                }
            }
            remoteService = null;
            // A disconnect during a measurement reaches the app as a no-policy callback with code
            // 5.
            CallbackManager.notifyNoPolicy(5);
        }
    }

    public class ResultListener implements MultiPathVpnClient.VpnStatusListener {

        @Override
        public void onStatusChanged(int status) {
            // Each listener method forwards to the service only while connected; otherwise the VPN
            // event is dropped.
            if (remoteService != null) {
                try {
                    remoteService.setVpnStatus(status);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public void onUdpStatusChanged(int state) {
            if (remoteService != null) {
                try {
                    remoteService.setUdpAccStatus(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDetectAddrChanged(String detectAddr) {
            if (remoteService != null) {
                try {
                    remoteService.setDetectIp(detectAddr);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
            if (remoteService != null) {
                try {
                    remoteService.requestNetwork();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStop() {
            if (remoteService != null) {
                try {
                    remoteService.releaseNetwork();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getMetricSummary(int type) {
            if (remoteService != null) {
                try {
                    return remoteService.getMetricSummary(type);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Returns an empty string when disconnected or when the call fails, and
            // SummaryInfoController skips empty summaries.
            return "";
        }
    }

    /**
     * Methods here are called by the service over the binder; the getters answer from
     * MultiPathVpnClient, and the on-methods forward to CallbackManager.
     */
    public class MeasureCallback extends IMetricServiceCallback.Stub {

        @Override
        public int getMpAccState() throws RemoteException {
            return accController.getCurrentStatus();
        }

        @Override
        public int getSocksPort() throws RemoteException {
            return accController.getSocksPort();
        }


        @Override
        public void onDetectServerUpdate(int type, String ip, int port) throws RemoteException {
            CallbackManager.notifyDetectServerUpdate(type, ip, port);
            // Records the latest address per type; stopMeasure clears it, and
            // SummaryInfoController reports its string form.
            MpAccRegister.ipMap.put(type, ip);
        }

        @Override
        public void onMpAccStatus(int status, String detail) throws RemoteException {
            CallbackManager.notifyAccException(status, detail);
            // Uses peekInstance, so nothing is done to the VPN when no client instance exists.
            MultiPathVpnClient accController = MultiPathVpnClient.peekInstance();
            if (accController != null) {
                if (accController.isVpnKeepAliveEnabled()) {
                    accController.updateAccPath(true);
                } else {
                    accController.stopVpn();
                }
            }
            MeasureClient.getInstance(context).stopMeasure();
        }

        @Override
        public void onStartMpAcc(int code) throws RemoteException {
            CallbackManager.notifyStartMpAcc(code);
        }

        @Override
        public void onStopMpAcc(int code, String message) throws RemoteException {
            CallbackManager.notifyStopMpAcc(code, message);
        }

        @Override
        public void onStartQos(int code) throws RemoteException {
            CallbackManager.notifyStartQos(code);
        }

        @Override
        public void onRttChanged(int type, int rtt) throws RemoteException {
            CallbackManager.notifyRttChanged(type, rtt);

        }

        @Override
        public void onNoPolicy(int code) throws RemoteException {
            CallbackManager.notifyNoPolicy(code);
        }

        @Override
        public void onLogInfoUpdate(String key, String value) throws RemoteException {
            MpAccLog.onLogInfoUpdate(key, value);
        }

        @Override
        public int getVpnStatus() throws RemoteException {
            return accController.getVpnStatusValue();
        }

        @Override
        public int getUdpAccStatus() throws RemoteException {
            return accController.getUdpAccStatus();
        }

        @Override
        public int getAccLinks() throws RemoteException {
            return accController.getAccLinks();
        }

        @Override
        public boolean isVpnKeepAlive() throws RemoteException {
            return accController.isVpnKeepAliveEnabled();
        }

        @Override
        public boolean hasPlugin() throws RemoteException {
            return accController.hasPlugin();
        }

        @Override
        public boolean isSocksEnabled() throws RemoteException {
            return accController.isSocksEnabled();
        }
    }
}
