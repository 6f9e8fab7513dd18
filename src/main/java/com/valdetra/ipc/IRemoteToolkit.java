/*
 * Binder interface with five remote calls. Stub runs in the serving process and decodes each
 * transaction in onTransact, and Proxy runs in the caller and encodes the same call. Each Proxy
 * method writes the interface token and its arguments, makes a synchronous transact, rethrows any
 * remote exception, then reads the result. Stub reads arguments and writes results in exactly that
 * order, so both sides must change together.
 */
package com.valdetra.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteToolkit extends IInterface {
	abstract class Stub extends Binder implements IRemoteToolkit {
		private static final String DESCRIPTOR = "com.valdetra.ipc.IRemoteToolkit";
		/**
		 * onTransact matches literal numbers 1 to 5, not these constants, so renumbering them here
		 * alone desynchronises Proxy from Stub.
		 */
		static final int TRANSACTION_getRemoteModule = 1;
		static final int TRANSACTION_ismapapplication = 2;
		static final int TRANSACTION_procName = 3;
		static final int TRANSACTION_notify = 5;
		static final int TRANSACTION_sendToSyuServiceAudioInformation = 4;

		public Stub() {
			// Registering this object lets queryLocalInterface return it directly to callers in
			// the same process.
			this.attachInterface(this, "com.valdetra.ipc.IRemoteToolkit");
		}

		public static IRemoteToolkit asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			} else {
				IInterface localInterface = binder.queryLocalInterface("com.valdetra.ipc.IRemoteToolkit");
				// Same-process callers get the Stub itself with no parceling; any other binder is
				// wrapped in a Proxy.
				return (IRemoteToolkit)(localInterface != null && localInterface instanceof IRemoteToolkit?(IRemoteToolkit)localInterface:new Proxy(binder));
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case 1:
				data.enforceInterface("com.valdetra.ipc.IRemoteToolkit");
				IRemoteModule remoteModule = this.getRemoteModule(data.readInt());
				reply.writeNoException();
				IBinder moduleBinder;
				// A null module is sent as a null binder, which the Proxy turns back into null.
				if(remoteModule != null) {
					moduleBinder = remoteModule.asBinder();
				} else {
					moduleBinder = null;
				}

				reply.writeStrongBinder(moduleBinder);
				return true;
			case 2:
				data.enforceInterface("com.valdetra.ipc.IRemoteToolkit");
				int isMap = this.ismapapplication(data.readInt());
				reply.writeNoException();
				reply.writeInt(isMap);
				return true;
			case 3:
				data.enforceInterface("com.valdetra.ipc.IRemoteToolkit");
				String name = this.procName(data.readInt());
				reply.writeNoException();
				reply.writeString(name);
				return true;
			default:
				// Codes 4 and 5 and the descriptor query fall through to this inner switch; the
				// descriptor query writes only the descriptor string, with no interface check.
				switch(code) {
				case 4:
					data.enforceInterface("com.valdetra.ipc.IRemoteToolkit");
					// Reads int, int[], float[], String[] in the order the Proxy writes them;
					// arrays written as null come back as null.
					this.sendToSyuServiceAudioInformation(data.readInt(), data.createIntArray(), data.createFloatArray(), data.createStringArray());
					reply.writeNoException();
					return true;
				case 5:
					data.enforceInterface("com.valdetra.ipc.IRemoteToolkit");
					this.notify(data.readInt(), data.readString());
					reply.writeNoException();
					return true;
				case 1598968902:
					reply.writeString("com.valdetra.ipc.IRemoteToolkit");
					return true;
				default:
					// Unknown codes go to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		public static class Proxy implements IRemoteToolkit {
			private IBinder mRemote;

			public Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.valdetra.ipc.IRemoteToolkit";
			}

			@Override
			public IRemoteModule getRemoteModule(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				IRemoteModule remoteModule;
				try {
					data.writeInterfaceToken("com.valdetra.ipc.IRemoteToolkit");
					data.writeInt(index);
					// Flags 0 makes the call synchronous, so it blocks until the Stub has written
					// its reply.
					this.mRemote.transact(Stub.TRANSACTION_getRemoteModule, data, reply, 0);
					reply.readException();
					remoteModule = IRemoteModule.Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}

				return remoteModule;
			}

			@Override
			public int ismapapplication(int value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				int result;
				try {
					data.writeInterfaceToken("com.valdetra.ipc.IRemoteToolkit");
					data.writeInt(value);
					this.mRemote.transact(Stub.TRANSACTION_ismapapplication, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public void notify(int code, String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.valdetra.ipc.IRemoteToolkit");
					data.writeInt(code);
					data.writeString(text);
					this.mRemote.transact(Stub.TRANSACTION_notify, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public String procName(int value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				String result;
				try {
					data.writeInterfaceToken("com.valdetra.ipc.IRemoteToolkit");
					data.writeInt(value);
					this.mRemote.transact(Stub.TRANSACTION_procName, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			@Override
			public void sendToSyuServiceAudioInformation(int code, int[] ints, float[] floats, String[] strings) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.valdetra.ipc.IRemoteToolkit");
					data.writeInt(code);
					data.writeIntArray(ints);
					data.writeFloatArray(floats);
					data.writeStringArray(strings);
					this.mRemote.transact(Stub.TRANSACTION_sendToSyuServiceAudioInformation, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}
		}
	}

	IRemoteModule getRemoteModule(int index) throws RemoteException;

	int ismapapplication(int value) throws RemoteException;

	void notify(int code, String text) throws RemoteException;

	String procName(int value) throws RemoteException;

	void sendToSyuServiceAudioInformation(int code, int[] ints, float[] floats, String[] strings) throws RemoteException;
}
