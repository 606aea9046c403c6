package com.melrabex.chatroulette.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPlugInService extends IInterface {

    abstract class Stub extends Binder implements IPlugInService {
        public Stub() {
            this.attachInterface(this, "com.melrabex.chatroulette.plugin.IPlugInService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.melrabex.chatroulette.plugin.IPlugInService");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInService");
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final Bundle bundle = ((PlugInStub) this).dispatchRequest(_arg0);
                    reply.writeNoException();
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }

    class Default implements IPlugInService {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
