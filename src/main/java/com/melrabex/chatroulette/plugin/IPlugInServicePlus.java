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

    abstract class Stub extends Binder implements IPlugInServicePlus {
        public Stub() {
            this.attachInterface(this, "com.melrabex.chatroulette.plugin.IPlugInServicePlus");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final Bundle bundle = ((PlugInStubPlus) this).dispatchRequest(_arg0);
                    reply.writeNoException();
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ITaskCallback _arg1;
                    _arg1 = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    final Bundle _result = ((PlugInStubPlus) this).handleAction(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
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

    class Default implements IPlugInServicePlus {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
