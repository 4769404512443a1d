/*
 * Carries calls to the measure service across processes by Binder. A Proxy call writes the
 * interface token and arguments into a Parcel and sends it under a code from 1 to 10; onTransact
 * checks the token, reads the arguments in the same order and calls the implementation.
 * asInterface picks the local object or a Proxy, so callers in either process use the same
 * methods. Only getMetricSummary sends a value back; every other reply carries just the
 * no-exception marker.
 */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Consumer;

/**
 * Binder interface of the measure service, which runs in a process of its own; the client
 * registers its IMetricServiceCallback and relays VPN status events through it.
 */
public interface MetricServiceInterface extends IInterface {
    void registerCallback(IMetricServiceCallback callback) throws RemoteException;

    void unregisterCallback(IMetricServiceCallback callback) throws RemoteException;

    void setVpnStatus(int status) throws RemoteException;

    void setUdpAccStatus(int status) throws RemoteException;

    void requestNetwork() throws RemoteException;

    void releaseNetwork() throws RemoteException;

    void setDetectIp(String detectIp) throws RemoteException;

    /**
     * The online flag travels as an int, 1 or 0.
     */
    void addExtraMetric(int type, String url, boolean online) throws RemoteException;

    void deleteExtraMetric(int type) throws RemoteException;

    String getMetricSummary(int type) throws RemoteException;

    abstract class MetricServiceStub extends Binder implements MetricServiceInterface {
        /**
         * Written by Proxy and checked by enforceInterface; both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IMetricServiceInterface";
        /**
         * The codes must stay contiguous from 1 to 10, since onTransact range-checks against the
         * first and last, and its default branch treats any in-range code without a case as
         * getMetricSummary.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_setVpnStatus = 3;
        static final int TRANSACTION_setUdpAccStatus = 4;
        static final int TRANSACTION_requestNetwork = 5;
        static final int TRANSACTION_releaseNetwork = 6;
        static final int TRANSACTION_setDetectIp = 7;
        static final int TRANSACTION_addExtraMetric = 8;
        static final int TRANSACTION_deleteExtraMetric = 9;
        static final int TRANSACTION_getMetricSummary = 10;

        public MetricServiceStub() {
            // Lets queryLocalInterface return this stub when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder in the same process returns the local object
         * directly; anything else gets a Proxy.
         */
        public static MetricServiceInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MetricServiceInterface)
                return (MetricServiceInterface) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the token check, as this query carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_getMetricSummary) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws before any argument is read if the caller wrote a different token.
            data.enforceInterface(DESCRIPTOR);
            String info = null;
            switch (code) {
                case TRANSACTION_registerCallback ->
                        this.registerCallback(IMetricServiceCallback.Stub.asInterface(data.readStrongBinder()));
                case TRANSACTION_unregisterCallback ->
                        this.unregisterCallback(IMetricServiceCallback.Stub.asInterface(data.readStrongBinder()));
                case TRANSACTION_setVpnStatus -> this.setVpnStatus(data.readInt());
                case TRANSACTION_setUdpAccStatus -> this.setUdpAccStatus(data.readInt());
                case TRANSACTION_requestNetwork -> this.requestNetwork();
                case TRANSACTION_releaseNetwork -> this.releaseNetwork();
                case TRANSACTION_setDetectIp -> this.setDetectIp(data.readString());
                // Reads int, string, int in the order Proxy writes them; any nonzero int becomes
                // true.
                case TRANSACTION_addExtraMetric ->
                        this.addExtraMetric(data.readInt(), data.readString(), data.readInt() != 0);
                case TRANSACTION_deleteExtraMetric -> this.deleteExtraMetric(data.readInt());
                default -> info = this.getMetricSummary(data.readInt());
            }
            // The no-exception marker must come before the result, since Proxy calls readException
            // before readString.
            reply.writeNoException();
            if (code == TRANSACTION_getMetricSummary) {
                reply.writeString(info);
            }
            return true;
        }

        public static class Proxy implements MetricServiceInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call with the arguments the writer puts in, and returns the reply still to
             * be read.
             */
            private Parcel call(int code, Consumer<Parcel> arguments) throws RemoteException {
                // Data is always recycled; on success the reply goes to the caller, who must
                // recycle it, while on any exception it is recycled here before rethrowing.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    arguments.accept(data);
                    // Flags 0 make a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void send(int code, Consumer<Parcel> arguments) throws RemoteException {
                call(code, arguments).recycle();
            }

            @Override
            public void registerCallback(IMetricServiceCallback callback) throws RemoteException {
                // A null callback is sent as a null binder, which the stub's asInterface turns
                // back into null.
                send(TRANSACTION_registerCallback, data -> data.writeStrongBinder(callback != null ? callback.asBinder() : null));
            }

            @Override
            public void unregisterCallback(IMetricServiceCallback callback) throws RemoteException {
                send(TRANSACTION_unregisterCallback, data -> data.writeStrongBinder(callback != null ? callback.asBinder() : null));
            }

            @Override
            public void setVpnStatus(int status) throws RemoteException {
                send(TRANSACTION_setVpnStatus, data -> data.writeInt(status));
            }

            @Override
            public void setUdpAccStatus(int status) throws RemoteException {
                send(TRANSACTION_setUdpAccStatus, data -> data.writeInt(status));
            }

            @Override
            public void requestNetwork() throws RemoteException {
                send(TRANSACTION_requestNetwork, data -> { });
            }

            @Override
            public void releaseNetwork() throws RemoteException {
                send(TRANSACTION_releaseNetwork, data -> { });
            }

            @Override
            public void setDetectIp(String detectIp) throws RemoteException {
                send(TRANSACTION_setDetectIp, data -> data.writeString(detectIp));
            }

            @Override
            public void addExtraMetric(int type, String url, boolean online) throws RemoteException {
                send(TRANSACTION_addExtraMetric, data -> {
                    data.writeInt(type);
                    data.writeString(url);
                    data.writeInt(online ? 1 : 0);
                });
            }

            @Override
            public void deleteExtraMetric(int type) throws RemoteException {
                send(TRANSACTION_deleteExtraMetric, data -> data.writeInt(type));
            }

            @Override
            public String getMetricSummary(int type) throws RemoteException {
                // The reply is recycled in finally even if reading the string throws.
                Parcel reply = call(TRANSACTION_getMetricSummary, data -> data.writeInt(type));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
