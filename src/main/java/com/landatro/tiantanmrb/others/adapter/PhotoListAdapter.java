/*
 * Lists photo groups, one per map. Each map supplies the keys "filename", "filecount" and
 * "imgpath". Each row shows the name and count text and a thumbnail decoded asynchronously by
 * MediaImageLoader. Decoded bitmaps are kept per position, so scrolling back reuses them instead
 * of decoding again. Rows reuse convertView.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.engine.BitmapCallback;
import com.landatro.tiantanmrb.common.engine.MediaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> data;
	List<View> views;
	Bitmap[] bitmaps;
	MediaImageLoader imageLoader;
	
	/**
	 * Each data map is read with these three keys, for example filename "Camera", filecount "12"
	 * and imgpath pointing at a thumbnail file.
	 */
	String fileNameKey = "filename";
	String fileCountKey = "filecount";
	String imagePathKey = "imgpath";
	
	
	public PhotoListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.data = listdata;
		// One cache slot per map, sized from the list at construction.
		this.bitmaps = new Bitmap[listdata.size()];
		 imageLoader = new MediaImageLoader(context);
		 views = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PhotoListViewHolder holder;
		
		if(convertView == null){
			holder = new PhotoListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_photo_list, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_file_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_filename);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_filecount);
			convertView.setTag(holder);
		}else{
			holder = (PhotoListViewHolder) convertView.getTag();
		}
		
		// The count is shown as the map's string, not computed from the files.
		holder.nameView.setText(data.get(position).get(this.fileNameKey));
		holder.countView.setText(data.get(position).get(this.fileCountKey));
		
		// The callback captures this position and stores the result in that slot. It sets the
		// image on the ImageView passed back, which is the holder view given to loadImage.
		if(bitmaps[position] == null){
			imageLoader.loadImage(holder.imageView,new BitmapCallback() {
				
				@Override
				public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
					bitmaps[position] = bitmap;
					imageView.setImageBitmap(bitmap);
					
				}
			}, this.data.get(position).get(this.imagePathKey));
		}else{
			holder.imageView.setImageBitmap(bitmaps[position]);
		}
		
		return convertView;
	}
	
	
	class PhotoListViewHolder{
		public ImageView imageView;
		public TextView nameView;
		public TextView countView;
	}
}
