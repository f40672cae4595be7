/*
 * Drives CustomUnityPlayerActivity through create, start, resume and pause under Robolectric. It
 * checks that the activity records itself as lastActivity, that notifications posted earlier are
 * gone after resume, and that only resume and pause reach the rewarded-ads provider.
 */
package com.sellerio.customunityplayeractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sellerio.ads.IRewardedAdsProvider;
import com.sellerio.ads.RewardedAds;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {
    @Test
    public void lifecycleSetsLastActivityClearsNotificationsAndForwardsToAds() throws Exception {
        List<String> calls = new ArrayList<>();
        Field provider = RewardedAds.class.getDeclaredField("provider");
        provider.setAccessible(true);
        // A dynamic proxy implements IRewardedAdsProvider and records the name of each method
        // called on it. It returns null, which works for void methods but would throw for a
        // primitive return type.
        provider.set(null, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRewardedAdsProvider.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        try {
            ActivityController<CustomUnityPlayerActivity> controller =
                    Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
            CustomUnityPlayerActivity activity = controller.get();
            assertSame(activity, CustomUnityPlayerActivity.lastActivity);

            // Cleared after create, so the next assertSame proves that start or resume sets
            // lastActivity again, not just create.
            CustomUnityPlayerActivity.lastActivity = null;
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification is posted before resume; the size check below expects none left after
            // resume.
            notifications.notify(1, new Notification.Builder(activity, "test")
                    .setSmallIcon(android.R.drawable.sym_def_app_icon).build());
            controller.start().resume();
            assertSame(activity, CustomUnityPlayerActivity.lastActivity);
            assertEquals(0, shadowOf(notifications).size());

            controller.pause();
            // Exactly these two names, in this order, so create and start forwarded nothing and
            // each of resume and pause forwarded once.
            assertEquals(Arrays.asList("onResume", "onPause"), calls);
        } finally {
            // Puts the static provider back to null so that other tests don't call into this
            // proxy.
            provider.set(null, null);
        }
    }
}
