/*
 * Starts a server through RecordsTestSupport, which also logs in user 10086 with member 20001. The
 * server is given canned responses for a study's series groups, for the DICOM info of each group
 * keyed by serialId, and for an image stream that serves a 16×16 PNG written to a temp file. One
 * test opens DcmImageShowActivity with a DocIndex and follows it as it fetches groups, then each
 * group's info, caches slices, plays them and steps through them across the border between groups.
 * The other opens DcmGroupShowActivity with the same groups and checks the result it sets when one
 * is picked.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.TestApp;
import com.landatro.tiantanmrb.mr.RecordsTestSupport;
import com.landatro.tiantanmrb.mr.ui.DcmGroupShowActivity;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The DICOM viewer that the report viewer starts (mr.dcmScan), and the group grid. */
@RunWith(RobolectricTestRunner.class)
public class DicomViewerTest {

    /**
     * Two groups: S1 with two slices (i1, i2) and S2 with one (i3), and the per-group info in
     * setUp matches these counts.
     */
    private static final String GROUPS = "[{\"serialId\":\"S1\",\"thumbnailRowkey\":\"t1\",\"count\":2,\"orderNo\":1},"
            + "{\"serialId\":\"S2\",\"thumbnailRowkey\":\"t2\",\"count\":1,\"orderNo\":2}]";
    private ApiServer server;
    /**
     * The study's imageAccNo ACC9 is what the groups request must send.
     */
    private final DocIndex study = JSON.parseObject("{\"docId\":\"D3\",\"hospitalNo\":\"400686320\",\"imageAccNo\":\"ACC9\",\"reportType\":\"2\"}", DocIndex.class);

    @Before
    public void setUp() throws Exception {
        server = RecordsTestSupport.startServer();
        // The image route does not vary by image, so this one file answers for every slice.
        File slice = File.createTempFile("slice", ".png");
        try (FileOutputStream out = new FileOutputStream(slice)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.putData("/app/dcm/getSerialIdGroup", GROUPS);
        // The serialId is part of the key, so each group's info request gets its own response.
        server.putData("/app/dcm/getSerialIdDcmInfo?serialId=S1", "[{\"dcmFileName\":\"f1\",\"tags\":{\"patientsName\":\"ZHANG WEI\"},"
                + "\"dcmImgs\":[{\"imgRowkey\":\"i1\",\"orderNo\":1},{\"imgRowkey\":\"i2\",\"orderNo\":2}]}]");
        server.putData("/app/dcm/getSerialIdDcmInfo?serialId=S2", "[{\"dcmFileName\":\"f2\",\"dcmImgs\":[{\"imgRowkey\":\"i3\",\"orderNo\":1}]}]");
        server.put("/app/dcm/image/stream", "{\"file\":\"" + slice.getAbsolutePath() + "\",\"contentType\":\"image/png\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTheGroupsAndImagesOfAStudyAndPagesThroughSlices() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DcmImageShowActivity.class).putExtra("docIndex", study);
        ActivityController<DcmImageShowActivity> controller = Robolectric.buildActivity(DcmImageShowActivity.class, intent).setup();
        DcmImageShowActivity viewer = controller.get();
        TextView title = (TextView) viewer.findViewById(R.id.title_txt);
        TextView position = (TextView) viewer.findViewById(R.id.img_pos);
        DicomShowSurfaceView slices = (DicomShowSurfaceView) viewer.findViewById(R.id.dicom_img_show);
        // The slices of the first group are downloaded to the cache and play.
        TestApp.waitFor(() -> slices.getCurrentPlayStatus() == DicomShowSurfaceView.PLAY_STATUS_PLAYING);
        // The title shows the current group's position out of the two groups.
        assertEquals("影像报告（1/2）", title.getText().toString());
        assertEquals("ACC9", server.lastRequest("/app/dcm/getSerialIdGroup").getParam("imageAccNo"));
        assertEquals("S1", server.lastRequest("/app/dcm/getSerialIdDcmInfo").getParam("serialId"));
        // Slices are cached under their imgRowkey with a .jpg name, even though the body served is
        // a PNG.
        assertTrue(new File(viewer.getCacheDir(), "i1.jpg").exists());

        // Pausing stops playback, but the play loop still finishes its sleep, hence the 500 ms
        // wait before stepping by hand.
        viewer.findViewById(R.id.play_set).performClick(); // pause
        long until = System.currentTimeMillis() + 500;
        TestApp.waitFor(() -> System.currentTimeMillis() > until); // the play loop ends after its sleep
        // Playback may have left the view on slice 1 or 2; two presses always reach the first
        // slice, and the last press shows the first-slice toast.
        viewer.findViewById(R.id.previous).performClick();
        viewer.findViewById(R.id.previous).performClick();
        assertEquals("当前已是第一张", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.next).performClick();
        // One press forward from the first slice of S1 reaches its second and last slice.
        TestApp.waitFor(() -> "2/2".equals(position.getText().toString()));
        // Past the last slice of a group comes the next group.
        viewer.findViewById(R.id.next).performClick();
        // Stepping past the last slice of S1 loads the next group, so the title moves to 2/2 and
        // S2's info is requested.
        TestApp.waitFor(() -> "影像报告（2/2）".equals(title.getText().toString()));
        assertEquals("S2", server.lastRequest("/app/dcm/getSerialIdDcmInfo").getParam("serialId"));
        viewer.findViewById(R.id.next).performClick();
        // S2 holds one slice, so the next press has nowhere to go.
        assertEquals("当前已是最后一张", ShadowToast.getTextOfLatestToast());
        // Playback is switched off on the view itself before the viewer is left.
        slices.setPlaying(false);

        // Leaving the viewer.
        viewer.findViewById(R.id.title_btn_left).performClick();
        assertTrue(viewer.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void groupGridReturnsTheChosenGroup() {
        // The grid is given both groups and the index of the current one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DcmGroupShowActivity.class)
                .putExtra("dcmGroupList", new ArrayList<>(JSON.parseArray(GROUPS, DcmGroupInfo.class)))
                .putExtra("groupIndex", 0)
                .putExtra("docIndex", study);
        DcmGroupShowActivity grid = Robolectric.buildActivity(DcmGroupShowActivity.class, intent).setup().get();
        GridView groups = (GridView) grid.findViewById(R.id.dcm_group_grid);
        assertEquals(2, groups.getAdapter().getCount());
        // Picking position 1 must set RESULT_OK with groupIndex 1 and the S2 group as its extras.
        groups.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(1, shadowOf(grid).getResultIntent().getIntExtra("groupIndex", -1));
        assertEquals("S2", ((DcmGroupInfo) shadowOf(grid).getResultIntent().getSerializableExtra("dcmGroup")).getSerialId());
    }
}
