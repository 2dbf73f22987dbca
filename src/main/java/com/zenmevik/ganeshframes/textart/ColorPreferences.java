/*
 * Stores and reads one int colour under a fixed key in the app's default shared preferences; the
 * two static methods share only that key.
 */
package com.zenmevik.ganeshframes.textart;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Keeps the colour last chosen in the colour picker in the default shared preferences.
 */
public class ColorPreferences {
    private static final String KEY_COLOR = "text_art_picker_color";

    /**
     * Returns the saved colour, or green (the default shadow colour) before any was saved.
     */
    public static int getSavedColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_COLOR, Color.GREEN);
    }

    public static void saveColor(Context context, int color) {
        // apply writes to disk in the background, but a read made right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COLOR, color).apply();
    }
}
