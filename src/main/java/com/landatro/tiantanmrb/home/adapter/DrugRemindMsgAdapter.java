/*
 * Shows a list of DrugRemindInfo entries as rows with a drug name and a usage description.
 * setDrugInfos swaps the list and triggers a rebind. getCount and getItem treat a null list as
 * empty, and getView reuses each row's cached views through a holder on its tag.
 */
package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.DrugRemindInfo;

import java.util.List;

/**
 * 用药提醒 消息 Adapter
 */
public class DrugRemindMsgAdapter extends BaseAdapter {


    private Context context;
    /**
     * Null until setDrugInfos is called; the caller's list is kept by reference, so later edits
     * show only after another refresh.
     */
    private List<DrugRemindInfo> drugInfos;
    private final LayoutInflater inflater;

    public DrugRemindMsgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 为适配器设置数据
     *
     * @param drugInfos 用药提醒 集合
     */
    public void setDrugInfos(List<DrugRemindInfo> drugInfos) {
        this.drugInfos = drugInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drugInfos == null ? 0 : drugInfos.size();
    }

    @Override
    public Object getItem(int i) {

        return drugInfos == null ? null : drugInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DrugRemindMsgViewHolder viewHolder;
        // Inflates the layout and looks up its views only for new rows; recycled rows get the
        // holder back from their tag.
        if (convertView == null) {
            viewHolder = new DrugRemindMsgViewHolder();
            convertView = inflater.inflate(R.layout.item_drug_remind_msg, null);
            viewHolder.drugName = (TextView) convertView.findViewById(R.id.tv_drugName);
            viewHolder.drugDesc = (TextView) convertView.findViewById(R.id.tv_drugDes);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DrugRemindMsgViewHolder) convertView.getTag();
        }

        //显示药名及用法
        if (null != drugInfos && drugInfos.size() > 0) {
            // The null and size checks guard the list; i stays below getCount, which equals the
            // list size, so get(i) is in range.
            DrugRemindInfo drugRemindInfo = drugInfos.get(i);
            viewHolder.drugName.setText(drugRemindInfo.getDrugName());
            viewHolder.drugDesc.setText(drugRemindInfo.getDrugUseDesc());
        }

        return convertView;
    }

    /**
     * Holds the name and description views of one row.
     */
    static class DrugRemindMsgViewHolder {
        private TextView drugName;
        private TextView drugDesc;

    }
}
