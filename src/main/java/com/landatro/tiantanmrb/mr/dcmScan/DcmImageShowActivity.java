/*
 * Shows the images of one imaging exam, one group (series) at a time, in a full-screen player. The
 * exam is identified by a DocIndex from the saved state or the launching intent. A first request
 * returns the list of groups and starts background thumbnail downloads. A second request returns
 * the file records for the selected group; their images are flattened into one list and handed to
 * DicomShowSurfaceView, which plays or steps through them. The seek bar, previous/next and play
 * buttons drive that view, and its callbacks feed the position back into the seek bar, the counter
 * text and group switching. groupList, groupIndex, currentGroup, imagePos and imageCount are
 * shared by all these callbacks on the UI thread. Images ahead of the seek position are prefetched
 * into the cache directory as JPEG files named by image row key.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.ActivityUtil;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.base.BaseActivity;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.Panel;
import com.landatro.tiantanmrb.common.view.TitleBarView;
import com.landatro.tiantanmrb.launcher.vo.TokenInfo;
import com.landatro.tiantanmrb.mr.vo.DcmFileInfo;
import com.landatro.tiantanmrb.mr.vo.DcmGroupInfo;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DcmTag;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.zhuxing.frame.view.seekbar.HorizontalListView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DcmImageShowActivity extends BaseActivity implements View.OnClickListener,
        ScanRefreshListener {

    /**
     * Request codes for started activities; onActivityResult acts only on REQUEST_GROUP_SELECT.
     */
    private static final int REQUEST_GROUP_SELECT = 0x1000;

    private static final int REQUEST_VIEW_TAGS = 0x1001;

    private static final int REQUEST_SHARE = 0x1002;

    /**
     * Handler message that refreshes the "position/count" text from imagePos and imageCount.
     */
    private static final int MSG_UPDATE_POSITION = 1;
    

    private static String TAG = "DicomImageShowActivity"; 

    private TitleBarView titleBar; // 标题

    private DicomShowSurfaceView surfaceView;

    private ImageButton previousButton; // 前一

    private ImageButton nextButton; // 后一

    private ImageButton playSetButton; // 开始暂停

    private SeekBar seekBar;

    private TextView patientNameText;

    private TextView picDateText;

    private TextView picTimeText;

    private TextView patientMrnText;

    private TextView picSizeText;

    private TextView windowWidthText;

    private TextView windowLocText;

    private TextView dicomTagText;

    private Panel tagsPanel;

    private ImageView tipIcon;

    private boolean isFirstLoad = true;

    /**
     * True from the start to the end of a user drag on the seek bar.
     */
    private boolean isSeekTracking = false;

    /**
     * Supplies hospitalNo and imageAccNo to every request and is passed to the surface view and
     * the thumbnail adapter; set by loadDocIndex.
     */
    private DocIndex docIndex;

    /**
     * Null until the group request returns, so every use of it is guarded by a null check.
     */
    private ArrayList<DcmGroupInfo> groupList = null;

    /**
     * Zero-based index into groupList; the title and tag counter show it plus one.
     */
    private int groupIndex = 0;

    /**
     * Number of images across all files of the current group, counted in showCurrentGroup.
     */
    private int imageCount;

    /**
     * After every group switch this is reset to groupList.get(groupIndex).
     */
    private DcmGroupInfo currentGroup;

    

    private Context context ;

    /**
     * Handling this message pauses playback on the surface view.
     */
    private static final int MSG_REFRESH_SURFACE = 0x1012;
     
    /**
     * Zero-based index of the shown image in the group's flattened list. Playback updates it, a
     * gallery pick resets it to 0, and updateTagInfo maps it back to a file.
     */
    private int imagePos = 0 ;
     
    private  LinearLayout showSection ;
    private LinearLayout customProgress ;
     
    private TextView imagePosText  , dicomIndicator;
     
    private ImageView playSetIcon ;
 
   
     
    /**
     * Created in initPopupWindow and given fresh data each time the popup is opened.
     */
    private DicomThumbnailAdapter groupAdapter;
      
     private LinearLayout bottomLine ;
 
     GestureDetector gestureDetector ;
     
      private  PopupWindow popupWindow ;
     
     HorizontalListView  gallery ; 
     
      
  
    /**
     * A saved-state bundle takes precedence; otherwise the launching intent's extras are read
     * under the same "docIndex" key.
     */
    public void loadDocIndex(Bundle bundle) {
        if (bundle != null) 
            docIndex = (DocIndex) bundle.getSerializable("docIndex");
        else {
            docIndex = (DocIndex) getIntent().getExtras().getSerializable(
                    "docIndex");
        }
    }
 
    @Override
    protected int getLayoutId() {
        return R.layout.activity_medicine_imagevideo ;
    } 

    /**
     * The steps depend on each other. View fields are bound before anything touches them, and the
     * title bar, popup and listeners are wired before the user can act.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medicine_imagevideo);

        context = DcmImageShowActivity.this ; 
        
       setStatusBarColor(this, android.R.color.black) ; 
 
        initViews2();
 
        initTitleBar();

        // Must run before requestDcmGroups and bindPlayControls, since both read docIndex. If docIndex
        // is null, no request is sent.
        loadDocIndex(savedInstanceState);
 
        requestDcmGroups();

        bindPlayControls();
 
        bindTagPanel();
         
        initGestureDetector();
         
        initPopupWindow();
        
    }
     
     
    /**
     * Binds every view field used later. It must run before initTitleBar and the bind methods,
     * which dereference these fields.
     */
    @Override
    public void initViews2()
    { 
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitleBarBackGroundColor(getResources().getColor(android.R.color.black));
         
        surfaceView = (DicomShowSurfaceView) findViewById(R.id.dicom_img_show);
        previousButton = (ImageButton) findViewById(R.id.previous);
        nextButton = (ImageButton) findViewById(R.id.next);
        playSetButton = (ImageButton) findViewById(R.id.play_set);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        patientNameText = (TextView) findViewById(R.id.tag_patient_name);
        picDateText = (TextView) findViewById(R.id.tag_pic_date);
        picTimeText = (TextView) findViewById(R.id.tag_pic_time);
        patientMrnText = (TextView) findViewById(R.id.tag_patient_mrn);
        picSizeText = (TextView) findViewById(R.id.tag_pic_size);
        windowWidthText = (TextView) findViewById(R.id.tag_window_width);
        windowLocText = (TextView) findViewById(R.id.tag_window_loc);

        dicomTagText = (TextView) findViewById(R.id.tag_dicom);
         
        tagsPanel = (Panel) findViewById(R.id.tags_panel);
        tipIcon = (ImageView) findViewById(R.id.tip_icon);
        
        showSection =(LinearLayout) findViewById(R.id.show_section) ;
        
        customProgress = (LinearLayout) findViewById(R.id.custom_progress) ;
        
        imagePosText =(TextView) findViewById(R.id.img_pos);
        
        playSetIcon =(ImageView)findViewById(R.id.play_set_icon) ;
        
          bottomLine = (LinearLayout) findViewById(R.id.bottom_line); 
        dicomIndicator = (TextView) findViewById(R.id.dicom_indicator);  
    }

    /**
     * Fetches the group list for this exam, then loads the first group's files. Nothing happens
     * when docIndex is null.
     */
    private void requestDcmGroups()
    {
        if (docIndex != null) {
            
            String paraNames[] = { "hospitalNo", "imageAccNo" };
            String paraValues[] = {docIndex.getHospitalNo(),docIndex.getImageAccNo()} ; 
            String urlString = ApiUrls.buildGetUrl(  "/app/dcm/getSerialIdGroup##1.0.0##", paraNames ,paraValues); 
            HttpHelper.getWithLog(urlString,new JsonTokenResponseHandler() { 
                    
                    
                    @Override
                    public void onStart() {
                        super.onStart() ;
                        
                        // The spinner stays visible on success until requestDcmInfo hides it; on
                        // an empty result it is hidden below.
                        customProgress.setVisibility(View.VISIBLE);
                        
                    }
                    
                    @Override
                    public void onEntry(BaseEntry baseEntry) {
                        super.onEntry(baseEntry);
                        // fastjson parses the data field into DcmGroupInfo objects. A null or
                        // empty result takes the dialog branch.
                        groupList = (ArrayList<DcmGroupInfo>) JSON.parseArray(baseEntry.getData(),
                                DcmGroupInfo.class); 
                        if (groupList != null && groupList.size() > 0) {
                             
                            // groupIndex is still 0 here on first load, so the first group is
                            // shown.
                            currentGroup = groupList.get(groupIndex);
                            //预下载
                            for (final DcmGroupInfo info : groupList) {
                                final String url = ApiUrls.buildGetUrl("/app/dcm/image/stream",
                                        new String[]{"docrowkey","hospitalNo"}, new String[]{info.getThumbnailRowkey(),docIndex.getHospitalNo()}) ;
                                new Thread(){
                                    
                                    @Override
                                    public void run() { 
                                        downloadImage(url, info.getThumbnailRowkey()) ; 
                                    }
                                }.start(); 
                            }

                            if (currentGroup != null) {
                                requestDcmInfo();
                            }

                        }
                        else {
                            
                        	// No groups: hide the spinner and show a non-cancelable dialog whose
                        	// only button closes the screen.
                        	customProgress.setVisibility(View.GONE);
                        	
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    DcmImageShowActivity.this).setCancelable(false)
                                    .setMessage("\u6682\u65E0\u5F71\u50CF\u8D44\u6599")
                                    .setPositiveButton("\u786E\u5B9A",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface,
                                                        int i) { 
                                                    finish();
                                                }
                                            })
                                    .show();

                        }
                    } 
                });


        }
    }

    /**
     * 请求Dcm文件信息
     */
    private void requestDcmInfo()
    {
        if (docIndex != null) {
            
            String paraNames[] = { "hospitalNo", "imageAccNo", "serialId" };
            String paraValues[] = {docIndex.getHospitalNo(),docIndex.getImageAccNo(), currentGroup.getSerialId() } ; 
            
            String urlString = ApiUrls.buildGetUrl(  "/app/dcm/getSerialIdDcmInfo##1.0.0##", paraNames ,paraValues); 
            
            HttpHelper.getWithLog(urlString,
                    new JsonTokenResponseHandler() { 
                        
                        
                        
                        @Override
                        public void onStart() {
                            super.onStart() ; 
                            customProgress.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onEntry(BaseEntry baseEntry) {
                            super.onEntry(baseEntry); 
                            // The spinner is hidden before parsing, so it goes away whether or not
                            // files come back.
                            customProgress.setVisibility(View.GONE);
                            List<DcmFileInfo> dcmFileInfos = JSON.parseArray(baseEntry.getData(),
                                    DcmFileInfo.class);
                            if (dcmFileInfos != null && dcmFileInfos.size() > 0) { 
                                // The file records are stored on the group object itself. Because
                                // showCurrentGroup fetches only when getDcmFileInfos is null,
                                // returning to a group later needs no new request.
                                currentGroup.setDcmFileInfos(dcmFileInfos);
                                showCurrentGroup();
                            }
                            else {
                                // Same dialog as an empty group list: a group with no files closes
                                // the screen once confirmed.
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        DcmImageShowActivity.this).setCancelable(false)
                                        .setMessage("\u6682\u65E0\u5F71\u50CF\u8D44\u6599")
                                        .setPositiveButton("\u786E\u5B9A",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface,
                                                            int i) { 
                                                        finish();
                                                    }
                                                })
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                            // A failed request only hides the spinner; the screen stays open with
                            // no images loaded.
                            super.onFailure(statusCode, headers, throwable, rawJsonData,
                                    errorResponse); 
                            customProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 绑定播放控件基本功能
     */
    private void bindPlayControls()
    { 
        surfaceView.setDcmIndex(docIndex);
          surfaceView.setStatusChangeListener(surfaceStatusListener);

         previousButton.setOnClickListener(this);
         nextButton.setOnClickListener(this);
         playSetButton.setOnClickListener(this);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                 isSeekTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                Log.e("surfuceview", "开始状态");
                 isSeekTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {  
                // Seeking follows the current play state: the second argument to seekTo is false
                // while paused and true in any other state.
                if (surfaceView.getCurrentPlayStatus() == DicomShowSurfaceView.PLAY_STATUS_PAUSED) {
                    surfaceView.seekTo(progress, false);

                    Log.e("surfuceview", "暂停状态"+progress);
                }
                else{
                    surfaceView.seekTo(progress, true);

                    Log.e("surfuceview", "播放状态"+progress);
                }

                // The preload check runs only on every tenth position (0, 10, 20, ...). The
                // flattened image list is rebuilt each time from the current group's files.
                if (progress % 10 == 0) {
                    List<DcmImg> dcmImages = new ArrayList<DcmImg>();
                    if (currentGroup != null && currentGroup.getDcmFileInfos() != null
                            && currentGroup.getDcmFileInfos().size() > 0) {
                        for (DcmFileInfo fileInfo : currentGroup.getDcmFileInfos()) {
                            dcmImages.addAll(fileInfo.getDcmImgs());
                        }
                    }
                    // This looks 20 images ahead. With 50 images and progress 10, it checks index
                    // 30; if 30's cache file is missing, preloadImages fetches indices 30 to 39.
                    // With 25 images and progress 10, index 30 is out of range and nothing is
                    // preloaded.
                    if (dcmImages != null && dcmImages.size() > 0 && progress+20 < dcmImages.size()) { // 预加载
                        File f = new File(getCacheDir(), dcmImages.get(progress+20).getImgRowkey() + ".jpg"); 
                        
                        if (!f.exists()) {
                            preloadImages(dcmImages, progress+20);
                        }

                    }
                }
            }
        });
    }

    /**
     * 绑定标签控件基本功能
     */
    private void bindTagPanel()
    { 
        tagsPanel.setOnPanelListener(new Panel.OnPanelListener() {

            @Override
            public void onPanelClosed(Panel panel)
            {
                // Tip icon for the closed panel.
                tipIcon.setImageResource(  R.mipmap.tip_dcm_tag_down);
            }

            @Override
            public void onPanelOpened(Panel panel)
            {
                tipIcon.setImageResource(R.mipmap.tip_dcm_tag_up);
                updateTagInfo();
            }
        });
        
        playSetIcon.setOnClickListener(this);
    }

    /**
     * 显示当前影像组
     */
    private void showCurrentGroup()
    {
        if (currentGroup != null) {
            if (currentGroup.getDcmFileInfos() != null) {
                List<DcmImg> showImgs = new ArrayList<DcmImg>();
                for (DcmFileInfo fileInfo : currentGroup.getDcmFileInfos()) {
                    showImgs.addAll(fileInfo.getDcmImgs());
                }
                imageCount = showImgs.size() ; 
                
                // A single image needs no navigation, so the bottom controls are hidden.
                if (imageCount > 1) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                else{
                    bottomLine.setVisibility(View.GONE);
                }
                
              if(groupList != null && groupList != null && titleBar !=null){
                  titleBar.setTitleText("影像报告（"+(groupIndex+1)+"/"+groupList.size()+"）");
                  titleBar.setTitleTextWhiteColor();
                 
              }
              
              // An open tag panel would still show the previous group's tags, so it is closed on
              // every switch.
              if (tagsPanel.isOpen()) {
                  tagsPanel.setOpen(false, true);
              }
              // Posts the counter refresh now; imageCount was just set for this group.
              Message message = Message.obtain() ; 
              message.what = MSG_UPDATE_POSITION ;
              handler.sendMessage(message) ;     
                
                showImages(showImgs);
            }
            else {
                requestDcmInfo();
            }
        }
    }


    /**
     * 显示检查单下面影像列表
     */
    private void showImages(List<DcmImg> dcmImgs)
    {  
        if (dcmImgs != null) { 
            // The maximum is size minus 1, so progress equals the zero-based image index. For
            // example, 12 images give progress values 0 to 11.
            seekBar.setMax(dcmImgs.size() - 1);

            seekBar.setProgress(0);
            
            //回调
            surfaceView.setMonSateChangeListener(new DicomShowSurfaceView.MonSateChangeListener() {
                @Override
                public void onStateChanged(int state)
                {
                    if (state == 0)
                    {//0,加载中，1 加载完成。
                        customProgress.setVisibility(View.VISIBLE);
                        
                        if (playSetButton!=null) {
                            playSetButton.setClickable(false);
                        }
                    }
                    else{
                        customProgress.setVisibility(View.GONE);
                        if (playSetButton!=null) {
                            playSetButton.setClickable(true);
                        }
                    }
                }
            });
            surfaceView.setDcmImages(dcmImgs);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.postInvalidate();
        }


    }
 
    /**
     * Creates the gesture detector only once, bound to this activity through DcmGestureListener.
     */
    private void initGestureDetector() {
          if (gestureDetector == null) {
              gestureDetector = new GestureDetector(getApplicationContext(),
                      new DcmGestureListener(this));
          }  
      }

    /**
     * ScanRefreshListener callback; it behaves exactly like pressing back.
     */
    @Override
    public void refresh()
    {
        onBackPressed(); 
    }

    @Override
    public void onClick(View v)
    {

        int viewId = v.getId();

        switch (viewId)
        {
            case R.id.play_set:
                // Pressing play starts playback only from the paused state; from any other state
                // it pauses.
                if (surfaceView.getCurrentPlayStatus() ==  DicomShowSurfaceView.PLAY_STATUS_PAUSED)
                {
                     surfaceView.setPlaying(true) ; 
                }
                else
                {
                     surfaceView.setPlaying(false) ; 
                }

                break;

            case R.id.previous:
                // Stepping by hand always pauses playback first.
                surfaceView.setPlaying(false);
                surfaceView.showPrevious();
                break;

            case R.id.next:
                surfaceView.setPlaying(false);
                surfaceView.showNext();
                break;
                
            default:
                break;
        }
    }

    /**
     * A group selection returns a new index in the "groupIndex" extra, and that group is shown.
     * Other request codes are ignored, as is a result that arrives before groupList is loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_GROUP_SELECT:
                if (data != null && groupList != null) {
                    groupIndex = data.getExtras().getInt(
                            "groupIndex");
                    currentGroup = groupList.get(groupIndex);
                    showCurrentGroup();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    { 
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Releases the surface view and drops view references before the base teardown. The casts
     * require each button's background to be a ColorDrawable; a different background type would
     * throw here.
     */
    @Override
    public void onDestroy()
    {
        if (surfaceView != null) {
            surfaceView.release();
            surfaceView = null;
        }
        titleBar = null;

        ColorDrawable bd = (ColorDrawable) previousButton.getBackground();
        previousButton.setBackgroundResource(0);
        // Clearing the drawable's callback stops it from keeping a reference back to the detached
        // button.
        bd.setCallback(null);
        previousButton = null;

        bd = (ColorDrawable) nextButton.getBackground();
        nextButton.setBackgroundResource(0);
        bd.setCallback(null);
        nextButton = null;

        bd = (ColorDrawable) playSetButton.getBackground();
        playSetButton.setBackgroundResource(0);
        bd.setCallback(null);
        playSetButton = null;

        // Swapping to an empty layout detaches the whole player hierarchy before garbage
        // collection is requested.
        setContentView(R.layout.view_null);

        System.gc();

        super.onDestroy();
    }

  
    /**
     * Receives play-state, position and boundary events from the surface view and maps them to the
     * button icon, the seek bar, the counter and group switching.
     */
    private DicomShowSurfaceView.StatusChangeListener surfaceStatusListener = new DicomShowSurfaceView.StatusChangeListener() {

        @Override
        public void onPlayStatusChanged(int status)
        {
            // Status PLAYING shows play_icon_selector; every other status shows
            // stop_icon_selector.
            if (status == DicomShowSurfaceView.PLAY_STATUS_PLAYING && playSetButton!=null)
            { 
                playSetButton.setImageResource(R.drawable.play_icon_selector) ; 
            }
            else
            {
                 //暂停
                if (playSetButton!=null) {
                    playSetButton.setImageResource(R.drawable.stop_icon_selector) ; 
                }
            }
        }

        @Override
        public void onPositionChanged(int currentPos)
        {
            // setProgress also fires the seek bar listener, which calls seekTo with the same
            // position and may start a preload.
            seekBar.setProgress(currentPos);
             imagePos  =currentPos ; 
              Message message = Message.obtain() ; 
            message.what = MSG_UPDATE_POSITION ;
            handler.sendMessage(message) ;   
        }

        // Stepping back past the first image moves to the previous group, if one exists. At
        // groupIndex 0 only a toast is shown.
        @Override
        public void onReachFirst()
        {
            if (groupList != null)
            {
                if (groupIndex - 1 >= 0)
                {
                    groupIndex--;
                    currentGroup = groupList.get(groupIndex);
                    showCurrentGroup();
                }

                else
                {
                    CommonUtils.showToast("当前已是第一张");
                }
            }

        }

        // Stepping past the last image moves to the next group. With 3 groups and groupIndex 2,
        // only a toast is shown.
        @Override
        public void onReachLast()
        {
            if (groupList != null)
            {
                if ((groupIndex + 1) < groupList.size())
                {
                    groupIndex++;
                    currentGroup = groupList.get(groupIndex);
                    showCurrentGroup();
                }

                else
                {
                    CommonUtils.showToast("当前已是最后一张");
                }
            }
        }
    };
    
    
    /**
     * The left button closes the screen. The right text opens the group gallery, but only after
     * the group list has loaded; it pauses playback and marks the current group as selected before
     * the popup is shown below the title bar.
     */
    private void initTitleBar()
    { 
        titleBar.setTitleText("影像报告");
        titleBar.setTitleTextWhiteColor();

        titleBar.setBtnLeft(R.mipmap.quit);  

        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                finish();
            }
        });

        titleBar.setRightText("全部影像") ;
         
        titleBar.setRightTextWhiteColor();
         
        titleBar.setTextRightOnclickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) { 
                  
                if (groupList != null ) {
                    surfaceView.setPlaying(false) ;
                    
                    groupAdapter.setData(groupList, docIndex, groupIndex) ;
                    groupAdapter.setSelectedPos(groupIndex);
                    groupAdapter.notifyDataSetChanged(); 

                    popupWindow.showAsDropDown(titleBar);
                }
            }
        });
    } 
    
    /**
     * Finds the file that holds the current image and copies its DICOM tags into the panel. The
     * group counter is updated even when no file matches.
     */
    private void updateTagInfo()
    {
        DcmFileInfo   displayDcmFile = null ; 
        
        if (currentGroup == null || currentGroup.getDcmFileInfos() == null) {
            return ; 
        }
        
        List<DcmFileInfo> dcmFileInfos = currentGroup.getDcmFileInfos() ; 
        
        int temp = imagePos ;
        
        // temp is the one-based image number, which is reduced by each file's image count until it
        // fits in a file. For files with 5, 3 and 4 images and imagePos 6, temp starts at 7. It
        // exceeds 5, so it becomes 2, which fits the second file.
        temp += 1 ;
        
        // 找到当前位置所在的文件
        for (DcmFileInfo dcmFileInfo : dcmFileInfos) { 
            if (dcmFileInfo.getDcmImgs()!=null && temp <= dcmFileInfo.getDcmImgs().size()) { 
                displayDcmFile = dcmFileInfo ; 
                break ;
            }
            else{ 
                // A file whose image list is null counts as zero images and is skipped.
                temp -= (dcmFileInfo.getDcmImgs()!=null?dcmFileInfo.getDcmImgs().size():0) ; 
            }  
        } 
        
        // If imagePos lies beyond every file, the tag fields keep their old text.
        if (displayDcmFile != null) {
            

            DcmTag dcmTag = displayDcmFile.getTags();
            patientNameText.setText(dcmTag.getPatientsName());
            picDateText.setText(dcmTag.getStudyDate());
            picTimeText.setText(dcmTag.getStudyTime());
            patientMrnText.setText("");
            picSizeText.setText("");
            windowWidthText.setText(dcmTag.getWindowWidth());
            windowLocText.setText(dcmTag.getWindowCenter());
            
            
        }
        
        int groupSize = groupList!=null?groupList.size():0 ;
        
        dicomTagText.setText((groupIndex+1)+"/"+groupSize);
    }
    
    /**
     * Builds the group gallery popup once. The adapter receives whatever groupList holds at this
     * point, and the title-bar handler supplies current data before each show.
     */
    private  void initPopupWindow(){  
        View popupWindow_view =LayoutInflater.from(this).inflate(R.layout.popupwindow_medicine_imagevideo_more, null, false);
         gallery = (HorizontalListView) popupWindow_view.findViewById(R.id.gallery);
         
        ActivityUtil.getDisplayMetrics(this); 
       groupAdapter = new DicomThumbnailAdapter(this);
       
        groupAdapter.setData(groupList, docIndex, groupIndex); 
        
        gallery.setAdapter(groupAdapter); 
        
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
                // Picking a group dismisses the popup and starts the new group at its first image.
                popupWindow.dismiss() ; 
                imagePos = 0 ;
                groupIndex = position ;
                currentGroup = groupList.get(groupIndex);
                showCurrentGroup() ;
            }
        });
        // Full width and 300 pixels tall. The last argument makes the popup focusable, so it takes
        // input while shown.
        popupWindow = new PopupWindow(popupWindow_view,LayoutParams.MATCH_PARENT,  300,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    
          popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
               @Override
               public void onDismiss() { 
               }
           }); 
    } 
    
    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread.
     */
    private  Handler handler = new Handler(){
    	
          @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
          	switch (msg.what)
            {
                case MSG_UPDATE_POSITION : {
                	
                    imagePosText.post(new Runnable() {
                      
                      @Override
                      public void run() {
                          // imagePos and imageCount are read when the runnable runs, so it shows
                          // their latest values.
                          imagePosText.setText((imagePos+1)+"/"+imageCount);
                        } 
                    }) ;
                      
                    break ;  
                }

              case MSG_REFRESH_SURFACE:
                  surfaceView.setPlaying(false);
                   break;


            }
        }
    };
    
    
    /**
     * Queues downloads for a window of at most ten images starting at currentpos. A token request
     * to /app/token comes first, and the downloads start only after it succeeds. A failed token
     * request preloads nothing.
     */
    public  void   preloadImages(List<DcmImg> dcmImages , int currentpos){
        
        if (dcmImages !=null &&dcmImages.size() > 0 )
        { 
            
            String paraNames[] = { };
            String paraValues[] = {} ; 
            String urlString = ApiUrls.buildGetUrl(  "/app/token", paraNames ,paraValues); 
         
            
            
            HttpHelper.getWithLog(urlString, new JsonTokenResponseHandler("utf-8") { 
                
                @Override
                public void onEntry(BaseEntry baseEntry) {
                       TokenInfo tokenVo = JSON.parseObject(baseEntry
                                .getData(), TokenInfo.class);
                        tokenVo.getToken() ; 
                         
                      // The preload window is capped at the list size. With 30 images and
                      // currentpos 20, count is 30, so indices 20 to 29 are fetched. With
                      // currentpos 25, count is 30, so indices 25 to 29 are fetched.
                      int count = (currentpos+10) <= dcmImages.size() ?(currentpos+10) : dcmImages.size() ;
                       
                      
                      if (currentpos <= count)
                      {
                        for (  int i = currentpos ; i < count ; i++){
                        	
                           DcmImg dimg = dcmImages.get(i);
                           
                           // The download URL is built from the image's row key by
                           // ApiUrls.getDcmImageUrl.
                           String url = ApiUrls.getDcmImageUrl(dimg.getImgRowkey(), "400686320") ;   
                           
                       	// Each image gets its own AsyncTask; the task keeps the index so that it
                       	// can name the cache file afterwards.
                       	new ImageDownloadTask(i, dcmImages).execute(new String[] {url }); 
                        }
                    }
                        
                } 
                
                @Override
            	public void onFailure(int statusCode, Header[] headers,
            			Throwable throwable, String rawJsonData,
            			BaseEntry errorResponse) { 
            		super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            	}
            }
            );
        } 
    }
    
  /**
   * Downloads one image on a background thread. The URL is the first element of the string array
   * passed to execute, and the result is saved in onPostExecute on the UI thread.
   */
  class ImageDownloadTask extends AsyncTask { 
	  
	  private  int position ;
	  
	  private List<DcmImg>  images  ;

		@Override
		protected Object doInBackground(Object... params) { 
		  return   downloadBitmap((String[])params); 
		}

		@Override
		protected void onPostExecute(Object result) { 
		    if (result != null) {
		        saveBitmap((Bitmap)result) ;
		    }
			}

		public ImageDownloadTask(int pos , List<DcmImg> imageList) {
			  position = pos ; 
			  images = imageList ;
		} 
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	  
		
		/**
		 * Uses a new DefaultHttpClient for each call and decodes the whole response body into a
		 * Bitmap.
		 */
		protected Bitmap downloadBitmap(String ...urls){
			 
			 HttpClient httpClient = new DefaultHttpClient() ;
			 
			 HttpGet httpGet = new HttpGet(urls[0]) ;
			 
			 Bitmap bitmap = null ; 
			  
			 try{
			        HttpResponse httpResponse = httpClient.execute(httpGet);
			        // Only a 200 response is decoded. Any other status, or any exception, returns
			        // null, and onPostExecute then saves nothing.
			        if(httpResponse.getStatusLine().getStatusCode()==200){
			          HttpEntity httpEntity = httpResponse.getEntity();
			          byte[] data = EntityUtils.toByteArray(httpEntity);
			          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			         
			        } 
			    }catch (Exception e) {
			    	
			    }
			    return bitmap ;
		}
		
		
		
		/**
		 * Writes the bitmap to the cache as rowkey.jpg at JPEG quality 100, replacing any existing
		 * file. This is the same name the seek listener checks, so once saved, an index is not
		 * fetched again.
		 */
		protected void saveBitmap(Bitmap result){ 
			 File f = new File(getCacheDir(), images.get(position).getImgRowkey() + ".jpg"); 
			 
			 if (f.exists()) {
			      f.delete();
			  }  
			 try {
				FileOutputStream out = new FileOutputStream(f);
			        
			        // 写入本地
			        try {
			            result.compress(Bitmap.CompressFormat.JPEG,    100, out);
			            
			            out.flush();
			        } finally {
			            out.close();
			        }
			    } catch (Exception e) { 
			      e.printStackTrace();
			    }
		}
  }
  
  
  
  /**
   * Blocking download of one URL into the cache as fileName.jpg; it must run off the UI thread.
   * The connect timeout is 5 seconds, only a 200 response is written, and the body is streamed in
   * 1 KB chunks. Errors are printed, and both streams are closed in the finally block.
   */
  private void downloadImage( String urlStr,String fileName)
  {
      FileOutputStream fos = null;
      InputStream is = null;
      try
      {
          URL url = new URL(urlStr);
          HttpURLConnection conn = (HttpURLConnection) url.openConnection();
          conn.setConnectTimeout(5 * 1000);
          conn.setRequestMethod("GET");
          int responseCode = conn.getResponseCode();
          if (responseCode == 200)
          {
              is = conn.getInputStream();
              // 写入本地
              File file = new File(getCacheDir(), fileName + ".jpg");
              if (!file.exists())
              {
                file.createNewFile();
              }
              fos = new FileOutputStream(file);
              byte[] buffer = new byte[1024];
              int len = 0;
              while ((len = is.read(buffer)) != -1)
              {
                fos.write(buffer, 0, len);
              }

              fos.flush();
          }

      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          try
          {
              if (is != null)
              {
                is.close();
              }
              if (fos != null)
              {
                fos.close();
              }
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }
  }
  
}
