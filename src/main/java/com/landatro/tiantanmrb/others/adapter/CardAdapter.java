/*
 * Feeds a list view with Card rows. Each row shows a hospital icon, the card name and the card
 * number on a rounded background tinted with the card's own colour. Callers set the data and
 * delete mode through updateCards or setDeleteMode, and both redraw the list. In delete mode every
 * row shows a checkbox. Ticks are kept in checkedCards and forwarded to the listener set with
 * setOnDeleteChooseListener. Because of that list, ticks survive updates and view recycling.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.Card;
import com.zhuxing.frame.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter{

	private Context context;
    private final LayoutInflater inflater;
    private boolean deleteMode = false;
    /**
     * Ticked cards are matched with contains and remove, so matching follows Card's equals. The
     * list is not reset by updateCards.
     */
    private List<Card> checkedCards;
	private ArrayList<Card> cards;
	private OnDeleteChooseListener deleteListener;

    public CardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        checkedCards = new ArrayList<Card>();
    }
    
    /**
     * Keeps the caller's list reference and the new mode, then redraws once.
     */
    public void updateCards(ArrayList<Card> cards,boolean isDel){
    	this.deleteMode = isDel;
    	this.cards = cards;
    	this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return cards == null?0:cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards == null?null:cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class CardViewHolder{
        private CheckBox checkBox;
        private TextView nameView;
        private TextView idView;
        private ImageView iconView;
        private RelativeLayout bindLayout;
        /**
         * The layout's own background, captured when the row is inflated. A recycled row that was
         * tinted for one card can be restored to it for a card without a colour.
         */
        private Drawable defaultBackground;
	}
	
    /**
     * Eight values that form x/y radius pairs for the four corners, 20 px each. They are passed to
     * RoundRectShape for every tinted row.
     */
    float corners[] = { 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f };
    RectF            cornerBounds = new RectF(100f, 50f, 100f, 50f);
    float[]          radii = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CardViewHolder holder = null;
        if (convertView == null) {
        	holder = new CardViewHolder();
            convertView = inflater.inflate(R.layout.item_card_manage, null);
            holder.bindLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bind);
            holder.defaultBackground = holder.bindLayout.getBackground();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.iconView = (ImageView) convertView.findViewById(R.id.hospitalIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_bindName);
            holder.idView = (TextView) convertView.findViewById(R.id.tv_idNo);
            
            convertView.setTag(holder);
        } else {
        	holder = (CardViewHolder) convertView.getTag();
        }

        if(cards != null){
        	final Card card = cards.get(position);
             
        	final String idNo = card.getCardNo();
        	final String name = card.getCardName();
        	String hospitalIcon = card.getHospitalIcon();
        	String cardBkColor = card.getCardBkColor();
        	
        	// The tick state is taken from checkedCards, so a recycled row shows the tick of the
        	// card it now holds.
        	holder.checkBox.setChecked(checkedCards.contains(card));
        	
        	if(deleteMode){
        		holder.checkBox.setVisibility(View.VISIBLE);
        	}else{
        		holder.checkBox.setVisibility(View.GONE);
        	}
        	
            // Rows are always shown here. Only the checkbox visibility depends on the mode.
            holder.bindLayout.setVisibility(View.VISIBLE);
            
            // A new ShapeDrawable is built on each bind so every row has its own Paint. A shared
            // drawable would give all rows the last colour set.
            RoundRectShape rr = new RoundRectShape(corners,null,null);
            ShapeDrawable dw = new ShapeDrawable(rr);
            dw.getPaint().setStyle(Paint.Style.FILL);
        	
        	// The colour is stored without '#', so "3A8EE6" is parsed as "#3A8EE6".
        	// Color.parseColor throws IllegalArgumentException on malformed text.
        	if(!TextUtils.isEmpty(cardBkColor)){
                dw.getPaint().setColor(Color.parseColor("#"+cardBkColor));
                holder.bindLayout.setBackground(dw);
        	}else{
                holder.bindLayout.setBackground(holder.defaultBackground);
        	}

        	ImageLoaderUtils.displayImage(context, hospitalIcon, holder.iconView);
    		holder.nameView.setText(name);
    		holder.idView.setText(idNo);
    		
    		// The listener is replaced on each bind and captures this card. isChecked already
    		// reflects the toggle that caused the click.
    		final CardViewHolder finalHolder = holder;
    		holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(finalHolder.checkBox.isChecked()){
						checkedCards.add(card);
						deleteListener.onChecked(card);
					}else{
						checkedCards.remove(card);
						deleteListener.onUnchecked(card);
					}
				}
			});
        	
        	
        }        
        
		return convertView;
	}
	public void setOnDeleteChooseListener(OnDeleteChooseListener listener){
		this.deleteListener = listener;
	}
	
	public interface OnDeleteChooseListener{
		void onChecked(Card card);
		void onUnchecked(Card card);
	}
	public boolean isDeleteMode() {
		return deleteMode;
	}
	/**
	 * Redraws right away, so the checkboxes on visible rows update at once.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		this.notifyDataSetChanged();
	}
}
