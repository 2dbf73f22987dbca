/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService. The push host (Google Play
 * services) is not on this machine; a started intent whose extras hold the message, as the host
 * would deliver it, is handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any started intent counts as a message, whatever its action; an intent with no extras
        // gives an empty message.
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
