/*
 * Asks Google Play for an in-app review flow and, once that request succeeds, launches the flow
 * over the given activity. One method uses FakeReviewManager from the Play Core testing package;
 * the other uses the manager from ReviewManagerFactory. Both are asynchronous: they return at
 * once, and each outcome is only written to the log. Each call builds its own manager, so the two
 * methods share no state and can be called in any order.
 */
package kr.co.pelrotra.moaiinappreview;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class MoaiInAppReview {
    private static final String TAG = "MoaiInAppReview";

    /**
     * NOTE) Google 에서 제공하는 Fake Test 용도로만 사용해야 함
     * 실제 구글을 통한 베포가 아닌 경우에는 사용하지 않음
     */
    public static void RequestFakeReviewInfo(final Activity activity) {
        // FakeReviewManager comes from the Play Core testing package, so this path exercises the
        // request and launch calls for tests rather than a store build.
        final ReviewManager manager = new FakeReviewManager(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Success RequestReviewInfo");
                ReviewInfo reviewInfo = task.getResult();
                // launchReviewFlow needs the ReviewInfo produced by this request. Its completion
                // listener runs when the flow ends, and the Play API does not report whether a
                // review was given, so only the end is logged.
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "onComplete launchReviewFlow");
                    }
                });
            } else {
                // A failed request is only logged; the caller is not told, and no flow is
                // launched.
                Log.d(TAG, "Failed RequestReviewInfo");
            }
        });
    }

    /**
     * 비지니스 로직에 따라 타당한 사용성을 가진 시점에 해당 함수 호출
     */
    public static void RequestReviewInfo(final Activity activity) {
        // ReviewManagerFactory.create gives the real manager; the steps below match the fake
        // variant, with the same logging and no result reported to the caller.
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Success RequestReviewInfo");
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "onComplete launchReviewFlow");
                    }
                });
            } else {
                Log.d(TAG, "Failed RequestReviewInfo");
            }
        });
    }
}
