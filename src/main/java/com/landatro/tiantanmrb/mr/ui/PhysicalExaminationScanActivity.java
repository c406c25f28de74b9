/*
 * Shows a physical-examination report as swipeable image pages and lets the user share a link to
 * it. onCreate reads the visit record from the intent, sets up the pager, title bar and share
 * popup, then requests the report. When the report arrives, the adapter gets the hospital number,
 * resource flag and image row-key list, and the page counter and share button appear only if that
 * list has entries. Picking a share target builds an encrypted link, hands it to WeChat, QQ or an
 * email app, then posts a share record. The share id made while building the link is kept in a
 * field so that the record sent next carries the same id.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.popup.SharePopupWindow;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.adapter.PhysicalScanAdapter;
import com.landatro.tiantanmrb.mr.vo.ClinicVisitRecord;
import com.landatro.tiantanmrb.mr.vo.PhysicalImageInfo;
import com.landatro.tiantanmrb.mr.vo.PhysicalImageInfoWrapper;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.util.CryptoUtil;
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
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.URLEncoder;
import java.util.List;

/**
 * 体检报告查看
 */
public class PhysicalExaminationScanActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * Anchor view for the share popup; the whole window is dimmed while the popup is shown.
     */
    private LinearLayout rootLayout;
    private TitleBarView titleBar;
    private ImageButton backButton;
    private ImageButton shareButton;

    /**
     * Comes from the intent extra and supplies the query values for the report request, the share
     * link and the share record's doc_index_id.
     */
    private ClinicVisitRecord visitRecord;
    /**
     * Stays null until the report request succeeds, and buildShareUrl returns an empty string
     * while it is null.
     */
    private PhysicalImageInfoWrapper reportInfo;

    private ViewPager viewPager;
    private Button pageIndicator;

    private PhysicalScanAdapter adapter;
    /**
     * The same list the adapter receives; its size is the total shown in the page counter.
     */
    private List<PhysicalImageInfo> imageInfoList;

    private SharePopupWindow shareDialog;
    private IWXAPI wxApi;
    private Tencent tencentApi;

    /**
     * Set by buildShareUrl to the current time in milliseconds and read by addShareRecord, so each
     * record follows a fresh link build.
     */
    private String shareId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_physicalexamscan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold a "clinicVisitRecord" entry, because fetchMedicalReport
        // dereferences the record straight away.
        visitRecord = (ClinicVisitRecord) this.getIntent().getExtras()
                .getSerializable("clinicVisitRecord");
        // setupPager must come first: it assigns backButton and shareButton through setupTitleBar
        // and creates shareDialog, and initListeners dereferences all three.
        setupPager();
        initListeners();
        fetchMedicalReport();
    }

    @Override
    public void initViews2() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        pageIndicator = (Button) findViewById(R.id.btn_page);
    }

    private void setupPager() {
        // The title bar is set up first so the share button stays invisible until a report with at
        // least one image has loaded.
        setupTitleBar();
        titleBar.setTitleText(R.string.physical_examination);
        // Keeps an existing adapter instead of creating a second one.
        if (adapter == null) {
            adapter = new PhysicalScanAdapter(this);
        }
        viewPager.setAdapter(adapter);
        shareDialog = new SharePopupWindow(this);
    }

    private void fetchMedicalReport() {
        String hospitalNo = visitRecord.getHospitalNo();
        String patientId = visitRecord.getPatientId();
        // The patientName parameter is filled from the record's relationship field, and
        // buildShareUrl does the same.
        String patientName = visitRecord.getRelationship();
        // The names array and the values array are paired by index, so a new parameter must be
        // added at the same position in both.
        String url = ApiUrls.buildGetUrl("/app/medicalCheckup/get_medical_report##1.0.5##",
                new String[]{"hospitalNo", "patientId", "patientName"}, new String[]
                        {hospitalNo, patientId, patientName});
        HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
            @Override
            public void onEntry(BaseEntry baseEntry) {
                String data = baseEntry.getData();
                // reportInfo is assigned before updateReportData runs, because that method reads
                // it.
                reportInfo = JSON.parseObject(data, PhysicalImageInfoWrapper.class);
                updateReportData();
                // If this list is null or empty, the page counter and share button stay hidden, so
                // no share can start without a first image row key.
                imageInfoList = reportInfo.getDocrowkeyList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // The counter starts at page 1; with three images it reads "1/3".
                    updatePageIndicator(1);
                    pageIndicator.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateReportData() {
        String hospitalNo = reportInfo.getHospitalNo();
        String resourceFlag = reportInfo.getResourceFlag();
        List<PhysicalImageInfo> docrowkeyList = reportInfo.getDocrowkeyList();
        adapter.setData(hospitalNo, resourceFlag, docrowkeyList);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the counter out during a swipe: an offset of 0.25 gives an alpha of 0.75,
                // and it returns to full once the offset drops back to 0.
                pageIndicator.setAlpha(1f - positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager positions are zero-based, so position 2 is shown as page 3.
                updatePageIndicator(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        shareDialog.setItemClickListener(new SharePopupWindow.ShareItemClickListener() {
            @Override
            public void onItemClick(View view) {

                // The link is rebuilt on each tap, which also makes a new shareId for the record
                // posted below.
                String shareUrl = buildShareUrl();
                switch (view.getId()) {
                    case R.id.tv_share_weixin: {
                        // The WeChat API object is created on the first WeChat share and kept in
                        // the field after that.
                        if (wxApi == null) {
                            wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                        }
                        WXWebpageObject webPage = new WXWebpageObject();
                        webPage.webpageUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(webPage);
                        msg.title = getResources().getString(R.string
                                .share_title_physical_examination);
                        msg.description = getResources().getString(R.string.share_content);
                        // The bundled share icon is decoded and passed through
                        // ImageUtil.compressBitmap with a limit of 300 to form the thumbnail.
                        msg.thumbData = ImageUtil.compressBitmap(BitmapFactory.decodeResource(
                                getResources(), R.mipmap.share_icon), 300);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "weixin";
                        req.message = msg;
                        // WXSceneSession sends the link to a chat, while the timeline branch below
                        // posts it to the user's feed.
                        req.scene = SendMessageToWX.Req.WXSceneSession;


                        WeChatPay.api.sendReq(req);
                        // The recorded URL drops "&reportName=1"; the platform codes are "1" chat,
                        // "2" timeline, "3" QQ and "4" email.
                        shareUrl =  shareUrl.replace("&reportName=1", "");
                        addShareRecord(shareUrl, "1");
                        break;
                    }
                    case R.id.tv_share_circle: {
                        if (wxApi == null) {
                            wxApi = WeChatPay.createWxApi(MainApplication.getAppContext());
                        }
                        WXWebpageObject webPage = new WXWebpageObject();
                        webPage.webpageUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(webPage);
                        msg.title = getResources().getString(R.string
                                .share_title_physical_examination);
                        msg.description = getResources().getString(R.string.share_content);
                        msg.thumbData = ImageUtil.compressBitmap(BitmapFactory.decodeResource(
                                getResources(), R.mipmap.share_icon), 300);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "circle";
                        req.message = msg;
                        // Same message as the chat branch, but it is sent to the timeline scene
                        // and recorded with platform code "2".
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;


                        WeChatPay.api.sendReq(req);
                        shareUrl =  shareUrl.replace("&reportName=1", "");
                        addShareRecord(shareUrl, "2");
                        break;
                    }
                    case R.id.tv_share_qq:
                        shareToQQ(shareUrl);
                        shareUrl =  shareUrl.replace("&reportName=1", "");
                        addShareRecord(shareUrl, "3");
                        break;
                    case R.id.tv_share_email:
                        shareByEmail(shareUrl);
                        shareUrl =  shareUrl.replace("&reportName=1", "");
                        addShareRecord(shareUrl, "4");
                        break;
                    default:
                        break;
                }
            }
        });

        // Restores full window opacity when the popup closes, undoing the 0.7 dimming set in
        // onClick.
        shareDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams wl = PhysicalExaminationScanActivity.this.getWindow().getAttributes();
                wl.alpha = 1.0f;
                PhysicalExaminationScanActivity.this.getWindow().setAttributes(wl);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right: {
                // The popup is shown first and the window is then dimmed to 0.7 alpha; the dismiss
                // listener resets it to 1.0.
                shareDialog.showAt(rootLayout);
                final WindowManager.LayoutParams wl = this.getWindow().getAttributes();
                wl.alpha = 0.7f;
                this.getWindow().setAttributes(wl);
                break;
            }
            default:
                break;
        }
    }

    //添加分享记录
    private void addShareRecord(String shareUrl, String platform) {


        // The visit id is sent as doc_index_id, which ties the share record to this visit.
        String testAppId = visitRecord.getVisitId();
        String uid = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("pid", pid);
        // Holds whatever the latest buildShareUrl call set, so buildShareUrl must run before this
        // method.
        jsonObject.put("share_id", shareId);
        jsonObject.put("doc_index_id", testAppId);
        jsonObject.put("share_url", shareUrl);
        jsonObject.put("share_plat", platform);

        StringEntity stringEntity = new StringEntity(jsonObject.toString(), AppConstants.UTF8);


        // The endpoint takes no query parameters; all the data goes in the JSON body.
        String url = ApiUrls.buildGetUrl("/app/shareCtrl/add_share_record##1.0.5##", new String[]{}, new String[]{});
        HttpHelper.postEntity(this, url, stringEntity, ContentType.APPLICATION_JSON.getMimeType(), new
                JsonTokenResponseHandler("utf-8") {

                    // The response is passed only to the default handler; a share that could not
                    // be recorded does not affect the user.
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        super.onEntry(baseEntry);
                    }

                });
    }


    //分享到QQ
    private void shareToQQ(String shareUrl) {
        // The Tencent instance is created on the first QQ share and then reused.
        if (tencentApi == null) {
            tencentApi = TencentHelper.createTencent();
        }
        // The bundle keys follow the QQ share SDK parameter names for a link share with a title,
        // image and summary.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", shareUrl);


        String shareTitle = getResources().getString(R.string
                .share_title_physical_examination);
        params.putString("title", shareTitle);
        // The icon URL is read from shared preferences and falls back to "" when none was stored.
        String shareIcon = (String) SharedPreferencesUtils.get(this, AppConstants
                .KEY_SHARE_ICON, "");

        params.putString("imageUrl", shareIcon);
        params.putString("summary", getResources().getString(R.string
                .share_content));


        tencentApi.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {
                // Only a failure gives the user feedback; completion and cancel are ignored.
                CommonUtils.showToast("Error:" + uiError.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }


    private void shareByEmail(String shareUrl) {
        String shareTitle = getResources().getString(R.string
                .share_title_physical_examination);
        // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps and leaves the
        // recipient for the user to enter.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content)
                + "\r\n点击查看:  " + shareUrl);
        startActivity(intent);
    }

    private String buildShareUrl() {

        // Stays empty when the visit record, the report or the image list is missing, and also
        // when encryption throws.
        String shareUrl = "";

        if (visitRecord == null || reportInfo == null || imageInfoList == null) {

        } else {

            String hospitalNo = visitRecord.getHospitalNo();//医院编号
            String patientName = visitRecord.getRelationship();//患者姓名
            Integer dataResource = visitRecord.getDataResoure();//数据来源
            String patientId = visitRecord.getPatientId(); //患者ID

            String resourceFlag = reportInfo.getResourceFlag();//文档来源标记
            String reportType = reportInfo.getReportType();//报告类型

            // Only the first image's row key goes into the link.
            String docRowkey = imageInfoList.get(0).getIMG_ROWKEY();//文档对象ID

            StringBuffer sb = new StringBuffer();
            // The plain query string begins "ip_server=...&hospitalNo=...&app=..." and goes on
            // with resource, document, patient and version fields before share_id.
            sb.append("ip_server=").append(ServerConfig.getIpServer()).append("&hospitalNo=")
                    .append(hospitalNo).append("&app=").append(StoragePaths.APP_CODE);
            sb.append("&resourceFlag=").append(String.valueOf(resourceFlag)).append
                    ("&docrowkey=")
                    .append(docRowkey).append("&partner=").append("jh100000");
            sb.append("&dataResource=").append(dataResource).append("&reportType=")
                    .append(reportType).append("&patientName=").append(patientName);
            sb.append("&patientId=").append(patientId).append("&pageVersion=1.0.0");

            // The timestamp is placed in the link and also sent with the share record, so the two
            // can be matched.
            shareId = String.valueOf(System.currentTimeMillis());

            sb.append("&share_id=").append(shareId);


            String params = sb.toString();

            try {
                // The whole query string is encrypted and passed to ApiUrls.buildShareUrl as the
                // single "parameter" value; on an exception the stack trace is printed and the
                // empty URL is kept.
                String des = CryptoUtil.encrypt(params, "KEY_PLACEHOLDER");
                shareUrl = ApiUrls.buildShareUrl(new String[]{"parameter"}, new String
                        []{des});
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return shareUrl;
    }

    private void updatePageIndicator(int page) {
        // Formats the counter as "page/total", with imageInfoList as the source of the total.
        pageIndicator.setText(page + "/" + imageInfoList.size());
    }

    private void setupTitleBar() {
        titleBar.setBtnLeft(R.mipmap.nav_back);
        titleBar.setBtnRight(R.mipmap.nav_share);
        backButton = titleBar.getBtnLeft();
        shareButton = titleBar.getBtnRight();
        // INVISIBLE keeps the button's space in the title bar; the report callback makes it
        // visible once images exist.
        shareButton.setVisibility(View.INVISIBLE);//隐藏分享按钮
    }
}
