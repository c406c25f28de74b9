/*
 * Tests ReportClassifyHelper on a Robolectric database. One photo path gets a classification that
 * is inserted, read back, updated and deleted, while a second row stays put, so the final count of
 * one shows that deleting removed only the matching path.
 */
package com.landatro.tiantanmrb.common.db.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportClassifyHelperTest {

    /**
     * Reads the first row as "type/class" and then closes the cursor. moveToFirst's result is not
     * checked, so callers use this only where a row is expected; the deleted case checks getCount
     * instead.
     */
    private static String classOf(Cursor cursor) {
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(ReportClassifyHelper.COLUMN_REPORT_TYPE_NAME))
                + "/" + cursor.getString(cursor.getColumnIndex(ReportClassifyHelper.COLUMN_REPORT_CLASS_NAME));
        cursor.close();
        return value;
    }

    @Test
    public void aPhotosClassificationIsInsertedQueriedUpdatedAndDeleted() {
        ReportClassifyHelper helper = new ReportClassifyHelper(RuntimeEnvironment.getApplication());
        String photo = "/sdcard/tiantanmrb/camera/IMG_1.jpg";
        assertTrue(helper.insert(photo, "1", "检验", "血液", "血液") > 0);
        // A second photo with empty names keeps exactly one row in the table after the first photo
        // is deleted.
        helper.insert("/sdcard/tiantanmrb/camera/IMG_2.jpg", "5", "病历", "", "");
        assertEquals("检验/血液", classOf(helper.queryByPath(photo)));

        helper.updateByPath(photo, "2", "检查", "CT", "CT");
        assertEquals("检查/CT", classOf(helper.queryByPath(photo)));

        helper.deleteByPath(photo);
        Cursor gone = helper.queryByPath(photo);
        assertEquals(0, gone.getCount());
        gone.close();
        Cursor all = helper.queryAll();
        assertEquals(1, all.getCount());
        all.close();
        helper.close();
    }
}
