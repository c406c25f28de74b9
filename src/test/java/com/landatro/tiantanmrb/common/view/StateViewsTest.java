/*
 * Checks three custom views under Robolectric with native graphics, which lets the hexagon's
 * drawing be read back pixel by pixel. ErrorHintView is taken from a real screen layout and
 * switched through its states. HexagonView is drawn into a bitmap, and DeleteablePhotoView is
 * placed in a LinearLayout that acts as a preview list.
 */
package com.landatro.tiantanmrb.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.landatro.tiantanmrb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void errorHintViewShowsTheStateAskedForAndRetries() {
        activity.setContentView(R.layout.fragment_document_html);
        ErrorHintView hint = (ErrorHintView) activity.findViewById(R.id.error_hint);
        // An array, so the anonymous listener can change the count.
        final int[] retries = {0};
        ErrorHintView.RetryListener retry = new ErrorHintView.RetryListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        };

        hint.showLoading();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNotNull(hint.findViewById(R.id.loading_iv));
        hint.showLoadFailure(retry);
        // Each state puts in its own content, so the loading image is gone once load failure is
        // shown.
        assertEquals(null, hint.findViewById(R.id.loading_iv));
        hint.findViewById(R.id.load_retry).performClick();
        hint.showWifiFailure(retry);
        hint.findViewById(R.id.wifi_retry).performClick();
        // One retry from the load-failure button and one from the Wi-Fi button.
        assertEquals(2, retries[0]);
        hint.showEmpty();
        // The empty state replaces the Wi-Fi retry button as well.
        assertEquals(null, hint.findViewById(R.id.wifi_retry));
        hint.stopLoading();
        // stopLoading hides the whole view with GONE.
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void hexagonViewFillsTheHexagonWithASmallImage() {
        // As the message list sets it.
        View row = activity.getLayoutInflater().inflate(R.layout.item_message_display, null);
        ((HexagonView) row.findViewById(R.id.message_persion_icon)).setImageResource(R.mipmap.logo);

        // A 10x10 image of three stripes (red 0-2, green 3-6, blue 7-9) in a 200x200 view: the
        // hexagon is 200 high, so the image is enlarged 20 times and centred.
        Bitmap stripes = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                stripes.setPixel(x, y, x < 3 ? Color.RED : x < 7 ? Color.GREEN : Color.BLUE);
            }
        }
        HexagonView hexagon = new HexagonView(activity);
        FrameLayout frame = new FrameLayout(activity);
        // The fixed 200x200 size gives the 20-times scale described above.
        frame.addView(hexagon, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(frame);
        hexagon.setImageBitmap(stripes);
        // Idled so the view is measured and laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Drawn straight into a bitmap so single pixels can be read.
        hexagon.draw(new Canvas(shown));
        // Sampled at stripe columns 1, 4, 5 and 8 (view x = 20 * column + 10, row 100).
        assertEquals(Color.RED, shown.getPixel(30, 100));
        assertEquals(Color.GREEN, shown.getPixel(90, 100));
        // x 90 and x 110 map to columns (90 - 10) / 20 = 4 and (110 - 10) / 20 = 5, either side of
        // the centre, so an image shifted off-centre would fail one of these.
        assertEquals(Color.GREEN, shown.getPixel(110, 100));
        assertEquals(Color.BLUE, shown.getPixel(170, 100));
        assertEquals(Color.TRANSPARENT, shown.getPixel(10, 10)); // outside the hexagon
    }

    @Test
    public void deleteablePhotoViewShowsAPreviewWithItsDeleteButton() {
        // As the camera screen's preview list holds it: the delete button's third ancestor is the list.
        LinearLayout previewList = new LinearLayout(activity);
        DeleteablePhotoView photo = new DeleteablePhotoView(activity);
        previewList.addView(photo);
        activity.setContentView(previewList);
        // Idled so the delete button is laid out and has a width.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, photo.getScalePreview().getVisibility());
        assertSame(previewList, photo.getDeletePreview().getParent().getParent().getParent());
        // A positive width shows the button was actually laid out, not just added.
        assertEquals(true, photo.getDeletePreview().getWidth() > 0);
    }
}
