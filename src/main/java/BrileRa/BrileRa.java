/*
 * Exposes a native multipath networking core to Java through static native methods that start and
 * stop the core, the tun device and a SOCKS5 proxy, edit speed-mode rules, register devices and
 * feed metrics. Loading the class runs its static block, which initializes the Seq bridge and then
 * the native package, so the bridge is up before any native method here runs. Callback interfaces
 * are handed in through the init, set and start methods. Each nested proxy class wraps a
 * native-side implementation of one of those interfaces by its reference number.
 */
package BrileRa;

import go.Seq;

public abstract class BrileRa {
	/**
	 * Private constructor in an abstract class, so nothing creates an instance and all members are
	 * used statically.
	 */
	private BrileRa() {} // uninstantiable
	
	static { Seq.touch(); _init(); }
	
	/**
	 * Has an empty body; calling it only forces this class to be initialized, which runs the
	 * static block. The other classes in the package call it from their own static initializers.
	 */
	public static void touch() {}
	
	/**
	 * Native-side package setup; the static block calls it only after Seq.touch has loaded the
	 * bridge.
	 */
	private static native void _init();
	
	/**
	 * Java view of a LogService whose implementation lives on the native side; writeLog runs there
	 * and can throw. The other proxy classes below follow the same refnum pattern.
	 */
	public static final class proxyLogService implements Seq.Proxy, LogService {
		/**
		 * Number that names the native object; it is final, so one proxy stays bound to one native
		 * object.
		 */
		private final int refnum;
		
		/**
		 * Adds a native-side reference for this number before returning it, so the object stays
		 * alive while the proxy is passed back across the bridge.
		 */
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		/**
		 * Registers this proxy with Seq's reference tracking, so the native object is held while
		 * this Java object is reachable.
		 */
		public proxyLogService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native void writeLog(String p0) throws Exception;
	}
	
	public static final class proxyStatService implements Seq.Proxy, StatService {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		public proxyStatService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native void report(byte[] p0);
	}
	
	public static final class proxyAndroidNetworkService implements Seq.Proxy, AndroidNetworkService {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		public proxyAndroidNetworkService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native boolean bindNetwork(long p0, long p1);
		
		@Override public native boolean protect(long p0);
	}
	
	public static final class proxyMultipathService implements Seq.Proxy, MultipathService {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		public proxyMultipathService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native boolean status(long p0, String p1);
	}
	
	public static final class proxyAndroidCacheService implements Seq.Proxy, AndroidCacheService {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		public proxyAndroidCacheService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native String getCache();
		
		@Override public native boolean setCache(String p0);
	}
	
	/**
	 * Event sink whose five notify methods take this package's event and metric objects;
	 * startMpMetricService accepts this interface.
	 */
	public static final class proxyAccNotifyService implements Seq.Proxy, AccNotifyService {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}
		
		public proxyAccNotifyService(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
		
		@Override public native void notifyBestProbeAddr(BestProbeAddrEvent p0);
		
		@Override public native void notifyDisableAcc(DisableAccEvent p0);
		
		@Override public native void notifyEnableAcc(EnableAccEvent p0);
		
		@Override public native void notifyMetricOutput(MetricOutput p0);
		
		@Override public native void notifyStatus(long p0, String p1);
	}
	
	// 带宽聚合模式
	public static final long BondingMode = 1L;
	
	public static final long DefaultUDPTimeout = 30L;
	
	/**
	 * Sits apart from the mode values 0 to 3 declared around it.
	 */
	public static final long DirectMode = 100L;
	
	// 快速切换模式
	public static final long FastSwitchingMode = 3L;
	
	// 全局模式
	public static final long GlobalMode = 0L;
	
	public static final long NetworkNum = 16L;
	
	// 冗余发送
	public static final long RedundantMode = 2L;
	
	/**
	 * Sets and gets a package-level string held on the native side; setTunIp and getTunIp form the
	 * same kind of pair.
	 */
	public static native void setGitVersion(String s);
	
	public static native String getGitVersion();
	
	public static native void setTunIp(String s);
	
	public static native String getTunIp();
	
	/**
	 * Methods declared to throw Exception report native failures by throwing. The rest have no
	 * checked error path and return their value directly.
	 */
	public static native String activateDevice(String p0, long p1, long p2) throws Exception;
	
	public static native void addProbeAddrs(String p0);
	
	public static native boolean addRule(SpeedModeRule p0) throws Exception;
	
	public static native void bindToInterface(long p0, long p1) throws Exception;
	
	public static native void clearAndroidNetwork();
	
	public static native boolean deleteRule(SpeedModeRule p0) throws Exception;
	
	/**
	 * Takes the same parameter list and return type as register.
	 */
	public static native String drawinMultiRegister(String p0, long p1, AndroidCacheService p2, long p3) throws Exception;
	
	public static native void exitProcess();
	
	public static native AndroidNetworkService getAndroidNetworkService();
	
	public static native String getConnectionID() throws Exception;
	
	public static native byte[] getMpMetricSummary(long p0) throws Exception;
	
	public static native boolean getMultipathCoreInstanceStatus();
	
	public static native byte[] getRules() throws Exception;
	
	public static native String getSlaConfig(String p0, long p1, long p2) throws Exception;
	
	public static native void gomaxprocs(long p0);
	
	/**
	 * The init methods hand Java callbacks to the native core. Because they take interfaces,
	 * either a Java implementation or one of the proxy classes above can be passed.
	 */
	public static native void initLogService(LogService p0, long p1);
	
	public static native void initMultipathService(MultipathService p0);
	
	public static native void initNetworkService(AndroidNetworkService p0);
	
	public static native void initOldStatService(StatService p0, long p1);
	
	public static native void initStatService(StatService p0, long p1);
	
	public static native String register(String p0, long p1, AndroidCacheService p2, long p3) throws Exception;
	
	public static native void sendMessage(String p0, String p1) throws Exception;
	
	public static native void sendMpMetricAccEvent(MetricAccEvent p0);
	
	public static native void sendMpMetricPhyEvent(MetricPhyEvent p0);
	
	public static native void setAndroidNetwork(long p0, AndroidNetworkService p1);
	
	public static native void setMetricConfig(long p0, String p1) throws Exception;
	
	public static native boolean setNetworkStatus(long p0, boolean p1, String p2, String p3);
	
	/**
	 * Paired with stopMpMetricService; startMultipathCore, startSocks5Proxy and startTunDev
	 * likewise have matching stop methods.
	 */
	public static native void startMpMetricService(AccNotifyService p0, long p1);
	
	public static native void startMultipathCore(Profile p0, DebugProfile p1) throws Exception;
	
	public static native void startSocks5Proxy(String p0, String p1, String p2) throws Exception;
	
	public static native void startTunDev(long p0, long p1, String p2) throws Exception;
	
	public static native void stopMpMetricService();
	
	public static native void stopMultipathCore() throws Exception;
	
	public static native void stopSocks5Proxy() throws Exception;
	
	public static native void stopTunDev() throws Exception;
	
	public static native void updateTCPDirect(boolean p0) throws Exception;
	
	public static native void updateUDPDirect(boolean p0) throws Exception;
}
