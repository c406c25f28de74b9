/*
 * Feeds an ExpandableListView with share records grouped by date. Each group row shows one date
 * string, and each child row shows one ShareRecord with a stop-share button. setData keeps the
 * caller's map and copies its keys into dates, which fixes the group order and is used to index
 * into the map. A stop-share click goes to the optional listener set with setOnStopShareListener;
 * if no listener is set, the click does nothing.
 */
package com.landatro.tiantanmrb.others.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.others.vo.ShareRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 分享报告列表Adapter：一组为一个分享日期，组内为当日分享的报告
 */
public class ShareRecordAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Group keys in display order. It starts empty, so getGroupCount is 0 before setData is
     * called.
     */
    private ArrayList<String> dates = new ArrayList<>();
    /**
     * Holds the map passed to setData by reference. If the caller changes that map, setData must
     * be called again so dates and records still match.
     */
    private LinkedHashMap<String, ArrayList<ShareRecord>> records = new LinkedHashMap<>();
    private OnStopShareListener listener;

    public ShareRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据，分组按map的顺序
     */
    public void setData(LinkedHashMap<String, ArrayList<ShareRecord>> shareRecordMap) {
        records = shareRecordMap;
        // Takes the keys as they are now, in the map's order; for example, keys "d1" then "d2"
        // become groups 0 and 1.
        dates = new ArrayList<>(shareRecordMap.keySet());
        notifyDataSetChanged();
    }

    public void setOnStopShareListener(OnStopShareListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every key in the map must map to a non-null list, because its size is read here
        // directly.
        return records.get(dates.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return records.get(dates.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions. hasStableIds returns false, so the list does not count on them
        // staying the same across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; a new row is inflated only when convertView
        // is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_record_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_share_date)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_record, parent, false);
        }
        // Declared final so the click listener below can capture it. Each bind sets a new
        // listener, so a recycled row always acts on the record it currently shows.
        final ShareRecord shareRecord = (ShareRecord) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_report_name)).setText(shareRecord.getReport_name());
        ((TextView) convertView.findViewById(R.id.tv_patient_name)).setText(shareRecord.getPatient_name());
        ((TextView) convertView.findViewById(R.id.tv_visit_date)).setText(shareRecord.getVisit_date());
        //取消分享
        convertView.findViewById(R.id.tv_stop_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the rows are
                // bound still receives clicks.
                if (listener != null) {
                    listener.stopShare(shareRecord);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnStopShareListener {
        void stopShare(ShareRecord shareRecord);
    }
}
