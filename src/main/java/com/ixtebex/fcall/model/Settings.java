/*
 * Holds the app's user settings and an AudioConfig, and mirrors them to and from the
 * SharedPreferences that CallHelper.getSettings returns. loadFrom fills every field, using a
 * default for any missing key, and saveTo writes the fields back with commit. Observers learn of
 * changes only through applyMode or setMode. Two string-coded preferences are converted by the
 * parse and format pairs. The Parcel form carries only some of the fields, in a fixed order shared
 * by writeToParcel and the package-private Parcel constructor.
 */
package com.ixtebex.fcall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtebex.observer.ObserverList;
import com.ixtebex.fcall.AppConstants;
import com.ixtebex.fcall.CallHelper;

public class Settings extends ObserverList implements Parcelable{
	
	public boolean loaded;	
	public int mode;
	
	public boolean billingInitialized;
	public boolean proVersion;
	public long shareFacebookDate;
	public int availableCredits;
	public int usedCredits;
	public int audioOutputStream;
	
	public int incomingCallNotification;
	
	public String outputPath;
	
	/**
	 * Default 20000, that is 20 seconds.
	 */
	public int callInRingMs; // in milliseconds
	public int callDelayMinute;
	public AudioConfig audioConfig;
	public int storageRemindMb;
	
	/**
	 * Defaults to -1 when never saved.
	 */
	public int callRecordKeepDay;
	public boolean enableSpeechToText;
	
	/**
	 * mode starts at 0, the value of FutureCallModel.modeDefault.
	 */
	public Settings(){
		this.loaded = false;
		this.mode = 0;
		audioConfig = new AudioConfig();
	}
	
	/**
	 * Returns the preferences so registerListener can subscribe to the same instance it read from.
	 */
	public SharedPreferences loadFrom(Context context){
		SharedPreferences preferences = CallHelper.getSettings(context);
		
		this.billingInitialized = preferences.getBoolean("billingInitialized",false);
		this.proVersion = preferences.getBoolean("proVersion", false);
		this.shareFacebookDate = preferences.getLong("shareFacebookDate",0);
		// Credits start at 30 available and 0 used when the keys are missing.
		this.availableCredits = preferences.getInt("availableCredits", 30);
		this.usedCredits = preferences.getInt("usedCredits", 0);		
		
		// A missing key gives null, which parses to 1; a non-numeric string throws
		// NumberFormatException.
		this.incomingCallNotification = parseIncomingNotification(preferences.getString("incomingCallNotification", null));
		this.audioOutputStream = parseOutputStream(preferences.getString("audioOutputStream", null));
		this.outputPath = preferences.getString("outputPath", AppConstants.recordingDir);
		this.storageRemindMb = preferences.getInt("storageRemindMb", 10);
		
		this.callInRingMs = preferences.getInt("callInRingMs", 20000);		
		this.callDelayMinute = preferences.getInt("callDelayMinute", 5);
		
		this.callRecordKeepDay = preferences.getInt("callRecordKeepDay", -1);
		this.enableSpeechToText = preferences.getBoolean("enableSpeechToText", true);
		
		// -1 is the unset default for source; isAudioConfigured tests against it.
		this.audioConfig.source  = preferences.getInt("audioInSource", -1);
		this.audioConfig.channelConfig = preferences.getInt("audioInChannelConfig", 0);
		this.audioConfig.samplingRate  = preferences.getInt("audioInSamplingRate", 0);
		this.audioConfig.format  = preferences.getInt("audioInFormat", 0);
		this.audioConfig.encoder = preferences.getInt("audioInEncoder", 0);
		this.audioConfig.outputFormat = preferences.getInt("audioInOutputFormat", 0);	
		return preferences;
	}
	
	/**
	 * this call doesn't notify the observers
	 */
	public void saveTo(Context context){
		// commit writes synchronously, and the keys and string codes match loadFrom, so a save
		// followed by a load returns the same values.
		SharedPreferences.Editor editor = CallHelper.getSettings(context).edit();
		editor.putBoolean("billingInitialized", this.billingInitialized);
		editor.putBoolean("proVersion", this.proVersion);
		editor.putLong("shareFacebookDate", this.shareFacebookDate);
		editor.putInt("availableCredits", this.availableCredits);
		editor.putInt("usedCredits", this.usedCredits);
		
		editor.putString("incomingCallNotification", formatIncomingNotification(this.incomingCallNotification));
		editor.putString("audioOutputStream", formatOutputStream(this.audioOutputStream));
		editor.putString("outputPath", this.outputPath);
		editor.putInt("storageRemindMb", this.storageRemindMb);
		
		editor.putInt("callInRingMs", this.callInRingMs);
		editor.putInt("callDelayMinute", this.callDelayMinute);
		editor.putInt("callRecordKeepDay", this.callRecordKeepDay);
		editor.putBoolean("enableSpeechToText", this.enableSpeechToText);
		
		editor.putInt("audioInSource",this.audioConfig.source );
		editor.putInt("audioInChannelConfig", this.audioConfig.channelConfig);
		editor.putInt("audioInSamplingRate", this.audioConfig.samplingRate);
		editor.putInt("audioInFormat", this.audioConfig.format);
		editor.putInt("audioInEncoder", this.audioConfig.encoder);
		editor.putInt("audioInOutputFormat", this.audioConfig.outputFormat);		
		editor.commit();
	}
	
	/**
	 * A setup counts as configured when a source was saved and the rate is below 44100: 22050
	 * passes, while a rate of 44100 or the unset source of -1 fails.
	 */
	public boolean isAudioConfigured(){
		 return ( this.audioConfig.source != -1) &&
		 	(this.audioConfig.samplingRate < 44100);
	}
	
	/**
	 * Copies into the existing AudioConfig, so anyone holding that object sees the new values.
	 */
	public void setAudioConfig(AudioConfig audioConfig){
		this.audioConfig.copyFrom(audioConfig);
	}
	
	/**
	 * The new mode is set before observers are notified, so they can read it; the change code
	 * passed is modeDefault.
	 */
	public void setMode(int mode){
		this.mode = mode;
		applyMode(FutureCallModel.modeDefault);
	}
	
	/**
	 * setMode and FutureCallModel.onSharedPreferenceChanged both come through here with
	 * modeDefault.
	 */
	public void applyMode(int changeMode){
		setChanged();
		notifyObservers(changeMode);
	}
	
	/**
	 * Inverse of formatIncomingNotification: "3" gives 3, which formats back to "3".
	 */
	public static int parseIncomingNotification(String code){
		if(code == null){
			return 1;
		}else{
			return Integer.parseInt(code);
		}
	}

	public static String formatIncomingNotification(int code){
		return Integer.toString(code);
	}
	
	/**
	 * "p" gives STREAM_VOICE_CALL; anything else, null included, gives STREAM_NOTIFICATION.
	 * formatOutputStream turns STREAM_NOTIFICATION back into "l", which parses to it again.
	 */
	public static int parseOutputStream(String code){
		if (code != null && code.equals("p")) {
			return AudioManager.STREAM_VOICE_CALL;
		}else{
			return AudioManager.STREAM_NOTIFICATION;
		}
	}
	
	public static String formatOutputStream(int code){
		if(code == AudioManager.STREAM_VOICE_CALL){
			return "p";
		}else{
			return "l";
		}
	}
	/*
	 * Parcel methods
	 */
	Settings(Parcel in) {
		// Starts a fresh AudioConfig before reading; loaded, mode, billingInitialized, proVersion
		// and incomingCallNotification are not in the parcel and stay false or 0.
		this.audioConfig = new AudioConfig();
		this.shareFacebookDate = in.readLong();
		this.availableCredits = in.readInt();
		this.usedCredits = in.readInt();
		
		this.audioOutputStream = in.readInt();
		this.outputPath = in.readString();
		this.storageRemindMb = in.readInt();
		
		this.callInRingMs = in.readInt();
		this.callDelayMinute = in.readInt();
		this.callRecordKeepDay = in.readInt();
		// The boolean travels as an int, 1 for true.
		this.enableSpeechToText = in.readInt() == 1;
		
		this.audioConfig.source = in.readInt();
		this.audioConfig.channelConfig = in.readInt();
		this.audioConfig.samplingRate = in.readInt();
		this.audioConfig.format = in.readInt();	
		this.audioConfig.outputFormat = in.readInt();
		this.audioConfig.encoder = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor field for field, including the audioConfig
	 * order of format, outputFormat, encoder.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.shareFacebookDate);
		out.writeInt(this.availableCredits);
		out.writeInt(this.usedCredits);
		
		out.writeInt(this.audioOutputStream);
		out.writeString(this.outputPath);
		out.writeInt(this.storageRemindMb);
		
		out.writeInt(this.callInRingMs);
		out.writeInt(this.callDelayMinute);
		out.writeInt(this.callRecordKeepDay);
		out.writeInt(this.enableSpeechToText ? 1 : 0);
		
		out.writeInt(this.audioConfig.source);
		out.writeInt(this.audioConfig.channelConfig);
		out.writeInt(this.audioConfig.samplingRate);
		out.writeInt(this.audioConfig.format);
		out.writeInt(this.audioConfig.outputFormat);
		out.writeInt(this.audioConfig.encoder);
	}

	/**
	 * Unparceling goes through SettingsCreator, which calls the package-private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new SettingsCreator();
}
