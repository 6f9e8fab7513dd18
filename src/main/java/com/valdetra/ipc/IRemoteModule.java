/*
 * Binder marshalling for the four calls of a module. register and unregister pass a callback
 * binder plus int codes, cmd passes a code with int, float and string arrays, and get passes the
 * same and returns a ModuleObject. Proxy writes each argument after the interface token, and
 * Stub.onTransact reads them back in the same order before calling the implementation. The write
 * order, the read order and the transaction numbers 1 to 4 must stay matched on both sides.
 */
package com.valdetra.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * One module of the remote toolkit, as IRemoteToolkit.getRemoteModule hands it out: callbacks
 * register per update code, commands go in through cmd, values come back from get.
 */
public interface IRemoteModule extends IInterface {
	abstract class Stub extends Binder implements IRemoteModule {
		private static final String DESCRIPTOR = "com.valdetra.ipc.IRemoteModule";
		static final int TRANSACTION_register = 1;
		static final int TRANSACTION_unregister = 2;
		static final int TRANSACTION_cmd = 3;
		static final int TRANSACTION_get = 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteModule asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			}
			// A binder from this process yields its implementation directly. Any other binder is
			// wrapped in a Proxy that transacts across processes.
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			return localInterface instanceof IRemoteModule ? (IRemoteModule)localInterface : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case TRANSACTION_register:
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder and is turned back into an IModuleCallback,
				// which is a Proxy when the callback lives in the client, and a null binder gives
				// a null callback. The two ints are read as code, then updateNow, matching the
				// Proxy's write order.
				this.register(IModuleCallback.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_unregister:
				data.enforceInterface(DESCRIPTOR);
				this.unregister(IModuleCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_cmd:
				data.enforceInterface(DESCRIPTOR);
				this.cmd(data.readInt(), data.createIntArray(), data.createFloatArray(), data.createStringArray());
				reply.writeNoException();
				return true;
			case TRANSACTION_get:
				data.enforceInterface(DESCRIPTOR);
				// The arguments are read before the call. The result goes out only after
				// writeNoException, so the reply opens with the marker that Proxy.get's
				// readException expects.
				ModuleObject result = this.get(data.readInt(), data.createIntArray(), data.createFloatArray(), data.createStringArray());
				reply.writeNoException();
				// A null result is sent as 0 and read back as null.
				if(result != null) {
					reply.writeInt(1);
					// ModuleObject.writeToParcel ignores this flag and always writes its three
					// arrays.
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		public static class Proxy implements IRemoteModule {
			private IBinder mRemote;

			public Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void register(IModuleCallback callback, int code, int updateNow) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					data.writeInt(code);
					data.writeInt(updateNow);
					// Every call here uses flags 0, so the caller blocks until the module has run
					// the method and the reply has come back.
					this.mRemote.transact(TRANSACTION_register, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregister(IModuleCallback callback, int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					data.writeInt(code);
					this.mRemote.transact(TRANSACTION_unregister, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void cmd(int cmd, int[] ints, float[] flts, String[] strs) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(cmd);
					data.writeIntArray(ints);
					data.writeFloatArray(flts);
					data.writeStringArray(strs);
					this.mRemote.transact(TRANSACTION_cmd, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public ModuleObject get(int code, int[] ints, float[] flts, String[] strs) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				ModuleObject result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					data.writeIntArray(ints);
					data.writeFloatArray(flts);
					data.writeStringArray(strs);
					this.mRemote.transact(TRANSACTION_get, data, reply, 0);
					reply.readException();
					// The leading int says whether an object follows. 1 is followed by the three
					// arrays that ModuleObject.CREATOR reads back, and 0 gives null.
					result = reply.readInt() != 0 ? ModuleObject.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}

	void register(IModuleCallback callback, int code, int updateNow) throws RemoteException;

	void unregister(IModuleCallback callback, int code) throws RemoteException;

	void cmd(int cmd, int[] ints, float[] flts, String[] strs) throws RemoteException;

	ModuleObject get(int code, int[] ints, float[] flts, String[] strs) throws RemoteException;
}
