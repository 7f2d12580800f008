/*
 * Tests TapjoyForUnreal's Adjust tracking without sending anything: setUp installs a proxy package
 * handler that records each queued ActivityPackage, resumes an Activity and calls initAdjust.
 * Tests then poll the recorded packages with queued and compare kind, event token and revenue.
 * tearDown resets Adjust's default instance and AdjustFactory, so the next test starts without
 * their state. The last test checks the broadcast callback through the UnrealEngine.Tapjoy shadow.
 */
package kr.co.pelrotra.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.UnrealEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnrealEngine.Tapjoy.class)
public class TapjoyForUnrealTest {
    /** What Adjust queues for its server, caught before it is sent. */
    private final List<ActivityPackage> packages = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // A loopback base URL keeps any request Adjust still makes on this machine.
        AdjustFactory.setBaseUrl("https://127.0.0.1:9");
        // The proxy returns null for every IPackageHandler method and keeps only the argument of
        // addPackage, so packages are caught as they are queued.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPackageHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addPackage")) {
                        packages.add((ActivityPackage) args[0]);
                    }
                    return null;
                }));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // INTERNET is granted explicitly on the shadow application rather than taken from a
        // manifest.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Runs after setup() has already resumed the Activity, which the first test relies on to
        // get a session without another resume.
        TapjoyForUnreal.initAdjust(activity, "abcdefghijkl", 1, 1, 2, 3, 4, 5);
    }

    @After
    public void tearDown() {
        // Both are torn down because the default instance and the factory's injected handler and
        // URL are static and would otherwise carry over.
        Adjust.getDefaultInstance().teardown();
        AdjustFactory.teardown(activity);
    }

    /** The kinds and paths of what Adjust queued, once count have come or after ten seconds. */
    private List<String> queued(int count) throws InterruptedException {
        // Adjust queues packages on its own thread, so this polls every 50 ms for at most 200
        // rounds (10 seconds) and returns whatever arrived, even fewer than count.
        for (int i = 0; i < 200 && packages.size() < count; i++) {
            Thread.sleep(50);
        }
        // Missing parameters print as "null", giving entries such as "session null null" or "event
        // rev001 1.50000".
        return packages.stream().map(p -> p.getActivityKind() + " " + p.getParameters().get("event_token")
                + " " + p.getParameters().get("revenue")).collect(Collectors.toList());
    }

    @Test
    public void initAdjustFromTheResumedActivityStartsTheSession() throws Exception {
        assertEquals(List.of("session null null"), queued(1));
    }

    @Test
    public void lifecycleCallbacksStartTheAdjustSession() throws Exception {
        // Drives onPause and onResume through the Activity lifecycle so the callback path sees a
        // resume.
        controller.pause().resume();
        assertEquals(List.of("session null null"), queued(1));
    }

    @Test
    public void onceOnlyEventIsTrackedOnceAndCarriesTheNpsn() throws Exception {
        controller.pause().resume();
        TapjoyForUnreal.trackAdjustEvent(activity, "once01", "npsn-7", 1);
        // The repeat must add nothing: the once-only flag is stored in the "adjust"
        // SharedPreferences under "ADJ_" plus the token.
        TapjoyForUnreal.trackAdjustEvent(activity, "once01", "npsn-7", 1);
        // An empty npsn with flag 0 gives an event without callback parameters, queued on each
        // call.
        TapjoyForUnreal.trackAdjustEvent(activity, "every1", "", 0);
        TapjoyForUnreal.trackAdjustEvent(activity, "every1", "", 0);

        assertEquals(List.of("session null null", "event once01 null", "event every1 null", "event every1 null"), queued(4));
        // Index 1 is the first once01 event, after the session at index 0.
        assertEquals("{\"NPSN\":\"npsn-7\"}", packages.get(1).getParameters().get("callback_params"));
        assertNull(packages.get(2).getParameters().get("callback_params"));
        assertTrue(activity.getSharedPreferences("adjust", 0).getBoolean("ADJ_once01", false));
    }

    @Test
    public void revenueEventsAreTrackedEveryTime() throws Exception {
        controller.pause().resume();
        TapjoyForUnreal.trackAdjustRevenueEvent(activity, "rev001", "npsn-7", 1.5, "USD");
        // Revenue events skip the once-only check, so both calls are queued; revenue 1.5 is
        // reported as "1.50000".
        TapjoyForUnreal.trackAdjustRevenueEvent(activity, "rev001", "npsn-7", 1.5, "USD");

        assertEquals(List.of("session null null", "event rev001 1.50000", "event rev001 1.50000"), queued(3));
        assertEquals("USD", packages.get(1).getParameters().get("currency"));
    }

    @Test
    public void receivedBroadcastReachesTheEngine() {
        // setUp leaves the shared list alone, so it is cleared here.
        UnrealEngine.calls.clear();
        TapjoyForUnreal.ReceivedBroadcast();
        assertEquals(List.of("receivedBroadcastHandler()"), UnrealEngine.calls);
    }
}
