/*
 * Wraps callback delivery for IModuleCallback, whose update takes a code and optional int[],
 * float[] and String[] arrays. The static helpers pack scalars into one-element arrays and either
 * call a single callback while holding its monitor, or take the list at mCLS[code] and pass the
 * same code to updateAll. So code is both the message code and the slot index: code 3 goes to
 * mCLS[3].updateAll(3, ...).
 */
package com.valdetra.ipc;

import android.os.RemoteException;

public class ModuleCallbackList extends RemoteCallbackList<IModuleCallback> {
	public void update(int code, int value) {
		updateAll(code, new int[] { value }, null, null);
	}

	public static void update(IModuleCallback callback, int code, int value) {
		if (callback != null) {
			// Locking on the callback serialises these helpers for the same callback; a
			// RemoteException is printed and swallowed, so callers never see a failed delivery.
			synchronized (callback) {
				try {
					callback.update(code, new int[] { value }, null, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(IModuleCallback callback, int code, int value1,
			int value2) {
		if (callback != null) {
			synchronized (callback) {
				try {
					callback.update(code, new int[] { value1, value2 }, null,
							null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(IModuleCallback callback, int code,
			int[] ints) {
		if (callback != null) {
			synchronized (callback) {
				try {
					callback.update(code, ints, null,
							null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(IModuleCallback callback, int code,
			String string) {
		if (callback != null) {
			synchronized (callback) {
				try {
					callback.update(code, null, null,
							new String[] { string });
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(IModuleCallback callback, int code,
			int value, String string) {
		if (callback != null) {
			synchronized (callback) {
				try {
					callback.update(code, new int[] { value }, null,
							new String[] { string });
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(IModuleCallback callback, int code,
			int[] ints, float[] floats, String[] strings) {
		if (callback != null) {
			synchronized (callback) {
				try {
					callback.update(code, ints, floats,
							strings);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void update(ModuleCallbackList[] mCLS, int code,
			int[] ints, float[] floats, String[] strings) {
		// Negative or out-of-range codes and empty slots are ignored silently; with ten slots,
		// code 10 is dropped.
		if (mCLS != null && code >= 0 && code < mCLS.length) {
			RemoteCallbackList<IModuleCallback> cbl = mCLS[code];
			if (cbl != null) {
				cbl.updateAll(code, ints, floats, strings);
			}
		}
	}

	public static void update(ModuleCallbackList[] mCLS, int code, int value) {
		update(mCLS, code, new int[] { value }, null, null);
	}

	public static void update(ModuleCallbackList[] mCLS, int code, int value1,
			int value2) {
		update(mCLS, code, new int[] { value1, value2 }, null, null);
	}

	public static void update(ModuleCallbackList[] mCLS, int code,
			int[] ints) {
		update(mCLS, code, ints, null, null);
	}

	public static void update(ModuleCallbackList[] mCLS, int code, String s1) {
		update(mCLS, code, null, null, new String[] { s1 });
	}

	/**
	 * Notifies only when the value changes: if item_index[2] is 5, a value of 5 does nothing,
	 * while 7 stores 7 and then sends {7} to mCLS[2]. The cache updates even when mCLS is null or
	 * the slot is empty.
	 */
	public static void update(ModuleCallbackList[] mCLS, int[] item_index,
			int code, int value) {
		if (item_index != null && code >= 0 && code < item_index.length
				&& item_index[code] != value) {
			item_index[code] = value;

			if (mCLS != null && code < mCLS.length) {
				RemoteCallbackList<IModuleCallback> cbl = mCLS[code];
				if (cbl != null) {
					cbl.updateAll(code, new int[] { value }, null, null);
				}
			}
		}
	}

	@Override
	public synchronized boolean register(IModuleCallback callback) {
		return super.register(callback);
	}

	@Override
	public synchronized boolean unregister(IModuleCallback callback) {
		return super.unregister(callback);
	}

	@Override
	public void updateOne(IModuleCallback callback, int code, int[] ints,
			float[] floats, String[] strings) {
		// A null callback is skipped, and a RemoteException is printed rather than thrown, so one
		// failing callback does not stop the caller.
		if (callback == null) {
			return;
		}
		try {
			callback.update(code, ints, floats, strings);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
