/*
 * Shows a set of medical report documents in a swipeable pager, one fragment per document, and
 * lets the user share, delete or reclassify the document on screen. The enterFlag extra picks
 * where the list comes from: it is passed in (0), fetched by message id (3), or paged from the
 * server by report class (1) or by clinic visit (2). In the paged cases, pages past the loaded
 * list are placeholders, and selecting one loads the next batch and rebuilds the pager. Every
 * per-page action (title, bottom buttons, share, delete, classify) reads docIndexes at currentPos,
 * so currentPos must index a loaded document before any of them runs. Documents with a
 * localTempPath are classified and deleted locally through ReportClassifyHelper and deletedPaths;
 * the others go through server requests. The back button returns the deleted paths and a changed
 * flag to the caller.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.enums.ReportTypeEnum;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.popup.SharePopupWindow;
import com.landatro.tiantanmrb.common.view.CenterImageSpan;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.common.view.CustomerViewPager;
import com.landatro.tiantanmrb.common.view.ExpandableLayoutForPhotoClassify;
import com.landatro.tiantanmrb.common.view.TagGroup;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.adapter.ViewPagerWithStateFragmentAdpter;
import com.landatro.tiantanmrb.mr.dcmScan.DcmImageShowActivity;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.CustomDocInfo;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.DocIndexWrapper;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.util.TencentHelper;
import com.landatro.tiantanmrb.util.WeChatPay;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhuxing.frame.utils.AppUtils;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

public class DiagnoseReportScanActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_report_scan;
    }

    /**
     * Binds every view the rest of the activity uses, so it must have run before onCreate's switch
     * reaches setupTitleBar or setupPager. The checkBoxes list is created only when null and each
     * box is added only if absent, so a second call keeps the list at five entries rather than
     * duplicating them.
     */
    @Override
    public void initViews2() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (CustomerViewPager) findViewById(R.id.vp_diagnose_report_scan);
        // Keeps two pages on each side of the current one alive, so swiping back and forth between
        // neighbours does not recreate their document fragments.
        viewPager.setOffscreenPageLimit(2);
        radioGroup = (LinearLayout) findViewById(R.id.ll_radio_group);
        examineTagButton = (Button) findViewById(R.id.rb_examine_tag);
        illustrationButton = (Button) findViewById(R.id.rb_examine_illustration);
        imageButton = (Button) findViewById(R.id.rb_examine_image);
        drugButton = (Button) findViewById(R.id.rb_drug_experience);
        pagePos = (TextView) findViewById(R.id.page_pos);
        reportTypeText = (TextView) findViewById(R.id.tv_report_type);
        deleteClassifyLayout = (LinearLayout) findViewById(R.id.ll_delete_classify);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        classifyButton = (Button) findViewById(R.id.btn_classify);
        if (checkBoxes == null) {
            checkBoxes = new ArrayList<>();
        }
        classifyLayout = (ExpandableLayoutForPhotoClassify) findViewById(R.id.expandablelayout);
        medicalRecordBox = (CheckBox) findViewById(R.id.cb_medical_record);
        // The five boxes in checkBoxes act as one exclusive choice: uncheckOthers and
        // onPageSelected iterate this list, so a box left out would not be reset when another is
        // picked or the page changes.
        if (!checkBoxes.contains(medicalRecordBox)) {
            checkBoxes.add(medicalRecordBox);
        }
        recipeBox = (CheckBox) findViewById(R.id.cb_recipe);
        if (!checkBoxes.contains(recipeBox)) {
            checkBoxes.add(recipeBox);
        }
        pathologyBox = (CheckBox) findViewById(R.id.cb_pathology);
        if (!checkBoxes.contains(pathologyBox)) {
            checkBoxes.add(pathologyBox);
        }
        inspectBox = (CheckBox) findViewById(R.id.cb_inspect);
        if (!checkBoxes.contains(inspectBox)) {
            checkBoxes.add(inspectBox);
        }
        examineBox = (CheckBox) findViewById(R.id.cb_examine);
        if (!checkBoxes.contains(examineBox)) {
            checkBoxes.add(examineBox);
        }
        // Filled by resetTagGroup with either the inspect or the examine names; checking a tag
        // here is what actually reclassifies the document for those two categories.
        reclassifyTags = (TagGroup) findViewById(R.id.tg_reclassify);
        // These two description rows are shown only while the inspect box is checked and hidden
        // while the examine box is checked.
        drDesLayout = (LinearLayout) findViewById(R.id.ll_dr_des);
        mrDesLayout = (LinearLayout) findViewById(R.id.ll_mr_des);
    }

    private LinearLayout rootLayout;
    private boolean deleteEnabled;//是否显示删除和重新分类的按钮
    private CheckBox medicalRecordBox, recipeBox, pathologyBox, inspectBox, examineBox;
    private TagGroup reclassifyTags;
    private ExpandableLayoutForPhotoClassify classifyLayout;
    private LinearLayout drDesLayout;
    private LinearLayout mrDesLayout;
    /**
     * The five classify boxes, in the order medical record, recipe, pathology, inspect, examine,
     * as added in initViews2.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Tag names for the inspect category; when a checked tag is found here, onTagChecked
     * classifies the document as report type "2" with the tag as its class.
     */
    private String[] inspectNames;
    /**
     * Tag names for the examine category; a checked tag found here gives report type "1" with the
     * tag as its class.
     */
    private String[] examineNames;
    /**
     * Created on first use by onTagChecked, onCheckedChanged or updateReportType; it stores and
     * reads back the classification of documents that exist only at a local temp path.
     */
    private ReportClassifyHelper reportClassifyHelper;
    private LinearLayout deleteClassifyLayout;
    private Button deleteButton, classifyButton;

    /**
     * Reads the intent extras and builds the screen along the path chosen by enterFlag. For flags
     * 0 and 1 the pager is built at once from the passed list; for 3 and 2 it is built only in the
     * network callback, so until then the pager has no adapter. getExtras() is dereferenced
     * without a check, so the launching intent must carry extras. Whichever path runs, the inspect
     * and examine boxes are finally given their normal collapsed look.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportTypeNames = getResources().getStringArray(R.array.reportTypeArray);
        inspectNames = getResources().getStringArray(R.array.inspectArray);
        examineNames = getResources().getStringArray(R.array.examineArray);
        sharePopup = new SharePopupWindow(this);
        Bundle bundle = getIntent().getExtras();
        // 0 uses the passed list, 1 pages by report class, 2 pages by clinic visit and 3 fetches
        // by message id; any other value builds no pager at all.
        enterFlag = bundle.getInt("enterflag", 0);
        notifyFlag = bundle.getBoolean("notifyFlag", false);
        // For flag 0 this is the whole list shown; for 1 it is only the first loaded batch; for 3
        // it is replaced by the response, and for 2 the first page's response replaces it when
        // that page is non-empty.
        docIndexes = (ArrayList<DocIndex>) bundle.getSerializable("docIndexes");
        // Page to open on, and the index into docIndexes read by every per-page action afterwards.
        currentPos = bundle.getInt("currentPos", 0);
        deleteEnabled = bundle.getBoolean(AppConstants.DELETE_ENABLED_KEY, false);
        switch (enterFlag) {
            case 3: {
                String msgId = bundle.getString("msgId");
                loadDocsByMsgId(msgId);
                break;
            }
            case 0: {
                setupTitleBar();
                setupPager();
                bindListeners();
                break;
            }
            // reportCount is the total across all server pages, so the pager is sized to it. When
            // the extra is missing it defaults to -1, and setupPagerWithCount then builds no pages
            // and leaves the counter text unchanged.
            case 1: {
                reportCount = bundle.getInt("reportCount", -1);
                reportClass = bundle.getString("reportClass");
                reportType = bundle.getString("reportType");
                setupTitleBar();
                setupPagerWithCount(reportCount);
                bindListeners();
                break;
            }
            // The first request uses currentPage, which is 1 here; showVisitReports builds the
            // pager once that response arrives.
            case 2: {
                reportType = bundle.getString("reportType");
                clinicReportCount = bundle.getInt("reportCount", -1);
                clinicVisitRecord = (ClinicVisitRecord) bundle.getSerializable("clinicVisitRecord");
                loadVisitReports(clinicVisitRecord, reportType, currentPage);
                break;
            }
            default:
                break;
        }
        // Runs after the switch, so the two expandable boxes start with their normal collapsed
        // style whichever entry path was taken.
        styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
        styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
    }

    /**
     * Fetches the documents attached to one message. Only in the response callback are the title
     * bar, pager and listeners set up, because all three read docIndexes.
     */
    private void loadDocsByMsgId(String msgId) {
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/message/get_docs##1.3.5##", new String[]{"msgId"}, new String[]{msgId}), new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                DocIndexWrapper docIndexWrapper = JSON.parseObject(data, DocIndexWrapper.class);
                // The fetched content replaces the list from the intent outright rather than
                // merging with it.
                docIndexes = docIndexWrapper.getContent();
                setupTitleBar();
                setupPager();
                bindListeners();
            }
        });
    }

    private int enterFlag;
    private ClinicVisitRecord clinicVisitRecord;
    /**
     * Total number of visit reports for flag 2; when it is above 20 the pager is sized to it and
     * filled out with placeholders.
     */
    private int clinicReportCount;
    /**
     * Total number of class reports for flag 1, used both to size the pager and as the denominator
     * of the page counter.
     */
    private int reportCount;
    private String reportClass;
    /**
     * Sent as a filter by the paging requests; for flag 1 a value of "5" also makes placeholder
     * pages web page fragments.
     */
    private String reportType;
    TitleBarView titleBar;
    CustomerViewPager viewPager;
    LinearLayout radioGroup;
    Button examineTagButton, illustrationButton, imageButton;
    Button drugButton;
    TextView pagePos;
    TextView reportTypeText;
    /**
     * Loaded documents; for each i below its size, pager page i shows docIndexes.get(i).
     */
    private ArrayList<DocIndex> docIndexes;
    private ViewPagerWithStateFragmentAdpter pagerAdapter;
    /**
     * Rebuilt from scratch on every pager setup, so it always matches the adapter most recently
     * installed.
     */
    private ArrayList<Fragment> fragments = null;

    private int currentPos = 0;

    private boolean notifyFlag = false;
    /**
     * Page number for the first visit request only; later requests work out their page from the
     * selected position.
     */
    private int currentPage = 1;

    /**
     * Requests one page of a clinic visit's documents, filtered by reportType. Page 1 replaces
     * docIndexes, later pages are appended, and a null wrapper or empty content leaves the list as
     * it was. In every case showVisitReports then rebuilds the whole pager. Example: selecting
     * placeholder position 25 requests page 25 / 20 + 1 = 2, and its batch is appended after the
     * first 20 documents.
     */
    private void loadVisitReports(ClinicVisitRecord clinicVisitRecord, String reportType, int currentPage) {
        String visitId = clinicVisitRecord.getVisitId();
        String patientId = clinicVisitRecord.getPatientId();
        String hospitalNo = clinicVisitRecord.getHospitalNo();
        HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/doc/select_by_report_type##1.3.5##",
                new String[]{"visitId", "patientId", "hospitalNo", "reportType", "currentPage"},
                new String[]{visitId, patientId, hospitalNo, reportType, String.valueOf(currentPage)}), new JsonTokenResponseHandler("utf-8") {

            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                DocIndexWrapper docIndexWrapper = JSON.parseObject(data, DocIndexWrapper.class);
                // A response that parses to null skips the list update but still rebuilds the
                // pager from the existing list.
                if (docIndexWrapper != null) {
                    ArrayList<DocIndex> content = docIndexWrapper.getContent();
                    if (content != null && content.size() > 0) {
                        if (currentPage == 1) {
                            docIndexes = content;
                        } else {
                            docIndexes.addAll(content);
                        }
                    }
                }
                showVisitReports();
            }
        });
    }

    /**
     * More than 20 reports means the total spans more than one server page of 20, the page size
     * that onPageSelected's position / 20 + 1 assumes. The pager is then sized to the total, with
     * placeholders, instead of to the loaded list.
     */
    private void showVisitReports() {
        setupTitleBar();
        if (enterFlag == 2 && clinicReportCount > 20) {
            setupPagerWithCount(clinicReportCount);
        } else {
            setupPager();
        }
        bindListeners();
    }

    private String[] reportTypeNames;

    /**
     * Despite the name, this builds one page per loaded document.
     */
    private void setupPager() {
        // Without a list no adapter is set, and the page counter and bottom buttons are left
        // untouched.
        if (docIndexes != null) {
            fragments = new ArrayList<>();
            for (DocIndex docIndex : docIndexes) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("docIndex", docIndex);

                // existFlag 0 gives a DocumentWebPageFragment, 2 gives a
                // DocumentWebPageFragmentForString and any other value a DocumentShowFragment.
                // Each fragment receives its document under the key "docIndex".
                if (docIndex.getExistFlag() == 0) {
                    DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                    documentWebPageFragment.setArguments(bundle);
                    fragments.add(documentWebPageFragment);
                } else if (docIndex.getExistFlag() == 2) {
                    DocumentWebPageFragmentForString documentWebPageFragmentForString = new DocumentWebPageFragmentForString();
                    documentWebPageFragmentForString.setArguments(bundle);
                    fragments.add(documentWebPageFragmentForString);
                } else {
                    DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                    documentShowFragment.setArguments(bundle);
                    fragments.add(documentShowFragment);
                }

            }
            // A fresh adapter replaces the old pages, which is how deletions and reloads become
            // visible.
            pagerAdapter = new ViewPagerWithStateFragmentAdpter(getSupportFragmentManager(), fragments, null);
            viewPager.setAdapter(pagerAdapter);
            // Must follow setAdapter, since the position only takes effect once pages exist;
            // ViewPager clamps a position past the end to the last page.
            viewPager.setCurrentItem(currentPos);
            // The counter uses the loaded size here, because without placeholders every page is a
            // real document.
            updatePagePos();
            updateBottomButtons();
        }
    }

    /**
     * Builds exactly count pages: a real page for each loaded document below count, then
     * placeholder pages carrying updateNewPage = true. Loaded documents at or past count get no
     * page. Example: count 45 with 20 loaded gives real pages 0–19 and placeholders 20–44, and
     * selecting page 20 requests server page 2.
     */
    private void setupPagerWithCount(int count) {
        if (docIndexes != null) {
            fragments = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Real pages use the same existFlag rule as setupPager.
                if (i < docIndexes.size()) {
                    DocIndex docIndex = docIndexes.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("docIndex", docIndex);
                    if (docIndex.getExistFlag() == 0) {
                        DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                        documentWebPageFragment.setArguments(bundle);
                        fragments.add(documentWebPageFragment);
                    } else if (docIndex.getExistFlag() == 2) {
                        DocumentWebPageFragmentForString documentWebPageFragmentForString = new DocumentWebPageFragmentForString();
                        documentWebPageFragmentForString.setArguments(bundle);
                        fragments.add(documentWebPageFragmentForString);
                    } else {
                        DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                        documentShowFragment.setArguments(bundle);
                        fragments.add(documentShowFragment);
                    }
                } else {
                    // Placeholder page that triggers loading of the next page when selected
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("updateNewPage", true);
                    // Report type "5" uses a web page fragment for placeholders; every other type
                    // uses a DocumentShowFragment.
                    if ("5".equals(reportType)) {
                        DocumentWebPageFragment documentWebPageFragment = new DocumentWebPageFragment();
                        documentWebPageFragment.setArguments(bundle);
                        fragments.add(documentWebPageFragment);
                    } else {
                        DocumentShowFragment documentShowFragment = new DocumentShowFragment();
                        documentShowFragment.setArguments(bundle);
                        fragments.add(documentShowFragment);
                    }
                }
            }
            pagerAdapter = new ViewPagerWithStateFragmentAdpter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // The adapter gets the page count separately from the fragment list; the two are equal
            // here because the loop adds one fragment for each of the count iterations.
            pagerAdapter.setFragments(fragments, count);
            viewPager.setCurrentItem(currentPos);
            // The counter shows the server total rather than the loaded size, e.g. 21/45 while
            // only 20 documents are loaded.
            updatePagePosCount(count);
            updateBottomButtons();
        }
    }

    /**
     * Installs every click, check, page, tag and share handler. It runs again after each pager
     * rebuild; the standard view setters used here replace the previous listener instead of adding
     * another.
     */
    private void bindListeners() {

        examineTagButton.setOnClickListener(this);
        illustrationButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        medicalRecordBox.setOnCheckedChangeListener(this);
        recipeBox.setOnCheckedChangeListener(this);
        pathologyBox.setOnCheckedChangeListener(this);
        inspectBox.setOnCheckedChangeListener(this);
        examineBox.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Must be set first: every helper called below reads docIndexes at currentPos.
                currentPos = position;
                switch (enterFlag) {
                    // For these flags the list is fully loaded, so the position indexes a real
                    // document. The block also resets all classify state so that a choice made on
                    // the previous page does not carry over.
                    case 0:
                    case 3: {
                        updatePagePos();
                        updateBottomButtons();
                        DocIndex docIndex = docIndexes.get(currentPos);
                        if (docIndex != null) {
                            updateTitle(docIndex);
                            // A document with a local temp path cannot be shared: the share button
                            // is hidden for it, and the label prefers its locally composed name
                            // over the server report name.
                            String localTempPath = docIndex.getLocalTempPath();
                            if (TextUtils.isEmpty(localTempPath)) {
                                titleBar.getBtnRight().setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(docIndex.getReportName()))
                                    reportTypeText.setText(docIndex.getReportName());
                            } else {
                                titleBar.getBtnRight().setVisibility(View.INVISIBLE);
                                String localTempReportName = docIndex.getLocalTempReportName();
                                if (!TextUtils.isEmpty(localTempReportName))
                                    reportTypeText.setText(localTempReportName);
                            }
                            classifyLayout.setVisibility(View.GONE);
                            // The delete and reclassify bar appears only when deleting was enabled
                            // by the caller and the document's dataResource is 2.
                            if (deleteEnabled && docIndex.getDataResource() == 2) {
                                deleteClassifyLayout.setVisibility(View.VISIBLE);
                            } else {
                                deleteClassifyLayout.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < reclassifyTags.getChildCount(); i++) {
                                reclassifyTags.setTagViewUnChecked(i);
                            }
                            // Only checked boxes are unchecked; each uncheck fires
                            // onCheckedChanged with false, which restyles the inspect and examine
                            // boxes and may collapse the classify layout.
                            for (CheckBox checkBox : checkBoxes) {
                                if (checkBox.isChecked()) checkBox.setChecked(false);
                            }
                        }
                        break;
                    }
                    // Real pages were built without the updateNewPage key, so getBoolean returns
                    // false for them and only a placeholder triggers a load.
                    case 1: {
                        Fragment fragment = pagerAdapter.getItem(position);
                        boolean updateNewPage = fragment.getArguments().getBoolean("updateNewPage");
                        if (updateNewPage) {
                            // Maps a position to its 20-per-page server page: position 40 gives 40
                            // / 20 + 1 = 3.
                            int currentPageRequest = position / 20 + 1;
                            loadClassReports(currentPageRequest);
                        }
                        // updateBottomButtons does nothing for a placeholder, because currentPos
                        // is then past the loaded list.
                        updatePagePosCount(reportCount);
                        updateBottomButtons();
                        break;
                    }
                    // Same placeholder logic as flag 1, but the batch is loaded by clinic visit
                    // and the counter uses the visit total.
                    case 2: {
                        Fragment fragment = pagerAdapter.getItem(position);
                        boolean updateNewPage = fragment.getArguments().getBoolean("updateNewPage");
                        if (updateNewPage) {
                            int currentPageRequest = position / 20 + 1;
                            loadVisitReports(clinicVisitRecord, reportType, currentPageRequest);
                        }
                        updatePagePosCount(clinicReportCount);
                        updateBottomButtons();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        reclassifyTags.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {

            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {

            }

            // Looks the checked tag up in the inspect names and then in the examine names. An
            // inspect match classifies the document as type "2" and an examine match as type "1",
            // each with the tag as its class; a tag present in both arrays runs both branches, the
            // examine one last. For local documents updateByPath must run before updateReportType,
            // which reads the row back by path.
            @Override
            public void onTagChecked(TagGroup tagGroup, String tag) {
                DocIndex docIndex = docIndexes.get(currentPos);
                String localTempPath = docIndex.getLocalTempPath();
                if (reportClassifyHelper == null) {
                    reportClassifyHelper = new ReportClassifyHelper(DiagnoseReportScanActivity.this);
                }
                // Collapses the tag panel once a tag is chosen, so the panel does not stay open
                // behind the hidden classify layout.
                if (classifyLayout != null) {
                    if (classifyLayout.isExpanded()) {
                        classifyLayout.collapse();
                    }
                }
                String[] str = findTag(inspectNames, tag);
                if (str != null) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        reportClassifyHelper.updateByPath(localTempPath, "2", "检查", tag, tag);
                    }
                    // The matched category box takes the greyed arrow style and the other box the
                    // plain background.
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    updateReportType("2", tag);
                    classifyLayout.setVisibility(View.GONE);
                }
                str = findTag(examineNames, tag);
                if (str != null) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        reportClassifyHelper.updateByPath(localTempPath, "1", "检验", tag, tag);
                    }
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_text_color_unnormal, R.mipmap.report_classify_down_gray, R.drawable.mr_classify_tag_unnormal);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    updateReportType("1", tag);
                    classifyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTagUnchecked(TagGroup tagGroup, String tag) {

            }
        });
        // Each entry builds a fresh share URL, which also refreshes shareId, sends it, and then
        // records the share with the "&reportName=1" suffix removed, so the stored URL lacks it.
        // Platform codes sent to addShareRecord are "1" chat, "2" timeline, "3" QQ and "4" email.
        sharePopup.setItemClickListener(new SharePopupWindow.ShareItemClickListener() {

            @Override
            public void onItemClick(View v) {
                String shareUrl = buildShareUrl();
                switch (v.getId()) {
                    case R.id.tv_share_weixin:
                        // Checks for the WeChat app by package name before touching the SDK;
                        // without it only a toast is shown and nothing is recorded.
                        boolean result = AppUtils.isAppInstalled(DiagnoseReportScanActivity.this, "com.tencent.mm");
                        if (result) {
                            // Created once per activity and unregistered in onDestroy.
                            if (wxApi == null) wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            String shareTitle = buildShareTitle();
                            msg.title = shareTitle;
                            msg.description = getResources().getString(R.string.share_content);
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                            msg.thumbData = ImageUtil.compressBitmap(thumb, 300);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "weixin";
                            req.message = msg;
                            // Session scene sends to a chat; the timeline branch below differs
                            // only in this scene, the transaction tag and the platform code.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            WeChatPay.api.sendReq(req);
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            addShareRecord(shareUrl, "1");
                        } else {
                            CommonUtils.showToast("未检测到微信");
                        }
                        break;
                    case R.id.tv_share_circle:
                        boolean result2 = AppUtils.isAppInstalled(DiagnoseReportScanActivity.this, "com.tencent.mm");
                        if (result2) {
                            if (wxApi == null) wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            String shareTitle = buildShareTitle();
                            msg.title = shareTitle;
                            msg.description = getResources().getString(R.string.share_content);
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon);
                            msg.thumbData = ImageUtil.compressBitmap(thumb, 300);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "circle";
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            WeChatPay.api.sendReq(req);
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            addShareRecord(shareUrl, "2");
                        } else {
                            CommonUtils.showToast("未检测到微信");
                        }
                        break;
                    case R.id.tv_share_qq:
                        // QQ is checked by its own package name; shareToQQ runs only when it is
                        // installed.
                        boolean result3 = AppUtils.isAppInstalled(DiagnoseReportScanActivity.this, "com.tencent.mobileqq");
                        if (result3) {
                            shareToQQ(shareUrl);
                            shareUrl = shareUrl.replace("&reportName=1", "");
                            addShareRecord(shareUrl, "3");
                        } else {
                            CommonUtils.showToast("未检测到QQ");
                        }
                        break;

                    // Email has no install check: shareByEmail shows a toast when no mail app
                    // handles the intent, but the share record is still posted.
                    case R.id.tv_share_email:
                        shareByEmail(shareUrl);
                        shareUrl = shareUrl.replace("&reportName=1", "");
                        addShareRecord(shareUrl, "4");
                        break;

                }
            }
        });
        // Restores the full window alpha that the share button lowered to 0.7 before showing the
        // popup.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * POSTs the current page number, current pid and the class and type filters as JSON. The
     * returned batch is appended to docIndexes whatever page was asked for, and the pager is
     * rebuilt with the reportCount total, so the placeholders for that batch turn into real pages.
     * The rebuild reopens the pager at currentPos, which is the placeholder position just
     * selected.
     */
    private void loadClassReports(final int currentPage) {
        String currenPid = MainApplication.getCurrentPid();
        final JSONObject requestJson = new JSONObject();
        requestJson.put("currentPage", currentPage);
        requestJson.put("pid", currenPid);
        requestJson.put("reportClass", reportClass);
        requestJson.put("reportType", reportType);
        Logger.d(requestJson.toString());
        StringEntity stringEntity = new StringEntity(requestJson.toString(), AppConstants.UTF8);
        HttpHelper.postEntity(this, ApiUrls.buildGetUrl("/app/doc/select_by_report_class##1.3.5##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler() {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                DocIndexWrapper docIndexWrapperTemp = JSON.parseObject(data, DocIndexWrapper.class);
                docIndexWrapperTemp.getCurrentPage();
                ArrayList<DocIndex> docIndexListTemp = docIndexWrapperTemp.getContent();
                // Appending assumes batches arrive in page order: the index of each appended
                // document becomes its pager position.
                docIndexes.addAll(docIndexListTemp);
                setupPagerWithCount(reportCount);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    /**
     * The counter is 1-based: position 0 of 5 documents shows 1/5.
     */
    private void updatePagePos() {
        if (docIndexes != null) {
            int size = docIndexes.size();
            String showPos = (currentPos + 1) + "/" + size;
            pagePos.setText(showPos);
        }
    }

    /**
     * A count of 0 or -1 leaves the text unchanged rather than showing a total of zero.
     */
    private void updatePagePosCount(int count) {
        if (count > 0) {
            String showPos = (currentPos + 1) + "/" + count;
            pagePos.setText(showPos);
        }
    }

    /**
     * Documents with dataResource 2 hide the action row, disable its buttons and show the
     * delete/classify bar when deleting is enabled. Other documents are laid out from their
     * ReportTypeEnum. An unrecognised type, or a placeholder page past the loaded list, leaves the
     * buttons as they were.
     */
    private void updateBottomButtons() {
        // Placeholder pages lie past the loaded list, and this bound check leaves the buttons as
        // they are for them.
        if (docIndexes != null && currentPos < docIndexes.size()) {
            DocIndex docIndex = docIndexes.get(currentPos);
            // The label below the pager comes from buildReportName for every real page.
            String reportText = buildReportName(docIndex, docIndex.getDataResource());
            reportTypeText.setText(reportText);
            if (docIndex.getDataResource() == 2) {
                radioGroup.setVisibility(View.GONE);
                if (deleteEnabled) deleteClassifyLayout.setVisibility(View.VISIBLE);
                examineTagButton.setClickable(false);
                imageButton.setClickable(false);
                illustrationButton.setClickable(false);
                drugButton.setClickable(false);
            } else {
                // getRc maps the document's reportType string to an enum constant; a null result
                // leaves the button row as it was.
                ReportTypeEnum rt = ReportTypeEnum.getRc(docIndex.getReportType());
                if (rt != null) {
                    radioGroup.setVisibility(View.VISIBLE);
                    titleBar.setTitleText(rt.getMsg());
                    // All four buttons are hidden first and the switch re-shows the ones that
                    // apply to the type.
                    drugButton.setVisibility(View.GONE);
                    examineTagButton.setVisibility(View.GONE);
                    imageButton.setVisibility(View.GONE);
                    illustrationButton.setVisibility(View.GONE);
                    // The illustration button defaults to its disabled icon and colour; only the
                    // recipe branch shows it, still not clickable.
                    Drawable topDrawable = getResources().getDrawable(R.mipmap.examine_illustration_no);
                    topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                    illustrationButton.setCompoundDrawables(null, topDrawable, null, null);
                    illustrationButton.setTextColor(getResources().getColor(R.color.disable_click_txt));
                    switch (rt) {
                        case PATHOLOGY://病理报告
                        case INSPECT://检查报告
                            illustrationButton.setVisibility(View.GONE);
                            illustrationButton.setText(rt.getMsg() + "说明");
                            int imageFileIsExist = docIndex.getImageFileIsExist();
                            // 如果为1则IMAGE_FILE存在，显示影像或病例	图片icon
                            if (1 == imageFileIsExist) {
                                imageButton.setVisibility(View.VISIBLE);
                                topDrawable = getResources().getDrawable(R.mipmap.examine_image);
                                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                                imageButton.setCompoundDrawables(null, topDrawable, null, null);
                                imageButton.setClickable(true);

                            } else {
                                topDrawable = getResources().getDrawable(R.mipmap.examine_image_no);
                                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                                imageButton.setCompoundDrawables(null, topDrawable, null, null);
                                imageButton.setTextColor(getResources().getColor(R.color.disable_click_txt));
                                imageButton.setClickable(false);
                                imageButton.setVisibility(View.GONE);
                                // Without an image the whole row is hidden, since nothing else in
                                // it applies to these two types.
                                radioGroup.setVisibility(View.GONE);
                            }
                            break;
                        // These types have no per-document actions, so the whole row is hidden.
                        case MEDICAL_RECORD://病历
                        case EXAMINE://检验
                        case PHYSICAL_EXAMINATION:
                            radioGroup.setVisibility(View.GONE);
                            illustrationButton.setVisibility(View.GONE);
                            drugButton.setVisibility(View.GONE);
                            imageButton.setVisibility(View.GONE);
                            break;
                        // The recipe type shows the illustration button with its own label, but
                        // disabled, and the row itself stays hidden.
                        case RECIPE://电子处方单
                            drugButton.setVisibility(View.GONE);
                            topDrawable = getResources().getDrawable(R.mipmap.drug_experience_no);
                            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                            drugButton.setCompoundDrawables(null, topDrawable, null, null);
                            drugButton.setTextColor(getResources().getColor(R.color.disable_click_txt));
                            drugButton.setClickable(false);

                            topDrawable = getResources().getDrawable(R.mipmap.examine_illustration_no);
                            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                            illustrationButton.setCompoundDrawables(null, topDrawable, null, null);
                            illustrationButton.setVisibility(View.VISIBLE);
                            illustrationButton.setText("用药说明");
                            illustrationButton.setTextColor(getResources().getColor(R.color.disable_click_txt));
                            illustrationButton.setClickable(false);
                            radioGroup.setVisibility(View.GONE);
                            break;
                    }
                    if (docIndex.getDataResource() == 2) {
                        radioGroup.setVisibility(View.VISIBLE);
                        topDrawable = getResources().getDrawable(R.mipmap.examine_tag_add_no);
                        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                        examineTagButton.setCompoundDrawables(null, topDrawable, null, null);
                        examineTagButton.setVisibility(View.VISIBLE);
                        examineTagButton.setTextColor(getResources().getColor(R.color.disable_click_txt));
                        examineTagButton.setClickable(false);
                        examineTagButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Maps reportType to a type word, then chooses the label. Any non-empty reportName wins.
     * Otherwise types "1" and "2" get the class followed by the type word, and other types the
     * type word alone. Only for data_resource 1 is the class wrapped in brackets, with a fallback
     * word when empty. Example: type "1", data_resource 1, class "X" and no name give "[X]"
     * followed by the type word; type "7" with no name gives the empty string, since "7" has no
     * case here.
     */
    private String buildReportName(DocIndex docIndex, int data_resource) {
        String result = "";
        String reportTypeName = "";
        String reportType = docIndex.getReportType();
        switch (reportType) {
            case "1":
                reportTypeName = "检验";
                break;
            case "2":
                reportTypeName = "检查";
                break;
            case "4":
                reportTypeName = "病理";
                break;
            case "5":
                reportTypeName = "处方";
                break;
            case "6":
                reportTypeName = "病历";
                break;
            default:
                break;
        }
        String reportClass = docIndex.getReportClass();
        if (data_resource == 2) {
        } else if (data_resource == 1) {
            if (TextUtils.isEmpty(reportClass)) {
                reportClass = "[其他]";
            } else {
                reportClass = "[" + reportClass + "]";
            }
        }
        String reportName = docIndex.getReportName();
        if (("1".equals(reportType) || "2".equals(reportType))) {
            if (TextUtils.isEmpty(reportName)) {
                result = reportClass + reportTypeName;
            } else {
                result = reportName;
            }
        } else {
            if (TextUtils.isEmpty(reportName)) {
                result = reportTypeName;
            } else {
                result = reportName;
            }
        }
        return result;
    }

    /**
     * Sets up the back and share buttons and the initial title. Back finishes with result code
     * 4129: deleted paths together with a changed flag take priority, then the changed flag alone,
     * and otherwise no data. Share dims the window and shows the popup; onDismiss restores the
     * alpha.
     */
    private void setupTitleBar() {

        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.nav_share);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted local paths always come with RESULT_CHANGED true, even when changed
                // itself was never set.
                if (deletedPaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(AppConstants.RESULT_DELETED_PATHS, deletedPaths);
                    intent.putExtra(AppConstants.RESULT_CHANGED, true);
                    setResult(4129, intent);
                    finish();
                } else if (changed) {
                    Intent intent = new Intent();
                    intent.putExtra(AppConstants.RESULT_CHANGED, changed);
                    setResult(4129, intent);
                    finish();
                } else {
                    setResult(4129);
                    finish();
                }
            }
        });
        titleBar.getBtnRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                sharePopup.showAt(rootLayout);
            }
        });
        // With an empty or missing list the title stays as it was and the share button keeps its
        // current visibility.
        if (docIndexes != null && docIndexes.size() > 0) {
            DocIndex docIndex = docIndexes.get(currentPos);
            updateTitle(docIndex);
            String localTempPath = docIndex.getLocalTempPath();
            if (TextUtils.isEmpty(localTempPath)) {
                titleBar.getBtnRight().setVisibility(View.VISIBLE);
            } else {
                titleBar.getBtnRight().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the title from reportType, which covers more codes than buildReportName ("0", "7" and
     * "-1" among them); an unknown code keeps the default title.
     */
    @NonNull
    private void updateTitle(DocIndex docIndex) {
        String reportType = docIndex.getReportType();
        String title = "诊断报告";
        switch (reportType) {
            case "0":
                title = "其他";
                break;
            case "1":
                title = "检验";
                break;
            case "2":
                title = "检查";
                break;
            case "4":
                title = "病理";
                break;
            case "5":
                title = "处方";
                break;
            case "6":
                title = "病历";
                break;
            case "7":
                title = "体检";
                break;
            case "-1":
                title = "未分类";
                break;
            default:
                break;
        }
        titleBar.setTitleText(title);
    }

    /**
     * Created in onCreate, before any path calls bindListeners, which attaches the item and
     * dismiss listeners to it.
     */
    private SharePopupWindow sharePopup;
    /**
     * Created on the first QQ share, fed activity results in onActivityResult and released in
     * onDestroy.
     */
    private Tencent tencent;
    /**
     * Timestamp set by buildShareUrl and sent by addShareRecord, so each share must build its URL
     * before recording it; both happen in the same click handler.
     */
    private String shareId;
    private IWXAPI wxApi;

    /**
     * Fills the share bundle with the URL, the title from buildShareTitle and the summary text,
     * and takes the image URL from shared preferences, an empty string when none is stored. Only
     * errors give feedback, shown as a toast; completion and cancel are ignored.
     */
    private void shareToQQ(String shareUrl) {
        if (tencent == null) {
            tencent = TencentHelper.createTencent();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("targetUrl", shareUrl);
        String shareTitle = buildShareTitle();
        bundle.putString("title", shareTitle);
        String shareIcon = (String) SharedPreferencesUtils.get(DiagnoseReportScanActivity.this, AppConstants.KEY_SHARE_ICON, "");
        bundle.putString("imageUrl", shareIcon);
        bundle.putString("summary", getResources().getString(R.string.share_content));
        tencent.shareToQQ(DiagnoseReportScanActivity.this, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {
                CommonUtils.showToast("Error:" + uiError.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void shareByEmail(String shareUrl) {
        String shareTitle = buildShareTitle();
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; the subject is
        // the share title and the body is the share text followed by the URL.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + "\r\n点击查看:  " + shareUrl);
        try {
            // With no mail app installed startActivity throws ActivityNotFoundException, which
            // becomes a toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast("未检测到邮件应用");
        }
    }

    /**
     * Posts one share record for the document at currentPos, built from the current user and pid,
     * the shareId set by the last buildShareUrl, the document id, the URL and the platform code.
     * The response is passed only to the base handler.
     */
    private void addShareRecord(String shareUrl, String platform) {
        DocIndex docIndex = docIndexes.get(currentPos);
        String uid = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();
        String doc_index_id = docIndex.getDocId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("pid", pid);
        jsonObject.put("share_id", shareId);
        jsonObject.put("doc_index_id", doc_index_id);
        jsonObject.put("share_url", shareUrl);
        jsonObject.put("share_plat", platform);
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);
        String s = jsonObject.toString();
        Logger.d("=============add_share_record_request_body:" + s);
        HttpHelper.postEntity(DiagnoseReportScanActivity.this, ApiUrls.buildGetUrl("/app/shareCtrl/add_share_record##1.0.5##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler("utf-8") {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                super.onEntry(baseEntry);
            }
        });
    }

    /**
     * Without a list it returns the fixed default address unchanged. Otherwise it makes a new
     * timestamp shareId, builds the image report URL for existFlag 1 and the prescription URL for
     * any other flag, and appends "&reportName=1". The click handler strips that suffix again
     * before recording.
     */
    private String buildShareUrl() {
        String result = "http://www.test.example/";
        String shareUrl = result;
        if (docIndexes != null) {
            DocIndex docIndex = docIndexes.get(currentPos);
            shareId = String.valueOf(System.currentTimeMillis());
            if (docIndex.getExistFlag() == 1) {
                shareUrl = ApiUrls.buildImageReportShareUrl(docIndex, shareId);
            } else {
                String singleRecipeShowUrl = ApiUrls.buildPrescriptionShareUrlWithId(docIndex, shareId);
                Logger.d("====单个处方数据分享url:" + singleRecipeShowUrl);
                shareUrl = singleRecipeShowUrl;
            }
            shareUrl = shareUrl + "&reportName=1";
        }
        return shareUrl;
    }

    /**
     * Without a list the type falls back to "0". Types "5" and "6" use only the left title part
     * plus a word and period, type "7" reuses the wording of type "2", and an unknown code gives
     * an empty title.
     */
    private String buildShareTitle() {
        String shareTitle = "";
        String reportType = "0";
        if (docIndexes != null) {
            DocIndex docIndex = docIndexes.get(currentPos);
            reportType = docIndex.getReportType();
        }
        switch (reportType) {
            case "0":
                shareTitle = "我用「示例应用」分享了一张电子病历";
                break;
            case "1":
                shareTitle = getResources().getString(R.string.share_title_left) + "检验" + getResources().getString(R.string.share_title_right);
                break;
            case "2":
                shareTitle = getResources().getString(R.string.share_title_left) + "检查" + getResources().getString(R.string.share_title_right);
                break;
            case "4":
                shareTitle = getResources().getString(R.string.share_title_left) + "病理" + getResources().getString(R.string.share_title_right);
                break;
            case "5":
                shareTitle = getResources().getString(R.string.share_title_left) + "处方.";
                break;
            case "6":
                shareTitle = getResources().getString(R.string.share_title_left) + "病历.";
                break;
            case "7":
                shareTitle = getResources().getString(R.string.share_title_left) + "检查" + getResources().getString(R.string.share_title_right);
                break;
            case "-1":
                shareTitle = "我用「示例应用」分享了一张图片";
                break;
            default:
                break;
        }
        return shareTitle;
    }

    /**
     * The image button checks the network type name first: an empty name means no connection and
     * shows a toast, "WIFI" opens the viewer directly, and any other name asks for confirmation.
     * Delete asks for confirmation before deleteCurrentDoc runs. Classify swaps the action row and
     * the delete bar for the classify layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_examine_image:
                String netStatus = NetworkUtils.getNetworkTypeName(this);
                if ("".equals(netStatus)) {
                    CommonUtils.showToastRes(R.string.tip_no_internet);
                } else if ("WIFI".equals(netStatus)) {
                    openDicomViewer();
                } else {
                    showWifiWarning();
                }
                break;
            case R.id.btn_delete: {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tip_mr_delete_single_photo)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrentDoc();
                            }
                        }).show();
                break;
            }
            case R.id.btn_classify: {
                // The classify layout stays visible until a category or tag is chosen or the page
                // changes, each of which hides it.
                radioGroup.setVisibility(View.GONE);
                deleteClassifyLayout.setVisibility(View.GONE);
                classifyLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Deletes the document at currentPos. A server document is removed from the list only after
     * the delete request succeeds; a local document is removed at once and its path added to
     * deletedPaths. Either way currentPos is clamped to the new last index (deleting position 2 of
     * 3 leaves size 2, so currentPos becomes 1) and the pager is rebuilt. If the list becomes
     * empty the activity finishes with result -1, which is Activity.RESULT_OK, unlike the 4129
     * used by the back button.
     */
    private void deleteCurrentDoc() {
        final DocIndex docIndex = docIndexes.get(currentPos);
        String docId = docIndex.getDocId();
        String patientId = docIndex.getPatientId();
        String hospitalNo = docIndex.getHospitalNo();
        String localTempPath = docIndex.getLocalTempPath();
        if (TextUtils.isEmpty(localTempPath)) {
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/deleteImg", new String[]{"docIndexId", "pid", "hospitalNo"}, new String[]{docId, patientId, hospitalNo}), new JsonTokenResponseHandler("utf-8") {
                @Override
                public void onEntry(BaseEntry baseEntry) {
                    // Removes by object, using the instance captured before the request, so a
                    // change to currentPos meanwhile does not remove a different document.
                    docIndexes.remove(docIndex);
                    if (docIndexes.size() > 0) {
                        currentPos = currentPos > docIndexes.size() - 1 ? docIndexes.size() - 1 : currentPos;
                        setupTitleBar();
                        setupPager();
                        bindListeners();
                        // changed is set only for a successful server delete; the local branch
                        // reports its deletions through deletedPaths instead.
                        changed = true;
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(AppConstants.RESULT_CHANGED, true);
                        setResult(-1, intent);
                        finish();
                    }
                }
            });
        } else {
            docIndexes.remove(docIndex);
            deletedPaths.add(localTempPath);
            if (docIndexes.size() > 0) {
                currentPos = currentPos > docIndexes.size() - 1 ? docIndexes.size() - 1 : currentPos;
                setupTitleBar();
                setupPager();
                bindListeners();
                // The page now at currentPos is a DocumentShowFragment only when its existFlag is
                // neither 0 nor 2; other pages have no loading dialog to dismiss.
                Fragment page = pagerAdapter.getItem(currentPos);
                DocumentShowFragment item = page instanceof DocumentShowFragment ? (DocumentShowFragment) page : null;
                if (item != null) {
                    CustomDialog loadingDialog = item.getLoadingDialog();
                    // The new page can be one whose loading dialog is still showing after the
                    // rebuild; dismissing it here keeps it from hiding the page.
                    CustomDialog.dismissIfActive(loadingDialog);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(AppConstants.RESULT_DELETED_PATHS, deletedPaths);
                intent.putExtra(AppConstants.RESULT_CHANGED, true);
                setResult(-1, intent);
                finish();
            }
        }
    }

    /**
     * Local temp paths deleted in this session, returned to the caller on back or when the list
     * empties.
     */
    ArrayList<String> deletedPaths = new ArrayList<>();
    /**
     * Set by successful server deletes and by reclassification, and returned so that the caller
     * knows to refresh.
     */
    private boolean changed = false;

    /**
     * Applies a new type and class to the document at currentPos. A server document is updated by
     * request: on success the returned report name becomes the label and is stored on the
     * document, so returning to the page keeps it, and the delete bar is shown again on success or
     * failure. A local document is marked changed at once and its label is rebuilt from the row
     * that updateByPath just wrote.
     */
    private void updateReportType(final String reportType, final String reportClass) {
        final DocIndex docIndex = docIndexes.get(currentPos);
        String localTempPath = docIndex.getLocalTempPath();
        String docId = docIndex.getDocId();
        String patientId = docIndex.getPatientId();
        String hospitalNo = docIndex.getHospitalNo();
        if (TextUtils.isEmpty(localTempPath)) {
            HttpHelper.getWithLog(ApiUrls.buildGetUrl("/app/clinic_visit/updateImgReportType",
                    new String[]{"docIndexId", "pid", "hospitalNo", "reportType", "reportClass"},
                    new String[]{docId, patientId, hospitalNo, reportType, reportClass}), new JsonTokenResponseHandler("utf-8") {
                @Override
                public void onEntry(BaseEntry baseEntry) {
                    deleteClassifyLayout.setVisibility(View.VISIBLE);
                    String data = baseEntry.getData();
                    CustomDocInfo customDocInfoTemp = JSON.parseObject(data, CustomDocInfo.class);
                    String reportName = customDocInfoTemp.getReportName();
                    reportTypeText.setText(reportName);
                    docIndex.setReportName(reportName);
                    changed = true;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    deleteClassifyLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            changed = true;
            deleteClassifyLayout.setVisibility(View.VISIBLE);
            if (reportClassifyHelper == null) {
                reportClassifyHelper = new ReportClassifyHelper(this);
            }
            // Reads back what the caller stored with updateByPath for this path, so that write
            // must come first; if several rows match, the last row's label is the one kept.
            final Cursor cursor = reportClassifyHelper.queryByPath(localTempPath);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                    String reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                    // The label puts the class name before the type name, between a fixed prefix
                    // and suffix, and is saved as the document's localTempReportName for
                    // onPageSelected to reuse.
                    String result = "图片_" + reportClassName + reportTypeName + "_待上传";
                    reportTypeText.setText(result);
                    docIndex.setLocalTempReportName(result);
                }
                cursor.close();
            }
        }


    }


    /**
     * Shown when the network is not WiFi; only "continue" opens the viewer, and cancel just closes
     * the dialog.
     */
    private void showWifiWarning() {
        new AlertDialog.Builder(DiagnoseReportScanActivity.this)
                .setMessage(R.string.tip_no_wifi_view_dicom)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDicomViewer();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Opens the DICOM viewer only when the document has a non-empty image accession number;
     * otherwise the tap does nothing.
     */
    private void openDicomViewer() {
        DocIndex docIndex = docIndexes.get(currentPos);
        if (docIndex != null && !TextUtils.isEmpty(docIndex.getImageAccNo())) {
            Intent itt = new Intent(DiagnoseReportScanActivity.this, DcmImageShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("docIndex", docIndex);
            itt.putExtras(bundle);
            startActivity(itt);
        }
    }

    /**
     * Results are forwarded to the Tencent instance only when a QQ share has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Makes the five boxes behave as one exclusive choice. Medical record, recipe and pathology
     * classify at once as types "6", "5" and "4" with an empty class. Inspect and examine only
     * open the tag panel, and the classification happens later in onTagChecked. uncheckOthers
     * unchecks the previous box, which re-enters this method with isChecked false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for unchecks too, including those fired by onPageSelected, so currentPos must index
        // a loaded document whenever any box changes state.
        final DocIndex docIndex = docIndexes.get(currentPos);
        String localTempPath = docIndex.getLocalTempPath();
        if (reportClassifyHelper == null) {
            reportClassifyHelper = new ReportClassifyHelper(this);
        }
        switch (buttonView.getId()) {
            case R.id.cb_medical_record: {
                if (isChecked) {
                    // Only local documents get a stored classification row; server documents are
                    // updated by updateReportType alone.
                    if (!TextUtils.isEmpty(localTempPath)) {
                        reportClassifyHelper.updateByPath(localTempPath, "6", "病历", "", "");
                    }
                    uncheckOthers(medicalRecordBox);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    updateReportType("6", "");
                    classifyLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.cb_recipe: {
                if (isChecked) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        reportClassifyHelper.updateByPath(localTempPath, "5", "处方", "", "");
                    }
                    uncheckOthers(recipeBox);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    updateReportType("5", "");
                    classifyLayout.setVisibility(View.GONE);
                }

                break;
            }
            case R.id.cb_pathology: {
                if (isChecked) {
                    if (!TextUtils.isEmpty(localTempPath)) {
                        reportClassifyHelper.updateByPath(localTempPath, "4", "病理", "", "");
                    }
                    uncheckOthers(pathologyBox);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    updateReportType("4", "");
                    classifyLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.cb_inspect: {
                if (isChecked) {
                    uncheckOthers(inspectBox);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up, R.drawable.mr_classify_tag_transition);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    // The description rows belong to the inspect category only; the examine branch
                    // hides them.
                    drDesLayout.setVisibility(View.VISIBLE);
                    mrDesLayout.setVisibility(View.VISIBLE);
                    resetTagGroup(R.id.cb_inspect);
                }
                if (isChecked) {
                    if (!classifyLayout.isExpanded()) {
                        classifyLayout.expand();
                    }
                } else {
                    // Example: checking examine while inspect is checked first unchecks inspect,
                    // which lands here; examineBox is already checked by then, so the panel stays
                    // open for the new tag list.
                    if (classifyLayout.isExpanded()) {
                        styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                        if(!examineBox.isChecked()){
                            classifyLayout.collapse();
                        }
                    }
                }
                break;
            }
            case R.id.cb_examine: {
                if (isChecked) {
                    uncheckOthers(examineBox);
                    styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_up, R.drawable.mr_classify_tag_transition);
                    styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_bg);
                    drDesLayout.setVisibility(View.GONE);
                    mrDesLayout.setVisibility(View.GONE);
                    resetTagGroup(R.id.cb_examine);
                }
                if (isChecked) {
                    if (!classifyLayout.isExpanded()) {
                        classifyLayout.expand();
                    }
                } else {
                    if (classifyLayout.isExpanded()) {
                        styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                        if(!inspectBox.isChecked()){
                            classifyLayout.collapse();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Unchecks each box other than the given one, which fires onCheckedChanged for it. An inspect
     * or examine box that was already unchecked is given its plain collapsed style instead, since
     * no callback would restyle it.
     */
    private void uncheckOthers(CheckBox checkBox) {
        for (CheckBox cb : checkBoxes) {
            if (cb != checkBox) {
                if (cb.isChecked()) {
                    cb.setChecked(false);
                } else {
                    if (cb == inspectBox) {
                        if (!inspectBox.isChecked()) {
                            styleClassifyBox(inspectBox, "检查", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                        }
                    }
                    if (cb == examineBox) {
                        if (!examineBox.isChecked()) {
                            styleClassifyBox(examineBox, "检验", R.color.mr_clssify_tag_normal, R.mipmap.report_classify_down, R.drawable.mr_classify_tag_normal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases both share SDK objects, only if a share created them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxApi != null) wxApi.unregisterApp();
        if (tencent != null) tencent.releaseResource();
    }

    /**
     * Sets the background, then builds the label as the text plus " bot" and places the arrow
     * image over "bot". The colour span covers characters 0–2 and the image span 3–6, so the
     * layout depends on a two-character text, which every caller passes. The arrow is 12 by 6 dp,
     * converted to pixels for the screen; at density 2.0 that is 24 by 12 px.
     */
    private void styleClassifyBox(CheckBox checkBox, String text, int color, int src, int bg) {
        checkBox.setBackgroundResource(bg);
        Drawable drawable = getResources().getDrawable(src);
        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        // The trailing "bot" placeholder is replaced by the arrow icon
        SpannableString spannableString = new SpannableString(text + " " + "bot");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CenterImageSpan(drawable), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(spannableString);
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces the tag list with the names for the chosen category; any other id leaves the tags
     * unchanged.
     */
    private void resetTagGroup(int id) {
        switch (id) {
            case R.id.cb_inspect:
                reclassifyTags.clearTags();
                for (String s : inspectNames) {
                    reclassifyTags.appendTag((CharSequence) s);
                }
                break;
            case R.id.cb_examine:
                reclassifyTags.clearTags();
                for (String s : examineNames) {
                    reclassifyTags.appendTag((CharSequence) s);
                }
                break;
        }
    }

    /**
     * Returns the array itself when some element equals target exactly, and null otherwise;
     * callers use the result only as a found or not-found test.
     */
    private String[] findTag(String[] strings, String target) {
        for (String s : strings) {
            if (s.equals(target)) {
                return strings;
            }
        }
        return null;
    }
}
