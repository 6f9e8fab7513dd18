package com.valdetra.ipc;

import android.os.IInterface;

/**
 * The base ModuleCallbackList needs: android.os.RemoteCallbackList with one call that sends an
 * update to every registered callback, each through updateOne.
 */
public abstract class RemoteCallbackList<E extends IInterface> extends android.os.RemoteCallbackList<E> {
	// A broadcast can't start while another runs, so updates from several threads take turns.
	public synchronized void updateAll(int code, int[] ints, float[] floats, String[] strings) {
		int count = beginBroadcast();
		try {
			for (int i = 0; i < count; i++) {
				updateOne(getBroadcastItem(i), code, ints, floats, strings);
			}
		} finally {
			finishBroadcast();
		}
	}

	public abstract void updateOne(E callback, int code, int[] ints, float[] floats, String[] strings);
}
