/*
 * A recorder thread reads 16 kHz mono 16-bit samples and gathers frames from the first loud one
 * until a second of silence. Each utterance is then posted as base64 audio in a JSON request on a
 * thread of its own. Call startVoiceService first, since it sets the key and the listener; the
 * recorder can then be started and stopped repeatedly, and stopVoiceService stops both. The
 * listener is volatile and read once per event, because the recorder and request threads call it
 * while the caller may clear it.
 */
package kr.co.pelrotra.moaigooglecloudspeech;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Records the microphone, cuts it into utterances by their level and has each recognised by the
 * cloud speech-to-text REST call. Results and voice events go to the Listener.
 */
public class SpeechProxy {
    private static final String TAG = "SpeechProxy";

    /** System property that points the requests at another service, read on every request. */
    public static final String SERVICE_URL_PROPERTY = "moai.speech.url";
    private static final String DEFAULT_SERVICE_URL = "https://speech.googleapis.com";

    private static final int SAMPLE_RATE = 16000;
    /** A frame whose peak amplitude passes this is voice. */
    private static final int VOICE_THRESHOLD = 1500;
    /** An utterance ends after this much silence: one second. */
    private static final int SILENCE_SAMPLES = SAMPLE_RATE;

    public interface Listener {
        void onError(String text);

        void onSpeechRecognized(String text, boolean isFinal);

        void onVoiceStart();

        void onVoiceEnd();
    }

    /**
     * The API key, sent URL-encoded in each request's query string; startVoiceService must set it
     * before a recognition runs.
     */
    private String mCredentials;
    private volatile Listener mListener;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean mRecording;

    public void startVoiceService(Activity activity, String credentials, Listener listener) {
        mCredentials = credentials;
        mListener = listener;
    }

    /**
     * Nothing reaches the listener after this, a recognition under way included.
     */
    public void stopVoiceService() {
        stopVoiceRecorder();
        mListener = null;
    }

    public void startVoiceRecorder() {
        // Stopping first keeps at most one recorder and one recording thread alive.
        stopVoiceRecorder();
        // getMinBufferSize counts bytes, so the floor of 3200 bytes is a tenth of a second at two
        // bytes a sample.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        mAudioRecord = record;
        mRecording = true;
        // A frame is half the buffer, counted in 16-bit samples. The thread gets the local record,
        // so it keeps its own recorder even after the field is cleared.
        mRecordThread = new Thread(() -> record(record, bufferSize / 2), TAG);
        mRecordThread.start();
    }

    /**
     * Stops and releases the recorder. An utterance under way ends as it does on silence.
     */
    public void stopVoiceRecorder() {
        if (mAudioRecord == null) {
            return;
        }
        // The flag is cleared before stop, so the loop ends once stop wakes the blocking read.
        // join then waits until a pending utterance has been handed off, so release comes after
        // the thread's last read unless the wait is interrupted.
        mRecording = false;
        mAudioRecord.stop();
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.release();
        mAudioRecord = null;
        mRecordThread = null;
    }

    /**
     * Runs on the recording thread until mRecording is cleared or a read fails. Frames before the
     * first voice frame are dropped; once an utterance starts, every frame is kept, silent ones
     * included, so pauses stay in the audio. With 4000-sample frames, one voice frame and then
     * four silent ones make 20000 samples, and the fourth silent frame brings the count to 16000
     * and ends the utterance.
     */
    private void record(AudioRecord record, int frameSamples) {
        short[] frame = new short[frameSamples];
        ByteArrayOutputStream utterance = null;
        int silentSamples = 0;
        while (mRecording) {
            int read = record.read(frame, 0, frame.length);
            // Zero or a negative error code, as after stop, ends the loop; an utterance under way
            // is still sent below.
            if (read <= 0) {
                break;
            }
            boolean voice = isVoice(frame, read);
            if (utterance == null) {
                if (!voice) {
                    continue;
                }
                utterance = new ByteArrayOutputStream();
                silentSamples = 0;
                Listener listener = mListener;
                if (listener != null) {
                    listener.onVoiceStart();
                }
            }
            for (int i = 0; i < read; i++) {
                // Little-endian 16-bit PCM, as LINEAR16 expects: write keeps only the low 8 bits,
                // so the low byte goes first and the shifted high byte second.
                utterance.write(frame[i]);
                utterance.write(frame[i] >> 8);
            }
            // Only consecutive silent samples count, and any voice frame resets the count, so a
            // half-second pause keeps the utterance open.
            silentSamples = voice ? 0 : silentSamples + read;
            if (silentSamples >= SILENCE_SAMPLES) {
                endUtterance(utterance.toByteArray());
                utterance = null;
            }
        }
        if (utterance != null) {
            endUtterance(utterance.toByteArray());
        }
    }

    /**
     * One sample past the threshold in either direction makes the whole frame voice; the short is
     * widened to int first, so the abs of -32768 stays positive.
     */
    private static boolean isVoice(short[] frame, int length) {
        for (int i = 0; i < length; i++) {
            if (Math.abs(frame[i]) > VOICE_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * onVoiceEnd fires on the recording thread. The request runs on a new thread, so recording
     * continues during the network call and several recognitions can be in flight at once.
     */
    private void endUtterance(final byte[] audio) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onVoiceEnd();
        }
        new Thread(() -> recognize(audio), TAG).start();
    }

    private void recognize(byte[] audio) {
        String result = null;
        String error = null;
        try {
            // The system property is read on every request, and the key is URL-encoded into the
            // query.
            URL url = new URL(System.getProperty(SERVICE_URL_PROPERTY, DEFAULT_SERVICE_URL)
                    + "/v1/speech:recognize?key=" + URLEncoder.encode(mCredentials, "UTF-8"));
            JSONObject config = new JSONObject()
                    .put("encoding", "LINEAR16")
                    .put("sampleRateHertz", SAMPLE_RATE)
                    .put("languageCode", Locale.getDefault().toLanguageTag());
            JSONObject request = new JSONObject()
                    .put("config", config)
                    .put("audio", new JSONObject().put("content", Base64.encodeToString(audio, Base64.NO_WRAP)));

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status but 200 becomes an error naming it, such as Cloud STT error 400, and the
            // body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                error = "Cloud STT error " + status;
            } else {
                JSONArray results = new JSONObject(readAll(connection.getInputStream())).optJSONArray("results");
                // A 200 response with a missing or empty results array is reported as an error.
                if (results == null || results.length() == 0) {
                    error = "No speech recognized";
                } else {
                    // Only the first alternative of the first result is taken, and it is always
                    // passed on as final.
                    result = results.getJSONObject(0).getJSONArray("alternatives").getJSONObject(0).getString("transcript");
                }
            }
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "recognize", e);
            error = "Cloud STT request failed";
        }

        // The listener is read after the request, so a stopVoiceService during the call drops the
        // outcome.
        Listener listener = mListener;
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onSpeechRecognized(result, true);
        } else {
            listener.onError(error);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops at end of stream, where read returns -1.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
