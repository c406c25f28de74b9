/*
 * Looks up bitmaps for a list of DcmImg entries by position in an ImageLoader memory cache, keyed
 * from each image's row key, and asks the loader to fetch any entry it doesn't find. Callers poll
 * getBitmap until it returns a bitmap, then draw it themselves. release stops the loader, recycles
 * and evicts the bitmaps of the tracked requests, destroys the loader and marks the helper as
 * released.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import android.content.Context;
import android.graphics.Bitmap;

import com.landatro.imageloader.cache.BitmapCache;
import com.landatro.imageloader.core.ImageLoader;
import com.landatro.imageloader.request.ImageRequest;
import com.landatro.imageloader.utils.UrlUtil;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DicomView工具类
 *
 */
public class DcmBitMapHelper {
    private static String TAG = "DcmBitMapHelper";
    private Context context;
    private DicomShowSurfaceView dicomView;

    /**
     * Requests whose cached bitmaps release() recycles and removes from the loader cache; it
     * starts empty.
     */
    private List<ImageRequest> pendingRequests;
    private boolean released = false;
    private BitmapLoadListener listener;

    private Map<String, Integer> uriPositions = new HashMap<String, Integer>();

    private List<DcmImg> images;

    private boolean callbackEnabled = true;

    public DcmBitMapHelper(Context context, BitmapLoadListener bitmapLoadListener, DicomShowSurfaceView dicomShowSurfaceView) {
        super();
        this.context = context;
        this.listener = bitmapLoadListener;
        this.dicomView = dicomShowSurfaceView;

        this.pendingRequests = new ArrayList<ImageRequest>();

    }

    private ImageLoader imageLoader;
    private int countN;
    private int loadCount;
    private int indexP;

    private List<DcmImg> listO;
    private boolean flagM;
    private DocIndex docIndex;

    //通过当前图片的位置，获取图片。
    public Bitmap getBitmap(int currentPos) {
        //如果不存在，暂且返回null，重新加载。
        Bitmap resBitmap = null;
        // With no list or an out-of-range position this returns null without loading. On a cache
        // miss a load starts and null is returned, so the caller must ask again later. A hit
        // decrements the shared ImageLoader.pendingCount.
        if (this.images != null && currentPos < this.images.size()) {
            // The key is UrlUtil.toCacheKey of the row key, while a miss passes the raw row key to
            // requestImage.
            resBitmap = imageLoader.getConfig().cache.get(UrlUtil.toCacheKey(this.images.get(currentPos).getImgRowkey()));
            if (resBitmap == null) {
                Logger.d("====currentPos: " + currentPos + ",==========bitmap null", new Object[0]);
                //重新加载。
                DcmImg dcmImg = this.images.get(currentPos);
                imageLoader.requestImage(dcmImg.getImgRowkey());
            } else {
                ImageLoader.pendingCount.addAndGet(-1);
            }
        }
        return resBitmap;
    }

    public void setCallbackEnabled(boolean callback) {
        this.callbackEnabled = callback;
    }

    public List<DcmImg> getImages() {

        return images;
    }

    public DocIndex getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(DocIndex docIndex) {
        this.docIndex = docIndex;
    }

    public interface BitmapLoadListener {
        public void onBitmapLoaded(Bitmap bitmap);

    }

    /**
     * Stops the loader before touching the cache so no load finishes during eviction; any bitmap
     * recycled here must not be drawn again.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.stop();
            BitmapCache cache = imageLoader.getCache();
            for (ImageRequest req : pendingRequests) {
                Bitmap bmp = cache.get(req);
                if (bmp != null) {
                    bmp.recycle();
                }
                // The entry is removed even when no bitmap was cached for it, so the cache holds
                // no recycled bitmaps afterwards.
                cache.remove(req);
            }

            imageLoader.destroy();
        }
        // Set even when no loader exists, so a second call only repeats the gc hint.
        this.released = true;
        System.gc();
    }

}
