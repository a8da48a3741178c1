/*
 * A missing or different Content-Type is answered 400, and any failure of sox or pocketsphinx is
 * answered 500, both with an empty body; the two temporary files are deleted in every case, and
 * query parameters such as lang are never read.
 */
package speechapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the speech API server that SpeechToText posts to (point it here with the system
 * property fcall.speech.url): a local HTTP server on loopback. It takes the POSTed body as the
 * Content-Type says, audio/L16; rate=N: 16-bit little-endian mono samples. The app sends its WAV
 * file whole, so the 44 header bytes arrive as 22 samples (a click of about 1 ms) and are taken as
 * samples too. sox resamples to 16 kHz (no dither, so the same audio always gives the same text), Debian's pocketsphinx (US English model, whatever lang
 * asks) recognises it, and the answer is {"status":0,"hypotheses":[{"utterance":...}]}, or
 * status 5 with no hypotheses when nothing is recognised.
 */
public class SpeechApiServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/speech-api/v1/recognize", SpeechApiServer::recognize);
		server.start();
		return server;
	}

	private static void recognize(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher rate = Pattern.compile("audio/L16; *rate=(\\d+)").matcher(type == null ? "" : type);
		File raw = File.createTempFile("speech", ".raw");
		File wav = new File(raw.getPath() + ".wav");
		String json = "";
		int code = 400;
		try {
			if (rate.matches()) {
				code = 500;
				Files.copy(exchange.getRequestBody(), raw.toPath(), StandardCopyOption.REPLACE_EXISTING);
				run("sox", "-D", "-t", "raw", "-r", rate.group(1), "-e", "signed-integer", "-b", "16", "-c", "1", "-L",
						raw.getPath(), "-r", "16000", wav.getPath());
				String text = run("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
						.trim().replaceAll("\\s+", " ");
				json = text.isEmpty() ? "{\"status\":5,\"hypotheses\":[]}"
						: "{\"status\":0,\"hypotheses\":[{\"utterance\":" + JSONObject.quote(text) + "}]}";
				code = 200;
			}
		} catch (Exception e) {
		} finally {
			raw.delete();
			wav.delete();
		}
		byte[] body = json.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0) {
			throw new IOException(command[0] + " failed");
		}
		return out;
	}
}
