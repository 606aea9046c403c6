/*
 * Binder IPC contract for handing one group message result from one process to another. On the
 * sending side a Proxy flattens the result code, the group id and an optional GroupMsg into a
 * Parcel and makes a blocking transaction. On the receiving side a Stub subclass gets onTransact,
 * reads the same fields in the same order and calls onGroupMessage. asInterface chooses between
 * the local Stub and a new Proxy, and Default is a no-op implementation with no binder.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.GroupMsg;

public interface ITaskCallbackGroupMsg extends android.os.IInterface {

    void onGroupMessage(int result, String gid, GroupMsg msg) throws android.os.RemoteException;
    abstract class Stub extends android.os.Binder implements ITaskCallbackGroupMsg {
        /**
         * The proxy writes this string as the interface token and enforceInterface checks it on
         * receipt, so both processes must use the identical descriptor.
         */
        private static final String DESCRIPTOR = "com.velbetro.sayhi.ITaskCallbackGroupMsg";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITaskCallbackGroupMsg asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder lives in this process, queryLocalInterface returns the Stub itself
            // and calls stay direct; otherwise each call goes through a Proxy wrapping the remote
            // binder.
            return (iin != null && iin instanceof ITaskCallbackGroupMsg) ? (ITaskCallbackGroupMsg) iin : new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGroupMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // A leading int marks presence: 0 means the sender passed null, and any other
                    // value means a GroupMsg follows, rebuilt through its CREATOR. This read order
                    // must mirror the writes in Proxy.onGroupMessage.
                    GroupMsg _arg2 = (0 != data.readInt()) ? GroupMsg.CREATOR.createFromParcel(data) : null;
                    onGroupMessage(_arg0, _arg1, _arg2);
                    // The no-exception header lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITaskCallbackGroupMsg {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGroupMessage(int result, String gid, GroupMsg msg) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    data.writeString(gid);
                    // This presence marker pairs with the readInt check in onTransact; writing the
                    // object without it would misalign every later read.
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, so the thread blocks until the remote
                    // onGroupMessage returns.
                    remote.transact(TRANSACTION_onGroupMessage, data, reply, 0);
                    // Rethrows on this side any exception the remote Stub wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Transaction code shared by Proxy and onTransact; FIRST_CALL_TRANSACTION is the lowest
         * code the Binder framework leaves for user calls.
         */
        static final int TRANSACTION_onGroupMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    class Default implements ITaskCallbackGroupMsg {
        @Override
        public void onGroupMessage(int result, String gid, GroupMsg msg) {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
