/*
 * Feeds a list view with Attention entries. Each entry shows either as a bound row, with its name
 * and a masked ID number, or as an unbound row with only the name. Callers change the data or the
 * delete-mode flag through updateAttentions or setDeleteMode, and both trigger a redraw. getView
 * then shows, hides or blanks a checkbox on each row. Ticking a checkbox records the entry in an
 * adapter-held checked list and forwards it to the OnDeleteChooseListener. That list outlives data
 * updates and row recycling, so ticks are restored when views are reused.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.Attention;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseAdapter{

	private Context context;
    private final LayoutInflater inflater;
    private boolean deleteMode = false;
    /**
     * Holds the ticked entries. Membership is tested with contains and remove, so it follows
     * Attention's equals. updateAttentions does not clear it.
     */
    private List<Attention> checkedAttentions;
	private ArrayList<Attention> attentions;
	private OnDeleteChooseListener listener;

    public AttentionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        checkedAttentions = new ArrayList<Attention>();
    }
    
    /**
     * Stores the caller's list reference and the mode together, then redraws once so both changes
     * appear in the same pass.
     */
    public void updateAttentions(ArrayList<Attention> attentions,boolean isDel){
    	this.deleteMode = isDel;
    	this.attentions = attentions;
    	this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return attentions == null?0:attentions.size();
	}

	@Override
	public Object getItem(int position) {
		return attentions == null?null:attentions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class AttentionViewHolder{
        private CheckBox checkBox;
        private TextView nameView;
        private TextView idView;
        private TextView unbindNameView;
        private RelativeLayout bindLayout;
        private RelativeLayout unbindLayout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AttentionViewHolder holder = null;
        if (convertView == null) {
        	holder = new AttentionViewHolder();
            convertView = inflater.inflate(R.layout.item_member_manage, null);
            holder.bindLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bind);
            holder.unbindLayout = (RelativeLayout) convertView.findViewById(R.id.rl_unbind);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_bindName);
            holder.idView = (TextView) convertView.findViewById(R.id.tv_idNo);
            holder.unbindNameView = (TextView) convertView.findViewById(R.id.tv_unbindName);
            
            convertView.setTag(holder);
        } else {
        	holder = (AttentionViewHolder) convertView.getTag();
        }

        if(attentions != null){
        	final Attention attention = attentions.get(position);
        	final String idNo = attention.getIdNo();
        	final String idNoHide ;
        	// Masking keeps the first and last four characters and turns only the digits between
        	// them into asterisks. For example, "123456789012345678" becomes "1234**********5678",
        	// while a non-digit such as 'X' in the middle stays. Empty IDs, or IDs of 10
        	// characters or fewer, show as blank.
        	if(!TextUtils.isEmpty(idNo) && idNo.length()>10){
        		String idNoStart = idNo.substring(0, 4);
        		String idNo2 = idNo.substring(4,idNo.length()-4);
        		String replaceAll = idNo2.replaceAll("\\d", "*");
        		String idNoEnd = idNo.substring(idNo.length()-4,idNo.length());
        		idNoHide = idNoStart+replaceAll+idNoEnd;
        	}else{
        		idNoHide = "";
        	}
        	final String name = attention.getName();
        	final String pId = attention.getPid();
        	final int showFlag = attention.getShowFlag();
        	            	
        	// The tick comes from the checked list, not the recycled view, so a reused row never
        	// shows the previous entry's tick.
        	holder.checkBox.setChecked(checkedAttentions.contains(attention));
	            
        	// With showFlag 1 the checkbox is INVISIBLE and keeps its space. Outside delete mode
        	// it is GONE and takes no space.
        	if(deleteMode){
        		holder.checkBox.setVisibility(View.VISIBLE);
        		if(showFlag == 1){
        			//查询的就诊卡，不可以删除
        			holder.checkBox.setVisibility(View.INVISIBLE);
        		}
	            }else{
		           holder.checkBox.setVisibility(View.GONE);
           }
        	
        
	            // isEdit chooses which of the two layouts is visible. The other one is set
	            // INVISIBLE rather than GONE.
	            boolean isEdit = attention.isEdit();
	           if(isEdit){
		            holder.unbindLayout.setVisibility(View.INVISIBLE);
		            holder.bindLayout.setVisibility(View.VISIBLE);
		            
		            holder.nameView.setText(name);
		        	holder.idView.setText(idNoHide); 
	           }else{
		            holder.bindLayout.setVisibility(View.INVISIBLE);
		            holder.unbindLayout.setVisibility(View.VISIBLE);
		            
		        	holder.unbindNameView.setText(name); 
	           }
            
    		// A new click listener is set on every bind, so it always captures the entry currently
    		// shown. isChecked is read after the CheckBox has toggled itself, so true means it was
    		// just ticked.
    		final AttentionViewHolder finalHolder = holder;
    		holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(finalHolder.checkBox.isChecked()){
						checkedAttentions.add(attention);
						listener.onChecked(attention);
					}else{
						checkedAttentions.remove(attention);
						listener.onUnchecked(attention);
					}
				}
			});
			
        }
        
		return convertView;
	}
	/**
	 * Receives every tick and untick. The click handler calls it without a null check.
	 */
	public void setOnDeleteChooseListener(OnDeleteChooseListener listener){
		this.listener = listener;
	}
	
	public interface OnDeleteChooseListener{
		void onChecked(Attention attention);
		void onUnchecked(Attention attention);
	}
	public boolean isDeleteMode() {
		return deleteMode;
	}
	/**
	 * Changes the mode and redraws, so checkboxes appear or disappear on all visible rows.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		this.notifyDataSetChanged();
	}
}
