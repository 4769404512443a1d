/*
 * Hosts a MeasureTracker in a started, unbindable service. A start intent with action
 * com.android.network.measure carries a MeasureConfig parcelable and starts measurement, any other
 * intent reports status 4, and destroying the service stops the tracker.
 */
package com.android.linkboost.multi.metric.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.android.linkboost.multi.MeasureConfig;
import com.android.linkboost.multi.ResultReporter;
import com.android.linkboost.multi.log.MpAccLog;

public class NetworkService extends Service {

  public MeasureTracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    MpAccLog.i("NetworkService", "onStartCommand: ");
    try {
      // A null action throws inside the try and, like any other mismatch, ends in status 4.
      if (intent != null && intent.getAction().equals("com.android.network.measure")) {
        MeasureConfig measureConfig = intent.getParcelableExtra("measureConfig");
        startMeasure(measureConfig);
      } else {
        ResultReporter
            .reportStatus(4);
      }
    } catch (Exception e) {
      ResultReporter
          .reportStatus(4);
      MpAccLog.e("NetworkService", "onStartCommand: " + e.getMessage());
      e.printStackTrace();
    }
    // Not sticky, so the system does not restart the service with a null intent after killing it.
    return Service.START_NOT_STICKY;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    stopMeasure();
    super.onDestroy();
  }

  public final void startMeasure(MeasureConfig measureConfig) {
    if (measureConfig == null) {
      MpAccLog.e("NetworkService", "startMeasure: measureConfig is null point exception");
      return;
    }

    // The tracker is created once and reused, so later start commands call startMeasure again on
    // the same instance.
    if (tracker == null) {
      tracker = new MeasureTracker(this);
    }

    tracker.startMeasure(measureConfig);
  }

  public final void stopMeasure() {
    MpAccLog.i("NetworkService", "stopMeasure");
    if (tracker != null) {
      tracker.stopMeasure();
    }
  }
}
