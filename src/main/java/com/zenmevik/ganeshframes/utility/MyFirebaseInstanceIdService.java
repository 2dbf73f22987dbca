/*
 * Reacts to each token refresh by writing a new install record to Firebase Realtime Database. The
 * record sits under a fresh push key in UniqueAppInstalls and holds the token, a readable device
 * name and the SDK level. The key is also saved in SharedPreferences as unique_install_key,
 * replacing any key stored before. Each refresh creates a new child rather than updating the
 * previous one.
 */
package com.zenmevik.ganeshframes.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zenmevik.ganeshframes.utils.DatabaseProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private void registerInstall(String refreshedToken) {
        // push() generates a new unique child key on each call, so repeated refreshes never reuse
        // a record.
        DatabaseReference installRef = DatabaseProvider.getInstance().getReference()
                .child("UniqueAppInstalls")
                .push();

        String uniqueKey = installRef.getKey();

        Log.e("UniqueInstallKey", uniqueKey);

        // Get the SharedPreferences, edit and set the UniqueIdKey
        SharedPreferences prefs = getSharedPreferences("com.zenmevik.ganeshframes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("unique_install_key", uniqueKey); //save "uniqueKey"
        edit.apply();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String release = Build.VERSION.RELEASE;
        String deviceData = model + " " + brand + " (" + release + ")";
        // Adds the manufacturer in front unless the string already starts with it. For example,
        // manufacturer samsung, model SM-G950F, brand samsung and release 9 give "Samsung SM-G950F
        // samsung (9)".
        String deviceName = (deviceData.startsWith(manufacturer)) ?
                capitalize(deviceData) :
                capitalize(manufacturer) + " " + deviceData;

        Map<String, String> data = new HashMap<>();
        data.put("notificationToken", refreshedToken);
        data.put("deviceData", deviceName);
        data.put("Build Version", "" + Build.VERSION.SDK_INT);

        installRef.setValue(data);

        // Reads the record once after the write is requested, only to log each child's key and
        // value.
        installRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot mainSnapshot) {
                for (DataSnapshot postSnapshot : mainSnapshot.getChildren()) {

                    Log.e("mainsnap key ", postSnapshot.getKey());
                    Log.e("tyre child ", postSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Returns empty text for null or empty input, and returns the text unchanged when it already
     * starts with an uppercase letter.
     */
    private String capitalize(String text) {
        if (text == null || text.length() == 0) return "";
        char first = text.charAt(0);
        if (Character.isUpperCase(first)) return text;
        return Character.toUpperCase(first) + text.substring(1);
    }

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerInstall(refreshedToken);
    }

}
