package com.ixtebex.media;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a 44-byte PCM WAV header, then little-endian samples. finish() patches the two size
 * fields.
 */
public class WavEncoder extends Encoder {

	private int dataSize;
	
	@Override
	public boolean open(int sampleRate, int channels, int bitsPerSample, int bufferSampleCount,
			RandomAccessFile output) {
		// Reset because the same instance is reused for each recording.
		dataSize = 0;
		try {
			// mark as a RIFF file
			output.seek(0);
			output.writeBytes("RIFF");
			// RIFF size placeholder at offset 4.
			output.writeInt(0); // need to update later
			output.writeBytes("WAVE");
			// Format
			output.writeBytes("fmt ");
			output.writeInt(Integer.reverseBytes(16)); // always 16 bytes of fmt data
			output.writeShort(Short.reverseBytes((short) 1)); // PCM (format code 0x0001)
			output.writeShort(Short.reverseBytes((short) channels));
			// The byte rate below is computed like this: 8000 Hz × 16 bits × 1 channel / 8 =
			// 16000, with a block align of 2.
			output.writeInt(Integer.reverseBytes(sampleRate));
			// AvgBytesPerSec, Offset: 28
			output.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8));
			// BlockAlign, OffSet: 32
			output.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
			// BitsPerSample, Offset: 34
			output.writeShort(Short.reverseBytes((short) bitsPerSample));
			// Data
			output.writeBytes("data");
			// Data size placeholder at offset 40; the header ends at 44.
			output.writeInt(0); // need to update later
			return true;
		} catch (Exception ex) {
			errorMessage = "Create WAV file error[" + ex.getMessage() + "]"; 
			return false;
		}
	}

	@Override
	public int encode(short[] pcmData, int length, RandomAccessFile output) {
		try {
			//length is a count of shorts, written as little-endian bytes
			byte[] bytes = new byte[2 * length];
			// Only the first length shorts are written. For example, length 160 produces 320
			// bytes.
			ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmData, 0, length);
			output.write(bytes);
			dataSize += bytes.length;
			return bytes.length;
		} catch (Exception ex) {
			errorMessage = "Write Wave file error[" + ex.toString() + "][" + ex.getMessage() + "]"; 
			return -1;
		}		
	}

	@Override
	public boolean finish(RandomAccessFile output) {
		try {
			output.seek(4); // Write size to RIFF header
			// The file size minus 8. For example, 32000 data bytes gives 36 + 32000 = 32036.
			output.writeInt(Integer.reverseBytes(36 + dataSize));

			output.seek(40); // Write size to Subchunk2Size field
			output.writeInt(Integer.reverseBytes(dataSize));
			return true;
		} catch (Exception ex) {
			errorMessage = "Update WAV file header error[" + ex.getMessage() + "]"; 
			return false;
		}
	}

	@Override
	public String getExtension() {
		return "wav";
	}

	@Override
	public long getBytesWritten() {
		// The 44 header bytes plus the sample bytes.
		return 44 + dataSize;
	}

}
