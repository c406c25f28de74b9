package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.Advertisement;
import com.zhuxing.frame.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 轮播广告Adapter
 */
public class LoopPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Advertisement> advertisements;

    /**
     * 广告点击接口
     */
    private AdClickListener clickListener;

    private final LayoutInflater inflater;

    /**
     * adList may be null; getCount then reports 0 pages.
     */
    public LoopPagerAdapter(Context context, List<Advertisement> adList) {
        this.context = context;
        this.advertisements = adList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 为Adapter设置广告数据
     *
     * @param adList
     */
    public void setAdvertisements(List<Advertisement> adList) {
        // Keeps a reference to the caller's list, not a copy. getItemPosition reports
        // POSITION_NONE, so pages already created are rebuilt from the new list.
        this.advertisements = adList;
        notifyDataSetChanged();
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return advertisements == null ? 0 : advertisements.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (advertisements != null && advertisements.size() > 0) {
            Advertisement advertisement = advertisements.get(position);
            view = new ImageView(context);
            // Both URLs are read when the page is created and captured by the click listener.
            // Later edits to the Advertisement object do not reach an existing page.
            final String picUrl = advertisement.getPicUrl();
            final String targetUrl = advertisement.getTargetUrl();
            ImageView iv = ((ImageView) view);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            /**
             * 如果没有图片数据，则加载本地资源
             */
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoaderUtils.displayImage(context, picUrl, R.mipmap.ad_replace, iv);
            } else {
                ImageLoaderUtils.loadResource(context, advertisement.getPicRes(), iv);
            }
            /**
             * 设置广告点击事件
             */
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time. One set after pages exist still
                    // receives their clicks, and clicks before any is set are ignored.
                    if (clickListener != null)
                        clickListener.onAdClick(targetUrl);
                }
            });
            /**
             * 添加到容器中
             */
            container.addView(view);
        }
        // Null when there are no ads, matching a count of 0.
        return view;
    }


    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(View, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 轮播点击监听
     *
     * @param onLoopClickListener
     */
    public void setOnLoopClickListener(AdClickListener onLoopClickListener) {
        this.clickListener = onLoopClickListener;
    }

    /**
     * 轮播点击接口
     */
    public interface AdClickListener {
        void onAdClick(String url);
    }
}
