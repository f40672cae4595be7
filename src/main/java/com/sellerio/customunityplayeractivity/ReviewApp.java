/*
 * Asks the Play review API for review info and, if that succeeds, launches the in-app review flow
 * on the activity last stored in CustomUnityPlayerActivity.lastActivity.
 */
package com.sellerio.customunityplayeractivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewApp {
    public static boolean showNativeAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(CustomUnityPlayerActivity.lastActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(CustomUnityPlayerActivity.lastActivity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
        // Returns true at once, before either task finishes, so it says nothing of whether a
        // review was shown.
        return true;
    }
}
