/*
 * A feedback form with free text, a contact field and a grid of attached images. It posts
 * everything to the server as one JSON body with base64 images. selectedFiles collects files from
 * several activity results: 8199 and 4112 append camera paths, 8200 appends album paths, and 4148
 * replaces the list with what the viewer kept. After each change the whole list is pushed into
 * PhotoGridAdapter, and submitFeedback reads the files back from the adapter. setupTitleBar and
 * bindListeners use views assigned in initViews2, so those must be set by the time super.onCreate
 * returns.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.others.adapter.PhotoGridAdapter;
import com.zhuxing.frame.utils.KeyboardUtils;
import com.zhuxing.frame.device.DeviceInfo;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    //标题
    private TitleBarView titleBar;
    // 标题栏
    private ImageButton leftButton;
    /**
     * The title bar's "提交" text; a tap submits the form.
     */
    private TextView rightButton;
    //照片列表
    private GridView photoGrid;

    private EditText contactEdit, contentEdit;
    private LinearLayout rootLayout;
    /**
     * Holds the attached files that submitFeedback sends, and tracks the grid's delete mode.
     */
    private PhotoGridAdapter photoAdapter;
    //已选择的图片
    private ArrayList<File> selectedFiles = new ArrayList<File>();



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyStatusBarTint();

        // Needs titleBar to be assigned already by initViews2.
        setupTitleBar();

        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews2() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        leftButton = titleBar.getBtnLeft();
        rightButton = titleBar.getRightText();
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);//内容
        contactEdit = (EditText) findViewById(R.id.et_contact_means);//联系方式
        photoGrid = (GridView) findViewById(R.id.gv_photos);//照片显示列表
        //照片适配器
        photoAdapter = new PhotoGridAdapter(this);
        photoAdapter.setAnchorView(rootLayout);
        photoGrid.setAdapter(photoAdapter);
    }

    private void setupTitleBar() {
        titleBar.setTitleText("意见反馈");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setRightText("提交");
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Any touch on the root leaves delete mode and redraws the grid. Returning false lets the
        // touch reach other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (photoAdapter != null) {
                    boolean isDelete = photoAdapter.isDeleteMode();
                    if (isDelete) {
                        photoAdapter.setDeleteMode(false);
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, including unhandled ids.
        KeyboardUtils.hideSoftKeyboard(this, v);
        switch (v.getId()) {
            case R.id.title_tv_right:
                //提交
                submitFeedback();
                break;
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used whenever data is non-null; resultCode is not checked. The append cases
        // add paths with no duplicate check, then pass the full list to the adapter.
        switch (requestCode) {
            case 8199:
                if (data != null) {
                    // "filelist" is the key CameraActivity uses when it returns its list directly.
                    ArrayList<String> filelist = data.getStringArrayListExtra("filelist");
                    if (filelist != null && filelist.size() > 0) {

                        for (String file : filelist) {
                            File f = new File(file);
                            selectedFiles.add(f);
                        }
                        photoAdapter.setFiles(selectedFiles);
                    }
                }
                break;
            case 8200:
                if (data != null) {
                    ArrayList<String> photoPathList = data.getStringArrayListExtra("photos");
                    if (photoPathList != null && photoPathList.size() > 0) {

                        for (String path : photoPathList) {

                            File f = new File(path);
                            selectedFiles.add(f);
                        }
                        photoAdapter.setFiles(selectedFiles);
                    }

                }
                break;
            case 4112:
                if (data != null) {
                    ArrayList<String> filelist = data.getStringArrayListExtra("filelist");
                    for (String file : filelist) {
                        File f = new File(file);
                        selectedFiles.add(f);
                    }
                    photoAdapter.setFiles(selectedFiles);
                }
                break;
            // The viewer returns the images the user kept. Replacing selectedFiles entirely makes
            // deletions made there show up in the grid.
            case 4148:
                if (data != null) {
                    ArrayList<File> tFileList = new ArrayList<File>();
                    //在相册里面删除图片
                    ArrayList<String> filePath = data.getStringArrayListExtra("M_LIST");
                    //图片在相册中删除
                    for (int i = 0; i < filePath.size(); i++) {
                        String path = filePath.get(i);
                        File f = new File(path);
                        tFileList.add(f);
                    }
                    selectedFiles.clear();
                    selectedFiles.addAll(tFileList);
                    photoAdapter.setFiles(selectedFiles);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A grant opens CameraActivity for result 8199 and returns early, so no dialog
            // appears.
            case 8201:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限通过
                    Intent intent_camera = new Intent(this, CameraActivity.class);
                    startActivityForResult(intent_camera, 8199);
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Reached after a denied 8201 or after any other request code. The dialog shows only when
        // the first result is a denial. An empty result array, which means the request was
        // cancelled, shows nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //显示对话框
            new AlertDialog.Builder(this).setTitle("获取拍照权限失败").setMessage("请尝试在手机应用权限管理中打开权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 提交意见反馈请求
     */
    private void submitFeedback() {
        String userId = MainApplication.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            // A missing user id is sent as an empty string rather than left out.
            userId = "";
        }

        //设备型号
        String devicePlat = DeviceInfo.getBrandAndModel(this);
        String contactMethod = contactEdit.getText().toString();
        // Content is trimmed but the contact text is sent as typed. A whitespace-only message
        // counts as empty.
        String content = contentEdit.getText().toString().trim();

        StringEntity entity = null;

        ArrayList<File> files = photoAdapter.getFiles();

        // Submitting needs either text or at least one image. Blank text with one image is still
        // sent.
        if (content.length() == 0 && (files == null || files.size() == 0)) {
            CommonUtils.showToast("请填写意见反馈内容");
        } else {
            JSONObject requestData = new JSONObject();
            // Stays null when nothing is attached. org.json's put with a null value removes the
            // key, so "files" is then left out of the body.
            JSONArray fileArrays = null;//图片base64
            if (files != null && files.size() > 0) {
                fileArrays = new JSONArray();
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    // Each image is loaded as a thumbnail and compressed with the limit 300. It is
                    // then encoded with NO_WRAP, so the JSON string holds no line breaks.
                    Bitmap scaleImg = ImageUtil.loadThumbnail(file);//获取最小缩略图
                    byte[] bitmapToBytes = ImageUtil.compressBitmap(scaleImg, 300);
                    String base64 = Base64.encodeToString(bitmapToBytes, Base64.NO_WRAP);
                    fileArrays.put(base64);
                }
            }
            try {
                requestData.put("userId", userId);
                requestData.put("devicePlat", devicePlat);
                requestData.put("contactMethod", contactMethod);
                requestData.put("content", content);
                requestData.put("files", fileArrays);
                requestData.put("version", MainApplication.versionName);
                entity = new StringEntity(requestData.toString(), AppConstants.UTF8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted as application/json to "/app/system/feedback" with no query parameters. Only
            // onEntry is handled here: it shows a success toast and closes the form.
            HttpHelper.postEntity(this, ApiUrls.buildGetUrl("/app/system/feedback", new String[]{}, new String[]{}), entity, ContentType.APPLICATION_JSON.getMimeType(), new JsonTokenResponseHandler("utf-8") {
                @Override
                public void onEntry(BaseEntry entry) {
                    CommonUtils.showToast("反馈成功");
                    finish();
                }
            });
        }
    }
}
