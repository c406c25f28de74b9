/*
 * Lists divisions, one per row, with the division name as the title and its summary text as the
 * description. setSummaryList replaces the data and refreshes the list. Each row holds its views
 * in a holder kept in the view tag, so findViewById runs only when the row is first inflated.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.PhysicalSummaryInfo;

import java.util.ArrayList;

public class PhysicalSummaryAdapter extends BaseAdapter {
	private ArrayList<PhysicalSummaryInfo> summaryList;
	private Context context;
	private final LayoutInflater inflater;

	public PhysicalSummaryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSummaryList(ArrayList<PhysicalSummaryInfo> summaryList) {
		this.summaryList = summaryList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return summaryList == null ? 0 : summaryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing, but a negative position
		// still goes to list.get.
		return (summaryList == null || position >= summaryList.size()) ? null
				: summaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PhysicalSummaryViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PhysicalSummaryViewHolder();
			convertView = inflater.inflate(R.layout.item_physicalsummary, null);
			viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.desView = (TextView) convertView
					.findViewById(R.id.tv_des);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhysicalSummaryViewHolder) convertView.getTag();
		}
		// Rows are asked for only below getCount, so when the list is set, getItem returns an
		// element here and not null.
		if (summaryList != null) {
			PhysicalSummaryInfo summaryInfo = (PhysicalSummaryInfo) getItem(position);
			String divisionName = summaryInfo.getDivisionName();
			String divisionSummary = summaryInfo.getDivisionSummary();
			viewHolder.titleView.setText(divisionName);
			viewHolder.desView.setText(divisionSummary);
		}
		return convertView;
	}

	static class PhysicalSummaryViewHolder {
		private View iconView;
		private TextView titleView;
		private TextView desView;
		private View dividerView;
	}
}
