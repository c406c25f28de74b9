/*
 * A full-screen bottom sheet that checks permissions itself and then opens the camera or photo
 * screens. Tapping camera closes the sheet and takes the runtime-permission path on Android M and
 * later, or the legacy path before that. Either path starts CameraActivity only when a camera
 * exists and permission is granted. Tapping gallery checks write-storage permission and either
 * opens PhotosActivity or shows a dialog that leads to the app's system settings. Results come
 * back to the host activity through the request codes passed to startActivityForResult.
 */
package com.landatro.tiantanmrb.common.popup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.PermissionChecker;
import com.landatro.tiantanmrb.others.ui.CameraActivity;
import com.landatro.tiantanmrb.others.ui.PhotosActivity;

/**
 * 拍照、相册选择弹出窗
 */
public class PhotoSelectPopup extends PopupWindow {

    private static final int REQUEST_CODE = 1;
    private View contentView;
    private Activity activity;
    /**
     * Overwritten on every camera tap with the latest check result.
     */
    private int cameraPermission;
    /**
     * Sent as the KEY_ACTION_TYPE extra to both target activities; it stays empty unless
     * setCustomCameraTag is called before the user taps.
     */
    private String customCameraTag = "";

    public PhotoSelectPopup(Activity context) {
        activity = context;
        //设置弹窗的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的高度
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗可获取焦点
        this.setFocusable(true);
        //设置弹窗可点击
        this.setTouchable(true);
        //设置弹窗点出窗体外也可触发
        this.setOutsideTouchable(true);
        //设置半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        //为弹窗设置布局
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.popup_photo_select, null));
        //设置弹出动画
        this.setAnimationStyle(R.style.bottomToTopAnim);
        initViews();
    }

    private void initViews() {
        contentView = this.getContentView();
        final View rootView = contentView.findViewById(R.id.root_view);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dismiss();
                return false;
            }
        });
        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // requestPermissions exists only from M on, so older versions go through the
                // legacy method, which can only report a denial.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    checkCameraPermissionLegacy();
                }
            }
        });
        contentView.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                chooseFromGallery();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Results from CameraActivity arrive in the host activity's onActivityResult with request code
     * 8199.
     */
    private void startCameraActivity() {
        Intent intent_camera = new Intent(activity, CameraActivity.class);
        intent_camera.putExtra(AppConstants.KEY_ACTION_TYPE, customCameraTag);
        activity.startActivityForResult(intent_camera, 8199);
    }

    private void startPhotosActivity() {
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra(AppConstants.KEY_ACTION_TYPE, customCameraTag);
        // Gallery results arrive in the host activity's onActivityResult with request code 8200.
        activity.startActivityForResult(intent, 8200);
    }

    public void showAtBottom(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private boolean hasCameraFeature(Context context) {
        // Reports whether the device declares a camera; both camera paths check this before
        // looking at the permission result.
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 检查相机权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        cameraPermission = PermissionChecker.checkCameraPermission(activity);
        if (hasCameraFeature(activity)) {
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {//弹窗获取权限
                // This popup does not start the camera after this call; the user's answer goes to
                // the host activity's onRequestPermissionsResult with code 8201.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 8201);
            } else if (cameraPermission == PackageManager.PERMISSION_GRANTED) {//获取照相权限
                startCameraActivity();
            } else if (cameraPermission == 4096) {
            }
        } else {
            CommonUtils.showToast("未检测到相机");
        }
    }

    /**
     * 检查相机权限（以前的版本）
     */
    private void checkCameraPermissionLegacy() {
        cameraPermission = PermissionChecker.checkCameraPermission(activity);
        if (hasCameraFeature(activity)) {
            // Before M there is no runtime prompt, so a denial can only be met by telling the user
            // to enable the permission in system settings.
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("获取拍照权限失败")
                        .setMessage("请尝试在手机应用权限管理中打开权限")
                        .setPositiveButton("确定", null)
                        .show();
            } else if (cameraPermission == PackageManager.PERMISSION_GRANTED) {//获取照相权限
                startCameraActivity();
            } else if (cameraPermission == 4096) {
            }
        } else {
            CommonUtils.showToast("未检测到相机");
        }
    }


    private void chooseFromGallery() {
        boolean isPermission;
        // On M and later the platform's checkSelfPermission is used directly, and earlier versions
        // go through PermissionChecker.hasPermission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int externalStoragePermisson = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            isPermission = (externalStoragePermisson == PackageManager.PERMISSION_GRANTED);//有权限
        } else {
            isPermission = PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);//有权限
        }

        if (isPermission) {
            startPhotosActivity();
        } else {
            // Unlike the camera path, no permission request is made here; the user is sent to
            // settings through the dialog.
            showStoragePermissionDialog();
        }
    }

    /**
     * 显示获取存储空间弹窗
     */
    private void showStoragePermissionDialog() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("获取存储空间")
                .setMessage("我们需要获取存取空间，为你存储个人信息；否则，你将无法正常使用健康云\r\n设置路径：设置->应用->示例应用->权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent();
                        // NEW_TASK lets the settings screen open as its own task.
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 9 on, the app-details settings action with a package URI is
                        // used; older versions open the settings app's installed-app screen by
                        // explicit class name.
                        if (Build.VERSION.SDK_INT >= 9) {
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                        }
                        activity.startActivity(localIntent);
                    }
                })
                .show();
    }

    /**
     * 设置自定义拍照标签
     */
    public void setCustomCameraTag(String tag) {
        // The tag is read when the intent is built, so it must be set before the user taps an
        // item.
        this.customCameraTag = tag;
    }
}
