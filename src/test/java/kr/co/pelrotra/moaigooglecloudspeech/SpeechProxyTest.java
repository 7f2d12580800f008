/*
 * Tests SpeechProxy through the engine-facing MoaiSpeechForUnreal calls, with a local stub
 * recognition service started before each test and closed after it, and also directly with its own
 * listener. microphone replaces the shadow AudioRecord's source with generated audio, so voice
 * detection sees exactly the samples each test describes.
 */
package kr.co.pelrotra.moaigooglecloudspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.pelrotra.moaispeech.MoaiSpeechForUnreal;
import stubs.CloudSpeechService;
import stubs.UnrealEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnrealEngine.Speech.class)
public class SpeechProxyTest {
    private CloudSpeechService service;

    @Before
    public void setUp() throws Exception {
        UnrealEngine.calls.clear();
        service = CloudSpeechService.start();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so no session carries into the next one.
        MoaiSpeechForUnreal.finishCloudSTT();
        service.close();
    }

    /** Microphone audio: stretches of {amplitude, samples}, then silence. Robolectric reads 4000 samples a frame. */
    public static void microphone(int... stretches) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // position carries across reads, so stretches can span frame boundaries; the sign
            // alternates sample by sample, while the peak stays at the full amplitude.
            private long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, position++) {
                    long end = 0;
                    data[offset + i] = 0;
                    // Stretch ends accumulate: for 8000, 8000, samples 0 to 7999 get plus or minus
                    // 8000, and every later sample gets 0.
                    for (int s = 0; s < stretches.length; s += 2) {
                        end += stretches[s + 1];
                        if (position < end) {
                            data[offset + i] = (short) (position % 2 == 0 ? stretches[s] : -stretches[s]);
                            break;
                        }
                    }
                }
                return size;
            }
        });
    }

    /** Sets up a cloud session with key and records half a second of voice, then silence. */
    private static void speakToTheCloud(String key) {
        microphone(8000, 8000);
        MoaiSpeechForUnreal.setupCloudSTT(Robolectric.buildActivity(Activity.class).setup().get(), key);
        MoaiSpeechForUnreal.startCloudSTT();
    }

    @Test
    public void cloudSessionReachesTheEngine() throws Exception {
        speakToTheCloud("key");
        // Two voice frames plus the four silent frames that end the utterance make 24000 samples,
        // the 1.50 seconds expected back.
        assertTrue(UnrealEngine.await("onSuccess"));
        MoaiSpeechForUnreal.stopCloudSTT();
        MoaiSpeechForUnreal.finishCloudSTT();

        // Exactly these three engine calls, in this order, and no others.
        assertEquals(Arrays.asList("onStartOfSpeech()", "onEndOfSpeech()", "onSuccess(1.50 seconds)"), UnrealEngine.calls);
    }

    @Test
    public void setupRightAfterFinishFromTheGameThreadStartsANewSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoaiSpeechForUnreal.setupCloudSTT(activity, "key");
        microphone(8000, 8000);
        // finish, setup and start come from a separate thread, as a game thread would call them;
        // idling the main looper afterwards runs whatever they posted there.
        Thread game = new Thread(() -> {
            MoaiSpeechForUnreal.finishCloudSTT();
            MoaiSpeechForUnreal.setupCloudSTT(activity, "key");
            MoaiSpeechForUnreal.startCloudSTT();
        });
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UnrealEngine.await("onSuccess(1.50 seconds)"));
    }

    @Test
    public void errorsReachTheEngine() throws Exception {
        speakToTheCloud("");
        // With an empty key, the stub answers 400, and the proxy's error text reaches the engine.
        assertTrue(UnrealEngine.await("onErrorOccured(Cloud STT error 400)"));
        MoaiSpeechForUnreal.finishCloudSTT();

        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // generic failure text comes back.
        System.setProperty(SpeechProxy.SERVICE_URL_PROPERTY, "http://127.0.0.1:1");
        speakToTheCloud("key");
        assertTrue(UnrealEngine.await("onErrorOccured(Cloud STT request failed)"));
    }

    @Test
    public void voiceStartsAboveTheThresholdAndEndsAfterASecondOfSilenceOrOnStop() throws Exception {
        List<String> voice = new CopyOnWriteArrayList<>();
        List<String> texts = new CopyOnWriteArrayList<>();
        SpeechProxy proxy = new SpeechProxy();
        proxy.startVoiceService(null, "key", new SpeechProxy.Listener() {
            public void onError(String text) {
                texts.add("error " + text);
            }

            public void onSpeechRecognized(String text, boolean isFinal) {
                texts.add(text + " " + isFinal);
            }

            public void onVoiceStart() {
                voice.add("start");
            }

            public void onVoiceEnd() {
                voice.add("end");
            }
        });
        // Quiet, then voice with a half-second pause in it, then a second of silence, then voice
        // that is still going when the recorder stops.
        microphone(1000, 8000, 8000, 4000, 0, 8000, 8000, 4000, 0, 16000, 8000, Integer.MAX_VALUE);
        proxy.startVoiceRecorder();
        // Three events means the second start has come, so the second utterance is open when the
        // recorder stops.
        awaitEvents(voice, 3);
        proxy.stopVoiceRecorder();
        awaitEvents(texts, 2);
        proxy.stopVoiceService();

        assertEquals(Arrays.asList("start", "end", "start", "end"), voice);
        assertEquals("2.00 seconds true", texts.get(0));
        // The second length depends on when stop comes, so only its form is checked.
        assertTrue(texts.get(1).matches("\\d+\\.\\d\\d seconds true"));
    }

    /**
     * Polls every 50 ms for up to ten seconds and returns quietly; the assertions that follow
     * report any shortfall.
     */
    private static void awaitEvents(List<String> events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
        }
    }
}
