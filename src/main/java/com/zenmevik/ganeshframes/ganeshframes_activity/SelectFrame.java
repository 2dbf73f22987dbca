/*
 * Reads a serialized category list from the launching intent and flattens the frames of every
 * category, in category order, into one list that backs the grid. Each cell looks up the frame's
 * bgPreview name as a drawable when it is bound. A tap passes the whole FrameItem, together with
 * the received type, on to FrameScreen.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.models.Category;
import com.zenmevik.ganeshframes.models.FrameItem;

import java.util.ArrayList;

/**
 * Shows the frames of the received categories in a grid of "gridValue" columns. A tap opens
 * FrameScreen with the tapped frame.
 */
public class SelectFrame extends AppCompatActivity {

    /**
     * Grid positions index straight into this flattened list.
     */
    ArrayList<FrameItem> frames = new ArrayList<>();
    /**
     * Passed on to FrameScreen unchanged.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_frame);

        // Unchecked cast: the extra must be present and be a list of Category, since the loop
        // below does not check for null.
        ArrayList<Category> categories = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
        type = getIntent().getStringExtra("type");
        for (Category category : categories) {
            // A category with no posters has no frames list.
            if (category.frames != null) {
                frames.addAll(category.frames);
            }
        }

        GridView grid = findViewById(R.id.frameGrid);
        // Two columns when the intent carries no gridValue.
        grid.setNumColumns(getIntent().getIntExtra("gridValue", 2));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return frames.size();
            }

            @Override
            public Object getItem(int position) {
                return frames.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, since frames carry no id of their own.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one; item_frame's root must be an
                // ImageView for either cast.
                ImageView preview = view == null ? (ImageView) getLayoutInflater().inflate(R.layout.item_frame, parent, false) : (ImageView) view;
                // The drawable is looked up by name at every bind; an unknown name yields 0.
                preview.setImageResource(getResources().getIdentifier(frames.get(position).bgPreview, "drawable", getPackageName()));
                return preview;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectFrame.this, FrameScreen.class);
                // The key says path, but the value is the serialized FrameItem itself.
                intent.putExtra("imagefilepath", frames.get(position));
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }
}
