/*
 * Feeds RemoteMessage objects built from raw Bundles straight into the app's
 * FirebaseMessagingService. It then inspects the notification posted to Robolectric's
 * NotificationManager shadow. The gcm.notification keys give the first message a notification
 * payload, while type and data ride along as custom data. The content PendingIntent's saved intent
 * shows what a tap starts and which extras it carries.
 */
package com.bravolor.mainmodel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravolor.mainmodel.fb.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message on the served firebase-messaging: its notification opens the splash with the
 * message's extras, and a later one, data-only too, puts its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void notificationOpensTheSplashWithTheMessageExtras() {
        Bundle bundle = new Bundle();
        // These notification keys give the bundle a title and body, which the tap intent is
        // expected to copy as title and body extras.
        bundle.putString("gcm.notification.e", "1");
        bundle.putString("gcm.notification.title", "New words");
        bundle.putString("gcm.notification.body", "Open the page");
        bundle.putString("type", "1");
        bundle.putString("data", "https://example.org/news");
        // setupService creates the service through its lifecycle so onMessageReceived runs as it
        // would when delivered.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        Notification notification = notification();
        assertNotNull(notification);
        assertEquals("New words", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent wrapped in the PendingIntent, without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("type"));
        assertEquals("https://example.org/news", tap.getStringExtra("data"));
        assertEquals("New words", tap.getStringExtra("title"));
        assertEquals("Open the page", tap.getStringExtra("body"));

        // a data-only message while the first is still untapped: its own extras
        Bundle dataOnly = new Bundle();
        dataOnly.putString("type", "3");
        dataOnly.putString("data", "shared text");
        // A fresh service instance handles the second message, which has no notification keys.
        // notification() reads id 0, so the asserts expect this post to carry the new type and
        // data.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(dataOnly));
        tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("3", tap.getStringExtra("type"));
        assertEquals("shared text", tap.getStringExtra("data"));
    }

    /**
     * Returns the notification posted with id 0, or null when none is.
     */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }
}
