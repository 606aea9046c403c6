/*
 * Binder IPC contract for handing a list of group messages, together with a result code and a
 * group id, from one process to another. ListProxy writes the interface token, the int, the string
 * and a typed list into a Parcel and makes a blocking transaction. Stub.onTransact reads them back
 * in that order, rebuilds the list through GroupMsg.CREATOR and calls onGroupMessageList on the
 * receiving implementation. Default is a no-op implementation with no binder.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.GroupMsg;

public interface ITaskCallbackListGroupMsg extends android.os.IInterface {


    abstract class Stub extends android.os.Binder implements ITaskCallbackListGroupMsg {
        private static final String DESCRIPTOR = "com.velbetro.sayhi.ITaskCallbackListGroupMsg";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_onGroupMessageList: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // createTypedArrayList reads the count-prefixed list that writeTypedList
                    // produced and creates each entry with GroupMsg.CREATOR; the field order here
                    // must match ListProxy.
                    java.util.ArrayList<GroupMsg> _arg2 = data.createTypedArrayList(GroupMsg.CREATOR);
                    onGroupMessageList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class ListProxy implements ITaskCallbackListGroupMsg {
            private android.os.IBinder remote;

            ListProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onGroupMessageList(int result, String gid, java.util.List<GroupMsg> msgList) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    data.writeString(gid);
                    // writeTypedList records the size before the items, so the Stub rebuilds a
                    // list of the same length, and it encodes a null list differently from an
                    // empty one.
                    data.writeTypedList(msgList);
                    // This is a blocking two-way call, and readException then rethrows anything
                    // the remote side reported.
                    remote.transact(TRANSACTION_onGroupMessageList, data, reply, 0);
                    reply.readException();
                } finally {
                    // The parcels are recycled in finally, so a failed transaction still returns
                    // them to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }
        }

        /**
         * The value equals the code in the single-message interface; a code only has meaning
         * within one descriptor, and enforceInterface checks that descriptor.
         */
        static final int TRANSACTION_onGroupMessageList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    void onGroupMessageList(int result, String gid, java.util.List<GroupMsg> msgList) throws android.os.RemoteException;

    class Default implements ITaskCallbackListGroupMsg {
        @Override
        public void onGroupMessageList(int result, String gid, java.util.List<GroupMsg> msgList) {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
