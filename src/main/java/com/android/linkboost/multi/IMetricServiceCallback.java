package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback contract between the multipath service and its client; each method maps to one
 * transaction code in Stub, so reordering or renumbering breaks peers built against the old codes.
 */
public interface IMetricServiceCallback extends IInterface {
    void onDetectServerUpdate(int serverCode, String payload, int rb) throws RemoteException;

    void onMpAccStatus(int status, String reason) throws RemoteException;

    void onStartMpAcc(int delay) throws RemoteException;

    void onServerError(int status, String message) throws RemoteException;

    void onStartQos(int qosLevel) throws RemoteException;

    void onQosChanged(int qosLevel, int bestUplink) throws RemoteException;

    void onNoPolicy(int bestUplink) throws RemoteException;

    void onLogInfoUpdate(String tag, String msg) throws RemoteException;

    int getMpAccState() throws RemoteException;

    int getLinkCount() throws RemoteException;

    int getQosLevel() throws RemoteException;

    int getProxyPort() throws RemoteException;

    boolean isServerReachable() throws RemoteException;

    boolean isMobileDataAvailable() throws RemoteException;

    boolean isQosEnabled() throws RemoteException;

    int getSocksPort() throws RemoteException;

    public abstract static class Stub extends Binder
            implements IMetricServiceCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in Stub; both
         * sides must use the identical string or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IMetricServiceCallback";
        static final int TRANSACTION_onServerError = 4;
        static final int TRANSACTION_onStartQos = 5;
        static final int TRANSACTION_onQosChanged = 6;
        static final int TRANSACTION_onNoPolicy = 7;
        static final int TRANSACTION_onLogInfoUpdate = 8;
        static final int TRANSACTION_getMpAccState = 9;
        static final int TRANSACTION_getLinkCount = 10;
        static final int TRANSACTION_getQosLevel = 11;
        static final int TRANSACTION_getProxyPort = 12;
        static final int TRANSACTION_isServerReachable = 13;
        static final int TRANSACTION_isMobileDataAvailable = 14;
        static final int TRANSACTION_isQosEnabled = 15;
        static final int TRANSACTION_getSocksPort = 16;
        /**
         * Codes start at 1 and run to 16 without gaps; a new method needs a fresh code rather than
         * reusing one, since old peers would dispatch it to the wrong handler.
         */
        static final int TRANSACTION_onDetectServerUpdate = 1;
        static final int TRANSACTION_onMpAccStatus = 2;
        static final int TRANSACTION_onStartMpAcc = 3;

        public Stub() {
            // Registering the descriptor lets asInterface in the same process return this object
            // directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when caller and service share a
         * process, and otherwise a Proxy that marshals every call across Binder.
         */
        public static IMetricServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMetricServiceCallback) {
                return (IMetricServiceCallback) iin;
            }
            return new IMetricServiceCallback.Stub.Proxy(obj);
        }

        /**
         * May be null; Proxy methods fall back to it only when transact reports the code was not
         * handled.
         */
        public static IMetricServiceCallback getDefaultImpl() {
            return IMetricServiceCallback.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Answers the framework's descriptor query before the switch, so it works even without
            // an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDetectServerUpdate: {
                    // Rejects parcels whose token is not DESCRIPTOR, so a parcel meant for another
                    // interface is never read as this one.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onDetectServerUpdate(_arg0, _arg1, _arg2);
                    // Even void methods write an exception header, because Proxy always calls
                    // readException on the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMpAccStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onMpAccStatus(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartMpAcc: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onStartMpAcc(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServerError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onServerError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartQos: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onStartQos(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQosChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onQosChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNoPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onNoPolicy(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogInfoUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onLogInfoUpdate(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMpAccState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMpAccState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLinkCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getLinkCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getQosLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getQosLevel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getProxyPort: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getProxyPort();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isServerReachable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServerReachable();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy reads any
                    // nonzero value as true.
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isMobileDataAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMobileDataAvailable();
                    reply.writeNoException();
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isQosEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isQosEnabled();
                    reply.writeNoException();
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getSocksPort: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSocksPort();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false and lets Proxy
            // try the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMetricServiceCallback {
            /**
             * Shared by every Proxy instance; setting it changes fallback behavior for all remote
             * calls of this interface.
             */
            public static IMetricServiceCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDetectServerUpdate(int serverCode, String payload, int rb) throws RemoteException {
                // Both parcels come from a pool and are returned in finally on every path,
                // including the default-implementation return and thrown exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serverCode);
                    data.writeString(payload);
                    data.writeInt(rb);
                    // Flags 0 makes this a blocking two-way call, so it waits for the remote side
                    // even for notification methods.
                    boolean _status = this.mRemote.transact(TRANSACTION_onDetectServerUpdate, data, reply, 0);
                    // False means the remote did not recognize the code; the call is then
                    // redirected to the default implementation when one is set, otherwise
                    // readException runs on an empty reply.
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onDetectServerUpdate(serverCode, payload, rb);
                        return;
                    }
                    // Rethrows on this side any exception the remote recorded with its reply
                    // header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMpAccStatus(int status, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(reason);
                    boolean _status = this.mRemote.transact(TRANSACTION_onMpAccStatus, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onMpAccStatus(status, reason);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartMpAcc(int delay) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(delay);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStartMpAcc, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onStartMpAcc(delay);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServerError(int status, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(message);
                    boolean _status = this.mRemote.transact(TRANSACTION_onServerError, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onServerError(status, message);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartQos(int qosLevel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(qosLevel);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStartQos, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onStartQos(qosLevel);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onQosChanged(int qosLevel, int bestUplink) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(qosLevel);
                    data.writeInt(bestUplink);
                    boolean _status = this.mRemote.transact(TRANSACTION_onQosChanged, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onQosChanged(qosLevel, bestUplink);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNoPolicy(int bestUplink) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bestUplink);
                    boolean _status = this.mRemote.transact(TRANSACTION_onNoPolicy, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onNoPolicy(bestUplink);
                        return;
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
                    boolean _status = this.mRemote.transact(TRANSACTION_onLogInfoUpdate, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onLogInfoUpdate(tag, msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getMpAccState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getMpAccState, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getMpAccState();
                    }
                    // The exception header must be consumed before the result, matching the write
                    // order in onTransact.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLinkCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getLinkCount, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getLinkCount();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getQosLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getQosLevel, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getQosLevel();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProxyPort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getProxyPort, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getProxyPort();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServerReachable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isServerReachable, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().isServerReachable();
                    }
                    reply.readException();
                    // Reverses the 1/0 encoding used by onTransact.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isMobileDataAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isMobileDataAvailable, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().isMobileDataAvailable();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isQosEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isQosEnabled, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().isQosEnabled();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSocksPort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getSocksPort, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getSocksPort();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
