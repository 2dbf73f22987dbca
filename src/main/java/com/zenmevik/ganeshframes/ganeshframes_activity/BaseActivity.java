/*
 * Gives its screens a plain no-internet alert and an interstitial ad that is requested and then
 * shown by itself as soon as it has loaded.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zenmevik.ganeshframes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shared by the screens that show interstitial ads and the no-internet dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Package-visible; null until the first loadInterstitialAd, and replaced by every later call.
     */
    InterstitialAd interstitialAd;

    public void showInternetDialog(Activity activity) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Each call replaces interstitialAd with a new instance, which shows itself once loaded.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(2)
                .tagForChildDirectedTreatment(true)
                .build();
        interstitialAd.loadAd(adRequest);

        // Shows the ad as soon as it has loaded, without waiting for a caller.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialIfLoaded();
            }
        });
    }

    public void showInterstitialIfLoaded() {
        // Does nothing before the first load or while the ad is still loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
