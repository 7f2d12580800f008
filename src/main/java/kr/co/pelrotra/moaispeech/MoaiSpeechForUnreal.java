/*
 * Bridges speech-to-text into Unreal native code along two paths. The on-device path (init, then
 * initialize) creates an Android SpeechRecognizer with MoaiRecognitionListener. The cloud path
 * (setupCloudSTT, startCloudSTT, stopCloudSTT, finishCloudSTT) drives a SpeechProxy. Both paths
 * report through the same native events: onSuccess, onCandidate, onErrorOccured, onEndOfSpeech and
 * onStartOfSpeech. The static fields gameActivity, mRecognizer and mProxy are shared by all
 * methods and are changed only inside runnables passed to runOnUiThread. The cloud calls expect
 * setupCloudSTT first, and finishCloudSTT tears the proxy down.
 */
package kr.co.pelrotra.moaispeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.pelrotra.moaigooglecloudspeech.SpeechProxy;

/**
 * MoaiSpeech for Unreal 전용 클래스
 */
public class MoaiSpeechForUnreal {

    /**
     * Set by init and by setupCloudSTT when it creates a proxy. startCloudSTT, stopCloudSTT and
     * finishCloudSTT use it to choose a thread; while it is null their work is posted to the main
     * looper instead.
     */
    public static Activity gameActivity;
    /**
     * The recognizer of the latest init. The next init destroys it before making its own.
     */
    private static SpeechRecognizer mRecognizer;
    /**
     * Non-null from a successful setupCloudSTT until finishCloudSTT. startCloudSTT and
     * stopCloudSTT do nothing while it is null.
     */
    private static SpeechProxy mProxy;

    /**
     * A non-static inner class, so each instance needs an enclosing MoaiSpeechForUnreal;
     * initialize supplies one. It turns recognizer callbacks into the native events.
     */
    class MoaiRecognitionListener implements RecognitionListener {
        private static final String TAG = "MoaiRecognitionListener";

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d(TAG, "onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            MoaiSpeechForUnreal.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            Log.e(TAG, "error " + error);
            // The numeric error is turned into text by getErrorText before reaching native code,
            // so native code never sees the raw code.
            onErrorOccured(getErrorText(error));
        }

        @Override
        public void onResults(Bundle results) {
            Log.d(TAG, "onResults " + results);

            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            for (int index=0; index<matches.size(); index++) {
                Log.d(TAG, "result " + matches.get(index));
            }

            // Only the first of up to five matches is sent as the final result. An empty list is
            // reported as an error, using the same text as getErrorText's default case.
            if (matches.size() > 0) {
                onSuccess(matches.get(0));
            } else {
                onErrorOccured("Didn't understand, please try again.");
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "onPartialResults " + partialResults);

            ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // Only the first partial match is sent as a candidate. An empty partial list is
            // silently ignored, unlike onResults, which reports an error.
            if (matches.size() > 0) {
                onCandidate(matches.get(0));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d(TAG, "onEvent " + eventType);
        }
    }

    /**
     * 클라우드 STT 녹음 세션을 생성합니다.
     * @param activity
     * @param credentials
     */
    public static void setupCloudSTT(Activity activity, String credentials)
    {
        // All proxy work runs on the UI thread. Setup and teardown queued this way therefore run
        // in the order they were called.
        MoaiSpeechForUnreal.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // Setup is skipped while a proxy exists. Call finishCloudSTT first to set up again.
                // The check runs here, on the UI thread, after any finishCloudSTT queued before it.
                if (mProxy == null)
                {
                    // gameActivity is replaced only when a new proxy is created, so a skipped
                    // setup leaves the earlier activity in place.
                    gameActivity = activity;
                    mProxy = new SpeechProxy();
                    mProxy.startVoiceService(gameActivity,
                            credentials,
                            new SpeechProxy.Listener() {
                                public void onError(String text)
                                {
                                    onErrorOccured(text);
                                }

                                public void onSpeechRecognized(String text, boolean isFinal)
                                {
                                    // isFinal true gives onSuccess; false gives onCandidate, the
                                    // same split the on-device path makes between results and
                                    // partial results.
                                    if (isFinal)
                                        onSuccess(text);
                                    else
                                        onCandidate(text);
                                }

                                public void onVoiceEnd()
                                {
                                    onEndOfSpeech();
                                }

                                public void onVoiceStart()
                                {
                                    onStartOfSpeech();
                                }
                            });
                }
            }
        });
    }

    /**
     * 음성인식 녹음 세션을 종료합니다.
     */
    public static void stopCloudSTT()
    {
        // Before any setup or init, gameActivity is null, so this runnable goes to the main
        // looper, where it finds no proxy and does nothing.
        MoaiSpeechForUnreal.runOnUiThread(gameActivity, new Runnable() {
            @Override
            public void run() {
                if (mProxy != null)
                {
                    mProxy.stopVoiceRecorder();
                }
            }
        });
    }

    /**
     * 음성인식 녹음 세션을 개시합니다.
     */
    public static void startCloudSTT() {

        MoaiSpeechForUnreal.runOnUiThread(gameActivity, new Runnable() {
            @Override
            public void run() {
                if (mProxy != null)
                {
                    mProxy.startVoiceRecorder();
                }
            }
        });

    }

    /**
     * 클라우드 STT 및 해당 녹음 세션을 종료합니다.
     * 녹음 세션 종료의 경우 음성에 대한 인식 결과 반환을 보장하지 않습니다.
     */
    public static void finishCloudSTT()
    {
        MoaiSpeechForUnreal.runOnUiThread(gameActivity, new Runnable() {
            @Override
            public void run() {
                if (mProxy != null)
                {
                    mProxy.stopVoiceService();
                }
                // Clearing the proxy even when it is already null lets the next setupCloudSTT
                // build a fresh one.
                mProxy = null;
            }
        });

    }

    public static void init(final Activity context) {
        //Method to initialize speech API
        MoaiSpeechForUnreal.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                // Startup Google STT instance in background
                gameActivity = context;
                // The instance exists only to give MoaiRecognitionListener an enclosing object; it
                // is not kept.
                MoaiSpeechForUnreal moai_speech = new MoaiSpeechForUnreal();
                moai_speech.initialize();
            }
        });
    }

    private void initialize()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Speak to chat");
        // Up to five results are asked for, but onResults forwards only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,
                5);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                gameActivity.getPackageName());
        // 30000000 ms is 30,000 seconds, about 8.3 hours, so a session is not meant to end for
        // being too short.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 30000000);

        // Partial results drive onPartialResults, which feeds onCandidate while the user is still
        // speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        MoaiRecognitionListener listener = new MoaiRecognitionListener();
        // A new recognizer and listener are made on every init and start listening at once. The
        // previous init's recognizer is destroyed first, which releases its service and audio.
        if (mRecognizer != null)
        {
            mRecognizer.destroy();
        }
        // SpeechRecognizer must be created and used on the main thread, which is why init runs
        // this through runOnUiThread.
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(gameActivity);
        mRecognizer.setRecognitionListener(listener);
        // Listening starts at once with the intent built above; there is no separate start call on
        // this path.
        mRecognizer.startListening(intent);
    }


    /**
     * Activity.runOnUiThread runs the action at once when called on the UI thread and posts it
     * otherwise. The Handler branch always posts, even when the caller is already on the main
     * thread.
     */
    public static void runOnUiThread(Activity activity, Runnable action)
    {
        if (activity == null)
        {
            // 널포인터 발생 시 메인쓰레드로 설정
            new Handler(Looper.getMainLooper()).post(action);
        }
        else
        {
            activity.runOnUiThread(action);
        }
    }


    /**
     * Event (For unreal native)
     */
    public static native void onSuccess(String text);
    /**
     * These are implemented on the native side. Calling one before the native library has
     * registered it throws UnsatisfiedLinkError.
     */
    public static native void onErrorOccured(String error);
    public static native void onEndOfSpeech();
    public static native void onCandidate(String text);
    public static native void onStartOfSpeech();

    /**
     * Error Code 를 Error String 으로 변환
     *
     * @param error_code
     * @return 변환된 에러 문자열
     */
    public static String getErrorText(int error_code)
    {
        String text;

        // Codes not listed here, including any newer SpeechRecognizer error codes, fall to the
        // default text.
        switch (error_code)
        {
            case SpeechRecognizer.ERROR_AUDIO:
                text = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                text = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                text = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                text = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                text = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                text = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                text = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                text = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                text = "No speech input";
                break;
            default:
                text = "Didn't understand, please try again.";
                break;
        }

        return text;
    }

}
