/*
 * Robolectric test of ImageLoader against a local ApiServer. The server serves a generated 12x8
 * PNG at the DCM image path, and the app's stored base URL points at it. The test loads the same
 * URL three times: a network fetch, a memory hit, and a disk hit after the memory cache is
 * replaced. The listener collects each loaded bitmap, and awaitLoaded drives the main looper until
 * enough have arrived. The server request count is checked after each load.
 */
package com.landatro.imageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatro.imageloader.cache.ImageCache;
import com.landatro.imageloader.config.DisplayConfig;
import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.request.ImageRequest;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * The server starts as the field initializes. JUnit makes a new instance for each test, so
     * each test gets its own server.
     */
    private final ApiServer server = new ApiServer().start();
    private final List<Bitmap> loaded = new ArrayList<>();

    /**
     * Only onImageLoaded records anything, so a failed load shows up as a count mismatch in
     * awaitLoaded.
     */
    private final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
        @Override
        public void onBitmapLoaded(String rowkey, Bitmap bitmap) {
        }

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, String localPath) {
            loaded.add(bitmap);
        }

        @Override
        public void onLoadFailed(String rowkey) {
        }
    };

    @After
    public void tearDown() {
        // Shuts down the singleton loader, so its threads and state don't carry into the next
        // test.
        ImageLoader.getInstance().shutdown();
        server.stop();
    }

    /**
     * Tries up to 500 times at 10 ms each, about 5 seconds, then asserts the exact count, so an
     * extra load fails as well as a missing one.
     */
    private void awaitLoaded(int count) throws InterruptedException {
        for (int i = 0; i < 500 && loaded.size() < count; i++) {
            Thread.sleep(10);
            // Idling the main looper delivers results that the loader posts to the main thread.
            // Without it, the listener would never run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, loaded.size());
    }

    @Test
    public void anImageUrlLoadsIntoItsViewAndIsThenServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "served.png");
        // A blank 12x8 RGB image gives a known width to check what the decoder returns.
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Registers a JSON description of the PNG file's path and content type for the DCM image
        // path.
        server.put(ApiUrls.DCM_IMAGE_STREAM_PATH,
                "{\"file\":\"" + png.getAbsolutePath() + "\",\"contentType\":\"image/png\"}");
        // commit() writes synchronously, so the server's base URL is stored before the image URL
        // is built and requested.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ServerConfig.SERVER_BASE_URL_KEY, server.getUrl()).commit();
        // The row key given here is the value later checked as the docrowkey request parameter.
        String url = ApiUrls.getDcmImageUrl("rk-7001", "400686320");

        // Two worker threads and a fresh ImageCache. The same config object is kept, so the cache
        // can be swapped later in the test.
        ImageLoaderConfig config = new ImageLoaderConfig();
        config.setCache(new ImageCache(context));
        config.setThreadCount(2);
        ImageLoader loader = ImageLoader.getInstance();
        loader.init(config);
        loader.start();

        ImageView first = new ImageView(context);
        loader.addRequest(new ImageRequest(first, url, new DisplayConfig(), listener));
        // First load: the bitmap is fetched from the server at its full 12-pixel width and set on
        // the view as a BitmapDrawable.
        awaitLoaded(1);
        assertEquals(12, loaded.get(0).getWidth());
        assertSame(loaded.get(0), ((BitmapDrawable) first.getDrawable()).getBitmap());
        // Exactly one request reached the image path, carrying the row key.
        assertEquals(1, server.getRequests(ApiUrls.DCM_IMAGE_STREAM_PATH).size());
        assertEquals("rk-7001", server.lastRequest(ApiUrls.DCM_IMAGE_STREAM_PATH).getParam("docrowkey"));

        ImageView second = new ImageView(context);
        loader.addRequest(new ImageRequest(second, url, new DisplayConfig(), listener));
        awaitLoaded(2);
        // assertSame proves the second load returned the same Bitmap object from memory, not a new
        // decode.
        assertSame(loaded.get(0), loaded.get(1));
        assertNotNull(second.getDrawable());
        // The request count stays at 1, so the second load did not hit the network.
        assertEquals(1, server.getRequests(ApiUrls.DCM_IMAGE_STREAM_PATH).size());

        // Out of memory but still on disk, the image is decoded again at its view's size.
        config.setCache(new ImageCache(context));
        ImageView small = new ImageView(context);
        // A 3x2 layout makes the loader decode the stored file down to the view's size.
        small.setLayoutParams(new ViewGroup.LayoutParams(3, 2));
        loader.addRequest(new ImageRequest(small, url, new DisplayConfig(), listener));
        awaitLoaded(3);
        // The 12x8 source comes back 3 pixels wide, still with a single server request, so it was
        // read from disk.
        assertEquals(3, loaded.get(2).getWidth());
        assertEquals(1, server.getRequests(ApiUrls.DCM_IMAGE_STREAM_PATH).size());
    }
}
