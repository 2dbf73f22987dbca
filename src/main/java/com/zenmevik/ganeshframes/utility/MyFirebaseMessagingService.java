/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * StartActivity. The title and body come from the data payload's title and message keys; the
 * notification payload's body is only logged.
 */
package com.zenmevik.ganeshframes.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.ganeshframes_activity.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void showNotification(String messageBody, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent i = new Intent(this, StartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire only once, and request code 0 is the same for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // An empty pattern sets no vibration.
        builder.setVibrate(new long[0]);
        // Content part of notification
        builder.setContentText(messageBody);
        builder.setContentTitle(title);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, a new message replaces the notification already shown instead of
        // adding another.
        manager.notify(0, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.get gives null for a missing key, so a message without these keys still posts a
        // notification with a null title or text.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");

        showNotification(message, title);
    }
}
