/*
 * Shows and edits the signed-in user's account settings: avatar, nickname, phone number, password,
 * a public-data link, cache clearing, an about page and logout. After the base class sets up the
 * layout, onCreate fills the views from MainApplication's current user and sends every row's click
 * to one onClick switch. Edits happen in child activities started for a result. onActivityResult
 * copies a returned name or phone into the text views, or uploads a cropped avatar and shows it.
 * Logout clears the stored ticket, unregisters the push service picked by the channel name, ends
 * the IM session, notifies the server and returns to the login screen.
 */
package com.landatro.tiantanmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.EventMessage;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.imagezoomcrop.ImageCropActivity;
import com.landatro.tiantanmrb.common.popup.PhotoActionPopup;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.home.vo.User;
import com.landatro.tiantanmrb.launcher.ui.LoginActivity;
import com.landatro.tiantanmrb.launcher.ui.MainActivity;
import com.landatro.tiantanmrb.rcloud.utils.RongCloudHelper;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.FileUtil;
import com.landatro.tiantanmrb.util.GeTuiPushHelper;
import com.landatro.tiantanmrb.util.HuaweiPushManager;
import com.landatro.tiantanmrb.util.ImageUtil;
import com.landatro.tiantanmrb.util.MiPushHelper;
import com.zhuxing.frame.manager.AppActivityManager;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.extras.Base64;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor for the avatar action popup, which is shown at the bottom of this root layout.
     */
    private LinearLayout llRootView;
    private TitleBarView titleBar;
    private RelativeLayout rlUserIcon;
    private ImageView ivUserIcon;
    private RelativeLayout rlUserName;
    private TextView tvUserName;
    private RelativeLayout rlPhoneNo;
    private TextView tvPhoneNo;
    private RelativeLayout rlPassword;
    private RelativeLayout rlAboutUs;// 关于我们
    private RelativeLayout rlExit;// 退出登录
    /**
     * A new popup is created on each avatar-row click, and this field keeps only the latest one.
     */
    private PhotoActionPopup actionSheet;
    private TextView tvAboutUs;
    private RelativeLayout rlPublicDataType;//公众查阅资料
    private RelativeLayout rlClearCache;//清除缓存
    private TextView tvClearCache;//清除缓存大小

    /**
     * The status bar tint is applied before super.onCreate. showSettingInfo() and bindListeners() come
     * after it because they dereference view fields that initViews2() assigns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarTint();// 状态栏
        super.onCreate(savedInstanceState);
        showSettingInfo();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Binds every view field by id. The other methods here use these fields directly, so each id
     * must exist in activity_setting.
     */
    @Override
    public void initViews2() {
        llRootView = (LinearLayout) findViewById(R.id.ll_root_view);
        rlUserIcon = (RelativeLayout) findViewById(R.id.rl_userIcon);
        ivUserIcon = (ImageView) findViewById(R.id.iv_userIcon);
        rlUserName = (RelativeLayout) findViewById(R.id.rl_userName);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        rlPhoneNo = (RelativeLayout) findViewById(R.id.rl_phoneNo);
        tvPhoneNo = (TextView) findViewById(R.id.tv_phoneNo);
        rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_aboutUs);
        rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
        tvAboutUs = (TextView) findViewById(R.id.tv_aboutUs);
        rlPublicDataType = (RelativeLayout) findViewById(R.id.rl_publicDataType);
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clearCache);
        tvClearCache = (TextView) findViewById(R.id.tv_clearCache);
    }

    private void showSettingInfo() {
        titleBar.setTitleText(R.string.setting);
        titleBar.setBtnLeft(R.mipmap.nav_back);

        // Any URL other than the production one relabels the about row. A URL not listed falls to
        // the default label, so a new environment needs its own case to get a different label.
        String serverUrl = ServerConfig.getServerUrl();
        if (!serverUrl.equals("https://app.server.example/webapp")) {//如果不是线上环境，则显示当前环境
            switch (serverUrl) {
                case "https://apptest.server.example/webapp":
                    tvAboutUs.setText("关于我们（测试环境）");
                    break;
                case "http://203.0.113.172:8080/webapp":
                    tvAboutUs.setText("关于我们（开发环境）");
                    break;
                case "https://app-test.server.example/webapp":
                    tvAboutUs.setText("关于我们（灰度环境）");
                    break;
                default:
                    tvAboutUs.setText("关于我们（联调环境）");
                    break;
            }
        }

        // With no current user, the avatar, name and phone views keep their layout defaults, but
        // the cache size is still refreshed.
        User user = MainApplication.getCurrentUser();
        if (user != null) {
            String path = user.getHeadIcon();
            String imgUrl = ApiUrls.getImageUrl(path, false);

            // The icon cache file name uses at most the first six characters of the user id. For
            // example, "1234567890" gives "userIcon123456.jpg" and "42" gives "userIcon42.jpg".
            // The success callback in uploadUserIcon builds the same name to delete the file, so
            // both must change together.
            String userId = user.getUserId();
            int length = userId.length();
            userId = userId.substring(0, length < 6 ? length : 6);
            String userIconName = "userIcon" + userId + ".jpg";
            File iconFile = new File(StoragePaths.getUserIconDir(), userIconName);
            // A cached icon file on disk wins over the network image. ImageLoadTask fetches imgUrl
            // only when that file is missing.
            if (iconFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                ivUserIcon.setImageBitmap(bitmap);
            } else {
                new ImageLoadTask(imgUrl, ivUserIcon).execute();
            }
            tvUserName.setText(user.getLoginName());
            tvPhoneNo.setText(user.getMobile());
        }
        refreshCacheSize();
    }

    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(this);
        rlUserIcon.setOnClickListener(this);
        rlUserName.setOnClickListener(this);
        rlPhoneNo.setOnClickListener(this);
        rlPassword.setOnClickListener(this);
        rlPublicDataType.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlExit.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The name and phone edits share request code 0x1007. onActivityResult tells them apart by
        // result code: 0x1008 brings a new name, 0x2010 a new phone.
        switch (view.getId()) {
            case R.id.rl_password://修改密码
                Intent intent_alterPwd = new Intent(this, AlterUserPasswordActivity.class);
                startActivity(intent_alterPwd);
                break;
            case R.id.rl_userIcon://修改头像
                // The chosen action string goes to ImageCropActivity as the ACTION extra. The crop
                // result comes back under request code 4368.
                actionSheet = new PhotoActionPopup(this);
                actionSheet.showAtBottom(llRootView);
                actionSheet.setListener(new PhotoActionPopup.PhotoActionListener() {
                    @Override
                    public void onAction(String action) {
                        Intent intent = new Intent(SettingActivity.this, ImageCropActivity.class);
                        intent.putExtra("ACTION", action);
                        startActivityForResult(intent, 4368);
                    }
                });
                break;
            case R.id.rl_userName://修改用户昵称
                // The name shown on screen is passed rather than the stored user record, so an
                // edit already applied by onActivityResult is the starting value.
                String username = tvUserName.getText().toString();
                Intent intent_userName = new Intent(this, AlterUsernameActivity.class);
                intent_userName.putExtra("username", username);
                startActivityForResult(intent_userName, 0x1007);
                break;
            case R.id.rl_phoneNo://修改手机号
                User user = MainApplication.getCurrentUser();
                // An empty string is sent as the phone extra when no user is signed in.
                String mobile = "";
                if (user != null) {
                    mobile = user.getMobile();
                }
                Intent intent_mobile = new Intent(this, AlterUserPhoneActivity.class);
                intent_mobile.putExtra("phone", mobile);
                startActivityForResult(intent_mobile, 0x1007);
                break;
            case R.id.rl_publicDataType://公众查阅资料链接
                // The row does nothing when no URL is stored under KEY_PUBLIC_DATA_URL.
                String url = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), AppConstants.KEY_PUBLIC_DATA_URL, "");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent1 = new Intent(this, HtmlActivity.class);
                    intent1.putExtra("urlType", 14);
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                }
                break;
            case R.id.rl_clearCache://清楚缓存
                FileUtil.clearAppCache(this);
                CommonUtils.showToast("清理完成");
                // The size is read again after clearing, so the label shows the new size or the
                // empty-cache text.
                refreshCacheSize();
                break;
            case R.id.rl_aboutUs://关于我们
                Intent _intent = new Intent(this, AboutUsActivity.class);
                startActivity(_intent);
                break;
            case R.id.rl_exit://退出登录
                showLogoutDialog();
                break;
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data null checks keep a result without extras from blanking the text. The new values
        // only go to the views; they are not written back to the current user here.
        if (requestCode == 0x1007) {
            switch (resultCode) {
                case 0x1008:
                    if (data != null) {
                        String new_username = data.getStringExtra("new_username");
                        tvUserName.setText(new_username);
                    }
                    break;
                case 0x2010:
                    if (data != null) {
                        String new_user_phone = data.getStringExtra("new_user_phone");
                        tvPhoneNo.setText(new_user_phone);
                    }
                    break;
            }
        }
        // For the crop request, RESULT_OK starts the upload and shows the local file at once,
        // without waiting for the server reply. Any other result that carries data shows its
        // error_msg as a toast.
        switch (requestCode) {
            case 4368:
                if (resultCode == RESULT_OK) {
                    String imageCropPath = data.getStringExtra("image-path");
                    uploadUserIcon(imageCropPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(imageCropPath);
                    ivUserIcon.setImageBitmap(bitmap);
                } else if (data != null) {
                    String errorMsg = data.getStringExtra("error_msg");
                    CommonUtils.showToast(errorMsg);
                    return;
                }
                break;
        }
    }

    /**
     * 修改用户头像
     *
     * @param filePath
     */
    private void uploadUserIcon(String filePath) {
        // Final so the response callback can read it for the cache-file name.
        final String userId = MainApplication.getCurrentUserId();
        String headIcon = "";
        // An empty or null path sends no request at all.
        if (!cz.msebera.android.httpclient.util.TextUtils.isEmpty(filePath)) {
            try {
                JSONObject json = new JSONObject();
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // The bitmap is rotated by the degree ImageUtil.readPictureDegree reads from the
                // file. It is then compressed by ImageUtil.compressBitmap with the argument 150
                // and Base64-encoded with NO_WRAP, so there are no line breaks.
                int degree = ImageUtil.readPictureDegree(filePath);
                byte[] zoomData = ImageUtil.compressBitmap(ImageUtil.rotateBitmap(degree, bitmap), 150);

                // If compression returns null, headIcon stays empty and the request is still sent
                // with an empty image string.
                if (zoomData != null) {
                    headIcon = Base64.encodeToString(zoomData, Base64.NO_WRAP);
                }
                json.put("userId", userId);
                json.put("headIcon", headIcon);
                StringEntity entity = new StringEntity(json.toString(), AppConstants.UTF8);
                // No query parameters are added; userId travels in the JSON body.
                String url = ApiUrls.buildGetUrl("/app/user/modify_headicon", new String[]{}, new String[]{});
                HttpHelper.postEntity(this, url, entity, ContentType.APPLICATION_JSON.toString(), new JsonTokenResponseHandler("utf-8") {
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        // On success the cached icon file is removed, so the next showSettingInfo()
                        // fetches from imgUrl instead of showing the stale file. The event is
                        // posted only when userId is non-null.
                        EventMessage eventBusMessage = new EventMessage(3);
                        eventBusMessage.setSuccess(true);
                        if (userId != null) {
                            int length = userId.length();
                            String id = userId.substring(0, length < 6 ? length : 6);
                            String userIconName = "userIcon" + id + ".jpg";
                            File iconFile = new File(StoragePaths.getUserIconDir(), userIconName);
                            if (iconFile.exists()) {
                                iconFile.delete();
                            }
                            EventBus.getDefault().post(eventBusMessage);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出登录弹窗
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("确定退出登录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ticket is blanked both in the saved user and under the "ticket"
                        // preference key, so neither copy keeps the session.
                        User user = MainApplication.getCurrentUser();
                        if (user != null) {//退出登录，删除本地ticket
                            user.setTicket("");
                            MainApplication.saveUser(user);
                        }
                        SharedPreferencesUtils.put(SettingActivity.this, "ticket", "");
                        // The channel name picks which push service to unregister. A value other
                        // than the three listed cases skips push cleanup.
                        String systemUI = MainApplication.channelName;
                        switch (systemUI) {
                            case "sys_miui"://如果是小米
                                MiPushHelper.unsetAliases(SettingActivity.this, null);
                                break;
                            case "sys_emui":
                                // 删除华为tag
                                HuaweiPushManager.getInstance().deleteTag(StoragePaths.PUSH_TAG, "alias");
                                break;
                            case "sys_else":
                                GeTuiPushHelper.unbindAlias(SettingActivity.this, MainApplication.getCurrentUserId(), false);
                                break;
                        }
                        // The server logout is requested only when a non-empty user id is known.
                        // The screen moves on to login without waiting for its reply.
                        RongCloudHelper.logoutIM();
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            logout(user.getUserId());
                        }
                        // Login is started first. Then this activity and MainActivity are finished
                        // through AppActivityManager, which leaves the login screen in front.
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        AppActivityManager.getInstance().finishActivity(MainActivity.class);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 退出登录操作
     *
     * @param userId
     */
    private void logout(String userId) {
        // The path string goes to buildGetUrl exactly as written, with userId as its only query
        // parameter.
        String url = ApiUrls.buildGetUrl("/app/user/logout##1.2.8##", new String[]{"userId", }, new String[]{userId});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            // Both callbacks are empty, so success and failure leave the UI unchanged; the user
            // has already been sent to the login screen.
            @Override
            public void onEntry(BaseEntry baseEntry) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {

            }
        });
    }

    /**
     * 更新缓存大小
     */
    private void refreshCacheSize() {
        // Only a strictly positive size is shown, as the double followed by MB; for example 2.5
        // shows "2.5MB". Zero or less shows the empty-cache text.
        double cacheSize = FileUtil.getAppCacheSize(this);
        if (cacheSize > 0) {
            tvClearCache.setText(String.valueOf(cacheSize) + "MB");
        } else {
            tvClearCache.setText("暂无缓存");
        }
    }
}
