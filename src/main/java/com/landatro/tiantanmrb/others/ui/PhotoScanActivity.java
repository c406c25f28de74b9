/*
 * Pages through local image files full screen. When opened with isdel true, it also lets the user
 * drop the current image after confirming. The images list from the intent is both the pager's
 * data and the result: deleteCurrent edits it in place, and onBackPressed always returns it under
 * M_LIST with RESULT_OK, whether or not anything was removed. The title shows the position as
 * current/total and is refreshed on each page change and after each deletion.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 照片浏览页面：左右翻看照片，可删除其中一张（"isdel"）。
 * 附加值 "images"（照片路径）、"position"（起始页）；返回时以 "M_LIST" 带回剩下的照片。
 */
public class PhotoScanActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private ViewPager viewPager;
    private ArrayList<String> images;
    private PhotoPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_scan;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (ViewPager) findViewById(R.id.vp_photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must not be null, because getCount, updateTitle and deleteCurrent all read it
        // without a check.
        images = getIntent().getStringArrayListExtra("images");
        int position = getIntent().getIntExtra("position", 0);
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnLeftOnclickListener(this);
        // The delete text appears only when the caller asks for it; otherwise the right text gets
        // no listener.
        if (getIntent().getBooleanExtra("isdel", false)) {
            titleBar.setRightText("删除");
            titleBar.setTextRightOnclickListener(this);
        }
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Called after the adapter is set; ViewPager clamps a position past the end to the last
        // page.
        viewPager.setCurrentItem(position);
        // Set directly as well, because when the start page is 0 no page change fires and
        // onPageSelected would never update the title.
        updateTitle();
    }

    //标题显示 当前页/总数
    private void updateTitle() {
        // Converts the 0-based page to 1-based; for example, index 2 of 5 images shows "3/5".
        titleBar.setTitleText((viewPager.getCurrentItem() + 1) + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // The back button goes through onBackPressed so the result list is always set
                // before closing.
                onBackPressed();
                break;
            case R.id.title_tv_right:
                new AlertDialog.Builder(this).setMessage(R.string.tip_mr_delete_single_photo)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrent();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 从列表中去掉当前照片（不删除文件）；删完最后一张即返回
     */
    private void deleteCurrent() {
        // Removes by the pager's index. For example, with 3 images and index 2 showing, the list
        // drops to 2 and the pager moves to the new last page.
        images.remove(viewPager.getCurrentItem());
        // Removing the last image returns at once with an empty M_LIST.
        if (images.isEmpty()) {
            onBackPressed();
            return;
        }
        // Pages already built are dropped and recreated from the updated list, so each page
        // matches its new index.
        pagerAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The same list object that came in, with any deletions applied.
        data.putStringArrayListExtra("M_LIST", images);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(PhotoScanActivity.this);
            // Each page is a new PhotoView loaded by Glide from a path treated as a local file,
            // scaled with fitCenter.
            Glide.with(PhotoScanActivity.this).load(new File(images.get(position))).fitCenter().into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the PhotoView returned by instantiateItem, which isViewFromObject
            // matches by identity.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后重建所有页
            return POSITION_NONE;
        }
    }
}
