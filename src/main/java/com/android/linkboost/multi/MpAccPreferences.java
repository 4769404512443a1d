/*
 * Static store for acceleration state and thresholds, with two backends. A plain SharedPreferences
 * file, named by the APP_INFO value and opened in init, holds times, flags and thresholds;
 * saveState writes most of them in one edit. An EncryptedSharedPreferences file holds the data
 * key, sn and vendor, and each accessor opens it again through createEncryptedPrefs. init must run
 * first. Before it, the threshold getters catch the resulting NullPointerException and return
 * their defaults, while setActivateTime and saveState throw.
 */
package com.android.linkboost.multi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.android.linkboost.multi.log.MpAccLog;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class MpAccPreferences {
  /**
   * Plain preferences opened by init; it stays null until init runs.
   */
  public static SharedPreferences prefs;
  /**
   * Kept statically so createEncryptedPrefs can open the encrypted file without a Context
   * argument.
   */
  @SuppressLint("StaticFieldLeak")
  public static Context context;

  /**
   * The stored key strings are short codes; saveState sets which value goes under each.
   */
  private static final String APP_INFO = "a1";
  private static final String ACTIVATE_TIME = "a2";
  private static final String ACCELERATE_ACTIVE_TIME = "a3";
  private static final String ABNORMAL_EVENT_ESCAPE_ENABLE = "a4";
  private static final String ABNORMAL_EVENT_REPORT_ENABLE = "a5";
  private static final String PACKET_LOSS_COUNT = "a6";
  private static final String MAX_RTT_COUNT = "a7";
  private static final String MAX_RTT = "a8";
  private static final String ACC_AVG_RTT_EXCEPTION = "a9";

  private static final String MULTI_OPERATOR_ENABLE = "a10";

  private static final String ESCAPE_WINDOW_TIME = "b1";

  private static final String ACC_BENCHMARK_RTT = "b2";

  private static final String ACC_BENCHMARK_RTT_DIFF = "b3";

  private static final String STABLE_MEASURE_TIME = "b4";

  private static final String SLA1_CASE1_RTT = "b5";
  private static final String SLA1_CASE2_RTT = "b6";
  private static final String SLA1_CASE3_RTT = "b7";

  private static final String SLA1_CASE4_RTT = "b8";

  private static final String SLA1_CASE5_RTT = "b9";

  private static final String SLA2_CASE_RTT = "c1";

  /**
   * These encrypted-file keys are readable names; the AES256_SIV key scheme encrypts the names
   * themselves on disk.
   */
  private static final String QUICK_LINK_DATA_KEY = "datakey";
  private static final String QUICK_LINK_SN = "sn";
  private static final String QUICK_LINK_VENDOR = "vendor";

  private static final String ACC_MODE = "acc_mode";

  public static void init(Context ctx) {
    context = ctx;
    // APP_INFO's value is used as the file name here, not as a key inside the file.
    prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
  }

  /**
   * Writes every value in one editor, so they appear together. code is later read by getAccMode, l
   * by getStartTime and bl by isMultiOperatorEnable. bean and its dynamic threshold config must be
   * non-null.
   */
  public static void saveState(EventReportConfig bean, int code, long l, boolean bl) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(ACCELERATE_ACTIVE_TIME, l);
    editor.putBoolean(ABNORMAL_EVENT_ESCAPE_ENABLE, bean.isAbnormalEventEscapeEnable());
    editor.putBoolean(ABNORMAL_EVENT_REPORT_ENABLE, bean.isAbnormalEventReportEnable());
    editor.putBoolean(MULTI_OPERATOR_ENABLE, bl);
    EventReportConfig.DynamicThresholdConfig dynamicThresholdConfig = bean.getDynamicThresholdConfig();
    editor.putInt(PACKET_LOSS_COUNT, dynamicThresholdConfig.getPacketLossCount());
    editor.putInt(MAX_RTT_COUNT, dynamicThresholdConfig.getMaxRttCount());
    editor.putLong(MAX_RTT, dynamicThresholdConfig.getMaxRtt());
    editor.putLong(ESCAPE_WINDOW_TIME, dynamicThresholdConfig.getEscapeWindowTime());
    editor.putLong(ACC_AVG_RTT_EXCEPTION, dynamicThresholdConfig.getAccAvgRttException());
    editor.putInt(ACC_BENCHMARK_RTT, dynamicThresholdConfig.getAccBenchmarkRtt());
    editor.putInt(ACC_BENCHMARK_RTT_DIFF, dynamicThresholdConfig.getAccBenchmarkRttDiff());
    editor.putLong(STABLE_MEASURE_TIME, dynamicThresholdConfig.getStableMeasureTime());
    editor.putLong(SLA1_CASE1_RTT, dynamicThresholdConfig.getSla1Case1Rtt());
    editor.putLong(SLA1_CASE2_RTT, dynamicThresholdConfig.getSla1Case2Rtt());
    editor.putLong(SLA1_CASE3_RTT, dynamicThresholdConfig.getSla1Case3Rtt());
    editor.putLong(SLA1_CASE4_RTT, dynamicThresholdConfig.getSla1Case4Rtt());
    editor.putLong(SLA1_CASE5_RTT, dynamicThresholdConfig.getSla1Case5Rtt());
    editor.putLong(SLA2_CASE_RTT, dynamicThresholdConfig.getSla2Rtt());
    editor.putInt(ACC_MODE, code);
    // apply updates the in-memory map at once and writes to disk in the background.
    editor.apply();
  }

  /**
   * Builds a new encrypted preferences object on each call, or returns null when key or file setup
   * fails with GeneralSecurityException or IOException. init must have set context first.
   */
  public static SharedPreferences createEncryptedPrefs() {
    SharedPreferences prefs;
    String ACCELERATE_INFO = "activate_data_info";
    try {
      KeyGenParameterSpec spec = MasterKeys.AES256_GCM_SPEC;

      String masterKeyAlias = MasterKeys.getOrCreate(spec);

      // SIV encryption is deterministic, so the same key name always maps to the same stored entry
      // and lookups work. Values use GCM.
      prefs =
          EncryptedSharedPreferences.create(
              ACCELERATE_INFO,
              masterKeyAlias,
              context,
              EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
              EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    } catch (GeneralSecurityException | IOException e) {
      e.printStackTrace();
      prefs = null;
    }
    return prefs;
  }

  /**
   * Returns 1 when no mode was saved or the read fails.
   */
  public static int getAccMode() {
    int i;
    try {
      i = prefs.getInt(ACC_MODE, 1);
    } catch (Exception e) {
      e.printStackTrace();
      i = 1;
    }
    return i;
  }

  /**
   * Silently does nothing when the encrypted file cannot be opened.
   */
  public static void setDataKey(String str) {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(QUICK_LINK_DATA_KEY, str);
    edit.apply();
  }

  public static void setSn(String str) {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(QUICK_LINK_SN, str);
    edit.apply();
  }

  public static void setVendor(String str) {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(QUICK_LINK_VENDOR, str);
    edit.apply();
  }

  /**
   * Returns "" both when nothing was stored and when the encrypted file cannot be opened.
   */
  public static String getDataKey() {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return "";
    }
    return prefs.getString(QUICK_LINK_DATA_KEY, "");
  }

  public static String getSn() {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return "";
    }
    return prefs.getString(QUICK_LINK_SN, "");
  }

  public static String getVendor() {
    SharedPreferences prefs = createEncryptedPrefs();
    if (prefs == null) {
      return "";
    }
    return prefs.getString(QUICK_LINK_VENDOR, "");
  }

  /**
   * Unlike the getters, this has no catch, so init must have run.
   */
  public static void setActivateTime(long l) {
    SharedPreferences.Editor edit = prefs.edit();
    edit.putLong(ACTIVATE_TIME, l);
    edit.apply();
  }

  /**
   * -1 marks an activation time that was never stored.
   */
  public static long getActivateTime() {
    long l;
    try {
      l = prefs.getLong(ACTIVATE_TIME, -1);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = -1;
    }
    return l;
  }

  /**
   * Reads the l argument last saved by saveState, or -1 if none.
   */
  public static long getStartTime() {
    long l;
    try {
      l = prefs.getLong(ACCELERATE_ACTIVE_TIME, -1);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = -1;
    }
    return l;
  }

  public static boolean isMultiOperatorEnable() {
    try {
      return prefs.getBoolean(MULTI_OPERATOR_ENABLE, false);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      return false;
    }
  }

  /**
   * A ClassCastException from a key holding another type is caught here as well, giving the
   * default 4.
   */
  public static int getPacketLossCount() {
    int i;
    try {
      i = prefs.getInt(PACKET_LOSS_COUNT, 4);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      i = 4;
    }
    return i;
  }

  public static int getMaxRttCount() {
    int i;
    try {
      i = prefs.getInt(MAX_RTT_COUNT, 4);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      i = 4;
    }
    return i;
  }

  /**
   * Default 400 when unset or unreadable.
   */
  public static long getMaxRtt() {
    long l;
    try {
      l = prefs.getLong(MAX_RTT, 400);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = 400;
    }
    return l;
  }

  /**
   * Default is 60 * 1000 = 60000.
   */
  public static long getEscapeWindowTime() {
    long l;
    try {
      l = prefs.getLong(ESCAPE_WINDOW_TIME, 60 * 1000);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = 60 * 1000;
    }
    return l;
  }

  /**
   * Default 130 when unset or unreadable.
   */
  public static long getAccAvgRttException() {
    long l;
    try {
      l = prefs.getLong(ACC_AVG_RTT_EXCEPTION, 130);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = 130;
    }
    return l;
  }

  /**
   * Default 66 when unset or unreadable.
   */
  public static int getAccBenchmarkRtt() {
    int i;
    try {
      i = prefs.getInt(ACC_BENCHMARK_RTT, 66);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      i = 66;
    }
    return i;
  }

  /**
   * Default 10 when unset or unreadable.
   */
  public static int getAccBenchmarkRttDiff() {
    int i;
    try {
      i = prefs.getInt(ACC_BENCHMARK_RTT_DIFF, 10);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      i = 10;
    }
    return i;
  }

  /**
   * Default is 5 * 60 * 1000 = 300000, which fits easily in an int before widening to long.
   */
  public static long getStableMeasureTime() {
    long l;
    try {
      l = prefs.getLong(STABLE_MEASURE_TIME, 5 * 60 * 1000);
    } catch (Exception e) {
      MpAccLog.e("MpAccSp", e.getMessage());
      e.printStackTrace();
      l = 5 * 60 * 1000;
    }
    return l;
  }
}
