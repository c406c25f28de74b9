/*
 * Shows a swipeable set of zoomable images for one outpatient visit, with one PhotoView page per
 * PhysicalImageInfo entry. setData stores the outpatient number, a resource flag and the image
 * list. instantiateItem builds a document-stream URL from those two values and each entry's row
 * key, then loads it with Glide. A shared wait dialog is shown when a page starts loading and
 * dismissed when Glide reports success or failure, or when setData receives nothing it can load.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.mr.vo.PhysicalImageInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import cz.msebera.android.httpclient.util.TextUtils;
import uk.co.senab.photoview.PhotoView;

public class PhysicalScanAdapter extends PagerAdapter {
    private Context context;
    private String hospitalNo;//门诊号
    private String resourceFlag;//标识
    private final LayoutInflater inflater;
    private List<PhysicalImageInfo> imageInfos;//图片信息


    /**
     * Shared by every page; each page's load listener dismisses this same instance.
     */
    private final CustomDialog loadingDialog;

    public PhysicalScanAdapter(Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        loadingDialog = CustomDialog.createWaitDialog(context, "正在加载...");
    }

    public void setData(final String hospitalNo, final String resourceFlag, final List<PhysicalImageInfo> imgInfoList) {
        this.hospitalNo = hospitalNo;
        this.resourceFlag = resourceFlag;
        this.imageInfos = imgInfoList;
        // With nothing to show, no page load will start, so the dialog is dismissed here rather
        // than waiting for a Glide callback that never comes.
        if (imgInfoList == null || imgInfoList.isEmpty() || TextUtils.isEmpty(hospitalNo) || TextUtils.isEmpty(resourceFlag)) {
            CustomDialog.dismissIfActive(loadingDialog);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return imageInfos == null ? 0 : imageInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When TextUtils.isEmpty rejects hospitalNo or resourceFlag, or no list has been set, no view is added
        // and null is returned.
        if (TextUtils.isEmpty(hospitalNo) || TextUtils.isEmpty(resourceFlag) || imageInfos == null) {
            return null;
        }
        String img_rowkey = imageInfos.get(position).getIMG_ROWKEY();
        final String path = ApiUrls.getDocStreamUrl(hospitalNo, resourceFlag, img_rowkey);

        PhotoView photoView = new PhotoView(context);
        CustomDialog.showIfActive(loadingDialog);
        // 加载图片
        Glide.with(context).load(path).fitCenter().error(R.mipmap.ic_img)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        CustomDialog.dismissIfActive(loadingDialog);
                        // Returning false lets Glide continue its default handling, so the error
                        // image R.mipmap.ic_img is still set on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        CustomDialog.dismissIfActive(loadingDialog);
                        return false;
                    }

                }).into(photoView);
        container.addView(photoView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the PhotoView itself, so identity comparison is enough to match a
        // view to its page.
        return view == object;
    }
}
