/*
 * A full-screen photo picker that gathers image paths from a live camera preview, from
 * PhotosActivity and from the PhotoScanActivity viewer. It shows them as a horizontal row of
 * deletable thumbnails and then hands the list on. selectedPhotos is the shared state. Camera
 * shots and album picks are appended to it, and a viewer result replaces it. After each change the
 * thumbnails are appended or rebuilt, and updateOkButton refreshes the count label and the strip's
 * visibility. initViews must run before initListeners, because the listeners and setupCamera use
 * the views it finds. On confirm, the list is returned as the activity result or passed to
 * MrClassifyActivity, depending on the action-type extra.
 */
package com.landatro.tiantanmrb.others.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.PermissionChecker;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.view.CameraPreview;
import com.landatro.tiantanmrb.common.view.DeleteablePhotoView;
import com.landatro.tiantanmrb.common.view.Panel;
import com.landatro.tiantanmrb.mr.ui.MrClassifyActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义拍照页面
 */
public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * REQUEST_PERMISSION is the code matched in onRequestPermissionsResult. REQUEST_ALBUM is the
     * request code for PhotosActivity, whose result is read in onActivityResult.
     */
    public static final int REQUEST_PERMISSION = 1;
    public static final int REQUEST_ALBUM = 2;
    protected String logTag = "BaseActivity";

    private static final int REQUEST_CAMERA = 1;

    private int orientation;
    private String outputPath;
    private Context context;
    private ImageView captureButton, flashButton, albumButton, panelIndicator;
    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;
    private TextView cancelButton, okButton;
    private LinearLayout previewList, photoSwitch;
    private HorizontalScrollView previewScroll;
    private Panel photoPanel;
    private CameraPreview cameraPreview;
    private int selectedIndex = 0, lastIndex, pendingCount;
    /**
     * Image paths in display order. The thumbnail row, the OK label count and every intent that
     * carries the list all come from it. Camera paths are de-duplicated, but album paths are added
     * as they come.
     */
    public ArrayList<String> selectedPhotos = new ArrayList<String>();

    /**
     * Only read and written through getClickable and setClickable. No code in this class checks
     * it.
     */
    private boolean clickable = true;
    /**
     * Taken from the launching intent. A null or empty value means OK returns the list as a result
     * instead of opening another screen.
     */
    private String actionType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_custom_camera);
        // The list starts empty on every creation, so the OK label and the strip begin in their
        // "no photos" state.
        selectedPhotos.clear();
        initViews();
        initListeners();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        captureButton = (ImageView) findViewById(R.id.camera_capture);//拍照按钮
        flashButton = (ImageView) findViewById(R.id.iv_opencameraflash);//闪光灯按钮
        albumButton = (ImageView) findViewById(R.id.iv_open_camera_album);//打开相册按钮

        previewContainer = (FrameLayout) findViewById(R.id.camera_preview_layout);

        cancelButton = (TextView) findViewById(R.id.camera_cancel);//取消按钮
        okButton = (TextView) findViewById(R.id.camera_ok);//确认按钮

        photoSwitch = (LinearLayout) findViewById(R.id.photo_switch);//照片数量显示布局
        previewScroll = (HorizontalScrollView) findViewById(R.id.horiz_priview);//照片显示列表
        photoPanel = (Panel) findViewById(R.id.rl_photo_preview);//照片预览
        previewList = (LinearLayout) findViewById(R.id.ll_horiz_preview);//水平拖动
        panelIndicator = (ImageView) findViewById(R.id.indicator_img);
    }

    private void initListeners() {
        actionType = getIntent().getStringExtra(AppConstants.KEY_ACTION_TYPE);

        // The list is empty here, so this sets the plain "确定" label and hides photoSwitch until a
        // photo arrives.
        updateOkButton();
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<String>();
            photoSwitch.setVisibility(View.INVISIBLE);
        }
        captureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        flashButton.setImageResource(R.mipmap.photo_flash_auto);
        flashButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        // Adds the live preview to previewContainer and hooks the save and flash-mode callbacks.
        setupCamera();

        // The indicator arrow tracks the panel: photo_up while closed, photo_down while open.
        photoPanel.setOnPanelListener(new Panel.OnPanelListener() {

            @Override
            public void onPanelClosed(Panel panel) {
                panelIndicator.setImageResource(R.mipmap.photo_up);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                panelIndicator.setImageResource(R.mipmap.photo_down);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A granted REQUEST_PERMISSION builds the camera preview. A denial only shows a toast.
        // Other request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupCamera();
                } else {
                    CommonUtils.showToast("相机授权被拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 拍摄照片
     */
    private void setupCamera() {
        // Each call creates a new CameraPreview and adds it as a child of previewContainer.
        cameraPreview = new CameraPreview(this);
        previewContainer.addView(cameraPreview);
        cameraPreview.setFileCallBack(new CameraPreview.PhotoCallback() {
            @Override
            public void onPictureSaved(String file) {
                // A path already in the list is ignored, so the same saved file never gets two
                // thumbnails. A new path gets index size()-1: with two photos held, the third gets
                // pos 2.
                if (!selectedPhotos.contains(file)) {
                    selectedPhotos.add(file);
                    updateOkButton();
                    addPreviewView(file, selectedPhotos.size() - 1);
                }
            }

            @Override
            public void onFlashModeChanged(String flashModel) {
                // Maps the reported flash mode to a button icon. Any string other than "on",
                // "auto" or "off" leaves the icon as it was. The icon changes only through this
                // callback, not when the button is tapped.
                if (flashModel.equals("on")) {//开启
                    flashButton.setImageResource(R.drawable.selector_camera_flash);
                } else if (flashModel.equals("auto")) {//自动
                    flashButton.setImageResource(R.drawable.photo_flash_auto_selector);
                } else if (flashModel.equals("off")) {//关闭
                    flashButton.setImageResource(R.drawable.photo_flash_close_selector);
                } else if (flashModel.equals("off")) {//关闭
                    flashButton.setImageResource(R.drawable.photo_flash_close_selector);
                }
            }
        });
        // Registers the same open/close arrow behaviour as initListeners does.
        photoPanel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                panelIndicator.setImageResource(R.mipmap.photo_up);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                panelIndicator.setImageResource(R.mipmap.photo_down);
            }
        });
    }

    /**
     * With n > 0 photos the label becomes "确定(n)" and photoSwitch is shown, e.g. three photos give
     * "确定(3)". With a null or empty list the label is plain "确定" and photoSwitch is hidden.
     */
    private void updateOkButton() {
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            okButton.setText("确定" + "(" + selectedPhotos.size() + ")");
            okButton.invalidate();
            if (selectedPhotos.size() == 0) {
                photoSwitch.setVisibility(View.INVISIBLE);
            } else {
                photoSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            okButton.setText("确定");
            okButton.invalidate();
            photoSwitch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds one thumbnail to previewList. The item's tag holds srcPath so that delete can find the
     * list entry. pos is the index when the item is created; a click looks the path up again.
     */
    private void addPreviewView(String srcPath, final int pos) {
        final DeleteablePhotoView deleteablePhotoView = new DeleteablePhotoView(this);
        // This tag is what the delete handler reads, so it must stay the exact string stored in
        // selectedPhotos.
        deleteablePhotoView.setTag(srcPath);
        // Margins are raw pixel values, not dp.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams.bottomMargin = 2;
        itemParams.topMargin = 2;
        itemParams.leftMargin = 4;
        deleteablePhotoView.setLayoutParams(itemParams);
        final ImageView scalePreview = deleteablePhotoView.getScalePreview();
        final ImageButton deletePreview = deleteablePhotoView.getDeletePreview();

        // 使用Glide图片加载库
        Glide.with(this).load(new File(srcPath)).fitCenter().into(scalePreview);
        // Opens the viewer on tap. The path is passed so the position can be found again at click
        // time.
        bindPreviewClick(scalePreview, srcPath, pos);

        deletePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reaches the row container by going up three parents from the delete button. This
                // relies on DeleteablePhotoView's internal nesting, and the cast fails if that
                // container is not a LinearLayout.
                LinearLayout deleteableLayout = (LinearLayout) deletePreview.getParent().getParent().getParent();
                deleteableLayout.removeView(deleteablePhotoView);
                String tag = (String) deleteablePhotoView.getTag();
                // Removal goes by path rather than by pos, so deleting earlier items, which shifts
                // indices, still removes the right entry.
                if (tag != null && selectedPhotos.contains(tag)) {
                    selectedPhotos.remove(tag);
                    updateOkButton();
                }
                // Closing the panel after the last delete keeps an empty strip from staying open.
                if (selectedPhotos.isEmpty()){
                    hidePhotoPanel();
                }
            }
        });

        previewList.addView(deleteablePhotoView);
    }

    //关闭照片显示预览页
    private void hidePhotoPanel(){
        // Acts only when the panel is open; a closed panel is left alone.
        if (photoPanel.isOpen()) {
            photoPanel.setOpen(false, true);
        }
    }

    /**
     * Opens PhotoScanActivity with the whole list, a start position and "isdel" set to true, under
     * request code 4148. That result is handled in onActivityResult.
     */
    private void bindPreviewClick(ImageView scalePreview, final String srcPath, final int pos) {
        scalePreview.setTag(srcPath);
        scalePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(CameraActivity.this, PhotoScanActivity.class);
                photoIntent.putExtra("images", selectedPhotos);
                // The index is looked up by path when the thumbnail is tapped, so it stays right
                // after deletions. For example, with [a,b,c], deleting a and tapping c gives 1
                // even though pos was 2. pos is used only if the path is no longer found.
                int current = selectedPhotos.indexOf(srcPath);
                photoIntent.putExtra("position", current >= 0 ? current : pos);
                photoIntent.putExtra("isdel", true);
                CameraActivity.this.startActivityForResult(photoIntent, 4148);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_opencameraflash:

                // The button icon is not changed here. It follows the mode reported back through
                // onFlashModeChanged.
                if (cameraPreview != null) {
                    cameraPreview.toggleFlash();
                }
                break;
            case R.id.iv_open_camera_album:
                // The chosen paths come back under the "photos" extra, handled in the
                // REQUEST_ALBUM case.
                Intent intent = new Intent(this, PhotosActivity.class);
                startActivityForResult(intent, REQUEST_ALBUM);
                break;
            case R.id.camera_capture:
                if (cameraPreview != null) {
                    capturePhoto();
                }
                break;
            case R.id.camera_cancel:
                finish();
                break;
            case R.id.camera_ok:

                // A null or empty actionType hands the list back to the caller under "filelist"
                // with RESULT_OK.
                if (TextUtils.isEmpty(actionType)) {//无需跳转
                    Intent data = new Intent();
                    data.putStringArrayListExtra("filelist", selectedPhotos);

                    setResult(RESULT_OK, data);
                    finish();
                    break;
                }

                // Both known action types open MrClassifyActivity with "filelist", and the forward
                // variant also passes the action type on. Any other non-empty value leaves this
                // screen open and sends nothing.
                if (AppConstants.ACTION_TYPE_CLASSIFY.equals(actionType)) {
                    Intent iIntent = new Intent(context, MrClassifyActivity.class);
                    iIntent.putStringArrayListExtra("filelist", selectedPhotos);
                    startActivity(iIntent);
                    finish();
                } else if (AppConstants.ACTION_TYPE_CLASSIFY_FORWARD.equals(actionType)) {
                    Intent iIntent = new Intent(context, MrClassifyActivity.class);
                    iIntent.putExtra(AppConstants.KEY_ACTION_TYPE,actionType);
                    iIntent.putStringArrayListExtra("filelist", selectedPhotos);
                    startActivity(iIntent);
                    finish();
                }


                break;
        }
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE at runtime on API 23 and above, and through PermissionChecker
     * below that. With the permission granted it calls focusCamera on the preview. Without it, no
     * permission request is made; the user is sent toward system settings instead.
     */
    private void capturePhoto() {
        boolean isPermission;
        if (Build.VERSION.SDK_INT >= 23) {
            //6.0版本之后简单处理
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isPermission = false;
            } else {
                isPermission = true;
            }
        } else {
            //6.0之前的权限检查
            isPermission = PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (isPermission) {
            cameraPreview.focusCamera();
        } else {
            showPermissionDialog();
        }
    }

    //存储权限提示对话框
    private void showPermissionDialog() {
        // The dialog cannot be dismissed by back or outside taps. "取消" closes both the dialog and
        // this screen. "去设置" opens the app's settings page and leaves this screen running.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("获取存储空间")
                .setMessage("我们需要获取存取空间，为你存储个人信息；否则，你将无法正常使用健康云\r\n设置路径：设置->应用->示例应用->权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // API 9 and above use the application-details settings action with a
                        // package: URI. Older releases target the settings app's
                        // InstalledAppDetails class by name, with the package in an extra.
                        if (Build.VERSION.SDK_INT >= 9) {
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(localIntent);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used whenever data is non-null; resultCode is not checked.
        switch (requestCode) {
            // Every returned path is appended with no duplicate check. Then all thumbnails are
            // rebuilt, so each item's pos matches its list index: two held plus three picked give
            // items 0 to 4.
            case REQUEST_ALBUM:
                if (data != null) {
                    ArrayList<String> filelist = data.getStringArrayListExtra("photos");
                    if (filelist != null && filelist.size() > 0) {
                        for (int i = 0; i < filelist.size(); i++) {
                            selectedPhotos.add(filelist.get(i));
                        }
                        previewList.removeAllViews();
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            addPreviewView(selectedPhotos.get(i), i);
                        }
                        //处理预览列表展示
                        photoSwitch.setVisibility(View.VISIBLE);
                        updateOkButton();
                        if (selectedPhotos.isEmpty()) {
                            hidePhotoPanel();
                        }
                    }
                }
                break;
            // Paths are appended and thumbnails added without clearing. Each pos is the index
            // within filelist, not within selectedPhotos: with two held and one returned, the new
            // item gets pos 0 at list index 2. Taps still find it by path.
            case 4102:
                if (data != null) {
                    ArrayList<String> filelist = data.getStringArrayListExtra("photos");
                    if (filelist != null && filelist.size() > 0) {

                        for (int i = 0; i < filelist.size(); i++) {
                            selectedPhotos.add(filelist.get(i));
                            addPreviewView(filelist.get(i), i);
                        }
                        //处理预览列表展示
                        photoSwitch.setVisibility(View.VISIBLE);
                        updateOkButton();
                    }
                }
                break;
            // The viewer may have deleted images, so its "M_LIST" replaces the whole list and the
            // row is rebuilt. A null list leaves everything unchanged.
            case 4148:
                //图片列表处理
                if (data != null) {
                    ArrayList<String> filePath = data.getStringArrayListExtra("M_LIST");
                    if (filePath != null) {
                        selectedPhotos.clear();
                        selectedPhotos.addAll(filePath);
                        previewList.removeAllViews();
                        for (int i = 0; i < selectedPhotos.size(); i++) {
                            addPreviewView(selectedPhotos.get(i), i);
                        }
                        //处理预览列表展示
                        photoSwitch.setVisibility(View.VISIBLE);
                        // This runs after photoSwitch is made visible, so it hides the strip again
                        // when the returned list is empty.
                        updateOkButton();
                        if (selectedPhotos.isEmpty()) {
                            hidePhotoPanel();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Returning false lets every touch pass on. No view in this class registers this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    public boolean getClickable() {

        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
