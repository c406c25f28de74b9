/*
 * Lets the user pick photos from the device's albums in two steps: an album list first, then a
 * photo grid for the album chosen from it. onCreate groups the device images by directory into
 * albums, fills the list and opens an album on a tap. showAlbum swaps the list for a grid and
 * toggles photo paths into selectedPhotos. submit hands that list either to MrClassifyActivity or
 * back to the caller as the activity result. currentAlbum is shared state: non-null means the grid
 * is showing, which onBackPressed uses to step back to the list before leaving.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.engine.FileTraversal;
import com.landatro.tiantanmrb.common.engine.MediaImageLoader;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.ui.MrClassifyActivity;
import com.landatro.tiantanmrb.others.adapter.MedicinePhotoAdapter;
import com.landatro.tiantanmrb.others.adapter.PhotoListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册选图页面：先列出相册，点开一个相册后勾选照片。
 * 返回 "photos"（所选照片路径）；带分类标签（AppConstants.KEY_ACTION_TYPE）时，和 CameraActivity
 * 一样把照片交给 MrClassifyActivity 分类。
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    //相册列表
    private ListView albumList;
    //相册内照片
    private GridView photoGrid;

    /**
     * Album groups in the order groupImagesByDir returned them; the list rows are built in the
     * same order, so a row position indexes straight into this list.
     */
    private List<FileTraversal> albums;
    //当前打开的相册
    private FileTraversal currentAlbum;
    //已勾选的照片路径
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Tag read from the launching intent; submit compares it with the two classify tags to choose
     * where the photos go, and any other value, or none, means the paths are returned as the
     * result.
     */
    private String actionType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photos;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        albumList = (ListView) findViewById(R.id.lv_albums);
        photoGrid = (GridView) findViewById(R.id.gv_album_photos);
    }

    /**
     * titleBar is used right after super.onCreate, so the views must already be found by the time
     * super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getStringExtra(AppConstants.KEY_ACTION_TYPE);
        titleBar.setTitleText("相册");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnLeftOnclickListener(this);
        titleBar.setTextRightOnclickListener(this);

        albums = new MediaImageLoader(this).groupImagesByDir();
        List<HashMap<String, String>> albumData = new ArrayList<HashMap<String, String>>();
        for (FileTraversal album : albums) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("filename", album.dirName);
            // Count label for the row, e.g. an album of 12 photos shows "12张".
            item.put("filecount", album.filePaths.size() + "张");
            // The album's first photo path serves as its cover image.
            item.put("imgpath", album.filePaths.get(0));
            albumData.add(item);
        }
        albumList.setAdapter(new PhotoListAdapter(this, albumData));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly to albums because albumData was built by iterating albums
                // in order.
                showAlbum(albums.get(position));
            }
        });
    }

    /**
     * 打开一个相册
     */
    private void showAlbum(FileTraversal album) {
        // Setting currentAlbum first marks grid mode; the click listener below reads the path from
        // this field, not from the album argument.
        currentAlbum = album;
        // A selection belongs to one album, so opening another album drops whatever was ticked
        // before.
        selectedPhotos.clear();
        titleBar.setTitleText(album.dirName);
        updateOkText();
        photoGrid.setAdapter(new MedicinePhotoAdapter(this, album.filePaths,
                new MedicinePhotoAdapter.OnPhotoClickListener() {
                    @Override
                    public void onPhotoClick(View view, int position, ImageButton ibSelect) {
                        // position indexes album.filePaths, the same list handed to the adapter,
                        // so the grid cell and the path line up.
                        String path = currentAlbum.filePaths.get(position);
                        // Tapping toggles: a second tap on a chosen photo removes it. Paths keep
                        // the order they were tapped in, e.g. tapping A, B, then A again leaves
                        // [B].
                        if (selectedPhotos.contains(path)) {
                            selectedPhotos.remove(path);
                            ibSelect.setSelected(false);
                        } else {
                            selectedPhotos.add(path);
                            ibSelect.setSelected(true);
                        }
                        updateOkText();
                    }
                }));
        // Only one of the two views is shown at a time; the grid replaces the album list.
        albumList.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
    }

    /**
     * 回到相册列表，放弃本相册的勾选
     */
    private void showAlbumList() {
        // Clearing currentAlbum returns to list mode, so the next back press leaves the activity.
        currentAlbum = null;
        selectedPhotos.clear();
        titleBar.setTitleText("相册");
        // The confirm text is hidden while no album is open, since no photos can be chosen there.
        titleBar.getRightText().setVisibility(View.GONE);
        photoGrid.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the selection count on the confirm text, e.g. three ticked photos give "确定(3)" and
     * none gives plain "确定".
     */
    private void updateOkText() {
        titleBar.setRightText(selectedPhotos.isEmpty() ? "确定" : "确定(" + selectedPhotos.size() + ")");
    }

    @Override
    public void onClick(View v) {
        // The title bar's left button acts as back; its right text submits.
        switch (v.getId()) {
            case R.id.title_btn_left:
                onBackPressed();
                break;
            case R.id.title_tv_right:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 交出所选照片：分类标签时去分类页面，否则返回给调用方
     */
    private void submit() {
        // With nothing chosen the activity simply closes; no setResult is called, so the caller
        // gets the default RESULT_CANCELED.
        if (selectedPhotos.isEmpty()) {
            finish();
            return;
        }
        // Both classify tags take the same path: the paths go to MrClassifyActivity under
        // "filelist" along with the tag, and no result is set for the caller.
        if (AppConstants.ACTION_TYPE_CLASSIFY.equals(actionType)
                || AppConstants.ACTION_TYPE_CLASSIFY_FORWARD.equals(actionType)) {
            Intent intent = new Intent(this, MrClassifyActivity.class);
            intent.putExtra(AppConstants.KEY_ACTION_TYPE, actionType);
            intent.putStringArrayListExtra("filelist", selectedPhotos);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            // Otherwise the caller receives the paths under "photos" with RESULT_OK.
            data.putStringArrayListExtra("photos", selectedPhotos);
            setResult(RESULT_OK, data);
        }
        // The activity closes after both outcomes.
        finish();
    }

    @Override
    public void onBackPressed() {
        // In grid mode back only returns to the album list and drops the selection; from the list
        // it leaves as normal.
        if (currentAlbum != null) {
            showAlbumList();
        } else {
            super.onBackPressed();
        }
    }
}
