/*
 * Encodes 3 s of a sine tone into a temp MP3 file, then walks the file frame by frame using the
 * MPEG audio headers. It checks sync, layer, sample rate and channel mode, and that the frame
 * lengths tile the file exactly.
 */
package com.ixtebex.media;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

public class Mp3EncoderTest {
	static final int[] RATES = {44100, 48000, 32000};
	static final int[] KBPS1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	static final int[] KBPS2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	@Test
	public void encodesToneMonoAndStereo() throws Exception {
		check(44100, 2);
		check(16000, 1);
	}

	// 3 s of a 440 Hz tone in 250 ms buffers, as AudioRecorder feeds it; then the frame headers.
	void check(int rate, int ch) throws Exception {
		File f = File.createTempFile("tone", ".mp3");
		f.deleteOnExit();
		Encoder e = Encoder.getEncoder(Encoder.MODE_MP3);
		// Each buffer holds a quarter second, e.g. 11025 frames at 44100 Hz; pcm holds n frames of
		// ch interleaved samples.
		int n = rate / 4;
		short[] pcm = new short[n * ch];
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			assertTrue(e.open(rate, ch, 16, n, out));
			for (int b = 0; b < 12; b++) {
				for (int i = 0; i < pcm.length; i++)
					pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (b * n + i / ch) / rate));
				assertTrue(e.encode(pcm, pcm.length, out) > -1);
			}
			assertTrue(e.finish(out));
		}
		byte[] d = Files.readAllBytes(f.toPath());
		assertEquals(d.length, e.getBytesWritten());
		int p = 0, samples = 0;
		while (p < d.length) {
			int h = (d[p] & 255) << 24 | (d[p + 1] & 255) << 16 | (d[p + 2] & 255) << 8 | d[p + 3] & 255;
			int v = h >>> 19 & 3, mpeg1 = v == 3 ? 1 : 0;
			assertEquals(0x7ff, h >>> 21);
			assertEquals(1, h >>> 17 & 3);
			// Version bits 3, 2 and 0 mean MPEG-1, 2 and 2.5; the table rate is halved or
			// quartered, so 16000 Hz is index 2 (32000) shifted by 1.
			assertEquals(rate, RATES[h >>> 10 & 3] >> (v == 3 ? 0 : v == 2 ? 1 : 2));
			assertEquals(ch == 1, (h >>> 6 & 3) == 3);
			int kbps = (mpeg1 == 1 ? KBPS1 : KBPS2)[h >>> 12 & 15];
			// Layer III frame bytes are 144 (MPEG-1) or 72 times bitrate over rate, plus the
			// padding bit, e.g. 128 kbps at 44100 Hz gives 417, or 418 padded.
			p += 72 * (1 + mpeg1) * kbps * 1000 / rate + (h >>> 9 & 1);
			samples += 576 * (1 + mpeg1);
		}
		assertEquals(d.length, p);
		assertEquals(3.0, samples / (double) rate, 0.15);
	}
}
