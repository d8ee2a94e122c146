// Stand-in for com.yalantis.ucrop.UCropActivity of the uCrop library (no AndroidX build of it is
// served). This is a stand-in: no editing screen; on start it crops at once and finishes with the
// result: the source image centre-cropped to the aspect ratio asked, scaled down to within the
// maximum size asked, written as JPEG to the destination Uri (RESULT_OK with UCrop.getOutput), or
// RESULT_ERROR with UCrop.getError when the image cannot be read or written.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination,
                    in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /** A ratio or size of 0 means "keep": no cropping to a ratio, no size limit. */
    private void crop(Uri source, Uri destination, float ratioX, float ratioY, int maxWidth, int maxHeight) throws IOException {
        if (source == null || destination == null) throw new IOException("input or output Uri missing");
        Bitmap image;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(is);
        }
        if (image == null) throw new IOException("cannot decode image " + source);

        int width = image.getWidth(), height = image.getHeight();
        int cropWidth = width, cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) width / height > ratio) cropWidth = Math.max(1, Math.round(height * ratio));
            else cropHeight = Math.max(1, Math.round(width / ratio));
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, matrix, true);

        try (OutputStream os = getContentResolver().openOutputStream(destination)) {
            if (os == null || !cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os))
                throw new IOException("cannot write image " + destination);
        }
    }
}
