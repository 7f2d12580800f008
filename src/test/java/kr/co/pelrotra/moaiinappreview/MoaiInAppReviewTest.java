/*
 * Tests the in-app review calls by the messages they log under the MoaiInAppReview tag. The fake
 * flow logs success and then completion, and a request with the review service action unbindable
 * logs a single failure.
 */
package kr.co.pelrotra.moaiinappreview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoaiInAppReviewTest {
    /** The review messages logged once count of them have come, or after ten seconds. */
    private static List<String> reviewLog(int count) throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // Each round idles the main looper so posted callbacks run, then rebuilds the list from
        // the whole tag log, so no message is counted twice. After 200 rounds of 50 ms, it returns
        // what it has, and the assertion shows what is missing.
        for (int i = 0; i < 200 && messages.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            messages.clear();
            ShadowLog.getLogsForTag("MoaiInAppReview").forEach(log -> messages.add(log.msg));
        }
        return messages;
    }

    @Test
    public void fakeReviewFlowRunsToItsEnd() throws Exception {
        MoaiInAppReview.RequestFakeReviewInfo(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(List.of("Success RequestReviewInfo", "onComplete launchReviewFlow"), reviewLog(2));
    }

    @Test
    public void reviewRequestFailsWithoutThePlayStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        MoaiInAppReview.RequestReviewInfo(activity);
        assertEquals(List.of("Failed RequestReviewInfo"), reviewLog(1));
    }
}
