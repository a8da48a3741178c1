package com.ixtebex.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;

import com.ixtebex.util.FileUtils;
import com.ixtebex.util.Logger;

import java.io.RandomAccessFile;

/**
 * Records and processes audio. The input level is passed on to the RecorderListener.
 * Every start() must be followed by stop().
 */
public class AudioRecorder implements Runnable {
	
	/**
	 * run() reposts itself on this handler while recording, until stop() removes it, so every
	 * buffer read runs on this handler's thread.
	 */
	private Handler handler;
	private AudioRecord audioRecord;
	/*
	 * Audio source, refer android.media.MediaRecorder.AudioSource.
	 */
	private int audioSource; 
	/*
	 * Mono or Stereo, refer android.media.AudioFormat.CHANNEL_IN_MONO
	 */
	private int channelConfig;
	/*
	 * PCM encoding, refer android.media.AudioFormat.ENCODING_PCM_16BIT / ENCODING_PCM_8BIT
	 */
	private int audioFormat;
	/*
	 * Current input peak level
	 */
	private int peakLevel;
	/**
	 * For 8-bit input, processBuffer treats each short as two bytes.
	 */
	private short[] sampleBuffer; //sample data output
	
	/*
	 * Recording parameters
	 */
	private int sampleRate; //Hz
	private int channels; //number of channels: 1 for MONO, 2 for STEREO
	private int bitsPerSample; //8 or 16 bits per sample
	private int bufferFrames; //buffer size in sample frame (bufferFrames * channels * bitsPerSample /8 = buffer bytes)
	private int bufferBytes; //buffer size in bytes
	
	/*
	 * Encoder variables
	 */
	private String outputPath = null;
	private RandomAccessFile outputFile;
	private Encoder encoder;
	/**
	 * Frames handed to the encoder since startEncoding; getElapsedTime is derived from this.
	 */
	private long framesRecorded;
	
	/*
	 * Current recorder state: 24 error, 25 idle, 26 recording, 27/28 encoding
	 */
	private int state = 25;
	private RecorderListener listener;
	
	public AudioRecorder(Handler handler) {
		this.framesRecorded = 0;
		this.handler = handler;
	}
	
	/**
	 * Starts recording.
	 * @param audioSource recording source (MediaRecorder.AudioSource)
	 * @param sampleRate sample rate (Hz)
	 * @param channels channel config (AudioFormat.CHANNEL_IN_MONO etc.)
	 * @param bitDepth sample encoding (AudioFormat.ENCODING_PCM_16BIT etc.)
	 * @param recordTime buffer length, in milliseconds.
	 */
	public boolean start(int audioSource, int sampleRate, int channels, int bitDepth, int recordTime) {
		// Starts only from idle. After a failure (24), stop() must reset the state to 25 first.
		if (state != 25) {
			return false;
		}
		
		//Save audio parameters
		this.audioSource = audioSource;
		this.sampleRate = sampleRate;
		this.channelConfig = channels;
		this.audioFormat = bitDepth;
		this.peakLevel = 0;
		// Any channel config other than CHANNEL_IN_MONO counts as 2 channels; any format other
		// than 16-bit counts as 8 bits.
		this.channels = (this.channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2; //number of channels
		this.bitsPerSample = (this.audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8; //number of bits per sample, byte per sample
		int bufferSize =
			AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
		// For example, 8000 Hz for 500 ms gives 4000 frames, which is 8000 bytes for 16-bit mono.
		this.bufferFrames = (this.sampleRate * recordTime) / 1000; //buffer size in sample frame (bufferFrames * channels * bitsPerSample /8 = buffer bytes)
		this.bufferBytes = (bufferFrames * (bitsPerSample / 8) * channels); //buffer size in bytes
		// Raised to the platform minimum when smaller. For example, a 4096-byte minimum at 16-bit
		// stereo gives 1024 frames and a 2048-short sampleBuffer.
		if (this.bufferBytes < bufferSize) {
			this.bufferBytes = bufferSize;
			this.bufferFrames = bufferBytes / (bitsPerSample * channels / 8);
			Logger.info("AudioRecorder: increasing buffer size to:" + bufferBytes);
		}
		//alloc new buffer, size = bufferBytes
		this.sampleBuffer = new short[bufferBytes / 2]; //bufferSize result in bytes, but each sample takes 2 bytes(16 bits), so /2 here.
		try {
			/*
			 * Setup AudioRecord Object
			 */
			this.audioRecord = new AudioRecord(
				this.audioSource, this.sampleRate, 
				this.channelConfig, this.audioFormat, this.bufferBytes);
			int audioState = this.audioRecord.getState();
			// On failure the AudioRecord is kept, and stop() still releases it.
			if (audioState != AudioRecord.STATE_INITIALIZED) { // check recorder, recording state
				this.fail(11);
				return false;
			} else {
				audioRecord.startRecording();
				handler.post(this);
				state = 26; //update state to recording
				return true;
			}
		} catch (Exception ex) {
			this.fail(1, ex.toString());
			return false;
		}
	}
	
	/**
	 * Stops recording.
	 */
	public boolean stop() {
		// Encoding finishes before the AudioRecord is released. The state always returns to 25,
		// and the return value is the encoder's finish result.
		boolean ret = true;
		handler.removeCallbacks(this);
		if (state == 27 || state == 28) {
			ret = stopEncoding();
		}
		if (audioRecord != null) {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			audioRecord = null;
		}
		sampleBuffer = null;
		state = 25;
		return ret;
	}
	
	public boolean startEncoding(Encoder encoder, String outputPath) {
		if (state != 26) {
			return false;
		}
		try {
			this.framesRecorded = 0;
			this.outputPath = outputPath;
			if (!FileUtils.createParentDirs(this.outputPath)) {
				this.fail(2, this.outputPath);
				return false;
			} else {
				this.outputFile = new RandomAccessFile(this.outputPath, "rw");
				// Truncates existing data, so nothing from an earlier file remains past the new
				// content.
				this.outputFile.setLength(0); 
			}
			
			this.encoder = encoder;
			// bufferFrames is passed as the sample count; Mp3Encoder sizes its output buffer from
			// it.
			if (!this.encoder.open(sampleRate, channels, bitsPerSample, bufferFrames, outputFile)) {
				this.fail(21, this.encoder.getErrorMessage());
				// stop() finishes no encoding from the failed state, so the file is closed here.
				this.outputFile.close();
				this.outputFile = null;
				return false;
			}
			
			state = 27;
			return true;
		} catch (Exception ex) {
			this.fail(1, ex.toString());
			return false;
		}
	}
	
	/**
	 * The state ends at 26 even when finish fails; the failure shows only in the return value and
	 * the params passed to fail.
	 */
	public boolean stopEncoding() {
		if (state == 27 || state == 28) {
			boolean ret = false;
			if (this.encoder != null) {
				if (!this.encoder.finish(outputFile)) {
					this.fail(23, this.encoder.getErrorMessage());
				} else {
					ret = true;
				}
				this.encoder = null;
			} else {
				ret = true;
			}
			if (this.outputFile != null) {
				try {
					outputFile.close();
				} catch (Exception ex) {
					Logger.errorWithException("close output file[" + outputPath + "] error:", ex);
				}
				this.outputFile = null;
			}
			this.outputPath = null;
			state = 26;
			return ret;
		}
		return false;
	}
	
	/**
	 * Reads and processes one buffer of audio, then posts itself again.
	 */
	public void run() {
		processBuffer();
		// A read error stops the recorder, and a failed state reads nothing, so neither reposts.
		if (state == 26 || state == 27 || state == 28) {
			handler.post(this);
		}
	}

	public void processBuffer() {
		if (state == 26 || 
			state == 27 ||	
			state == 28) {
			// A count of shorts; a negative value is an AudioRecord error code.
			int readCount = audioRecord.read(sampleBuffer, 0, sampleBuffer.length); //shorts read
			if (readCount < 0) {
				Logger.error("AudioRecord.read() error: code[" + readCount + "]");
				fail(12, "Code:" + readCount);
				// stop() resets the state to 25, so the 24 set by fail does not persist.
				stop();
				return;
			}
	
			// The largest sample is the level shown (at most 32767).
			int peak = 0;
			// Only positive samples raise the peak, so a silent or all-negative buffer reports 0.
			if (this.bitsPerSample == 16) {
				for (int i=0; i<readCount; i++) {
					short value = sampleBuffer[i];
					peak = (value > peak) ? value : peak; //largest so far
				}
			} else {
				// Bytes compare as signed Java bytes, so the 8-bit peak never exceeds 127.
				byte[] bytesValue = new byte[2];
				for (int i=0; i<readCount; i++) {
					toBytes(sampleBuffer[i], bytesValue);
					peak = (bytesValue[0] > peak) ? bytesValue[0] : peak; //low byte
				}
				for (int i=0; i<readCount; i++) {
					toBytes(sampleBuffer[i], bytesValue);
					peak = (bytesValue[1] > peak) ? bytesValue[1] : peak; //high byte
				}
			}
			peakLevel = peak;
			if (listener != null) {
				listener.onLevelChanged(peakLevel);
			}
	
			// Only while encoding is the sound file written
			if (state == 27) {
				//frames = bytes / (channels * bitsPerSample / 8)
				framesRecorded += ((readCount * 2 / ((bitsPerSample / 8) * channels)));
				// An encode error is only logged; recording continues in state 27.
				if (encoder.encode(this.sampleBuffer, readCount, outputFile) < 0) {
					Logger.error("Encoder.encode() error: " + encoder.getErrorMessage());
				}
				if (listener != null) {
					listener.onEncodedProgress(encoder.getBytesWritten(), getElapsedTime());
				}
			}
		}
	}
	
	public int getElapsedTime() {
		// For example, 16000 frames at 8000 Hz gives 2000 ms. The guard covers the time before
		// start() sets a rate.
		return (int) ((sampleRate < 1) ? 0 : (framesRecorded * 1000 / sampleRate));
	}
	
	/**
	 * Set a recorder listener
	 * @param listener
	 */
	public void setListener(RecorderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Puts the recorder into error state 24; every caller then returns false.
	 */
	private void fail(int errorCode, Object... args) {
		Logger.setParams(errorCode, args);
		state = 24;
	}
	
	private void toBytes(short value, byte[] bytesValue) {
		bytesValue[0] = (byte) (value & 0xFF); // low byte
		bytesValue[1] = (byte) ((value >> 8) & 0xFF); // high byte
	}
}
