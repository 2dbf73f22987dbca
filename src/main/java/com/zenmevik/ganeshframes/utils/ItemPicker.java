/*
 * Fills a panel with tappable square images, one per drawable of a PickerType. A tap is reported
 * through the given listener together with the caller's mode and the item's index in the list.
 */
package com.zenmevik.ganeshframes.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmevik.ganeshframes.sticker.ValuesListener;

public class ItemPicker {

    /**
     * Replaces the panel's content with one image per item of the type. A tap on an item calls
     * back onValuesChanged(drawable id, mode, position in the list).
     */
    public static void show(Activity activity, LinearLayout panel, final ValuesListener listener,
                            PickerType type, final int mode) {
        // Clearing first means a reopened panel holds only the new list.
        panel.removeAllViews();
        // Items are sized from the panel's layout height in pixels: a height of 160 gives a margin
        // of 20 and 120x120 images.
        int size = panel.getLayoutParams().height;
        int margin = size / 8;
        for (int i = 0; i < type.items.length; i++) {
            // Copied into final locals so each click listener keeps its own id and index.
            final int id = type.items[i];
            final int position = i;
            ImageView item = new ImageView(activity);
            item.setImageResource(id);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size - 2 * margin,
                    size - 2 * margin);
            params.setMargins(margin, margin, margin, margin);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValuesChanged(id, mode, position);
                }
            });
            panel.addView(item, params);
        }
    }
}
