/*
 * Carries eight callback methods across a Binder boundary. On the receiving side, Stub.onTransact
 * checks the interface token, reads each argument from the Parcel in a fixed order, calls the
 * matching abstract method and writes a reply. On the sending side, Proxy writes the same
 * arguments in the same order and makes a blocking transact call. The two sides share only the
 * descriptor string and the transaction codes, so argument order, codes and descriptor must change
 * together in Proxy and Stub. List arguments travel both ways: the receiver's version of the list
 * is copied back into the caller's list.
 */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Implemented on the receiving side by a Stub subclass and on the sending side by Proxy; every
 * method may throw RemoteException when the Binder call cannot complete.
 */
public interface AccVpnServiceCallback extends IInterface {
    void onAccSuccess(List<String> whiteList, String connectId, String ip, int port) throws RemoteException;

    /**
     * Base class for the receiving end: subclass it, implement all eight methods and hand the
     * instance out as an IBinder, and it dispatches incoming codes to those methods.
     */
    abstract class Stub extends Binder implements AccVpnServiceCallback {
        /**
         * Interface token that Proxy writes first into every request and that enforceInterface
         * checks in onTransact; both ends must hold exactly this string, which is not the same as
         * the Java interface name.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IAccVpnServiceCallback";
        /**
         * Wire codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; a peer built with a
         * different numbering would reach the wrong method, so renumbering breaks compatibility
         * between the two ends.
         */
        static final int TRANSACTION_onAccSuccess = 1;
        static final int TRANSACTION_onAccFail = 2;
        static final int TRANSACTION_onVpnStatusChanged = 3;
        static final int TRANSACTION_onPathDetailsUpdated = 4;
        static final int TRANSACTION_onNetworkStateChanged = 5;
        static final int TRANSACTION_onLogInfoUpdate = 6;
        static final int TRANSACTION_onErrorReported = 7;
        static final int TRANSACTION_onDetectAddrChanged = 8;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and receiver live in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns an IBinder into a callback: null gives null, an object in the same process is
         * returned as is so calls become direct Java calls with no parceling, and any other binder
         * is wrapped in a new Proxy.
         */
        public static AccVpnServiceCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AccVpnServiceCallback)
                return (AccVpnServiceCallback) iin;
            return new Proxy(obj);
        }

        /**
         * Returns the fallback that every Proxy uses when transact reports the code as unhandled;
         * it is null unless something has assigned Proxy.sDefaultImpl.
         */
        public static AccVpnServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's descriptor query, answered before the switch
            // and without an enforceInterface check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAccSuccess -> {
                    // Each case first checks the caller's token, then reads fields in exactly the
                    // order the Proxy method wrote them; reading in any other order would misread
                    // the bytes.
                    data.enforceInterface(DESCRIPTOR);
                    // Built fresh from the parcel, and null if the sender wrote a null list.
                    List<String> whiteList = data.createStringArrayList();
                    String connectId = data.readString();
                    String ip = data.readString();
                    int port = data.readInt();
                    this.onAccSuccess(whiteList, connectId, ip, port);
                    // The list is written back after the call, so changes the receiver makes to
                    // whiteList reach the caller's list as an out-parameter.
                    reply.writeNoException();
                    reply.writeStringList(whiteList);
                    return true;
                }
                case TRANSACTION_onAccFail -> {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> whiteList = data.createStringArrayList();
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    this.onAccFail(whiteList, errorCode, errorMsg);
                    reply.writeNoException();
                    reply.writeStringList(whiteList);
                    return true;
                }
                case TRANSACTION_onVpnStatusChanged -> {
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    this.onVpnStatusChanged(status, errorCode, errorMsg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPathDetailsUpdated -> {
                    data.enforceInterface(DESCRIPTOR);
                    long rx = data.readLong();
                    long tx = data.readLong();
                    // PathDetail.CREATOR rebuilds each element, so PathDetail must write and read
                    // its fields in matching order for the list to round-trip.
                    List<PathDetail> paths = data.createTypedArrayList(PathDetail.CREATOR);
                    this.onPathDetailsUpdated(rx, tx, paths);
                    reply.writeNoException();
                    // As with whiteList, the paths list is sent back after the call so the Proxy
                    // can refill the caller's list.
                    reply.writeTypedList(paths);
                    return true;
                }
                case TRANSACTION_onNetworkStateChanged -> {
                    data.enforceInterface(DESCRIPTOR);
                    int networkType = data.readInt();
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean isConnected = data.readInt() != 0;
                    String ip = data.readString();
                    this.onNetworkStateChanged(networkType, isConnected, ip);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogInfoUpdate -> {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    String msg = data.readString();
                    this.onLogInfoUpdate(tag, msg);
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
                case TRANSACTION_onDetectAddrChanged -> {
                    data.enforceInterface(DESCRIPTOR);
                    String detectAddr = data.readString();
                    this.onDetectAddrChanged(detectAddr);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending end: wraps a remote IBinder and turns each method call into one synchronous
         * transaction carrying the matching code.
         */
        public static class Proxy implements AccVpnServiceCallback {
            /**
             * Static, so a single fallback is shared by all Proxy instances; it is consulted only
             * when transact returns false.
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
            public void onAccSuccess(List<String> whiteList, String connectId, String ip, int port) throws RemoteException {
                // Both parcels come from the system pool and go back to it in the finally block
                // whether the call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(whiteList);
                    data.writeString(connectId);
                    data.writeString(ip);
                    data.writeInt(port);
                    // Flags 0 makes the call synchronous, so this thread waits until the
                    // receiver's method returns. A false result means the receiver did not handle
                    // the code; a default implementation then takes the call, and without one the
                    // method goes on to read the reply.
                    if (!remote.transact(TRANSACTION_onAccSuccess, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onAccSuccess(whiteList, connectId, ip, port);
                            return;
                        }
                    }
                    // Reads the status header from the reply and rethrows here any exception
                    // reported by the receiving side.
                    reply.readException();
                    // Replaces the contents of the caller's whiteList with the list the receiver
                    // sent back, so changes made on the other side become visible to the caller.
                    reply.readStringList(whiteList);
                } finally {
                    // Recycled parcels must not be touched again, which is why the reply is fully
                    // read inside the try block.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAccFail(List<String> whiteList, int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(whiteList);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    if (!remote.transact(TRANSACTION_onAccFail, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onAccFail(whiteList, errorCode, errorMsg);
                            return;
                        }
                    }
                    reply.readException();
                    reply.readStringList(whiteList);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void onVpnStatusChanged(int status, int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    if (!remote.transact(TRANSACTION_onVpnStatusChanged, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onVpnStatusChanged(status, errorCode, errorMsg);
                            return;
                        }
                    }
                    // No list argument here, so only the status header is read back.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPathDetailsUpdated(long rx, long tx, List<PathDetail> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(rx);
                    data.writeLong(tx);
                    data.writeTypedList(paths);
                    if (!remote.transact(TRANSACTION_onPathDetailsUpdated, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onPathDetailsUpdated(rx, tx, paths);
                            return;
                        }
                    }
                    reply.readException();
                    // Refills paths in place with the receiver's copy, rebuilding each element
                    // through PathDetail.CREATOR.
                    reply.readTypedList(paths, PathDetail.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNetworkStateChanged(int networkType, boolean isConnected, String ip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(networkType);
                    // Encoded as 1 or 0 to match the nonzero test in onTransact.
                    data.writeInt(isConnected ? 1 : 0);
                    data.writeString(ip);
                    if (!remote.transact(TRANSACTION_onNetworkStateChanged, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onNetworkStateChanged(networkType, isConnected, ip);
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
            public void onLogInfoUpdate(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    if (!remote.transact(TRANSACTION_onLogInfoUpdate, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onLogInfoUpdate(tag, msg);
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
            public void onDetectAddrChanged(String detectAddr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(detectAddr);
                    // Same fallback as the other methods: the call is handed to a local default
                    // only when transact returns false and a default has been set.
                    if (!remote.transact(TRANSACTION_onDetectAddrChanged, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().onDetectAddrChanged(detectAddr);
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
     * these as well as onAccSuccess.
     */
    void onAccFail(List<String> whiteList, int errorCode, String errorMsg) throws RemoteException;

    void onVpnStatusChanged(int status, int errorCode, String errorMsg) throws RemoteException;

    /**
     * paths is both input and output: after a remote call it holds the receiver's copy of the
     * list.
     */
    void onPathDetailsUpdated(long rx, long tx, List<PathDetail> paths) throws RemoteException;

    void onNetworkStateChanged(int networkType, boolean isConnected, String ip) throws RemoteException;

    void onLogInfoUpdate(String tag, String msg) throws RemoteException;

    void onErrorReported(int errorCode, String errorMessage) throws RemoteException;

    void onDetectAddrChanged(String detectAddr) throws RemoteException;
}
