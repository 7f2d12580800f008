package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.pelrotra.moaispeech.MoaiSpeechForUnreal;
import kr.co.pelrotra.tapjoy.TapjoyForUnreal;

/**
 * Stand-in for the Unreal engine, which on a device implements the native callbacks of
 * MoaiSpeechForUnreal and TapjoyForUnreal. Here they are Robolectric shadows, used through
 * {@code @Config(shadows = {UnrealEngine.Speech.class, UnrealEngine.Tapjoy.class})}: each call is
 * printed and kept, as "name(argument)", in {@link #calls}.
 */
public final class UnrealEngine {
    /** The calls the engine received, oldest first; read and clear it freely. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private UnrealEngine() {}

    static void receive(String call) {
        System.out.println("engine <- " + call);
        calls.add(call);
    }

    /** Waits up to ten seconds for a call that starts with prefix; false if none came. */
    public static boolean await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Implements(MoaiSpeechForUnreal.class)
    public static class Speech {
        @Implementation
        protected static void onSuccess(String text) {
            receive("onSuccess(" + text + ")");
        }

        @Implementation
        protected static void onErrorOccured(String error) {
            receive("onErrorOccured(" + error + ")");
        }

        @Implementation
        protected static void onEndOfSpeech() {
            receive("onEndOfSpeech()");
        }

        @Implementation
        protected static void onCandidate(String text) {
            receive("onCandidate(" + text + ")");
        }

        @Implementation
        protected static void onStartOfSpeech() {
            receive("onStartOfSpeech()");
        }
    }

    @Implements(TapjoyForUnreal.class)
    public static class Tapjoy {
        @Implementation
        protected static void onTJConnectSuccess() {
            receive("onTJConnectSuccess()");
        }

        @Implementation
        protected static void onTJPurchaseRequest(String data) {
            receive("onTJPurchaseRequest(" + data + ")");
        }

        @Implementation
        protected static void reqNextPlacement() {
            receive("reqNextPlacement()");
        }

        @Implementation
        protected static void receivedBroadcastHandler() {
            receive("receivedBroadcastHandler()");
        }
    }
}
