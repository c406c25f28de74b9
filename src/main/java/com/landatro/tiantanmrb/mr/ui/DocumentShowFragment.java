/*
 * Shows a document as a vertical stack of page images. loadDocuments fetches a JSON list of
 * DocStream entries for the DocIndex passed in the arguments. showPages then adds one PhotoView
 * per entry, sized to screen width by content height, and starts a PageImageLoader for each page
 * to decode its Base64 data off the UI thread and hand the bytes to Glide. The nav button steps
 * through pages by scrolling in multiples of contentHeight, tracking progress in currentPage and
 * pageCount, and top or bottom scroll callbacks reset them. With no network, a failed request or a
 * non-zero errCode, an error layout replaces the scroll view, and tapping it retries the load.
 */
package com.landatro.tiantanmrb.mr.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.util.CommonUtils;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.base.BaselazyFragment;
import com.landatro.tiantanmrb.common.http.BaseEntry;
import com.landatro.tiantanmrb.common.http.HttpHelper;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.common.http.JsonTokenResponseHandler;
import com.landatro.tiantanmrb.common.view.CustomDialog;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.mr.vo.DocStream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.device.DeviceUtils;
import com.zhuxing.frame.utils.NetworkUtils;
import com.zhuxing.frame.view.SmartScrollView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.extras.Base64;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class DocumentShowFragment extends BaselazyFragment {

    private LinearLayout listLayout;
    private RelativeLayout errorLayout;
    private SmartScrollView scrollView;
    private ProgressBar progressBar;
    private CustomDialog loadingDialog;
    private ImageView navButton;
    /**
     * pageCount is the page total from the last response, and currentPage is 1-based. hasNextPage
     * is recomputed on each nav click.
     */
    private int pageCount;
    private int currentPage;
    private boolean hasNextPage;
    private int screenWidth;
    /**
     * The screen height minus the status bar and a 48dp title bar. It is both the height of each
     * page and the scroll step between pages.
     */
    private int contentHeight;
    private DocIndex docIndex;
    private boolean isUpdateNewPage;
    private List<DocStream> docStreams;
    /**
     * Holds only the most recently started page load. onStop and onDestroy clear it when the
     * activity is finishing.
     */
    private Target<GlideDrawable> glideTarget;

    /**
     * Until a response arrives, these defaults describe a single page with the view on page 1.
     */
    public DocumentShowFragment() {
        docIndex = null;
        currentPage = 1;
        pageCount = 1;
        hasNextPage = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_show;
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pg_progressbar);
        scrollView = (SmartScrollView) rootView.findViewById(R.id.sv_list);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error);
        listLayout = (LinearLayout) rootView.findViewById(R.id.ll_list);
        navButton = (ImageView) rootView.findViewById(R.id.iv_nav);
    }

    @Override
    public void initData() {
        //获取屏幕的宽度和内容高度
        int titleBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int statusBarheight = DeviceUtils.getStatusBarHeight(activity);
        screenWidth = DeviceUtils.getScreenWidth(activity);
        contentHeight = DeviceUtils.getScreenHeight(activity) - statusBarheight - titleBarHeight;
        // The arguments are read only while docIndex is still null, so later initData calls keep
        // the DocIndex read first.
        if (docIndex == null) {
            Bundle arguments = getArguments();
            docIndex = (DocIndex) arguments.getSerializable("docIndex");
            isUpdateNewPage = arguments.getBoolean("updateNewPage", false);
        }
        // An empty network type name is treated as having no connection.
        if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(activity))) {
            //无网络连接
            CommonUtils.showToastRes(R.string.tip_no_internet);
            scrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            loadDocuments(docIndex);
        }
    }


    private void loadDocuments(DocIndex docIndex) {
        HttpHelper.getWithLog(ApiUrls.getDocStreamUrlByIndex(docIndex),
                new JsonTokenResponseHandler(AppConstants.UTF8) {

                    @Override
                    public void onEntry(BaseEntry entry) {
                        // The entry data is a JSON array string. pageCount is set from its size
                        // before showPages starts the loaders, so each loader sees the final
                        // count.
                        String docStreamList = entry.getData();
                        docStreams = JSON.parseArray(docStreamList, DocStream.class);
                        pageCount = docStreams.size();
                        showPages();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                              BaseEntry errorResponse) {
                        // Closes this fragment's dialog and the shared wait dialogs, then shows
                        // the error layout that retries on tap.
                        CustomDialog.dismissIfActive(loadingDialog);
                        CustomDialog.dismissWaitDialogs();
                        scrollView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }


                    @Override
                    public void onStart() {
                        // The dialog is created lazily, and only while the fragment has an
                        // activity.
                        if (loadingDialog == null && activity != null) {
                            loadingDialog = CustomDialog.createWaitDialog(activity,
                                    "正在加载...");
                        }
                        CustomDialog.showIfActive(loadingDialog);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                               String rawJsonResponse, BaseEntry response) {
                        super.onSuccess(statusCode, headers, rawJsonResponse, response);
                        // An errCode of 0 shows the page list. Any other code shows the error
                        // layout and the server's message.
                        int errCode = response.getErrCode();
                        switch (errCode) {
                            case 0:
                                scrollView.setVisibility(View.VISIBLE);
                                errorLayout.setVisibility(View.GONE);
                                break;
                            default:
                                CustomDialog.dismissIfActive(loadingDialog);
                                scrollView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                CommonUtils.showToast(response.getErrMsg());
                                break;
                        }
                    }
                });
    }


    /**
     * 设置图片
     */
    private void showPages() {
        //设置图片的宽度和高度
        ViewGroup.LayoutParams paramsPhoto = new ViewGroup.LayoutParams(screenWidth, contentHeight);
        //加载文档
        for (int pageIndex = 0; pageIndex < docStreams.size(); pageIndex++) {
            DocStream docStream = docStreams.get(pageIndex);
            PhotoView imageView = new PhotoView(activity);
            imageView.setLayoutParams(paramsPhoto);
            listLayout.addView(imageView);
            // Each page view is added before its image is decoded, so the slots exist at once and
            // the images fill in as their loaders finish.
            new PageImageLoader(imageView, docStream.getReportValue()).execute();
        }
    }

    @Override
    public void initListeners() {
        //点击加载数据
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(NetworkUtils.getNetworkTypeName(activity))) {
                    //无网络连接
                    CommonUtils.showToastRes(R.string.tip_no_internet);
                    scrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    loadDocuments(docIndex);
                }
            }
        });

        // 导航按钮
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with pageCount 3: from page 1, a click scrolls to contentHeight (page
                // 2), and the next scrolls to 2 * contentHeight (page 3). On page 3 the icon
                // switches to "to top", and the next click scrolls to 0 and resets currentPage to
                // 1.
                if (currentPage < pageCount) {
                    hasNextPage = true;
                } else {
                    hasNextPage = false;
                }
                if (hasNextPage) {
                    currentPage++;
                    scrollView.smoothScrollTo(0, (currentPage - 1) * contentHeight);
                } else {
                    scrollView.smoothScrollTo(0, 0);
                    currentPage = 1;
                }
                // The icon is set from the new page, so it shows what the next click will do.
                if (currentPage < pageCount) {
                    navButton.setImageResource(R.drawable.vector_to_next_page_36);
                    hasNextPage = true;
                } else {
                    navButton.setImageResource(R.drawable.vector_to_top_page_36);
                    hasNextPage = false;
                }
            }
        });

        scrollView.setScanScrollChangedListener(new SmartScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollTop() {
                currentPage = 1;
                navButton.setImageResource(R.drawable.vector_to_next_page_36);
            }

            @Override
            public void onScrollBottom() {
                currentPage = pageCount;
                navButton.setImageResource(R.drawable.vector_to_top_page_36);
            }

        });
    }


    @Override
    public void onStop() {
        super.onStop();
        final FragmentActivity activity = getActivity();
        // Glide.clear runs only when the activity is finishing, so a temporary stop keeps the page
        // loads going.
        if (activity != null && activity.isFinishing() && glideTarget != null)
            Glide.clear(glideTarget);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        final FragmentActivity activity = getActivity();
        if (activity != null && activity.isFinishing() && glideTarget != null)
            Glide.clear(glideTarget);
    }

    @Override
    public void onDestroyView() {
        // After the page views are removed from scrollView, the content view tree is handed to
        // recycleView.
        isViewDestroyed = true;
        super.onDestroyView();
        Logger.d("=================onDestroyView", new Object[0]);
        if (scrollView != null) {
            scrollView.removeAllViews();
        }
        //释放视图资源
        recycleView(rootView.findViewById(R.id.content));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public CustomDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(CustomDialog customedDialog) {
        loadingDialog = customedDialog;
    }


    /**
     * Each instance handles one page. It decodes that page's Base64 string in the background, then
     * loads the bytes into its PhotoView on the UI thread.
     */
    private class PageImageLoader extends AsyncTask {

        private PhotoView photoView;
        private String base64Data;

        public PageImageLoader(PhotoView photoView, String base64Data) {
            this.photoView = photoView;
            this.base64Data = base64Data;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            //B64解码
            return Base64.decode(base64Data, 2);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            //关闭加载对话框
            if (loadingDialog != null && currentPage == pageCount) {
                CustomDialog.dismissIfActive(loadingDialog);
            }
            // Set again on each page completion from pageCount, so a single-page document never
            // shows the nav button.
            if (pageCount > 1) {
                navButton.setVisibility(View.VISIBLE);
            } else {
                navButton.setVisibility(View.GONE);
            }

            byte[] decode = (byte[]) result;
            if (activity != null) {
                // The request uses the application context, so it is not tied to this fragment's
                // lifecycle; onStop and onDestroy clear glideTarget instead. fitCenter with
                // override scales the image to fit inside one page slot.
                glideTarget = Glide.with(MainApplication.getAppContext())
                        .load(decode)
                        .fitCenter()
                        .override(screenWidth, contentHeight)
                        /* 加载结果回调 */
                        .listener(new RequestListener<byte[], GlideDrawable>() {

                            /* 资源加载完成时回调 */
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, byte[] model,
                                                           Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                // Returning false in both callbacks lets Glide continue with its
                                // default handling of the result or the error.
                                return false;
                            }


                            /* 资源加载失败时回调 */
                            @Override
                            public boolean onException(Exception e, byte[] model,
                                                       Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(photoView);
            } else {
                // With no attached activity, the page cannot be loaded, so a toast is shown and
                // the host activity, if any, is finished.
                CommonUtils.showToast("病历加载异常");
                FragmentActivity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }

            CustomDialog.dismissWaitDialogs();
        }

    }
}
