/*
 * Binder marshalling for a one-method callback. On the calling side Proxy packs code, int array,
 * float array and string array into a Parcel after the interface token, and Stub.onTransact on the
 * receiving side reads them back in the same order and calls update. asInterface returns the local
 * object when the binder lives in this process, so those calls skip the Parcel, and wraps any
 * other binder in a Proxy.
 */
package com.valdetra.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a client registers on an IRemoteModule; the toolkit calls update for each code it was
 * registered for.
 */
public interface IModuleCallback extends IInterface {
	abstract class Stub extends Binder implements IModuleCallback {
		private static final String DESCRIPTOR = "com.valdetra.ipc.IModuleCallback";
		static final int TRANSACTION_update = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IModuleCallback asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			return localInterface instanceof IModuleCallback ? (IModuleCallback)localInterface : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case TRANSACTION_update:
				// enforceInterface rejects a Parcel whose token is not this descriptor, so a
				// transaction meant for another interface is never read as an update.
				data.enforceInterface(DESCRIPTOR);
				this.update(data.readInt(), data.createIntArray(), data.createFloatArray(), data.createStringArray());
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		public static class Proxy implements IModuleCallback {
			private IBinder mRemote;

			public Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void update(int code, int[] ints, float[] flts, String[] strs) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					data.writeIntArray(ints);
					data.writeFloatArray(flts);
					data.writeStringArray(strs);
					// Flags 0 make the call wait for the reply. readException rethrows here any
					// exception the receiver wrote with its reply.
					this.mRemote.transact(TRANSACTION_update, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void update(int code, int[] ints, float[] flts, String[] strs) throws RemoteException;
}
