/*
 * Binds PhysicalHealthAdviceInfo items into single-text rows that cannot be clicked; each row
 * joins the remark and the suggestion under a number taken from its position, or shows the
 * suggestion alone when there is no remark.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.PhysicalHealthAdviceInfo;

import java.util.ArrayList;

/**
 * 体检健康建议列表适配器
 */
public class PhysicalHealthAdviceAdapter extends BaseAdapter {

    private Context context;
    private final LayoutInflater inflater;
    private ArrayList<PhysicalHealthAdviceInfo> advices;

    public PhysicalHealthAdviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setAdvices(ArrayList<PhysicalHealthAdviceInfo> list) {
        this.advices = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return advices == null ? 0 : advices.size();
    }

    @Override
    public Object getItem(int position) {
        // Guards against binding before setAdvices, though getCount already returns 0 in that
        // case.
        return advices == null ? null : advices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdviceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AdviceViewHolder();
            convertView = inflater.inflate(R.layout.item_physicalhealthadvice, null);

            viewHolder.adviceText = (TextView) convertView.findViewById(R.id.tv_health_advice);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdviceViewHolder) convertView.getTag();
        }

        final PhysicalHealthAdviceInfo physicalHealthAdviceInfo = (PhysicalHealthAdviceInfo) getItem(position);

        // A null item leaves the recycled row's previous text in place.
        if (physicalHealthAdviceInfo != null) {
            // 问题描述
            String remark = physicalHealthAdviceInfo.getRemark();
            // 健康建议
            String examSuggest = physicalHealthAdviceInfo.getExamSuggest();
            
            // position + 1 is added as numbers before the string concatenation, so position 0 with
            // remark "R" and suggestion "S" gives "1. R：S". A row without a remark shows only the
            // suggestion, with no number.
            String advice = TextUtils.isEmpty(remark) ? examSuggest : position + 1 + ". " + remark + "：" + examSuggest;
            viewHolder.adviceText.setText(advice);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // 列表项不可点击
        return false;
    }

    class AdviceViewHolder {
        private TextView adviceText;
    }
}
