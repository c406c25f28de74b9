/*
 * Tests the path from the camera to the classifier. A CameraActivity opened in classify mode takes
 * one photo and, on confirm, starts MrClassifyActivity with the file list. Choosing the CT tag
 * under the inspection checkbox writes a classification row for that photo's path. Confirming then
 * finishes the classifier and saves the path list to the cache that the new-record screen reads.
 */
package com.landatro.tiantanmrb.mr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.others.ui.CameraActivity;
import com.landatro.tiantanmrb.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Photo classification (MrClassifyActivity with MrPhotoClassifyFragment) of a photo taken for a new record. */
@RunWith(RobolectricTestRunner.class)
public class PhotoClassifyTest {

    @Test
    public void aPhotoTakenForClassificationIsClassifiedAndHandedOn() {
        // Done before the camera screen is built, so its setup already finds the camera allowed.
        RecordsTestSupport.cameraAllowed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(AppConstants.KEY_ACTION_TYPE, AppConstants.ACTION_TYPE_CLASSIFY);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        RecordsTestSupport.takePhoto(camera);
        camera.findViewById(R.id.camera_ok).performClick();
        Intent classify = shadowOf(camera).getNextStartedActivity();
        assertEquals(MrClassifyActivity.class.getName(), classify.getComponent().getClassName());
        // One photo taken gives a one-element "filelist" extra; that path is the key for the
        // database query below.
        ArrayList<String> photos = classify.getStringArrayListExtra("filelist");
        assertEquals(1, photos.size());

        MrClassifyActivity classifier = Robolectric.buildActivity(MrClassifyActivity.class, classify).setup().get();
        // The label reads position/total, so a single photo shows "1/1".
        assertEquals("1/1", ((TextView) classifier.findViewById(R.id.tv_page_index)).getText().toString());
        ((CheckBox) classifier.findViewById(R.id.cb_inspect)).setChecked(true); // 检查: its classes show as tags
        TagGroup classes = (TagGroup) classifier.findViewById(R.id.tg_reclassify);
        assertTrue(Arrays.asList(classes.getTags()).contains("CT"));
        // Picks the tag's child view by its index in getTags, so the test relies on the two having
        // the same order.
        classes.getChildAt(Arrays.asList(classes.getTags()).indexOf("CT")).performClick();

        // The row is queried right after the click, with no wait, so the click has to store the
        // classification at once.
        Cursor row = new ReportClassifyHelper(classifier).queryByPath(photos.get(0));
        assertTrue(row.moveToNext());
        assertEquals("2", row.getString(row.getColumnIndex("reportType")));
        assertEquals("检查", row.getString(row.getColumnIndex("reportTypeName")));
        assertEquals("CT", row.getString(row.getColumnIndex("reportClassName")));
        // Closes the cursor the helper returned.
        row.close();

        classifier.findViewById(R.id.title_tv_right).performClick(); // 确定
        assertTrue(classifier.isFinishing());
        // The saved list has to equal the camera's file list, element for element and in order.
        assertEquals(photos, CacheUtils.loadClassifyPhotoPathList(classifier));
    }
}
