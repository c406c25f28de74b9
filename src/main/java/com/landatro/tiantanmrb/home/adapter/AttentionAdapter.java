/*
 * Binds a list of Attention entries to list rows. Each row shows a name; when the entry's show
 * flag is 1 the row also gets a highlighted background, white text and a visible check icon.
 * setAttentions replaces the list and triggers a rebind. getView inflates a row once and caches
 * its views in a holder on the row's tag, so recycled rows skip the lookups.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.Attention;

import java.util.ArrayList;

/**
 * 关注Adapter
 */
public class AttentionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stays null until setAttentions is called; getCount then reports zero, so getView is not
     * asked for rows.
     */
    private ArrayList<Attention> attentions;
    private final LayoutInflater inflater;

    public AttentionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 为Adapter设置关注数据
     *
     * @param attentionList
     */
    public void setAttentions(ArrayList<Attention> attentionList) {
        // Keeps the caller's list reference, so later changes to that list show only after another
        // notifyDataSetChanged.
        this.attentions = attentionList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attentions == null ? 0 : attentions.size();
    }

    @Override
    public Object getItem(int i) {
        return attentions != null ? attentions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids follow positions rather than entries when the
        // list changes.
        return i;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AttentionViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once; otherwise the holder stored on the tag is reused.
        if (convertView == null) {
            viewHolder = new AttentionViewHolder();
            convertView = inflater.inflate(R.layout.item_member_list, null);
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rl_root_view);     //根布局
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_memberName);          //名字
            viewHolder.checkedView = (ImageView) convertView.findViewById(R.id.iv_memberChecked);   //是否被勾选
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttentionViewHolder) convertView.getTag();
        }

        //给UI赋值
        if (attentions != null) {
            Attention attention = attentions.get(i);
            attention.getPid();
            String name = attention.getName();  //获得名字
            int showFlag = attention.getShowFlag(); //获取显示
            viewHolder.nameView.setText(name);
            /**
             * 根据ShowFlag，显示背景和字体颜色，以及是否显示打勾图标
             */
            if (showFlag == 1) {
                // Both branches set background, text colour and icon visibility, because a
                // recycled row keeps whatever an earlier entry set; any flag other than 1, such as
                // 0 or 2, gets the plain style.
                viewHolder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_member_item_action));
                viewHolder.nameView.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.checkedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_memeber_item));
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
                viewHolder.checkedView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the three child views of one row, so getView looks them up only when the row is first
     * inflated.
     */
    static class AttentionViewHolder {
        private RelativeLayout rootView;    //根布局
        private TextView nameView;          //名字
        private ImageView checkedView;      //选中状态
    }
}
