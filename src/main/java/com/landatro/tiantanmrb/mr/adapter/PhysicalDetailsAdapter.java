/*
 * Lists test items, each row showing the item name as its title and the printed value joined to
 * its unit as its description. displayType picks the row layout: "1" and "2" use
 * item_physicaldetails1 and "3" uses item_physicaldetails2. The type is read only when a row is
 * first inflated, so setDisplayType has to come before the first getView. Because isEnabled
 * returns false, no row can be clicked or selected.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.PhysicalDetailsInfo;

import java.util.ArrayList;

public class PhysicalDetailsAdapter extends BaseAdapter {

	private Context context;
	private final LayoutInflater inflater;
	private String displayType;
	private ArrayList<PhysicalDetailsInfo> physicalDetailsList;

	public PhysicalDetailsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is not refreshed here; a new type reaches only rows inflated afterwards.
	 */
	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setPhysicalDetailsList(
			ArrayList<PhysicalDetailsInfo> physicalDetailsList) {
		this.physicalDetailsList = physicalDetailsList;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return physicalDetailsList == null ? 0 : physicalDetailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return physicalDetailsList == null ? null : physicalDetailsList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PhysicalDetailsViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new PhysicalDetailsViewHolder();
			// Switching on a null String throws NullPointerException, so a display type must
			// already be set.
			switch (displayType) {
			case "1":
			case "2":
				convertView = inflater.inflate(R.layout.item_physicaldetails1,
						null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.desView = (TextView) convertView
						.findViewById(R.id.tv_des);
				convertView.setTag(viewHolder);
				break;
			case "3":
				convertView = inflater.inflate(R.layout.item_physicaldetails2,
						null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.desView = (TextView) convertView
						.findViewById(R.id.tv_des);
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		} else {
			viewHolder = (PhysicalDetailsViewHolder) convertView.getTag();
		}
		PhysicalDetailsInfo physicalDetailsInfo = (PhysicalDetailsInfo) getItem(position);
		if (physicalDetailsInfo != null) {
			String testItemName = physicalDetailsInfo.getTestItemName();
			String printValue = physicalDetailsInfo.getPrintValue();
			String unit = physicalDetailsInfo.getUnit();
			// The value and unit are joined with no space between them: "5.6" and "mmol/L" give
			// "5.6mmol/L".
			String des = printValue + unit;
			viewHolder.titleView.setText(testItemName);
			viewHolder.desView.setText(des);
		}
		return convertView;
	}

	class PhysicalDetailsViewHolder {
		private TextView titleView;
		private TextView desView;
	}
}
