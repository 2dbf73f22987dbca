/*
 * Shows a saved frame image and lets the user send it to one of four fixed apps. onCreate reads
 * the image path and orientation from the launching intent, sizes the preview, reveals only the
 * buttons whose package is installed, and routes all eight icon and label views to onClick.
 * onClick maps each view to an index in sharePackages, and shareToPackage builds an ACTION_SEND
 * intent carrying the file as a stream plus a promotional text. The banner ad follows the activity
 * lifecycle, and interstitials are requested on the first two resumes and on back press.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmevik.ganeshframes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Package names in a fixed order. The index must agree with both the showShareOption cases and
     * the onClick mapping, so reordering means changing all three. The list is only built when a
     * file path arrived.
     */
    ArrayList<String> sharePackages;
    /**
     * Both come from intent extras. A type of "potrait" (spelled as the caller sends it) selects
     * the tall preview, and any other value selects the wide one.
     */
    String filePath = null, type = null;
    /**
     * Set to this activity in onCreate and used as the FileProvider context.
     */
    Context context;

    AdView adView = null;
    InterstitialAd interstitialAd;
    /**
     * Counts the resumes that requested an interstitial. onResume stops incrementing it once it
     * reaches 2.
     */
    int resumeCount = 0;

    /**
     * Installation is detected by asking for the package info: a NameNotFoundException means the
     * package is absent, and any successful lookup means it is present.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * interstitialAd must already be created. This method is called from the ad's onAdLoaded
     * listener, so the ad appears as soon as it finishes loading.
     */
    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * The banner stays GONE until a load succeeds, so a failed request leaves no empty strip. The
     * listener is attached before loadAd so the onAdLoaded callback cannot be missed.
     */
    private void loadBannerAd() {
        adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adViewRequest = new AdRequest.Builder()
                .setGender(2)
                .build();
        adView.loadAd(adViewRequest);
    }
    public void shareToPackage(String name) {

        // The same text, the fixed sentence plus the store link from string resources, is sent as
        // both the title extra and the text extra.
        String msg = "Create unique GANPATI Photo Frames.\n" + getResources().getString(R.string.app_playstore_link);
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
            sendIntent.setDataAndType(photoURI, "image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions pass the raw file URI, which the target reads directly from the path.
            sendIntent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        sendIntent.putExtra(Intent.EXTRA_TITLE, msg);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

        // Installation is checked again at click time. If the package is present, setPackage sends
        // the intent straight to that app without a chooser; otherwise only a toast is shown.
        if (isPackageInstalled(name)) {
            sendIntent.setPackage(name);
            startActivity(sendIntent);
        } else {
            Toast.makeText(getApplicationContext(), "Installed application first", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Indexes 0 to 3 reveal the icon and label pair for the package at that position in
     * sharePackages. Any other value does nothing.
     */
    void showShareOption(int item) {
        switch (item) {
            case 0:
                findViewById(R.id.whatsapp).setVisibility(View.VISIBLE);
                findViewById(R.id.whatsappTxt).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.facebook).setVisibility(View.VISIBLE);
                findViewById(R.id.facebookTxt).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.instagram).setVisibility(View.VISIBLE);
                findViewById(R.id.instagramTxt).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.twitter).setVisibility(View.VISIBLE);
                findViewById(R.id.twitterTxt).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each call builds a fresh InterstitialAd and replaces the field. The listener shows the ad as
     * soon as it loads, so calling this method both loads and displays an ad.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder()
                .setGender(2)
                .tagForChildDirectedTreatment(true)
                .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialIfLoaded();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the new interstitial request is made afterwards.
        super.onBackPressed();
        loadInterstitialAd();
    }

    @Override
    public void onClick(View view) {
        // Each app's icon and label lead to the same index. Listeners are registered only inside
        // the filePath block, which also fills sharePackages, so every click that reaches here
        // finds the list populated.
        switch (view.getId()) {
            case R.id.whatsapp:
                shareToPackage(sharePackages.get(0));
                break;
            case R.id.facebook:
                shareToPackage(sharePackages.get(1));
                break;
            case R.id.instagram:
                shareToPackage(sharePackages.get(2));
                break;
            case R.id.twitter:
                shareToPackage(sharePackages.get(3));
                break;
            case R.id.whatsappTxt:
                shareToPackage(sharePackages.get(0));
                break;
            case R.id.facebookTxt:
                shareToPackage(sharePackages.get(1));
                break;
            case R.id.instagramTxt:
                shareToPackage(sharePackages.get(2));
                break;
            case R.id.twitterTxt:
                shareToPackage(sharePackages.get(3));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        context = this;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadBannerAd();

        // Missing extras leave these fields null. When filePath is null, the preview, the share
        // buttons and their listeners are all skipped.
        filePath = getIntent().getStringExtra("filePath");
        type = getIntent().getStringExtra("type");
        if (filePath != null) {
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                // The file is decoded at full resolution, and the ImageView's fixed size scales it
                // for display.
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ImageView imageView = findViewById(R.id.fab);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // applyDimension converts dp to pixels for the current density. For example, at
                // density 2.0, 250 dp becomes 500 px and 150 dp becomes 300 px. Portrait lays
                // these out as 150×250 dp (width×height), and the other branch as 250×150 dp.
                if (type.equals("potrait")) {
                    int longSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
                    int shortSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    params = new RelativeLayout.LayoutParams(shortSide, longSide);
                    imageView.setLayoutParams(params);
                } else {
                    int longSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
                    int shortSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    params = new RelativeLayout.LayoutParams(longSide, shortSide);
                    imageView.setLayoutParams(params);
                }

                imageView.setImageBitmap(bitmap);
            }

            sharePackages = new ArrayList<>();
            sharePackages.add("com.whatsapp");
            sharePackages.add("com.facebook.katana");
            sharePackages.add("com.instagram.android");
            sharePackages.add("com.twitter.android");

            // Only buttons for installed packages are revealed, and the index i selects the
            // matching showShareOption case.
            for (int i = 0; i < sharePackages.size(); i++) {
                if (isPackageInstalled(sharePackages.get(i)))
                    showShareOption(i);
            }

            // Listeners are set on all eight views. Views that stay hidden receive no clicks.
            findViewById(R.id.whatsapp).setOnClickListener(this);
            findViewById(R.id.whatsappTxt).setOnClickListener(this);
            findViewById(R.id.facebook).setOnClickListener(this);
            findViewById(R.id.facebookTxt).setOnClickListener(this);
            findViewById(R.id.instagram).setOnClickListener(this);
            findViewById(R.id.instagramTxt).setOnClickListener(this);
            findViewById(R.id.twitter).setOnClickListener(this);
            findViewById(R.id.twitterTxt).setOnClickListener(this);
        }

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareActivity.this, StartActivity.class);
                // CLEAR_TOP returns to an existing StartActivity in the task and finishes the
                // activities above it, including this one, instead of stacking a new launch
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        findViewById(R.id.rateUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme opens the store's details page through ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.example.photoframes"));
                startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy, and only if loadBannerAd has already
        // assigned it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Pausing the banner stops its refresh and work while the activity is in the background.
        // resume below restarts it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Load an interstitial on the first two resumes only
        if (resumeCount == 0 || resumeCount == 1) {
            resumeCount++;
            loadInterstitialAd();
        }
    }
}
