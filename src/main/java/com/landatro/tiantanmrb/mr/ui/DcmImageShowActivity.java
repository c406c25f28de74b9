/*
 * Shows a study's DICOM images one frame at a time. The DocIndex, taken from saved state or the
 * launch intent, drives an HTTP request for the image groups, then a second request for the
 * current group's files, whose images are joined into one list for DicomShowSurfaceView. The seek
 * bar, previous/next/play buttons and the view's PlayStatusListener keep the frame position in
 * step, and currentPosition and imageCount feed the position text through handler. Running past
 * either end of a group moves to the next group, and a group picker activity can also set
 * groupIndex. A separate self-rescheduling runnable reads per-interface counters from the process
 * net dev file and posts their summed deltas as MSG_TRAFFIC messages.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomProgressView;
import com.landatro.tiantanmrb.common.view.Panel;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.mr.dicom.DicomGestureListener;
import com.landatro.tiantanmrb.mr.dicom.DicomShowSurfaceView;
import com.landatro.tiantanmrb.mr.dicom.Refreshable;
import com.landatro.tiantanmrb.mr.vo.DcmFileInfo;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DcmTag;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.CommonUtils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 影像显示页面
 */

public class DcmImageShowActivity extends BaseActivity implements View.OnClickListener,Refreshable {
    private static String TAG = "DicomImageShowActivity";  //Tag
    /**
     * Message code telling handler to rewrite positionText from currentPosition and imageCount. It
     * is sent after a group is shown and on every position change reported by the surface view.
     */
    private static final int MSG_UPDATE_POSITION = 1;

    /**
     * 标题栏
     */
    private TitleBarView titleBar;

    /**
     * dicom文件索引类，是区分dicom文件的区分条件
     */
    private DocIndex docIndex;
    /**
     * 是否正在播放
     */
    private boolean isPlaying = true;
    /**
     * Request code passed to startActivityForResult when opening the group picker and matched
     * again in onActivityResult.
     */
    private static final int REQUEST_SELECT_GROUP = 4096;
    private static final int REQUEST_RESERVED = 4097;
    /**
     * The what code of the message that sampleTraffic builds to carry the summed counter delta in
     * arg1.
     */
    private static final int MSG_TRAFFIC = 4098;

    /*------页面控件-------*/

    /**
     * 影像显示的view
     */
    private DicomShowSurfaceView dicomView;

    /**
     * 底部按钮,上一个和下一个button
     */
    private ImageButton previousButton;
    private ImageButton nextButton;


    /**
     * 播放/停止
     */
    private ImageButton playButton;

    /**
     * 影像播放进度条
     */
    private SeekBar progressSeekBar;

    /**
     * dicom标签信息
     */
    private Panel tagsPanel;
    private ImageView tipIcon;

    /**
     * dcm 文件序列指示器
     */
    private TextView groupIndicatorText;

    /**
     * 显示模块
     */
    private LinearLayout showSection;

    /**
     * dicom文件获取进度环
     */
    private CustomProgressView progressView;

    /**
     * 显示进度文本
     */
    private TextView positionText;

    /**
     * 影像tag标签显示
     */
    private TextView patientNameText;
    private TextView studyDateText;
    private TextView studyTimeText;

    private TextView patientMrnText;
    private TextView picSizeText;

    private TextView windowWidthText;
    private TextView windowCenterText;
    private TextView dicomIndexText;

    private ImageView playSetIcon;

    /**
     * The group now on screen. requestDcmFileList compares the group it captured against this
     * field by reference to decide whether a response may redraw.
     */
    private DcmGroupInfo currentGroup;
    /**
     * Total number of images across all files of the current group. It is set in showCurrentGroup
     * and is the denominator of the position text.
     */
    private int imageCount;
    private LinearLayout bottomLine;

    GestureDetector gestureDetector;

    private boolean isTracking = false;

    /**
     * Stays null until the group list response arrives. The title-bar button, the activity result
     * and the edge-of-group callbacks all do nothing while it is null.
     */
    private ArrayList<DcmGroupInfo> groupList = null;
    //当前选中的图像组序号
    private int groupIndex = 0;

    /**
     * Zero-based index into the flattened image list of the current group, taken from the surface
     * view's position callback. Both the position text and updateTags add one to it.
     */
    private int currentPosition = 0;

    public DcmImageShowActivity() {
    }

    /**
     * Prefers the saved-state bundle so that a recreated activity keeps its index. Otherwise it
     * reads the launch intent's extras, which must then be present and carry the key.
     */
    public void loadDocIndex(Bundle bundle) {
        if (bundle != null) {
            this.docIndex = (DocIndex) bundle.getSerializable("docIndex");
        } else {
            Bundle bundle2 = getIntent().getExtras();
            this.docIndex = (DocIndex) bundle2.getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that loadDocIndex reads, so the index survives recreation.
        outState.putSerializable("docIndex", docIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medicine_imagevideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadDocIndex must run before requestGroupList and bindListeners, because both read
        // docIndex. initTitleBar and bindListeners dereference views that initViews2 assigns.
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, android.R.color.black);
        initTitleBar();
        loadDocIndex(savedInstanceState);
        requestGroupList();
        bindListeners();
        initPanelListener();
        initGestureDetector();

    }

    @Override
    public void initViews2() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitleBarBackGroundColor(getResources().getColor(android.R.color.black));

        dicomView = (DicomShowSurfaceView) findViewById(R.id.dicom_img_show);
        previousButton = (ImageButton) findViewById(R.id.previous);
        nextButton = (ImageButton) findViewById(R.id.next);

        playButton = (ImageButton) findViewById(R.id.play_set);
        progressSeekBar = (SeekBar) findViewById(R.id.seek_bar);

        patientNameText = (TextView) findViewById(R.id.tag_patient_name);
        studyDateText = (TextView) findViewById(R.id.tag_pic_date);
        studyTimeText = (TextView) findViewById(R.id.tag_pic_time);
        patientMrnText = (TextView) findViewById(R.id.tag_patient_mrn);
        picSizeText = (TextView) findViewById(R.id.tag_pic_size);
        windowWidthText = (TextView) findViewById(R.id.tag_window_width);
        windowCenterText = (TextView) findViewById(R.id.tag_window_loc);
        dicomIndexText = (TextView) findViewById(R.id.tag_dicom);

        tagsPanel = (Panel) findViewById(R.id.tags_panel);

        tipIcon = (ImageView) findViewById(R.id.tip_icon);
        showSection = (LinearLayout) findViewById(R.id.show_section);

        progressView = (CustomProgressView) findViewById(R.id.custom_progress);

        positionText = (TextView) findViewById(R.id.img_pos);
        playSetIcon = (ImageView) findViewById(R.id.play_set_icon);
        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        groupIndicatorText = (TextView) findViewById(R.id.dicom_indicator);

    }

    /**
     * First step of loading. It does nothing without a docIndex. On success it picks the group at
     * groupIndex and chains into requestDcmFileList for that group.
     */
    private void requestGroupList() {
        if (this.docIndex != null) {
            HttpHelper
                    .getWithLog(ApiUrls.buildGetUrl("/app/dcm/getSerialIdGroup##1.0.0##", new String[]{"hospitalNo",
                            "imageAccNo"}, new String[]{docIndex.getHospitalNo(), docIndex.getImageAccNo()}), new
                            JsonTokenResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    progressView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onEntry(BaseEntry baseEntry) {
                                    super.onEntry(baseEntry);
                                    // Each response replaces the whole list. The group at
                                    // groupIndex, which is 0 on first load, becomes current, and
                                    // its files are fetched only when the list is non-empty.
                                    groupList = (ArrayList<DcmGroupInfo>) JSON.parseArray(baseEntry.getData(),
                                            DcmGroupInfo.class);
                                    if (null != groupList && groupList.size() > 0) {
                                        currentGroup = groupList.get(groupIndex);
                                        if (currentGroup != null) {
                                            requestDcmFileList();
                                        }
                                    }
                                }
                            });
        }
    }

    private void requestDcmFileList() {
        if (this.docIndex != null) {
            // Captured so that a response arriving after the user has moved to another group still
            // caches its files on the group that asked. It only redraws if that group is still the
            // current one.
            final DcmGroupInfo requestGroup = currentGroup;
            HttpHelper
                    .getWithLog(ApiUrls.buildGetUrl("/app/dcm/getSerialIdDcmInfo##1.0.0##", new String[]{"hospitalNo",
                            "imageAccNo", "serialId"}, new String[]{docIndex.getHospitalNo(), docIndex.getImageAccNo(),
                            currentGroup.getSerialId()}), new JsonTokenResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onEntry(BaseEntry baseEntry) {
                            super.onEntry(baseEntry);
                            //清理Handler
                            handler.removeCallbacks(trafficRunnable);


                            // Hides the spinner shown in onStart. The removeCallbacks call above
                            // drops any traffic-sampling run still pending on handler.
                            progressView.setVisibility(View.GONE);
                            List<DcmFileInfo> dcmFileInfos = JSON.parseArray(baseEntry.getData(),
                                            DcmFileInfo.class);
                            requestGroup.setDcmFileInfos(dcmFileInfos);
                            // This is a reference comparison. For example, if group 2 is
                            // requested, the user moves to group 3, and group 2's reply then
                            // arrives, group 2 is filled but the screen keeps group 3.
                            if (requestGroup == currentGroup) {
                                showCurrentGroup();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable
                                throwable, String rawJsonData, BaseEntry errorResponse) {
                            super.onFailure(statusCode, headers, throwable, rawJsonData,
                                    errorResponse);
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void bindListeners() {
        // Hands the surface view the same DocIndex used for the requests and registers the
        // listener that drives the buttons, the seek bar and group switching.
        dicomView.setDcmIndex(docIndex);
        dicomView.setStatusChangeListener(playStatusListener);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for the programmatic setProgress calls in
                // showImages and onPositionChanged, since fromUser is not checked. The flag passed
                // to showPosition is false only while the view reports paused.
                if (dicomView.getCurrentPlayStatus() == DicomShowSurfaceView.PLAY_STATUS_PAUSED) {
                    dicomView.showPosition(progress, false);
                } else {
                    dicomView.showPosition(progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
            }
        });
    }

    private void initPanelListener() {
        tagsPanel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelOpened(Panel panel) {
                tipIcon.setImageResource(R.mipmap.tip_dcm_tag_down);
            }

            @Override
            public void onPanelClosed(Panel panel) {
                tipIcon.setImageResource(R.mipmap.tip_dcm_tag_up);
                // The tags are refreshed when the panel closes, using the file that holds
                // currentPosition.
                updateTags();
            }
        });

        playSetIcon.setOnClickListener(this);
    }

    /**
     * 显示当前图像组的所有影像，文件信息尚未获取时先请求
     */
    private void showCurrentGroup() {
        if (null != currentGroup) {
            if (null != currentGroup.getDcmFileInfos()) {
                // Joins the images of every file, in file order, into one list. The seek bar
                // position and currentPosition index into this list.
                List<DcmImg> showImgs = new ArrayList<DcmImg>();

                for (DcmFileInfo fileInfo : currentGroup.getDcmFileInfos()) {
                    showImgs.addAll(fileInfo.getDcmImgs());
                }
                this.imageCount = showImgs.size();
                // Previous/next controls are shown only when there is more than one image. A group
                // of 0 or 1 images hides them.
                if (this.imageCount > 1) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }

                if (groupList != null) {
                    // The group indicator is one-based. For example, groupIndex 0 with 3 groups
                    // shows "1/3".
                    groupIndicatorText.setText((this.groupIndex + 1) + "/" + groupList.size());
                }

                // An open tags panel is closed whenever a group is shown, so it does not stay open
                // over the new images.
                if (tagsPanel.isOpen()) {
                    tagsPanel.setOpen(false, true);
                }
                // Queues a refresh of the position text so it picks up the new imageCount. handler
                // runs it after this method returns.
                Message message = Message.obtain();
                message.what = MSG_UPDATE_POSITION;
                handler.sendMessage(message);
                showImages(showImgs);
            } else {
                // The files are not cached yet, so they are requested. The response calls back
                // into this method only if this group is still current.
                requestDcmFileList();
            }
        }
    }

    private void showImages(List<DcmImg> dcmImgs) {
        if (dcmImgs != null) {
            // The seek bar runs over indices 0 to size - 1. For example, 10 images give a maximum
            // of 9, and the bar is rewound to the first image.
            progressSeekBar.setMax(dcmImgs.size() - 1);
            progressSeekBar.setProgress(0);

            // The view receives the whole flattened list. postInvalidate asks for a redraw, and
            // that request may be made from any thread.
            dicomView.setDcmImages(dcmImgs);
            dicomView.setVisibility(View.VISIBLE);
            dicomView.postInvalidate();
        }

    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            // Built once. The listener gets this activity as its Refreshable, whose refresh()
            // leaves the page through onBackPressed.
            gestureDetector = new GestureDetector(this.getApplicationContext(),
                    new DicomGestureListener(this));
        }
    }

    @Override
    public void refresh() {
        onBackPressed();
    }

    private DicomShowSurfaceView.PlayStatusListener playStatusListener = new DicomShowSurfaceView.PlayStatusListener() {
        @Override
        public void onPlayStatusChanged(int status) {
            // Only PLAY_STATUS_PLAYING maps to play_icon_selector. Every other status shows
            // stop_icon_selector.
            if (status == DicomShowSurfaceView.PLAY_STATUS_PLAYING) {
                playButton.setImageResource(R.drawable.play_icon_selector);
            } else {
                playButton.setImageResource(R.drawable.stop_icon_selector);
            }
        }

        @Override
        public void onPositionChanged(int position) {
            // Moving the seek bar here also fires onProgressChanged above when the value changes,
            // so the view is asked to show the position it just reported.
            progressSeekBar.setProgress(position);
            currentPosition = position;

            Message message = Message.obtain();
            message.what = MSG_UPDATE_POSITION;
            handler.sendMessage(message);
        }

        @Override
        public void onFirstImage() {
            if (groupList != null) {
                // Going back past the first image steps back one group. At group 0 a toast is
                // shown instead, and groupIndex is left unchanged.
                if ((DcmImageShowActivity.this.groupIndex) - 1 >= 0) {
                    DcmImageShowActivity.this.groupIndex -= 1;
                    currentGroup = groupList.get((DcmImageShowActivity.this.groupIndex));
                    showCurrentGroup();
                } else {
                    CommonUtils.showToast("当前已是第一张");
                }
            }
        }

        @Override
        public void onLastImage() {

            if (groupList != null) {
                // Going forward past the last image steps to the next group while one exists. For
                // example, with 3 groups, index 1 moves to 2, and index 2 shows a toast.
                if ((DcmImageShowActivity.this.groupIndex) + 1 < groupList.size()) {
                    DcmImageShowActivity.this.groupIndex += 1;
                    currentGroup = groupList.get((DcmImageShowActivity.this.groupIndex));
                    showCurrentGroup();
                } else {
                    CommonUtils.showToast("当前已是最后一张");
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_set:
                // Toggles auto-play. A paused view starts playing, and any other status stops it.
                if (dicomView.getCurrentPlayStatus() == DicomShowSurfaceView.PLAY_STATUS_PAUSED) {
                    //停播或暂停按钮的点击装态为停播动作，应该实现播放效果
                    dicomView.setAutoPlay(true);
                } else {
                    dicomView.setAutoPlay(false);
                }
                break;
            case R.id.previous:
                // Manual stepping first stops auto-play, so the frame does not advance on its own
                // straight after the button press.
                dicomView.setAutoPlay(false);
                dicomView.showPrevious();
                break;
            case R.id.next:
                dicomView.setAutoPlay(false);
                dicomView.showNext();
                break;
            default:
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Acts on any non-null data regardless of resultCode. The groupIndex extra selects the
            // new current group, whose files are fetched if they are not cached.
            case REQUEST_SELECT_GROUP:
                if (data != null) {
                    if (groupList != null) {
                        this.groupIndex = data.getExtras().getInt("groupIndex");
                        currentGroup = groupList.get(groupIndex);
                        showCurrentGroup();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (dicomView != null) {
            // Releases the surface view and removes the self-rescheduling traffic runnable before
            // the activity is torn down, so no run is left posted on handler.
            dicomView.release();
        }
        handler.removeCallbacks(trafficRunnable);
        super.onDestroy();
    }

    /**
     * Created on the activity's thread, so sent messages and postDelayed runnables run on that
     * looper. Only MSG_UPDATE_POSITION is acted on here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_UPDATE_POSITION:
                    positionText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shows a one-based position over the group size. For example,
                            // currentPosition 4 with imageCount 20 shows "5/20".
                            positionText.setText((currentPosition + 1) + "/" + imageCount);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private void initTitleBar() {
        titleBar.setTitleText("影像报告");
        titleBar.setBtnLeft(R.mipmap.quit);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left title button simply finishes the page.
                finish();
            }
        });
        titleBar.setRightText("全部");
        titleBar.setTextRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after the group list has loaded. Auto-play is stopped
                // first, and the full list, the current index and the DocIndex go to it as extras.
                if (groupList != null) {
                    dicomView.setAutoPlay(false);
                    Intent intent = new Intent(DcmImageShowActivity.this, DcmGroupShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dcmGroupList", groupList);
                    bundle.putInt("groupIndex", groupIndex);
                    bundle.putSerializable("docIndex", docIndex);

                    intent.putExtras(bundle);

                    startActivityForResult(intent, REQUEST_SELECT_GROUP);
                }
            }
        });
    }

    /**
     * Sixteen slots for the numeric columns of one interface's row in the net dev file, filled in
     * column order by readNetworkStats. Each slot holds "0" until a matching row has been read.
     */
    String[] ethStats = new String[]{"0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] mobileStats = new String[]{"0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] wifiStats = new String[]{"0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * The previous sample of fields 0, 1, 8 and 9 per interface, four slots each in eth, mobile,
     * wifi order. Starting at "0" makes the first deltas equal the raw counters.
     */
    String[] lastTotals = new String[]{"0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0"};

    //定义流量
    public final String netDevPath = "/proc/self/net/dev";
    //网卡字段
    final String ethInterface = "eth0";
    /**
     * Interface names are matched with String.contains. Rows are tested in the order eth, mobile,
     * wifi, and the first name found in a row wins.
     */
    final String wifiInterface = "wlan0";
    final String mobileInterface = "rmnet0";

    //Handler 延迟刷新
    Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run samples once and then posts itself again 2000 ms later. The loop continues
            // until removeCallbacks drops the pending run.
            sampleTraffic();
            //每两秒更新一次
            handler.postDelayed(trafficRunnable, 2000);

        }
    };

    /**
     * Finds which file holds the current image and shows its tags. temp counts 1-based through the
     * flattened image list. Files are walked in order, and each skipped file's image count is
     * subtracted. The first file whose image count is at least the remaining temp is chosen. A file
     * with null images counts as zero.
     */
    private void updateTags() {
        if (currentGroup != null && currentGroup.getDcmFileInfos() != null) {
            List<DcmFileInfo> dcmFileInfos = currentGroup.getDcmFileInfos();

            DcmFileInfo displayDcmFile = null;
            // Worked example: files holding 3 and 5 images with currentPosition 4 give temp 5. The
            // first file has 3 < 5, so temp becomes 2, and the second file (5 ≥ 2) is chosen,
            // showing its second image.
            int temp = this.currentPosition + 1;
            for (DcmFileInfo dcmFileInfo : dcmFileInfos) {
                if (dcmFileInfo.getDcmImgs() != null && dcmFileInfo.getDcmImgs()
                        .size() >= temp) {
                    displayDcmFile = dcmFileInfo;
                    break;
                } else {
                    int i;
                    if (dcmFileInfo.getDcmImgs() != null) {
                        i = dcmFileInfo.getDcmImgs()
                                .size();
                    } else {
                        i = 0;
                    }
                    temp -= i;
                }
            }

            // When currentPosition is past every file, no file is chosen and the tag texts keep
            // their old values. The MRN and size texts are always blanked.
            if (displayDcmFile != null) {
                DcmTag dcmTag = displayDcmFile.getTags();

                patientNameText.setText(dcmTag.getPatientsName());
                studyDateText.setText(dcmTag.getStudyDate());
                studyTimeText.setText(dcmTag.getStudyTime());
                patientMrnText.setText("");
                picSizeText.setText("");
                windowWidthText.setText(dcmTag.getWindowWidth());
                windowCenterText.setText(dcmTag.getWindowCenter());
            }


            // Shows the one-based group number over the group count. For example, groupIndex 1 of
            // 4 groups gives "2/4", and 0 is used as the count while groupList is null.
            int i = groupList != null ? groupList.size() : 0;
            dicomIndexText.setText((this.groupIndex + 1) + "/" + i);
        }
    }

    public void startTrafficPolling() {
        // The first sample is taken one second after this call. After that, trafficRunnable
        // repeats every two seconds.
        handler.postDelayed(trafficRunnable, 1000);
    }

    public void sampleTraffic() {
        readNetworkStats();
        // Each counter must fit in an int. Integer.parseInt throws NumberFormatException for
        // larger or non-numeric text.
        int ethGetTxBytes = Integer.parseInt(ethStats[0]);
        int ethGetRxBytes = Integer.parseInt(ethStats[1]);
        int ethGetTxPackets = Integer.parseInt(ethStats[8]);
        int ethGetRxPackets = Integer.parseInt(ethStats[9]);

        int phoneGetTxBytes = Integer.parseInt(mobileStats[0]);
        int phoneGetRxBytes = Integer.parseInt(mobileStats[1]);
        int phoneGetTxPackets = Integer.parseInt(mobileStats[8]);
        int phoneGetRxPackets = Integer.parseInt(mobileStats[9]);

        int wifiGetTxBytes = Integer.parseInt(wifiStats[0]);
        int wifiGetRxBytes = Integer.parseInt(wifiStats[1]);
        int wifiGetTxPackets = Integer.parseInt(wifiStats[8]);
        int wifiGetRxPackets = Integer.parseInt(wifiStats[9]);

        int[] deltas = new int[12];

        // Deltas must be taken before lastTotals is overwritten below. For example, a previous
        // field 0 of 1000 and a current value of 1500 give 500.
        deltas[0] = ethGetTxBytes - Integer.parseInt(lastTotals[0]);
        deltas[1] = ethGetRxBytes - Integer.parseInt(lastTotals[1]);
        deltas[2] = ethGetTxPackets - Integer.parseInt(lastTotals[2]);
        deltas[3] = ethGetRxPackets - Integer.parseInt(lastTotals[3]);

        deltas[4] = phoneGetTxBytes - Integer.parseInt(lastTotals[4]);
        deltas[5] = phoneGetRxBytes - Integer.parseInt(lastTotals[5]);
        deltas[6] = phoneGetTxPackets - Integer.parseInt(lastTotals[6]);
        deltas[7] = phoneGetRxPackets - Integer.parseInt(lastTotals[7]);

        deltas[8] = wifiGetTxBytes - Integer.parseInt(lastTotals[8]);
        deltas[9] = wifiGetRxBytes - Integer.parseInt(lastTotals[9]);
        deltas[10] = wifiGetTxPackets - Integer.parseInt(lastTotals[10]);
        deltas[11] = wifiGetRxPackets - Integer.parseInt(lastTotals[11]);

        // Copies the raw strings as the baseline for the next run, so each delta covers one
        // sampling interval.
        lastTotals[0] = ethStats[0];
        lastTotals[1] = ethStats[1];
        lastTotals[2] = ethStats[8];
        lastTotals[3] = ethStats[9];

        lastTotals[4] = mobileStats[0];
        lastTotals[5] = mobileStats[1];
        lastTotals[6] = mobileStats[8];
        lastTotals[7] = mobileStats[9];

        lastTotals[8] = wifiStats[0];
        lastTotals[9] = wifiStats[1];
        lastTotals[10] = wifiStats[8];
        lastTotals[11] = wifiStats[9];

        // Only the field-0 deltas of the three interfaces are summed and sent as arg1 under
        // MSG_TRAFFIC.
        int traffic_data = deltas[0] + deltas[4] + deltas[8];
        // The message is sent through handler, so it is delivered on the handler's thread.
        Message m = handler.obtainMessage();
        m.what = MSG_TRAFFIC;
        m.arg1 = traffic_data;
        handler.sendMessage(m);
    }


    //读取流量
    public void readNetworkStats() {
        FileReader fr = null;
        try {
            // When the file cannot be opened, a toast is shown and the method returns. The stat
            // arrays then keep their previous values, so the next deltas read as zero.
            fr = new FileReader(netDevPath);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast("系统流量文件读取失败");
            return;
        }
        BufferedReader bufr = new BufferedReader(fr, 500);
        String line = null;
        try {
            while ((line = bufr.readLine()) != null) {
                // Header rows contain no interface name, so their parts are never indexed. Each
                // interface row is split at its colon, leaving the counters in part 1.
                String[] data_temp = line.trim().split(":");
                if (line.contains(ethInterface)) {
                    // Splitting on single spaces leaves empty tokens for runs of spaces, and those
                    // are skipped. For example, "1000   20 0" stores 1000, 20 and 0 into slots 0
                    // to 2.
                    String[] netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            ethStats[j] = netData[k];
                            j++;
                        }
                    }
                } else if (line.contains(mobileInterface)) {
                    String[] netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            mobileStats[j] = netData[k];
                            j++;
                        }
                    }
                } else if (line.contains(wifiInterface)) {
                    String[] netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            wifiStats[j] = netData[k];
                            j++;
                        }
                    }
                }
            }
            // The reader is closed only after every line has been read without an IOException.
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }





}
