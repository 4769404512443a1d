/*
 * Runs a multipath acceleration VPN. onStartCommand loads the native library and reads start
 * options from the intent. establishVpn then picks apps and routes, registers if asked, builds a
 * Profile and starts the native core on a background executor. After that it opens either a TUN
 * interface or a local SOCKS5 proxy. The core reports its result through the status callback
 * installed by initAccelerator, which sets errorCode, accelerating and accReady and broadcasts
 * success or failure. Bound clients use AccBinder to subscribe and to switch direct modes, and
 * unbinding with the service's own action or the system VPN action queues teardown through
 * closeResources.
 */
package com.android.linkboost.multi.acc.service;

import BrileRa.DebugProfile;
import BrileRa.Profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.linkboost.multi.AccVpnServiceCallback;
import com.android.linkboost.multi.CallbackBroadcaster;
import com.android.linkboost.multi.EncryptedFileUtil;
import com.android.linkboost.multi.ForegroundServiceUtil;
import com.android.linkboost.multi.HarmonyUtils;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.MpAccPreferences;
import com.android.linkboost.multi.MpNetworkPlugin;
import com.android.linkboost.multi.MultipathNativeInterface;
import com.android.linkboost.multi.NetStatsMonitor;
import com.android.linkboost.multi.NetworkMonitor;
import com.android.linkboost.multi.PluginFactory;
import com.android.linkboost.multi.PluginLoader;
import com.android.linkboost.multi.PriorityInfo;
import com.android.linkboost.multi.ValueUtil;
import com.android.linkboost.multi.VpnServiceInterface;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.util.Constants;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MpAccVpnService extends VpnService {
  public static final String TAG = "MpAccVpnService";
  /**
   * Set by onStartCommand and cleared when the background set-up ends, when set-up throws before
   * queuing, or in closeResources; it keeps two starts from running at once.
   */
  public final AtomicBoolean starting = new AtomicBoolean(false);
  /**
   * Becomes true once an outcome is final: the core's status report, a registration failure, a
   * rejected app and route set, a started SOCKS proxy or a null interface. registerCallback
   * replays state only after this.
   */
  public volatile boolean accReady = false;
  /**
   * Becomes true only when the core reports status 0; while true, onStartCommand skips new starts.
   */
  public volatile boolean accelerating;
  public boolean socksEnabled;
  public boolean revoked = false;
  /**
   * Stays -1 until an outcome is recorded; 0 means the core reported success, which onUnbind
   * checks before stopping the core.
   */
  public volatile int errorCode = -1;
  public volatile String statusMessage = "";
  public NetStatsMonitor monitor;
  public NetworkMonitor networkMonitor;
  /**
   * Default DNS server for the tunnel. A non-empty "dns" extra replaces it, and because the field
   * is static the new value persists for later starts in the same process.
   */
  public static String dnsServer = "119.29.29.29";
  /**
   * Holds the white-listed packages that were actually added, leaving out names that failed
   * lookup; every success and failure notification carries this list.
   */
  public final ArrayList<String> allowedApps = new ArrayList<>();
  /**
   * Replaced on each start by the "plugin_Class_Name" extra, which may be null.
   */
  public ArrayList<String> pluginClassNames = new ArrayList<>();
  public ArrayList<MpNetworkPlugin> networkPlugins;
  public String remoteAddr;
  public int remotePort;

  /**
   * Runs registration and native set-up off the main thread, and also the native teardown queued
   * by closeResources.
   */
  public final Executor executor = Executors.newCachedThreadPool();

  public final AccBinder binder = new AccBinder();

  /**
   * TUN descriptor returned by Builder.establish; it stays null in SOCKS mode and before set-up,
   * and onUnbind sets it back to null after closing it.
   */
  public ParcelFileDescriptor vpnInterface = null;

  /**
   * Codes passed as the second argument of notifyVpnStatus: one for success and three for the
   * reason of an unbind.
   */
  static public class NotifyType {
    static public int successType = 0;
    static public int unbindMpAcc = 1;
    static public int unbindOther = 2;
    static public int unbindRevoked = 3;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    MpAccLog.i(TAG, "onCreate");
    // Prepares the monitors and logging once per service instance; native set-up waits for the
    // first start command.
    init();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    MpAccLog.i(TAG, "onStartCommand");
    // starting stays set until the set-up on the executor ends; a start that comes meanwhile is
    // skipped.
    if (!accelerating && starting.compareAndSet(false, true)) {
      try {
        // The native library must be loaded from this path before MultipathNativeInterface is used
        // below.
        String soPath = intent.getStringExtra("dynamic_so");
        PluginLoader.loadDynamicSoPlugin(this, soPath);
        MultipathNativeInterface multipathNativeInterface = new MultipathNativeInterface();
        multipathNativeInterface.initServices();
        // The log level defaults to 4 when the extra is absent.
        int logLevel = intent.getIntExtra("log_level", 4);
        MpAccLog.setLogLevel(logLevel);
        MpAccLog.initLogService();
        // Installs the protect and status callbacks so they are in place before establishVpn
        // starts the core.
        initAccelerator();

        // These static registration settings are filled before establishVpn queues the
        // registration step. Their defaults are foreground 1, env 0 and timeout 10.
        MpAccRegister.startForeground = intent.getIntExtra("start_foreground", 1);
        MpAccRegister.env = intent.getIntExtra("reg_env", 0);
        MpAccRegister.timeout = intent.getLongExtra("timeout", 10);
        MpAccRegister.uuid = intent.getStringExtra("uuid");
        MpAccRegister.dataKey = intent.getStringExtra("data_key");
        // Returns as soon as the work is queued, so the notification below is shown before the
        // tunnel exists; starting stays set until the queued task ends.
        establishVpn(intent);
        ForegroundServiceUtil.startForegroundNotification(this, "com.tencent.vpn", "mpacc");
      } catch (Exception e) {
        e.printStackTrace();
        starting.set(false);
        errorCode = MpAccErrorCode.ESTABLISH_VPN_EXCEPTION.getValue();
        CallbackBroadcaster.notifyAccFail(allowedApps, errorCode, e.getMessage());
      }
    } else {
      MpAccLog.w(TAG, "onStartCommand: vpn has established");
    }
    // The system will not restart the service with this intent if it is killed.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    MpAccLog.i(TAG, "onBind:" + intent.getAction());
    // Only the service's own action receives the AIDL binder; any other bind, such as the system's
    // VPN bind, gets the default VpnService binder.
    if (Objects.equals(intent.getAction(), "com.android.mpaccvpn")) {
      return binder;
    } else {
      return super.onBind(intent);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    MpAccLog.i(TAG, "onUnbind:" + intent.getAction());
    // Picks the reported reason. The service's own action gives unbindMpAcc (1); otherwise a prior
    // onRevoke gives unbindRevoked (3), and anything else gives unbindOther (2).
    if (intent.getAction().equals("com.android.mpaccvpn")) {
      CallbackBroadcaster.notifyVpnStatus(0,NotifyType.unbindMpAcc, intent.getAction());
    } else if (revoked){
      CallbackBroadcaster.notifyVpnStatus(0,NotifyType.unbindRevoked, intent.getAction());
    } else {
      CallbackBroadcaster.notifyVpnStatus(0,NotifyType.unbindOther, intent.getAction());
    }
    
    // Teardown happens only for the service's own action or the system VPN action.
    if (intent.getAction().equals("com.android.mpaccvpn")
      || intent.getAction().equals(VpnService.SERVICE_INTERFACE)) {
      // errorCode is 0 only after the core reported success, so the core is stopped only in that
      // case.
      if (errorCode == 0) {
        MultipathNativeInterface.stopMultipathCore();
      }

      // Closing the descriptor removes the tunnel; the field is then cleared so a second unbind
      // does not close it again.
      if (vpnInterface != null) {
        try {
          vpnInterface.close();
          vpnInterface = null;
          MpAccLog.i(TAG, "close vpnInterface fd success");
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      closeResources();
      stopSelf();
      CallbackBroadcaster.clearListeners();
    }
    return super.onUnbind(intent);
  }

  @Override
  public void onRevoke() {
    MpAccLog.i(TAG,"onRevoke: ");
    // Recorded so that a later onUnbind without the service's own action reports unbindRevoked.
    revoked = true;
    super.onRevoke();
  }

  @Override
  public void onDestroy() {
    MpAccLog.i(TAG, "onDestroy");
    super.onDestroy();
  }

  public final void init() {
    MpAccPreferences.init(this);
    monitor = new NetStatsMonitor();
    networkMonitor = NetworkMonitor.getInstance(this);
    // Forwards each log line to the registered listeners through the broadcaster.
    MpAccLog.setLogInfoCallback(CallbackBroadcaster::notifyLogInfo);
  }

  /**
   * Starts the network listener and registers the callbacks through which the native core protects
   * its sockets and reports its start result; stopAccelerator undoes both.
   */
  public final void initAccelerator() {
    NetworkMonitor.getInstance(this).startNetworkListener(true);
    MultipathNativeInterface.setProtectCallback(
        new MultipathNativeInterface.ProtectCallback() {
          @Override
          public boolean protectSocket(int s) {
            MpAccLog.i(TAG, "fileDescriptorCallback:" + s);
            // VpnService.protect keeps this socket's traffic out of the tunnel, so the core's own
            // connections do not loop back through the VPN.
            return protect(s);
          }

          @Override
          public boolean status(long code, String msg) {
            // accReady is set first so later subscribers get a replay. A non-zero code marks
            // failure; 0 marks success and broadcasts the connection id with the remote address
            // and port chosen in establishVpn.
            accReady = true;
            errorCode = (int) code;
            statusMessage = msg;
            MpAccLog.i(TAG, "status: " + getErrorCode());
            if (getErrorCode() != 0) {
              accelerating = false;
              CallbackBroadcaster.notifyAccFail(allowedApps, getErrorCode(),
                  getStatusMessage());
            } else {
              accelerating = true;
              String connectionId = MultipathNativeInterface.getConnectionId();
              MpAccLog.i(TAG, "[status]notifyOnAccSuccess:" + connectionId);
              CallbackBroadcaster.notifyAccSuccess(allowedApps, connectionId, getRemoteAddr()
                  , getRemotePort());
              CallbackBroadcaster.notifyVpnStatus(1,NotifyType.successType,"");
            }
            return false;
          }
        });
  }

  public final void stopAccelerator() {
    NetworkMonitor.getInstance(this).stopNetworkListener();
    MultipathNativeInterface.clearProtectCallback();
  }

  /**
   * Reads all start options and applies the app lists on the calling thread. It then runs
   * registration, routing, profile set-up, core start and tunnel or proxy start as one task on the
   * executor. Each failure path records errorCode, calls notifyAccFail and returns, and the
   * finally block clears starting whatever the outcome.
   */
  public final void establishVpn(Intent intent) {
    VpnService.Builder builder = new Builder();
    StringBuffer acceleratedAddr = new StringBuffer();

    ArrayList<String> blackList = null;
    ArrayList<String> whiteList = null;
    // A malformed list extra is logged and treated as absent.
    try {
      blackList = intent.getStringArrayListExtra("acc_black_list");
      whiteList = intent.getStringArrayListExtra("acc_white_list");
    } catch (Exception e) {
      MpAccLog.e(TAG, e.getMessage());
    }

    // Cleared so that packages from a previous start do not remain.
    allowedApps.clear();
    // Atomic holders are used because the lambdas below cannot assign to local variables.
    AtomicInteger addBlackCount = new AtomicInteger();
    AtomicInteger routeCount = new AtomicInteger();
    String ip = intent.getStringExtra("acc_node_ip");
    // A port or mode of -1 means not given: the port then falls back to the registration result,
    // and the mode is not set on the profile.
    int port = intent.getIntExtra("acc_node_port", -1);
    int accMode = intent.getIntExtra("acc_mode", -1);
    int interval = intent.getIntExtra("interval", 1);
    int ipMode = intent.getIntExtra("ip_mode", 0);
    int regMode = intent.getIntExtra("SERVER_MODE", 0);
    boolean logEnable = intent.getBooleanExtra("log_enable", true);
    boolean tcpDirect = intent.getBooleanExtra("tcp_direct", false);
    boolean udpDirect = intent.getBooleanExtra("udp_direct", false);
    boolean encryptType = intent.getBooleanExtra("flowSecret_type", true);
    boolean allowBypass = intent.getBooleanExtra("allow_bypass", false);
    int congestionMode = intent.getIntExtra("congestion_type", 0);
    ArrayList rules = intent.getParcelableArrayListExtra("acc_rule");
    pluginClassNames = intent.getStringArrayListExtra("plugin_Class_Name");
    socksEnabled = intent.getBooleanExtra("socks_enable", false);
    int portSocks = intent.getIntExtra("socks_port", -1);
    String dns = intent.getStringExtra("dns");

    MpAccLog.setLogEnable(logEnable);
    HashMap<String, Integer> ipMaps = (HashMap<String, Integer>) intent.getSerializableExtra(
        "route_ip_list");
    HashMap<Integer, Integer> aggPriority = (HashMap<Integer, Integer>) intent.getSerializableExtra(
        "Priority");
    Bundle configBundle = intent.getBundleExtra("config_bundle");

    // A non-empty white list wins and the black list is ignored. An unknown package throws
    // NameNotFoundException, is logged and is not counted.
    if (whiteList != null && whiteList.size() > 0) {
      for (String packageName : whiteList) {
        try {
          acceleratedAddr.append("whiteApp:").append(packageName).append(" ");
          builder.addAllowedApplication(packageName);
          allowedApps.add(packageName);
          MpAccLog.i(TAG, "establishVpn addAllowedApplication:" + packageName);
        } catch (PackageManager.NameNotFoundException e) {
          MpAccLog.e(TAG, "establishVpn: " + e);
        }
      }
    } else if (blackList != null && blackList.size() > 0) {
      for (String s : blackList) {
        try {
          acceleratedAddr.append("blackApp:").append(s).append(" ");
          builder.addDisallowedApplication(s);
          addBlackCount.getAndIncrement();
        } catch (PackageManager.NameNotFoundException e) {
          MpAccLog.e(TAG, "establishVpn: " + e);
        }
      }
    }

    // Translate the requested acceleration mode into the core's profile mode.
    int profileMode;
    // For example, accMode 2 gives 6, 1 gives 10 and 3 gives 8; any other value, including -1,
    // passes through unchanged.
    if (accMode == 2) {
      profileMode = 6;
    } else {
      profileMode = accMode;
    }
    if (profileMode == 1) {
      profileMode = 10;
    }
    if (profileMode == 3) {
      profileMode = 8;
    }

    Gson gson = new Gson();
    // A final copy is needed for use inside the lambda.
    final int finalProfileMode = profileMode;
    executor.execute(() -> {
      try {
        // regMode 0 means registration runs here, and its token is later put on the profile.
        if (regMode == 0) {
          int regRet = MpAccRegister.register(this, accMode);
          if (regRet != MpAccRegister.SUCCESS) {
            errorCode = regRet;
            statusMessage = "registration failed";
            CallbackBroadcaster.notifyAccFail(allowedApps, regRet,
                "registration failed");
            accReady = true;
            return;
          }
        }

        // In SOCKS mode no routes are added and the app and route check below is skipped.
        if (!socksEnabled) {
          // In IP-lib mode, routes come first from the encrypted file and then from route_ip_list.
          if (ipMode == Constants.IP_LIB_OPEN) {
            try {
              String ipLibStrings = EncryptedFileUtil.readFile(this, "IPLib.txt");
              String[] lines = ipLibStrings.split("\n");
              for (String s : lines) {
                String address = s.split("/")[0];
                int prefix = Integer.parseInt(s.split("/")[1]);
                routeCount.getAndIncrement();
                builder.addRoute(address, prefix);
              }
              MpAccLog.i(TAG, "establishVpn: addRoute ip lib success");
            } catch (Exception ex) {
              MpAccLog.e(TAG, "establishVpn:" + ex);
              ex.printStackTrace();
            }

            if (ipMaps != null && ipMaps.size() > 0) {
              ipMaps.forEach((address, prefix) -> {
                // Entries with an empty address or a prefix of -1 are skipped and not counted.
                if (!TextUtils.isEmpty(address) && prefix != -1) {
                  MpAccLog.i(TAG, "establishVpn: addRoute address:" + address + " prefix:" + prefix);
                  routeCount.getAndIncrement();
                  builder.addRoute(address, prefix);
                }
              });
            }
          } else if (ipMaps != null && ipMaps.size() > 0) {
            ipMaps.forEach((address, prefix) -> {
              if (!TextUtils.isEmpty(address) && prefix != -1) {
                MpAccLog.i(TAG, "establishVpn: addRoute address:" + address + " prefix:" + prefix);
                acceleratedAddr.append("routeIp:").append(address).append(" ");
                routeCount.getAndIncrement();
                builder.addRoute(address, prefix);
              }
              // Adds a /32 route for each address in MpAccRegister.detectIps.
              for (String detectIp : MpAccRegister.detectIps) {
                MpAccLog.i(TAG, "establishVpn: addRoute address:" + detectIp + " prefix:" + 32);
                builder.addRoute(detectIp, 32);
              }
            });

            MpAccLog.i(TAG, "establishVpn: addRoute address success");
          } else {
            MpAccLog.i(TAG, "establishVpn: add default ip route");
            // The default route sends all IPv4 traffic into the tunnel; it does not increment
            // routeCount.
            builder.addRoute("0.0.0.0", 0);
          }

          // Needs at least one allowed app, one disallowed app or one counted route. Otherwise the
          // start fails with INVALID_PACKAGE_NAME and reports what was tried.
          if (allowedApps.size() == 0
              && addBlackCount.get() == 0 && routeCount.get() == 0) {
            errorCode = MpAccErrorCode.INVALID_PACKAGE_NAME.getValue();
            CallbackBroadcaster.notifyAccFail(allowedApps, errorCode,
                "establishVpn:invalid acceleration address:" + acceleratedAddr);
            accelerating = false;
            accReady = true;
            MpAccLog.e(TAG, "establishVpn:invalid acceleration address");
            return;
          }
        }

        // Requests this many multipath links from the network monitor, defaulting to 3.
        int linkCount = intent.getIntExtra("acc_links", 3);
        networkMonitor.requestMpNetwork(linkCount);

        Profile profile = new Profile();
        DebugProfile debugProfile = new DebugProfile();
        remoteAddr = ip;
        remotePort = port;
        // An empty node IP falls back to the public IP and port from registration.
        if (TextUtils.isEmpty(ip)) {
          remoteAddr = MpAccRegister.publicIp;
          remotePort = MpAccRegister.port;
        }
        String token = MpAccRegister.token;
        // The server address is set only when both the address and the port are known.
        if (!TextUtils.isEmpty(remoteAddr) && remotePort != -1) {
          profile.setRemoteAddr(remoteAddr);
          profile.setPort(remotePort);
        }
        if (finalProfileMode != -1) {
          profile.setMode(finalProfileMode);
        }
        // Copies five known keys into the profile, removes them, and passes the rest to the debug
        // profile as JSON. The removal also changes the intent's bundle.
        if (configBundle != null) {

          Set<String> keys = configBundle.keySet();
          for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
              continue;
            }
            if (key.equals("server_domain")) {
              profile.setServerName(configBundle.getString(key));
            }
            if (key.equals("allow_Private")) {
              profile.setAllowPrivate(configBundle.getBoolean(key));
            }
            if (key.equals("key_id")) {
              profile.setKeyID(configBundle.getString(key));
            }
            if (key.equals("cipher_text")) {
              profile.setCipherText(configBundle.getString(key));
            }
            if (key.equals("signature")) {
              profile.setSignature(configBundle.getString(key));
            }
          }
          configBundle.remove("server_domain");
          configBundle.remove("allow_Private");
          configBundle.remove("key_id");
          configBundle.remove("cipher_text");
          configBundle.remove("signature");
          debugProfile.setExtendConfig(ValueUtil.bundleToJson(configBundle));
        }
        // The token applies only when registration ran in this task.
        if (regMode == 0 && !TextUtils.isEmpty(token)) {
          profile.setToken(token);
        }

        profile.setTcpDirect(tcpDirect);
        profile.setUdpDirect(udpDirect);
        profile.setServiceMode(regMode);
        if (congestionMode != -1) {
          profile.setCongestionMode(congestionMode);
        }
        if (allowBypass) {
          MpAccLog.i(TAG, "establishVpn: allowBypass");
          builder.allowBypass();
        }
        // flowSecret_type true gives encryption mode 0, and false gives 1.
        profile.setEncryptionMode(encryptType ? 0 : 1);
        // Each interface key maps to a PriorityInfo holding its priority. For example, {1=5}
        // becomes 1 mapped to an object with priority 5, which Gson serializes for the core.
        if (aggPriority != null && aggPriority.size() > 0) {
          HashMap<Integer, PriorityInfo> priorityMap = new HashMap<>();
          aggPriority.forEach((key, value) -> {
            PriorityInfo info = new PriorityInfo();
            info.setPriority(value);
            priorityMap.put(key, info);
          });

          String json = gson.toJson(priorityMap);
          MpAccLog.i(TAG, "priorityJson:" + json);
          profile.setAggregatedIfaces(json);
        }

        if (rules != null && rules.size() > 0) {
          MpAccLog.i(TAG, "add accRules:" + rules);
          MultipathNativeInterface.addRules(rules);
        }
        // An empty dns extra keeps the current static value.
        if (!TextUtils.isEmpty(dns)) {
          MpAccLog.i(TAG, "setDns:" + dns);
          dnsServer = dns;
        }

        if (monitor != null) {
          // Starts stats sampling with the "interval" extra, which defaults to 1.
          monitor.start(interval);
        }

        // Each plugin is created and asked for a network. If one cannot be created, the start
        // fails with INVALID_REFLECT_OBJECT, while plugins already created stay in networkPlugins
        // for closeResources to release.
        if (pluginClassNames != null && pluginClassNames.size() > 0) {
          networkPlugins = new ArrayList<>();
          for (String pluginClassName : pluginClassNames) {
            MpNetworkPlugin plugin = PluginFactory.createMpNetworkPlugin(pluginClassName, this);
            if (plugin != null) {
              networkPlugins.add(plugin);
              plugin.requestNetwork();
            } else {
              CallbackBroadcaster.notifyAccFail(allowedApps,
                  MpAccErrorCode.INVALID_REFLECT_OBJECT.getValue(),
                  "Invalid reflection object");
              return;
            }
          }
        }
        profile.setEnableMultipathHandshake(true);
        // A false return ends the task without a notification here; the finally block still clears
        // starting.
        if (!MultipathNativeInterface.startMultipathCore(profile, debugProfile)) {
          return;
        }

        if (socksEnabled) {
          // The SOCKS proxy listens on loopback at socks_port, and accReady is set without
          // building a tunnel.
          MultipathNativeInterface.startSocks5Proxy("127.0.0.1" + ":" + portSocks);
          accReady = true;
        } else {
          // The tunnel uses a /30 address, the chosen DNS and an MTU of 1500; the same MTU and
          // address are passed to the native TUN device with the descriptor.
          builder
              .setSession(HarmonyUtils.getAppLabel(this))
              .addAddress("10.0.0.1", 30)
              .addDnsServer(dnsServer)
              .setMtu(1500);

          vpnInterface = builder.establish();
          // A null result from establish is reported as VPN_INTERFACE_NULL_POINT.
          if (vpnInterface != null) {
            MpAccLog.i(TAG, "initVpnService: " + vpnInterface);
            MultipathNativeInterface.startTunDev(vpnInterface.getFd(), 1500, "10.0.0.1/30");
          } else {
            MpAccLog.e(TAG, "establishVpn: vpnInterface is null");
            errorCode = MpAccErrorCode.VPN_INTERFACE_NULL_POINT.getValue();
            CallbackBroadcaster.notifyAccFail(allowedApps, errorCode,
                "establishVpn: vpnInterface is null");
            accelerating = false;
            accReady = true;
          }
        }
      } catch (Exception e) {
        // Any exception in the task is reported as ESTABLISH_VPN_EXCEPTION.
        MpAccLog.e(TAG, e.getMessage());
        errorCode = MpAccErrorCode.ESTABLISH_VPN_EXCEPTION.getValue();
        CallbackBroadcaster.notifyAccFail(allowedApps, errorCode,
            e.getMessage());
      } finally {
        // Always runs, so a later start command can proceed unless accelerating is true.
        starting.set(false);
      }
    });
  }

  /**
   * Synchronously stops the listeners and callbacks, clears starting and listeners, and removes
   * the foreground notification, then queues the native teardown on the executor.
   */
  public final void closeResources() {
    MpAccLog.i(TAG, "closeResources");
    try {
      stopAccelerator();
      starting.set(false);
      CallbackBroadcaster.listeners.clear();
      stopForeground(true);
      executor.execute(() -> {
        // socksEnabled from the last start decides which native front end is stopped.
        if (socksEnabled) {
          MultipathNativeInterface.stopSocks5Proxy();
        } else {
          MultipathNativeInterface.stopTunDev();
        }

        MpAccLog.i(TAG, "closeResources success");
        if (networkPlugins != null) {
          for (MpNetworkPlugin plugin : networkPlugins) {
            plugin.releaseNetwork();
          }
          networkPlugins.clear();
        }
        // Exits the native process last, after the plugins have released their networks.
        MultipathNativeInterface.exitMultipathProcess();
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * AIDL binder given to clients that bind with the service's own action; it lets them subscribe
   * to results and switch TCP or UDP direct mode while the service runs.
   */
  public class AccBinder extends VpnServiceInterface.Stub {

    @Override
    public void registerCallback(AccVpnServiceCallback callback) throws RemoteException {
      // The listener is registered before the checks. A late subscriber gets the current outcome
      // only once accReady is set; otherwise it waits for the status callback's broadcast.
      CallbackBroadcaster.registerListener(callback);
      MpAccLog.i(TAG, "registerCallback");
      if (callback == null) {
        return;
      }

      if (!isAccReady()) {
        return;
      }

      if (isAccelerating()) {
        MpAccLog.i(TAG, "[registerCallback]notifyOnAccSuccess");
        CallbackBroadcaster.notifyAccSuccess(allowedApps,
             MultipathNativeInterface.getConnectionId(), getRemoteAddr(), getRemotePort());
        CallbackBroadcaster.notifyVpnStatus(1,NotifyType.successType,"");
      } else {
        CallbackBroadcaster.notifyAccFail(allowedApps, getErrorCode(),
            getStatusMessage());
      }
    }

    @Override
    public void unregisterCallback(AccVpnServiceCallback callback) throws RemoteException {
      CallbackBroadcaster.unregisterListener(callback);
    }

    @Override
    public boolean updateUDPDirect(boolean bypass, int linkCount) throws RemoteException {
      MpAccLog.i(TAG,"updateUDPDirect direct:"+bypass + " links:"+linkCount);
      // When bypass is false, links are requested first so multipath networks are available; the
      // core's result is returned to the caller.
      if (!bypass) {
        MpAccVpnService.this.networkMonitor.requestMpNetwork(linkCount);
      }
      return MultipathNativeInterface.updateUdpDirect(bypass);
    }

    @Override
    public boolean updateTCPDirect(boolean bypass, int linkCount) throws RemoteException {
      MpAccLog.i(TAG,"updateTCPDirect direct:"+bypass + " links:"+linkCount);
      // Same sequence as updateUDPDirect, applied to TCP.
      if (!bypass) {
        MpAccVpnService.this.networkMonitor.requestMpNetwork(linkCount);
      }
      return MultipathNativeInterface.updateTcpDirect(bypass);
    }
  }

  /**
   * errorCode, statusMessage, accReady and accelerating are volatile, so binder threads and the
   * status callback read current values through these accessors.
   */
  private int getErrorCode() {
    return errorCode;
  }

  private String getStatusMessage() {
    return statusMessage;
  }

  private String getRemoteAddr() {
    return remoteAddr;
  }

  private int getRemotePort() {
    return remotePort;
  }

  private boolean isAccReady() {
    return accReady;
  }

  private boolean isAccelerating() {
    return accelerating;
  }
}
