/*
 * Lets the user type text, style it in a live preview and export that preview as a PNG whose path
 * is returned to the caller. Callbacks from the style, color, font and curve fragments all write
 * into previewView, and the static shadowColor is shared between shadow presets and shadow color
 * picks. A bottom navigation bar switches between the text-size panel and a four-page ViewPager of
 * option tabs. Theme colors and drawables come from intent extras, and in edit mode the static
 * lastArtView left by an earlier export is copied back into the preview. Export draws the preview
 * into a bitmap, writes it on an AsyncTask, stores the preview as lastArtView and finishes with
 * the path in the "textimgurl" extra.
 */
package com.zenmevik.ganeshframes.textart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.ganeshframes_activity.BaseActivity;
import com.zenmevik.ganeshframes.ganeshframes_activity.StartActivity;
import com.zenmevik.ganeshframes.utils.ProgressDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class AddTextScreen extends BaseActivity implements StyleFragment.TextStyleListener, ColorFragment.TextColorListener, FontStyleFragment.FontColorListener, CurveFragment.TextCurveListener {

    /**
     * Set by saveBitmap only after a successful write and read in onPostExecute; if the write
     * fails it keeps its previous value, which is null on a first export.
     */
    private String savedImagePath;
    /**
     * Theme values filled by readIntentExtras, each falling back to a resource default; some are
     * applied to views there, others are only stored for the getters.
     */
    int secondaryColor;
    int optionColor;
    int sizeTextColor;
    int editTextColor;
    int hintColor;
    int tabBackgroundRes;
    int seekThumbRes;
    int seekProgressRes = 0;
    /**
     * Whole-number copies of restored settings, exposed through the getters below; they stay 0
     * unless restorePreviousArt runs in edit mode.
     */
    private int shadowRadius;
    private int shadowDx;
    public EditText contentEdit;
    private int shadowDy;
    private InputMethodManager inputManager;
    private View rootView;
    private int letterSpacing;
    private int curveSeekValue;

    /**
     * Static, so it outlives the activity that owns the view; onPostExecute sets it to the
     * exported preview and restorePreviousArt reads it when the screen is reopened in edit mode.
     */
    public static TextArtViewFrag lastArtView;
    /**
     * True only when the intent's editModeKey extra is true; readIntentExtras uses it to decide
     * whether to restore lastArtView.
     */
    private boolean hasExistingArt;

    public int getSeekProgressRes() {
        return seekProgressRes;
    }

    /**
     * Set to this in onCreate; saveBitmap uses it for its Toast and the export task casts it to
     * Activity for the progress dialog.
     */
    private static Context appContext;
    
    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public int getLetterSpacingValue() {
        return letterSpacing;
    }

    public int getCurveValue() {
        return curveSeekValue;
    }

    /**
     * Last preset index chosen in onStyleSelected, 0 by default; onColorSelected reapplies it so a
     * new color keeps the chosen shadow shape.
     */
    private int selectedShadowPreset;

    public boolean hasExistingArt() {
        return hasExistingArt;
    }

    private Toolbar toolbar;
    RelativeLayout previewLayout;
    int toolbarColor;
    int iconColor;
    int navIconColor;
    int toolbarTitleColor;
    int backgroundRes;
    int backgroundColor;
    int previewTextColor;
    private Intent intent;



    public TextArtViewFrag previewView;

    TabLayout tabLayout;
    ViewPager pager = null;
    /**
     * Mirrors the last fill color, updated by setFillColor and restorePreviousArt.
     */
    private int textColor=Color.BLACK;
    /**
     * Taken from the "type" extra; "landscape" locks landscape, any other non-null value locks
     * portrait, and null leaves the orientation alone.
     */
    String orientationType=null;

    private SeekBar textSizeSeekBar;
    private LinearLayout fontSizeLayout;
    private TextView fontSizeText;

    /**
     * Request code 0 is the one onRequestPermissionsResult handles. When a rationale is due, the
     * request waits for the Snackbar action; otherwise it is made at once.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(rootView, R.string.permission_rationale_write, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AddTextScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
    private void goBack() {
        onBackPressed();
    }


    /**
     * Writes the bitmap as a PNG under the TextArt folder of external storage. Any exception is
     * caught and shown as a Toast, leaving savedImagePath untouched.
     */
    private void saveBitmap(Bitmap toEncode){
        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root+"/TextArt/");
        // mkdirs also creates missing parents; if the folder cannot be made, the failure surfaces
        // when the FileOutputStream is opened and lands in the catch.
        myDir.mkdirs();

        // A millisecond timestamp keeps names distinct between exports; the delete below only
        // matters on a name collision.
        String fname = "MyArt_"+ System.currentTimeMillis() +".png";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality argument of 90 for this
                // format.
                toEncode.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                out.close();
            }
            savedImagePath=file.getPath();
        } catch (final Exception e) {
            // This runs in doInBackground, so the message is shown from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * TextView letter spacing exists only from API 21, so on older devices this callback does
     * nothing.
     */
    @Override
    public void setLetterSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previewView.setLetterSpacing(spacing);
        }

    }

    @Override
    public void setShadow(float radius, float dx, float dy, int color) {
        // Stored in the static field so later preset picks draw in this color as well.
        shadowColor=color;
        previewView.setShadowLayer(radius, dx, dy, shadowColor);

    }

    @Override
    public void setTypeface(Typeface tp) {

        previewView.setTypeface(tp);

    }

    protected void setShadowStyle(int stylePos) {
        // Dropping the shader makes the text draw with its plain paint color before the shadow
        // preset is applied.
        previewView.getPaint().setShader(null);

        applyShadowPreset(stylePos);
    }

    @Override
    public void setFillColor(int color) {
        // Clears any shader first; otherwise the new color would not show through a gradient fill.
        previewView.getPaint().setShader(null);
        previewView.getPaint().setColor(color);
        previewView.invalidate();
        previewView.setTextColor(color);
        textColor=color;
        setTextColorValue(textColor);


    }

    @Override
    public void onStyleSelected(int position) {

        previewView.getPaint().setShader(null);
        selectedShadowPreset = position;

        setShadowStyle(selectedShadowPreset);
    }

    /**
     * For example, with preset 2 selected, picking a color redraws a radius-10 glow centered on
     * the text in that color.
     */
    @Override
    public void onColorSelected(int color) {
        shadowColor=color;
        setShadowStyle(selectedShadowPreset);
    }

    @Override
    public void setCurvingAngle(int progress) {

        previewView.setCurvingAngle(progress);
        previewView.invalidate();

    }

    @Override
    public void setCurveSeekbarValue(int progress) {
        previewView.setCurveseekbarvalue(progress);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static int shadowColor = Color.GREEN;
    /**
     * Maps a preset index to shadow radius and x/y offsets in the preview's shadowColor. Index 1
     * uses dy -3, placing the shadow above the text. Any index outside 0 to 6 falls back to the
     * preset 0 values.
     */
    private void applyShadowPreset(int index) {
        switch (index) {
            case 0:
                previewView.setShadowLayer(1.5f, 3, 3, shadowColor);
                break;
            case 1:
                previewView.setShadowLayer(1.5f, 3, -3, shadowColor);
                break;
            case 2:
                previewView.setShadowLayer(10, 0, 0, shadowColor);
                break;
            case 3:
                previewView.setShadowLayer(15, 0, 0, shadowColor);
                break;
            case 4:
                previewView.setShadowLayer(2, 0, 0, shadowColor);
                break;
            case 5:
                previewView.setShadowLayer(7, 5, 9, shadowColor);
                break;
            case 6:
                previewView.setShadowLayer(20, 0, 0, shadowColor);
                break;
            default:
                previewView.setShadowLayer(1.5f, 3, 3, shadowColor);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and setContentView run.
        orientationType=getIntent().getStringExtra("type");

        if (orientationType!=null)
        {
            if (orientationType.equals("landscape"))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        appContext=this;
        // Anchor view for every Snackbar this screen shows.
        rootView=findViewById(R.id.layout_add_text);
        findViewById(R.id.textReady).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as a feature use toward the interstitial counter, then saves or asks for
                // storage permission.
                showAdIfLoaded();
                if (ActivityCompat.checkSelfPermission(AddTextScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    exportImage();
                }
            }
        });

        previewLayout=findViewById(R.id.relativeLayoutPreview);
        fontSizeLayout=findViewById(R.id.linearLayoutFontSize);
        fontSizeText=findViewById(R.id.txtViewFontSize);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        contentEdit = findViewById(R.id.editTextContent);

        previewView = findViewById(R.id.txtPreview);
         // The first entry of the font_path array is the starting typeface.
         String font=getResources().getStringArray(R.array.font_path)[0];
        Typeface tf = Typeface.createFromAsset(getAssets(), font);

        previewView.setTypeface(tf);


        // Copies the edit field into the preview before the TextWatcher is attached.
        syncPreviewText();

        textSizeSeekBar = findViewById(R.id.seekBartxtsize);
        // The bar is first set up as 0 to 150 at 50. The listener is attached next, then the range
        // is changed to 0 to 75 and progress to 25. That last setProgress reaches the listener, so
        // the preview actually starts at size 25 with a maximum of 75.
        final int MAX_TEXT_SIZE = 150;
        final int initialProgress = 50;
        textSizeSeekBar.setMax(MAX_TEXT_SIZE);
        textSizeSeekBar.setProgress(initialProgress);
        previewView.setTextSizeSeekBarValue(initialProgress);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the drawn size and the stored seek value the same, because
                // restorePreviousArt later reads the stored value back from lastArtView.
                previewView.setTextSize(progress);
                previewView.setTextSizeSeekBarValue(progress);
                previewView.invalidate();

            }
        });
        final int MAX_TEXT_SIZE_COPY = 75;
        textSizeSeekBar.setMax(MAX_TEXT_SIZE_COPY);
        // The value changes from 50 to 25, so onProgressChanged runs and applies 25 to the
        // preview.
        textSizeSeekBar.setProgress(25);

        contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit is mirrored into the preview, including the setText calls made in this
            // class.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AddTextScreen.this
                        .syncPreviewText();
            }
        });

        // Fires the watcher, so the preview shows the default text. The cursor is moved to the end
        // so typing appends.
        contentEdit.setText("Enter Your Text");
        if(contentEdit.getText().toString()!=null)
            contentEdit.setSelection(contentEdit.getText().length());


        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard when the field loses focus.
                if(!hasFocus) inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });

        tabLayout=findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.textart_fonts));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.textart_color));
           tabLayout.addTab(tabLayout.newTab().setText(R.string.text_art_style));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.textart_format));
        pager = findViewById(R.id.pager);

        // The page count is taken from the tab count, four here. The page listener moves the tab
        // indicator on swipes, and the tab listener moves the pager on taps.
        TextArtPagerAdapter adapter = new TextArtPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Must run after every view above is found, because it themes the toolbar, preview, tabs
        // and seek bar. In edit mode it also overrides the defaults set earlier, such as the size
        // of 25.
        readIntentExtras();
        BottomNavigationView navigation = findViewById(R.id.navigation);
        new ShiftModeDisabler().disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);
        // The screen opens on the size panel with the option pages hidden.
        pager.setVisibility(View.GONE);
        findViewById(R.id.sizeLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Font, color, style and format show the pager on pages 0 to 3, hide the size panel and record
     * 1 to 4 in tabIndex. My Text hides the pager and shows the size panel again. Returning true
     * marks the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.myText:
                            showAdIfLoaded();
                            pager.setCurrentItem(tabIndex);
                            pager.setVisibility(View.GONE);

                            findViewById(R.id.sizeLayout).setVisibility(View.VISIBLE);


                            break;
                        case R.id.font:
                            showAdIfLoaded();
                            tabIndex=1;
                            pager.setVisibility(View.VISIBLE);
                            pager.setCurrentItem(0);

                            findViewById(R.id.sizeLayout).setVisibility(View.GONE);
                            break;

                        case R.id.color:
                            showAdIfLoaded();
                            tabIndex=2;
                            pager.setVisibility(View.VISIBLE);
                            findViewById(R.id.sizeLayout).setVisibility(View.GONE);
                            pager.setCurrentItem(1);
                            break;
                        case R.id.style:
                            showAdIfLoaded();
                            tabIndex=3;
                            pager.setVisibility(View.VISIBLE);
                            pager.setCurrentItem(2);
                            findViewById(R.id.sizeLayout).setVisibility(View.GONE);
                            break;
                        case R.id.format:
                            showAdIfLoaded();
                            tabIndex=4;
                            pager.setVisibility(View.VISIBLE);

                            pager.setCurrentItem(3);
                            findViewById(R.id.sizeLayout).setVisibility(View.GONE);
                            break;
                        default:
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content, null);
                            transaction.commit();
                            break;
                    }
                    return true;
                }
            };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addtext_screen, menu);
        // Tints the first menu item's icon with iconColor; mutate keeps the tint off other users
        // of the same drawable.
        Drawable upArrow = menu.getItem(0).getIcon();
        if (upArrow != null) {
            upArrow.mutate();
            upArrow.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Resets the shared static color so the next screen starts with a green shadow.
        shadowColor=Color.GREEN;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemID = item.getItemId();
        {
            // Home goes back. Done runs the same permission check and export as the textReady
            // button but does not count a feature use.
            if (itemID == android.R.id.home) {
                goBack();
            } else if (itemID == R.id.action_done) {

                if (ActivityCompat.checkSelfPermission(AddTextScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    exportImage();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant only shows a Snackbar, and the user must tap done again to export. A denial
        // offers a shortcut to the app settings.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(rootView, R.string.permision_available_write, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(rootView, R.string.write_permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StartActivity.openAppSettings(AddTextScreen.this);
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    private int tabIndex=0;

    /**
     * Uses reflection on the support library's private mShiftingMode field. If the field is
     * missing, it logs the error and leaves the bar's default behavior in place.
     */
    class ShiftModeDisabler {

        //This function get called on the bottom navigation view for disabling the shift mode
        public void disableShiftMode(BottomNavigationView view) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {

                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                // Restores the field's accessibility flag once the value is written.
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShiftingMode(false);
                    //set once again checked value, so view will be updated
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
            } catch (IllegalAccessException e) {
                Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
            }
        }
    }

    private void syncPreviewText() {
        this.previewView
                .setText(contentEdit.getText().toString());
    }

    // Shows an interstitial every N feature uses, N taken from a string resource
    void showAdIfLoaded()
    {
        // The counter is incremented before the modulo, so with a resource value of 3
        // loadInterstitialAd runs on the 3rd, 6th, 9th use. The resource must parse as a positive
        // integer: parseInt throws otherwise, and 0 would divide by zero.
        usageCounter++;
       int counter=Integer.parseInt(getString(R.string.feature_used_counter));
        if (usageCounter%counter==0) {

             loadInterstitialAd();
        }
    }

  public void setTextColorValue(int textColor)
  {
       this.textColor=textColor;
  }

    private void readIntentExtras() {
        // Each extra has a default, so a bare intent still themes the screen. The title color
        // reads the same extra as the back-button color, so both follow that one value.
        intent=getIntent();
        if (intent!=null)
        {
            toolbarColor=intent.getIntExtra(TextArtKeys.titleBarBackgroundColorKey,getResources().getColor(R.color.colorPrimary));
            iconColor=intent.getIntExtra(TextArtKeys.titleBarDoneButtonColorKey,getResources().getColor(R.color.white));
            navIconColor=intent.getIntExtra(TextArtKeys.titleBarBackButtonColorKey,getResources().getColor(R.color.white));
            toolbarTitleColor=intent.getIntExtra(TextArtKeys.titleBarBackButtonColorKey,getResources().getColor(R.color.white));
            backgroundRes=intent.getIntExtra(TextArtKeys.previewBgImageKey,-1);
            backgroundColor=intent.getIntExtra(TextArtKeys.previewBgImageColorKey, Color.BLACK);
            previewTextColor=intent.getIntExtra(TextArtKeys.previewTextColorKey, Color.WHITE);
            secondaryColor=intent.getIntExtra(TextArtKeys.fontSizeBgColorKey,getResources().getColor(R.color.colorPrimary));
            optionColor=intent.getIntExtra(TextArtKeys.fontSizeTextColorKey,getResources().getColor(R.color.white));
            sizeTextColor=intent.getIntExtra(TextArtKeys.inputFieldBgColorKey,getResources().getColor(R.color.white));
            editTextColor=intent.getIntExtra(TextArtKeys.inputFieldTextColorKey,getResources().getColor(R.color.black_color));
            hintColor=intent.getIntExtra(TextArtKeys.inputFieldHintTextColorKey,getResources().getColor(R.color.edit_text_hint_color));
            tabBackgroundRes=intent.getIntExtra(TextArtKeys.tabSelectorImageKey,R.drawable.textart_frag_tab_selector);
            seekThumbRes=intent.getIntExtra(TextArtKeys.seekBarThumbKey, R.drawable.text_art_thumb_new);
            seekProgressRes=intent.getIntExtra(TextArtKeys.seekBarProgressKey,R.drawable.text_art_progress);


            toolbar.setBackgroundColor(toolbarColor);
            toolbar.setTitleTextColor(toolbarTitleColor);
            Drawable upArrow =toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.mutate();
                // Mutate before tinting, for the same reason as in onCreateOptionsMenu.
                upArrow.setColorFilter(navIconColor, PorterDuff.Mode.SRC_ATOP);
            }

            previewView.setTextColor(previewTextColor);

            // -1 means no background image was passed, and the solid backgroundColor is used
            // instead.
            if (backgroundRes!=-1) {
                previewLayout.setBackgroundResource(backgroundRes);
            }
            else
            {
                previewLayout.setBackgroundColor(backgroundColor);
            }
            contentEdit.setTextColor(editTextColor);
            tabLayout.setBackgroundResource(tabBackgroundRes);
            textSizeSeekBar.setThumb(getResources().getDrawable(seekThumbRes));
            textSizeSeekBar.setProgressDrawable(getResources().getDrawable(seekProgressRes));

            hasExistingArt=intent.getBooleanExtra(TextArtKeys.editModeKey,false);
            if (hasExistingArt)
            {
               restorePreviousArt();
            }

        }
    }

    /**
     * Does nothing unless an earlier export left lastArtView set. Setting contentEdit first fires
     * the watcher, which also updates the preview text.
     */
    private void restorePreviousArt() {
        if (AddTextScreen.lastArtView!=null && previewView!=null) {

            contentEdit.setText(lastArtView.getText());

            previewView.setText(lastArtView.getText());
            this.setCurvingAngle(lastArtView.getCurvingAngle());



            int curTextColor = AddTextScreen.lastArtView.getCurrentTextColor();
            previewView.getPaint().setColor(curTextColor);
            previewView.setTextColor(curTextColor);

            setTextColorValue(curTextColor);


            // TextView's shadow getters exist from API 16, so older devices keep the default
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                setShadow(lastArtView.getShadowRadius(),lastArtView.getShadowDx(),
                        lastArtView.getShadowDy(),lastArtView.getmShadowColor());
                shadowColor=lastArtView.getmShadowColor();
                //setting shadow attributes for the settings bar
                setShadowRadius((int)lastArtView.getShadowRadius());
                setShadowDx((int)lastArtView.getShadowDx());
                setShadowDy((int)lastArtView.getShadowDy());
                previewView.setShadowLayer(lastArtView.getShadowRadius(),lastArtView.getShadowDx(),
                        lastArtView.getShadowDy(),shadowColor);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setLetterSpacing(lastArtView.getLetterSpacing());
                // The cast truncates toward zero, so a spacing of 0.5 is stored as 0.
                setLetterSpacingValue((int)lastArtView.getLetterSpacing());
            }

            previewView.setTextSize(lastArtView.getTextSizeSeekBarValue());
            // Reuses the earlier view's shader object itself, so a gradient fill carries over.
            previewView.getPaint().setShader(lastArtView.getPaint().getShader());
            previewView.setTypeface(lastArtView.getTypeface());
            previewView.invalidate();

            // If the value differs from the bar's current one, the listener fires and applies the
            // same size again.
            textSizeSeekBar.setProgress(lastArtView.getTextSizeSeekBarValue());

            // The curve seek value is restored only when the saved text was actually curved.
            if (lastArtView.getCurvingAngle()!=0) {
                setCurveValue(lastArtView.getCurveseekbarvalue());
            }

        }
    }

    public void setLetterSpacingValue(int progress){
        letterSpacing = progress;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }
    public void setCurveValue(int value) {
        this.curveSeekValue = value;
    }

    public void setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
    }

    /**
     * Counts feature uses for as long as this activity lives, shared by every showAdIfLoaded call.
     */
    int usageCounter=0;
    /**
     * Whitespace-only or empty text only shows a Toast. Otherwise the preview is drawn at its
     * laid-out size into an ARGB_8888 bitmap; Bitmap.createBitmap throws if that width or height
     * is 0.
     */
    public void exportImage()
    {
        if (previewView.getText()!=null && previewView.getText().toString().trim().length()>0) {

            Bitmap bitmap=Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            previewView.draw(canvas);

            int left = 0;
            int top = 0;
            // With offsets of 0 and the measured size equal to the laid-out size, this copies the
            // whole drawn region. The requested region must fit inside the source bitmap.
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, left, top, previewView.getMeasuredWidth() + left, previewView.getMeasuredHeight() + top);

            final AsyncTask<Bitmap, Void, Void> task = new AsyncTask<Bitmap, Void, Void>() {

                private ProgressDialogHelper progressHelper;

                @Override
                protected void onPreExecute() {
                    progressHelper = new ProgressDialogHelper((Activity) appContext);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Bitmap... params) {
                    // Runs off the UI thread, which is why saveBitmap posts its error Toast back
                    // to the UI thread.
                    saveBitmap(params[0]);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Copies the font and style positions from the previous export into the
                    // current preview before replacing it, so they carry over to the next edit.
                    if (AddTextScreen.lastArtView!=null) {
                        previewView.setSelectedFontPosition(lastArtView.getSelectedFontPosition());
                        previewView.setSelectedStylePosition(lastArtView.getSelectedStylePosition());
                    }

                    AddTextScreen.lastArtView=previewView;
                    AddTextScreen.lastArtView.setmShadowColor(shadowColor);

                    Intent intent=new Intent();
                    // The result is sent even when saving failed; the path is then the previous
                    // value or null.
                    intent.putExtra("textimgurl",savedImagePath);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            };
            task.execute(finalBitmap);
        }
        else
        {

            Toast.makeText(this,R.string.msg_selecttext,Toast.LENGTH_SHORT).show();
        }
    }

  public int  getThumbRes()
  {
      return seekThumbRes;
  }
}
