// Stand-in for Play Core's in-app review (com.google.android.play:core 1.x is not served here, and
// the store's review service is not rebuilt): the request always succeeds, and the launched flow
// completes at once where the store would show its review card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(true, new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i("ReviewManager", "In-app review flow launched from " + activity.getLocalClassName());
                return new Task<>(true, null);
            }
        };
    }
}
