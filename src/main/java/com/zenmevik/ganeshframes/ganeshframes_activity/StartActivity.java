/*
 * Launch screen that plays a chained intro animation and then offers portrait and landscape
 * frames. A tap stores the choice in pendingType and passes through a storage-permission check.
 * Once permission is held, either directly or via onRequestPermissionsResult, and the device is
 * online, loadCategories queries the Firebase Realtime Database for the categories whose name
 * equals the type. It parses the snapshot into Category, FrameItem and Sticker objects and starts
 * SelectFrame with them and a grid column count. The banner ad follows the lifecycle, while the
 * interstitial and internet-dialog helpers are inherited from BaseActivity.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.models.FrameItem;
import com.zenmevik.ganeshframes.models.Sticker;
import com.zenmevik.ganeshframes.utils.ConnectivityChecker;
import com.zenmevik.ganeshframes.utils.DatabaseProvider;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class StartActivity extends BaseActivity {

    ArrayList<com.zenmevik.ganeshframes.models.Category> categories;
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult.
     */
    int permissionRequestCode = 0;
    /**
     * Keeps the chosen type across the asynchronous permission dialog, because the permission
     * result callback carries no type.
     */
    String pendingType = null;

    AdView adView = null;
    /**
     * Opens this app's system details screen, addressed by a package: URI built from the package
     * name, where the user can grant permissions by hand.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The rationale check returns true after an earlier denial. In that case the user is sent to
     * settings through an indefinite snackbar instead of being asked again. Otherwise write and
     * read access are requested together under permissionRequestCode.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(R.id.potraitFrames), "Grant Permission", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                            openAppSettings(StartActivity.this);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(StartActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }
    /**
     * Same scheme as the share screen: the banner stays hidden until its ad loads, and the
     * listener is attached before the request.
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
    public void selectFrameType(View v, final String type) {

        pendingType = type;
        // Only write access is checked here. With it granted, the query runs when online, and
        // showInternetDialog is used otherwise.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            if (ConnectivityChecker.isConnected(this))
                loadCategories(pendingType);
            else
                showInternetDialog(StartActivity.this);
        }
    }

    void loadCategories(final String type) {
        // An interstitial is requested before the query starts. The single-value listener fires
        // once and then detaches. orderByChild("name").equalTo(type) returns only the category
        // nodes whose name is exactly the type string, for example "landscape".
        loadInterstitialAd();
        DatabaseProvider.getInstance().getReference().child("categories").orderByChild("name").equalTo(type).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // A new list for each answer, so that results from an earlier type, or from a
                // second tap answered first, are not mixed with this query's.
                categories = new ArrayList<>();
                for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                    com.zenmevik.ganeshframes.models.Category category = new com.zenmevik.ganeshframes.models.Category();

                    // Each category node is read as a map. The code calls toString on its name
                    // value, so the key must exist, and an empty name leaves category.name at its
                    // default.
                    Map<String, Object> categoryMap = (Map<String, Object>) child.getValue();
                    Log.e("Category child ", child.getValue().toString());

                    if (!TextUtils.isEmpty(categoryMap.get("name").toString()))
                        category.name = categoryMap.get("name").toString();

                    ArrayList<FrameItem> imageList = new ArrayList<>();

                    // Each child under "posters" becomes one FrameItem, with bg_path and
                    // bg_preview copied when they are non-empty.
                    for (com.google.firebase.database.DataSnapshot image: child.child("posters").getChildren()) {
                        Log.e("Image key ", image.getKey());
                        Log.e("Image child ", image.getValue().toString());

                        Map<String, Object> imageMap = (Map<String, Object>) image.getValue();
                        FrameItem item = new FrameItem();

                        if (!TextUtils.isEmpty(imageMap.get("bg_path").toString()))
                            item.bgPath = imageMap.get("bg_path").toString();

                        if (!TextUtils.isEmpty(imageMap.get("bg_preview").toString()))
                            item.bgPreview = imageMap.get("bg_preview").toString();

                        ArrayList<Sticker> itemList = new ArrayList<>();

                        // Each child under "stickerlist" becomes one Sticker. The loop logs the
                        // parent image's key and value rather than the sticker's.
                        for (com.google.firebase.database.DataSnapshot itemSnap: image.child("stickerlist").getChildren()) {
                            Log.e("Image key ", image.getKey());
                            Log.e("Image child ", image.getValue().toString());

                            Map<String, Object> stickerMap = (Map<String, Object>) itemSnap.getValue();
                            Sticker sticker = new Sticker();

                            if (!TextUtils.isEmpty(stickerMap.get("type").toString()))
                                sticker.type = stickerMap.get("type").toString();

                            // The sticker type decides which keys are read. "placeholder" reads
                            // center, path and rotation, and "text" reads content, font,
                            // font_color, font_size, position and rotation. Any other type is kept
                            // with only its type set.
                            if (sticker.type.equals("placeholder")) {
                                if (!TextUtils.isEmpty(stickerMap.get("center").toString()))
                                    sticker.center = stickerMap.get("center").toString();
                                if (!TextUtils.isEmpty(stickerMap.get("path").toString()))
                                    sticker.path = stickerMap.get("path").toString();
                                if (!TextUtils.isEmpty(stickerMap.get("rotation").toString())) {
                                    String rotation = stickerMap.get("rotation").toString();
                                    // rotation is stored as text and parsed, so "15.5" becomes
                                    // 15.5f. A non-numeric value throws NumberFormatException
                                    // inside the callback.
                                    sticker.rotation = Float.parseFloat(rotation);
                                }
                            } else if (sticker.type.equals("text")) {
                                if (!TextUtils.isEmpty(stickerMap.get("content").toString()))
                                    sticker.content = stickerMap.get("content").toString();

                                if (!TextUtils.isEmpty(stickerMap.get("font").toString()))
                                    sticker.font = stickerMap.get("font").toString();

                                if (!TextUtils.isEmpty(stickerMap.get("font_color").toString()))
                                    sticker.fontColor = stickerMap.get("font_color").toString();

                                if (!TextUtils.isEmpty(stickerMap.get("font_size").toString()))
                                    sticker.fontSize = stickerMap.get("font_size").toString();

                                if (!TextUtils.isEmpty(stickerMap.get("position").toString()))
                                    sticker.position = stickerMap.get("position").toString();

                                if (!TextUtils.isEmpty(stickerMap.get("rotation").toString())) {
                                    String rotation = stickerMap.get("rotation").toString();
                                    sticker.rotation = Float.parseFloat(rotation);
                                }
                            }

                            // Every sticker is appended, whatever its type.
                            itemList.add(sticker);
                        }

                        item.stickers = itemList;
                        imageList.add(item);

                        // Assigned on every poster iteration, but always to the same list, so
                        // after the loop frames holds all of the category's posters. A category
                        // without posters keeps its default frames.
                        category.frames = imageList;
                    }

                    // add category in categories list
                    categories.add(category);
                }

                // The inherited interstitial helper is called before leaving for SelectFrame.
                showInterstitialIfLoaded();

                Intent i = new Intent(StartActivity.this, SelectFrame.class);
                // The list is sent as a Serializable extra, so Category, FrameItem and Sticker
                // must be serializable when the intent is marshalled. "landscape" gets gridValue 1
                // and every other type gets 2, and the type itself is forwarded in both cases.
                i.putExtra("categoryList", categories);
                if (type.equals("landscape")) {
                    i.putExtra("gridValue", 1);
                    i.putExtra("type", type);
                } else {
                    i.putExtra("gridValue", 2);
                    i.putExtra("type", type);
                }

                StartActivity.this.startActivity(i);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // A failed or denied query only shows a toast, and no navigation happens.
                Toast.makeText(StartActivity.this, "Unable to load frames", Toast.LENGTH_SHORT).show();
            }
        });
    }
    void playIntroAnimation() {
        // Three stages are chained through onEnd: relativeLayout slides down for 1000 ms,
        // landscapeFrames slides in from the left for 500 ms, and fab fades in for 450 ms, about
        // 1950 ms in all. Each view is made visible in its stage's onStart, so it appears only
        // when its own animation begins.
        YoYo.with(Techniques.SlideInDown).duration(1000).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
            }
        }).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                YoYo.with(Techniques.SlideInLeft).duration(500).onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        findViewById(R.id.landscapeFrames).setVisibility(View.VISIBLE);
                    }
                }).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        YoYo.with(Techniques.FadeIn).duration(450).onStart(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                        }).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                               onIntroAnimationFinished();
                            }
                        }).playOn(findViewById(R.id.fab));
                    }
                }).playOn(findViewById(R.id.landscapeFrames));
            }
        }).playOn(findViewById(R.id.relativeLayout));
    }

    /**
     * Called once the last intro animation ends. Every intro view has been made visible by then,
     * so nothing is left to reveal.
     */
    void onIntroAnimationFinished() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The ads SDK is initialised before the first banner request.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        loadBannerAd();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        playIntroAnimation();

        findViewById(R.id.potraitFrames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strings "potrait" and "landscape" are matched against category names in the
                // database and against the orientation checks in loadCategories and ShareActivity,
                // so their spelling must stay as it is.
                selectFrameType(findViewById(R.id.potraitFrames), "potrait");
            }
        });

        findViewById(R.id.landscapeFrames).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFrameType(findViewById(R.id.potraitFrames),"landscape");
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i("ReqCode", String.valueOf(requestCode));
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission accepted
            if (ConnectivityChecker.isConnected(this))
                loadCategories(pendingType);
            else
                showInternetDialog(StartActivity.this);
        } else {
            Snackbar.make(findViewById(R.id.potraitFrames), "Grant Permission", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(StartActivity.this);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        }
                    })
                    .show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // adView is null until loadBannerAd runs in onCreate, hence the guard.
        if (adView != null) {
            adView.resume();
        }
    }
}
