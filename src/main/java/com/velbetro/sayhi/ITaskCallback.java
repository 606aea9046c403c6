/*
 * Defines a one-way-looking but synchronous Binder callback carrying an int code and a message
 * string across processes. asInterface returns the local Stub when the caller lives in the same
 * process, or wraps a remote binder in a Proxy otherwise. Proxy.notifyTask writes the interface
 * token, code and message into a parcel; Stub.onTransact checks the token and reads them back in
 * that same order before calling notifyTask. Default is an implementation that does nothing.
 */
package com.velbetro.sayhi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {
	
	public abstract class Stub extends Binder implements ITaskCallback {
		public static final int DEFAULT_TRANSACT_RESULT;
		/**
		 * The only call code; the proxy and the stub must agree on it.
		 */
		static final int TRANSACTION_notifyTask = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static {
			DEFAULT_TRANSACT_RESULT = 0;
		}
		
		/**
		 * Registering the descriptor lets queryLocalInterface find this object when the caller is
		 * in the same process.
		 */
		public Stub() {
			attachInterface(this, "com.velbetro.sayhi.ITaskCallback");
		}
		
		/**
		 * A null binder gives null. A same-process binder is returned as is, so calls skip
		 * parceling; anything else goes through a Proxy.
		 */
		public static ITaskCallback asInterface(IBinder obj) {
			if (obj==null) {
				return null;
			}
			final IInterface iin = obj.queryLocalInterface("com.velbetro.sayhi.ITaskCallback");
			if (iin!=null&&iin instanceof ITaskCallback) {
				return (ITaskCallback) iin;
			}
			return new ITaskCallback.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * INTERFACE_TRANSACTION answers with the descriptor. enforceInterface rejects parcels
		 * whose token does not match, and the int is read before the string, mirroring the proxy's
		 * write order. Unknown codes go to Binder's default handling.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.velbetro.sayhi.ITaskCallback");
				return true;
			}
			case TRANSACTION_notifyTask: {
				data.enforceInterface("com.velbetro.sayhi.ITaskCallback");
				this.notifyTask(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		
		private static class Proxy implements ITaskCallback {
			private IBinder remote;
			Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public void notifyTask(int code, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.velbetro.sayhi.ITaskCallback");
					_data.writeInt(code);
					_data.writeString(msg);
					if (!remote.transact(TRANSACTION_notifyTask, _data, _reply, 0)) {
						int fallback = ITaskCallback.Stub.DEFAULT_TRANSACT_RESULT;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		
	}
	
	public void notifyTask(int code, String msg) throws RemoteException;
	
	/**
	 * A no-op implementation whose asBinder returns null.
	 */
	class Default implements ITaskCallback {

		@Override
		public void notifyTask(int code, String msg) {}		
		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
