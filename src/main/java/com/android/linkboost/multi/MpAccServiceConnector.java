/*
 * Shared holder for an IMetricServiceCallback remote interface set through setService. Each query
 * forwards to that interface and turns a RemoteException into a fixed fallback: false, 0, 3 or -1.
 * setService must be called before any query, since only RemoteException is caught and a null
 * service makes each call throw NullPointerException.
 */
package com.android.linkboost.multi;

import android.os.RemoteException;

public class MpAccServiceConnector {
  public static MpAccServiceConnector instance;
  public IMetricServiceCallback service;

  public static MpAccServiceConnector getInstance() {
    // The outer check skips locking once the instance exists; the inner check stops two threads
    // that both passed the first check from creating two instances.
    if (instance == null) {
      synchronized (MultiPathVpnClient.class) {
        if (instance == null) {
          instance = new MpAccServiceConnector();
        }
      }
    }
    return instance;
  }

  public void setService(IMetricServiceCallback service) {
    this.service = service;
  }

  public IMetricServiceCallback getService() {
    return service;
  }

  public boolean isVpnKeepAlive() {
    try {
      return service.isVpnKeepAlive();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
  }

  public int getAccStatus() {
    try {
      return service.getMpAccState();
    } catch (RemoteException e) {
      e.printStackTrace();
      // 0 is returned as the state when the remote call fails.
      return 0;
    }
  }

  public boolean hasPlugin() {

    try {
      return service.hasPlugin();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Reads getAccLinks() and returns 3 when the remote call fails.
   */
  public int getAccLinks() {
    try {
      return service.getAccLinks();
    } catch (RemoteException e) {
      e.printStackTrace();
      return 3;
    }
  }

  public boolean isSocksEnabled() {
    try {
      return service.isSocksEnabled();
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
  }

  public int fetchSocksPort() {
    try {
      return service.getSocksPort();
    } catch (RemoteException e) {
      e.printStackTrace();
      // -1 is the fallback port when the remote call fails.
      return -1;
    }
  }
}
