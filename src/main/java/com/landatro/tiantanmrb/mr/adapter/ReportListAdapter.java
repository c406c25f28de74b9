/*
 * Backs an expandable list of reports grouped by report type. Each ReportListWrapper is a group
 * headed by its type name, and its DocIndex list supplies the children. setReportGroups replaces
 * the whole list and refreshes the view. The count methods tolerate a null list, while the view
 * methods and getGroup index into it directly. Group and child rows inflate the same layout and
 * reuse it through a ViewHolder tag; they differ only in divider visibility and in how the title
 * is built.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.ReportListWrapper;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 报告详细列表
 */
public class ReportListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ReportListWrapper> reportGroups;
    private final LayoutInflater inflater;

    public ReportListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setReportGroups(List<ReportListWrapper> reportGroups) {
        this.reportGroups = reportGroups;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        return reportGroups == null ? 0 : reportGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero is returned for a null list, a null group entry or a null child list.
        int childrenCount = 0;
        if (reportGroups != null) {
            ReportListWrapper rw = reportGroups.get(groupPosition);
            if (rw != null) {
                List<DocIndex> children = rw.getDocIndexs();
                if (children != null) {
                    childrenCount = children.size();
                }
            }
        }
        Logger.d("=================childrenCount:"+childrenCount);
        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {

        // No null check here: the list must already be set when groups are requested.
        return reportGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (reportGroups != null) {
            ReportListWrapper rw = reportGroups.get(groupPosition);
            if (rw != null) {
                // Returns the group's whole DocIndex list; childPosition is not used.
                return rw.getDocIndexs();
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0 and groups use their position; with hasStableIds false, the
        // list does not treat ids as stable identities.
        return 0;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ReportListViewHolder viewHolder = null;

        // Inflating with a null parent ignores the layout root's layout params. The holder is
        // stored in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ReportListViewHolder();

            convertView = inflater.inflate(R.layout.item_mrecord_report_details, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.dividerLine = (View) convertView.findViewById(R.id.divider_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportListViewHolder) convertView.getTag();
        }

        ReportListWrapper rw = reportGroups.get(groupPosition);
        // Group rows hide the divider and child rows set it visible, so the shared layout shows a
        // divider only under children.
        viewHolder.dividerLine.setVisibility(View.GONE);

        String reportTypeName = rw.getReportTypeName();
        viewHolder.title.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.title.setText(reportTypeName);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ReportListViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ReportListViewHolder();

            convertView = inflater.inflate(R.layout.item_mrecord_report_details, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.dividerLine = (View) convertView.findViewById(R.id.divider_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportListViewHolder) convertView.getTag();
        }

        viewHolder.dividerLine.setVisibility(View.VISIBLE);

        ReportListWrapper rw = reportGroups.get(groupPosition);
        String reportTypeName = rw.getReportTypeName();
        List<DocIndex> children = rw.getDocIndexs();

        // Assumes the group's DocIndex list is non-null; getChildrenCount returns 0 for a null
        // list, so no child row is requested in that case.
        DocIndex docIndex = children.get(childPosition);
        String reportType = docIndex.getReportType();
        String reportClass = docIndex.getReportClass();
        int dataResource = docIndex.getDataResource();

        // Only dataResource 1 wraps the class in brackets, using "[其他]" when the class is empty;
        // for example, class "CT" becomes "[CT]".
        if (dataResource == 1) {
            if (TextUtils.isEmpty(reportClass)) {
                reportClass = "[其他]";
            } else {
                reportClass = "[" + reportClass + "]";
            }
        }
        String reportName = docIndex.getReportName();

        // INVISIBLE rather than GONE keeps the icon's space in the row.
        viewHolder.icon.setVisibility(View.INVISIBLE);
        // For report types "1" and "2" with no name, the title is the class plus the group name,
        // e.g. "[X]" followed by the type name. With a name, the class prefix is added only for
        // dataResource 1. For other sources reportClass is unbracketed and, if null, is
        // left out.
        if ("1".equals(reportType) || "2".equals(reportType)) {
            if (TextUtils.isEmpty(reportName)) {
                // Example: type "1", dataResource 0, class "CT", no name and group "检查" give
                // "CT检查"; with a null class the result is just "检查".
                viewHolder.title.setText((reportClass == null ? "" : reportClass) + reportTypeName);
            } else {
                if (docIndex.getDataResource() == 1) {
                    viewHolder.title.setText(reportClass + reportName);
                } else {
                    viewHolder.title.setText(reportName);
                }
            }

        } else {
            //其他
            if (TextUtils.isEmpty(reportName)) {
                // For any other report type the class is ignored: the report name is shown,
                // falling back to the group's type name when the name is empty.
                viewHolder.title.setText(reportTypeName);
            } else {
                viewHolder.title.setText(reportName);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the three views of item_mrecord_report_details, looked up once per inflated row.
     */
    static class ReportListViewHolder {

        private ImageView icon;
        private TextView title;
        private View dividerLine;

    }
}
