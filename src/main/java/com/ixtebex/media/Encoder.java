package com.ixtebex.media;

import java.io.RandomAccessFile;

/**
 * Recording encoder. It holds one Encoder of each type and returns the one that the mode asks for.
 */
public abstract class Encoder {
	
	/**
	 * MODE_MP3 selects MP3; any other value gives WAV.
	 */
	public static final int MODE_MP3 = 1001;
	
	/**
	 * Each format has one shared instance, created lazily under the class lock. Every caller gets
	 * the same object and its state.
	 */
	private static Mp3Encoder mp3Encoder;
	private static WavEncoder wavEncoder;
	
	/**
	 * Set by subclasses when a step fails and read through getErrorMessage.
	 */
	protected String errorMessage = "";
	
	/**
	 * Returns the encoder for the encoding mode.
	 * @param encodeMode WAV or MP3, WAV by default
	 * @return the Encoder instance
	 */
	public synchronized static Encoder getEncoder(int encodeMode) {
		switch (encodeMode) {
			case MODE_MP3: {
				if (mp3Encoder == null) { //create mp3 encoder
					mp3Encoder = new Mp3Encoder();
				}
				return mp3Encoder;
			}
			default: { //default to Wave
				if (wavEncoder == null) { //create wave encoder
					wavEncoder = new WavEncoder();
				}
				return wavEncoder;
			}
		}
	}
	
	//Instance Part========================================================================================
	
	public abstract boolean open(int sampleRate, int channels, int bitsPerSample, int bufferSampleCount, RandomAccessFile output);
	/**
	 * Returns the bytes written, or a negative value on error.
	 */
	public abstract int encode(short[] pcmData, int length, RandomAccessFile output);
	public abstract boolean finish(RandomAccessFile output);
	public abstract long getBytesWritten();
	public abstract String getExtension();

	public String getErrorMessage() {
		return errorMessage;
	}
}
