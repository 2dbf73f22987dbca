/*
 * Maps a page position to a new fragment for that page. The count passed to the constructor
 * decides how many pages the pager shows.
 */
package com.zenmevik.ganeshframes.textart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The text art pages in the order of AddTextScreen's tabs and bottom menu: 0 fonts, 1 colour,
 * 2 style (shadow presets and shadow colour), 3 format (curve, letter spacing, shadow).
 */
public class TextArtPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public TextArtPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StyleFragment();
            case 1:
                return new ColorFragment();
            case 2:
                return new FontStyleFragment();
            // Every position from 3 up gets a format page, so a count above 4 repeats it.
            default:
                return new CurveFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
