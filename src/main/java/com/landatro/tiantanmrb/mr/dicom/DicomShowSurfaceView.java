/*
 * Shows one image of a series at a time on a SurfaceView. One finger pans, two fingers pinch-zoom,
 * a fast horizontal fling after panning to an edge steps to the next or previous image, and a
 * background thread can auto-play the series. showBitmap draws a cached bitmap at once; otherwise
 * DcmBitmapHelper later calls onBitmapReady, which posts to messageHandler to size and draw it.
 * Each draw maps srcRect, in bitmap pixels, onto dstRect, in surface pixels; resetZoom,
 * computeDisplayRects and clampViewport keep them consistent. The current bitmap, rects and
 * position are guarded by a lock on the class object, and setDcmIndex must come before
 * setDcmImages.
 */
package com.landatro.tiantanmrb.mr.dicom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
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
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DicomShowSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener,
        DcmBitmapHelper.BitmapLoadCallback, Runnable {
    private final static int SCROLL_STEP = 120;
    /**
     * Compared with velocity from computeCurrentVelocity(1000), so the unit is pixels per second.
     */
    private final static int FLING_VELOCITY = 1800;
    private final static int MSG_NO_FILE = 0x01; //文件不存在
    private final static int MSG_UPDATE_FRAME = 0x02; //刷新画布

    private final static int MODE_NONE = 0x00; //无操作
    private final static int MODE_DRAG = 0x01; //拖拽
    private final static int MODE_ZOOM = 0x02; //缩放

    private final static float MAX_ZOOM = 4.0f; //最大缩放比
    private final static float MIN_ZOOM = 1.0f; //最小缩放比
    private final static float DEFAULT_ZOOM = 1.0f;

    private static String TAG = "DicomShowSurfaceView";

    /**
     * Status codes stored by setCurrentPlayStatus and passed to onPlayStatusChanged.
     */
    public static int PLAY_STATUS_PLAYING = 0x01;
    public static int PLAY_STATUS_PAUSED = 0x02;

    private Thread playThread;
    private VelocityTracker velocityTracker;

    private List<DcmImg> dcmImages;

    /**
     * Surface size comes from surfaceChanged. The image size is that of the last bitmap sized, and
     * a change in it triggers resetZoom.
     */
    int surfaceHeight, surfaceWidth;
    int imageHeight, imageWidth;

    public interface PlayStatusListener {
        /**
         * 播放状态改变
         */
        void onPlayStatusChanged(int status);

        /**
         * 到第一张
         */
        void onFirstImage();

        /**
         * 最后一张
         */
        void onLastImage();

        /**
         * 当前播放位置改变
         */
        void onPositionChanged(int currentPos);
    }

    private PlayStatusListener statusListener;

    /**
     * Centre of the visible part, in bitmap pixel coordinates.
     */
    private int centerX, centerY;
    private Bitmap currentBitmap;
    private int touchMode = MODE_NONE;
    /**
     * resetZoom recomputes maxZoom whenever the image size changes, replacing any value set
     * through setMaxZoom.
     */
    private float maxZoom = MAX_ZOOM, zoomScale = 1;
    private Rect srcRect = new Rect(), dstRect = new Rect();
    private PointF lastPoint = new PointF();
    private float lastDistance = 0;
    private SurfaceHolder surfaceHolder = null;
    private int currentPos = 0;

    private boolean unusedFlag = false;
    private boolean playing = false;

    /**
     * Handshake between the play thread and drawing: drawFrame sets it, and run clears it when it
     * advances, so playback waits for frames to be drawn.
     */
    private boolean readyForNextFrame = true;
    private int playStatus = PLAY_STATUS_PAUSED;
    /**
     * Set by clampViewport only when the horizontal position is clamped; cleared on each
     * finger-up, so it records whether this gesture reached a left or right edge.
     */
    private boolean edgeReached = false;
    ArrayList<String> imagePaths = new ArrayList<String>();

    private boolean surfaceReady = false;

    private boolean handlerPending = false;

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the view;
     * onBitmapReady uses it to move sizing and drawing off the calling thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NO_FILE:
                    CommonUtils.showCenterToastRes(R.string.dicom_no_exist);
                    break;
                case MSG_UPDATE_FRAME:
                    // Same size check as showBitmap: a new size resets zoom and pan, while a
                    // same-size image keeps the current view.
                    if (imageHeight != currentBitmap.getHeight() ||
                            imageWidth != currentBitmap.getWidth()) {
                        imageHeight = currentBitmap.getHeight();
                        imageWidth = currentBitmap.getWidth();
                        resetZoom();
                    }

                    drawFrame();
                    postInvalidate();
                    break;

            }
        }
    };

    private Context context;

    private DcmBitmapHelper bitmapHelper;

    public DicomShowSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The view is passed both as the callback and as the source of getCurrentPos, which the
        // helper uses to drop deliveries for other positions.
        bitmapHelper = new DcmBitmapHelper(context, this, this);

        this.setOnTouchListener(this);
    }

    public void setDcmIndex(DocIndex docIndex) {
        bitmapHelper.setDocIndex(docIndex);
    }

    private void resetZoom() {
        // Zoom is capped by how large the image is relative to the surface, never below 1. A
        // 1024x1024 image on 1080x1920 gives 4*min(1024/1920, 1024/1080) ≈ 2.13; a 256x256 image
        // gives about 0.53, raised to 1, so pinching cannot zoom.
        maxZoom = Math.max(MIN_ZOOM, MAX_ZOOM * Math.min(1.0f * imageHeight / surfaceHeight, 1.0f * imageWidth / surfaceWidth));
        zoomScale = DEFAULT_ZOOM;

        centerX = imageWidth / 2;
        centerY = imageHeight / 2;

        computeDisplayRects();
    }

    /**
     * Shifts srcRect back inside the bitmap while keeping its size. With imageWidth 512, w 256 and
     * centerX 100, 100-128 < 0, so centerX becomes 128 and srcRect spans 0..256 horizontally.
     */
    private void clampViewport() {
        int w = srcRect.right - srcRect.left;
        int h = srcRect.bottom - srcRect.top;

        if (centerX - w / 2 < 0) {
            centerX = w / 2;
            srcRect.left = 0;
            srcRect.right = w;
            edgeReached = true;
        } else if (centerX + w / 2 >= imageWidth) {
            centerX = imageWidth - w / 2;
            srcRect.right = imageWidth;
            srcRect.left = srcRect.right - w;
            edgeReached = true;
        } else {
            srcRect.left = centerX - w / 2;
            srcRect.right = srcRect.left + w;
        }

        if (centerY - h / 2 < 0) {
            centerY = h / 2;
            srcRect.top = 0;
            srcRect.bottom = h;
        } else if (centerY + h / 2 >= imageHeight) {
            centerY = imageHeight - h / 2;
            srcRect.bottom = imageHeight;
            srcRect.top = srcRect.bottom - h;
        } else {
            srcRect.top = centerY - h / 2;
            srcRect.bottom = srcRect.top + h;
        }
    }

    /**
     * Fits the image's aspect ratio into the surface and enlarges that box by zoomScale up to the
     * surface size, then centres it as dstRect. It then picks a srcRect of the same aspect around
     * the centre. For 512x512 on 1080x1920: at zoom 1, dst is 1080x1080 with top 420 and src
     * 512x512; at zoom 2, dst fills 1080x1920 and src is 256 wide and 455 tall.
     */
    private void computeDisplayRects() {
        float imageRatio = 1.0f * imageWidth / imageHeight;
        float surfaceRatio = 1.0f * surfaceWidth / surfaceHeight;

        int w, h;
        if (imageRatio < surfaceRatio) {
            h = surfaceHeight;
            w = (int) (imageRatio * h);
        } else {
            w = surfaceWidth;
            h = (int) (w / imageRatio);
        }

        // A zoom of 1 or less is snapped to MIN_ZOOM and keeps the fitted size.
        if (zoomScale > MIN_ZOOM) {
            w = Math.min(surfaceWidth, (int) (w * zoomScale));
            h = Math.min(surfaceHeight, (int) (h * zoomScale));
        } else {
            zoomScale = MIN_ZOOM;
        }

        dstRect.left = (surfaceWidth - w) / 2;
        dstRect.top = (surfaceHeight - h) / 2;
        dstRect.right = dstRect.left + w;
        dstRect.bottom = dstRect.top + h;

        int w2, h2;
        float curImageRatio = w * 1.0f / h;
        if (curImageRatio > imageRatio) {
            h2 = (int) (imageHeight / zoomScale);
            w2 = (int) (h2 * curImageRatio);
        } else {
            w2 = (int) (imageWidth / zoomScale);
            h2 = (int) (w2 / curImageRatio);
        }

        // srcRect can extend past the bitmap here; dragImage and zoomImage call clampViewport
        // right after to pull it back.
        srcRect.left = centerX - w2 / 2;
        srcRect.top = centerY - h2 / 2;
        srcRect.right = srcRect.left + w2;
        srcRect.bottom = srcRect.top + h2;
    }

    /**
     * 绘制图片
     */
    private void drawFrame() {
        try {
            // The lock is on the class object, so it is shared with every instance, the play
            // thread and onBitmapReady.
            synchronized (DicomShowSurfaceView.class) {
                if (!surfaceReady || currentBitmap == null) return;

                // Lets the play thread advance on its next tick once a frame is actually drawn.
                readyForNextFrame = true;

                // Any exception while locking, drawing or posting is caught below and logged, and
                // that frame is skipped.
                Canvas c = getHolder().lockCanvas();
                c.drawColor(Color.BLACK);
                c.drawBitmap(currentBitmap, srcRect, dstRect, new Paint());
                getHolder().unlockCanvasAndPost(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dragImage(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (null != currentBitmap) {
                PointF currentPoint = new PointF();
                currentPoint.set(event.getX(), event.getY());

                // The centre moves opposite to the finger: moving right by 30 px lowers centerX by
                // 30, revealing more of the image's left side.
                int offsetX = (int) currentPoint.x - (int) lastPoint.x;
                int offsetY = (int) currentPoint.y - (int) lastPoint.y;

                lastPoint = currentPoint;

                centerX -= offsetX;
                centerY -= offsetY;

                // computeDisplayRects rebuilds srcRect around the new centre, and clampViewport
                // then corrects it and may set edgeReached; that flag is what allows a fling to
                // change images.
                computeDisplayRects();

                clampViewport();

                drawFrame();
            }
        }
    }

    private void zoomImage(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (null != currentBitmap) {
                float newDist = fingerSpacing(event);
                // The change in finger spacing scales the zoom: 200 px to 220 px multiplies
                // zoomScale by 1.1, and the result is then held within 1 to maxZoom.
                float scale = newDist / lastDistance;
                lastDistance = newDist;

                zoomScale *= scale;
                zoomScale = Math.max(MIN_ZOOM, Math.min(zoomScale, maxZoom));

                computeDisplayRects();
                clampViewport();
                drawFrame();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                touchMode = MODE_DRAG;
                //创建velocityTracker对象
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                } else {
                    Log.i(TAG, "Velocity tracker is null");
                }
                break;
            case MotionEvent.ACTION_UP:
            // A second finger lifting also ends the gesture; touchMode becomes NONE, so the finger
            // still down neither drags nor zooms until a new first touch.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == MODE_DRAG) {
                    velocityTracker.addMovement(event);
                    //设置units的值为1000，意思为一秒时间内运动了多少个像素
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity(); //水平方向速度
                    PointF mlastPoint = new PointF();
                    mlastPoint.set(event.getX(), event.getY());

                    // Paging needs both an edge reached during this drag and more than 1800 px/s
                    // horizontally. A leftward swipe (negative vX) shows the next image and a
                    // rightward one the previous. Pinch gestures never page because their mode is
                    // ZOOM.
                    if (edgeReached && Math.abs(vX) > FLING_VELOCITY) {
                        if (vX < 0) {
                            showNext();
                        } else {
                            showPrevious();
                        }
                    }
                }
                touchMode = MODE_NONE;
                edgeReached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    dragImage(event);
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                } else if (event.getPointerCount() != 1) {
                    zoomImage(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float distance = fingerSpacing(event);
                // Requiring more than 10 px keeps lastDistance, later the divisor in zoomImage,
                // away from zero.
                if (distance > 10f) {
                    touchMode = MODE_ZOOM;
                    lastDistance = distance;
                }
                break;
        }
        return true;
    }

    private float fingerSpacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured; a third finger does not affect zoom.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (DicomShowSurfaceView.class) {
            surfaceReady = true;

            // Provisional full-surface destination; resetZoom replaces it when a bitmap is already
            // present.
            dstRect.set(0, 0, width, height);
            surfaceHeight = height;
            surfaceWidth = width;

            if (currentBitmap != null) {
                resetZoom();
                drawFrame();
            }
        }

        // Clearing the flag makes the play thread's next tick only sleep before advancing.
        readyForNextFrame = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }


    @Override
    public void run() {
        // The loop ends when playing is cleared or when a newer thread has replaced playThread, so
        // repeated setAutoPlay(true) calls leave only the latest thread advancing.
        while (playing && Thread.currentThread() == playThread) {
            // A tick with readyForNextFrame false only sleeps, so with no draw in between the image
            // advances every other 75 ms tick, about 150 ms. drawFrame sets the flag again, so a
            // drawn frame lets the next tick advance.
            if (!readyForNextFrame) {
                readyForNextFrame = true;
                try {
                    Thread.sleep(75);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            readyForNextFrame = false;
            try {
                synchronized(DicomShowSurfaceView.class) {
                    if (null != dcmImages && dcmImages.size() > 0 && currentPos != -1) {
                        // Wraps past the end: with 20 images, position 19 is followed by 0.
                        currentPos=(currentPos+1) % dcmImages.size();
                        // On a cache hit showBitmap draws at once and drawFrame sets the flag
                        // again; on a miss the flag stays false until the delivered bitmap is
                        // drawn through the handler.
                        showBitmap(currentPos);

                        if (null != statusListener) {
                            statusListener.onPositionChanged(currentPos);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(75);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay) {
            playing = true;
            readyForNextFrame = true;
            // Each call starts a fresh thread; any earlier one exits because it is no longer
            // playThread.
            playThread = new Thread(this);
            playThread.start();
            setCurrentPlayStatus(PLAY_STATUS_PLAYING);
            if (null != statusListener) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PLAYING);
            }
        } else {
            playing = false;
            readyForNextFrame = false;
            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            if (null != statusListener) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
            }
        }
    }

    public int getBitmapNum() {
        // Returns the highest valid index, so 20 images give 19; with no list it returns 0.
        return null != dcmImages ? dcmImages.size() - 1 : 0;
    }

    public int getShowBitmapIndex() {
        return currentPos;
    }

    public void showPosition(final int pos, boolean isPlayable) {
        // Positions past the end are ignored when a list exists; with no list the call goes on,
        // and showBitmap finds nothing to fetch.
        if (null != dcmImages && pos >= dcmImages.size()) return;

        // The playable branch jumps without changing the stored status or notifying the listener;
        // it does not start a play thread itself.
        if (isPlayable) {
            playing = true;
            readyForNextFrame = true;
            currentPos = pos;
            showBitmap(currentPos);
        } else {
            playing = false;
            readyForNextFrame = false;
            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            if (null != statusListener) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
            }
            currentPos = pos;
            showBitmap(currentPos);
        }
    }

    public void showPrevious() {
        // Staying at index 0, or having no list or a position out of range, reports onFirstImage,
        // or shows a toast when no listener is set.
        if (currentPos != 0 && null != dcmImages && dcmImages.size() > 0 && currentPos < dcmImages.size()) {
            currentPos--;
            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            showBitmap(currentPos);
            if (null != statusListener) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
                statusListener.onPositionChanged(currentPos);
            }
        } else {
            if (null != statusListener) {
                statusListener.onFirstImage();
            } else {
                Toast.makeText(context, "当前为第一张", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showNext() {
        // With no images this returns silently, without the last-image notice.
        if (null == dcmImages || dcmImages.size() <= 0) return;
        int temp = currentPos + 1;
        if (temp < dcmImages.size()) {
            currentPos++;
            showBitmap(currentPos);
            setCurrentPlayStatus(PLAY_STATUS_PAUSED);
            if (null != statusListener) {
                statusListener.onPlayStatusChanged(PLAY_STATUS_PAUSED);
                statusListener.onPositionChanged(currentPos);
            }
        } else {
            if (null != statusListener) {
                statusListener.onLastImage();
            } else {
                Toast.makeText(context, "当前为最后一张", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public int getCurrentPlayStatus() {
        return playStatus;
    }

    public void setCurrentPlayStatus(int currentPlayStatus) {
        this.playStatus = currentPlayStatus;
    }

    public PlayStatusListener getStatusChangeListener() {
        return statusListener;
    }

    public void setStatusChangeListener(PlayStatusListener statusChangeListener) {
        statusListener = statusChangeListener;
    }

    public List<DcmImg> getDcmImages() {
        return dcmImages;
    }

    public void setDcmImages(List<DcmImg> dcmImages) {
        this.dcmImages = dcmImages;
        // Position is reset to 0 before loading so the first delivered bitmap matches the current
        // position and is forwarded.
        currentPos = 0;
        bitmapHelper.loadImages(dcmImages);
        showBitmap(currentPos);
    }

    public void showBitmap(int currentPos) {
        // Null means the bitmap is not cached yet; callbacks are re-enabled so the loader's
        // delivery for this position reaches onBitmapReady.
        Bitmap mBitmapTemp = bitmapHelper.getBitmap(currentPos);
        if (null == mBitmapTemp) {
            bitmapHelper.setCallbackEnabled(true);
        } else {
            currentBitmap = mBitmapTemp;
            bitmapHelper.setCallbackEnabled(false);
            // Consecutive images of equal size keep the current zoom and pan; only a size change
            // re-fits the view.
            if (imageHeight != currentBitmap.getHeight() ||
                    imageWidth != currentBitmap.getWidth()) {
                imageHeight = currentBitmap.getHeight();
                imageWidth = currentBitmap.getWidth();
                resetZoom();
            }
            drawFrame();
        }
        if (null != statusListener) {
            statusListener.onPositionChanged(currentPos);
        }
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Only stores the bitmap and posts a message; sizing and drawing happen in messageHandler
        // on the thread that created the view.
        synchronized (DicomShowSurfaceView.class) {
            if (null != bitmap) {
                currentBitmap = bitmap;
                Message message = Message.obtain();
                message.what = MSG_UPDATE_FRAME;
                messageHandler.sendMessage(message);
            } else {
                // A missing image during playback just lets the play thread move on; when paused,
                // the user is told the file does not exist.
                if (playing) {
                    readyForNextFrame = true;
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_NO_FILE;
                    messageHandler.sendMessage(message);
                }
            }
        }
    }

    public void release() {
        if (null != playThread) {
            // The play thread stops at its next loop check; release does not wait for it to
            // finish.
            playing = false;
        }
        if (null != bitmapHelper) {
            bitmapHelper.release();
        }
    }
}
