/*
 * Describes one image load: the source uri, a cache key derived from it or from a rowkey, display
 * settings, a callback and a weakly held target ImageView. The view constructor writes the uri
 * into the view's tag, so isTagMatching can later tell whether the view still carries this
 * request's uri. Ordering between requests is handed to a LoadPolicy, which compareTo and
 * compareWith both call. Equality and hashCode combine the uri, the identity of the target view
 * and serialNum.
 */
package com.landatro.imageloader.request;

import android.widget.ImageView;

import com.landatro.imageloader.config.DisplayConfig;
import com.landatro.imageloader.core.ImageLoader;
import com.landatro.imageloader.policy.LoadPolicy;
import com.landatro.imageloader.utils.UrlUtil;
import com.landatro.imageloader.utils.ViewSizeUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ImageRequest implements Comparable {

    public DisplayConfig config;
    public ImageLoader.ImageListener listener;
    public String uri = "";
    public String cacheKey = "";
    // 请求顺序
    public int serialNum = 0;
    public boolean skipMemoryCache = false;
    public boolean skipDiskCache = false;
    /**
     * This initializer runs before every constructor body, so the ImageLoader singleton and its
     * config must already exist when any request is built; setPolicy can replace the value later
     * but ignores null.
     */
    LoadPolicy policy = ImageLoader.getInstance().getConfig().loadPolicy;
    /**
     * Weak, so a pending request does not keep the view alive; once the view is collected, the
     * getters below return null or 0.
     */
    Reference<ImageView> target;
    private String rowkey = "";

    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing with anything other than an ImageRequest throws
        // ClassCastException.
        return compareWith((ImageRequest) another);
    }


    public ImageRequest(ImageView target, String uri, DisplayConfig config,
                        ImageLoader.ImageListener listener) {
        this.target = new WeakReference<ImageView>(target);
        this.config = config;
        this.listener = listener;
        this.uri = uri;
        // Dereferences the view, so this constructor needs a non-null target.
        target.setTag(uri);
        cacheKey = UrlUtil.toCacheKey(uri);
    }

    /**
     * Leaves target and config null, so the size getters return 0 and isTagMatching returns false.
     */
    public ImageRequest(String uri,
                        ImageLoader.ImageListener listener) {
        this.listener = listener;
        this.uri = uri;
        cacheKey = UrlUtil.toCacheKey(uri);
    }

    public ImageRequest(String uri, String rowkey,
                        ImageLoader.ImageListener listener) {
        this.listener = listener;
        this.uri = uri;
        this.rowkey = rowkey;
        // The key comes from the rowkey rather than the uri, so different uris with the same
        // rowkey map to one cache key.
        cacheKey = UrlUtil.toCacheKey(this.rowkey);
    }

    public void setPolicy(LoadPolicy policy) {
        if (policy != null) {
            this.policy = policy;
        }
    }

    public boolean isTagMatching() {
        if (target != null && target.get() != null) {
            return target.get().getTag().equals(uri);
        } else {
            return false;
        }
    }

    public ImageView getTarget() {
        return target == null ? null : target.get();
    }

    /**
     * Returns 0 when there is no view or it has been collected; otherwise ViewSizeUtil picks the
     * size.
     */
    public int getTargetWidth() {
        return (target != null && target.get() != null) ? ViewSizeUtil
                .getViewWidth(target.get()) : 0;
    }

    public int getTargetHeight() {
        return (target != null && target.get() != null) ? ViewSizeUtil
                .getViewHeight(target.get()) : 0;
    }

    public int compareWith(ImageRequest another) {
        return this.policy.compare(this, another);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        result = prime * result
                + ((getTarget() != null) ? getTarget().hashCode() : 0);
        result = prime * result + serialNum;
        return result;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageRequest other = (ImageRequest) obj;
        if (uri == null) {
            if (other.uri != null)
                return false;
        } else if (!uri.equals(other.uri))
            return false;
        if (target == null) {
            if (other.target != null)
                return false;
        } else if (other.target == null || target.get() != other.target.get()) {
            return false;
        }
        if (serialNum != other.serialNum)
            return false;
        return true;
    }

    public String getRowkey() {
        return rowkey;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }
}
