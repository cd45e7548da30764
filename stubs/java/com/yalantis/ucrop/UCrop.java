// Stand-in for uCrop (com.yalantis:ucrop, not served by any registry): no crop screen; the picked
// image is cropped at once to the asked ratio and size and handed back to the fragment.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Uri source;
    private final Uri destination;
    private final Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public UCrop withAspectRatio(float x, float y) {
        options.withAspectRatio(x, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        options.withMaxResultSize(width, height);
        return this;
    }

    public UCrop withOptions(Options given) {
        if (given.ratioX > 0) options.withAspectRatio(given.ratioX, given.ratioY);
        if (given.maxWidth > 0) options.withMaxResultSize(given.maxWidth, given.maxHeight);
        options.format = given.format;
        options.quality = given.quality;
        return this;
    }

    /** Crops the source's centre to the ratio, scales it within the maximum size, and reports the result to the fragment. */
    public void start(Context context, Fragment fragment, int requestCode) {
        Intent result = new Intent();
        int code = Activity.RESULT_OK;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            int width = image.getWidth(), height = image.getHeight();
            if (options.ratioX > 0) {
                if (width * options.ratioY > height * options.ratioX) width = Math.round(height * options.ratioX / options.ratioY);
                else height = Math.round(width * options.ratioY / options.ratioX);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            float scale = options.maxWidth > 0 ? Math.min(1f, Math.min(options.maxWidth / (float) width, options.maxHeight / (float) height)) : 1f;
            if (scale < 1f) cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            // a file destination is written as a file (as uCrop does), others through the resolver
            try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath())
                    : context.getContentResolver().openOutputStream(destination)) {
                cropped.compress(options.format, options.quality, out);
            }
            // Only the output Uri is returned; uCrop also puts the crop's aspect ratio, image size
            // and offsets in the result.
            result.putExtra(EXTRA_OUTPUT_URI, destination);
        } catch (Exception e) {
            // A failure is reported as RESULT_CANCELED with no extras; uCrop reports RESULT_ERROR
            // with the error in the intent.
            code = Activity.RESULT_CANCELED;
        }
        int resultCode = code;
        // The fragment's onActivityResult is called directly on the main looper, whereas uCrop
        // launches its activity with startActivityForResult and the result arrives when that
        // finishes.
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(requestCode, resultCode, result));
    }

    public static class Options {
        float ratioX, ratioY;
        int maxWidth, maxHeight;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) { this.format = format; }

        public void setCompressionQuality(int quality) { this.quality = quality; }

        public void withAspectRatio(float x, float y) { ratioX = x; ratioY = y; }

        public void withMaxResultSize(int width, int height) { maxWidth = width; maxHeight = height; }

        // the crop screen's look: the stand-in shows no screen
        public void setHideBottomControls(boolean hide) {}

        public void setFreeStyleCropEnabled(boolean enabled) {}

        public void setShowCropFrame(boolean show) {}

        public void setCropGridStrokeWidth(int width) {}

        public void setStatusBarColor(int color) {}

        public void setToolbarColor(int color) {}

        public void setActiveWidgetColor(int color) {}

        public void setToolbarWidgetColor(int color) {}

        public void setToolbarTitle(String title) {}
    }
}
