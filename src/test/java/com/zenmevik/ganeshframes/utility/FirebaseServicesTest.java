/*
 * Robolectric tests for the app's two push services: a push message must become exactly one
 * notification that opens StartActivity, and a token refresh must add one install record under
 * UniqueAppInstalls. Each service is built with Robolectric.buildService and its callback is
 * called directly, not through an intent. The database is a process-wide singleton whose writes
 * persist for the whole run, so the second test reads the node before and after the refresh and
 * compares the counts rather than expecting a fixed number.
 */
package com.zenmevik.ganeshframes.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.zenmevik.ganeshframes.ganeshframes_activity.StartActivity;
import com.zenmevik.ganeshframes.utils.DatabaseProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    @Test
    public void pushMessageBecomesANotificationThatOpensTheApp() {
        // Plain Bundle keys such as title and message reach the service through
        // RemoteMessage.getData(), not getNotification(), which looks only at
        // gcm.notification.body.
        Bundle data = new Bundle();
        data.putString("title", "Ganesh Chaturthi");
        data.putString("message", "New frames are here");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow records every notification posted, so a service that posts twice for one
        // message fails this count.
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Ganesh Chaturthi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New frames are here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow unwraps the content PendingIntent to the Intent it was built from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshAddsAnInstallRecord() {
        final List<DataSnapshot> records = new ArrayList<>();
        ValueEventListener collect = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                records.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // A single-value listener reads the tree when it is registered but delivers later on the
        // main looper, so this registration captures the state before the refresh and the one
        // below captures the state after it.
        DatabaseProvider.getInstance().getReference().child("UniqueAppInstalls").addListenerForSingleValueEvent(collect);
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        DatabaseProvider.getInstance().getReference().child("UniqueAppInstalls").addListenerForSingleValueEvent(collect);
        // Runs both posted deliveries in order, so records holds the earlier snapshot first and
        // the later one last.
        shadowOf(Looper.getMainLooper()).idle();

        // A missing node reads as null and counts as zero installs; for example, a seed with 3
        // installs must grow to 4.
        int before = records.get(0).getValue() == null ? 0 : ((Map<?, ?>) records.get(0).getValue()).size();
        Map<?, ?> installs = (Map<?, ?>) records.get(records.size() - 1).getValue();
        assertEquals(before + 1, installs.size());
        // The key saved under unique_install_key is what locates the new record among the
        // installs.
        String key = RuntimeEnvironment.getApplication().getSharedPreferences("com.zenmevik.ganeshframes",
                Context.MODE_PRIVATE).getString("unique_install_key", null);
        Map<?, ?> record = (Map<?, ?>) installs.get(key);
        // The token is fixed for the life of the process, so it is the same value the service
        // read.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), record.get("notificationToken"));
        assertEquals("" + Build.VERSION.SDK_INT, record.get("Build Version"));
        assertTrue(((String) record.get("deviceData")).contains(Build.MODEL));
    }
}
