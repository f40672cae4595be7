/*
 * Checks UDTDMessagingService from the outside. A data message with the push key is expected to
 * post a notification whose tap opens CustomUnityPlayerActivity with the data as extras. A message
 * carrying af-uinstall-tracking is expected to post nothing. A new token is expected to reach
 * AppsFlyer once UAppsFlyer has had Init.
 */
package com.sellerio.analytics.eltenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sellerio.analytics.appsflyer.UAppsFlyer;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UDTDMessagingServiceTest {
    private final UDTDMessagingService service = Robolectric.setupService(UDTDMessagingService.class);
    private final NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    @Test
    public void elteNixPushIsShownAndOpensTheApp() {
        service.onMessageReceived(new RemoteMessage(Map.of("_k", "p7", "title", "Hi")));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads back the intent wrapped in the notification's PendingIntent, with
        // its target activity and copied extras.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CustomUnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // This extra is what a later ElteNixPushManager.init checks to report the push as opened.
        assertEquals("p7", opened.getStringExtra("_k"));
    }

    @Test
    public void uninstallTrackingPushIsIgnored() {
        service.onMessageReceived(new RemoteMessage(Map.of("_k", "p7", "af-uinstall-tracking", "1")));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenGoesToAppsFlyer() throws Exception {
        // The activity and Init come first, so the token is forwarded to an initialised
        // UAppsFlyer.
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
        UAppsFlyer.processParcel("{\"methodName\":\"Init\",\"arguments\":{}}");
        service.onNewToken("tok9");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("updateServerUninstallToken tok9")));
    }
}
