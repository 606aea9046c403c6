/*
 * Defines a Binder callback interface with two calls, one reporting a single Group and one
 * reporting a list of groups, each with an int code and a message. asInterface hands back the
 * local Stub in the same process or a Proxy for a remote binder. Each Proxy method writes the
 * interface token, code, payload and message into a parcel and transacts synchronously;
 * Stub.onTransact checks the token and reads the fields back in the same order. A single group is
 * prefixed with a 1 or 0 presence flag so null can be sent, and a list travels as a typed list
 * through Group.CREATOR. Default implements both calls as no-ops.
 */
package com.velbetro.sayhi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melrabex.chatroulette.structs.Group;

import java.util.List;

public interface ITaskCallbackGroup extends IInterface {

	public void notifyGroup(int code, Group group, String msg) throws RemoteException;
	public void notifyGroups(int code, List<Group> buddyList, String msg) throws RemoteException;
	
	public abstract class Stub extends Binder implements ITaskCallbackGroup {
		
		public static final int DEFAULT_TRANSACT_RESULT;
		/**
		 * Base call code: offset 0 is notifyGroup and offset 1 is notifyGroups. Both sides use
		 * these offsets, so the two must stay in step.
		 */
		static final int CODE_NONE = IBinder.FIRST_CALL_TRANSACTION + 0;

		static {
			DEFAULT_TRANSACT_RESULT = 0;
		}
		
		/**
		 * Registering the descriptor lets same-process callers get this object straight back from
		 * asInterface.
		 */
		public Stub() {
			attachInterface(this, "com.velbetro.sayhi.ITaskCallbackGroup");
		}
		
		/**
		 * Null in gives null out; a local implementation is returned directly; any other binder is
		 * wrapped in a Proxy.
		 */
		public static ITaskCallbackGroup asInterface(IBinder obj) {
			if (obj==null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.velbetro.sayhi.ITaskCallbackGroup");
			if (iin!=null&&iin instanceof ITaskCallbackGroup) {
				return (ITaskCallbackGroup)iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.velbetro.sayhi.ITaskCallbackGroup");
				return true;
			}
			// Reads the code, then a flag. Only when the flag is non-zero does it build a Group
			// from the following bytes; the message comes last.
			case CODE_NONE + 0: {
				data.enforceInterface("com.velbetro.sayhi.ITaskCallbackGroup");
				this.notifyGroup(data.readInt(), 
									data.readInt()!=0 ? Group.CREATOR.createFromParcel(data) : null, 
											data.readString());
				reply.writeNoException();
				return true;
			}
			// createTypedArrayList reads back what writeTypedList produced on the proxy side.
			case CODE_NONE + 1: {
				data.enforceInterface("com.velbetro.sayhi.ITaskCallbackGroup");
				this.notifyGroups(data.readInt(), 
						data.createTypedArrayList(Group.CREATOR), 
						data.readString());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ITaskCallbackGroup {
			private IBinder remote;
			
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void notifyGroups(int code, List<Group> buddyList, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.velbetro.sayhi.ITaskCallbackGroup");
					_data.writeInt(code);
					_data.writeTypedList(buddyList);
					_data.writeString(msg);
					if (!remote.transact(CODE_NONE + 1, _data, _reply, 0)) {
						int fallback = ITaskCallbackGroup.Stub.DEFAULT_TRANSACT_RESULT;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyGroup(int code, Group group, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.velbetro.sayhi.ITaskCallbackGroup");
					_data.writeInt(code);
					if (group!=null) {
						_data.writeInt(1);
						group.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(msg);
					if (!remote.transact(CODE_NONE + 0, _data, _reply, 0)) {
						int fallback = ITaskCallbackGroup.Stub.DEFAULT_TRANSACT_RESULT;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	/**
	 * A no-op implementation of both calls whose asBinder returns null.
	 */
	class Default implements ITaskCallbackGroup {
		
		@Override
		public void notifyGroups(int code, List<Group> buddyList, String msg) {}
		
		@Override
		public void notifyGroup(int code, Group group, String msg) {}
		
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
