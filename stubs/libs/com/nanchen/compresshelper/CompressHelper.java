// Stand-in for CompressHelper (com.nanchen.compresshelper, not served here): only the members this app calls, written from its callers.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes a picture, turns it upright (EXIF), scales it down to fit the maximum width and height,
 * and writes it with the format and quality as destinationDirectoryPath/fileName. If the picture
 * cannot be decoded or written, the source file is returned.
 */
public class CompressHelper {
    private final Context context;
    private float maxWidth = 720f;
    private float maxHeight = 960f;
    private int quality = 80;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String fileName;
    private String directory;

    private CompressHelper(Context context) {
        this.context = context;
    }

    public File compressToFile(File source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) return source;

        int degrees = 0;
        try {
            int orientation = new ExifInterface(source.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException | RuntimeException noExif) {
            // Not a picture with EXIF data: keep it as it is.
        }
        boolean turned = degrees % 180 != 0;
        float width = turned ? bitmap.getHeight() : bitmap.getWidth();
        float height = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File dir = new File(directory != null ? directory : context.getCacheDir().getAbsolutePath());
        File target = new File(dir, fileName != null ? fileName : source.getName());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            result.compress(format, quality, out);
            return target;
        } catch (IOException e) {
            return source;
        }
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            helper.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            helper.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            helper.fileName = fileName;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            helper.format = format;
            return this;
        }

        public Builder setDestinationDirectoryPath(String directory) {
            helper.directory = directory;
            return this;
        }

        public CompressHelper build() {
            return helper;
        }
    }
}
