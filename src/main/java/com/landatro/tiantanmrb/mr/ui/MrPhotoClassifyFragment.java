/*
 * Lets the user sort one photo, named by its file path, into one of five categories with check
 * boxes, two of which open a panel of sub-class tags. The choice is saved through
 * ReportClassifyHelper rows keyed by that path. initView finds the views. restoreState reads the
 * path and page index, loads the image, creates the helper and makes sure a row exists. initData
 * attaches the listeners and then replays the saved choice, so restoreState, which creates
 * reportDb, has to run first. The box listener and the tag listener both write the row and then
 * refresh the label from it.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseFragment;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.view.CenterImageSpan;
import com.landatro.tiantanmrb.common.view.ExpandableLayoutForPhotoClassify;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 病历照片分类：病历、处方、病理、检查、检验
 */
public class MrPhotoClassifyFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Panel holding the tag group; it opens when a dropdown box is checked and closes after a tag
     * is picked or cleared, or when the last checked dropdown box is unchecked.
     */
    private ExpandableLayoutForPhotoClassify expandableLayout;
    private PhotoView photoView;
    /**
     * Set from the arguments in restoreState and used as the key of every query and update on
     * reportDb in this class.
     */
    private String photoPath;
    /**
     * Shown as given in pageIndexView; it is not parsed as a number.
     */
    private String pageIndex;

    /**
     * inspectBox and examineBox act as dropdowns that fill tagGroup, and their text is a styled
     * span built by applyTagStyle rather than plain text.
     */
    private CheckBox medicalRecordBox;
    private CheckBox recipeBox;
    private CheckBox pathologyBox;
    private CheckBox inspectBox;
    private CheckBox examineBox;

    /**
     * All five boxes in one list, so resetOtherBoxes can uncheck every box but the one just
     * checked.
     */
    private ArrayList<CheckBox> checkBoxes;

    private TagGroup tagGroup;
    private TextView classifyResultView;
    private TextView pageIndexView;
    /**
     * Set to inspectBox or examineBox only when that box is checked, and never cleared in this
     * class; onTagChecked writes a tag only when it belongs to the list of the box recorded here.
     */
    private CheckBox lastCheckedBox;
    /**
     * Tag names for the two dropdown boxes, loaded at the end of restoreState: setupTagGroup
     * appends them in array order and the tag listener uses findInArray to tell which list a tag
     * came from.
     */
    private String[] inspectArray;
    private String[] examineArray;
    private String[] reportTypeArray;
    /**
     * Created once in restoreState and reused; each method here opens its own cursor by photoPath
     * and closes it after reading.
     */
    private ReportClassifyHelper reportDb;

    /**
     * Both are shown when the inspect box is checked and hidden when the examine box is checked.
     */
    private LinearLayout mrDesLayout;
    private LinearLayout drDesLayout;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mr_photo_classify, null);

        return view;
    }

    @Override
    public void initView(View view) {

        // The list outlives view re-creation, so it is created only on the first call.
        if (checkBoxes == null) {

            checkBoxes = new ArrayList<>();

        }


        expandableLayout = (ExpandableLayoutForPhotoClassify) view.findViewById(R.id.expandablelayout);
        photoView = (PhotoView) view.findViewById(R.id.pv_photoView);
        medicalRecordBox = (CheckBox) view.findViewById(R.id.cb_medical_record);
        // The contains checks keep a box from being listed twice when initView runs again and
        // finds the same view objects.
        if (!checkBoxes.contains(medicalRecordBox)) {

            checkBoxes.add(medicalRecordBox);

        }

        recipeBox = (CheckBox) view.findViewById(R.id.cb_recipe);
        if (!checkBoxes.contains(recipeBox)) {

            checkBoxes.add(recipeBox);

        }

        pathologyBox = (CheckBox) view.findViewById(R.id.cb_pathology);
        if (!checkBoxes.contains(pathologyBox)) {

            checkBoxes.add(pathologyBox);

        }

        inspectBox = (CheckBox) view.findViewById(R.id.cb_inspect);
        if (!checkBoxes.contains(inspectBox)) {

            checkBoxes.add(inspectBox);

        }

        examineBox = (CheckBox) view.findViewById(R.id.cb_examine);
        if (!checkBoxes.contains(examineBox)) {

            checkBoxes.add(examineBox);

        }

        tagGroup = (TagGroup) view.findViewById(R.id.tg_reclassify);
        classifyResultView = (TextView) view.findViewById(R.id.tv_classify_result);
        pageIndexView = (TextView) view.findViewById(R.id.tv_page_index);
        drDesLayout = (LinearLayout) view.findViewById(R.id.ll_dr_des);
        mrDesLayout = (LinearLayout) view.findViewById(R.id.ll_mr_des);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void restoreState(Bundle savedInstanceState) {

        // The fragment must have arguments holding String values under photoPath and pageIndex;
        // any other type there makes these casts throw ClassCastException.
        Bundle bundle = getArguments();
        photoPath = (String) bundle.get("photoPath");
        pageIndex = (String) bundle.get("pageIndex");

        pageIndexView.setText(pageIndex);


        // Glide loads the file into the zoomable view, scaled to fit inside its bounds.
        Glide.with(this).load(photoPath).fitCenter().into(photoView);


        // Both dropdown boxes start in the normal look with a down arrow. applySavedClassify may switch
        // them to the grey look afterwards.
        applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
        applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);

        // Created only when missing, so a second restoreState call keeps the same helper.
        if (reportDb == null) {

            reportDb = new ReportClassifyHelper(appContext);
        }
        Cursor cursor = reportDb.queryByPath(photoPath);
        if (cursor != null) {
            // moveToNext returns false on an empty result, so a photo without a row gets one with
            // the four other fields empty.
            if (!cursor.moveToNext()) {

                reportDb.insert(photoPath, "", "", "", "");

            } else {

                // The first row was consumed by the test above, so this loop reads from the second
                // row on and inserts a further empty row for each row whose path is set and
                // differs from photoPath.
                while (cursor.moveToNext()) {

                    String temP = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(temP) && !temP.equals(photoPath)) {

                        reportDb.insert(photoPath, "", "", "", "");
                    }
                }
            }
            cursor.close();
        }
        // Reads the row ensured above; with all fields empty the label shows the prompt text.
        updateClassifyLabel();
        // The arrays are needed only by the listeners and setupTagGroup, so loading them at the
        // end of this method is enough as long as initData runs later.
        reportTypeArray = getResources().getStringArray(R.array.reportTypeArray);
        inspectArray = getResources().getStringArray(R.array.inspectArray);
        examineArray = getResources().getStringArray(R.array.examineArray);
    }

    /**
     * Replays the saved classification onto the boxes, reading rows in order. For example a row
     * with reportTypeName 处方 checks recipeBox, whose listener then unchecks the other boxes and
     * writes 5 and 处方 back to the row, and the loop stops.
     */
    private void applySavedClassify() {
        Cursor cursor = reportDb.queryByPath(photoPath);
        if (cursor != null) {

            while (cursor.moveToNext()) {

                String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                if (!TextUtils.isEmpty(reportTypeName)) {

                    // contains is tested in this order and the first match wins. For the three
                    // plain types it stops reading rows at once.
                    if (reportTypeName.contains("病历")) {

                        medicalRecordBox.setChecked(true);
                        break;

                    } else if (reportTypeName.contains("处方")) {

                        recipeBox.setChecked(true);
                        break;

                    } else if (reportTypeName.contains("病理")) {

                        pathologyBox.setChecked(true);
                        break;

                    } else if (reportTypeName.contains("检查")) {
                        // For the two dropdown types only the look turns grey when a sub-class is
                        // saved; the box stays unchecked, the panel stays closed, and the loop
                        // goes on to the next row.
                        if (!TextUtils.isEmpty(reportClassName)) {

                            applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);

                        }

                    } else if (reportTypeName.contains("检验")) {
                        if (!TextUtils.isEmpty(reportClassName)) {

                            applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);

                        }
                    }
                }
            }
            cursor.close();

        }


    }

    /**
     * Listeners are attached before applySavedClassify runs, so a box checked there triggers the same
     * handling as a user tap.
     */
    @Override
    public void initData() {
        medicalRecordBox.setOnCheckedChangeListener(this);
        recipeBox.setOnCheckedChangeListener(this);
        pathologyBox.setOnCheckedChangeListener(this);
        inspectBox.setOnCheckedChangeListener(this);
        examineBox.setOnCheckedChangeListener(this);
        // Only check and uncheck events matter here; appending and deleting tags needs no
        // handling.
        tagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onTagChecked(TagGroup tagGroup, String tag) {

                Logger.d("================onChecked:" + tag);
                // findInArray serves as a test: it returns the array when the tag is an exact
                // entry of it, else null. A name found in both lists passes both tests, and
                // lastCheckedBox then decides which branch writes.
                if (findInArray(inspectArray, tag) != null) {
                    if (lastCheckedBox != null && lastCheckedBox == inspectBox) {
                        // The row gets the inspect type with the tag, and the panel closes before
                        // the label refresh at the end reads the new row.
                        reportDb.updateByPath(photoPath, "2", "检查", tag, tag);
                        expandableLayout.collapse();
                        // Unchecking fires onCheckedChanged, which may restore the normal look;
                        // the grey style is applied after it so the saved sub-class stays visible
                        // on the box.
                        inspectBox.setChecked(false);
                        applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);
                    }
                }

                if (findInArray(examineArray, tag) != null) {

                    if (lastCheckedBox != null && lastCheckedBox == examineBox) {

                        reportDb.updateByPath(photoPath, "1", "检验", tag, tag);
                        expandableLayout.collapse();
                        examineBox.setChecked(false);
                        applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);

                    }

                }


                // Runs for every checked tag, including tags whose list is not the one recorded in
                // lastCheckedBox, which write nothing.
                updateClassifyLabel();
            }

            @Override
            public void onTagUnchecked(TagGroup tagGroup, String tag) {

                Logger.d("=================cancleChecked:" + tag);
                // Clearing a tag writes the inspect code with all three text fields empty and puts
                // the box back to its normal look with a down arrow.
                if (findInArray(inspectArray, tag) != null) {

                    reportDb.updateByPath(photoPath, "2", "", "", "");
                    updateClassifyLabel();
                    applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);

                }
                if (findInArray(examineArray, tag) != null) {
                    reportDb.updateByPath(photoPath, "1", "", "", "");
                    updateClassifyLabel();
                    applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                }
                // The panel closes on any uncheck, whichever list the tag came from.
                expandableLayout.collapse();
            }
        });

        applySavedClassify();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles every box change, taps and setChecked calls alike, including those made by
        // resetOtherBoxes and applySavedClassify.
        switch (buttonView.getId()) {

            case R.id.cb_medical_record:

                if (isChecked) {

                    // resetOtherBoxes comes first: each box it unchecks re-enters this method and
                    // clears the row, so writing the new type afterwards makes it the value that
                    // stays. For example, with recipeBox checked, checking pathologyBox clears the
                    // row through recipeBox and then stores 4 and 病理.
                    resetOtherBoxes(medicalRecordBox);
                    reportDb.updateByPath(photoPath, "6", "病历", "", "");

                } else {

                    // Unchecking a plain box empties every field of the row, so the label falls
                    // back to the prompt.
                    reportDb.updateByPath(photoPath, "", "", "", "");
                }

                updateClassifyLabel();
                break;
            case R.id.cb_recipe:

                if (isChecked) {

                    resetOtherBoxes(recipeBox);
                    reportDb.updateByPath(photoPath, "5", "处方", "", "");

                } else {

                    reportDb.updateByPath(photoPath, "", "", "", "");

                }

                updateClassifyLabel();
                break;
            case R.id.cb_pathology:
                if (isChecked) {

                    resetOtherBoxes(pathologyBox);
                    reportDb.updateByPath(photoPath, "4", "病理", "", "");

                } else {

                    reportDb.updateByPath(photoPath, "", "", "", "");

                }

                updateClassifyLabel();
                break;
            case R.id.cb_inspect:

                if (isChecked) {

                    // Checking a dropdown box writes nothing yet; the row changes only when a tag
                    // is picked. The up arrow and transition background mark the open state, and
                    // setupTagGroup fills the panel with the inspect tags.
                    resetOtherBoxes(inspectBox);
                    lastCheckedBox = inspectBox;
                    applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up, R.drawable.mr_classify_tag_transition);
                    drDesLayout.setVisibility(View.VISIBLE);
                    mrDesLayout.setVisibility(View.VISIBLE);

                    setupTagGroup(R.id.cb_inspect);

                }

                // Expands only when closed, so switching over from the examine box, which already
                // opened the panel, keeps it open.
                if (isChecked && !expandableLayout.isExpanded()) {

                    expandableLayout.expand();

                } else if (!isChecked && expandableLayout.isExpanded()) {

                    applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                    // When the user switches to examineBox, resetOtherBoxes unchecks this box
                    // while examineBox is already checked, so the panel stays open and only its
                    // tags change.
                    if (!examineBox.isChecked()) {

                        expandableLayout.collapse();

                    }
                }
                break;
            case R.id.cb_examine:

                if (isChecked) {

                    resetOtherBoxes(examineBox);
                    lastCheckedBox = examineBox;
                    applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up, R.drawable.mr_classify_tag_transition);
                    drDesLayout.setVisibility(View.GONE);
                    mrDesLayout.setVisibility(View.GONE);

                    setupTagGroup(R.id.cb_examine);

                }


                if (isChecked && !expandableLayout.isExpanded()) {

                    expandableLayout.expand();

                } else if (!isChecked && expandableLayout.isExpanded()) {

                    applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                    // Same switching rule as for the inspect box, with the roles swapped.
                    if (!inspectBox.isChecked()) {

                        expandableLayout.collapse();

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets a dropdown box's background, text colour and arrow icon. The text is tagText followed
     * by a space and three placeholder letters that CenterImageSpan draws over with the arrow; for
     * 检查 the text 检查 bot has six characters, the colour covers 0 to 2 and the image covers 3 to 6.
     */
    private void applyTagStyle(CheckBox checkBox, String tagText, int colorId, int imgId, int drawableId) {
        checkBox.setBackgroundResource(drawableId);//设置背景
        Drawable drawable = getResources().getDrawable(imgId);//获取图片
        // The arrow is sized 12 by 6 dp, converted to pixels for the screen density, so the icon
        // keeps the same physical size on every screen.
        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));//设置图片大小
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(colorId));//设置文字颜色

        SpannableString spannableString = new SpannableString(tagText + " bot");
        spannableString.setSpan(foregroundColorSpan, 0, tagText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CenterImageSpan(drawable), tagText.length() + 1, tagText.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(spannableString);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @SuppressWarnings("ConstantConditions")
    private void setupTagGroup(int id) {

        Cursor cursor = reportDb.queryByPath(photoPath);
        String reportTypeName = "";
        String reportClassName = "";

        if (cursor != null) {

            while (cursor.moveToNext()) {
                String temP = cursor.getString(cursor.getColumnIndex("path"));

                if (!TextUtils.isEmpty(temP) && temP.equals(photoPath)) {

                    reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    break;
                }

            }
            cursor.close();
        }


        switch (id) {
            case R.id.cb_inspect:
                // clearTags comes first so the other box's tags do not stay in the panel.
                tagGroup.clearTags();
                for (String anInspectArray : inspectArray) {
                    tagGroup.appendTag((CharSequence) anInspectArray);
                }

                if (!TextUtils.isEmpty(reportClassName)) {

                    // The child index is positional: it picks the n-th appended tag, so these
                    // indexes match only while inspectArray keeps its order. The first contains
                    // test that passes wins.
                    if (reportClassName.contains("超声")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(0);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("DR")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(1);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("CT")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(2);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("MR")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(3);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("消化内镜")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(4);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("其他") && reportTypeName.contains("检查")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(5);
                        tempTagView.setChecked(true);

                    }
                }
                break;
            case R.id.cb_examine:
                tagGroup.clearTags();
                for (String anExamineArray : examineArray) {
                    tagGroup.appendTag((CharSequence) anExamineArray);
                }

                if (!TextUtils.isEmpty(reportClassName)) {

                    // Any class name containing 血 picks the first tag before the later tests are
                    // tried.
                    if (reportClassName.contains("血")) {
                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(0);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("细菌培养")) {
                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(1);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("尿液")) {
                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(2);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("粪便")) {
                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(3);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("分泌物")) {
                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(4);
                        tempTagView.setChecked(true);
                    } else if (reportClassName.contains("其他") && reportTypeName.contains("检验")) {

                        TagGroup.TagView tempTagView = (TagGroup.TagView) tagGroup.getChildAt(5);
                        tempTagView.setChecked(true);

                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Unchecks every box but the given one; each uncheck fires onCheckedChanged, which clears the
     * row or closes the panel. An unchecked dropdown box is reset to the normal look, which also
     * removes the grey look of a saved sub-class.
     */
    private void resetOtherBoxes(CheckBox checkBox) {
        for (CheckBox aCheckBox : checkBoxes) {

            if (aCheckBox != checkBox) {
                if (aCheckBox.isChecked()) {

                    aCheckBox.setChecked(false);

                } else {

                    if (aCheckBox == inspectBox && !inspectBox.isChecked()) {

                        applyTagStyle(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);

                    } else if (aCheckBox == examineBox && !examineBox.isChecked()) {

                        applyTagStyle(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);

                    }

                }
            }
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void updateClassifyLabel() {

        String result = "";
        Cursor cursor = reportDb.queryByPath(photoPath);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));

                if (!TextUtils.isEmpty(reportTypeName)) {

                    result += reportTypeName;

                }

                if (!TextUtils.isEmpty(reportClassName)) {

                    result += "_" + reportClassName;

                }

            }

            if (TextUtils.isEmpty(result)) {

                result = "选择分类";
            }

            // The label is left unchanged when the query returns no cursor.
            classifyResultView.setText(result);

            cursor.close();

        }

    }

    /**
     * Returns the array itself when anyString equals one of its entries, else null, so callers use
     * it as a membership test. An empty array gives null; a null entry would throw
     * NullPointerException.
     */
    private String[] findInArray(String[] array, String anyString) {

        for (String anArray : array) {

            if (anArray.equals(anyString)) {

                return array;

            }

        }

        return null;

    }

    @Override
    public void onPause() {
        super.onPause();
        reportDb.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the drawable's callback stops it from keeping a reference to photoView after
        // the fragment is destroyed.
        if (photoView != null && photoView.getDrawable() != null) {

            photoView.getDrawable();

            photoView.getDrawable().setCallback(null);

        }
    }
}
