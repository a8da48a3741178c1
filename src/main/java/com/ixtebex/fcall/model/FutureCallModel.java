/*
 * Bundles the app's Settings with one outgoing and one incoming CallRecord under a Context. After
 * registerListener loads the settings and subscribes, every preference change reloads all fields
 * and notifies the settings' observers with modeDefault. The mode constants are the change codes
 * handed to applyMode and notifyChange.
 */
package com.ixtebex.fcall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class FutureCallModel implements SharedPreferences.OnSharedPreferenceChangeListener, Parcelable{
	private Context context;
	
	public Settings settings;
	public CallRecord outgoingRecord;
	public CallRecord incomingRecord;
		
	public static final int modeDefault=0;	
	public static final int modeOutgoing = 1;	
	public static final int modeIncoming = 2;
	
	public FutureCallModel(Context context){
		this.context = context;
		
		settings = new Settings();		
		outgoingRecord = new CallRecord();
		incomingRecord = new CallRecord();
	}
	
	/**
	 * Must run before any preference change is heard; SharedPreferences holds listeners weakly, so
	 * this model must stay referenced.
	 */
	public void registerListener(){
		this.settings.loadFrom(context).registerOnSharedPreferenceChangeListener(this);	
	}
	
	/**
	 * Reloads every field rather than only the changed key, so every change is handled the same
	 * way.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		this.settings.loadFrom(context);
		this.settings.applyMode(modeDefault);
	}
	
	/*
	 * Parcel methods
	 */	
	private FutureCallModel(Parcel in) {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		@Override
		public Object[] newArray(int size) {
			return null;
		}
		
		@Override
		public Object createFromParcel(Parcel in) {
			return null;
		}
	};

}
