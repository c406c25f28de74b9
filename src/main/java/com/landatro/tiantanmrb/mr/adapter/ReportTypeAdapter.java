/*
 * Backs an expandable list of report categories. Each ReportType is a group showing an icon, its
 * type name and a count, and its ReportClass entries are children showing a class name and a
 * count. The adapter owns its list and copies entries in through setReportTypes, so later changes
 * to the caller's list do not reach it until setReportTypes is called again. Group and child rows
 * inflate the same layout and reuse it through a ViewHolder tag; they differ in text size, color
 * and which elements are shown.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.vo.ReportClass;
import com.landatro.tiantanmrb.mr.vo.ReportType;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告分类
 */
public class ReportTypeAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Created here and never reassigned; setReportTypes only clears and refills it.
     */
    private List<ReportType> reportTypes = new ArrayList<ReportType>();
    private final LayoutInflater inflater;

    public ReportTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the list first, then copies. A null argument leaves the list empty.
     */
    public void setReportTypes(List<ReportType> reportTypes) {
        if (this.reportTypes != null) {
            this.reportTypes.clear();
        }
        if (this.reportTypes != null && reportTypes != null) {
            this.reportTypes.addAll(reportTypes);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        return reportTypes == null ? 0 : reportTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int childrenCount = 0;
        // Zero is returned while the list is empty or when the group's ReportClass list is null.
        if (reportTypes != null && reportTypes.size() > 0) {
            ReportType reportType = reportTypes.get(groupPosition);
            List<ReportClass> childrenList = reportType.getReportClasses();
            if (childrenList != null) {
                childrenCount = childrenList.size();
            }
        }

        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return reportTypes == null ? null : reportTypes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (reportTypes != null) {
            ReportType reportType = reportTypes.get(groupPosition);
            List<ReportClass> reportClasses = reportType.getReportClasses();
            // A null or empty class list yields null instead of an index lookup.
            if (reportClasses != null && reportClasses.size() > 0) {
                return reportClasses.get(childPosition);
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

        // All children share id 0 and groups use their position; with hasStableIds false, ids are
        // not used as identities.
        return 0;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ReportTypeViewHolder viewHolder = null;
        ReportType reportType = null;

        if (convertView == null) {
            viewHolder = new ReportTypeViewHolder();

            // Both row kinds inflate item_mrecord_category with a null parent and keep their views
            // in a holder on the tag, so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.item_mrecord_category, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_report_category_count);
            viewHolder.dividerLine = (View) convertView.findViewById(R.id.divider_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportTypeViewHolder) convertView.getTag();
        }

        reportType = reportTypes.get(groupPosition);
        String reportTypeName = reportType.getReportTypeName();

        // Icon, color and size are reset on each bind because rows are recycled; an unknown type
        // name leaves whatever icon the recycled row last had.
        setCategoryIcon(viewHolder.icon, reportTypeName);
        viewHolder.title.setTextColor(context.getResources().getColor(R.color.textcolor_light));
        // Group titles use 14sp light text, while children use 16sp dark text with the icon
        // hidden.
        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewHolder.title.setText(reportTypeName);

        // A null count shows as the text "null", because String.valueOf(Object) is the overload
        // chosen for an Integer.
        Integer reportTypeCount = reportType.getReportTypeCount();
        // Only group rows set the count badge background; getChildView sets just the count's color
        // and text.
        viewHolder.countView.setBackgroundResource(R.drawable.tag_report_category_count);
        viewHolder.countView.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.countView.setText(String.valueOf(reportTypeCount));

        // Group rows hide the divider; getChildView leaves it as the layout defines it.
        viewHolder.dividerLine.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ReportTypeViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ReportTypeViewHolder();

            convertView = inflater.inflate(R.layout.item_mrecord_category, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_report_category);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_report_category);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_report_category_count);
            viewHolder.dividerLine = (View) convertView.findViewById(R.id.divider_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportTypeViewHolder) convertView.getTag();
        }

        ReportType reportType = reportTypes.get(groupPosition);
        List<ReportClass> reportClasses = reportType.getReportClasses();
        // getChildrenCount returns 0 when the class list is null, so child rows are requested only
        // for groups that have one.
        ReportClass reportClass = reportClasses.get(childPosition);

        String reportClassName = reportClass.getReportClass();
        // INVISIBLE hides the icon but keeps its space in the row.
        viewHolder.icon.setVisibility(View.INVISIBLE);
        viewHolder.title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewHolder.title.setText(reportClassName);

        Integer reportClassCount = reportClass.getReportClassCount();
        viewHolder.countView.setTextColor(context.getResources().getColor(R.color.them_color));
        viewHolder.countView.setText(String.valueOf(reportClassCount));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ReportTypeViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView countView;
        private View dividerLine;
    }

    /**
     * 设置类别icon
     */
    private void setCategoryIcon(ImageView icon, String reportTypeName) {
        // Maps the fixed category names to icons; for example, "检验" selects reporttype_inspect. A
        // null name throws NullPointerException, because a switch on a String calls hashCode.
        switch (reportTypeName) {
            case "体检":
                icon.setImageResource(R.mipmap.reporttype_physical);
                break;
            case "病历":
                icon.setImageResource(R.mipmap.reporttype_record);
                break;
            case "处方":
                icon.setImageResource(R.mipmap.reporttype_recipel);
                break;
            case "病理":
                icon.setImageResource(R.mipmap.reporttype_pathology);
                break;
            case "检查":
                icon.setImageResource(R.mipmap.reporttype_examine);
                break;
            case "检验":
                icon.setImageResource(R.mipmap.reporttype_inspect);
                break;
            case "其他":
                icon.setImageResource(R.mipmap.reporttype_other);
                break;
            case "未分类":
                icon.setImageResource(R.mipmap.reporttype_notclassify);
                break;
            default:
                break;
        }
    }
}
