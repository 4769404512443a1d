/*
 * An Android service that runs network measurement for bound clients. onStartCommand works on a
 * new thread: it copies registration and logging settings from the intent into MpAccRegister and
 * MpAccLog, loads a dynamic native plugin and registers the device when serverMode is 0. It then
 * waits on the shared lock, for up to 5 s, until a client callback is present, and posts message 1
 * to the handler, which creates or reuses a GlobalFlags task and starts it with measureConfig.
 * MeasureBinder's registerCallback stores the callback and wakes that wait; its other calls
 * rebuild or release TrackerRegistry links and forward VPN and UDP status to the current task.
 * Unbinding stops the task and exits the native multipath process.
 */
package com.android.linkboost.multi.metric.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.linkboost.multi.CallbackManager;
import com.android.linkboost.multi.ForegroundServiceUtil;
import com.android.linkboost.multi.GlobalFlags;
import com.android.linkboost.multi.IMetricServiceCallback;
import com.android.linkboost.multi.MeasureConfig;
import com.android.linkboost.multi.MetricListenerDispatcher;
import com.android.linkboost.multi.MetricNative;
import com.android.linkboost.multi.MetricServiceInterface;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.MpAccServiceConnector;
import com.android.linkboost.multi.MultipathNativeInterface;
import com.android.linkboost.multi.PluginLoader;
import com.android.linkboost.multi.TrackerRegistry;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.MpAccPreferences;
import com.android.linkboost.multi.register.MpAccRegister;

public class MeasureService extends Service {

    public MeasureBinder binder;

    // 代理测速Task
    public GlobalFlags measureTask;

    // 探测网络Task
    public TrackerRegistry trackerRegistry;

    public MpAccServiceConnector connector;

    /**
     * A monitor shared by the start thread, which waits on it, and by registerCallback, which
     * notifies it.
     */
    public Object lock;

    /**
     * Created in onCreate, so measurement is started from the thread that created the service, not
     * from the start thread.
     */
    public Handler handler;

    /**
     * Replaced from the intent on each start and read by the handler when message 1 arrives.
     */
    public MeasureConfig measureConfig;


    @Override
    public void onCreate() {
        super.onCreate();
        MpAccPreferences.init(this);
        // Every MpAccLog message is then relayed to the registered client callbacks through the
        // dispatcher.
        MpAccLog.setLogInfoCallback(MetricListenerDispatcher::notifyLogInfoUpdate);
        lock = new Object();
        binder = new MeasureBinder();
        connector = MpAccServiceConnector.getInstance();
        trackerRegistry = TrackerRegistry.getInstance();
        handler = new MeasureHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MpAccLog.i("MeasureService", "onStartCommand: ");
        // The work runs off the caller's thread because registration does native network calls and
        // the callback wait can block for up to 5 s.
        new Thread(() -> {
            try {
                // A missing intent or a different action is reported with code 4 through
                // CallbackManager, not through MetricListenerDispatcher.
                if (intent == null || !intent.getAction().equals("com.android.network.measure")) {
                    CallbackManager.notifyNoPolicy(4);
                    return;
                }

                // When extras are absent, serverMode defaults to 0, timeout to 10, logging to
                // enabled and env to 0.
                String libName = intent.getStringExtra("dynamic_so");
                MpAccRegister.uuid = intent.getStringExtra("uuid");
                MpAccRegister.dataKey = intent.getStringExtra("data_key");
                MpAccRegister.serverMode = intent.getIntExtra("SERVER_MODE",0);
                MpAccRegister.timeout = intent.getLongExtra("timeout",10L);
                MpAccLog.setLogEnable(intent.getBooleanExtra("log_enable",true));
                MpAccRegister.env = intent.getIntExtra("reg_env",0);
                measureConfig = intent.getParcelableExtra("measureConfig");
                PluginLoader.loadDynamicSoPlugin(this, libName);
                // The level must be set before initLogService, which passes logLevel on to native
                // code.
                MpAccLog.setLogLevel(intent.getIntExtra("log_level", 4));
                MpAccLog.initLogService();
                if (measureConfig == null) {
                    MpAccLog.e("MeasureService", "startMeasure: measureConfig is null point exception");
                    MetricListenerDispatcher.notifyNoPolicy(MpAccErrorCode.MEASURE_ILLEGAL_PARAMETER.getValue());
                    return;
                }

                // serverMode 0, which is also the value when the extra is absent, registers here;
                // any other mode skips registration.
                if (MpAccRegister.serverMode == 0) {
                    int result = MpAccRegister.register(MeasureService.this, measureConfig.getMode());
                    if (result != MpAccRegister.SUCCESS) {
                        MpAccLog.e("MeasureService", "startMeasure: register fail");
                        MetricListenerDispatcher.notifyNoPolicy(result);
                        return;
                    }
                }

                MpAccRegister.startForeground = measureConfig.isStartForeground();

                // With a client already connected, measurement is queued at once; otherwise the
                // thread waits for registerCallback.
                if (connector.getService() == null) {
                    synchronized (lock) {
                        MpAccLog.i("MeasureService", "wait MetricServiceCallback");
                        // wait can also return after the 5000 ms timeout without a notify, so the
                        // connector is checked again before starting.
                        lock.wait(5000);
                        if (connector.getService() == null) {
                            MetricListenerDispatcher.notifyNoPolicy(4);
                            return;
                        }
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }

                // Reached only when measurement was queued; every early return above skips the
                // notification.
                ForegroundServiceUtil.startForegroundNotification(this, "com.tencent.measure", "metric");
            } catch (Exception e) {
                CallbackManager.notifyNoPolicy(4);
                MpAccLog.e("MeasureService", "onStartCommand: " + e.getMessage());
                e.printStackTrace();
            }
        }).start();
        // The system is not asked to restart the service after it is killed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MpAccLog.i("MeasureService", "onUnbind:" + intent.getAction());

        // 停止前台服务,通知图标消失；
        stopForeground(true);
        // The task is stopped before the native multipath process is told to exit.
        stopMeasure();
        MultipathNativeInterface.exitMultipathProcess();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        MpAccLog.i("MeasureService", "onDestroy");
        super.onDestroy();
    }

    /**
     * The interface handed to binding clients; its calls reach the service's shared tracker
     * registry and measure task.
     */
    public class MeasureBinder extends MetricServiceInterface.MetricServiceStub {
        @Override
        public void registerCallback(IMetricServiceCallback callback) throws RemoteException {
            MpAccLog.i("MeasureService", "registerCallback:" + callback);
            // The callback becomes both a dispatcher target and the connector's service, which the
            // start thread checks after being woken below.
            MetricListenerDispatcher.addCallback(callback);
            connector.setService(callback);
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void unregisterCallback(IMetricServiceCallback callback) throws RemoteException {
            //取消注册callback call stopMeasure
            MeasureService.this.stopMeasure();
            MetricListenerDispatcher.removeCallback(callback);
        }

        @Override
        public void setVpnStatus(int status) throws RemoteException {
            // Status 1 rebuilds the trackers before the task is told; other statuses reuse the
            // current ones.
            if (status == 1) {
                // Links come from the connector and must be set before initialize builds trackers
                // from them.
                TrackerRegistry.getInstance().setLinks(connector.getAccLinks());
                TrackerRegistry.getInstance().initialize(MeasureService.this);
            }
            // The task is copied to a local, so a concurrent stopMeasure that clears the field
            // cannot make the call hit null.
            GlobalFlags task = measureTask;
            if (task != null) {
                task.handleVpnStatusChanged(status);
            }
        }

        @Override
        public void setUdpAccStatus(int status) throws RemoteException {
            // Follows the same order as setVpnStatus: status 1 rebuilds trackers, then the task is
            // told.
            if (status == 1) {
                TrackerRegistry.getInstance().setLinks(connector.getAccLinks());
                TrackerRegistry.getInstance().initialize(MeasureService.this);
            }
            GlobalFlags task = measureTask;
            if (task != null) {
                task.handleUdpStatusChanged(status);
            }
        }

        @Override
        public void requestNetwork() throws RemoteException {
            MpAccLog.i("MeasureService", "requestNetwork");
            // Rebuilds the trackers without telling the task of any status change.
            TrackerRegistry.getInstance().setLinks(connector.getAccLinks());
            TrackerRegistry.getInstance().initialize(MeasureService.this);
        }

        @Override
        public void releaseNetwork() throws RemoteException {
            TrackerRegistry.getInstance().release(MeasureService.this);
        }

        @Override
        public void setDetectIp(String detectIp) throws RemoteException {
            MpAccLog.i("MeasureService", "setDetectIp:" + detectIp);
            MetricNative.addProbeAddrs(detectIp);
        }

        @Override
        public void addExtraMetric(int type, String url, boolean online) throws RemoteException {
            trackerRegistry.addExtraMetric(MeasureService.this, type, url, online);
        }

        @Override
        public void deleteExtraMetric(int type) throws RemoteException {
            trackerRegistry.deleteExtraMetric(type);
        }

        @Override
        public String getMetricSummary(int type) throws RemoteException {
            return trackerRegistry.getMetricSummary(type);
        }
    }

    /**
     * The task is created lazily and reused across starts until stopMeasure clears it.
     */
    public final void startMeasure(MeasureConfig measureConfig) {
        if (measureTask == null) {
            measureTask = new GlobalFlags(this);
        }

        measureTask.startMeasure(measureConfig);
    }

    public final void stopMeasure() {
        MpAccLog.i("MeasureService", "stopMeasure");
        if (measureTask != null) {
            measureTask.stopMeasure();
        }
        // Cleared so that the next start builds a fresh GlobalFlags instead of restarting a
        // stopped one.
        measureTask = null;
    }

    public class MeasureHandler extends Handler {
        public final MeasureService service;

        public MeasureHandler() {
            this.service = MeasureService.this;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            // Only message 1, sent by the start thread, is handled; other codes are ignored.
            if (what == 1) {
                startMeasure(service.measureConfig);
            }
        }
    }
}
