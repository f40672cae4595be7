/*
 * Checks that ReviewApp.showNativeAppReview, after a full activity setup, returns true and reaches
 * the launch step of ReviewManager.
 */
package com.sellerio.customunityplayeractivity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReviewAppTest {
    @Test
    public void showNativeAppReviewLaunchesTheReviewFlow() {
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        assertTrue(ReviewApp.showNativeAppReview());
        // Index 1 is used because ReviewManager logs requestReviewFlow first and the launch
        // second.
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").get(1).msg.startsWith("review sheet shown"));
    }
}
