/*
 * Checks, under Robolectric with UnrealEngine.Speech standing in for the native callbacks, how
 * MoaiSpeechForUnreal passes speech-recognizer events to the engine. The recognizer that init
 * creates is driven through its shadow, and each test compares the ordered call strings the shadow
 * recorded.
 */
package kr.co.pelrotra.moaispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.UnrealEngine;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnrealEngine.Speech.class)
public class MoaiSpeechForUnrealTest {
    @Before
    public void setUp() {
        // UnrealEngine.calls is static and shared by every test, so old entries would break the
        // exact-list assertions below.
        UnrealEngine.calls.clear();
    }

    /**
     * Builds the Bundle a recognizer hands to onResults and onPartialResults; with no texts the
     * list is empty, which covers the no-result case.
     */
    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    @Test
    public void onDeviceRecognitionReachesTheEngine() {
        // init needs an Activity that setup() has created, started and resumed; the recognizer it
        // creates is the one getLatestSpeechRecognizer returns.
        MoaiSpeechForUnreal.init(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        recognizer.triggerOnPartialResults(results("hel"));
        recognizer.triggerOnPartialResults(results());
        recognizer.triggerOnResults(results("hello", "yellow"));
        recognizer.triggerOnResults(results());
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        // Only the first text of each list reaches the engine ("hello", not "yellow"). The empty
        // partial result gives no call, and the empty final result gives the retry message.
        assertEquals(Arrays.asList("onCandidate(hel)", "onSuccess(hello)",
                "onErrorOccured(Didn't understand, please try again.)", "onEndOfSpeech()",
                "onErrorOccured(Network error)"), UnrealEngine.calls);
    }

    @Test
    public void initAgainDestroysThePreviousRecognizer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoaiSpeechForUnreal.init(activity);
        ShadowSpeechRecognizer first = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        MoaiSpeechForUnreal.init(activity);

        // The second init must destroy the first recognizer, while the one it creates stays live.
        assertTrue(first.isDestroyed());
        assertFalse(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void errorCodesBecomeTextAndUnknownOnesAskToRetry() {
        assertEquals("No speech input", MoaiSpeechForUnreal.getErrorText(SpeechRecognizer.ERROR_SPEECH_TIMEOUT));
        // -1 matches no SpeechRecognizer error code, so it falls through to the retry text.
        assertEquals("Didn't understand, please try again.", MoaiSpeechForUnreal.getErrorText(-1));
    }
}
