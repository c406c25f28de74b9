/*
 * Checks that MediaImageLoader groups media-store image paths by folder and hands a bitmap for
 * each view to a callback. A content provider registered under the MediaStore authority answers
 * image and thumbnail queries from two static collections that the test fills first. Real PNG
 * files written under the cache directory give the loader something to decode. Grouping is checked
 * right away, while thumbnail loading is awaited by pumping the main looper.
 */
package com.landatro.tiantanmrb.common.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaImageLoaderTest {

    /** The device's media store: image rows (id, path) and thumbnail rows (image id, path). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Image paths in media-store order. An image's id is its index plus one, so the first path
         * has id 1.
         */
        static final List<String> images = new ArrayList<>();
        /**
         * Thumbnail paths keyed by image id; an image with no entry has no stored thumbnail.
         */
        static final Map<Integer, String> thumbnails = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A thumbnail query is recognised by a "thumbnails" segment in the URI path, and its
            // first selection argument is parsed as the image id.
            boolean thumbs = uri.getPathSegments().contains("thumbnails");
            if (thumbs) {
                String path = thumbnails.get(Integer.parseInt(args[0]));
                if (path != null) {
                    // MatrixCursor needs one value per projected column, so this row assumes a
                    // three-column projection with the image id second and the path third.
                    cursor.addRow(new Object[]{1, args[0], path});
                }
                return cursor;
            }
            for (int i = 0; i < images.size(); i++) {
                // Without a selection, every image path is listed one per row. With a selection,
                // only the row whose path equals the argument is returned, carrying that path's
                // id; for example, the second path gives id 2.
                if (selection == null) {
                    cursor.addRow(new Object[]{images.get(i)});
                } else if (images.get(i).equals(args[0])) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Writes a black square PNG of the given side length, so the width of a decoded bitmap shows
     * which file was read.
     */
    private static String image(File dir, String name, int width) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void imagesAreGroupedByFolderAndThumbnailsLoadThroughTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "sdcard");
        String a = image(new File(root, "DCIM/Camera"), "a.png", 40);
        String b = image(new File(root, "Pictures/Screenshots"), "b.png", 30);
        String c = image(new File(root, "DCIM/Camera"), "c.png", 20);
        MediaStoreStandIn.images.addAll(Arrays.asList(a, b, c));
        // Only image id 1, the first path a, has a stored thumbnail, and it is 8 px wide.
        MediaStoreStandIn.thumbnails.put(1, image(new File(root, ".thumbnails"), "a_thumb.png", 8));
        // From here on, queries to the MediaStore authority reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        MediaImageLoader loader = new MediaImageLoader(context);
        List<FileTraversal> folders = loader.groupImagesByDir();
        // a and c share DCIM/Camera, so three images make two folders, with Camera expected first.
        // The folder name is the last segment of the directory.
        assertEquals(2, folders.size());
        assertEquals("Camera", folders.get(0).dirName);
        assertEquals(Arrays.asList(a, c), folders.get(0).filePaths);
        assertEquals("Screenshots", folders.get(1).dirName);
        assertEquals(Arrays.asList(b), folders.get(1).filePaths);

        // a has a stored thumbnail (8 px wide); b has none and is decoded from the file itself.
        final Map<ImageView, Bitmap> shown = new LinkedHashMap<>();
        BitmapCallback callback = new BitmapCallback() {
            @Override
            public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
                shown.put(imageView, bitmap);
            }
        };
        ImageView viewA = new ImageView(context);
        ImageView viewB = new ImageView(context);
        loader.loadImage(viewA, callback, a);
        loader.loadImage(viewB, callback, b);
        // Loading is asynchronous. Up to 500 rounds of a 10 ms sleep plus a main-looper idle,
        // about 5 s in all, let both results be posted back before the asserts.
        for (int i = 0; i < 500 && shown.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Width 8 shows that a came from its stored thumbnail rather than its 40 px file; width 30
        // shows that b was decoded from its own file.
        assertEquals(8, shown.get(viewA).getWidth());
        assertEquals(30, shown.get(viewB).getWidth());
    }
}
