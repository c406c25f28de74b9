/*
 * Static bitmap helpers: JPEG compression to a size limit, power-of-two down-sampling while
 * decoding files, EXIF rotation lookup, and rotation or scaling through a Matrix. compressImage
 * and loadThumbnail both go through decodeSampled, which reads the image bounds before decoding
 * the pixels.
 */
package com.landatro.tiantanmrb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片工具: thumbnails, compression, rotation, scaling
 */
public class ImageUtil {

    /**
     * @return the bitmap as JPEG, its quality lowered in steps of 10 until it is at most maxKb KB
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // The first pass runs at full quality; the loop below only runs if that result is too
        // large.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division sizes in whole KB, so 102,399 bytes counts as 99 KB. Quality falls by
        // 10 at most nine times, down to 10, and the result can still exceed maxKb. Example: 300
        // KB at 100, 180 KB at 90, 95 KB at 80 stops and returns the quality 80 bytes for a maxKb
        // of 100.
        while (out.size() / 1024 > maxKb && quality > 10) {
            // The stream is cleared so each pass holds only one encoding.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * @return the image file sampled down to fit width x height, as JPEG
     */
    public static byte[] compressImage(File file, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the pixel count is reduced; the JPEG is written at full quality.
        decodeSampled(file, width, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 缩略图: the image file sampled down to fit 400 x 600 (the chat thumbnail size)
     */
    public static Bitmap loadThumbnail(File file) {
        return decodeSampled(file, 400, 600);
    }

    private static Bitmap decodeSampled(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels, and
        // decodeFile returns null here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // The sample size doubles only while both halved sides stay at or above the target, so
        // neither side drops below it when the source is large enough. Example: 4000x3000 with a
        // target of 400x600 gives 2 (2000x1500), then 4 (1000x750); 8 would give a height of 375,
        // below 600, so it stops at 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second pass decodes the real pixels at the chosen power-of-two sample; an unreadable
        // file yields null.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * @return the rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing orientation tag counts as normal.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; mirrored orientations and unknown
            // values fall through to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read is treated as needing no rotation.
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap through the matrix with filtering; a 90 or 270 degree turn swaps
        // width and height, and the source bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Scale factors are multipliers, e.g. 0.5f halves that side; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
