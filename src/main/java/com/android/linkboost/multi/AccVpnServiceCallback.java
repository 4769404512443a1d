package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback interface; every method is a synchronous two-way call, so the caller blocks
 * until the receiver returns or the transaction fails.
 */
public interface AccVpnServiceCallback extends IInterface {
    void onAddressesChanged(List<String> listStr, String networkName, String ipAddr, int interfaceId) throws RemoteException;

    abstract class Stub extends Binder implements AccVpnServiceCallback {
        /**
         * The interface token written by Proxy and checked by enforceInterface must match on both
         * ends, or every call is rejected before its arguments are read.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IAccVpnServiceCallback";
        /**
         * Transaction codes are the wire contract: both processes must agree on each number, so
         * renumbering or reordering breaks calls between builds compiled apart.
         */
        static final int TRANSACTION_onAddressesChanged = 1;
        static final int TRANSACTION_onRouteListUpdated = 2;
        static final int TRANSACTION_onProbeResult = 3;
        static final int TRANSACTION_onPathDetailsUpdated = 4;
        static final int TRANSACTION_onNetworkStateChanged = 5;
        static final int TRANSACTION_onLogInfoUpdate = 6;
        static final int TRANSACTION_onErrorReported = 7;
        static final int TRANSACTION_onMessageReceived = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder in the same process returns the local object
         * directly, with no parceling; anything else gets a Proxy.
         */
        public static AccVpnServiceCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AccVpnServiceCallback)
                return (AccVpnServiceCallback) iin;
            return new Proxy(obj);
        }

        public static AccVpnServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lets a remote side ask for the descriptor without calling any
            // method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAddressesChanged -> {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> listStr = data.createStringArrayList();
                    String networkName = data.readString();
                    String ipAddr = data.readString();
                    int interfaceId = data.readInt();
                    this.onAddressesChanged(listStr, networkName, ipAddr, interfaceId);
                    // The list is written back after the call, so changes the receiver makes to
                    // listStr reach the caller's list as an out-parameter.
                    reply.writeNoException();
                    reply.writeStringList(listStr);
                    return true;
                }
                case TRANSACTION_onRouteListUpdated -> {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> listStr = data.createStringArrayList();
                    int routeCount = data.readInt();
                    String routeSummary = data.readString();
                    this.onRouteListUpdated(listStr, routeCount, routeSummary);
                    reply.writeNoException();
                    reply.writeStringList(listStr);
                    return true;
                }
                case TRANSACTION_onProbeResult -> {
                    data.enforceInterface(DESCRIPTOR);
                    int netId = data.readInt();
                    int state = data.readInt();
                    String errorMessage = data.readString();
                    this.onProbeResult(netId, state, errorMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPathDetailsUpdated -> {
                    data.enforceInterface(DESCRIPTOR);
                    long txSpeed = data.readLong();
                    long rxSpeed = data.readLong();
                    List<PathDetail> paths = data.createTypedArrayList(PathDetail.CREATOR);
                    this.onPathDetailsUpdated(txSpeed, rxSpeed, paths);
                    reply.writeNoException();
                    // As with the string lists, paths are sent back after the call so the caller's
                    // list reflects what the receiver left in it.
                    reply.writeTypedList(paths);
                    return true;
                }
                case TRANSACTION_onNetworkStateChanged -> {
                    data.enforceInterface(DESCRIPTOR);
                    int networkType = data.readInt();
                    // Booleans travel as ints; any non-zero value reads as true, matching the 1 or
                    // 0 the Proxy writes.
                    boolean isConnected = data.readInt() != 0;
                    String networkName = data.readString();
                    this.onNetworkStateChanged(networkType, isConnected, networkName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogInfoUpdate -> {
                    data.enforceInterface(DESCRIPTOR);
                    String log = data.readString();
                    String tag = data.readString();
                    this.onLogInfoUpdate(log, tag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onErrorReported -> {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    this.onErrorReported(errorCode, errorMessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReceived -> {
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    this.onMessageReceived(message);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which reports them as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements AccVpnServiceCallback {
            /**
             * Fallback used only when transact returns false; when it is null, the code goes on to
             * read the reply as normal.
             */
            public static AccVpnServiceCallback sDefaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAddressesChanged(List<String> listStr, String networkName, String ipAddr, int interfaceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(listStr);
                    data.writeString(networkName);
                    data.writeString(ipAddr);
                    data.writeInt(interfaceId);
                    // transact returning false means the remote did not handle the code; the
                    // default implementation then gets the same arguments and no reply is read.
                    if (!remote.transact(TRANSACTION_onAddressesChanged, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onAddressesChanged(listStr, networkName, ipAddr, interfaceId);
                            return;
                        }
                    }
                    // readException rethrows any exception the remote recorded with
                    // writeNoException's counterpart, so it must come before reading reply data.
                    reply.readException();
                    // Fills the caller's list in place from the reply; the list passed in must be
                    // non-null and mutable.
                    reply.readStringList(listStr);
                } finally {
                    // Both parcels are recycled on every path, including the early return and
                    // thrown exceptions, so they go back to the pool exactly once.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRouteListUpdated(List<String> listStr, int routeCount, String routeSummary) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(listStr);
                    data.writeInt(routeCount);
                    data.writeString(routeSummary);
                    if (!remote.transact(TRANSACTION_onRouteListUpdated, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onRouteListUpdated(listStr, routeCount, routeSummary);
                            return;
                        }
                    }
                    reply.readException();
                    reply.readStringList(listStr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void onProbeResult(int netId, int state, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(netId);
                    data.writeInt(state);
                    data.writeString(errorMessage);
                    if (!remote.transact(TRANSACTION_onProbeResult, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onProbeResult(netId, state, errorMessage);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPathDetailsUpdated(long txSpeed, long rxSpeed, List<PathDetail> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(txSpeed);
                    data.writeLong(rxSpeed);
                    // A typed list writes each PathDetail through its own parcel code;
                    // PathDetail.CREATOR must read fields in that same order.
                    data.writeTypedList(paths);
                    if (!remote.transact(TRANSACTION_onPathDetailsUpdated, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onPathDetailsUpdated(txSpeed, rxSpeed, paths);
                            return;
                        }
                    }
                    reply.readException();
                    // Overwrites the caller's paths with the receiver's copy, so the list passed
                    // in must be non-null and mutable.
                    reply.readTypedList(paths, PathDetail.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNetworkStateChanged(int networkType, boolean isConnected, String networkName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(networkType);
                    // Encoded as 1 or 0 to match the readInt() != 0 check on the receiving side.
                    data.writeInt(isConnected ? 1 : 0);
                    data.writeString(networkName);
                    if (!remote.transact(TRANSACTION_onNetworkStateChanged, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onNetworkStateChanged(networkType, isConnected, networkName);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLogInfoUpdate(String log, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(log);
                    data.writeString(tag);
                    if (!remote.transact(TRANSACTION_onLogInfoUpdate, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onLogInfoUpdate(log, tag);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onErrorReported(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    if (!remote.transact(TRANSACTION_onErrorReported, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onErrorReported(errorCode, errorMessage);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageReceived(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    if (!remote.transact(TRANSACTION_onMessageReceived, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onMessageReceived(message);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Declared after the nested Stub; Stub is abstract, so a concrete subclass must implement
     * these as well as onAddressesChanged.
     */
    void onRouteListUpdated(List<String> listStr, int routeCount, String routeSummary) throws RemoteException;

    void onProbeResult(int netId, int state, String errorMessage) throws RemoteException;

    void onPathDetailsUpdated(long txSpeed, long rxSpeed, List<PathDetail> paths) throws RemoteException;

    void onNetworkStateChanged(int networkType, boolean isConnected, String networkName) throws RemoteException;

    void onLogInfoUpdate(String log, String tag) throws RemoteException;

    void onErrorReported(int errorCode, String errorMessage) throws RemoteException;

    void onMessageReceived(String message) throws RemoteException;
}
