/*
 * Defines a Binder IPC callback contract with eight notification calls and eight query calls, and
 * the two halves that carry it between processes. A caller gets an implementation through
 * Stub.asInterface. An object living in the same process is returned as is; otherwise a Proxy
 * wraps the remote IBinder. Each Proxy method writes the interface token and its arguments into a
 * Parcel, sends it under a fixed transaction code and reads the reply. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the concrete
 * subclass. Both sides must agree on the descriptor, the codes and the argument order of every
 * call.
 */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when it is called through a Proxy and the Binder call
 * fails. The on* methods return nothing and carry events. The other eight return one int or
 * boolean that the receiving side produces on request.
 */
public interface IMetricServiceCallback extends IInterface {
    void onDetectServerUpdate(int type, String ip, int port) throws RemoteException;

    void onMpAccStatus(int status, String reason) throws RemoteException;

    void onStartMpAcc(int type) throws RemoteException;

    void onStopMpAcc(int code, String reason) throws RemoteException;

    void onStartQos(int type) throws RemoteException;

    void onRttChanged(int type, int rtt) throws RemoteException;

    void onNoPolicy(int code) throws RemoteException;

    void onLogInfoUpdate(String tag, String msg) throws RemoteException;

    int getMpAccState() throws RemoteException;

    int getVpnStatus() throws RemoteException;

    int getUdpAccStatus() throws RemoteException;

    int getAccLinks() throws RemoteException;

    boolean isVpnKeepAlive() throws RemoteException;

    boolean hasPlugin() throws RemoteException;

    boolean isSocksEnabled() throws RemoteException;

    int getSocksPort() throws RemoteException;

    /**
     * Receiving half of the contract. A concrete subclass supplies the sixteen methods, and
     * onTransact turns each incoming Parcel into a direct call on this object.
     */
    public abstract static class Stub extends Binder
            implements IMetricServiceCallback {
        /**
         * Written as the interface token by every Proxy call and checked by every Stub case. Both
         * processes must use exactly this string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IMetricServiceCallback";
        /**
         * These numbers are the wire contract, and they follow interface declaration order from 1
         * to 16. Stub dispatch and Proxy sending share these constants, so a peer built with
         * different values would run the wrong method.
         */
        static final int TRANSACTION_onStopMpAcc = 4;
        static final int TRANSACTION_onStartQos = 5;
        static final int TRANSACTION_onRttChanged = 6;
        static final int TRANSACTION_onNoPolicy = 7;
        static final int TRANSACTION_onLogInfoUpdate = 8;
        static final int TRANSACTION_getMpAccState = 9;
        static final int TRANSACTION_getVpnStatus = 10;
        static final int TRANSACTION_getUdpAccStatus = 11;
        static final int TRANSACTION_getAccLinks = 12;
        static final int TRANSACTION_isVpnKeepAlive = 13;
        static final int TRANSACTION_hasPlugin = 14;
        static final int TRANSACTION_isSocksEnabled = 15;
        static final int TRANSACTION_getSocksPort = 16;
        static final int TRANSACTION_onDetectServerUpdate = 1;
        static final int TRANSACTION_onMpAccStatus = 2;
        static final int TRANSACTION_onStartMpAcc = 3;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it when caller and implementation share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static IMetricServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is used directly, so calls skip Parcel marshalling and run on the
            // caller's thread.
            if (iin != null && iin instanceof IMetricServiceCallback) {
                return (IMetricServiceCallback) iin;
            }
            // The object lives in another process, so each call made through the wrapper becomes a
            // Binder transaction.
            return new IMetricServiceCallback.Stub.Proxy(obj);
        }

        /**
         * Gives back the fallback shared by all proxies. It is null until someone assigns
         * Proxy.sDefaultImpl.
         */
        public static IMetricServiceCallback getDefaultImpl() {
            return IMetricServiceCallback.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder object, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check, so a peer can
            // learn which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case follows the same order. It checks the token, reads the arguments in
            // exactly the order the matching Proxy method writes them, and calls the
            // implementation. It then writes the no-exception header and then any result.
            switch (code) {
                case TRANSACTION_onDetectServerUpdate: {
                    // enforceInterface throws SecurityException when the token that starts the
                    // Parcel is not DESCRIPTOR, so a mismatched caller never reaches the
                    // implementation.
                    data.enforceInterface(DESCRIPTOR);
                    // Read order int, String, int mirrors the Proxy writes of type, ip and port.
                    // Swapping two reads would hand the wrong values across without any error.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onDetectServerUpdate(_arg0, _arg1, _arg2);
                    // This header is the first thing the caller's reply.readException consumes,
                    // even for calls with no return value.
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
                case TRANSACTION_onStopMpAcc: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onStopMpAcc(_arg0, _arg1);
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
                case TRANSACTION_onRttChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onRttChanged(_arg0, _arg1);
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
                    // Both strings are read in write order, tag then msg. A null written by the
                    // caller comes back as null here.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onLogInfoUpdate(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // The header has to precede the value, because the Proxy calls readException
                // before readInt. Writing the int first would make the caller misread the reply.
                case TRANSACTION_getMpAccState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMpAccState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVpnStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVpnStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getUdpAccStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getUdpAccStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAccLinks: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getAccLinks();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isVpnKeepAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isVpnKeepAlive();
                    reply.writeNoException();
                    // Parcel has no boolean slot here, so true travels as 1 and false as 0. The
                    // Proxy turns it back with != 0.
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasPlugin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.hasPlugin();
                    reply.writeNoException();
                    reply.writeInt((_result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSocksEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSocksEnabled();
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
            // Codes outside 1 to 16 go to Binder.onTransact, which handles the framework's
            // built-in codes. For any other code it reports that the transaction was not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending half. It turns each interface call into one synchronous transaction on mRemote
         * and copies the reply back into a return value or an exception.
         */
        public static class Proxy implements IMetricServiceCallback {
            /**
             * A single static fallback shared by every Proxy. It is used only when transact
             * reports the code was not handled.
             */
            public static IMetricServiceCallback sDefaultImpl;
            /**
             * The remote binder that every call is sent through; asBinder hands it back unchanged.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDetectServerUpdate(int type, String ip, int port) throws RemoteException {
                // Both Parcels come from the framework pool and go back to it in the finally
                // block, on success, on fallback and on exception alike.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to be written first, because the receiving Stub checks it
                    // before reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(ip);
                    data.writeInt(port);
                    // Flags 0 makes this a two-way call: the thread blocks until the remote side
                    // has run the method and filled reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_onDetectServerUpdate, data, reply, 0);
                    // A false status means the remote did not handle this code. The call is then
                    // repeated on the default implementation if one is set, and its outcome is
                    // returned directly.
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onDetectServerUpdate(type, ip, port);
                        return;
                    }
                    // This rethrows here any exception the remote side recorded in the reply
                    // header; on success it just moves past the header.
                    reply.readException();
                } finally {
                    // Recycling in finally keeps the pool balanced even when readException throws.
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
                    // A null reason is written as a null string and arrives as null on the other
                    // side.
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
            public void onStartMpAcc(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStartMpAcc, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onStartMpAcc(type);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopMpAcc(int code, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(reason);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStopMpAcc, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onStopMpAcc(code, reason);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartQos(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    boolean _status = this.mRemote.transact(TRANSACTION_onStartQos, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onStartQos(type);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRttChanged(int type, int rtt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // The two ints go in order type then rtt, the same order the Stub case reads
                    // them.
                    data.writeInt(rtt);
                    boolean _status = this.mRemote.transact(TRANSACTION_onRttChanged, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onRttChanged(type, rtt);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNoPolicy(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One int argument, read back by the Stub as the only value after the token.
                    data.writeInt(code);
                    boolean _status = this.mRemote.transact(TRANSACTION_onNoPolicy, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        IMetricServiceCallback.Stub.getDefaultImpl().onNoPolicy(code);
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
                    // Order tag then msg matches the two readString calls in the Stub.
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
                    // The query has no arguments, so only the token travels in data.
                    boolean _status = this.mRemote.transact(TRANSACTION_getMpAccState, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getMpAccState();
                    }
                    reply.readException();
                    // The int follows the no-exception header, so it can only be read after
                    // readException succeeds.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVpnStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getVpnStatus, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getVpnStatus();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getUdpAccStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getUdpAccStatus, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getUdpAccStatus();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAccLinks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getAccLinks, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getAccLinks();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVpnKeepAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isVpnKeepAlive, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().isVpnKeepAlive();
                    }
                    reply.readException();
                    // This decodes the 1-or-0 int the Stub wrote. Any nonzero value counts as
                    // true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasPlugin() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_hasPlugin, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().hasPlugin();
                    }
                    reply.readException();
                    // Same int-to-boolean decoding as the other boolean queries.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSocksEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_isSocksEnabled, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().isSocksEnabled();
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
                    // If the remote does not handle the code and sDefaultImpl is null, control
                    // falls through to reading the reply as normal.
                    boolean _status = this.mRemote.transact(TRANSACTION_getSocksPort, data, reply, 0);
                    if (!_status && IMetricServiceCallback.Stub.getDefaultImpl() != null) {
                        return IMetricServiceCallback.Stub.getDefaultImpl().getSocksPort();
                    }
                    reply.readException();
                    // The port comes back as a plain int with no range check on either side.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
