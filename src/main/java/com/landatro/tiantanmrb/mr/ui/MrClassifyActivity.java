/*
 * Shows the image paths passed in the filelist extra one per page in a ViewPager, each page a
 * classify fragment given its path and a page label, and makes sure each path has a row in the
 * classification database. The title bar's right text stores the path list and closes; the left
 * text asks for confirmation, blanks the classification fields of every path's row and closes.
 * filePaths is filled in showPhotoPages and read by the page builder, the row check and both click
 * paths.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.adapter.MrClassifyAdapter;
import com.landatro.tiantanmrb.util.CacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分类管理器
 */
public class MrClassifyActivity extends BaseActivity implements View.OnClickListener {

    //标题视图
    private TitleBarView titleBar;
    //左侧文字
    private TextView leftText;
    //右侧文字
    private TextView rightText;
    //切换滑动界面
    private ViewPager viewPager;

    //当前页图片的文件路径集合
    private ArrayList<String> filePaths;
    //图片分类视图列表
    private ArrayList<Fragment> fragments;
    //报告来源
    private String sourceType;

    /**
     * Created lazily in ensureClassifyRows and closed at the end of it.
     */
    private ReportClassifyHelper dbHelper;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mr_classify;
    }

    @Override
    public void initViews2() {
        // leftText and rightText come from the title bar here and get their listeners in
        // bindClickListeners.
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        leftText = titleBar.getLeftText();
        rightText = titleBar.getRightText();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showPhotoPages uses titleBar and viewPager, so initViews2 must have bound them by this point.
        super.onCreate(savedInstanceState);
        showPhotoPages();
        bindClickListeners();
    }

    /**
     * 视图刷新
     */
    private void showPhotoPages() {
        // The "filelist" extra is expected here. ensureClassifyRows iterates this list.
        filePaths = getIntent().getStringArrayListExtra("filelist");
        sourceType = getIntent().getStringExtra(AppConstants.KEY_ACTION_TYPE);
        titleBar.setTitleText("上传图片");
        titleBar.setLeftText("取消");
        titleBar.setRightText("确定");
        //照片浏览器
        createPhotoFragments();
        // Gets the fragment list built by createPhotoFragments just above.
        MrClassifyAdapter mrClassifyAdapter = new MrClassifyAdapter(getSupportFragmentManager());
        mrClassifyAdapter.setFragments(fragments);
        viewPager.setAdapter(mrClassifyAdapter);
        ensureClassifyRows();
    }


    /**
     * For each path, a query with no rows leads to a blank row being inserted. When rows exist,
     * the first one is taken by the moveToNext check, so the loop looks only at the rows after it
     * and inserts a blank row for each whose path is non-empty and different. For example one
     * matching row causes no insert, and two rows where the second has another path cause one
     * insert.
     */
    private void ensureClassifyRows() {
        //判断当前扫描件数据是否已存入到数据库，如没有则插入到数据库中
        if (dbHelper == null) {
            dbHelper = new ReportClassifyHelper(this);
        }
        for (String filePath : filePaths) {
            Cursor cursor = dbHelper.queryByPath(filePath);
            // A null cursor skips that path without inserting.
            if (cursor != null) {
                if (!cursor.moveToNext()) {
                    //无则插入到数据库中
                    dbHelper.insert(filePath, "", "", "", "");
                } else {
                    while (cursor.moveToNext()) {
                        String cursorPath = cursor.getString(cursor.getColumnIndex("path"));
                        if (!TextUtils.isEmpty(cursorPath) && !cursorPath.equals(filePath)) {
                            dbHelper.insert(filePath, "", "", "", "");
                        }
                    }
                }
                cursor.close();
            }
        }
        dbHelper.close();
    }

    /**
     * 左右点击事件绑定
     */
    private void bindClickListeners() {
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left: {
                //取消
                new AlertDialog.Builder(this).setMessage(R.string.tip_quit_upload_photo)
                        .setNegativeButton(R.string.dialog_navigative_txt, null).setPositiveButton(R.string.dialog_positive_txt,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A new helper is used because the field one was closed in
                                // ensureClassifyRows. Cancelling blanks the classification fields of
                                // every file and then leaves.
                                ReportClassifyHelper dbHelper = new ReportClassifyHelper(
                                        MrClassifyActivity.this);
                                for (String filePath : filePaths) {
                                    dbHelper.updateByPath(filePath, "", "", "", "");
                                }
                                dbHelper.close();
                                finish();
                            }
                        }).show();
            }
            break;
            case R.id.title_tv_right: {
                //确定
                CacheUtils.saveClassifyPhotoPathList(MrClassifyActivity.this,
                        filePaths);
                finish();
            }
            break;
            default:
                break;
        }
    }

    private void createPhotoFragments() {
        // With no paths nothing is built and any earlier fragment list is left as it is.
        if (filePaths == null || filePaths.size() <= 0) return;

        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        } else {
            // A repeated call reuses the list, clearing the old pages first.
            fragments.clear();
        }

        for (int i = 0; i < filePaths.size(); i++) {
            String path = filePaths.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("photoPath", path);
            //图片索引标记
            bundle.putString("pageIndex", (i + 1) + File.separator + filePaths.size());
            MrPhotoClassifyFragment mrPhotoClassifyFragment = new MrPhotoClassifyFragment();
            mrPhotoClassifyFragment.setArguments(bundle);
            fragments.add(mrPhotoClassifyFragment);
        }
    }

}
