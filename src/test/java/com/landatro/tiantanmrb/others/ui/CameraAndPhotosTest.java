/*
 * Robolectric tests for the camera screen, the album picker and the photo viewer, each checked
 * through the result it finishes with. The album picker reads images through a content provider
 * registered under the media store authority. That provider serves three fixed paths in two
 * folders and answers only unfiltered queries. The camera test takes one shot and expects a real
 * file back. The viewer test deletes the shown photo and expects the rest.
 */
package com.landatro.tiantanmrb.others.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The camera, the album picker and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndPhotosTest {

    /** The device's media store, holding three images in two folders. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Two paths share the Camera folder and one lies in Pictures, which gives the picker two
         * albums.
         */
        static final String[] IMAGES = {"/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg", "/sdcard/Pictures/c.jpg"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and addRow needs one value per column, so
            // only single-column queries can be answered.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a query without a selection gets the images; every filtered query gets an empty
            // cursor.
            if (selection == null) {
                for (String image : IMAGES) {
                    cursor.addRow(new Object[]{image});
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraReturnsItsShots() {
        RecordsTestSupport.cameraAllowed();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        RecordsTestSupport.takePhoto(camera);
        // The confirm button counts the shots taken, here one.
        assertEquals("确定(1)", ((TextView) camera.findViewById(R.id.camera_ok)).getText().toString());
        camera.findViewById(R.id.camera_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera returns its paths under "filelist", and each path must exist on disk.
        ArrayList<String> shots = shadowOf(camera).getResultIntent().getStringArrayListExtra("filelist");
        assertEquals(1, shots.size());
        assertTrue(new File(shots.get(0)).exists());
    }

    @Test
    public void albumPickerReturnsTheTickedPhotos() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        PhotosActivity picker = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        ListView albums = (ListView) picker.findViewById(R.id.lv_albums);
        // The three paths are grouped by folder, giving two albums.
        assertEquals(2, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0); // Camera
        GridView photos = (GridView) picker.findViewById(R.id.gv_album_photos);
        assertEquals(2, photos.getAdapter().getCount());
        // A fresh view for position 1, b.jpg, is clicked to tick it.
        photos.getAdapter().getView(1, null, photos).performClick();
        picker.findViewById(R.id.title_tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the ticked photo is returned under "photos".
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/b.jpg"), shadowOf(picker).getResultIntent().getStringArrayListExtra("photos"));
    }

    @Test
    public void photoViewerDeletesOneAndReturnsTheRest() {
        // The viewer opens on the second of two images, with deletion allowed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoScanActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("position", 1)
                .putExtra("isdel", true);
        PhotoScanActivity viewer = Robolectric.buildActivity(PhotoScanActivity.class, intent).setup().get();
        // Position 1 is shown as 2 of 2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title_txt)).getText().toString());
        viewer.findViewById(R.id.title_tv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the title reflects the deletion before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.title_txt)).getText().toString());
        // The back button finishes with RESULT_OK and the photos that remain under "M_LIST".
        viewer.findViewById(R.id.title_btn_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("M_LIST"));
    }
}
