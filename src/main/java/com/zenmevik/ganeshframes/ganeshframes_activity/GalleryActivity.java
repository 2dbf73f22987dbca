/*
 * Runs as two chained requests, both answered in onActivityResult, with the request code alone
 * telling the replies apart. The first reply's uri is resolved to a file path that is handed to
 * CropImage. The second reply's path is passed back to the caller unchanged. The activity keeps no
 * fields; each step reads only the reply in front of it.
 */
package com.zenmevik.ganeshframes.ganeshframes_activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zenmevik.ganeshframes.cropper.CropImage;

/**
 * Has no screen of its own: it opens the system image picker, lets CropImage crop the chosen
 * picture to a file and returns that file's path as "imagefilepath" with RESULT_OK. A cancel in
 * either step returns RESULT_CANCELED.
 */
public class GalleryActivity extends Activity {

    /**
     * Request codes of the two steps; nothing but these tells the replies apart.
     */
    private static final int PICK_IMAGE = 1;
    private static final int CROP_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is already waiting for the picker or the cropper.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path comes from a resolved uri after picking, or from the cropper's extra after
        // cropping; a cancelled or empty reply leaves it null.
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            path = requestCode == PICK_IMAGE ? getPath(data.getData())
                    : data.getStringExtra("imagefilepath");
        }
        // A null path ends the flow the same way at either step, including a picked uri with no
        // file behind it.
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == PICK_IMAGE) {
            // No "return-data", so CropImage saves the crop to a file. Aspect 0:0 leaves the crop
            // free, to be shaped to the placeholder.
            Intent crop = new Intent(this, CropImage.class);
            crop.putExtra("image-path", path);
            crop.putExtra("aspectX", 0);
            crop.putExtra("aspectY", 0);
            startActivityForResult(crop, CROP_IMAGE);
        } else {
            // Passed back under the same key the cropper used.
            setResult(RESULT_OK, new Intent().putExtra("imagefilepath", path));
            finish();
        }
    }

    /**
     * The file path behind a picked uri: a file uri's own path, or the media store's DATA column
     * for a content uri. Null when there is none.
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any uri that is not a content uri, such as a file uri, is taken to carry the path
        // itself.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is asked for; a null cursor or one with no rows leaves the path
        // null.
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is absent, rather than returning
                // -1.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
