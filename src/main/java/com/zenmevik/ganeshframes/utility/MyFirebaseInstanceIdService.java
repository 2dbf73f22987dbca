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

/**
 * On each token refresh, adds an install record under UniqueAppInstalls and stores its key in
 * local preferences.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private void registerInstall(String refreshedToken) {
        // push() creates a new unique child key on every call. Each refresh therefore adds a
        // record and replaces the stored unique_install_key.
        DatabaseReference mRef = DatabaseProvider.getInstance().getReference()
                .child("UniqueAppInstalls")
                .push();

        String mUniqueKey = mRef.getKey();

        Log.e("UniqueInstallKey", mUniqueKey);

        // Get the SharedPreferences, edit and set the UniqueIdKey
        SharedPreferences prefs = getSharedPreferences("com.zenmevik.ganeshframes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("unique_install_key", mUniqueKey); //save "mUniqueKey"
        edit.apply();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String sdVer = Build.VERSION.RELEASE;
        String deviceData = model + " " + brand + " (" + sdVer + ")";
        // Prefixes the manufacturer unless the string already starts with it. E.g. manufacturer
        // "maker", model "x1", brand "maker", release "9" gives "Maker x1 maker (9)".
        String dData = (deviceData.startsWith(manufacturer)) ?
                capitalize(deviceData) :
                capitalize(manufacturer) + " " + deviceData;

        Map<String, String> data = new HashMap<>();
        data.put("notificationToken", refreshedToken);
        data.put("deviceData", dData);
        // Stored as a string, e.g. "28".
        data.put("Build Version", "" + Build.VERSION.SDK_INT);

        mRef.setValue(data);

        // Reads the new record back once and logs each of its fields.
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {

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
     * Uppercases only the first character. Null or empty input gives "", and input that already
     * starts uppercase is returned unchanged.
     */
    private String capitalize(String deviceData) {
        if (deviceData == null || deviceData.length() == 0) return "";
        char first = deviceData.charAt(0);
        if (Character.isUpperCase(first)) return deviceData;
        return Character.toUpperCase(first) + deviceData.substring(1);
    }

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerInstall(refreshedToken);
    }

}
