/*
 * Collects the settings for one acceleration start as a fluent builder. Each setter stores its
 * value and returns this same object so calls chain, and the getters return the fields unchanged.
 * Link choices are bit flags combined with OR, while modes are single values. Lists and maps
 * passed in are stored by reference, and getters return the live collections, so edits made after
 * a setter, or made on a getter's result, change the config itself. Free-form extra settings go
 * into one shared Bundle keyed by string.
 */
package com.android.linkboost.multi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class AccConfig {
    /**
     * Mode codes are plain values for setAccMode. Unlike the link constants below they do not
     * occupy separate bits, since 0x3 equals 0x1 | 0x2.
     */
    public static final int ACC_MOD_BONDING = 0x1;

    public static final int ACC_MOD_REDUNDANT = 0x2;

    public static final int ACC_MOD_FASTSWITCHING = 0x3;

    /**
     * Each link constant occupies one bit (1, 2, 4, 8, 16, 32), so a set of links is their OR; for
     * example MOBILE_LINK | ETH_LINK is 1 | 4 = 5.
     */
    public static final int MOBILE_LINK = 0x1;

    public static final int WIFI_LINK = (0x1 << 1);

    public static final int ETH_LINK = (0x1 << 2);

    public static final int DANG_LINK = (0x1 << 3);

    public static final int SECONDARY_MOBILE_LINK = (0x1 << 4);

    public static final int SECONDARY_WIFI_LINK = (0x1 << 5);

    /**
     * Starts as an empty list and is replaced wholesale by setBlackList; a null passed to the
     * setter is stored as is.
     */
    private ArrayList<String> mBlackList;

    private ArrayList<String> mWhiteList;

    /**
     * Maps a node to its type; addAccNode with an existing node overwrites its earlier type.
     */
    private final HashMap<String, Integer> mAccNodes = new HashMap<>();

    /**
     * Plugin class names in insertion order; duplicates are kept.
     */
    private final ArrayList<String> mPluginClassNameList = new ArrayList<>();

    /**
     * Maps a route to its type; setRoute overwrites per key, so distinct routes accumulate across
     * calls.
     */
    private final HashMap<String, Integer> mRouteIps = new HashMap<>();

    /**
     * Holds the typed extra settings written by setString, setBoolean, setInt and putFloat.
     */
    private final Bundle mConfigBundle = new Bundle();

    private final ArrayList<AccRule> mAccRules = new ArrayList<>();

    /**
     * Replaced by setPriority rather than merged.
     */
    private HashMap<Integer, Integer> mPriority;

    private int mAccMode = ACC_MOD_BONDING;

    private int mInterval = 1;

    private int mIpMode;

    /**
     * The default link set is 1 | 2 | 4 = 7.
     */
    private int mAccLinks = MOBILE_LINK | WIFI_LINK | ETH_LINK;

    private int mCongestionMode;

    /**
     * Stays -1 until setSocksPort stores a port.
     */
    private int mSocksPort = -1;

    /**
     * Stored as 1 or 0 rather than a boolean; setStartForeground does the conversion.
     */
    private int mStartForeground = 1;

    private String mDns = "119.29.29.29";

    private boolean mEncryption = true;

    private boolean mTCPDirect;

    private boolean mUDPDirect;

    private boolean mAllowByPass;

    private boolean mSocksEnable;

    private boolean mVpnKeepAlive;

    /**
     * Reassigns the same defaults the field initializers give, and gives the blacklist, whitelist
     * and priority map fresh empty collections.
     */
    public AccConfig() {
        mBlackList = new ArrayList<>();
        mWhiteList = new ArrayList<>();

        mPriority = new HashMap<>();

        mAccMode = ACC_MOD_BONDING;
        mIpMode = 0;

        mAccLinks = MOBILE_LINK | WIFI_LINK | ETH_LINK;
        mCongestionMode = 0;

        mEncryption = true;

        mTCPDirect = false;
        mUDPDirect = false;
        mAllowByPass = false;
        mSocksEnable = false;

        mSocksPort = -1;

        mInterval = 1;
        mVpnKeepAlive = false;

        mDns = "119.29.29.29";
        mStartForeground = 1;
    }

    public AccConfig setBlackList(ArrayList<String> blackList) {
        mBlackList = blackList;
        return this;
    }

    /**
     * The whitelist and IP mode are set together, so the IP mode can only change by supplying a
     * list as well.
     */
    public AccConfig setWhiteList(ArrayList<String> whiteList, int ipMode) {
        mWhiteList = whiteList;
        mIpMode = ipMode;
        return this;
    }

    public AccConfig addAccNode(String node, int type) {
        mAccNodes.put(node, type);
        return this;
    }

    public AccConfig setAccMode(int accMode) {
        mAccMode = accMode;
        return this;
    }

    /**
     * Replaces the whole link mask. To add a link, OR it into getAccLinks() first: from the
     * default, getAccLinks() | DANG_LINK gives 7 | 8 = 15.
     */
    public AccConfig setAccLinks(int links) {
        mAccLinks = links;
        return this;
    }

    public AccConfig setRoute(String route, int routeType) {
        mRouteIps.put(route, routeType);
        return this;
    }

    public AccConfig setPriority(HashMap<Integer, Integer> priority) {
        mPriority = priority;
        return this;
    }

    public AccConfig setVpnKeepAlive(boolean keepAlive) {
        mVpnKeepAlive = keepAlive;
        return this;
    }

    public AccConfig setPingInterval(int interval) {
        mInterval = interval;
        return this;
    }

    public AccConfig setTCPDirect(boolean tcpDirect) {
        mTCPDirect = tcpDirect;
        return this;
    }

    public AccConfig setUDPDirect(boolean udpDirect) {
        mUDPDirect = udpDirect;
        return this;
    }

    public AccConfig addNetworkPlugin(String className) {
        mPluginClassNameList.add(className);
        return this;
    }

    /**
     * Rules accumulate in call order. The rule object itself is kept, so later changes to it show
     * in the config.
     */
    public AccConfig addAccRule(AccRule rule) {
        mAccRules.add(rule);
        return this;
    }

    public AccConfig setAllowBypass(boolean allowBypass) {
        mAllowByPass = allowBypass;
        return this;
    }

    public AccConfig setEncryption(boolean encryption) {
        mEncryption = encryption;
        return this;
    }

    public AccConfig setCongestionMode(int mode) {
        mCongestionMode = mode;
        return this;
    }

    public AccConfig setEnableSocks(boolean enableSocks) {
        mSocksEnable = enableSocks;
        return this;
    }

    public AccConfig setSocksPort(int port) {
        mSocksPort = port;
        return this;
    }

    public AccConfig setDns(String dns) {
        mDns = dns;
        return this;
    }

    /**
     * These four methods share one Bundle, so reusing a key with a different type replaces the
     * earlier value.
     */
    public AccConfig setString(String key, String string) {
        mConfigBundle.putString(key, string);
        return this;
    }

    public AccConfig setBoolean(String key, boolean value) {
        mConfigBundle.putBoolean(key, value);
        return this;
    }

    public AccConfig setInt(String key, int value) {
        mConfigBundle.putInt(key, value);
        return this;
    }

    /**
     * The int argument is widened to float before it is stored, so the value read back from the
     * Bundle is a float.
     */
    public AccConfig putFloat(String key, int value) {
        mConfigBundle.putFloat(key, value);
        return this;
    }

    /**
     * Maps true to 1 and false to 0; isStartForeground returns that int.
     */
    public AccConfig setStartForeground(boolean isForeground) {
        mStartForeground = isForeground ? 1 : 0;
        return this;
    }

    /**
     * Returns the stored list itself, so changes to the result alter this config.
     */
    public ArrayList<String> getBlackList() {
        return mBlackList;
    }

    public ArrayList<String> getWhiteList() {
        return mWhiteList;
    }

    public int getAccMode() {
        return mAccMode;
    }

    public int getInterval() {
        return mInterval;
    }

    public HashMap<String, Integer> getRouteIps() {
        return mRouteIps;
    }

    public int getIpMode() {
        return mIpMode;
    }

    public boolean getTCPDirect() {
        return mTCPDirect;
    }

    public boolean getVpnkeepAlive() {
        return mVpnKeepAlive;
    }

    public int getAccLinks() {
        return mAccLinks;
    }

    public HashMap<Integer, Integer> getPriority() {
        return mPriority;
    }

    public int getCongestionMode() {
        return mCongestionMode;
    }

    public boolean getEncryption() {
        return mEncryption;
    }

    public boolean isAllowBypass() {
        return mAllowByPass;
    }

    public boolean getSocksEnable() {
        return mSocksEnable;
    }

    public int getSocksPort() {
        return mSocksPort;
    }

    public HashMap<String, Integer> getAccNodes() {
        return mAccNodes;
    }

    public ArrayList<AccRule> getAccRule() {
        return mAccRules;
    }

    public ArrayList<String> getPluginClassNameList() {
        return mPluginClassNameList;
    }

    public String getDns() {
        return mDns;
    }

    public Bundle getConfigBundle() {
        return mConfigBundle;
    }

    public boolean getUDPDirect() {
        return mUDPDirect;
    }

    public int isStartForeground() {
        return mStartForeground;
    }

    public static final String KEY_SERVER_DOMIAN = "server_domain";

    public static final String KEY_MAX_RTT_THRESHOLD = "MaxRttThreshold";

    public static final String KEY_MAX_RTT_DISABLE_AGGREGATION = "MaxRttDisableAggregation";

    public static final String KEY_MAX_DELAY_UNTIL_FAILED = "MaxDelayUntilfailed";

    public static final String KEY_MIN_SWITCH_RTT = "MinSwitchRTT";

    public static final String KEY_ALLOW_PRIVATE_NETWORK = "allow_Private";

    public static final String KEY_JITTER_DELAY = "JitterDelay";

    public static final String KEY_MAX_RETRY_TIMES = "maxRetryTimes";

    public static final String KEY_PATH_IDLE_TIMEOUT = "PathIdleTimeout";

    public static final String KEY_SECRET_KEY_ID = "key_id";

    public static final String KEY_CIPHER_TEXT = "cipher_text";

    public static final String KEY_SIGNATURE = "signature";
}
