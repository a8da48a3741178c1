/*
 * Encodes 16-bit PCM buffers to MP3 through LameLib, writing each encoded chunk to the output
 * file. open must succeed before encode, and finish flushes the rest and closes the native
 * encoder.
 */
package com.ixtebex.media;

import java.io.RandomAccessFile;

public class Mp3Encoder extends Encoder {
	
	private int channels;
	private long bytesWritten;
	private byte[] buffer;

	@Override
	public boolean open(int sampleRate, int channels, int bitsPerSample, int bufferSampleCount,
			RandomAccessFile output) {
		int ret = LameLib.initializeEncoder(sampleRate, channels);
		if (ret != 0) {
			errorMessage = "Init MP3 LAME lib error";
			return false;
		}
		LameLib.setEncoderPreset(2);
		bytesWritten = 0;
		this.channels = channels;
		// For example, bufferSampleCount 4410 gives 7200 + 5512.5, cast to 12712 bytes.
		this.buffer = new byte[(int) (7200 + bufferSampleCount * 1.25f)];
		return true;
	}

	@Override
	public int encode(short[] pcmData, int length, RandomAccessFile output) {
		try {
			int ret = -1;
			// length counts shorts in L,R order, so count is frames; length 8 gives 4 frames.
			if (channels != 1) { //interleaved stereo: split into left and right channels
				int count = length / 2;
				short[] left = new short[count];
				short[] right = new short[count];
				for (int i=0; i<count; i++) {
					left[i] = pcmData[i*2];
					right[i] = pcmData[i*2+1];
				}
				ret = LameLib.encode(left, right, count, buffer, buffer.length);
			} else {
				// Mono passes the same array for both channels, with length as the sample count.
				ret = LameLib.encode(pcmData, pcmData, length, buffer, buffer.length);
			}
			// A negative result writes nothing and is returned to the caller.
			if (ret > -1) {
				output.write(buffer, 0, ret);
				bytesWritten += ret;
			}
			return ret;
		} catch (Exception ex) {
			errorMessage = "Encode MP3 data error[" + ex.getMessage() + "]"; 
			return -1;
		}		
	}

	@Override
	public boolean finish(RandomAccessFile output) {
		try {
			int ret = LameLib.flushEncoder(buffer, buffer.length);
			output.write(buffer, 0, ret);
			bytesWritten += ret;
			LameLib.closeEncoder();
			return true;
		} catch (Exception ex) {
			errorMessage = "Flush or close MP3 encoder error[" + ex.getMessage() + "]"; 
			return false;
		}
	}

	@Override
	public String getExtension() {
		return "mp3";
	}

	@Override
	public long getBytesWritten() {
		return bytesWritten;
	}

}
