/*
 * Requests arrive through addRequest, or through requestImage for a remembered rowkey, and wait in
 * requestQueue. The threads made by start take them from there. Each thread runs load, which holds
 * a per-file lock while it checks memory, reuses or downloads the disk file, decodes it and caches
 * it. It then posts deliver to the main looper. init must come before getCache, start and any
 * load, because all of them dereference config.
 */
package com.landatro.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.landatro.imageloader.cache.BitmapCache;
import com.landatro.imageloader.cache.ImageCache;
import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载器（单例）：请求进入优先队列，按配置的 LoadPolicy 排序，由 threadCount 个线程取出，
 * 先查缓存，没有则下载到磁盘缓存并解码后放入缓存。结果在主线程交出：有目标ImageView且其tag
 * 仍是该请求的uri时显示到它上面，并通知请求的 ImageListener。
 * init must be called before any ImageRequest is made, and start before requests are loaded.
 */
public final class ImageLoader {

    /**
     * 已加载、尚未被取走显示的图片数：每加载一张加一，显示方从缓存取到一张时减一
     */
    public static final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * 请求序号，DefaultLoadPolicy 按它的先后加载
     */
    public final AtomicInteger serialCounter = new AtomicInteger(0);

    /**
     * getInstance is synchronized, so concurrent first calls still create one object.
     */
    private static ImageLoader instance;

    private ImageLoaderConfig config;
    /**
     * The queue is unbounded: add never blocks, and take blocks a dispatcher until a request
     * arrives.
     */
    private final PriorityBlockingQueue<ImageRequest> requestQueue = new PriorityBlockingQueue<ImageRequest>();
    /**
     * The last request added for each rowkey, so that requestImage can queue it again.
     */
    private final Map<String, ImageRequest> rowkeyRequests = new ConcurrentHashMap<String, ImageRequest>();
    /**
     * One lock per disk cache file, so that a file is downloaded and decoded by one thread at a time.
     */
    private final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();
    /**
     * This handler is tied to the main looper, so deliver runs on the thread that may touch an
     * ImageView.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before start and after stop; only the synchronized start and stop change it.
     */
    private Thread[] dispatchers;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(ImageLoaderConfig config) {
        this.config = config;
    }

    public ImageLoaderConfig getConfig() {
        return config;
    }

    public BitmapCache getCache() {
        return config.cache;
    }

    /**
     * 启动加载线程（已启动的先停止）
     */
    public synchronized void start() {
        stop();
        // A threadCount of 0 creates no threads, and queued requests then wait until a later
        // start.
        dispatchers = new Thread[config.threadCount];
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new RequestDispatcher();
            dispatchers[i].start();
        }
    }

    /**
     * 停止加载线程，队列中的请求保留
     */
    public synchronized void stop() {
        if (dispatchers != null) {
            for (Thread dispatcher : dispatchers) {
                // A dispatcher blocked in take leaves at once. One busy in load finishes that
                // request first and then exits.
                dispatcher.interrupt();
            }
            dispatchers = null;
        }
    }

    /**
     * 停止加载并清空队列
     */
    public void shutdown() {
        stop();
        cancelAll();
    }

    /**
     * 同 shutdown，并忘掉为 requestImage 记下的请求
     */
    public void destroy() {
        shutdown();
        rowkeyRequests.clear();
    }

    /**
     * 清空尚未开始加载的请求
     */
    public void cancelAll() {
        requestQueue.clear();
    }

    public void addRequest(ImageRequest request) {
        // Only a non-empty rowkey is remembered, and a newer request with the same rowkey replaces
        // the older one.
        if (!TextUtils.isEmpty(request.getRowkey())) {
            rowkeyRequests.put(request.getRowkey(), request);
        }
        ImageView target = request.getTarget();
        // The placeholder is set on the calling thread, so with a target this must run on the main
        // thread.
        if (target != null && request.config != null && request.config.loadingResId != 0) {
            target.setImageResource(request.config.loadingResId);
        }
        requestQueue.add(request);
    }

    /**
     * 重新加载该rowkey的图片：把之前为它添加的请求再次放入队列
     */
    public void requestImage(String rowkey) {
        // An unknown rowkey does nothing. Otherwise the same request object is queued again and
        // may sit in the queue twice.
        ImageRequest request = rowkeyRequests.get(rowkey);
        if (request != null) {
            requestQueue.add(request);
        }
    }

    private class RequestDispatcher extends Thread {
        @Override
        public void run() {
            // take throws InterruptedException once the thread is interrupted, which ends the
            // loop.
            try {
                while (!isInterrupted()) {
                    load(requestQueue.take());
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }
    }

    private void load(final ImageRequest request) {
        ImageCache cache = config.cache;
        final File file = cache.getDiskFile(request.cacheKey);
        Bitmap bitmap;
        // The lock is per path. A second request for the same cacheKey waits, then finds the
        // bitmap in memory instead of downloading again.
        synchronized (lockFor(file.getPath())) {
            bitmap = cache.get(request);
            if (bitmap == null) {
                // An existing file skips the network. A failed download removes the file and
                // leaves bitmap null.
                if (file.exists() || download(request.uri, file)) {
                    bitmap = decode(file, request.getTargetWidth(), request.getTargetHeight());
                }
                // A failed decode caches nothing, so the next request retries from the file.
                if (bitmap != null) {
                    cache.put(request, bitmap);
                }
            }
        }
        if (bitmap != null) {
            pendingCount.incrementAndGet();
        }
        // The anonymous Runnable can only capture a final local, and bitmap is assigned more than
        // once.
        final Bitmap result = bitmap;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(request, result, file.getPath());
            }
        });
    }

    private Object lockFor(String path) {
        Object lock = new Object();
        // putIfAbsent is atomic, so racing threads both get the first lock stored and synchronize
        // on the same object.
        Object existing = fileLocks.putIfAbsent(path, lock);
        return existing != null ? existing : lock;
    }

    private void deliver(ImageRequest request, Bitmap bitmap, String localPath) {
        ImageView target = request.getTarget();
        // When isTagMatching is false the view is left alone, but the listener below is still
        // called.
        if (target != null && request.isTagMatching()) {
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            } else if (request.config != null && request.config.failedResId != 0) {
                target.setImageResource(request.config.failedResId);
            }
        }
        if (request.listener == null) {
            return;
        }
        // A failure passes the rowkey. A success with a target passes the view and the file path;
        // a success without one passes the rowkey.
        if (bitmap == null) {
            request.listener.onLoadFailed(request.getRowkey());
        } else if (target != null) {
            request.listener.onImageLoaded(target, bitmap, localPath);
        } else {
            request.listener.onBitmapLoaded(request.getRowkey(), bitmap);
        }
    }

    /**
     * Downloads uri into file; a failed download leaves no file behind.
     */
    private boolean download(String uri, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // done is set only after the whole body is copied, so an IOException partway
                // through leaves done false.
                done = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Deleting here keeps load's file.exists() check from ever accepting a partial download.
        if (!done) {
            file.delete();
        }
        return done;
    }

    /**
     * Decodes file, scaled down by a power of two while it stays at least width x height; a
     * width or height of 0 decodes it whole.
     */
    private Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            // This pass fills only outWidth and outHeight. For an unreadable file they are -1, and
            // the loop keeps sampleSize at 1.
            BitmapFactory.decodeFile(file.getPath(), options);
            int sampleSize = 1;
            // For example, a 4000x3000 file with a 1000x700 target: 2000x1500 and 1000x750 still
            // reach the target, but 500x375 does not. So sampleSize is 4 and the result is
            // 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
        }
        // Returns null when decoding fails, which load treats as a failed request.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public interface ImageListener {
        void onBitmapLoaded(String rowkey, Bitmap bitmap);

        void onImageLoaded(ImageView imageView, Bitmap bitmap, String localPath);

        void onLoadFailed(String rowkey);
    }
}
