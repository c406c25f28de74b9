/*
 * Shows one row per image path and keeps its own per-position cache of row views and decoded
 * bitmaps instead of using convertView. MediaImageLoader decodes images asynchronously.
 * PhotoLoadCallback writes each result into the bitmaps slot for its row, so later binds reuse it
 * without reloading. A tap on a row passes the view, its position and its select button to the
 * OnPhotoClickListener given at construction.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.engine.BitmapCallback;
import com.landatro.tiantanmrb.common.engine.MediaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MedicinePhotoAdapter extends BaseAdapter {

	Context context;
	List<String> data;
	List<View> views;
	OnPhotoClickListener listener;
	/**
	 * Sized once in the constructor, with one slot per path in data, indexed by row position.
	 */
	public Bitmap[] bitmaps;
	MediaImageLoader imageLoader;
	/**
	 * Starts at -1. getView raises it to the highest position inflated so far, and
	 * setSelectedIndex lets callers move that mark.
	 */
	private int selectedIndex = -1;
	
	
	public MedicinePhotoAdapter(Context context, List<String> data,OnPhotoClickListener listener) {
		this.context = context;
		this.data = data;
		this.listener = listener;
		this.bitmaps = new Bitmap[data.size()];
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

	public void setSelectedIndex(int i) {
		selectedIndex = i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		MedicinePhotoViewHolder holder;
		
		// views are created once per position and then reused from the list
		if((position!=selectedIndex && position>selectedIndex) || position>=views.size() || views.get(position)==null){
				// Views are stored at their position, so views.get(position) lines up even when
				// rows are first shown out of order.
				selectedIndex = Math.max(selectedIndex, position);
				// A row is inflated when its position is above selectedIndex, past the cached
				// list, or at an empty slot. Otherwise the cached view is returned. For example,
				// with selectedIndex 2, position 5 inflates and raises the mark to 5.
				view = LayoutInflater.from(context).inflate(R.layout.item_medicine_photo, null);
				holder = new MedicinePhotoViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
				holder.selectButton = (ImageButton) view.findViewById(R.id.ibSelecte);
				view.setTag(holder);
				// With two cached views, position 4 adds three nulls, which makes set(4) valid.
				while(views.size()<=position){
					views.add(null);
				}
				views.set(position, view);
		}else{
			holder = (MedicinePhotoViewHolder) views.get(position).getTag();
			view = views.get(position);
		}

		// A null slot means no decode has finished yet. The callback fills the slot and sets the
		// image when it does.
		if(bitmaps[position] == null){
			imageLoader.loadImage(holder.imageView,new PhotoLoadCallback(position), this.data.get(position));
		}else{
			holder.imageView.setImageBitmap(bitmaps[position]);
		}
		
		// The listener is rebuilt on each bind, so it carries the current position and this row's
		// select button.
		view.setOnClickListener(new PhotoClickListener(position,holder.selectButton));
		 
		return view;
	}
	
	class PhotoClickListener implements View.OnClickListener{

		int position;
		ImageButton selectButton;
		
		public PhotoClickListener(int position,ImageButton ibSelect){
			this.position = position;
			this.selectButton = ibSelect;
		}
		
		@Override
		public void onClick(View v) {
			if(data!=null && listener!=null){
				listener.onPhotoClick(v, position,this.selectButton);
			}
		}
	}
	
	class MedicinePhotoViewHolder{
		ImageView imageView;
		ImageButton selectButton;
	}
	
	public interface OnPhotoClickListener{
		void onPhotoClick(View view,int position,ImageButton ibSelect);
	}

	
	public class PhotoLoadCallback implements BitmapCallback{

		int position;
		public PhotoLoadCallback(int i){
			this.position = i;
		}
		
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
			
			// Writes into the shared cache at the captured position. It uses the ImageView the
			// loader hands back, not a field.
			bitmaps[position] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}
}
