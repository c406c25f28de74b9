/*
 * Turns a list of ClinicVisitRecord objects into list rows, and can take DocIndex entries that
 * decide whether a row shows its vote mark. getView reuses rows through a holder kept in the view
 * tag. It colours each row by visit type, shortens the department, splits the start date on dots
 * and rebuilds a strip of report tags from the record's icons string. Each tag view carries a
 * "code#count" string. Its click handler parses that string and passes the values to the listener
 * from setOnReportTagClickListener. The upload spinner follows the fragment given to setFragment
 * and its uploadingVisitIds collection, and without a fragment the spinner is left as it was.
 */
package com.landatro.tiantanmrb.mr.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.mr.ui.MRecordListFragment;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊记录列表适配器
 */
public class ClinicVisitRecordAdapter extends BaseAdapter {

    /**
     * Used for resource lookups (colours) and to create the report tag TextViews at bind time.
     */
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Optional; while null, getView never touches the upload spinner, so a recycled row keeps
     * whatever spinner state it had.
     */
    private MRecordListFragment mRecordListFragment;
    // 数据列表
    private List<ClinicVisitRecord> visitRecordList;
    /**
     * Entries are matched against a record on hospitalNo, patientId and visitId together to show
     * the vote mark; null or empty keeps every vote mark hidden.
     */
    private List<DocIndex> docIndexList;

    public ClinicVisitRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces only the visit records; any DocIndex list set earlier through
     * setVisitRecordsAndVotes stays in place and is still used for vote marks.
     */
    public void setVisitRecords(List<ClinicVisitRecord> visitRecordList) {
        this.visitRecordList = visitRecordList;
        if (null != visitRecordList) {
            visitRecordList.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets both lists before one notifyDataSetChanged, so rows are rebound once with records and
     * vote entries that belong together.
     */
    public void setVisitRecordsAndVotes(List<ClinicVisitRecord> visitRecordList, List<DocIndex> docIndexList) {
        this.visitRecordList = visitRecordList;
        this.docIndexList = docIndexList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null record list shows an empty list instead of failing.
        return visitRecordList == null ? 0 : visitRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return visitRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a record when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VisitRecordViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new VisitRecordViewHolder();
            // Inflated without a parent, so the row's own root layout attributes are not applied
            // by the inflater.
            convertView = inflater.inflate(R.layout.item_mrecord_list2, null);

            viewHolder.visitTypeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_visit_type);
            viewHolder.visitTypeText = (TextView) convertView.findViewById(R.id.tv_visittype);
            viewHolder.visitOfficeText = (TextView) convertView.findViewById(R.id.tv_visitOffice);
            viewHolder.diagnoseText = (TextView) convertView.findViewById(R.id.tv_diagnose_result);
            viewHolder.visitHospitalText = (TextView) convertView.findViewById(R.id.tv_visitHospital);

            viewHolder.reportTagLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_report_tag_type);

            viewHolder.customSourceText = (TextView) convertView.findViewById(R.id.tv_iscustom);
            viewHolder.visitDateText = (TextView) convertView.findViewById(R.id.tv_visitDate);
            viewHolder.visitDateShortText = (TextView) convertView.findViewById(R.id.tv_visitdate);
            viewHolder.dateLine = convertView.findViewById(R.id.date_line);

            viewHolder.uploadFlagLayout = (RelativeLayout) convertView.findViewById(R.id.rl_upload_flag_conver);
            viewHolder.uploadFlagIcon = (ImageView) convertView.findViewById(R.id.iv_upload_flag_conver);
            viewHolder.voteText = (TextView) convertView.findViewById(R.id.tv_vote);
            // The holder is kept in the tag so a recycled row skips the findViewById calls above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VisitRecordViewHolder) convertView.getTag();
        }

        // Everything below rebinds every field, because a recycled row still shows the previous
        // record's values until they are overwritten.
        final ClinicVisitRecord clinicVisitRecord = visitRecordList.get(position);

        String visitId = clinicVisitRecord.getVisitId();

        // 是否在上传中的判断处理
        AnimationDrawable anim;
        // With a non-empty uploading collection the row shows and starts the spinner only if its
        // visitId is in it; with an empty or null collection the spinner is hidden and stopped.
        // The casts need the icon's drawable to be an AnimationDrawable.
        if (mRecordListFragment != null) {
            if (mRecordListFragment.uploadingVisitIds != null) {
                if (mRecordListFragment.uploadingVisitIds.size() > 0) {
                    // Hidden first, so a recycled row of a finished visit loses its spinner.
                    viewHolder.uploadFlagLayout.setVisibility(View.GONE);
                    // The collection is read here through the class name, so it is static and
                    // shared with every fragment instance, not only the one set on this adapter.
                    for (String uploadFlag : MRecordListFragment.uploadingVisitIds) {
                        if (visitId.equals(uploadFlag)) {
                            viewHolder.uploadFlagLayout.setVisibility(View.VISIBLE);
                            anim = (AnimationDrawable) viewHolder.uploadFlagIcon.getDrawable();
                            anim.start();
                        }
                    }
                } else {
                    viewHolder.uploadFlagLayout.setVisibility(View.GONE);
                    anim = (AnimationDrawable) viewHolder.uploadFlagIcon.getDrawable();
                    anim.stop();
                }
            } else {
                viewHolder.uploadFlagLayout.setVisibility(View.GONE);
                anim = (AnimationDrawable) viewHolder.uploadFlagIcon.getDrawable();
                anim.stop();
            }
        }


        // 就诊科室
        String visitDept = clinicVisitRecord.getVisitDept();
        if (TextUtils.isEmpty(visitDept)) {
            visitDept = "暂无科室";
        }
        // Names longer than 6 characters keep their first 6 plus "...", so a 9-character
        // department shows as 6 characters and the ellipsis; the placeholder is short enough to
        // pass unchanged.
        if (visitDept.length() > 6) {
            visitDept = visitDept.substring(0, 6) + "...";
        }
        viewHolder.visitOfficeText.setText(visitDept);

        //就诊医院
        String hospitalName = clinicVisitRecord.getHospitalName();
        // Only empty names are replaced; long hospital names are not shortened like the
        // department.
        if (TextUtils.isEmpty(hospitalName)) {
            hospitalName = "暂无医院";
        }
        viewHolder.visitHospitalText.setText(hospitalName);


        // 就诊类型: 0门诊 1住院 2体检 3急诊
        String visitType = clinicVisitRecord.getVisitType();
        // Each case sets the row background, both date texts, the date divider and the type label
        // to one colour pair. A value outside "0" to "3" changes none of them, so a recycled row
        // keeps the previous record's type look.
        switch (visitType) {
            case "0":// 门诊
                viewHolder.visitTypeLayout.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_m));
                viewHolder.visitDateText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.visitDateShortText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.dateLine.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.visitTypeText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_m));
                viewHolder.visitTypeText.setText("门诊");

                break;

            case "1":// 住院
                viewHolder.visitTypeLayout.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_z));
                viewHolder.visitDateText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.visitDateShortText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.dateLine.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.visitTypeText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_z));
                viewHolder.visitTypeText.setText("住院");
                break;

            case "2":// 体检
                viewHolder.visitTypeLayout.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_t));
                viewHolder.visitDateText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.visitDateShortText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.dateLine.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.visitTypeText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_t));
                viewHolder.visitTypeText.setText("体检");
                break;
            case "3"://急诊
                viewHolder.visitTypeLayout.setBackgroundColor(context.getResources().getColor(R.color.visitType_bg_j));
                viewHolder.visitDateText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.visitDateShortText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.dateLine.setBackgroundColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.visitTypeText.setTextColor(context.getResources().getColor(R.color.visitType_textColor_j));
                viewHolder.visitTypeText.setText("急诊");
                break;

        }

        // 数据来源
        final Integer dataResoure = clinicVisitRecord.getDataResoure();

        // 是否自建：数据来源标记
        if (dataResoure == 1) {
            viewHolder.customSourceText.setVisibility(View.INVISIBLE);
        } else if (dataResoure == 2) {
            viewHolder.customSourceText.setVisibility(View.VISIBLE);
        }

        // 就诊日期
        String date = clinicVisitRecord.getStartDateTime();
        // The date is split on literal dots; with at least three parts, a value shaped like
        // YYYY.MM.DD shows YYYY in the short text and MM/DD in the main text. Fewer parts leave
        // both texts as they were.
        String[] dateArray = date.split("\\.");
        if (dateArray.length > 2) {
            viewHolder.visitDateShortText.setText(dateArray[0]);
            viewHolder.visitDateText.setText(dateArray[1] + "/" + dateArray[2]);
        }

        // 诊断结果
        String diagnosis = clinicVisitRecord.getDiagnosis();
        // Commas become semicolons, so "A,B" shows as "A;B"; an empty diagnosis shows the
        // placeholder instead.
        String diagnoseResult = diagnosis.replace(",", ";");
        viewHolder.diagnoseText.setText(TextUtils.isEmpty(diagnoseResult) ? "暂无诊断结果" : diagnoseResult);


        // 报告类型: 0-其他 1-检验 2-检查 4-病理 5-处方 6-病历 7-体检 -1-未分类
        String icons = clinicVisitRecord.getIcons();
        // Cleared first because a recycled row still holds the previous record's tag views.
        viewHolder.reportTagLayout.removeAllViews();
        List<View> reportTagList = buildReportTags(icons);
        if (reportTagList != null && reportTagList.size() > 0) {
            for (View reportTagView : reportTagList) {
                // The tag string was set in buildReportTags as "code#count", for example "1#3" for
                // three lab reports, so split[0] is the numeric code and split[1] the full,
                // uncapped count.
                String tagText = (String) reportTagView.getTag();
                final String[] split = tagText.split("#");
                final String reportType = split[0];
                final int reportCount = Integer.valueOf(split[1]);
                viewHolder.reportTagLayout.addView(reportTagView);
                reportTagView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // reportTagClickListener is read at click time, so it has to be set by
                        // then or the tap throws.
                        reportTagClickListener.onReportTagClick(
                                clinicVisitRecord, reportType, reportCount);
                    }
                });
            }
        }

        // 处理标记投票
        viewHolder.voteText.setVisibility(View.INVISIBLE);
        final String hospitalNo = clinicVisitRecord.getHospitalNo();
        final String patientId = clinicVisitRecord.getPatientId();
        // The vote mark is only considered for records whose data source is 1 and whose visit type
        // is not "2", and only when vote entries exist.
        if (dataResoure == 1 && !"2".equals(visitType) && docIndexList != null && docIndexList.size() > 0) {
            boolean isVote = false;
            for (DocIndex docIndex : docIndexList) {
                String hospitalNoVote = docIndex.getHospitalNo();
                String patientIdVote = docIndex.getPatientId();
                String visitIdVote = docIndex.getVisitId();
                // All three identifiers must match the same DocIndex entry; the loop stops at the
                // first full match.
                if (hospitalNo.equals(hospitalNoVote) && patientId.equals(patientIdVote) && visitId.equals(visitIdVote)) {
                    isVote = true;
                    break;
                }
            }
            if (isVote) {
                viewHolder.voteText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.voteText.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView can rebind them without another lookup.
     */
    static class VisitRecordViewHolder {

        private RelativeLayout visitTypeLayout;// 就诊类型背景view
        private TextView visitTypeText;// 就诊类型
        private TextView visitOfficeText;// 就诊科室
        private TextView diagnoseText;// 诊断结果
        private TextView visitHospitalText;// 就诊医院
        /**
         * Holds the report tag views built for the current record; it is emptied and refilled on
         * every bind.
         */
        private LinearLayout reportTagLayout;
        private TextView customSourceText;// 是否自建
        private TextView visitDateText;// 就诊时间
        private TextView visitDateShortText;// 就诊时间
        private View dateLine;

        private RelativeLayout uploadFlagLayout;
        private ImageView uploadFlagIcon;
        private TextView voteText;
    }

    /**
     * Splits the icons string on commas into key:count pairs and maps each known key to a label
     * and a numeric code. For "examine:3,inspect:0,tags:x" it returns one view, labelled with the
     * lab-report text and 3 and tagged "1#3". Counts of zero or less are skipped, and "tags" or
     * unknown keys add nothing. Tags keep the order of the input string.
     */
    private List<View> buildReportTags(String reportTypeCount) {
        List<View> tagViewList = new ArrayList<View>();
        String[] tagsArray = reportTypeCount.split(",");
        String reportType = "";
        String reportCount = "";
        View reportTag;
        for (String tagItem : tagsArray) {
            String[] tagInfo = tagItem.split(":");
            // Every known key except "tags" reads tagInfo[1], so those pairs are expected to carry
            // a count after the colon.
            switch (tagInfo[0]) {
                case "other":// 其他 0
                    reportType = "其他";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    // The tag keeps the original count, so the click listener gets the real number
                    // even when the label shows "99+".
                    reportTag.setTag("0#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "examine":// 检验 1
                    reportType = "检验";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("1#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "inspect":// 检查 2
                    reportType = "检查";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("2#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "pathology":// 病理 4
                    reportType = "病理";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("4#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "recipe":// 处方 5
                    reportType = "处方";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("5#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "medical_record":// 病历 6
                    reportType = "病历";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("6#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "physical_examination":// 体检 7
                    reportType = "体检";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("7#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "notclass":// 未分类 -1
                    reportType = "未分类";
                    reportCount = tagInfo[1];
                    if (Integer.valueOf(reportCount) <= 0) {
                        break;
                    }
                    reportTag = createReportTagView(reportType, reportCount);
                    reportTag.setTag("-1#" + reportCount);
                    tagViewList.add(reportTag);
                    break;

                case "tags":
                    // 标签暂不处理
                    break;
            }
        }

        return tagViewList;
    }

    /**
     * Builds one tag TextView reading label, space, count. Counts above 99 are shown as "99+", so
     * 120 becomes "99+".
     */
    private View createReportTagView(String reportType, String reportCount) {
        String reportCountValue = reportCount;
        if (Integer.valueOf(reportCount) > 99) {
            reportCountValue = "99+";
        }
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 7.5dp right margin spaces the tags apart inside the horizontal strip.
        llp.setMargins(0, 0, DensityUtil.dpToPx(7.5f), 0);

        TextView textView = new TextView(context);
        textView.setLayoutParams(llp);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.selector_report_tag_bg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.4f);
        textView.setTextColor(context.getResources().getColor(R.color.textcolor_light));
        String tagText = reportType + " " + reportCountValue;
        SpannableString spStr = new SpannableString(tagText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.them_color));
        // The span starts right after the label, so only the space and the count, for example "
        // 3", take the theme colour while the label keeps the light text colour.
        spStr.setSpan(foregroundColorSpan, reportType.length(),
                spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return textView;
    }

    /**
     * reportType is the numeric code string ("0", "1", "2", "4", "5", "6", "7" or "-1"), not the
     * displayed label, and reportCount is the uncapped count.
     */
    public interface OnReportTagClickListener {
        void onReportTagClick(ClinicVisitRecord visitRecord, String reportType, int reportCount);
    }

    private OnReportTagClickListener reportTagClickListener;

    public void setOnReportTagClickListener(OnReportTagClickListener onAdapterItemClickListener) {
        this.reportTagClickListener = onAdapterItemClickListener;
    }

    public MRecordListFragment getFragment() {
        return mRecordListFragment;
    }

    /**
     * Setting the fragment only affects rows bound afterwards; callers refresh the list themselves
     * if spinners must change at once.
     */
    public void setFragment(MRecordListFragment fragment) {
        this.mRecordListFragment = fragment;
    }
}
