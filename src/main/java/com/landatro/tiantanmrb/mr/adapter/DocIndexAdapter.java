/*
 * Feeds an expandable list with documents grouped by visit date: each group row shows the group's
 * date formatted by DateUtil.formatDotDate, and each child row shows one document's report name.
 * Data and the report class prefix arrive together through setDocIndexGroups, and every count
 * stays zero until it is called. Group and child rows inflate the same layout and keep their view
 * holder in the view tag, but each binding sets its own divider visibility, colour and text size.
 * When a document has no name, buildReportName composes one from reportClass plus a label picked
 * by the document's report type.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.DocIndexGroupByDate;
import com.landatro.tiantanmrb.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class DocIndexAdapter extends BaseExpandableListAdapter {
	private ArrayList<DocIndexGroupByDate> docIndexGroupList;
	ArrayList<DocIndex> docIndexList;
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Prefix for names built by buildReportName; it is replaced together with the group list on
	 * each setDocIndexGroups call.
	 */
	private String reportClass;

	public DocIndexAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置双层列表数据
	 * @param docIndexGroupByDateList
	 */
	public void setDocIndexGroups(ArrayList<DocIndexGroupByDate> docIndexGroupByDateList,String reportClass) {
		// The caller's list is kept by reference, so later edits to it reach the screen only after
		// another notify.
		this.docIndexGroupList = docIndexGroupByDateList;
		this.reportClass=reportClass;
		// Makes the list re-query group and child counts and redraw its rows.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The list is null before setDocIndexGroups, and that is reported as no groups at all.
		if (docIndexGroupList == null) {
			return 0;
		} else {
			return docIndexGroupList.size();
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (docIndexGroupList != null) {
			DocIndexGroupByDate docIndexGroupByDate = docIndexGroupList
					.get(groupPosition);
			ArrayList<DocIndex> docIndexeList = docIndexGroupByDate
					.getDocIndexeList();
			// A group whose document list is null counts as having no children instead of failing.
			if (docIndexeList != null) {
				childrenCount = docIndexeList.size();
			}
		} else {
			return 0;
		}
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		ArrayList<DocIndex> docIndexeList = null;
		// Returns the group's document list rather than the DocIndexGroupByDate itself, or null
		// when there is no data.
		if (docIndexGroupList != null&&docIndexGroupList.size()>0) {
			DocIndexGroupByDate docIndexGroupByDate = docIndexGroupList
					.get(groupPosition);
			docIndexeList = docIndexGroupByDate.getDocIndexeList();
		}
		return docIndexeList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		DocIndex reportInfo = null;
		if (docIndexGroupList != null) {
			DocIndexGroupByDate docIndexGroupByDate = docIndexGroupList
					.get(groupPosition);
			reportInfo = docIndexGroupByDate.getDocIndexeList().get(
					childPosition);

		}
		return reportInfo;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returning false tells the list not to rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DocIndexGroupViewHolder viewHolder;
		// findViewById runs only when a view is first inflated; recycled views get their views
		// back from the holder in the tag.
		if (convertView == null) {
			viewHolder = new DocIndexGroupViewHolder();
			convertView = inflater.inflate(R.layout.item_sideslip_category,
					null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_report_category);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DocIndexGroupViewHolder) convertView.getTag();
		}
		DocIndexGroupByDate docIndexGroupByDate = docIndexGroupList
				.get(groupPosition);
		Date visitDateTime = docIndexGroupByDate.getVisitDateTime();
		String date = DateUtil.formatDotDate(visitDateTime);
		// Divider, colour and size are set on every binding because the layout is shared with
		// child rows and a recycled view keeps its earlier settings.
		viewHolder.dividerView.setVisibility(View.INVISIBLE);
		viewHolder.titleView.setTextColor(context.getResources().getColor(
				R.color.them_color));
		viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		viewHolder.titleView.setText(date);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DocIndexChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new DocIndexChildViewHolder();
			convertView = inflater.inflate(R.layout.item_sideslip_category,
					null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_report_category);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DocIndexChildViewHolder) convertView.getTag();
		}
		DocIndexGroupByDate docIndexGroupByDate = docIndexGroupList
				.get(groupPosition);
		ArrayList<DocIndex> docIndexeList = docIndexGroupByDate
				.getDocIndexeList();
		viewHolder.dividerView.setVisibility(View.VISIBLE);
		viewHolder.titleView.setTextColor(context.getResources().getColor(
				R.color.textcolor_dark));
		viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// With a null or empty list the view is returned without new text, so a recycled view
		// keeps the text it showed before.
		if (docIndexeList != null && docIndexeList.size() > 0) {
			DocIndex reportInfo = docIndexeList.get(childPosition);
			String reportDes = reportInfo.getReportName();
			// TextUtils.isEmpty is true for both null and "", so either case falls back to a
			// composed name.
			if (TextUtils.isEmpty(reportDes)) {
				reportDes = buildReportName(reportInfo);
			}
			viewHolder.titleView.setText(reportDes);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Example: if reportClass holds some prefix P, a type of "2" returns P followed by 检查, while a
	 * type such as "3" matches no case and returns P alone.
	 */
	private String buildReportName(DocIndex docIndex) {
		String reportName = reportClass;
		String reportType = docIndex.getReportType();
		// A switch on a String needs a non-null value: a null report type throws
		// NullPointerException here.
		switch (reportType) {
		case "0":
			reportName = reportName + "其他";
			break;
		case "1":
			reportName = reportName + "检验";
			break;
		case "2":
			reportName = reportName + "检查";
			break;
		case "4":
			reportName = reportName + "病理";
			break;
		case "5":
			reportName = reportName + "处方";
			break;
		case "6":
			reportName = reportName + "病历";
			break;
		case "7":
			reportName = reportName + "体检";
			break;
		default:
			break;
		}
		return reportName;
	}

	static class DocIndexGroupViewHolder {
		private TextView titleView;
		private View dividerView;
	}

	static class DocIndexChildViewHolder {

		private TextView titleView;
		private View dividerView;
	}
}
