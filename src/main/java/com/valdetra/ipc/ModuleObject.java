/*
 * Carries three arrays across Binder as the result of a get call. writeToParcel writes ints,
 * floats and strings in that order and CREATOR reads them back in the same order, so the two must
 * change together.
 */
package com.valdetra.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What IRemoteModule.get returns: the same int, float and string arrays that update and cmd carry.
 */
public class ModuleObject implements Parcelable {
	public final int[] ints;
	public final float[] flts;
	public final String[] strs;

	/**
	 * The arrays are kept by reference and any of them may be null. Parcel writes a null array as
	 * length -1 and reads it back as null.
	 */
	public ModuleObject(int[] ints, float[] flts, String[] strs) {
		this.ints = ints;
		this.flts = flts;
		this.strs = strs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(ints);
		dest.writeFloatArray(flts);
		dest.writeStringArray(strs);
	}

	public static final Creator<ModuleObject> CREATOR = new Creator<ModuleObject>() {
		@Override
		public ModuleObject createFromParcel(Parcel in) {
			return new ModuleObject(in.createIntArray(), in.createFloatArray(), in.createStringArray());
		}

		@Override
		public ModuleObject[] newArray(int size) {
			return new ModuleObject[size];
		}
	};
}
