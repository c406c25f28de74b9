/*
 * Shows a photo grid whose first cell is always an add-photo button and whose other cells are
 * local image paths, so grid positions are shifted by one against imagePaths. Each photo cell
 * looks up its report type and class names by path through ReportClassifyHelper to build a title,
 * loads the image with Glide and opens PhotoScanActivity on tap. A long press turns on deleteMode,
 * which shows a delete button on every photo cell. Tapping any cell while in that mode turns it
 * off again. Deletions remove entries from the list passed to setImagePaths, so the caller's list
 * changes too.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.others.ui.PhotoScanActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 本地上传拍照或选取的照片适配器
 */
public class PhotoGridAdapter extends BaseAdapter {
    /**
     * Shared by all cells, so one long press switches the whole grid into delete mode and one tap
     * leaves it.
     */
    private boolean deleteMode = false;// 编辑模式开关
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * Opened for each path lookup in getView and closed again after each lookup.
     */
    private final ReportClassifyHelper imageRecordDao;

    public PhotoGridAdapter(Activity context) {
        this.activity = context;
        inflater = LayoutInflater.from(context);
        imageRecordDao = new ReportClassifyHelper(activity);
    }

    private ArrayList<String> imagePaths;

    public void setImagePaths(ArrayList<String> filePathList) {
        imagePaths = filePathList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra cell for the add button, so a null or empty list still shows that button.
        return imagePaths == null ? 1 : imagePaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the add button and has no path; photo cells map to imagePaths at position
        // minus one.
        return position == 0 ? null : imagePaths.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.view_camera_photo_preview, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_scale_preview);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.iv_delete_preview);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }


        // The add cell hides the title and delete button because a recycled photo cell may have
        // shown them.
        if (position == 0) {
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.imageView.setImageResource(R.drawable.medicine_pic_add_selector);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In delete mode a tap on the add button only leaves delete mode and does not
                    // add a photo.
                    if (deleteMode) {
                        // 点击屏幕其它地方隐藏删除按钮
                        deleteMode = false;
                        notifyDataSetChanged();
                    } else {
                        if (onAddPhotoClickListener != null) {
                            onAddPhotoClickListener.onAddPhotoClick();
                        }
                    }
                }
            });
        } else {
            if (imagePaths != null && imagePaths.size() > 0) {
                final String path = imagePaths.get(position - 1);
                viewHolder.titleText.setVisibility(View.VISIBLE);
                String reportTypeName = "";
                String reportClassName = "";

                // If more than one row matches the path, the loop keeps the values of the last
                // row.
                Cursor cursor = imageRecordDao.queryByPath(path);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                        reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    }
                    cursor.close();
                }
                imageRecordDao.close();

                // A type "X" with class "Y" gives the title "X_Y", a class alone gives "_Y", and
                // neither gives the unclassified placeholder.
                if (!TextUtils.isEmpty(reportClassName)) {
                    reportClassName = "_" + reportClassName;
                }

                String title = reportTypeName + reportClassName;
                if (TextUtils.isEmpty(title)) {
                    title = "未分类";
                }

                viewHolder.titleText.setText(title);

                // 是否处于删除模式则显示删除按钮
                if (deleteMode) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setClickable(true);
                    // 设置删除图片的点击事件
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resolves the path at click time from the position captured for this
                            // binding. remove(Object) drops the first equal string, so of two
                            // identical paths only the first is removed.
                            String needDelFile = (String) getItem(position);
                            if (!TextUtils.isEmpty(needDelFile)) {
                                imagePaths.remove(needDelFile);
                                // Deleting the last photo leaves delete mode; setDeleteMode does
                                // not refresh, so notifyDataSetChanged follows in both cases.
                                if (imagePaths.size() == 0) {
                                    setDeleteMode(false);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                    viewHolder.deleteButton.setClickable(false);
                }

                // Index into imagePaths, without the add-button offset, so the viewer opens at
                // this photo.
                final int pos = position - 1;
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(activity).load(path).fitCenter().into(viewHolder.imageView);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteMode) {
                            // 点击屏幕其它地方隐藏删除按钮
                            deleteMode = false;
                            notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(activity, PhotoScanActivity.class);
                            intent.putStringArrayListExtra("images", imagePaths);
                            intent.putExtra("position", pos);
                            intent.putExtra("isdel", true);
                            // The viewer receives the whole path list, the start index and a flag
                            // under "isdel"; its result returns to the activity's onActivityResult
                            // under this request code.
                            activity.startActivityForResult(intent, 4148);
                        }

                    }
                });

                viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it.
                        deleteMode = true;
                        notifyDataSetChanged();
                        return true;
                    }
                });
            }


        }

        return convertView;
    }

    class PhotoViewHolder {
        private ImageView imageView;
        private ImageButton deleteButton;
        private TextView titleText;
    }

    private boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Only changes the flag; the caller must call notifyDataSetChanged for delete buttons to
     * appear or disappear.
     */
    public void setDeleteMode(boolean isDelete) {
        deleteMode = isDelete;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Called when the add cell is tapped outside delete mode; without a listener the tap does
     * nothing.
     */
    public interface OnAddPhotoClickListener {
        void onAddPhotoClick();
    }

    private OnAddPhotoClickListener onAddPhotoClickListener;

    public OnAddPhotoClickListener getOnAddPhotoClickListener() {
        return onAddPhotoClickListener;
    }

    public void setOnAddPhotoClickListener(OnAddPhotoClickListener onGridItemClickListener) {
        this.onAddPhotoClickListener = onGridItemClickListener;
    }
}
