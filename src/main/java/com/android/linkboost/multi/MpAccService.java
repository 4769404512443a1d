/*
 * Entry point that wires up and forwards to the acceleration, measurement and reporting managers.
 * The constructor initialises crash reporting and MpAccPreferences before obtaining the three
 * managers through their getInstance methods. The static setters write process-wide state in
 * MpAccRegister and MpAccLog, so they affect every instance and can be called before construction.
 * Callback registration goes through the static CallbackManager, so callbacks are shared across
 * instances.
 */
package com.android.linkboost.multi;

import android.content.Context;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;

public class MpAccService {
  public Context context; // 应用上下文
  public MultiPathVpnClient accManager;

  public MeasureClient measureManager;

  public SummaryInfoController reportManager;

  /**
   * 初始化加速服务
   * @param context 应用上下文
   */
  public MpAccService(Context context) {
    this.context = context;
    MpAccLog.initCrashReport();
    // Sets the static preferences and context that the MpAccPreferences accessors rely on.
    MpAccPreferences.init(context);
    accManager = MultiPathVpnClient.getInstance(context);
    measureManager = MeasureClient.getInstance(context);
    reportManager = SummaryInfoController.getInstance(context);
  }

  /**
   * 设置注册参数
   *
   * @param uuid 代表系统id
   * @param dataKey 代表合作伙伴角色
   */
  public static void setRegisterParams(String uuid, String dataKey) {
    // Static fields, so the latest call overwrites earlier values for the whole process;
    // serverMode is reset to 0 on every call.
    MpAccRegister.uuid = uuid;
    MpAccRegister.dataKey = dataKey;
    MpAccRegister.serverMode = 0;
  }

  /**
   * 注册日志接口
   *
   * @param logInfoCallback 日志接口
   */
  public static void setLogInfoCallback(LogInfoCallback logInfoCallback) {
    MpAccLog.setLogInfoCallback(logInfoCallback);
  }

  /**
   * 用于上层控制日志等级
   *
   * @param logLevel 日志等级
   * @param logEnable 是否打印
   */
  public static void setLogOptions(int logLevel, boolean logEnable) {
    MpAccLog.setLogEnable(logEnable);
    MpAccLog.setLogLevel(logLevel);
  }

  /**
   * 用于上层设置设备注册请求超时
   *
   * @param connectTimeout 超时时间
   */
  public static void setConnectTimeout(long connectTimeout) {
    MpAccRegister.timeout = connectTimeout;
  }

  // 上报汇总信息
  public void report(int event, String msg) {
    // Wraps the event code and message into an EventInfo queued through the report manager.
    SummaryInfo.EventInfo eventInfo = new SummaryInfo.EventInfo();
    eventInfo.setEvent(event);
    eventInfo.setMsg(msg);
    reportManager.addEvent(eventInfo);
  }

  /**
   * 设置UDP直连
   *
   * @return 是否成功
   */
  public boolean updateUDPDirect(boolean direct, int accLinks) {
    // The UDP setting maps to applyPathSwitch and the TCP setting below to requestPathSwitch, each
    // returning that call's result.
    return accManager.applyPathSwitch(direct, accLinks);
  }

  /**
   * 设置TCP直连
   *
   * @return 是否成功
   */
  public boolean updateTCPDirect(boolean direct, int accLinks) {
    return accManager.requestPathSwitch(direct, accLinks);
  }

  /**
   * 注册到远端服务, 向服务端开通用户
   *
   * @param sn 手机对应的sn
   * @param vendor - 手机对应的供应商
   */
  public void register(String sn, String vendor) {
    // sn and vendor go straight to the static activateDevice call.
    MpAccRegister.activateDevice(sn, vendor);
  }

  /**
   * 启动加速
   *
   * @param accConfig 下发的配置
   */
  public void startAcc(AccConfig accConfig) {
    accManager.startVpn(accConfig);
  }

  /**
   * 停止加速
   *
   * @return 是否停止了服务
   */
  public boolean stopAcc() {
    return accManager.stopVpn();
  }

  /**
   * 用于上层接口传递回调
   *
   * @param accCallback 回调accCallback
   */
  public void addAccCallback(AccCallback accCallback) {
    CallbackManager.addAccCallback(accCallback);
  }

  /**
   * 用于上层接口注销回调
   *
   * @param accCallback 回调accCallback
   */
  public void removeAccCallback(AccCallback accCallback) {
    CallbackManager.removeAccCallback(accCallback);
  }

  /** 添加测速回调 */
  public void addMeasureCallback(MeasureCallback measureCallback) {
    CallbackManager.addMeasureCallback(measureCallback);
  }

  /** 移除测速回调 */
  public void removeMeasureCallback(MeasureCallback measureCallback) {
    CallbackManager.removeMeasureCallback(measureCallback);
  }

  /** 启动测速 */
  public void startMeasure(MeasureConfig measureConfig) {
    measureManager.startMeasure(measureConfig);
  }

  /** 停止测速 */
  public void stopMeasure() {
    measureManager.stopMeasure();
  }
}
