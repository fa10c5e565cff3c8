package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play in-app review's ReviewManagerFactory: the manager grants a flow for the app
 * and completes it at once (the Play Store's card is not shown here; the flow is logged, tag
 * "Review").
 */
public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo(packageName));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i("Review", "review flow for " + reviewInfo.packageName + " over "
                        + activity.getClass().getName() + " completed");
                return Tasks.forResult(null);
            }
        };
    }
}
