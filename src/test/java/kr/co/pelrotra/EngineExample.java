/*
 * Steps run in order with the engine shadows named in @Config in place: device recognition, cloud
 * recognition against a local stub service, in-app review with the fake and with the review
 * service unbindable, Adjust tracking towards a closed local port, and a broadcast. Each step
 * first waits and drains the main looper, so work posted by the previous step lands before the
 * next title prints.
 */
package kr.co.pelrotra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.adjust.sdk.AdjustFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import kr.co.pelrotra.moaigooglecloudspeech.SpeechProxyTest;
import kr.co.pelrotra.moaiinappreview.MoaiInAppReview;
import kr.co.pelrotra.moaispeech.MoaiSpeechForUnreal;
import kr.co.pelrotra.tapjoy.TapjoyForUnreal;
import stubs.CloudSpeechService;
import stubs.UnrealEngine;

/**
 * The engine's part, played under Robolectric: it calls what the Unreal engine calls on a device
 * and prints each call and what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnrealEngine.Speech.class, UnrealEngine.Tapjoy.class})
public class EngineExample {
    // Wraps text as the one-entry recognition list that a SpeechRecognizer listener reads from its
    // results bundle.
    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    // The sleep gives the previous step's background threads time, and idle runs what they posted
    // to the main looper. Clearing the recorded calls starts the next step from an empty list.
    private static void step(String title) throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        UnrealEngine.calls.clear();
        System.out.println("== " + title);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        step("speech on the device");
        MoaiSpeechForUnreal.init(activity);
        // init must already have created a recognizer; its shadow then fires a partial result, a
        // final result and a no-match error at the listener init registered.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnPartialResults(results("hel"));
        recognizer.triggerOnResults(results("hello"));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        step("speech in the cloud: half a second of voice, then silence");
        try (CloudSpeechService service = CloudSpeechService.start()) {
            // 8000 samples at amplitude 8000, half a second at 16 kHz, then silence; the stub
            // service closes when the try block ends, after the session is finished.
            SpeechProxyTest.microphone(8000, 8000);
            MoaiSpeechForUnreal.setupCloudSTT(activity, "key");
            MoaiSpeechForUnreal.startCloudSTT();
            UnrealEngine.await("onSuccess");
            MoaiSpeechForUnreal.stopCloudSTT();
            MoaiSpeechForUnreal.finishCloudSTT();
        }

        step("in-app review with Play Core's fake");
        MoaiInAppReview.RequestFakeReviewInfo(activity);
        step("in-app review on a device whose Play Store review service can't be bound");
        shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        MoaiInAppReview.RequestReviewInfo(activity);

        step("Adjust, sending to a closed port on this machine");
        // Port 9 on the loopback address keeps Adjust's requests on this machine, where nothing
        // answers.
        AdjustFactory.setBaseUrl("https://127.0.0.1:9");
        TapjoyForUnreal.initAdjust(activity, "abcdefghijkl", 1, 1, 2, 3, 4, 5);
        controller.pause().resume();
        TapjoyForUnreal.trackAdjustEvent(activity, "once01", "npsn-7", 1);
        TapjoyForUnreal.trackAdjustEvent(activity, "once01", "npsn-7", 1);
        TapjoyForUnreal.trackAdjustRevenueEvent(activity, "rev001", "npsn-7", 1.5, "USD");
        // The preferences are read when this title string is built, before step waits.
        step("the \"adjust\" preferences: " + activity.getSharedPreferences("adjust", 0).getAll());

        step("a broadcast");
        TapjoyForUnreal.ReceivedBroadcast();
    }
}
