/*
 * A RecyclerView adapter that shows service tiles, each with an icon and a caption, inflated from
 * a layout id chosen by the caller. onCreateViewHolder and onBindViewHolder cast to and delegate
 * to typed helpers. The icon comes from a local resource when one is set, otherwise from an image
 * URL. The caption uses the description, falling back to the service name. Clicks and long clicks
 * report the holder's current adapter position to the listener.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.launcher.vo.Item;
import com.zhuxing.frame.utils.ImageLoaderUtils;

import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter {

	private LayoutInflater inflater;
	private List<Item> items ;
	private int layoutResId;
	private Context context;
    private OnItemClickListener listener;
    
	public ServiceItemAdapter(Context context, int layoutResId, List<Item> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = data;
		inflater = LayoutInflater.from(context);
	}
public ServiceItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		
			// Passing parent with attachToRoot false lets the layout's size attributes apply while
			// RecyclerView adds the view itself.
			View view = inflater.inflate(this.layoutResId, parent,false);
	        return new ServiceItemViewHolder(view);
	}
	
	public void bindItemViewHolder(final ServiceItemViewHolder holder, int position) {

			int img = items.get(position).getIcon();
			// Resource ids are positive, so 0 or less means no local icon and the URL is used
			// instead.
			if(img > 0){
				holder.iconView.setImageResource(img);
			}else{
				String iconUrl = items.get(position).getIconUrl();
				ImageLoaderUtils.displayImage(context,iconUrl,holder.iconView);
			}
			
			String desc = items.get(position).getDes();
			// An empty or null description falls back to the service name.
			if(!TextUtils.isEmpty(desc)){
				holder.desView.setText(desc);
			}else{
				String name = items.get(position).getServiceName();
				holder.desView.setText(name);
			}
			
			// Listeners are attached only when one was set before binding. A listener set later
			// reaches rows only as they are bound again.
			if(listener!=null){
				holder.rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the position at click time rather than the bound one, so rows that
						// moved report their current index. During a layout update this can be
						// RecyclerView.NO_POSITION (-1).
						listener.onItemClick(holder.getAdapterPosition());
					}
				});
				holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						listener.onItemLongClick(holder.getAdapterPosition());
						// Returning true consumes the long press, so no click is delivered after
						// it.
						return true;
					}
				});
			}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	class ServiceItemViewHolder extends RecyclerView.ViewHolder{
		
		View rootView;
		ImageView iconView;
		TextView desView;

		ServiceItemViewHolder(View itemView) {
			super(itemView);
			
			// Views are looked up once per holder. item_rootView must exist in every layout passed
			// as layoutResId.
			rootView = itemView.findViewById(R.id.item_rootView);
			iconView = (ImageView)itemView.findViewById(R.id.iv_icon);
			desView = (TextView)itemView.findViewById(R.id.tv_des);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The class extends the raw Adapter type, so this cast links RecyclerView's callback to
		// the typed helper.
		bindItemViewHolder((ServiceItemViewHolder)holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}    
	  
	public void setOnItemClickListener(OnItemClickListener listener) {  
	    this.listener = listener;  
	}  
	  
	public interface OnItemClickListener {  
	    void onItemClick(int position);  
	    void onItemLongClick(int position);
	} 
}
