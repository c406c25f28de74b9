/*
 * Keeps a memory cache and a disk folder that share one key per image. The BitmapCache methods
 * take the key from request.cacheKey, while get(String) and getDiskFile take a raw key. put writes
 * to memory only, so files reach the disk through the File that getDiskFile returns. remove clears
 * both levels.
 */
package com.landatro.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.landatro.imageloader.request.ImageRequest;

import java.io.File;

/**
 * 两级图片缓存：内存（LRU，占可用内存的1/8）和磁盘（应用缓存目录下 imageloader/<缓存键>，
 * 存放下载的原始文件）。get(key) decodes an image found only on disk whole and keeps it in memory.
 */
public class ImageCache implements BitmapCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    public ImageCache(Context context) {
        // maxMemory is in bytes, so the limit is an eighth of it in KB. For example, 256 MB gives
        // 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match the limit. A 1000x750 ARGB_8888 bitmap is
                // 3000000 bytes, which is 2929 KB. A bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
        diskDir = new File(context.getCacheDir(), "imageloader");
        diskDir.mkdirs();
    }

    public Bitmap get(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            File file = getDiskFile(key);
            if (file.exists()) {
                // decodeFile returns null for a file it cannot read; then nothing is cached and
                // null is returned.
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * From memory only: the loader decodes a file that is only on disk to its view's size.
     */
    @Override
    public Bitmap get(ImageRequest request) {
        return memoryCache.get(request.cacheKey);
    }

    @Override
    public void put(ImageRequest request, Bitmap bitmap) {
        memoryCache.put(request.cacheKey, bitmap);
    }

    @Override
    public void remove(ImageRequest request) {
        memoryCache.remove(request.cacheKey);
        // Deleting a file that does not exist returns false and throws nothing, so remove also
        // works for a memory-only entry.
        getDiskFile(request.cacheKey).delete();
    }

    /**
     * 磁盘缓存中该键的文件（可能尚不存在）
     */
    public File getDiskFile(String key) {
        return new File(diskDir, key);
    }
}
