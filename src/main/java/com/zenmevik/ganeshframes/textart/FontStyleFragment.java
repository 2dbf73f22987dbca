/*
 * Lets the user pick a text style and a text color, and reports each choice to the host activity
 * through FontColorListener. onAttach must run first, because it stores the activity used as
 * context and casts it to the listener. onCreateView then inflates the layout, fills the style
 * list and builds the color palette, in that order, because the palette reads rootView. A style
 * label click reports the row's index and a preset swatch reports its color. The first palette
 * entry opens a picker whose chosen color is saved through ColorPreferences before it is reported.
 */
package com.zenmevik.ganeshframes.textart;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevik.ganeshframes.R;

public class FontStyleFragment extends Fragment {
    /**
     * Parallel to styleNames: index i pairs a style resource with its display name, and that index
     * is what onStyleSelected receives.
     */
    private int[] styleResIds;
    private String[] styleNames;
    private ListView listView;
    private Activity activity;
    private FontColorListener listener;
    /**
     * Preset swatches: palette view id k (1 to 8) maps to colorHexes[k - 1], so reordering this
     * array changes which color each swatch reports.
     */
    private String[] colorHexes = new String[]{"#f44236", "#e91d62", "#9b27b0",
            "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006"};

    /**
     * Runs on every onCreateView, so both arrays exist before the adapter is asked for its count.
     */
    private void setupStyleList() {

        styleResIds = new int[]{
                R.style.soft_shadow,
                R.style.soft_shadow_below,
                R.style.glowing_text1,
                R.style.glowing_text2,
                R.style.spooky_text1,
                R.style.spooky_text2,
                R.style.outer_shadow
        };
        styleNames = new String[]{
                "Soft Shadow",
                "Soft Shadow Below",
                "Glowing Text 1",
                "Glowing Text 2",
                "Spooky Text 1",
                "Spooky Text 2",
                "Outer Shadow"
        };
        FontStyleAdapter fontStyleAdapter = new FontStyleAdapter(activity);
        listView.setAdapter(fontStyleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * The dimension is read in pixels and truncated to an int, so every swatch is a square of that
     * size.
     */
    private void setupColorPalette() {
        int size = (int) getResources().getDimension(R.dimen.color_view_size);
        LinearLayout layout = rootView.findViewById(R.id.linearLayout_color);
        if (layout != null) layout.removeAllViewsInLayout();
        // the first entry opens the color picker, the rest are preset colors
        for (int i = 0; i < colorHexes.length + 1; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(5, 5, 5, 5);
            ImageView colorView = new ImageView(activity);
            colorView.setLayoutParams(params);
            if (i == 0) colorView.setImageResource(R.drawable.color_icon);
            else colorView.setBackgroundColor(Color.parseColor(colorHexes[i - 1]));
            // The view id doubles as the palette index read back in onClick. With eight presets
            // the ids run 0 to 8; for example, id 3 gives colorHexes[2], #9b27b0.
            colorView.setId(i);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int vid = v.getId();
                    if (vid == 0) {
                        showColorPickerDialog();
                    } else {
                        int color = Color.parseColor(colorHexes[vid - 1]);
                        listener.onColorSelected(color);
                    }

                }
            });
            layout.addView(colorView);
        }
    }

    /**
     * Set by onCreateView and read by setupColorPalette, which therefore must run after inflation.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_style, container, false);
        listView = rootView.findViewById(R.id.listView_style);
        setupStyleList();
        setupColorPalette();
        return rootView;
    }

    static class ViewHolder {
        TextView label;
        CheckBox checkBox;
    }

    /**
     * Each row shows a style's name rendered in that style. selectedPosition starts at 0, so the
     * first style is marked checked until a label is clicked.
     */
    public class FontStyleAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ViewHolder holder;
        private int selectedPosition;

        public FontStyleAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View bindView(final int position, View view, ViewGroup viewParent) {
            holder = new ViewHolder();
            if (view == null) {
                view = inflater.inflate(R.layout.spinner_row, null);
                holder.label = view.findViewById(R.id.textViewFont);
                holder.checkBox = view.findViewById(R.id.fontcheckbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.label.setTag(Integer.valueOf(position));
            // Rows are recycled, so both branches set the visibility and the checked state;
            // otherwise a reused row could keep a stale check mark.
            if (position == selectedPosition) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
            // The listener captures this row's position. A click stores it, reports it and redraws
            // all rows, so only the new selection shows its checkbox.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    listener.onStyleSelected(selectedPosition);
                    FontStyleAdapter.this.notifyDataSetChanged();
                }
            });

            holder.label.setTextAppearance(activity, styleResIds[position]);
            holder.label.setText(styleNames[position]);
            return view;
        }


        @Override
        public int getCount() {
            return styleResIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed style resource id, not the display name.
            return styleResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return bindView(position, view, viewGroup);
        }

    }

    /**
     * The picker opens with the last saved color. OK stores the picked color before reporting it,
     * so the next opening starts from that color, while Cancel does nothing.
     */
    public void showColorPickerDialog() {

        final ColorPickerDialog dialog = new ColorPickerDialog(activity, ColorPreferences.getSavedColor(activity));
        dialog.setTitle("Pick a Color!");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                int selectedColor = dialog.getColor();
                ColorPreferences.saveColor(activity, selectedColor);
                listener.onColorSelected(selectedColor);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity != null) this.activity = activity;
        // The host activity must implement FontColorListener, or this cast throws
        // ClassCastException during attach.
        listener = (FontColorListener) activity;
        super.onAttach(activity);
    }

    /**
     * Implemented by the host activity. onStyleSelected gets an index into the style list;
     * onColorSelected gets a color int.
     */
    public interface FontColorListener {

        void onStyleSelected(int position);

        void onColorSelected(int color);
    }

}
