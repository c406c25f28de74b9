/*
 * Hosts the medical-record folder screen with two tabs, a visit list and a category view, swapped
 * into one content frame as child fragments. A radio group sets tabIndex, and that index picks the
 * child fragment, the checked radio and which filter fragment goes into the activity's right-hand
 * drawer. Results from the add-visit and edit screens reload the children and may start
 * UploadImagesTask. That task builds a JSON body of Base64 images in the background, then posts it
 * on the main thread and clears the visit's uploading mark when the server replies. mainActivity
 * must be set before initData, because the children and the filter fragments receive it there.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaselazyFragment;
import com.landatro.tiantanmrb.common.db.report.ReportClassifyHelper;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.mr.vo.CustomDocInfo;
import com.landatro.tiantanmrb.mr.vo.CustomMrInfo;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.device.DeviceUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历夹
 */
public class MrFragment extends BaselazyFragment implements View.OnClickListener {
    /**
     * Injected through setMainActivity rather than read from the host; drawer calls null-check it,
     * but the filter and child fragments get whatever value it holds when initData runs.
     */
    private MainActivity mainActivity;
    // 视图控件
    private View statusBar;
    private Button navButton;
    private ImageButton filterButton;
    /**
     * Filter panel for the visit tab (tab 0), shown in the right drawer by openFilterDrawer.
     */
    public MRecordFilterFragment filterFragment;
    /**
     * Filter panel for the category tab (tab 1); cleared whenever that tab is selected again.
     */
    public MRecordFilterFragmentClass classFilterFragment;
    private ImageButton addButton;
    private RadioGroup radioGroup;
    private RadioButton visitRadio;
    private RadioButton classifyRadio;
    private FrameLayout contentFrame;
    private MRecordListFragment listFragment;
    private MRecordCategoryFragment categoryFragment;
    /**
     * Current tab: 0 is the visit list and 1 the category view; any other value leaves the content
     * frame and drawer untouched.
     */
    private int tabIndex = 0;
    private ArrayList<String> defaultFilters = new ArrayList<String>();
    private ArrayList<String> selectedItems = new ArrayList<String>();
    private ArrayList<String> filterList;
    /**
     * Built with the application context when the fragment is constructed; together with
     * memoryInfo it is reused by every UploadImagesTask to poll memory before each image.
     */
    ActivityManager activityManager = (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    public static MrFragment newInstance() {
        MrFragment f = new MrFragment();
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the device check only when this page is the visible one, so a preloaded but hidden
        // page does not trigger it.
        if (getUserVisibleHint()) {
            ApiUrls.requestDeviceCheck();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mr;
    }

    @Override
    protected void initViews() {
        statusBar = rootView.findViewById(R.id.statusBar_fill);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        navButton = (Button) rootView.findViewById(R.id.titleBar_navigation);
        filterButton = (ImageButton) rootView.findViewById(R.id.titleBar_filter);
        addButton = (ImageButton) rootView.findViewById(R.id.titleBar_add);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        visitRadio = (RadioButton) rootView.findViewById(R.id.rb_visit);
        classifyRadio = (RadioButton) rootView.findViewById(R.id.rb_classify);
    }

    @Override
    public void initData() {
        // The status-bar spacer is sized only on KitKat and later, matching the TargetApi on
        // setStatusBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarHeight();
        }
        filterFragment = MRecordFilterFragment.newInstance();
        filterFragment.setActivity(mainActivity);
        classFilterFragment = MRecordFilterFragmentClass.newInstance();
        classFilterFragment.setActivity(mainActivity);
        // Checking the radio here fires onCheckedChanged only if initListeners has already
        // attached the listener; otherwise it just syncs the UI.
        updateFilterState();
        switch (tabIndex) {
            case 0:
                if (listFragment == null) {
                    listFragment = MRecordListFragment.newInstance();
                    listFragment.setMainActivity(mainActivity);
                    listFragment.setParentFragment(this);
                }
                replaceChildFragment(R.id.fl_content, listFragment);
                break;
            case 1:
                if (categoryFragment == null) {
                    categoryFragment = MRecordCategoryFragment.newInstance();
                    categoryFragment.setMainActivity(mainActivity);
                    categoryFragment.setParentFragment(this);
                }
                replaceChildFragment(R.id.fl_content, categoryFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void initListeners() {
        navButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // On a tab change, the chosen child is created or reset to page 1 and reloaded, that tab's
        // filters are cleared, and the category child's open flag is reset before the swap.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_visit:
                        tabIndex = 0;
                        if (listFragment == null) {
                            listFragment = MRecordListFragment.newInstance();
                            listFragment.setParentFragment(MrFragment.this);
                        } else {
                            // 将页码重置
                            listFragment.setCurrentPage(1);
                            // The page is reset first so the reload fetches page 1, not the page
                            // last scrolled to.
                            listFragment.reloadFirstPage();
                        }
                        if (filterFragment != null) {
                            filterFragment.clearFilters();
                        }
                        if (categoryFragment != null) {
                            // Both branches clear the category child's open flag, so it comes back
                            // collapsed after any tab switch.
                            categoryFragment.setOpenFlag(false);
                        }
                        replaceChildFragment(R.id.fl_content, listFragment);
                        break;
                    case R.id.rb_classify:
                        tabIndex = 1;
                        if (categoryFragment == null) {
                            categoryFragment = MRecordCategoryFragment.newInstance();
                            categoryFragment.setMainActivity(mainActivity);
                            categoryFragment.setParentFragment(MrFragment.this);
                        } else {
                            categoryFragment.setCurrentPage(1);
                            categoryFragment.reloadFirstPage();
                        }
                        if (classFilterFragment != null) {
                            classFilterFragment.clearFilters();
                        }
                        if (categoryFragment != null) {
                            categoryFragment.setOpenFlag(false);
                        }
                        replaceChildFragment(R.id.fl_content, categoryFragment);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBar_navigation:
                if (mainActivity != null) {
                    mainActivity.openDrawer(Gravity.START);
                }
                break;
            case R.id.titleBar_filter:
                // The right fragment must be installed before the drawer opens, or the drawer
                // would show the previous tab's panel.
                openFilterDrawer();
                if (mainActivity != null) {
                    mainActivity.openDrawer(Gravity.END);
                }
                break;
            case R.id.titleBar_add:
                Intent intent = new Intent(activity, NewMedicineActivity.class);
                // Request code 8212 is matched in onActivityResult to reload the children and
                // start any image upload.
                startActivityForResult(intent, 8212);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 新增就诊
            case 8212:
                if (data != null) {
                    ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                    CustomMrInfo customMrInfo = (CustomMrInfo) data.getSerializableExtra("customMrInfo");
                    String visitId = data.getStringExtra("visitId");
                    if (listFragment != null) {
                        listFragment.reloadFirstPage();
                    }
                    if (categoryFragment != null) {
                        categoryFragment.reloadFirstPage();
                    }
                    // An upload starts only when there are files, a non-empty visitId and a
                    // CustomMrInfo; otherwise only the reload happens.
                    if (fileList != null && fileList.size() > 0 && !TextUtils.isEmpty(visitId) && customMrInfo != null) {
                        if (listFragment != null) {
                            // The visit is marked as uploading before the reload so the list can
                            // show it as pending; the upload callbacks remove the mark.
                            listFragment.uploadingVisitIds.add(visitId);
                            listFragment.reloadFirstPage();
                        }
                        new UploadImagesTask(visitId, customMrInfo, fileList).execute();
                    }
                    new DismissLoadingTask().execute();
                }
                break;
            case 8213:
                // For 8213, the children reload only when listFragment exists, and images upload
                // only when the result code is 8193 and files were returned.
                if (data != null) {
                    if (listFragment != null) {
                        listFragment.reloadFirstPage();
                        if (resultCode == 8193) {
                            ArrayList<String> fileList = data.getStringArrayListExtra("fileList");
                            if (fileList != null && fileList.size() > 0) {
                                CustomMrInfo customMrInfo = (CustomMrInfo) data.getSerializableExtra("customMrInfo");
                                String visitId = data.getStringExtra("visitId");
                                if (listFragment != null) {
                                    listFragment.uploadingVisitIds.add(visitId);
                                    listFragment.reloadFirstPage();
                                }
                                if (!TextUtils.isEmpty(visitId) && customMrInfo != null) {
                                    new UploadImagesTask(visitId, customMrInfo, fileList).execute();
                                }
                            }
                        }
                    }
                    new DismissLoadingTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开过滤侧滑
     */
    private void openFilterDrawer() {

        if (filterFragment == null) {
            filterFragment = MRecordFilterFragment.newInstance();
            filterFragment.setActivity(mainActivity);
        }

        if (classFilterFragment == null) {
            classFilterFragment = MRecordFilterFragmentClass.newInstance();
            classFilterFragment.setActivity(mainActivity);
        }
        switch (tabIndex) {
            case 0:
                if (mainActivity != null) {
                    mainActivity.setRightFragment(filterFragment);
                }
                break;
            case 1:
                if (mainActivity != null) {
                    mainActivity.setRightFragment(classFilterFragment);
                }
                break;
            default:
                break;
        }
    }

    private void updateFilterState() {
        // 更新筛选按钮的状态
        if (filterList == null || filterList.size() == 0 || filterList.size() == defaultFilters.size()) {
            // The plain icon appears when nothing is set or every default is kept; for example, 3
            // of 3 defaults shows nav_screen and 2 of 3 shows nav_screened.
            filterButton.setImageResource(R.mipmap.nav_screen);
        } else {
            filterButton.setImageResource(R.mipmap.nav_screened);
        }
        switch (tabIndex) {
            case 0:
                visitRadio.setChecked(true);
                break;
            case 1:
                classifyRadio.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 设置状态栏高度(API>=19)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarHeight() {
        // The spacer gets LinearLayout params, which assumes its parent in fragment_mr is a
        // LinearLayout.
        int statusHeight = DeviceUtils.getStatusBarHeight(activity);
        statusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusHeight));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isViewDestroyed is set from both onDestroy and onDestroyView so the inherited
        // lazy-loading logic sees the view as gone either way.
        isViewDestroyed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }

    /**
     * These accessors expose the children, title buttons and filter panels so other screens can
     * reload, restyle or clear them; each may return null before initData.
     */
    public MRecordListFragment getListFragment() {
        return listFragment;
    }

    public MRecordCategoryFragment getCategoryFragment() {
        return categoryFragment;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Button getNavButton() {
        return navButton;
    }

    public ImageButton getFilterButton() {
        return filterButton;
    }

    public MRecordFilterFragment getFilterFragment() {
        return filterFragment;
    }

    public MRecordFilterFragmentClass getClassFilterFragment() {
        return classFilterFragment;
    }

    /**
     * Takes one visit's metadata and its image paths and builds the upload body in doInBackground.
     * onPostExecute sends it and, in every reply callback shown, removes visitId from the list's
     * uploading set.
     */
    private class UploadImagesTask extends AsyncTask {

        private String visitId;
        private CustomMrInfo customMrInfo;
        private ArrayList<String> fileList;
        /**
         * Stays null unless doInBackground ran with a non-empty file list; onPostExecute posts
         * nothing while it is null.
         */
        private StringEntity requestBody;

        public UploadImagesTask(String visitId, CustomMrInfo customMrInfo, ArrayList<String> fileList) {
            this.visitId = visitId;
            this.customMrInfo = customMrInfo;
            this.fileList = fileList;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (fileList != null && fileList.size() > 0) {
                JSONObject json = new JSONObject();
                json.put("diagnosis", customMrInfo.getDiagnosis());
                json.put("doctorName", customMrInfo.getDoctorName());
                json.put("endDateTime", customMrInfo.getEndDateTime());
                json.put("hospitalName", customMrInfo.getHospitalName());
                json.put("hospitalNo", customMrInfo.getHospitalNo());
                json.put("pid", customMrInfo.getPid());
                json.put("startDateTime", customMrInfo.getStartDateTime());
                json.put("userId", customMrInfo.getUserId());
                json.put("visitDept", customMrInfo.getVisitDept());
                json.put("visitDeptCode", customMrInfo.getVisitDeptCode());
                json.put("visitType", customMrInfo.getVisitType());
                JSONArray jsonArray = new JSONArray();
                // Only the first document's identifiers are copied into every image entry; with no
                // documents, the array stays empty and no images are encoded.
                ArrayList<CustomDocInfo> doucuments = customMrInfo.getDoucuments();
                if (doucuments != null && doucuments.size() > 0) {
                    CustomDocInfo customDocInfo = doucuments.get(0);
                    ReportClassifyHelper reportClassifyHelper = new ReportClassifyHelper(activity);
                    for (int i = 0; i < fileList.size(); i++) {
                        String filePath = fileList.get(i);
                        // The cursor is scanned for an exact path match; the first match supplies
                        // the four report fields, and without one they stay empty strings.
                        Cursor cursor = reportClassifyHelper.queryByPath(filePath);
                        String reportType = "";
                        String reportTypeName = "";
                        String reportClass = "";
                        String reportClassName = "";
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String findPath = cursor.getString(cursor.getColumnIndex("path"));
                                if (!TextUtils.isEmpty(findPath) && findPath.equals(filePath)) {
                                    reportType = cursor.getString(cursor.getColumnIndex("reportType"));
                                    reportTypeName = cursor.getString(cursor.getColumnIndex("reportTypeName"));
                                    reportClass = cursor.getString(cursor.getColumnIndex("reportClass"));
                                    reportClassName = cursor.getString(cursor.getColumnIndex("reportClassName"));
                                    break;
                                }
                            }
                            cursor.close();
                        }
                        JSONObject docJson = new JSONObject();
                        docJson.put("reportName", filePath);
                        docJson.put("reportType", reportType);
                        if (TextUtils.isEmpty(reportTypeName)) {
                            // An image with no stored type name is sent as unclassified rather
                            // than with an empty name.
                            reportTypeName = "未分类";
                        }
                        docJson.put("reportTypeName", reportTypeName);
                        docJson.put("reportClass", reportClass);
                        docJson.put("reportClassName", reportClassName);
                        // 获取文件后缀名
                        int index = filePath.lastIndexOf(".");
                        // Takes the text after the last dot, so "/a/scan.jpeg" gives "jpeg"; a
                        // path with no dot gives index -1 and the whole path.
                        String extType = filePath.substring(index + 1, filePath.length());
                        String fileType = "";
                        // The match is case-sensitive: "jpg" and "jpeg" map to "1", "png" to "2",
                        // and anything else, such as "JPG", leaves fileType empty.
                        switch (extType) {
                            case "jpg":
                                fileType = "1";
                                break;
                            case "png":
                                fileType = "2";
                                break;
                            case "jpeg":
                                fileType = "1";
                                break;
                            default:
                                break;
                        }
                        docJson.put("fileType", fileType);
                        docJson.put("pid", customDocInfo.getPid());
                        docJson.put("hospitalNo", customDocInfo.getHospitalNo());
                        docJson.put("visitType", customDocInfo.getVisitType());
                        docJson.put("userId", customDocInfo.getUserId());
                        docJson.put("startDateTime", customDocInfo.getStartDateTime());
                        // Memory is polled before each image, and the check applies only from the
                        // fourth image (i greater than 2). When memory is low, that image is
                        // skipped and a toast shows on the UI thread, while the first three images
                        // are always encoded.
                        activityManager.getMemoryInfo(memoryInfo);
                        boolean lowMemory = memoryInfo.lowMemory;
                        if (i > 2 && lowMemory) {
                            if (mainActivity != null) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast("内存不足，部分图片未能上传");
                                    }
                                });
                            }
                        } else {
                            // The image is decoded, rotated by its stored orientation, then
                            // compressed with a target of 300 before Base64 encoding without line
                            // breaks.
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            int angle = ImageUtil.readPictureDegree(filePath);
                            bitmap = ImageUtil.rotateBitmap(angle, bitmap);
                            byte[] bytes = ImageUtil.compressBitmap(bitmap, 300);
                            // If compression returns null, the entry is still added with visitId
                            // but without the "doc" field.
                            if (null != bytes) {
                                String imgEncodeBase64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                docJson.put("doc", imgEncodeBase64Str);
                            }
                            docJson.put("visitId", visitId);
                            jsonArray.add(docJson);
                        }
                    }
                }
                // The key is spelled "doucuments" to match the field name CustomMrInfo uses;
                // renaming it changes what is sent.
                json.put("doucuments", jsonArray);
                String jsonString = json.toString();
                Logger.d("================图片上传参数：" + jsonString);
                // The whole body is held in memory as one UTF-8 string entity, which is why the
                // memory check above limits how many images are encoded.
                requestBody = new StringEntity(jsonString,
                        AppConstants.UTF8);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            CustomDialog.dismissWaitDialogs();
            if (fileList != null && fileList.size() > 0 && requestBody != null) {
                String url = "/app/clinic_visit/updateImgs##1.2.0##";
                HttpHelper.postEntity(activity,
                        ApiUrls.buildGetUrl(url, new String[]{}, new String[]{}),
                        requestBody, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler(
                                "utf-8") {

                            @Override
                            public void onEntry(BaseEntry entry) {
                                if (listFragment != null) {
                                    listFragment.uploadingVisitIds.remove(visitId);
                                    listFragment.reloadFirstPage();
                                }
                                String data = entry.getData();
                                List<CustomDocInfo> customDocInfos = JSON.parseArray(data, CustomDocInfo.class);
                                if (customDocInfos != null && customDocInfos.size() > 0) {
                                    ReportClassifyHelper reportClassifyHelper = new ReportClassifyHelper(activity);
                                    for (CustomDocInfo customDocInfo : customDocInfos) {
                                        // 根据文件名称删除本地分类
                                        String imageFileName = customDocInfo.getReportNamePath();
                                        reportClassifyHelper.deleteByPath(imageFileName);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                                if (listFragment != null) {
                                    listFragment.uploadingVisitIds.remove(visitId);
                                    listFragment.reloadFirstPage();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseEntry errorResponse) {
                                super.onSuccess(statusCode, headers, rawJsonData, errorResponse);
                                if (errorResponse.getErrCode() == 998) {
                                    if (listFragment != null) {
                                        listFragment.uploadingVisitIds.remove(visitId);
                                        listFragment.reloadFirstPage();
                                    }
                                }
                            }
                        });
            }
            // Dialogs are dismissed again after the post is queued, so the wait dialog closes even
            // when nothing was sent.
            CustomDialog.dismissWaitDialogs();
        }
    }

    /**
     * Waits two seconds off the main thread, then dismisses all wait dialogs on the main thread;
     * onActivityResult schedules it after each result that carries data.
     */
    private class DismissLoadingTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            SystemClock.sleep(2000);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            CustomDialog.dismissWaitDialogs();
        }
    }
}
