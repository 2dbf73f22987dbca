/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService. The push host (Google Play
 * services) is not on this machine; a started intent with the INSTANCE_ID_EVENT action, as the host
 * would send, calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's action is not checked, so any start of the service calls onTokenRefresh.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
