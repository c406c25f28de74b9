/*
 * Runs one pick-and-crop round per launch. onCreate starts either the camera, asking for the
 * permission first if needed, or a system image picker. onActivityResult decodes what comes back
 * and shows its centre square, and the title bar's right button writes that square to the cache
 * and returns it. The left button, a cancelled pick or a denied permission end the activity, and
 * only saveAndReturn sets RESULT_OK. croppedBitmap is the state shared between the result callback
 * and the click handler.
 */
package com.landatro.tiantanmrb.common.imagezoomcrop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像裁剪：按 "ACTION"（PhotoActionPopup 的 "action-camera" / "action-gallery"）拍照或从相册选图，
 * 取中间的正方形，确认后以 RESULT_OK 返回其文件路径 "image-path"；读不到图片时以 RESULT_CANCELED
 * 返回 "error_msg"。
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes are told apart in onActivityResult, where only REQUEST_CAMERA is tested, so
     * any other code is read as a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    private TitleBarView titleBar;
    private ImageView cropView;
    private Bitmap croppedBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        cropView = (ImageView) findViewById(R.id.iv_crop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs titleBar to be set already by initViews2 when super.onCreate returns.
        titleBar.setTitleText("裁剪头像");
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.finish);
        titleBar.getBtnLeft().setOnClickListener(this);
        titleBar.getBtnRight().setOnClickListener(this);
        // After a recreation the camera or picker is not launched again.
        if (savedInstanceState != null) {
            return;
        }
        // Any other ACTION, or none at all, opens the gallery picker.
        if ("action-camera".equals(getIntent().getStringExtra("ACTION"))) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission request is made here, so requestCode is not checked; an empty result
        // counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            fail("没有相机权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick finishes without setResult, so the caller gets RESULT_CANCELED with no
        // "error_msg".
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            // Without an output Uri the camera app returns only a small bitmap in the "data"
            // extra.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            // A stream that cannot be opened or read leaves bitmap null and falls through to the
            // failure below.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            fail("图片读取失败");
            return;
        }
        // 取中间的正方形
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // E.g. 640x480: size 480, x offset (640-480)/2 = 80, y offset 0.
        croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        cropView.setImageBitmap(croppedBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                // The finish button does nothing until a picture has been cropped.
                if (croppedBitmap != null) {
                    saveAndReturn();
                }
                break;
            default:
                break;
        }
    }

    private void saveAndReturn() {
        // The name in the cache directory is fixed, so each save overwrites the previous crop.
        File file = new File(getCacheDir(), "crop_head_icon.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            fail("图片保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("image-path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void fail(String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", errorMsg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
