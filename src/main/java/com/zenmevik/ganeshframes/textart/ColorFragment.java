/*
 * Shows a fixed palette of twenty colours as square swatches in a grid and reports a tapped swatch
 * to the host activity. The adapter and the click listener both index the same colorHexes array by
 * position, so the grid's order is the palette's order. onAttach must run before onCreateView,
 * since the swatch views are built with the stored activity and taps go to the stored listener.
 */
package com.zenmevik.ganeshframes.textart;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zenmevik.ganeshframes.R;

/**
 * The colour page: a grid of colour swatches. A tap passes that colour to the host through
 * TextColorListener as the text's fill colour.
 */
public class ColorFragment extends Fragment {
    private Activity activity;
    private TextColorListener listener;
    /**
     * Each entry is parsed by Color.parseColor, and a six-digit hex gives an opaque colour, so a
     * tap never sends a translucent fill.
     */
    private final String[] colorHexes = new String[]{"#000000", "#ffffff", "#9e9e9e", "#795548",
            "#f44236", "#e91d62", "#9b27b0", "#673ab7", "#3e50b4", "#2095f2", "#03a9f4", "#00bcd4",
            "#019587", "#4baf4f", "#8bc34a", "#cddc39", "#ffeb3b", "#fdc006", "#ff9800", "#ff5722"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_textart_color, container, false);
        // getDimension returns pixels, truncated here to whole pixels so each cell is square.
        final int size = (int) getResources().getDimension(R.dimen.color_view_size);
        GridView gridView = rootView.findViewById(R.id.gridView_color);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colorHexes.length;
            }

            @Override
            public Object getItem(int position) {
                return colorHexes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled cell keeps its layout params, so only a new one is sized. Every cell
                // gets its background reset below, because a recycled view still shows the colour
                // of its earlier position.
                if (view == null) {
                    view = new View(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                view.setBackgroundColor(Color.parseColor(colorHexes[position]));
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The colour is parsed again from the palette entry at the tapped position, so the
                // sent colour always matches what that cell shows.
                listener.setFillColor(Color.parseColor(colorHexes[position]));
            }
        });
        return rootView;
    }

    /**
     * The host activity must implement TextColorListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        listener = (TextColorListener) activity;
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity; receives the chosen fill colour.
     */
    public interface TextColorListener {
        void setFillColor(int color);
    }
}
