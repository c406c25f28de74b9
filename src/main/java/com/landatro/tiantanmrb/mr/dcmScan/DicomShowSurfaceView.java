/*
 * Shows a series of DICOM slices, stored as <rowkey>.jpg in the app cache directory, on a
 * SurfaceView with one-finger panning, two-finger zoom and timed playback. A chain of AsyncTasks
 * downloads one image at a time from a start position, up to 20 per batch, and starts playback as
 * the batch nears its end. A play thread advances currentPos every 200 ms and decodes that file. A
 * missing or undecodable file posts to a Handler, which pauses and restarts the download from that
 * position. srcRect and dstRect are derived from zoomScale and the centre point and used for every
 * draw. setDcmIndex and setMonSateChangeListener must be called before any download starts, since
 * that path reads both.
 */
package com.landatro.tiantanmrb.mr.dcmScan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.common.http.ApiUrls;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.CommonUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * DICOM 图像展示View
 *
 */
public class DicomShowSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, DcmBitMapHelper.BitmapLoadListener, Runnable {
    private static String TAG = "DicomShowSurfaceView";

    public static int PLAY_STATUS_PLAYING = 1;
    public static int PLAY_STATUS_PAUSED = 2;

    private boolean flagF = false;

    private boolean playing = false;    //是否正在播放
    /**
     * Gate for the play loop: run() advances only when it is true and clears it first; drawFrame
     * sets it again after a successful draw, so a slice that draws lets the next tick advance.
     */
    private boolean readyForNextFrame = true;
    private Bitmap currentBitmap;
    private int playStatus = PLAY_STATUS_PAUSED;

    /**
     * Set by onTouch: MODE_DRAG on the first finger down, MODE_ZOOM when a second finger lands
     * more than 10 px away, MODE_NONE when any finger lifts.
     */
    private int touchMode;//当前模式
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_POINTER = 2;

    private static final int MODE_DRAG_ALT = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_RESERVED = 3;

    private static final float DEFAULT_MAX_ZOOM = 5.0f;
    private static final float MIN_ZOOM = 1.0f;
    private static final float DEFAULT_ZOOM = 1.0f;

    /**
     * Starts at DEFAULT_MAX_ZOOM, but resetZoomAndCenter sets it to 6.0f and setMaxZoom can
     * replace it.
     */
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private float zoomScale = DEFAULT_ZOOM;//缩放比例

    /**
     * srcRect is in bitmap pixels and dstRect in surface pixels; computeRects rebuilds both from
     * zoomScale and the centre.
     */
    private Rect srcRect = new Rect();//绘制图像到surfaceView时的源Rect

    private Rect dstRect = new Rect();//绘制图像到surfaceView时的目标Rect

    private PointF lastPoint = new PointF();//滑动时最后一个点
    private float lastDistance = 0f;//双指缩放时上次距离

    private SurfaceHolder surfaceHolder = null;
    private Thread playThread;

    private int currentPos = 0;

    /**
     * The centre is in bitmap pixels; clampViewport moves it back whenever the source window would
     * leave the image.
     */
    private int centerX;//图像缩放后的视窗中心点X
    private int centerY;//图像缩放后的视窗中心点Y

    /**
     * Set only by the horizontal clamps in clampViewport, and cleared when a finger lifts.
     */
    private boolean atEdge = false;//true：到达左右边缘

    ArrayList<String> imageUrls = new ArrayList<>();

    private StatusChangeListener statusListener;
    private List<DcmImg> dcmImages;

    private Context context;
    private VelocityTracker velocityTracker;//用于获取快速滑动的动量

    private boolean surfaceReady = false;
    private boolean loadStopped = false;
    private boolean downloading = false;

    /**
     * Pixels per second, compared with the x velocity from computeCurrentVelocity(1000) when a
     * drag ends.
     */
    private static final int VELOCITY_THRESHOLD = 1800;

    private List<DcmImg> sourceImages;
    public MonSateChangeListener monStateListener;

    private static final int BASE_DELAY_MS = 120;

    private DocIndex docIndex;
    /**
     * Inclusive; a batch downloads indices loadPos through loadEnd.
     */
    private int loadEnd;    //加载结束下标
    private int loadPos;    //加载下标

    /**
     * Registers the view as its own surface callback and touch listener, so surfaceReady and the
     * surface size follow the holder's lifecycle.
     */
    public DicomShowSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setOnTouchListener(this);
    }

    public void setDcmIndex(DocIndex docIndex) {
        this.docIndex = docIndex;
    }

    /**
     * Used when the bitmap size changes or the surface resizes: zoom goes back to 1 and the view
     * centres on the image. imageWidth/Height and surfaceWidth/Height must already hold the new
     * sizes, because computeRects derives both rects from them.
     */
    private void resetZoomAndCenter() {
        maxZoom = 6.0f;
        zoomScale = DEFAULT_ZOOM;

        centerX = imageWidth / 2;
        centerY = imageHeight / 2;

        computeRects();
    }

    /**
     * Slides the source window back inside the bitmap without changing its size and moves the
     * centre to match. Example: image 512 wide, window 256 wide, centerX 100 gives left -28, so
     * centerX becomes 128 and the window spans 0..256.
     */
    private void clampViewport() {
        int w = srcRect.right - srcRect.left;//修改后的srcW
        int h = srcRect.bottom - srcRect.top;//修改后的srcH

        if (centerX - w / 2 < 0) {//（修改后centerX）左侧越界处理
            centerX = w / 2;
            srcRect.left = 0;
            srcRect.right = w;
            atEdge = true;
        } else if (centerX + w / 2 >= imageWidth) {//（修改后centerX）右侧越界 处理
            centerX = imageWidth - w / 2;
            srcRect.right = imageWidth;
            srcRect.left = srcRect.right - w;
            atEdge = true;
        } else {
            srcRect.left = centerX - w / 2;
            srcRect.right = srcRect.left + w;
        }

        if (centerY - h / 2 < 0) {//上部越界
            centerY = h / 2;
            srcRect.top = 0;
            srcRect.bottom = h;

        } else if (centerY + h / 2 >= imageHeight) {//下部越界
            centerY = imageHeight - h / 2;
            srcRect.bottom = imageHeight;
            srcRect.top = srcRect.bottom - h;
        } else {
            srcRect.top = centerY - h / 2;
            srcRect.bottom = srcRect.top + h;
        }
    }

    /**
     * Fits the image to the surface keeping its aspect ratio, grows the destination by zoomScale
     * up to the surface size, then sizes the source window so that, scaled, it fills the
     * destination. Example: a 512x512 image on a 1080x1920 surface fits to 1080x1080; at zoom 2
     * the destination becomes 1080x1920 (ratio 0.5625), so the source becomes 512/2 = 256 wide and
     * 256/0.5625 = 455 high. The source rect may lie outside the image until clampViewport runs.
     */
    private void computeRects() {
        float imageRatio = imageWidth * 1f / imageHeight;
        float surfaceRatio = surfaceWidth * 1f / surfaceHeight;

        int w;
        int h;

        if (imageRatio < surfaceRatio) {//surfaceView 比图像 相对宽些，按比例以surfaceView高度为基准
            h = surfaceHeight;
            w = (int) (h * imageRatio);
        } else {//surfaceView 比图像 相对窄些，按比例以surfaceView宽度为基准
            w = surfaceWidth;
            h = (int) (w / imageRatio);
        }

        // Once the destination reaches the surface bounds it stops growing, and further zoom only
        // shrinks the source window.
        if (zoomScale > 1.0f) {//放大时要保证不会大于空间
            w = Math.min(surfaceWidth, (int) (w * zoomScale));
            h = Math.min(surfaceHeight, (int) (h * zoomScale));
        } else {
            // Values at or below 1 are forced to exactly 1, so the image never shrinks below its
            // fitted size.
            zoomScale = 1.0f;
        }

        dstRect.left = (surfaceWidth - w) / 2;
        dstRect.top = (surfaceHeight - h) / 2;
        dstRect.right = dstRect.left + w;
        dstRect.bottom = dstRect.top + h;

        float curImageRatio = w * 1f / h;

        if (curImageRatio > imageRatio) {//目标区域比图像 相对宽些，按比例以图像高度为基准
            h = (int) (imageHeight / zoomScale);
            w = (int) (h * curImageRatio);
        } else {//目标区域比图像 相对窄些，按比例以图像宽度为基准
            w = (int) (imageWidth / zoomScale);
            h = (int) (w / curImageRatio);
        }

        srcRect.left = centerX - w / 2;
        srcRect.top = centerY - h / 2;
        srcRect.right = srcRect.left + w;
        srcRect.bottom = srcRect.top + h;
    }

    /**
     * Draws only while the surface exists and a bitmap is set, clearing to black first so the
     * letterbox bands hold no stale pixels. Any exception from locking or drawing is printed, and
     * that frame is skipped.
     */
    private void drawFrame() {
        try {
            synchronized (DicomShowSurfaceView.class) {
                if (surfaceReady && currentBitmap != null) {
                    readyForNextFrame = true;
                    Canvas c = getHolder().lockCanvas();
                    c.drawColor(Color.BLACK);
                    c.drawBitmap(currentBitmap, srcRect, dstRect, new Paint());
                    getHolder().unlockCanvasAndPost(c);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subtracts the finger movement since the last event from the centre, so dragging right moves
     * the window left and the image follows the finger. The rects are then rebuilt and clamped
     * before drawing.
     */
    private void panImage(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (currentBitmap != null) {
                PointF currentPoint = new PointF();
                currentPoint.set(event.getX(), event.getY());

                int offsetX = (int) currentPoint.x - (int) lastPoint.x;
                int offsetY = (int) currentPoint.y - (int) lastPoint.y;

                // Updating lastPoint makes each move event apply only its own delta.
                lastPoint = currentPoint;

                centerX -= offsetX;
                centerY -= offsetY;

                computeRects();
                clampViewport();
                drawFrame();
            }
        }
    }

    /**
     * Multiplies zoomScale by the ratio of the new finger distance to the previous one, then
     * clamps it to [1, maxZoom]. Example: at zoom 2, fingers moving from 200 to 300 px apart give
     * 3; at zoom 4 with maxZoom 6, moving from 400 to 800 gives 8, clamped to 6.
     */
    private void zoomImage(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (currentBitmap != null) {
                float newDist = getFingerDistance(event);
                float scale = newDist / lastDistance;
                lastDistance = newDist;
                zoomScale *= scale;
                zoomScale = Math.max(MIN_ZOOM, Math.min(zoomScale, maxZoom));
                computeRects();
                clampViewport();
                drawFrame();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits, so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                touchMode = MODE_DRAG;
                // One tracker is obtained on the first touch and cleared on later gestures rather
                // than obtained again.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                if (velocityTracker != null) {
                    // 把上下文事件添加给 VelocityTracker
                    velocityTracker.addMovement(event);
                } else {
                    Log.i(TAG, "Velocity tracker is null");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    panImage(event);
                    if (velocityTracker != null) {
                        // 把上下文事件添加给 VelocityTracker
                        velocityTracker.addMovement(event);
                    }
                } else if (event.getPointerCount() != 1) {
                    zoomImage(event);   //多点操作
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so after a pinch the remaining finger doesn't
            // pan until a new first touch.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == MODE_DRAG) {
                    // 在上下文事件中添加这次移动事件
                    velocityTracker.addMovement(event);
                    // 设置横纵坐标始终为1000毫秒时间内的移动像素
                    velocityTracker.computeCurrentVelocity(1000);
                    // 获取横轴滑动速度
                    float vX = velocityTracker.getXVelocity();

                    PointF mlastPoint = new PointF();
                    mlastPoint.set(event.getX(), event.getY());

                    if (atEdge) {
                        if (Math.abs(vX) > VELOCITY_THRESHOLD) {
                        }
                    }
                }
                touchMode = MODE_NONE;    //松开后恢复无模式
                atEdge = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float distance = getFingerDistance(event);
                // A second finger within 10 px of the first is ignored, which keeps lastDistance
                // away from the near-zero divisor used in zoomImage.
                if (distance > 10f) {
                    touchMode = MODE_ZOOM;
                    lastDistance = distance;
                }
                break;
        }
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; the event must carry at least two pointers.
     */
    private float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Stores the new surface size; if a bitmap is already shown, zoom and centre reset for the
        // new shape and the frame is redrawn.
        synchronized (DicomShowSurfaceView.class) {
            surfaceReady = true;
            dstRect.set(0, 0, w, h);
            surfaceHeight = h;
            surfaceWidth = w;

            if (currentBitmap != null) {
                resetZoomAndCenter();
                drawFrame();
            }
        }

        // Cleared after the redraw, so the play loop spends its next tick waiting before it
        // advances.
        readyForNextFrame = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Each advancing tick moves to the next index, wrapping after the last (size 20: 19 -> 0), and
     * reads it from the cache. A missing file posts message 3, which stops play and, unless a batch
     * is downloading, downloads from the current position. A currentPos of -1 holds the loop still.
     */
    @Override
    public void run() {
        while (playing) {
            if (readyForNextFrame) {
                readyForNextFrame = false;
                try {
                    synchronized (this) {
                        if (dcmImages != null && dcmImages.size() > 0) {
                            if (currentPos != -1) {
                                currentPos = (currentPos + 1) % dcmImages.size();
                                loadBitmap(currentPos);
                                if (statusListener != null) {
                                    statusListener.onPositionChanged(currentPos);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // 200 ms per tick means playback advances at most five slices per second.
                try {
                    //添加个播放时间间隔
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // A waiting tick re-arms the gate itself, so a slice that never drew holds
                // playback for just one extra tick.
                readyForNextFrame = true;
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Image sizes change only when loadBitmap or message 2 sees a bitmap of different dimensions,
     * which also resets zoom.
     */
    int surfaceHeight;
    int surfaceWidth;
    int imageHeight;
    int imageWidth;
    DcmImg currentImage;

    public void setMaxZoom(float f) {
        maxZoom = f;
    }


    /**
     * true starts a new thread running run(); false only clears the flags, so the loop ends after
     * its current tick without an interrupt. Both cases report the new status to the listener.
     */
    public void setPlaying(boolean f) {
        if (f) {
            playing = true;
            readyForNextFrame = true;
            playThread = new Thread(this);
            playThread.start();

            setCurrentPlayStatus(PLAY_STATUS_PLAYING);
            if (statusListener != null) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PLAYING);
            }
        } else {
            playing = false;
            readyForNextFrame = false;

            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            if (statusListener != null) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
            }
        }
    }

    int loadIndex;

    /**
     * Returns the last index, not the count: 20 images give 19, and an empty list gives -1.
     */
    public int getBitmapNum() {
        if (dcmImages != null) {
            return dcmImages.size() - 1;
        }
        return 0;
    }

    public int getShowBitmapIndex() {
        return currentPos;
    }

    /**
     * pos must be 0 or more and below the list size; with no list only currentPos changes, because
     * loadBitmap does nothing. The playable branch sets the flags but starts no thread and does
     * not call onPositionChanged.
     */
    public void seekTo(int pos, boolean isPlayable) {
        if (dcmImages == null || pos < dcmImages.size()) {
            if (isPlayable) {
                playing = true;
                readyForNextFrame = true;
                currentPos = pos;
                loadBitmap(currentPos);
            } else {
                playing = false;
                readyForNextFrame = false;
                setCurrentPlayStatus(PLAY_STATUS_PAUSED);
                if (statusListener != null) {
                    statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
                }
                currentPos = pos;
                loadBitmap(currentPos);
            }
        }
    }

    /**
     * 显示上一张图片
     */
    public void showPrevious() {
        // Pauses only the reported status; the playing flag is left as it was.
        if (currentPos != 0 && dcmImages != null && dcmImages.size() > 0 && currentPos < dcmImages.size()) {
            currentPos = currentPos - 1;
            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            loadBitmap(currentPos);
            if (statusListener != null) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
                statusListener.onPositionChanged(currentPos);
            }
        } else {
            if (statusListener != null) {
                statusListener.onReachFirst();
            } else {
                Toast.makeText(context, "当前为第一张", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing for a null or empty list; at the last index it reports onReachLast, or shows a
     * toast when there is no listener.
     */
    public void showNext() {
        if (dcmImages != null && dcmImages.size() > 0) {
            int temp = currentPos + 1;
            if (temp < dcmImages.size()) {
                currentPos = currentPos + 1;
                loadBitmap(currentPos);
                setCurrentPlayStatus(PLAY_STATUS_PAUSED);
                if (statusListener != null) {
                    statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
                    statusListener.onPositionChanged(currentPos);
                }
            } else {
                if (statusListener != null) {
                    statusListener.onReachLast();
                } else {
                    Toast.makeText(context, "当前为最后一张", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public int getCurrentPlayStatus() {
        return playStatus;
    }

    public void setCurrentPlayStatus(int currentPlayStatus) {
        this.playStatus = currentPlayStatus;
    }

    public StatusChangeListener getStatusChangeListener() {
        return statusListener;
    }

    public void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        this.statusListener = statusChangeListener;
    }

    public List<DcmImg> getDcmImages() {
        return dcmImages;
    }

    //如果缓存没有图片先下载。
    public void setDcmImages(List<DcmImg> dcmImages) {
        // Resets to the first image and shows it if its file is cached. With two or more images, a
        // download from index 0 starts unless both the first and second files exist; with one
        // image, only when its file is missing. Example: image 0 cached and image 1 missing shows
        // image 0, then downloads a batch from 0.
        this.dcmImages = dcmImages;
        currentPos = 0;
        if (dcmImages != null && dcmImages.size() > 0) {
            //check 第一张
            File f = new File(context.getCacheDir(), dcmImages.get(currentPos).getImgRowkey() + ".jpg");
            if (f.exists()) {
                loadBitmap(currentPos);
            }

            if (dcmImages.size() > 1) {
                File f1 = new File(context.getCacheDir(), dcmImages.get(currentPos + 1).getImgRowkey() + ".jpg");
                if (f.exists() && f1.exists()) {//都在
                    loadBitmap(currentPos);
                } else {
                    //下载
                    setDcmImages(dcmImages, currentPos, true);
                }

            } else {
                File file = new File(context.getCacheDir(), dcmImages.get(0).getImgRowkey() + ".jpg");
                if (!file.exists()) {
                    setDcmImages(dcmImages, 0, true);
                }
            }
        }
    }

    /**
     * Decodes the cached file for the given index, which must be within the list. A missing file,
     * or one that decodes to null, posts message 3. If the new bitmap has the same size as the
     * last one, the current pan and zoom carry over to it.
     */
    public void loadBitmap(int currentPos) {
        if (dcmImages != null) {
            File f = new File(this.context.getCacheDir(), dcmImages.get(currentPos).getImgRowkey() + ".jpg");
            Bitmap mBitmapTemp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[100 * 1024];
            // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, at the cost of any alpha
            // channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inSampleSize = 1;
            opts.inInputShareable = true;
            mBitmapTemp = BitmapFactory.decodeFile(f.getPath(), opts);

            // A missing file posts message 3, which stops playback and, unless a batch is
            // downloading, fetches a batch starting at currentPos.
            if (!f.exists()) {
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
            } else {
                synchronized (DicomShowSurfaceView.class) {
                    this.currentBitmap = mBitmapTemp;

                    if (currentBitmap != null) {
                        if (imageHeight != currentBitmap.getHeight() || imageWidth != currentBitmap.getWidth()) {
                            imageHeight = currentBitmap.getHeight();
                            imageWidth = currentBitmap.getWidth();
                            resetZoomAndCenter();
                        }
                        drawFrame();
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Hands drawing to the handler with message 2. A null bitmap during playback re-arms the
        // gate so the loop tries again; when paused, it posts message 1 for the not-found toast.
        synchronized (DicomShowSurfaceView.class) {
            if (bitmap != null) {
                currentBitmap = bitmap;
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                if (playing) {
                    readyForNextFrame = true;
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Handler() without a Looper binds to the thread constructing the view. Codes: 1 shows the
     * not-found toast, 2 shows currentBitmap, 3 stops and, unless a batch is downloading,
     * re-downloads from currentPos.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CommonUtils.showCenterToastRes(R.string.dicom_no_exist);

                    break;
                case 2:
                    if (imageHeight != currentBitmap.getHeight() || imageWidth != currentBitmap.getWidth()) {
                        imageHeight = currentBitmap.getHeight();
                        imageWidth = currentBitmap.getWidth();
                        resetZoomAndCenter();
                    }
                    drawFrame();
                    // 调用postInvalidate方法刷新屏幕
                    postInvalidate();
                    break;
                case 3:
                    setPlaying(false);
                    // The downloading flag keeps a second download chain from starting while one
                    // is running.
                    if (!downloading) {
                        setDcmImages(dcmImages, currentPos, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 释放资源
     */
    public void release() {
        // Interrupting cuts the play thread's sleep short; with playing false, it then leaves its
        // loop.
        if (playThread != null) {
            playing = false;                        // 让播放线程停止
            playThread.interrupt();
            playThread = null;
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (surfaceHolder != null) {
            surfaceHolder.getSurface().release();
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        if (dcmImages != null) {
            // The view keeps the list reference it was given, so clearing it also empties the
            // caller's list.
            dcmImages.clear();
            dcmImages = null;
        }
        System.gc();
    }

    //DICOM图像回调接口
    public interface StatusChangeListener {
        /**
         * Receives PLAY_STATUS_PLAYING or PLAY_STATUS_PAUSED.
         */
        public void onPlayStatusChanged(int i);

        /**
         * Receives the new currentPos after play ticks and single steps; seekTo does not call it.
         */
        public void onPositionChanged(int index);

        public void onReachFirst();

        public void onReachLast();
    }

    /**
     * 从指定位置开始下载图片到缓存
     * 加载图片：List<DcmImg>
     */
    public void setDcmImages(List<DcmImg> images, int pos, boolean isFirst) {
        // Starts the download chain at pos. The batch ends at pos + 19 when that fits, otherwise
        // at the last index. Example: with 50 images, pos 10 gives 10..29 and pos 40 gives 40..49.
        // Code 0 goes to the listener before the empty-list check.
        this.loadPos = pos;
        this.sourceImages = images;

        // monStateListener must be set; 0 marks the start of a download and 1 is sent from
        // saveBitmapToCache near the batch end.
        monStateListener.onStateChanged(0);

        if (images == null || images.size() == 0) {
            return;
        }
        this.dcmImages = images;

        if (pos + 19 <= dcmImages.size()) {
            //每次加载20张图
            loadEnd = pos + 19;
        } else {
            loadEnd = dcmImages.size() - 1;
        }

        DcmImg dimg = dcmImages.get(loadPos);   //从当前位置开始下载。
        String uri = ApiUrls.buildGetUrl("/app/dcm/image/stream",
                new String[]{"docrowkey", "hospitalNo"},
                new String[]{dimg.getImgRowkey(), docIndex.getHospitalNo()});
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
        // Set before execute so that message 3 in the handler starts no second chain.
        downloading = true;
        imageDownloadTask.execute(new String[]{uri});
    }

    public void setMonSateChangeListener(MonSateChangeListener monSateChangeListener) {
        this.monStateListener = monSateChangeListener;
    }

    //DICOM图像加载状态回调接口
    public interface MonSateChangeListener {
        /**
         * Receives 0 when a download starts and 1 as the batch reaches its last image.
         */
        public void onStateChanged(int code);
    }

    /**
     * Each task fetches one image in the background, then on the main thread writes it and starts
     * the task for the next index, so a batch downloads strictly in order.
     */
    class ImageDownloadTask extends AsyncTask {
        //执行后台操作任务
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        //onPostExecute 用于在执行完后台任务后更新UI ， 显示结果 ,接收参数是doInBackground执行后 return的返回值
        @Override
        protected void onPostExecute(Object o) {
            saveBitmapToCache((Bitmap) o);
        }

        //执行后台操作前准备
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null on a non-200 status, on any exception, or when the body doesn't decode as
         * an image; the connection manager is shut down in every case.
         */
        protected Bitmap downloadBitmap(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            cz.msebera.android.httpclient.client.methods.HttpGet httpGet = new cz.msebera.android.httpclient.client.methods.HttpGet(params[0]);
            Bitmap bitmap = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] data = EntityUtils.toByteArray(httpEntity);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception e) {
                Log.e(TAG, "image download failed", e);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return bitmap;
        }

        /**
         * Writes the image for loadPos when one was decoded and then advances. A failed image is
         * skipped and stays missing, so playing it later posts message 3, which downloads again
         * from there.
         */
        protected void saveBitmapToCache(Bitmap result) {
            // 下载完成后接着下载下一个
            if (result != null && dcmImages != null && loadPos < dcmImages.size()) {
                File f1 = new File(context.getCacheDir(), dcmImages.get(loadPos).getImgRowkey() + ".jpg");
                if (f1.exists()) {
                    f1.delete();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f1);
                    // The decoded image is re-encoded as JPEG at quality 100, replacing any older
                    // file.
                    result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // Cleared before the next task is scheduled, so downloading is true only while a task
            // is in flight.
            downloading = false;
            loadPos = loadPos + 1;
            // Past the batch end: playback starts if it is paused.
            if (loadPos > loadEnd) {//加载完毕
                if (!playing) {
                    monStateListener.onStateChanged(1);
                    setPlaying(true);
                }
            } else {
                // The next download is the batch's last one, and the listener gets 1 before that
                // download finishes.
                if (loadPos == loadEnd) {
                    monStateListener.onStateChanged(1);
                }
                if (dcmImages != null && loadPos < dcmImages.size()) {
                    DcmImg dimg = dcmImages.get(loadPos);
                    String uri = ApiUrls.buildGetUrl("/app/dcm/image/stream",
                            new String[]{"docrowkey", "hospitalNo"},
                            new String[]{dimg.getImgRowkey(), docIndex.getHospitalNo()});
                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                    downloading = true;
                    imageDownloadTask.execute(new String[]{uri});
                }
            }
            // Once the last download is scheduled while paused, any old play thread is interrupted
            // and joined on the main thread, then playback restarts. Example: batch 0..19 starts
            // playing after image 18 is saved, while image 19 is still downloading.
            if (loadPos == loadEnd && !playing) {//加载完毕
                if (playThread != null && playThread.isAlive()) {
                    playThread.interrupt();
                    try {
                        playThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setPlaying(true);
            }
        }
    }
}
