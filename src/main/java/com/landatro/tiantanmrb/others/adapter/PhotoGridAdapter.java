/*
 * Shows picked image files in a grid that always starts with an "add" tile at position 0. Every
 * file therefore sits one position after its index in files. The add tile opens PhotoSelectPopup
 * anchored at the view given to setAnchorView. Tapping a photo opens PhotoScanActivity with all
 * paths, and a long press turns on delete mode so each photo shows a delete button. Deletion edits
 * the same list object the caller passed to setFiles and can read back with getFiles.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.popup.PhotoSelectPopup;
import com.landatro.tiantanmrb.others.ui.PhotoScanActivity;
import com.bumptech.glide.Glide;
import com.zhuxing.frame.utils.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
	private Activity context;
	private ArrayList<File> files;
	private boolean deleteMode = false;
	private View anchorView;

    public PhotoGridAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public void setFiles(ArrayList<File> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra slot for the add tile. With null files the grid still shows that tile alone.
		return files==null?1:files.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes files directly, with no offset, so callers pass position - 1, as the delete
		// handler does.
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class PhotoViewHolder{
		private ImageButton deleteButton;
		private ImageView imageView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PhotoViewHolder holder = null;
        if (convertView == null) {
        	holder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.view_medicine_deleteable_photo_view, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_scale_preview);
            holder.deleteButton = (ImageButton)convertView.findViewById(R.id.iv_delete_preview);
            
            convertView.setTag(holder);
        } else {
        	holder = (PhotoViewHolder) convertView.getTag();
        }

        // Glide.clear cancels any pending photo load on a recycled view, so a late image cannot
        // cover the add icon. Clearing the long-click listener stops the add tile from entering
        // delete mode.
        if(position==0){
        	//添加按钮
            holder.deleteButton.setVisibility(View.GONE);
            Glide.clear(holder.imageView);
            holder.imageView.setOnLongClickListener(null);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setImageResource(R.drawable.medicine_pic_add_selector);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					KeyboardUtils.hideSoftKeyboard(context,v);
					//隐藏键盘
					PhotoSelectPopup photoSelectPermisionPopup = new PhotoSelectPopup(context);
					photoSelectPermisionPopup.showAtBottom(anchorView);
				}
			});
        }else{
        	//已添加的信息
        	if(files!=null && files.size()>0){
        		
	            // Grid position 1 shows files[0].
	            final File file = files.get(position-1);

	            if(deleteMode){
	            	holder.deleteButton.setVisibility(View.VISIBLE);
	            	holder.deleteButton.setClickable(true);
		           	 //长按后的删除按钮
		            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							KeyboardUtils.hideSoftKeyboard(context,v);
				        	//隐藏键盘
				        	//删除当前file
				        	File needDelFile = (File) getItem(position-1);
				        	// The file is removed from the shared list by object. When the last
				        	// one goes, delete mode is switched off. setDeleteMode does not
				        	// redraw, so the notifyDataSetChanged that follows refreshes both
				        	// changes.
				        	files.remove(needDelFile);
				        	if(files.size()==0){
				        		setDeleteMode(false);
				        	}
				        	notifyDataSetChanged();
						}
					});
	            }else{
		            // INVISIBLE keeps the button's space, so tiles do not shift when delete mode
		            // toggles.
		            holder.deleteButton.setVisibility(View.INVISIBLE);
		            holder.deleteButton.setClickable(false);
	            }
	           
	            Glide.with(context).load(file)
	    			.centerCrop()
	            	.into(holder.imageView);
                
                holder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						KeyboardUtils.hideSoftKeyboard(context,v);
						//隐藏键盘
			        	//预览
			        	ArrayList<String> pathList = new ArrayList<String>();
						for(int i=0;i<files.size();i++){
							File file = files.get(i);
							String absolutePath = file.getAbsolutePath();
							pathList.add(absolutePath);
						}
	
						Intent intent = new Intent(context, PhotoScanActivity.class);
						intent.putStringArrayListExtra("images", pathList);
						intent.putExtra("position", position-1);
						intent.putExtra("isdel", true);
						// Launched through the Activity so the result returns to its
						// onActivityResult under request code 4148.
						context.startActivityForResult(intent,4148);
					}
				});
                
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// The field is set directly and the grid redrawn, so every photo shows its
						// delete button at once. Returning true consumes the press, so no click
						// follows.
						deleteMode = true;
						notifyDataSetChanged();
						return true;
					}
				});
        	}
        }

		return convertView;
	}
    private boolean hasCamera(Context context) {
        // Reports whether the device declares a camera feature to PackageManager.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA );
    }
	/**
	 * Does not redraw. The visible grid changes only after the next notifyDataSetChanged.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}
	public boolean isDeleteMode() {
		return deleteMode;
	}
	public ArrayList<File> getFiles() {
		return files;
	}
	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}
}
