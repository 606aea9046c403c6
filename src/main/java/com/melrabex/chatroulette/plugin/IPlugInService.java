/*
 * Binder interface through which another process sends one Bundle request and gets a Bundle
 * answer. On the receiving side, Stub.onTransact checks the interface token, rebuilds the request
 * Bundle, hands it to PlugInStub.dispatchRequest and writes the answer back. asInterface gives a
 * caller either the Stub itself or a Proxy that writes the same Parcel layout (token, presence
 * int, Bundle) and sends it under FIRST_CALL_TRANSACTION. Default answers null and has no binder.
 */
package com.melrabex.chatroulette.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPlugInService extends IInterface {

    /** Answers one request of a plug-in from the app's state (PluginBridge.handleRequest). */
    Bundle dispatchRequest(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IPlugInService {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // hand it back directly inside the same process, with no marshalling.
            this.attachInterface(this, "com.melrabex.chatroulette.plugin.IPlugInService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query, so the other side can check which interface this
                // binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.melrabex.chatroulette.plugin.IPlugInService");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    // Throws if the caller's token is not this descriptor, so a parcel built for
                    // another interface is rejected before anything is read.
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInService");
                    Bundle _arg0;
                    // A leading int tells whether a Bundle follows: 0 means the caller sent null.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final Bundle bundle = ((PlugInStub) this).dispatchRequest(_arg0);
                    reply.writeNoException();
                    // This presence flag is what the Proxy reads before rebuilding the answer
                    // Bundle.
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Any other code gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The service in this process itself, else a proxy that calls it over the binder. */
        public static IPlugInService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns an object only when the binder lives in this process and was attached under
            // the same descriptor.
            final IInterface local = obj.queryLocalInterface("com.melrabex.chatroulette.plugin.IPlugInService");
            if (local instanceof IPlugInService) {
                return (IPlugInService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IPlugInService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle dispatchRequest(Bundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The writes must keep the order onTransact reads in: token, presence flag,
                    // Bundle.
                    data.writeInterfaceToken("com.melrabex.chatroulette.plugin.IPlugInService");
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows here any exception the remote side reported in the reply, before
                    // the result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements IPlugInService {
        @Override
        public Bundle dispatchRequest(Bundle bundle) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
