/*
 * Holds one audio capture setup as six plain int fields and offers a fixed list of candidate
 * setups. supportedConfigs builds five mono 16-bit PCM microphone setups that differ only in
 * sampling rate. copyFrom moves a chosen setup into an existing instance, and describe renders all
 * six fields as text for logging.
 */
package com.ixtebex.fcall.model;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import java.util.ArrayList;

public class AudioConfig{
	public int source; 
	public int channelConfig;
	public int samplingRate; // in Hz
	public int format;
	public int outputFormat;
	public int encoder;
	
	/**
	 * Copies all six fields, so the receiver keeps its identity while taking on the other's
	 * values; a null argument throws NullPointerException.
	 */
	public void copyFrom(AudioConfig audioConfig){
		this.source = audioConfig.source;
		this.channelConfig = audioConfig.channelConfig;
		this.samplingRate = audioConfig.samplingRate;
		this.format = audioConfig.format;
		this.outputFormat = audioConfig.outputFormat;
		this.encoder = audioConfig.encoder;
	}
	
	/**
	 * Each field is written as name[value], and the fields are joined by ", ", so a sampling rate
	 * of 8000 shows as sampling-rate[8000].
	 */
	public String describe(){
		StringBuilder builder = new StringBuilder();
		builder.append("source["+this.source+"]").append(", ");
		builder.append("channel["+this.channelConfig+"]").append(", ");
		builder.append("sampling-rate["+this.samplingRate+"]").append(", ");
		builder.append("format["+this.format+"]");
		builder.append(", ");
		builder.append("output-format["+this.outputFormat+"]").append(", ");
		builder.append("encoder["+this.encoder+"]");
		return builder.toString();
	}
	
	/**
	 * Returns a new list on each call, in the order 22050, 16000, 44100, 11025 and 8000 Hz;
	 * outputFormat and encoder are never set here and stay 0.
	 */
	public static ArrayList<AudioConfig> supportedConfigs(){
		ArrayList<AudioConfig> configs = new ArrayList<AudioConfig>();
		
		AudioConfig item;
		item = new AudioConfig();
		item.source = MediaRecorder.AudioSource.MIC;
		item.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		item.samplingRate = 22050;
		item.format = AudioFormat.ENCODING_PCM_16BIT;
		configs.add(item);
		
		item = new AudioConfig();
		item.source = MediaRecorder.AudioSource.MIC;
		item.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		item.samplingRate = 16000;
		item.format = AudioFormat.ENCODING_PCM_16BIT;
		configs.add(item);
		
		item = new AudioConfig();
		item.source = MediaRecorder.AudioSource.MIC;
		item.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		item.samplingRate = 44100;
		item.format = AudioFormat.ENCODING_PCM_16BIT;
		configs.add(item);
		
		item = new AudioConfig();
		item.source = MediaRecorder.AudioSource.MIC;
		item.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		item.samplingRate = 11025;
		item.format = AudioFormat.ENCODING_PCM_16BIT;
		configs.add(item);
		
		item = new AudioConfig();
		item.source = MediaRecorder.AudioSource.MIC;
		item.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		item.samplingRate = 8000;
		item.format = AudioFormat.ENCODING_PCM_16BIT;
		configs.add(item);
		
		return configs;
	}
	
};
