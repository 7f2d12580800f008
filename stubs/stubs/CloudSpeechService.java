/*
 * Answers POST requests on loopback and points the moai.speech.url property at its port. Unlike
 * the cloud service, it accepts any non-empty key, and its transcript only states the audio
 * length, bytes / 2 / sampleRateHertz seconds.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * Stand-in for the cloud speech-to-text service, which can't be had here: an HTTP server on
 * loopback that answers POST /v1/speech:recognize. A missing key gets an error answer. Otherwise
 * the audio is decoded and, as nothing is recognised, the transcript says its length in seconds,
 * such as "1.50 seconds". {@link #start} points SpeechProxy at it.
 */
public final class CloudSpeechService implements AutoCloseable {
    private final HttpServer server;

    private CloudSpeechService(HttpServer server) {
        this.server = server;
    }

    public static CloudSpeechService start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/speech:recognize", CloudSpeechService::recognize);
        server.start();
        System.setProperty("moai.speech.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return new CloudSpeechService(server);
    }

    private static void recognize(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || query == null || !query.matches("(.*&)?key=[^&]+.*")) {
                throw new IllegalArgumentException("API key not valid");
            }
            JSONObject request = new JSONObject(body);
            byte[] audio = Base64.getDecoder().decode(request.getJSONObject("audio").getString("content"));
            double seconds = audio.length / 2.0 / request.getJSONObject("config").getInt("sampleRateHertz");
            JSONObject alternative = new JSONObject().put("transcript", String.format(Locale.US, "%.2f seconds", seconds));
            answer = new JSONObject().put("results", new JSONArray().put(
                    new JSONObject().put("alternatives", new JSONArray().put(alternative)))).toString();
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            answer = "{\"error\":{\"code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
