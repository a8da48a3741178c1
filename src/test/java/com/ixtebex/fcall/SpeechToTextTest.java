/*
 * Tests speech recognition of recorded calls against a local speech API server. Before each test
 * the server starts on a free port and the fcall.speech.url property is pointed at it; both are
 * cleared afterwards. Speech is synthesized by running espeak-ng and sox in a shell, so both tools
 * must be on the path. One test records the speech through the engine and checks the text in the
 * row and in the call list; the other calls SpeechToText directly.
 */
package com.ixtebex.fcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.ixtebex.fcall.model.CallRecord;
import com.ixtebex.fcall.service.FutureCallEngine;
import com.ixtebex.fcall.service.FutureCallService;
import com.ixtebex.fcall.service.Host;
import com.ixtebex.util.SpeechToText;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import speechapi.SpeechApiServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the server's
		// address.
		server = SpeechApiServer.start(0);
		System.setProperty("fcall.speech.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/speech-api/v1/recognize");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("fcall.speech.url");
	}

	@Test
	public void sentCallGetsSpokenWordsAsContent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		FutureCallService s = Host.service();
		Host.idle(s);
		FutureCallEngine e = Host.engine(s);
		// The speech is produced at the engine's own sampling rate, so the fake microphone can
		// hand it over unchanged.
		int rate = e.getModel().settings.audioConfig.samplingRate;
		// a second of silence before the words: the WAV header is sent as samples, and a click that
		// touches the speech made pocketsphinx's text depend on the recording's length
		ShortBuffer words = ByteBuffer.wrap(speak("see you tomorrow", rate, 1).readAllBytes())
				.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				try {
					// Each read waits as long as its samples would last: 1600 samples at 16000 Hz
					// take 100 ms.
					Thread.sleep(n * 1000L / rate);
				} catch (InterruptedException x) {
				}
				// Once the words run out, reads are filled with zeros but still report n samples,
				// so recording continues in silence until it is stopped.
				int k = Math.min(n, words.remaining());
				words.get(a, off, k);
				Arrays.fill(a, off + k, off + n, (short) 0);
				return n;
			}
		});
		long t = System.currentTimeMillis() + 3600000;
		e.startCall(t);
		Host.idle(s);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.until(() -> e.getModel().outgoingRecord.isRecording(), 60);
		// Stopping only after every sample has been read keeps the whole phrase in the file.
		Host.until(() -> !words.hasRemaining(), 60);
		e.stopRecording();
		e.sendCall(t);
		// One-element arrays let the polling lambdas keep the value they read.
		String[] text = new String[1];
		Host.until(() -> (text[0] = content()) != null, 60);
		assertEquals("see you tomorrow", text[0]);
		// the call list shows it as the row's title
		CallListActivity list = org.robolectric.Robolectric.buildActivity(CallListActivity.class).setup().get();
		android.widget.TextView[] title = new android.widget.TextView[1];
		Host.until(() -> (title[0] = (android.widget.TextView) list.findViewById(R.id.cliTitle)) != null, 60);
		assertEquals("see you tomorrow", title[0].getText().toString());
	}

	@Test
	public void onlyTheTimeoutsAudioIsSentAndNothingHeardGivesEmptyText() throws Exception {
		// The audio begins with one second of padding, so an 800 ms limit sends only silence and
		// returns an empty string, while 5000 ms covers the words.
		assertEquals("", SpeechToText.recognize(16000, 800, speak("see you tomorrow", 16000, 1)));
		assertEquals("see you tomorrow", SpeechToText.recognize(16000, 5000, speak("see you tomorrow", 16000, 1)));
	}

	static InputStream speak(String words, int rate, int lead) throws Exception {
		// espeak-ng speaks at 140 words per minute to WAV. sox turns that into raw signed 16-bit
		// little-endian mono at the given rate, with lead seconds of silence in front. The words
		// are passed as $0 so the shell does not parse them.
		return new ProcessBuilder("sh", "-c", "espeak-ng -s 140 --stdout \"$0\" | sox -D -t wav - -t raw -r " + rate
				+ " -e signed-integer -b 16 -c 1 -L - pad " + lead + " 0", words).start().getInputStream();
	}

	static String content() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallRecord.CONTENT_URI,
				new String[] {CallRecord.FCallColumns.CALL_CONTENT}, null, null, null)) {
			// Returns null when the table has no rows, or when the first row's content is still
			// unset.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
