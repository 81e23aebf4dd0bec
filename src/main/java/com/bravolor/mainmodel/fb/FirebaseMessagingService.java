/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashScreenActivity. onMessageReceived gathers the type and data fields and the notification
 * title and body into one Bundle; sendNotification shows title and body and passes the whole
 * Bundle as extras to the launch intent. Token refreshes are only logged.
 */
package com.bravolor.mainmodel.fb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravolor.mainmodel.SplashScreenActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "fb_message";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    /**
     * Values the type field may carry; this service passes the field through unchanged and never
     * compares it to them.
     */
    public static final String KEY_TYPE_OPEN_APP = "0";
    public static final String KEY_TYPE_OPEN_NEW_APP = "1";
    public static final String KEY_TYPE_NEW_UPDATE_AVAILABLE = "2";
    public static final String KEY_TYPE_SHARE_DATA = "3";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle data = new Bundle();
        // The data entry is copied only together with type; a message carrying data without type
        // adds neither.
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey(KEY_TYPE)) {
            data.putString(KEY_TYPE, remoteMessage.getData().get(KEY_TYPE));
            data.putString(KEY_DATA, remoteMessage.getData().get(KEY_DATA));
        }

        // A data-only message has no notification payload, so its title and body stay null.
        if (remoteMessage.getNotification() != null) {
            data.putString(KEY_TITLE, remoteMessage.getNotification().getTitle());
            data.putString(KEY_BODY, remoteMessage.getNotification().getBody());
        }
        sendNotification(data);
    }

    private void sendNotification(Bundle data) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // CLEAR_TOP finishes any activities above an existing SplashScreenActivity in the task
        // rather than stacking the new one above them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(data);
        // FLAG_ONE_SHOT lets the pending intent fire only once. FLAG_UPDATE_CURRENT puts this
        // message's extras into one that an earlier message left unused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The same channel id string must be used here and for the channel created below, since on
        // Android O and later a notification is only shown on an existing channel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,"channel id")
                        .setSmallIcon(R.drawable.ic_notification_icon_v1)
                        .setContentTitle(data.getString(KEY_TITLE))
                        .setContentText(data.getString(KEY_BODY))
                        .setAutoCancel(true)
                        .setColor(Configuration.getPrimaryColor(this))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString(KEY_BODY)))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id already exists leaves a single
        // channel, so calling this for each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel id", "default channel id", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Every message uses notification id 0, so a new notification replaces one still shown
        // rather than adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The token itself is not kept or sent anywhere; only the refresh is logged.
        Log.d(TAG, "fb_message: Refreshed token");

    }
}
