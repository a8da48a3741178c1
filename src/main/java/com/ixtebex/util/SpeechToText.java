package com.ixtebex.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeechToText {
	/**
	 * Recognize speech by using Google Speech API. The lang parameter is
	 * derived from {@code Locale.getDefault()}. If they are "en" and "US",
	 * lang=en_US.
	 * 
	 * @param rate
	 *            the sample rate of AudioRecord object.
	 * @param timeout
	 *            the maximum duration of audio to send in milli-seconds.
	 * @param in
	 *            the InputStream containing micro data.
	 * @return the recognized text after speech is understood. It returns ""
	 *         when recognition failed due to network error, connection timeout,
	 *         not understood etc.
	 */
	public static String recognize(int rate, int timeout, InputStream in) {
		// Builds language_country, e.g. "en" and "US" give "en_US". An empty country gives just
		// the language, and an empty language falls back to en_US.
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		if (TextUtils.isEmpty(lang)) {
			lang = "en_US";
		} else {
			String country = locale.getCountry();
			if (!TextUtils.isEmpty(country)) {
				lang += "_" + country;
			}
		}
		return recognizeWithLanguage(lang, rate, timeout, in);
	}

	/**
	 * Recognize speech by using Google Speech API.
	 * 
	 * @param language
	 *            the language in ISO format, such as zh-CN, en-US etc.
	 * @param rate
	 *            the sample rate of AudioRecord object.
	 * @param timeout
	 *            the maximum duration of audio to send in milli-seconds.
	 * @param in
	 *            the InputStream containing micro data.
	 * @return the recognized text after speech is understood. It returns ""
	 *         when recognition failed due to network error, connection timeout,
	 *         not understood etc.
	 */
	public static String recognizeWithLanguage(String language, int rate, int timeout, InputStream in) {
		final String GSA_API = System.getProperty("fcall.speech.url", "http://www.google.com/speech-api/v1/recognize");
		Logger.info("SpeechUtils.speechToText( lang[" + language + "] )");
		HttpURLConnection conn = null;
		OutputStream output = null;
		BufferedReader jreader = null;

		try {
			StringBuilder line = new StringBuilder(180);
			line.append(GSA_API).append("?xjerr=1&client=chromium").append("&lang=").append(language).append("&maxresults=1");

			URL url = new URL(line.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// L16 is 16-bit linear PCM, and rate must match the sample rate of the audio sent.
			conn.setRequestProperty("Content-Type", "audio/L16; rate=" + rate);
			conn.setRequestProperty("user-agent", "mozilla/5.0");

			// Two bytes per 16-bit sample: 16000 Hz for 5000 ms gives 160000 bytes. This is
			// computed in int, so at 16000 Hz the timeout must stay under about 67108 ms.
			int byteRemain = rate * 2 * timeout / 1000;

			output = conn.getOutputStream();
			byte[] buff = new byte[256];
			int size = in.read(buff);
			// Stops when the byte budget is spent or the stream ends. Whole reads are written, so
			// the last one can overshoot by up to 255 bytes.
			while (byteRemain > 0 && size != -1) {
				output.write(buff, 0, size);
				byteRemain -= size;
				size = in.read(buff);
			}
			output.flush();
			// The request body is finished before the response is read. Setting it to null keeps
			// finally from closing it twice.
			output.close();
			output = null;

			jreader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			line = new StringBuilder();
			while (true) {
				String buffer = jreader.readLine();
				if (null == buffer) {
					break;
				}
				line.append(buffer).append('\n');
			}
			jreader.close();
			jreader = null;

			// Parse JSON
			JSONObject json = new JSONObject(line.toString());
			int status = json.getInt("status");
			// Status 0 means recognized. An empty hypotheses array still returns "".
			if (0 == status) {
				JSONArray array = json.getJSONArray("hypotheses");
				if (array.length() > 0) {
					json = array.getJSONObject(0);
					return json.getString("utterance");
				}
			} else {
				Logger.warn("SpeechUtils.speechToText() error: status[" + status + "]");
			}
		} catch (Exception e) {
			// Network, HTTP and JSON failures all end up returning "".
			Logger.warnWithException("SpeechUtils.speechToText() error: ", e);
		} finally {
			if (null != output) {
				try {
					output.close();
					output = null;
				} catch (Exception e) {
					Logger.warnWithException("SpeechUtils.speechToText() close OutputStream error: ", e);
				}
			}
			if (null != jreader) {
				try {
					jreader.close();
					jreader = null;
				} catch (Exception e) {
					Logger.warnWithException("SpeechUtils.speechToText() close JsonReader error: ", e);
				}
			}
			// The caller's audio stream is always closed here, whatever the outcome.
			try {
				in.close();
			} catch (IOException e) {
				Logger.warnWithException("SpeechUtils.speechToText() close AudioData InputStream error: ", e);
			}
		}
		return "";
	}

}
