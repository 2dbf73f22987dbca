/*
 * Holds the fixed drawable lists that ItemPicker lays out, one array per constant. A drawable's
 * index in its array is the position reported when it is tapped.
 */
package com.zenmevik.ganeshframes.utils;

import com.zenmevik.ganeshframes.R;

/**
 * The lists ItemPicker can show, each with its drawables in panel order. The sticker and overlay
 * lists start with ic_remove, which FrameScreen reads as "none". The filter list's positions pick
 * the filter: 0 original, 1 quick, 2 slow.
 */
public enum PickerType {
    STICKER(R.drawable.ic_remove, R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3),
    PORTRAIT_OVERLAY(R.drawable.ic_remove, R.drawable.overlay_potrait_1, R.drawable.overlay_potrait_2),
    LANDSCAPE_OVERLAY(R.drawable.ic_remove, R.drawable.overlay_landscape_1,
            R.drawable.overlay_landscape_2),
    FILTERS(R.drawable.filter_original, R.drawable.filter_quick, R.drawable.filter_slow);

    /**
     * The varargs array itself, read by ItemPicker through package access.
     */
    final int[] items;

    PickerType(int... items) {
        this.items = items;
    }
}
