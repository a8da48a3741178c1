/*
 * Builds Settings objects from a Parcel through the package-private Settings constructor, and
 * builds typed Settings arrays for the Parcelable.Creator contract.
 */
package com.ixtebex.fcall.model;

import android.os.Parcel;
import android.os.Parcelable;

class SettingsCreator implements Parcelable.Creator {

	@Override
	public Object[] newArray(int size) {
		return newSettingsArray(size);
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return fromParcel(in);
	}
	
	public Settings fromParcel(Parcel in){
		return new Settings(in);
	}
	
	public Settings[] newSettingsArray(int size){
		return new Settings[size];
	}
};
