/*
 * Provides a side panel where the user picks medical-record filters as checkable tags, then hands
 * them to the main activity. initView binds the tag groups and buttons. initData gives each group
 * a string key and registers this object as click and tag listener. onStart rebuilds the fixed tag
 * options and re-checks those held in the static selection lists. Check and uncheck events add or
 * remove tag text in the list chosen by the group's key, loadDiseases fills the diagnosis group
 * from a server response, and collectFilterCondition copies four lists into the static
 * FilterCondition, so selections outlive any single instance.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.vo.FilterCondition;
import com.landatro.tiantanmrb.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 病历过滤侧滑页面
 */

public class MRecordFilterFragment extends BaseFragment implements View.OnClickListener, TagGroup.OnTagChangeListener {
    private    MainActivity mainActivity;
    /**
     * Static, so every instance of this class shares it; collectFilterCondition fills it and
     * getFilterCondition returns it.
     */
    private static FilterCondition filterCondition = new FilterCondition();

    private TagGroup mrecordTypeGroup;
    private TagGroup visitTypeGroup;
    private TagGroup reportTypeGroup;
    private TagGroup visitTimeGroup;
    private TagGroup diagnoseResultGroup;

    private TextView clearFilterView;
    private TextView finishFilterView;
    private TextView reportTypeView;
    /**
     * One static selection list per filter group, chosen by the keys set in initData. They hold
     * checked tag text across fragment instances and view rebuilds, and initTagGroups reads them
     * to re-check tags.
     */
    private static ArrayList<String> medicalTypes = new ArrayList<>();
    private static ArrayList<String> visitTypes = new ArrayList<>();
    private static ArrayList<String> visitDates = new ArrayList<>();
    private static ArrayList<String> diseases = new ArrayList<>();
    /**
     * Per-instance buffer for the diagnosis entries parsed from the latest server response.
     */
    private ArrayList<String> diseaseList = new ArrayList<>();

    private RelativeLayout rootLayout;
    private MRecordListFragment listFragment;

    /**
     * Takes no arguments; the host must still call setActivity for the finish button to submit
     * anything.
     */
    public static MRecordFilterFragment newInstance() {
        MRecordFilterFragment mRecordFilterFragment = new MRecordFilterFragment();
        return mRecordFilterFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sideslip_mrecord_filter, null); //将布局对象转换为视图对象
        return view;
    }

    @Override
    public void initView(View view) {
        // initData and initTagGroups use these fields without null checks, so this binding must
        // happen before either runs.
        mrecordTypeGroup = (TagGroup) view.findViewById(R.id.tg_mrecord_type);
        visitTypeGroup = (TagGroup) view.findViewById(R.id.tg_visit_type);
        reportTypeView = (TextView) view.findViewById(R.id.tv_report_type);
        reportTypeGroup = (TagGroup) view.findViewById(R.id.tg_report_type);
        visitTimeGroup = (TagGroup) view.findViewById(R.id.tg_visit_time);
        diagnoseResultGroup = (TagGroup) view.findViewById(R.id.tg_diagnose_result);
        clearFilterView = (TextView) view.findViewById(R.id.tv_clear_filter);
        finishFilterView = (TextView) view.findViewById(R.id.tv_finish_filter);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root_view);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Requests the diagnosis list each time state is restored; the tags appear only when the
        // asynchronous response reaches updateDiseases.
        loadDiseases();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The report-type row and its label are hidden, and initData gives this group no key or
        // listener, so report-type choices never reach a list in this class.
        reportTypeGroup.setVisibility(View.GONE);
        reportTypeView.setVisibility(View.GONE);
        // Rebuilding on every start restores checked tags from the static lists after the view is
        // recreated.
        initTagGroups();
    }

    @Override
    public void initData() {
        clearFilterView.setOnClickListener(this);
        finishFilterView.setOnClickListener(this);
        // These keys are what onTagChecked and onTagUnchecked switch on; a group without a key
        // would make that switch throw NullPointerException, because switching on a null String
        // does.
        mrecordTypeGroup.setTag("tg_mrecord_type");
        mrecordTypeGroup.setOnTagChangeListener(this);
        visitTypeGroup.setTag("tg_visit_type");
        visitTypeGroup.setOnTagChangeListener(this);
        visitTimeGroup.setTag("tg_visit_time");
        visitTimeGroup.setOnTagChangeListener(this);
        diagnoseResultGroup.setTag("tg_diagnose_result");
        diagnoseResultGroup.setOnTagChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_filter:
                clearFilters();
                break;
            case R.id.tv_finish_filter:
                // Finishing does nothing until setActivity has supplied the activity, which then
                // decides how to use the condition.
                if(mainActivity!=null){
                    mainActivity.submitFilter();
                }
                break;
        }
    }

    /**
     * Copies the four static lists into the shared condition and returns this so a caller can
     * chain getFilterCondition. No report types are set here.
     */
    public MRecordFilterFragment collectFilterCondition() {
        filterCondition.setMedicalTypes(medicalTypes);
        filterCondition.setVisitTypes(visitTypes);
        filterCondition.setVisitDates(visitDates);
        filterCondition.setDiseases(diseases);
        return this;
    }
    public void loadDiseases(){
        // The current pid from MainApplication is the only query parameter of the request.
        String pid = MainApplication.getCurrentPid();
        JsonTokenResponseHandler  jsonTokenResponseHandler = new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                if (diseaseList == null) {
                    diseaseList = new ArrayList<>();
                }
                // Clearing first makes the group show only the latest response rather than a union
                // with earlier ones.
                diseaseList.clear();
                String disease = baseEntry.getData();
                // Each token from the response data becomes one diagnosis entry, in order.
                StringTokenizer st = new StringTokenizer(disease, "");
                while (st.hasMoreElements()) {
                    String dis = st.nextToken();
                    diseaseList.add(dis);
                }
                // Passing true forces a rebuild even when the diagnosis group already holds tags.
                updateDiseases(diseaseList,true);
            }
        };
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/show_diagnosis_list##1.2.0##", new String[]{"pid"}, new String[]{pid}), jsonTokenResponseHandler);
    }

    /**
     * Adding or deleting tags needs no action; only check-state changes update the selection
     * lists.
     */
    @Override
    public void onAppend(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onDelete(TagGroup tagGroup, String tag) {

    }

    @Override
    public void onTagChecked(TagGroup tagGroup, String tag) {
        // The group's key picks the list. The contains check keeps each text at most once, so
        // checking the same tag twice leaves one entry.
        String tags = (String) tagGroup.getTag();
        switch (tags) {
            case "tg_mrecord_type":
                if (!medicalTypes.contains(tag)) {
                    medicalTypes.add(tag);
                }
                break;
            case "tg_visit_type":
                if (visitTypes != null && !visitTypes.contains(tag)) {
                    visitTypes.add(tag);
                }
                break;
            case "tg_visit_time":
                if (visitDates != null && !visitDates.contains(tag)) {
                    visitDates.add(tag);
                }
                break;
            case "tg_diagnose_result":
                if (diseases != null && !diseases.contains(tag)) {
                    diseases.add(tag);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagUnchecked(TagGroup tagGroup, String tag) {
        String tags = (String) tagGroup.getTag();
        switch (tags) {
            case "tg_mrecord_type":
                // The guards make unchecking a tag absent from the list a no-op; remove(Object)
                // drops one occurrence, the only one the add-side check allows.
                if (medicalTypes != null && medicalTypes.size() > 0 && medicalTypes.contains(tag)) {
                    medicalTypes.remove(tag);
                }
                break;
            case "tg_visit_type":
                if (visitTypes != null && visitTypes.size() > 0 && visitTypes.contains(tag)) {
                    visitTypes.remove(tag);
                }
                break;
            case "tg_visit_time":
                if (visitDates != null && visitDates.size() > 0 && visitDates.contains(tag)) {
                    visitDates.remove(tag);
                }
                break;
            case "tg_diagnose_result":
                if (diseases != null && diseases.size() > 0 && diseases.contains(tag)) {
                    diseases.remove(tag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the four fixed groups from scratch, then re-checks by index every tag whose view
     * text equals a string in the matching static list. Removing all views first keeps repeated
     * calls from onStart from duplicating tags.
     */
    private synchronized void initTagGroups(){

        mrecordTypeGroup.removeAllViews();
        visitTypeGroup.removeAllViews();
        reportTypeGroup.removeAllViews();
        visitTimeGroup.removeAllViews();

        mrecordTypeGroup.addTag("");
        mrecordTypeGroup.addTag("");
        visitTypeGroup.addTag("");
        visitTypeGroup.addTag("");
        visitTypeGroup.addTag("");
        visitTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        reportTypeGroup.addTag("");
        String currentYear = DateUtil.yearOf(new Date());
        // DateUtil.yearOf must return a plain integer string, or Integer.valueOf throws
        // NumberFormatException. If it returns N, the time group offers N, N-1, N-2, N-3 and N-4,
        // then one more fixed tag.
        Integer integer = Integer.valueOf(currentYear);
        visitTimeGroup.addTag(String.valueOf(integer));
        visitTimeGroup.addTag(String.valueOf(integer-1));
        visitTimeGroup.addTag(String.valueOf(integer-1-1));
        visitTimeGroup.addTag(String.valueOf(integer-1-1-1));
        visitTimeGroup.addTag(String.valueOf(integer-1-1-1-1));
        visitTimeGroup.addTag("");
        // A stored year that is no longer among the five offered simply matches no tag and stays
        // in the list unchecked.
        if (medicalTypes != null && medicalTypes.size() > 0) {
            for (int i = 0;i < mrecordTypeGroup.getChildCount();i++) {
                TagGroup.TagView tegView = (TagGroup.TagView) mrecordTypeGroup.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if (medicalTypes.contains(tagViewText)) {
                    mrecordTypeGroup.setTagViewChecked(i);
                }
            }
        }
        if(visitTypes != null && visitTypes.size() > 0){
            for(int i=0;i< visitTypeGroup.getChildCount();i++){
                TagGroup.TagView tegView = (TagGroup.TagView) visitTypeGroup.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(visitTypes.contains(tagViewText)){
                    visitTypeGroup.setTagViewChecked(i);
                }
            }
        }
        if(visitDates != null && visitDates.size() > 0){
            for(int i=0;i< visitTimeGroup.getChildCount();i++){
                TagGroup.TagView tegView = (TagGroup.TagView) visitTimeGroup.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(visitDates.contains(tagViewText)){
                    visitTimeGroup.setTagViewChecked(i);
                }
            }
        }
    }

    /**
     * With isUpdateDiagnoseData true the diagnosis group is rebuilt from diseaseList; with false
     * it is filled only if empty, so existing tags and their state are kept. Either way, tags
     * whose text is in the static diseases list are then checked.
     */
    public synchronized void updateDiseases(ArrayList<String> diseaseList, boolean isUpdateDiagnoseData) {
        if(isUpdateDiagnoseData){
            if(diagnoseResultGroup != null) {
                diagnoseResultGroup.removeAllViews();
                for (String s : diseaseList) {
                    diagnoseResultGroup.addTag(s);
                }
            }
        }else{
            int childCount =0;
            if(diagnoseResultGroup != null) {
                childCount = diagnoseResultGroup.getChildCount();
            }
            if(diagnoseResultGroup != null&&childCount == 0) {
                for (String s : diseaseList) {
                    diagnoseResultGroup.addTag(s);
                }
            }
        }
        if(diseases != null && diseases.size() > 0){
            for(int i=0;i< diagnoseResultGroup.getChildCount();i++){
                TagGroup.TagView tegView = (TagGroup.TagView) diagnoseResultGroup.getChildAt(i);
                CharSequence tagViewText = tegView.getTagViewText();
                if(diseases.contains(tagViewText)){
                   diagnoseResultGroup.setTagViewChecked(i);
                }
            }
        }
    }

    /**
     * Clears the lists before rebuilding so initTagGroups finds nothing to re-check.
     */
    public void clearFilters() {
        if (medicalTypes != null) {
            medicalTypes.clear();
        }
        if (visitTypes != null) {
            visitTypes.clear();
        }
        if (visitDates != null) {
            visitDates.clear();
        }
        if (diseases != null) {
            diseases.clear();
        }
        if(mrecordTypeGroup != null){
            mrecordTypeGroup.clearCheckedTags();
        }
        if(visitTypeGroup != null){
            visitTypeGroup.clearCheckedTags();
        }
        if(reportTypeGroup != null){
            reportTypeGroup.clearCheckedTags();
        }
        if(visitTimeGroup != null){
            visitTimeGroup.clearCheckedTags();
        }
        // Rebuilding needs the groups bound by initView; before that only the lists and any bound
        // groups are cleared.
        if (mrecordTypeGroup != null&&visitTypeGroup != null&&visitTimeGroup != null) {
            initTagGroups();
        }
        // The diagnosis tags come from the server and are not rebuilt here, so each one is
        // unchecked in place instead.
        if(diagnoseResultGroup != null){
            for(int i =0;i<diagnoseResultGroup.getChildCount(); i++){
                diagnoseResultGroup.setTagViewUnChecked(i);
            }
        }
    }

    /**
     * Needed for the finish button to reach MainActivity.submitFilter.
     */
    public void setActivity(MainActivity mainActivity){
        this.mainActivity=mainActivity;
    }

    /**
     * Returns the static condition as last filled by collectFilterCondition; call that first to
     * see the current selections.
     */
    public  FilterCondition getFilterCondition(){
        return filterCondition;
    }

    public void setListFragment(MRecordListFragment mRecordListFragment) {
        this.listFragment= mRecordListFragment;
    }
}
