/*
 * Crop screen that loads the image at the intent's image-path, shows it in a CropImageView and
 * places crop windows on it. Windows go around faces found in a copy at most 256 px wide, or
 * become one centred default box when no face is found. onCreate reads the extras and calls
 * cropInBackground. Its runnable updates the view on the UI thread through handler and a latch,
 * then runs detectTask, which posts window creation back to the UI thread. The save button runs
 * performCrop, which either returns the cropped bitmap inline in the result intent or calls
 * cropAndSave to cut the same region from the file, turn it by its EXIF angle and write it as PNG
 * through SaveTask. saveBitmap sets saveSucceeded and resultPath on the worker thread, and
 * onSaveFinished reads them on the UI thread to build the result.
 */
package com.zenmevik.ganeshframes.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenmevik.ganeshframes.R;
import com.zenmevik.ganeshframes.utils.BitmapLoader;
import com.zenmevik.ganeshframes.utils.ProgressDialogHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class CropImage extends MonitoredActivity {

    final int maxSize = 1024;

    /**
     * Created with the activity on the UI thread, so runnables posted to it run there; background
     * work uses it to reach views.
     */
    private final Handler handler = new Handler();

    /**
     * Removed from the CallbackRegistry singleton each time the activity pauses.
     */
    private final CallbackRegistry.ResultCallback callbacks = new CallbackRegistry.ResultCallback();


    private boolean scaleOutput;
    private boolean scaleUpIfNeeded = true;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Zero in either aspect value means a free-form crop; both non-zero fixes the window's ratio.
     */
    private int aspectX;
    private int aspectY;
    /**
     * Zero in either output size skips resizing in performCrop.
     */
    private int outputX;
    private int outputY;
    /**
     * Written by saveBitmap on the SaveTask worker thread and read in onSaveFinished on the UI
     * thread.
     */
    boolean saveSucceeded = false;

    private ContentResolver resolver;
    private CropImageView cropImageView;
    private Bitmap sourceBitmap;
    private Uri sourceUri = null;
    String resultPath;

    Context hostContext;
    CropWindow cropWindow;
    /**
     * cropped keeps performCrop to a single run; multiFace records whether detection found more
     * than one face.
     */
    boolean cropped, multiFace;

    private boolean detectFaces = true;
    private boolean circleCrop = false;
    private String imagePath;
    private int maxWidth;
    private int maxHeight;

    /**
     * Chooses the first crop windows: detects up to three faces, then on the UI thread adds one
     * window per face, or one centred default window when none are found.
     */
    Runnable detectTask = new Runnable() {
        int faceCount;
        float scaleFactor = 1.0F;
        FaceDetector.Face[] faces = new FaceDetector.Face[3];
        Matrix imageMatrix;

        // Builds one centred window whose base side is four fifths of the image's shorter side,
        // shaped by the aspect, and replaces any existing windows with it. For a 1000×800 image
        // with aspect 16:9, cropWidth is 640 and cropHeight 640×9/16 = 360, placed at left 180,
        // top 220; a zero aspect value gives a 640 square.
        private void applyDefaultCrop() {
            CropWindow cropWindow = new CropWindow(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect rect = new Rect(0, 0, width, height);
            int cropWidth = 4 * Math.min(width, height) / 5;
            int cropHeight;

            if ((aspectX == 0) || (aspectY == 0)) {
                cropHeight = cropWidth;
            } else if (aspectX > aspectY) {
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropHeight = cropWidth;
                cropWidth = cropWidth * aspectX / aspectY;
            }
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            RectF cropRect = new RectF(left, top, left + cropWidth, top + cropHeight);
            boolean fixedAspect = false;
            if (aspectX != 0) {
                if (aspectY != 0) {
                    fixedAspect = true;
                }
            }
            cropWindow.setup(imageMatrix, rect, cropRect, circleCrop, fixedAspect);
            cropImageView.cropWindows.clear();
            cropImageView.addCropWindow(cropWindow);
        }

        // Adds a window centred on the face's eye midpoint, mapped back to source pixels by
        // scaleFactor, which run has already inverted. With scaleFactor 4 and eyes 10 px apart,
        // size is 80 and the box is 160 px square. Existing windows are kept, so each face gets
        // its own.
        private void cropToFace(FaceDetector.Face face) {
            PointF midPoint = new PointF();
            float eyesDistance = face.eyesDistance();
            int size = (int) (scaleFactor * eyesDistance) * 2;
            face.getMidPoint(midPoint);
            midPoint.x = (midPoint.x * scaleFactor);
            midPoint.y = (midPoint.y * scaleFactor);
            int centerX = (int) midPoint.x;
            int centerY = (int) midPoint.y;
            CropWindow cropWindow = new CropWindow(cropImageView);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(centerX, centerY, centerX, centerY);
            // Negative inset grows the rect by size on every side.
            rectF.inset(-size, -size);

            // Each edge that overflows the image shrinks the box equally on all sides, keeping its
            // centre, until that edge meets the border.
            if (rectF.left < 0.0F)
                rectF.inset(-rectF.left, -rectF.left);
            if (rectF.top < 0.0F)
                rectF.inset(-rectF.top, -rectF.top);
            if (rectF.right > imageRect.right)
                rectF.inset(rectF.right - imageRect.right, rectF.right - imageRect.right);
            if (rectF.bottom > imageRect.bottom)
                rectF.inset(rectF.bottom - imageRect.bottom, rectF.bottom - imageRect.bottom);

            boolean fixedAspect = false;
            if (aspectX != 0) {
                if (aspectY != 0) {
                    fixedAspect = true;
                }
            }
            cropWindow.setup(imageMatrix, imageRect, rectF, circleCrop, fixedAspect);
            cropImageView.addCropWindow(cropWindow);
        }

        // Downscales the source bitmap to at most 256 px wide for face detection.
        private Bitmap scaleForDetection() {
            if (sourceBitmap == null)
                return null;
            // Images 256 px wide or less keep scaleFactor 1 and are used at full size.
            if (sourceBitmap.getWidth() > 256)
                scaleFactor = (256.0F / sourceBitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactor, scaleFactor);
            return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        }

        public void run() {
            // Taken before detection so the new windows map image coordinates onto the view.
            imageMatrix = cropImageView.getImageMatrix();
            Bitmap bitmap = scaleForDetection();
            // Inverts the factor so multiplying maps detection coordinates back to source pixels,
            // e.g. 0.25 becomes 4.
            scaleFactor = (1.0F / scaleFactor);
            if ((bitmap != null) && (detectFaces)) {
                FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), faces.length);
                // findFaces fills faces from index 0 and returns how many it found, at most the
                // array length.
                faceCount = detector.findFaces(bitmap, faces);
            }
            // Keeps the displayed bitmap from being recycled when the scaled copy is the source
            // itself.
            if ((bitmap != null) && (bitmap != sourceBitmap))
                bitmap.recycle();
            // Window changes touch the view, so they are posted to the UI thread through handler.
            handler.post(new Runnable() {
                public void run() {
                    CropImage.this.multiFace = (faceCount > 1);
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; i++) {
                            cropToFace(faces[i]);
                        }
                    } else {
                        applyDefaultCrop();
                    }
                    cropImageView.invalidate();
                    // Only a lone window becomes the selected cropWindow here; performCrop acts
                    // only once cropWindow is non-null.
                    if (cropImageView.cropWindows.size() == 1) {
                        CropImage.this.cropWindow = cropImageView.cropWindows.get(0);
                        CropImage.this.cropWindow.setSelected(true);
                    }
                    if (faceCount > 1)
                        Toast.makeText(CropImage.this, "Multi face crop help", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Treats the string as a file path; the URI's string form later becomes the result intent's
     * action.
     */
    private Uri toFileUri(String title) {
        File file = new File(title);
        return Uri.fromFile(file);
    }

    /**
     * Shows the source bitmap, then hands cropRunnable to BitmapUtils.runWithProgress with a wait
     * message. It returns at once if the activity is already finishing.
     */
    private void cropInBackground() {
        if (isFinishing())
            return;
        this.cropImageView.setBitmap(sourceBitmap, true);
        Runnable cropRunnable = new Runnable() {
            public void run() {
                // cropRunnable posts the view update to handler and blocks on this latch until it
                // has run, so it must not run on the handler's own thread or it would wait
                // forever; detection then starts with the view settled.
                CountDownLatch cdl = new CountDownLatch(1);
                final Bitmap b = sourceBitmap;
                handler.post(new Runnable() {
                    public void run() {
                        if ((b != sourceBitmap) && (b != null)) {
                            cropImageView.setBitmap(b, true);
                            sourceBitmap.recycle();
                            sourceBitmap = b;
                        }
                        // At unit scale the image is centred in both directions before windows are
                        // laid over it.
                        if (cropImageView.getScale() == 1.0F)
                            cropImageView.center(true, true);
                        cdl.countDown();
                    }
                });
                try {
                    cdl.await();
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
                detectTask.run();
            }
        };
        BitmapUtils.runWithProgress(this, null, "Please wait\u2026", cropRunnable, this.handler);
    }

    /**
     * Measures free space and only shows a toast when it is missing or too low; the caller is
     * never stopped.
     */
    public static void checkFreeSpace(Activity activity) {
        int freeSpace = getFreeSpace(activity);
        showStorageError(activity, freeSpace);
    }

    /**
     * -1 picks a message from the external storage state: checking in progress versus no card. Any
     * other value under 1 reports too little space, and 1 or more shows nothing.
     */
    public static void showStorageError(Activity activity, int freeSpace) {
        String errorMessage = null;
        if (freeSpace == -1) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_CHECKING)) {
                errorMessage = activity.getString(R.string.preparing_card);
            } else {
                errorMessage = activity.getString(R.string.no_storage_card);
            }
        } else if (freeSpace < 1) {
            errorMessage = activity.getString(R.string.not_enough_space);
        }
        if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes b through the content resolver as a file named by the current time in milliseconds,
     * under ganeshframes/Image_Cropper/Cut on external storage. saveSucceeded and resultPath are
     * set only after compress, flush and close all finish; any exception leaves saveSucceeded
     * false. b is recycled on every path, so callers must not use it afterwards.
     */
    private void saveBitmap(Bitmap b) {
        String pth = Environment.getExternalStorageDirectory() + File.separator + "ganeshframes"+File.separator+"Image_Cropper"+File.separator+"Cut";
        String name = Calendar.getInstance().getTimeInMillis() + "";
        File dir = new File(pth);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name + ".png");
        Uri outputUri = Uri.fromFile(file);

        if ( null != outputUri ) {
            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(outputUri);
                if ( outputStream != null ) {
                    // With PNG the quality argument is ignored, since the format is lossless.
                    b.compress(compressFormat, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    saveSucceeded = true;
                    resultPath = file.getAbsolutePath();
                }
            } catch (IOException ex) {
                saveSucceeded = false;

            } catch (Exception ex) {
                saveSucceeded = false;

            } finally {
                BitmapUtils.closeQuietly( outputStream );
            }
        }

        b.recycle();
    }


    /**
     * Runs saveBitmap off the UI thread; the raw AsyncTask overrides cast their arguments and pass
     * them to the typed saveInBackground and onSaveFinished.
     */
    class SaveTask extends AsyncTask {
        ProgressDialogHelper dialog = new ProgressDialogHelper(CropImage.this);

        public SaveTask() {
        }

        protected Void saveInBackground(Bitmap... params) {
            saveBitmap(params[0]);
            return null;
        }

        /**
         * Runs on the UI thread after the save. On success the result intent carries sourceUri's
         * string as its action and the saved path under imagefilepath. On failure only a toast is
         * shown and finish runs without setting a result.
         */
        protected void onSaveFinished(final Void aVoid) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (saveSucceeded) {
                Intent result = new Intent(sourceUri.toString());
                result.putExtra("imagefilepath", resultPath);
                setResult(RESULT_OK, result);
                finish();
            } else {
                Toast.makeText(CropImage.this, "Unable to save Image. Please Check Disk Space.", Toast.LENGTH_LONG).show();
                finish();
            }

            super.onPostExecute(aVoid);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast expects execute to get a Bitmap array, as cropAndSave passes; only the
            // first element is saved.
            return this.saveInBackground((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onSaveFinished((Void) result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    // Maps the rect into coordinates rotated by the given angle.
    private RectF rotateRect(RectF rect, int rotation, int width, int height) {
        // Angles other than 90, 180 and 270 return the input object unchanged. For 90 with width
        // 400, rect (10, 20, 110, 70) becomes (20, 290, 70, 390), so width and height swap.
        RectF returnRect = rect;

        if (rotation != 0) {
            if (rotation == 90) {
                returnRect = new RectF(rect.top, width - rect.right, rect.top + rect.height(), (width - rect.right) + rect.width());
            } else if (rotation == 180) {
                returnRect = new RectF(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
            } else if (rotation == 270) {
                returnRect = new RectF(height - rect.bottom, rect.left, height - rect.top, rect.right);
            }

        }

        return returnRect;
    }


    private boolean fromGallery = false;

    /**
     * Cuts the selected region again from the image file rather than from the displayed bitmap. It
     * maps croppingRect into file coordinates, decodes only that region, turns it by the EXIF
     * angle and saves it through SaveTask. The decoder is recycled on each path past the size
     * check.
     */
    private void cropAndSave(Rect croppingRect, boolean portrait) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight for the file without allocating
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);

        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imagePath, false);

        RectF directRotatedRect = new RectF(croppingRect);

		/*
         *	first we find what kind of rotation we have applied on the original image to show it on user
		 *  is it  0, 90,180,270 rotation, lets read it from original image file EXIF property.   
		 **/

        int rotationDeg = 0;

        // A missing or unreadable EXIF tag falls back to 0 degrees.
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationDeg = 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationDeg = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationDeg = 90;
            } else rotationDeg = 0;

        } catch (Exception e) {
            rotationDeg = 0;
        }

        //Check here if image was rortated vertical/horizontal
        boolean isVerticalScreen = rotationDeg == 90 || rotationDeg == 270;
        float ratio = 0f;
        // For 90 or 270 the file's width is compared with the bitmap's height. For example, a file
        // 4000 px wide against a bitmap 1000 px high gives ratio 4.
        if (isVerticalScreen) {
            ratio = (float) opts.outWidth / sourceBitmap.getHeight();
        } else
            ratio = (float) opts.outWidth / sourceBitmap.getWidth();

        // Undoes the rotation so the rect is in the file's stored orientation before scaling.
        directRotatedRect = rotateRect(directRotatedRect, rotationDeg, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        Matrix mat = new Matrix();
        mat.postScale(ratio, ratio);

        RectF outputRect = new RectF();

        mat.mapRect(outputRect, new RectF(directRotatedRect));

        Rect scaledRect = new Rect();
        // roundOut expands to whole pixels so a partial edge is kept rather than dropped.
        outputRect.roundOut(scaledRect);

        scaledRect.left = scaledRect.left < 0 ? 0 : scaledRect.left;
        scaledRect.top = scaledRect.top < 0 ? 0 : scaledRect.top;

        // Clamps the region to the file's bounds so decodeRegion only gets coordinates inside the
        // image.
        scaledRect.set(scaledRect.left > 0 ? scaledRect.left : 0,
                scaledRect.top > 0 ? scaledRect.top : 0,
                scaledRect.right <= opts.outWidth ? scaledRect.right : opts.outWidth,
                scaledRect.bottom <= opts.outHeight ? scaledRect.bottom : opts.outHeight);

        if (scaledRect.width() > 0 && scaledRect.height() > 0) {
            opts.inJustDecodeBounds = false;
            // Files 2000 px or more on either side are decoded at half resolution; smaller ones at
            // full size.
            if (opts.outWidth >= 2000 || opts.outHeight >= 2000) {
                opts.inSampleSize = 2;
            }
            Bitmap bitmapCut = decoder.decodeRegion(scaledRect, opts);
            decoder.recycle();
            mat.reset();
            // Rotating by the EXIF angle turns the region from stored orientation back to how it
            // was displayed.
            mat.postRotate(rotationDeg);

            if (bitmapCut == null || bitmapCut.getWidth() <= 0 || bitmapCut.getHeight() <= 0) {
                return;
            } else {
                bitmapCut = Bitmap.createBitmap(bitmapCut, 0, 0, bitmapCut.getWidth(), bitmapCut.getHeight(), mat, true);


                // The rotated cut is copied onto a new ARGB_8888 bitmap, which SaveTask then
                // writes and recycles.
                Bitmap newBmp = Bitmap.createBitmap(bitmapCut.getWidth(), bitmapCut.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBmp);
                Paint paint = new Paint();

                canvas.save();
                canvas.drawBitmap(bitmapCut, 0, 0, paint);
                canvas.restore();
                new SaveTask().execute(new Bitmap[]{newBmp});
                return;
            }
        } else {
            decoder.recycle();
            // An empty region after clamping only shows this toast and sets no result.
            Toast.makeText(this, "Too small area to Cut. Please Draw a loop over larger area to cut.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns the available storage space in units of 400 KB, or -2 on error.
     */
    public static int getFreeSpace(Activity activity) {
        // Uses external storage when its state is mounted, otherwise the app's files directory.
        // Free bytes are divided by 400,000 and truncated, so 2,000,000 free bytes give 5.
        final int default_error_code = -2;
        try {
            String path = "mounted".equals(Environment.getExternalStorageState()) ? Environment
                    .getExternalStorageDirectory().toString()
                    : activity.getFilesDir().toString();
            StatFs stat = new StatFs(path);

            return (int) (((float) stat.getAvailableBlocks() * (float) stat
                    .getBlockSize()) / (float) (400 * 1000));
        } catch (Exception e) {
            return default_error_code;
        }
    }

    /**
     * Draws the part of the displayed source inside cropWindow's rect, applies the circle mask and
     * output size, then either returns the bitmap inline or hands the rect to cropAndSave. It does
     * nothing without a cropWindow, and runs at most once because cropped is set first.
     */
    private void performCrop() throws IOException {
        if (cropped)
            return;

        if (cropWindow != null) {
            cropped = true;

            Rect r = cropWindow.getRect();
            int width = r.width();
            int height = r.height();

            // Circle crops need ARGB_8888 for transparency outside the circle; rectangles use
            // RGB_565.
            Bitmap croppedImage = Bitmap.createBitmap(width, height, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

            if (croppedImage != null) {
                Canvas canvas = new Canvas(croppedImage);
                Rect dstRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(sourceBitmap, r, dstRect, null);

                if (circleCrop) {
                    canvas = new Canvas(croppedImage);
                    Path p = new Path();

                    // The circle is centred with radius half the width; clipping to its DIFFERENCE
                    // and clearing makes every pixel outside it transparent.
                    p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);

                    canvas.clipPath(p, Region.Op.DIFFERENCE);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }

                if ((outputX != 0) && (outputY != 0)) {
                    if (scaleOutput) {
                        // The scaled result may be the same object, in which case the original is
                        // not recycled.
                        Bitmap temp = BitmapUtils.cropBitmap(new Matrix(), croppedImage, outputX, outputY, scaleUpIfNeeded);

                        if (croppedImage != temp) {
                            croppedImage.recycle();
                        }
                        croppedImage = temp;
                    } else {
                        Bitmap b = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.RGB_565);
                        Canvas c = new Canvas(b);

                        Rect srcRect = cropWindow.getRect();
                        Rect dstRect2 = new Rect(0, 0, outputX, outputY);

                        // Without scaling, the output is a centre cut or a centred border. A
                        // 300×200 source rect into 200×200 gives dx 50 and dy 0, trimming 50 px
                        // from each side; a negative difference insets the destination instead.
                        int dx = (srcRect.width() - dstRect2.width()) / 2;
                        int dy = (srcRect.height() - dstRect2.height()) / 2;

                        srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                        dstRect2.inset(Math.max(0, -dx), Math.max(0, -dy));

                        c.drawBitmap(sourceBitmap, srcRect, dstRect2, null);

                        croppedImage.recycle();
                        croppedImage = b;
                    }
                }

                Intent intent = getIntent();
                Bundle myExtras = intent.getExtras();
                // By operator precedence this is: no extras, or neither a data parcelable nor
                // return-data set; then the image goes to a file instead of being returned inline.
                if ((myExtras == null) || (myExtras.getParcelable("data") == null) && !myExtras.getBoolean("return-data")) {
                    cropAndSave(r, false);
                    return;
                }
                // caller asked for the cropped bitmap to be returned inline
                Bundle extras = new Bundle();
                // Inline results carry the bitmap under data, with action inline-data.
                extras.putParcelable("data", croppedImage);
                setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(extras));
                finish();
            }

        }
    }

    /**
     * The back key does nothing, so the activity closes only through the buttons or by finishing
     * itself.
     */
    @Override
    public void onBackPressed() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolver = getContentResolver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropimage);
        hostContext = this;
        cropImageView = findViewById(R.id.image);


        // Only warns by toast; loading continues even when space is low.
        checkFreeSpace(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Any non-null circleCrop string turns on circle mode and a software layer for the
            // view.
            if (extras.getString("circleCrop") != null) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                circleCrop = true;

                aspectX = 1;
                aspectY = 1;
            }

            fromGallery = extras.getBoolean("isGallery");

            imagePath = extras.getString("image-path");

            sourceUri = toFileUri(imagePath);

            // set bitmap to it
            sourceBitmap = BitmapLoader.loadBitmap(this, imagePath,
                    maxWidth, maxHeight);

            // When extras exist, aspectX and aspectY must be Integer extras or onCreate throws,
            // and their values replace the 1:1 set for circleCrop.
            if (extras.containsKey("aspectX")
                    && extras.get("aspectX") instanceof Integer) {
                aspectX = extras.getInt("aspectX");
            } else {
                throw new IllegalArgumentException("aspect_x must be integer");
            }


            if (extras.containsKey("aspectY")
                    && extras.get("aspectY") instanceof Integer) {
                aspectY = extras.getInt("aspectY");
            } else {
                throw new IllegalArgumentException("aspect_y must be integer");
            }

            // Missing outputX or outputY read as 0, which skips resizing; scale and
            // scaleUpIfNeeded default to true.
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
            scaleOutput = extras.getBoolean("scale", true);
            scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }

        if (sourceBitmap == null) {
            finish();
            return;
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Any exception from cropping, including IOException while decoding,
                            // just closes the activity.
                            performCrop();
                        } catch (Exception ex) {
                            finish();
                        }

                    }
                });

        (findViewById(R.id.cancel)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            setResult(RESULT_CANCELED);
                            finish();
                        } catch (Exception ex) {
                            finish();
                        }

                    }
                });

        cropInBackground();
    }

    @Override
    protected void onDestroy() {
        // The source bitmap is recycled here, so nothing may draw it after destruction.
        super.onDestroy();
        if (sourceBitmap != null)
            sourceBitmap.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallbackRegistry.getInstance().unregister(this.callbacks);
    }
}
