/*
 * Loads the bitmaps of one image series for DicomShowSurfaceView and passes back only the one
 * matching the view's current position. loadImages cancels earlier work, resets the loader
 * counters, starts the loader and queues one request per image, recording each rowkey's index.
 * getBitmap reads the loader cache for a position and, on a miss, requests that rowkey. When
 * loadListener later gets a bitmap it forwards it through BitmapLoadCallback only if the rowkey is
 * known, the helper is not released, callbacks are enabled and the index equals the view's current
 * position. setDocIndex must run before loadImages, which reads the hospital number for every URL.
 */
package com.landatro.tiantanmrb.mr.dicom;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.landatro.imageloader.cache.ImageCache;
import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.core.ImageLoader;
import com.landatro.imageloader.policy.DefaultLoadPolicy;
import com.landatro.imageloader.request.ImageRequest;
import com.landatro.imageloader.utils.UrlUtil;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.device.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcmBitmapHelper {

    private static String TAG = "DcmBitMapHelper";
    private Context context;
    private ImageLoader imageLoader;
    private BitmapLoadCallback callback;
    private DicomShowSurfaceView surfaceView;
    private DocIndex docIndex;

    /**
     * Rowkey to index in dcmImages. It is rebuilt by each loadImages call, and if two images share
     * a rowkey the later index wins.
     */
    private Map<String, Integer> rowkeyToPos = new HashMap<String, Integer>();
    private List<DcmImg> dcmImages;
    private int lastIndex;

    /**
     * Toggled by the view's showBitmap: false after a cache hit so a late delivery cannot replace
     * the drawn image, true after a miss so the pending delivery gets through.
     */
    private boolean callbackEnabled = true;
    private boolean released = false;

    private ImageLoader.ImageListener loadListener = new ImageLoader.ImageListener() {
        @Override
        public void onBitmapLoaded(String imageRowkey, Bitmap bitmap) {
            if (rowkeyToPos.containsKey(imageRowkey) && !released && callbackEnabled) {
                int pos = rowkeyToPos.get(imageRowkey);
                // A bitmap for a position the view has already left is dropped: with the view at
                // 9, a delivery for index 7 is ignored.
                if (pos == surfaceView.getCurrentPos()) {
                    callback.onBitmapReady(bitmap);
                }
            }
        }

        @Override
        public void onImageLoaded(ImageView headIcon, Bitmap bitmap, String localPath) {

        }


        @Override
        public void onLoadFailed(String rowkey) {

        }


    };

    public interface BitmapLoadCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public DcmBitmapHelper(Context context, BitmapLoadCallback bitmapLoadListener, DicomShowSurfaceView dicomShowSurfaceView) {
        this.context = context;
        callback = bitmapLoadListener;
        surfaceView = dicomShowSurfaceView;

        ImageLoaderConfig config = new ImageLoaderConfig();
        config.setCache(new ImageCache(context));
        config.setLoadPolicy(new DefaultLoadPolicy());
        config.setThreadCount(DeviceInfo.getCpuCount());
        config.setThreadCount(5);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public Bitmap getBitmap(int currentPos) {
        Bitmap resBitmap = null;
        if (null != dcmImages && currentPos < dcmImages.size()) {
            // The cache is keyed by UrlUtil.toCacheKey of the image rowkey, not by the request
            // URL.
            resBitmap = imageLoader.getConfig().cache.get(UrlUtil.toCacheKey(dcmImages.get(currentPos).getImgRowkey()));
            if (null == resBitmap) {
                Logger.d("====currentPos: "+currentPos+",==========bitmap null");
                DcmImg dcmImg = dcmImages.get(currentPos);

                // On a miss null is returned now, and the image reaches the view later through
                // loadListener and onBitmapReady.
                imageLoader.requestImage(dcmImg.getImgRowkey());
            } else {
                ImageLoader.pendingCount.addAndGet(-1);
            }

        }
        return resBitmap;
    }

    public void setCallbackEnabled(boolean callback) {
        callbackEnabled = callback;
    }

    public List<DcmImg> getDcmImages() {
        return dcmImages;
    }

    public void loadImages(List<DcmImg> dcmImages) {
        // A null or empty list is ignored, leaving the previous images, map and queued requests in
        // place.
        if (null == dcmImages || dcmImages.size() <= 0) return;
        this.dcmImages = dcmImages;
        // Cancelling and clearing the map before queueing keeps results for the old series from
        // being matched to positions in the new one.
        imageLoader.cancelAll();
        imageLoader.serialCounter.set(0);
        imageLoader.pendingCount.set(0);
        rowkeyToPos.clear();

        imageLoader.start();

        for (int index = 0; index < dcmImages.size(); index++) {
            DcmImg dimg = dcmImages.get(index);
            String uri = ApiUrls.getDcmImageUrlByImg(dimg, docIndex.getHospitalNo());
            ImageRequest bitmapRequest = new ImageRequest(uri, dimg.getImgRowkey(), loadListener);
            // With the counter reset to 0 above, requests are numbered 0, 1, 2... in list order.
            bitmapRequest.setSerialNum(imageLoader.serialCounter.getAndAdd(1));

            imageLoader.addRequest(bitmapRequest);
            rowkeyToPos.put(dimg.getImgRowkey(), index);
        }
    }

    public DocIndex getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(DocIndex docIndex) {
        this.docIndex = docIndex;
    }

    public void release() {
        if (null != imageLoader) {
            imageLoader.shutdown();
        }
        // Set after shutdown so any delivery arriving afterwards fails the released check in
        // loadListener.
        released = true;
    }
}
