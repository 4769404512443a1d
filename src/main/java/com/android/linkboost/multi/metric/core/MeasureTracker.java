/*
 * Runs on the main looper and turns network and acceleration-status callbacks into handler
 * messages; each message stops the running measurement strategy and starts the one that fits the
 * current network. startMeasure must run first: it caches the acc and UDP-direct status in static
 * fields, stores the config, registers parameters with AccController, subscribes both listeners
 * and starts the controller, and stopMeasure undoes these steps and drops queued messages. When
 * acceleration is effectively open (status 1), mobile and Wi-Fi events are held back by
 * delayRemindTime, so handleMessage can send a reminder instead of switching. Notifications from
 * the controller about metrics, enable and disable events, status codes and probe addresses are
 * passed on to ResultReporter.
 */
package com.android.linkboost.multi.metric.core;

import BrileRa.AccNotifyService;
import BrileRa.BestProbeAddrEvent;
import BrileRa.DisableAccEvent;
import BrileRa.EnableAccEvent;
import BrileRa.MetricOutput;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.AccStatusManager;
import com.android.linkboost.multi.AccController;
import com.android.linkboost.multi.AccStopper;
import com.android.linkboost.multi.AccStrategy;
import com.android.linkboost.multi.ActiveStrategy;
import com.android.linkboost.multi.MeasureConfig;
import com.android.linkboost.multi.MeasureParams;
import com.android.linkboost.multi.MetricEvent;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.NetworkInfo;
import com.android.linkboost.multi.NetworkManager;
import com.android.linkboost.multi.ProbeStrategy;
import com.android.linkboost.multi.ResultReporter;
import com.android.linkboost.multi.StrategyHolder;
import com.android.linkboost.multi.TaskScheduler;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class MeasureTracker extends Handler {
  private static final String TAG = "MeasureTracker";

  /**
   * Values of Message.what that the listeners post and handleMessage dispatches on; they are
   * separate from the strategy ids 1 to 3 passed to strategy.select.
   */
  private static final int SIGNAL_NETWORK_CARD = 1;
  private static final int WIFI_NETWORK_ACTION = 2;
  private static final int MP_NETWORK_ACTION = 3;
  private static final int ACC_OPEN_NETWORK_ACTION = 4;
  private static final int ALL_NETWORK_INVALID_ACTION = 5;
  /**
   * Delay in milliseconds for mobile and Wi-Fi messages while acc is open; it is static, so each
   * startMeasure overwrites it for every tracker.
   */
  public static long delayRemindTime = 10000;
  public final Context context;
  public final StrategyHolder strategy = new StrategyHolder();
  public final NetworkManager networkMonitor;
  public final NetworkStateListener networkListener = new NetworkStateListener();
  public final AccStatusManager.AccStatusListener accStatusListener = new AccStatusChangeListener();
  public MeasureConfig config;
  /**
   * These statics are shared by all tracker instances; getEffectiveStatus chooses between the
   * cached accStatus and udpStatus.
   */
  public static boolean isMeasuring = false;
  public static int accStatus = 0;
  public static int udpStatus = 0;
  public static String currentAddr;

  public MeasureTracker(Context context) {
    // Bound to the main looper, so handleMessage and the strategy switches it triggers run on the
    // UI thread, whichever thread the callbacks post from.
    super(Looper.getMainLooper());
    this.context = context;
    this.networkMonitor = NetworkManager.getInstance(context);
  }

  public void startMeasure(MeasureConfig measureConfig) {
    MpAccLog.i(TAG, "startMeasure: " + measureConfig);
    // Both statuses are cached before the setAccOpen call at the end of this method, which reads
    // them through getEffectiveStatus.
    accStatus = MeasureTracker.getAccStatus();
    udpStatus = AccStatusManager.getInstance().getUdpDirectStatus();
    this.config = measureConfig;
    delayRemindTime = measureConfig.getDelayRemindTime();

    // In measure stage 1 an address is required; a null or empty one is reported as
    // INVALID_SPEED_TEST_ADDRESS and the method returns before isMeasuring is set, so nothing gets
    // registered or started.
    if (MpAccRegister.measureStage == 1) {
      String addr = measureConfig.getAddr();
      if (TextUtils.isEmpty(addr)) {
        ResultReporter.reportStatus(
            MpAccErrorCode.INVALID_SPEED_TEST_ADDRESS.getValue());
        return;
      }

      AccController.setProbeAddr(addr);
      currentAddr = addr;
    }
    isMeasuring = true;

    // applyMeasureParams reads this.config, so it has to come after the config is assigned above.
    applyMeasureParams();
    networkMonitor.setStopped(false);
    networkMonitor.addCallback(networkListener);
    networkMonitor.startMonitor(1);

    AccStatusManager.addListener(accStatusListener);
    AccController.setNotifyService(new NotifyCallback(), measureConfig.getMode());
    AccController ac = new AccController();
    ac.start();
    // Tells the controller whether acceleration is open for this mode; 1 is the open value
    // everywhere in this class.
    AccController.setAccOpen(config.getMode(), getEffectiveStatus() == 1);

  }

  public void stopMeasure() {
    // Cleared first so that late signal, MP and acc-open messages are dropped by their isMeasuring
    // checks.
    isMeasuring = false;
    if (networkMonitor != null) {
      networkMonitor.removeCallback(networkListener);
      networkMonitor.stopMonitor();
    }
    AccStatusManager.removeListener(accStatusListener);
    removeAllMessages();
    strategy.stop();
    AccController.release();
    // Clears the probe address and the per-object best addresses filled in by notifyBestProbeAddr,
    // so a later start begins empty.
    currentAddr = "";
    MpAccRegister.bestProbeAddrs.clear();
    TaskScheduler.getInstance().cancelAll();
  }

  @Override
  public void handleMessage(@NonNull Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      // The arrow-form cases do not fall through. If acc is open but the link is not ready, only a
      // reminder is sent; otherwise a running ActiveStrategy is kept, and anything else is
      // replaced with strategy 1.
      case SIGNAL_NETWORK_CARD -> {
        MpAccLog.i(TAG, "handleMessage: MOBILE_NETWORK_ACTION");
        if (!(getEffectiveStatus() == 1 && !AccStatusManager.getInstance().isLinkReady())) {
          if (strategy.getCurrent() instanceof ActiveStrategy && strategy.getCurrent().isRunning()) {
            return;
          }

          if (!isMeasuring) {
            return;
          }

          strategy.stop();
          strategy.select(1);
          strategy.start(config);
        } else {
          ResultReporter.reportReminder(1, "SIGNAL_NETWORK_CARD");
        }
      }
      case WIFI_NETWORK_ACTION -> {
        MpAccLog.i(TAG, "handleMessage: WIFI_NETWORK_ACTION");
        // Under the same acc-open, link-not-ready condition this sends the same reminder as the
        // signal case; otherwise it stops all measurement and reports status 2 without checking
        // isMeasuring.
        if (!(getEffectiveStatus() == 1 && !AccStatusManager.getInstance().isLinkReady())) {
          strategy.stop();
          ResultReporter.reportStatus(2);
        } else {
          ResultReporter.reportReminder(1, "SIGNAL_NETWORK_CARD");
        }
      }
      case MP_NETWORK_ACTION -> {
        MpAccLog.i(TAG, "handleMessage: MP_NETWORK_ACTION");
        // A ProbeStrategy that is already running is kept; this case does not look at acc status.
        if (strategy.getCurrent() instanceof ProbeStrategy && strategy.getCurrent().isRunning()) {
          return;
        }

        if (!isMeasuring) {
          return;
        }

        strategy.stop();
        strategy.select(2);
        strategy.start(config);
      }
      case ACC_OPEN_NETWORK_ACTION -> {
        MpAccLog.i(TAG, "handleMessage: ACC_OPEN_NETWORK_ACTION");
        if (!isMeasuring) {
          return;
        }

        // Keeps a running AccStrategy, so repeated acc-open messages do not restart it.
        if (strategy.getCurrent() instanceof AccStrategy && strategy.getCurrent().isRunning()) {
          return;
        }

        strategy.stop();
        strategy.select(3);
        strategy.start(config);
      }
    }
  }

  /**
   * Builds two parameter sets. The set for the configured mode takes its measure time from
   * NetworkInfo and uses a 1000 ms period; the set under id 100 takes config.getTime() with a 600
   * ms period.
   */
  public final void applyMeasureParams() {
    // parameters registered for the configured mode
    MeasureParams params = new MeasureParams();
    MeasureParams.QualityParams qualityParams = new MeasureParams.QualityParams();
    qualityParams.setJitter(config.getJitter());
    qualityParams.setRtt(config.getRTT());
    qualityParams.setLoss((float) config.getLoss());
    qualityParams.setQuickRtt(config.getQuickRtt());

    MeasureParams.TimingParams timingParams = new MeasureParams.TimingParams();
    timingParams.setQuickTime(config.getQuickTime());
    timingParams.setTime(NetworkInfo.getMeasureTime());
    timingParams.setStableTime(NetworkInfo.getStableTime());
    timingParams.setCheckTime(NetworkInfo.getCheckTime());
    timingParams.setPeriod(1000L);
    timingParams.setMinSamples(10L);
    timingParams.setRatio((float) 0.75);

    MeasureParams.ThresholdParams thresholdParams = new MeasureParams.ThresholdParams();
    thresholdParams.setRttThreshold(NetworkInfo.getRttThreshold());
    thresholdParams.setJitterThreshold(NetworkInfo.getJitterThreshold());
    thresholdParams.setLossThreshold(NetworkInfo.getLossThreshold());
    // Turns a percentage into a multiplier, for example 20 becomes 20 / 100 + 1 = 1.2.
    thresholdParams.setGainFactor(NetworkInfo.getGainPercent() / 100.0F + 1.0F);
    thresholdParams.setSwitchCount(NetworkInfo.getSwitchCount());

    MeasureParams.IntervalParams intervalParams = new MeasureParams.IntervalParams();
    intervalParams.setMinInterval(100L);
    intervalParams.setInterval(config.getInterval());
    intervalParams.setMaxInterval(1500L);
    params.setQualityParams(qualityParams);
    params.setTimingParams(timingParams);
    params.setThresholdParams(thresholdParams);
    params.setIntervalParams(intervalParams);
    AccController.setMeasureParams(config.getMode(), params);

    // second parameter set, registered under id 100
    MeasureParams backup = new MeasureParams();
    MeasureParams.TimingParams btp = new MeasureParams.TimingParams();
    btp.setQuickTime(config.getQuickTime());
    btp.setTime(config.getTime());
    btp.setStableTime(NetworkInfo.getStableTime());
    btp.setCheckTime(NetworkInfo.getCheckTime());
    btp.setPeriod(600L);
    btp.setMinSamples(10L);
    btp.setRatio((float) 0.75);

    // The same quality, threshold and interval objects are passed to both sets; they are not
    // copied.
    backup.setQualityParams(qualityParams);
    backup.setTimingParams(btp);
    backup.setThresholdParams(thresholdParams);
    backup.setIntervalParams(intervalParams);
    AccController.setMeasureParams(100L, backup);
  }

  public final int getEffectiveStatus() {
    // In UDP direct mode the UDP status counts; otherwise the acc status does.
    return AccStatusManager.getInstance().isUdpDirectMode() ? udpStatus : accStatus;
  }

  public static int getAccStatus() {
    return AccStatusManager.getStatus();
  }

  public final void removeAllMessages() {
    // Removes all five message codes; together with a new post, this lets the listeners replace
    // whatever is pending.
    if (hasMessages(MP_NETWORK_ACTION)) {
      removeMessages(MP_NETWORK_ACTION);
    }

    if (hasMessages(ACC_OPEN_NETWORK_ACTION)) {
      removeMessages(ACC_OPEN_NETWORK_ACTION);
    }

    if (hasMessages(WIFI_NETWORK_ACTION)) {
      removeMessages(WIFI_NETWORK_ACTION);
    }

    if (hasMessages(SIGNAL_NETWORK_CARD)) {
      removeMessages(SIGNAL_NETWORK_CARD);
    }

    if (hasMessages(ALL_NETWORK_INVALID_ACTION)) {
      removeMessages(ALL_NETWORK_INVALID_ACTION);
    }
  }

  public class NetworkStateListener implements NetworkManager.NetworkCallback {

    @Override
    public void onMpNetworkAvailable() {
      MpAccLog.i(TAG, "onMpNetworkAvailable");
      clearTrackerMessages(MeasureTracker.this);
      if (effectiveStatusOf(MeasureTracker.this) == 1) {
        sendEmptyMessageDelayed(ACC_OPEN_NETWORK_ACTION, 100);
      } else {
        sendEmptyMessageDelayed(MP_NETWORK_ACTION, 100);
      }
    }

    @Override
    public void onMobileNetworkAvailable() {
      MpAccLog.i(TAG, "onMobileNetworkAvailable");
      if (effectiveStatusOf(MeasureTracker.this) == 1) {
        // Posts only when nothing is pending, so repeated callbacks do not push the delay back:
        // with 10000 ms, a first callback at t fires at t+10 s whatever arrives later.
        if (!hasMessages(SIGNAL_NETWORK_CARD)) {
          sendEmptyMessageDelayed(SIGNAL_NETWORK_CARD, getDelayRemindTime());
        }
      } else {
        // With acc closed, earlier pending messages are dropped and the switch follows after 100
        // ms.
        clearTrackerMessages(MeasureTracker.this);
        sendEmptyMessageDelayed(SIGNAL_NETWORK_CARD, 100);
      }
    }

    @Override
    public void onWifiNetworkAvailable() {
      MpAccLog.i(TAG, "onWifiNetworkAvailable");
      if (effectiveStatusOf(MeasureTracker.this) == 1) {
        if (!hasMessages(WIFI_NETWORK_ACTION)) {
          sendEmptyMessageDelayed(WIFI_NETWORK_ACTION, getDelayRemindTime());
        }
      } else {
        clearTrackerMessages(MeasureTracker.this);
        sendEmptyMessageDelayed(WIFI_NETWORK_ACTION, 100);
      }
    }

    @Override
    public void onNetworkUnavailable() {
      MpAccLog.i(TAG, "onNetworkUnavailable");
      clearTrackerMessages(MeasureTracker.this);
      // The strategy is stopped at once, not through a message; the report is a reminder if acc is
      // open and a status otherwise.
      getStrategy(MeasureTracker.this).stop();
      if (effectiveStatusOf(MeasureTracker.this) == 1) {
        ResultReporter.reportReminder(3, "onNetworkUnavailable");
      } else {
        ResultReporter.reportStatus(3);
      }
    }

  }

  public class AccStatusChangeListener implements AccStatusManager.AccStatusListener {
    @Override
    public void onAccStatusChange(int status) {
      // Logs the cached status from before this change, because setAccStatus runs on the next
      // line.
      MpAccLog.i(TAG, "onAccStatusChange: " + getCachedAccStatus());
      MeasureTracker.setAccStatus(status);
      AccController.setAccOpen(getConfig(MeasureTracker.this).getMode(),
          effectiveStatusOf(MeasureTracker.this) == 1);
      // An open status posts acc-open with no delay; otherwise the network monitor is refreshed
      // instead of a strategy being chosen here.
      if (effectiveStatusOf(MeasureTracker.this) == 1) {
        sendEmptyMessage(ACC_OPEN_NETWORK_ACTION);
      } else {
        getNetworkMonitor(MeasureTracker.this).refreshNetwork();
      }
    }

    @Override
    public void onUdpDirectStatusChanged(int status) {
      MpAccLog.i(TAG, "onUdpDirectStatusChanged: " + status);
      MeasureTracker.setUdpStatus(status);
      AccController.setAccOpen(getConfig(MeasureTracker.this).getMode(),
          effectiveStatusOf(MeasureTracker.this) == 1);
      // This checks the new UDP status and UDP mode directly, so outside UDP mode it refreshes
      // even if the cached acc status is 1.
      if (status == 1 && AccStatusManager.getInstance().isUdpDirectMode()) {
        sendEmptyMessage(ACC_OPEN_NETWORK_ACTION);
      } else {
        getNetworkMonitor(MeasureTracker.this).refreshNetwork();
      }
    }
  }

  public class NotifyCallback implements AccNotifyService {

    @Override
    public void notifyMetricOutput(MetricOutput output) {
      MpAccLog.i(TAG, "notifyMetricOutput: " + output);
      // Interface type and RTT are cast to int before they are reported.
      ResultReporter.reportMetric((int) output.getIfType(), (int) output.getRtt());
    }

    @Override
    public void notifyDisableAcc(DisableAccEvent disableAccEvent) {
      MpAccLog.i(TAG, "notifyDisableAcc: " + disableAccEvent);
      // A mandatory event closes UDP direct or acc, whichever mode is active, then reports the
      // disable and stops acceleration; a non-mandatory one only sends a reminder with the event's
      // code and reason.
      if (disableAccEvent.getMandatory()) {
        if (AccStatusManager.getInstance().isUdpDirectMode()) {
          AccStatusManager.getInstance().closeUdpDirect(getContext(MeasureTracker.this), true);
        } else {
          AccStatusManager.getInstance().closeAcc();
        }
        ResultReporter.reportAccDisabled((int) disableAccEvent.getCode(), disableAccEvent.getReason());
        AccStopper.getInstance().stop();
      } else {
        ResultReporter.reportReminder((int) disableAccEvent.getCode(), disableAccEvent.getReason());
      }
    }

    @Override
    public void notifyEnableAcc(EnableAccEvent enableAccEvent) {
      MpAccLog.i(TAG, "notifyEnableAcc: " + enableAccEvent);
      try {
        Gson gson = new Gson();
        // 指定需要解析的类型
        Type type = new TypeToken<Map<String, MetricEvent>>() {
        }.getType();
        // 解析
        Map<String, MetricEvent> map = gson.fromJson(enableAccEvent.getMetricEvents(), type);
        // Any enabled entry with type 0 reports the default-enabled result and stops; with no
        // entries (a null map) the enabled result is reported.
        if (map != null) {
          for (String key : map.keySet()) {
            if (map.get(key).getType() == 0 && map.get(key).isEnabled()) {
              ResultReporter.reportDefaultAccEnabled((int) enableAccEvent.getCode());
              return;
            }
          }
        }
        ResultReporter.reportAccEnabled((int) enableAccEvent.getCode());
      } catch (Exception e) {
        e.printStackTrace();
        MpAccLog.e(TAG, e.getMessage());
      }
    }

    @Override
    public void notifyStatus(long code, String msg) {
      MpAccLog.e(TAG, "notifyStatus:" + code + " msg:" + msg);
      // Only code -1 is passed on to the reporter; all other codes are only logged.
      if (code == -1) {
        ResultReporter.reportStatus((int) code);
      }
    }

    @Override
    public void notifyBestProbeAddr(BestProbeAddrEvent bestProbeAddrEvent) {
      try {
        MpAccLog.i(TAG, "notifyBestProbeAddr:" + bestProbeAddrEvent);
        String ip = bestProbeAddrEvent.getProbeAddr().split(":")[0];
        int port = Integer.parseInt(bestProbeAddrEvent.getProbeAddr().split(":")[1]);
        // Every parsed address is stored under its metric object, but only the object "0" is also
        // reported.
        MpAccRegister.bestProbeAddrs.put(bestProbeAddrEvent.getMetricObject(), ip);
        if (bestProbeAddrEvent.getMetricObject() != null &&
            bestProbeAddrEvent.getMetricObject().equals(String.valueOf(0))) {
          ResultReporter.reportBestProbeAddr(0, ip, port);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static long getDelayRemindTime() {
    return delayRemindTime;
  }

  /**
   * Static accessors used by the inner listener classes to reach the tracker's fields and methods.
   */
  public static int effectiveStatusOf(MeasureTracker tracker) {
    return tracker.getEffectiveStatus();
  }

  public static Context getContext(MeasureTracker tracker) {
    return tracker.context;
  }

  public static int getCachedAccStatus() {
    return accStatus;
  }

  /**
   * Returns the value that was assigned; callers ignore it.
   */
  public static int setAccStatus(int status) {
    return MeasureTracker.accStatus = status;
  }

  public static void clearTrackerMessages(MeasureTracker tracker) {
    tracker.removeAllMessages();
  }

  public static MeasureConfig getConfig(MeasureTracker tracker) {
    return tracker.config;
  }

  public static int setUdpStatus(int status) {
    return MeasureTracker.udpStatus = status;
  }

  public static StrategyHolder getStrategy(MeasureTracker tracker) {
    return tracker.strategy;
  }

  public static NetworkManager getNetworkMonitor(MeasureTracker tracker) {
    return tracker.networkMonitor;
  }
}
