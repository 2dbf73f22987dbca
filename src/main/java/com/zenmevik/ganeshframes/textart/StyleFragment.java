/*
 * Loads every font listed in R.array.font_path up front into two arrays kept parallel to fontPaths
 * by index: the typeface used for drawing and the name read from the font file for the label.
 * FontAdapter draws one row per index and shows the check box only on selectedPosition. A tap
 * updates selectedPosition and the preview's stored position, then tells the host and refreshes
 * the rows. onAttach must run before onCreateView, because loading uses the attached activity's
 * assets and cache folder.
 */
package com.zenmevik.ganeshframes.textart;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevik.ganeshframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The fonts page: one row per asset font of R.array.font_path, labelled with the name read from
 * the font file and drawn in that font. A tap passes the typeface to the host through
 * TextStyleListener and records the position on the preview.
 */
public class StyleFragment extends Fragment {
    private Activity activity;
    private TextStyleListener listener;
    private String[] fontPaths;
    private Typeface[] typefaces;
    private String[] fontNames;
    /**
     * The row that carries the check mark. It stays 0, the first font, unless edit mode or a tap
     * sets it.
     */
    private int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_textart_fonts, container, false);
        fontPaths = getResources().getStringArray(R.array.font_path);
        typefaces = new Typeface[fontPaths.length];
        fontNames = new String[fontPaths.length];
        for (int i = 0; i < fontPaths.length; i++) {
            // Index i of typefaces and fontNames belongs to fontPaths[i], which lets the adapter
            // and the click listener use one position for all three arrays.
            typefaces[i] = Typeface.createFromAsset(activity.getAssets(), fontPaths[i]);
            fontNames[i] = readFontName(fontPaths[i]);
        }
        // In edit mode the row of the art being edited starts checked.
        if (((AddTextScreen) activity).hasExistingArt() && AddTextScreen.lastArtView != null) {
            // Restores the check from the last art view's stored font position. Without a last art
            // view, the first row stays checked.
            selectedPosition = AddTextScreen.lastArtView.getSelectedFontPosition();
        }
        final FontAdapter adapter = new FontAdapter();
        ListView listView = rootView.findViewById(R.id.listView_fonts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                ((AddTextScreen) activity).previewView.setSelectedFontPosition(position);
                listener.setTypeface(typefaces[position]);
                // Rebuilding the rows moves the check box from the old row to the new one.
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * TtfNameReader reads files, so the asset is copied to the cache folder first (once). Returns
     * null when the copy or the read fails.
     */
    private String readFontName(String assetPath) {
        // The asset path is kept under the cache folder, so a path with folders gets the same
        // folders there, created by mkdirs below.
        File file = new File(activity.getCacheDir(), assetPath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = activity.getAssets().open(assetPath);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the asset, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // Whatever the reader returns, null included, becomes the row's label.
        return new TtfNameReader().readFontName(file.getPath());
    }

    class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fontPaths.length;
        }

        @Override
        public Object getItem(int position) {
            return fontPaths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.spinner_row, parent, false);
            }
            TextView label = view.findViewById(R.id.textViewFont);
            CheckBox checkBox = view.findViewById(R.id.fontcheckbox);
            // A null name leaves the label empty, though the row is still drawn in its own font.
            label.setText(fontNames[position]);
            label.setTypeface(typefaces[position]);
            checkBox.setChecked(position == selectedPosition);
            // Hiding the box, not just unchecking it, leaves unselected rows with no box at all.
            // Both calls are made on every bind because rows are recycled.
            checkBox.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /**
     * The host activity must implement TextStyleListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        listener = (TextStyleListener) activity;
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity; receives the chosen font.
     */
    public interface TextStyleListener {
        void setTypeface(Typeface tp);
    }
}
