/*
 * Binder interface with two calls that a plug-in process makes into this app. dispatchRequest
 * (FIRST_CALL_TRANSACTION) trades one Bundle for another. handleAction (the next code) also
 * carries an ITaskCallback binder, so the app can report results later. Stub.onTransact checks the
 * token, rebuilds the arguments and forwards them to PlugInStubPlus. The Proxy routes both calls
 * through one call helper, which writes the layout onTransact expects. Default answers null.
 */
package com.melrabex.chatroulette.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.velbetro.sayhi.ITaskCallback;

public interface IPlugInServicePlus extends IInterface {

    /** Answers one request of a plug-in from the app's state (PluginBridge.handleRequest). */
    Bundle dispatchRequest(Bundle bundle) throws RemoteException;

    /** Runs a plug-in's action (file fetch, buddy list, contact link...); results go to the callback. */
    Bundle handleAction(Bundle bundle, ITaskCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPlugInServicePlus {
        public Stub() {
            // Registering under the descriptor lets asInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "com.melrabex.chatroulette.plugin.IPlugInServicePlus");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    return true;
                }
                // dispatchRequest's parcel holds the token, a presence int and the Bundle, with no
                // callback binder.
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    Bundle _arg0;
                    // 0 here means the caller sent a null Bundle.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final Bundle bundle = ((PlugInStubPlus) this).dispatchRequest(_arg0);
                    reply.writeNoException();
                    // dispatchRequest's answer is always sent with presence flag 1.
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // handleAction's parcel is the same as dispatchRequest's, followed by a strong
                // binder for the callback.
                case FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ITaskCallback _arg1;
                    // Wrapping the binder gives handleAction an ITaskCallback whose notifyTask
                    // calls reach back into the caller's process.
                    _arg1 = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    final Bundle _result = ((PlugInStubPlus) this).handleAction(_arg0, _arg1);
                    reply.writeNoException();
                    // handleAction returns null for actions that answer only through the callback,
                    // and flag 0 makes the Proxy return null for them.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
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
        public static IPlugInServicePlus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns an object only when the binder is in this process and was attached under the
            // same descriptor.
            final IInterface local = obj.queryLocalInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
            if (local instanceof IPlugInServicePlus) {
                return (IPlugInServicePlus) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IPlugInServicePlus {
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
                // The codes passed here and in handleAction must match the cases in onTransact.
                return call(FIRST_CALL_TRANSACTION, bundle, null, false);
            }

            @Override
            public Bundle handleAction(Bundle bundle, ITaskCallback callback) throws RemoteException {
                return call(FIRST_CALL_TRANSACTION + 1, bundle, callback, true);
            }

            /**
             * Writes in the order onTransact reads: token, presence flag 1, Bundle, then the
             * callback binder only when withCallback is true; dispatchRequest passes false, so its
             * parcel has no binder.
             */
            private Bundle call(int code, Bundle bundle, ITaskCallback callback, boolean withCallback)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    if (withCallback) {
                        // A null callback is sent as a null binder.
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the remote side reported, before the result flag is
                    // read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // The finally block returns both parcels to the pool even if transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Default answers null to both calls and has no binder.
     */
    class Default implements IPlugInServicePlus {
        @Override
        public Bundle dispatchRequest(Bundle bundle) {
            return null;
        }

        @Override
        public Bundle handleAction(Bundle bundle, ITaskCallback callback) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
