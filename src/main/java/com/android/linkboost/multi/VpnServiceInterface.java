/*
 * Defines a Binder contract in two halves that must mirror each other: Proxy, on the client side,
 * turns each call into a parcel (interface token, then the arguments) and a transaction code, and
 * Stub.onTransact, on the service side, checks the token, reads the arguments in the same order,
 * calls the implementation and writes back a no-exception header and, for the two switch calls, an
 * int result. The descriptor string and the four codes are the only state the two sides share.
 * asInterface picks between a local object and a Proxy, so callers use the same interface in or
 * out of process.
 */
package com.android.linkboost.multi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the acceleration VPN service, which runs in a process of its own; the client
 * registers its AccVpnServiceCallback and switches UDP and TCP direct mode through it.
 */
public interface VpnServiceInterface extends IInterface {
    void registerCallback(AccVpnServiceCallback callback) throws RemoteException;

    void unregisterCallback(AccVpnServiceCallback callback) throws RemoteException;

    boolean updateUDPDirect(boolean bypass, int linkCount) throws RemoteException;

    boolean updateTCPDirect(boolean bypass, int linkCount) throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceInterface {
        /**
         * Both sides take the token from this one constant; enforceInterface rejects a parcel
         * whose token differs, so changing it on only one side breaks every call.
         */
        private static final String DESCRIPTOR = "com.android.linkboost.multi.IVpnServiceInterface";
        /**
         * Proxy and onTransact must use the same numbers; a code that onTransact does not know is
         * passed to Binder's default handling.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_updateUDPDirect = 3;
        static final int TRANSACTION_updateTCPDirect = 4;

        public Stub() {
            // Registers this object under the descriptor, which is what lets queryLocalInterface
            // in asInterface find it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder in the same process returns the local object
         * directly; anything else gets a Proxy.
         */
        public static VpnServiceInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof VpnServiceInterface)
                return (VpnServiceInterface) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Lets a caller ask which interface the binder implements; the answer is the
            // descriptor, with no token check first.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Register and unregister have the same parcel layout, a single strong binder, so
                // one branch reads it and the code then picks the method.
                case TRANSACTION_registerCallback, TRANSACTION_unregisterCallback -> {
                    data.enforceInterface(DESCRIPTOR);
                    AccVpnServiceCallback callback = AccVpnServiceCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_registerCallback) {
                        this.registerCallback(callback);
                    } else {
                        this.unregisterCallback(callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateUDPDirect, TRANSACTION_updateTCPDirect -> {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, nonzero meaning true, followed by linkCount;
                    // this order must match the writes in sendSwitch.
                    boolean bypass = data.readInt() != 0;
                    int linkCount = data.readInt();
                    boolean result = code == TRANSACTION_updateUDPDirect
                            ? this.updateUDPDirect(bypass, linkCount) : this.updateTCPDirect(bypass, linkCount);
                    // The header is written before the result because Proxy calls readException
                    // before readInt; swapping them would make the client read the wrong value.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements VpnServiceInterface {
            /**
             * The service's binder that every Proxy call is sent through.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(AccVpnServiceCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(AccVpnServiceCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }

            @Override
            public boolean updateUDPDirect(boolean bypass, int linkCount) throws RemoteException {
                return sendSwitch(TRANSACTION_updateUDPDirect, bypass, linkCount);
            }

            @Override
            public boolean updateTCPDirect(boolean bypass, int linkCount) throws RemoteException {
                return sendSwitch(TRANSACTION_updateTCPDirect, bypass, linkCount);
            }

            private void sendCallback(int code, AccVpnServiceCallback callback) throws RemoteException {
                // Parcels come from a shared pool and are recycled in the finally block, so they
                // are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, not rejected here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call, so it waits for the service to write its
                    // reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows on this side an exception that the service wrote into the reply
                    // instead of the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private boolean sendSwitch(int code, boolean bypass, int linkCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bypass ? 1 : 0);
                    data.writeInt(linkCount);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true; the Stub writes 1 for true and 0 for false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
