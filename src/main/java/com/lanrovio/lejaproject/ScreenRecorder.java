/*
 * Captures the screen through MediaProjection into an ImageReader behind a virtual display, and
 * turns frames into bitmaps, cropped to the static mnTopX/mnTopY/mnW/mnH rectangle when mnW and
 * mnH are positive. init reads the display metrics, then either restores a saved permission result
 * or calls start to ask the user for one. onActivityResult stores that result and calls setup,
 * which posts doSetup onto the recorder handler thread; doSetup builds the projection, reader and
 * display and registers the frame listener. Frames go to LejaProjectManager's bitmap callback and
 * to getBitmap callers. stop tears capture down, release also forgets the permission, and stop and
 * the frame listener share the instance lock.
 */
package com.lanrovio.lejaproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class ScreenRecorder {
    static final String TAG = ScreenRecorder.class.getSimpleName();

    /**
     * The crop rectangle is static, so all instances share it; doSetup clamps mnW and mnH to the
     * screen size but leaves the origin as set.
     */
    protected static int mnTopX = 0;
    protected static int mnTopY = 0;
    protected static int mnW = 0;
    protected static int mnH = 0;
    /**
     * Holds Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE and decides which screen
     * side becomes the reader width in doSetup.
     */
    private int mOrientation;   //1：竖屏，2：横屏
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final String STATE_RESULT_CODE = "result_code";
    private static final String STATE_RESULT_DATA = "result_data";
    private Handler recorderHandler;
    private MediaProjectionManager mMediaProjectionManager = null;
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    private DisplayMetrics mDisplayMetric = new DisplayMetrics();
    private volatile boolean isEnabled = false;

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * A result code of 0 or null data means no permission result is held; doSetup passes both to
     * getMediaProjection, and release sets the code to -1.
     */
    private int mResultCode = 0;
    private Intent mResultData;
    /**
     * mBitmap4Capture holds a whole frame including row padding, and mBitmap4Out holds the cropped
     * or trimmed frame that is delivered; stop recycles both so the next frame reallocates them.
     */
    private Bitmap mBitmap4Capture = null;
    private Bitmap mBitmap4Out = null;
    private Bitmap mBitmap4Get = null;//getBitmap方法的数据源
    /**
     * Set by the first getBitmap call; from then on the listener converts frames even when no
     * bitmap callback is registered.
     */
    private Boolean bNeeded = false;

    private OrientationEventListener mOrEventListener;
    /**
     * Set when the permission request is launched so that start(act, false) does not ask again;
     * only release clears it.
     */
    private volatile boolean mbStarted = false;


    /**
     * Saves the result only when both parts are valid, so init after recreation can call setup
     * directly without asking the user again.
     */
    public void onSaveInstanceState(Bundle outState) {
        LPLog.printBundle(TAG, "onSaveInstanceState", outState);
        if (mResultCode != 0 && mResultData != null) {
            outState.putInt(STATE_RESULT_CODE, mResultCode);
            outState.putParcelable(STATE_RESULT_DATA, mResultData);
        }
    }


    public void init(Context ctx, Bundle savedInstanceState, final Activity act, HandlerThread recorderHandlerThread) {
        LPLog.i(TAG, "init");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LPLog.w(TAG, "init ignored: api level < 21");
            return;
        }

        if (ctx == null || act == null) {
            LPLog.w(TAG, "init failed: context = " + ctx + ", act = " + act);
            return;
        }
        // The handler is created once from the given thread's looper, so that thread must already
        // be running; all setup work then runs on it.
        if (recorderHandler == null)
            recorderHandler = new Handler(recorderHandlerThread.getLooper());

        // The manager and metrics are read only on the first init; onConfigurationChanged
        // refreshes the metrics later.
        if (mMediaProjectionManager == null) {
            mMediaProjectionManager = (MediaProjectionManager) ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetric);
        }
        /**
         * 还原projection取值
         */
        if (savedInstanceState != null) {
            // Missing keys give 0 and null, which sends init to start below.
            mResultCode = savedInstanceState.getInt(STATE_RESULT_CODE);
            mResultData = savedInstanceState.getParcelable(STATE_RESULT_DATA);
        }

        // Rotation 90 or 270 counts as landscape, and 0 or 180 as portrait; doSetup uses this to
        // order the reader's dimensions.
        switch (act.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mOrientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mOrientation = Configuration.ORIENTATION_PORTRAIT;
                break;
        }

        // force = true asks even if a request was already launched; with a stored result, setup
        // reuses it instead.
        if (mResultCode == 0 || mResultData == null)
            start(act, true);
        else
            setup();
    }

    /**
     * The consent result returns through the host activity, which must pass it on to
     * onActivityResult with request code REQUEST_MEDIA_PROJECTION; init must have run first so the
     * manager exists.
     */
    public void start(Activity act, boolean force) {
        LPLog.i(TAG, "start with: force = " + force);
        if (!force && mbStarted) {
            LPLog.i(TAG, "start ignored: mbStarted = " + mbStarted + ", force = " + force);
            return;
        }
        mbStarted = true;
        act.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Only records the orientation for the next doSetup; capture is not rebuilt here.
     */
    public void setOriention(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Maps a sensor angle in degrees: 0–45 and above 315 give portrait, 46–135 and 226–315 give
     * landscape, and every other value, such as 180 or a negative one, stays portrait; e.g. 100
     * gives landscape.
     */
    private int convert2Orientation(int orientation) {
        int ret = Configuration.ORIENTATION_PORTRAIT;

        if (orientation >= 0 && orientation <= 45) {
            ret = Configuration.ORIENTATION_PORTRAIT;
        } else if (orientation > 315) {
            ret = Configuration.ORIENTATION_PORTRAIT;
        } else if (orientation > 45 && orientation <= 135) {
            ret = Configuration.ORIENTATION_LANDSCAPE;
        } else if (orientation > 225) {
            ret = Configuration.ORIENTATION_LANDSCAPE;
        }
        return ret;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LPLog.i(TAG, "onConfigurationChanged with: newConfig = " + newConfig);


        // Reacts only when the new orientation is portrait or landscape and differs from the
        // stored one; other changes leave capture untouched.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                && mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;

            // Without a manager context the old metrics stay, and in landscape doSetup still
            // orders the reader size by comparing width and height.
            if (LejaProjectManager.getInstance(null).getContext() != null) {
                WindowManager mWindowManager = (WindowManager) LejaProjectManager.getInstance(null).getContext().getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetric);
            }
            // The projection and virtual display are kept through stop(), and doSetup moves the
            // display onto a new reader, because the saved result cannot be used a second time.
            MediaProjection projection = mMediaProjection;
            VirtualDisplay display = mVirtualDisplay;
            mMediaProjection = null;
            mVirtualDisplay = null;
            stop();
            mMediaProjection = projection;
            mVirtualDisplay = display;
            // doSetup reuses the kept projection and resizes the kept display onto the new reader
            // at the refreshed size.
            setup();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LPLog.d(TAG, "onActivityResult with: requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Any other request code or result stops capture but keeps any stored permission result.
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK) {
            mResultCode = resultCode;
            mResultData = data;
            setup();
        } else {
            stop();
        }
    }



    /**
     * Ends only the projection; the reader, display and bitmaps remain until stop.
     */
    public void stopCapture() {
        LPLog.i(TAG, "stopCapture");
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * Holds the same lock as the frame listener, so bitmaps are not recycled in the middle of a
     * frame. Pending handler tasks are dropped first so a queued doSetup cannot run after
     * teardown. The permission result is kept, so setup can start capture again.
     */
    public synchronized void stop() {
        LPLog.i(TAG, "stop");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LPLog.w(TAG, "stop ignored: api level < 21");
            return;
        }

        if (recorderHandler != null)
            recorderHandler.removeCallbacksAndMessages(null);
        if (mBitmap4Out != null && !mBitmap4Out.isRecycled()) {
            mBitmap4Out.recycle();
            mBitmap4Out = null;
        }
        if (mBitmap4Capture != null && !mBitmap4Capture.isRecycled()) {
            mBitmap4Capture.recycle();
            mBitmap4Capture = null;
        }

        // The listener is removed before the reader is closed, and the display is released before
        // the projection is stopped.
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }


        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * After this the handler is null, so setup does nothing until init runs again, and the cleared
     * result data makes init call start.
     */
    public void release() {
        LPLog.d(TAG, "release");
        stop();
        mMediaProjectionManager = null;
        mResultCode = -1;
        mResultData = null;
        mbStarted = false;
        recorderHandler = null;
    }

    /**
     * Silently skipped before init or after release, when no handler exists.
     */
    private void setup() {
        if (recorderHandler == null) {
            LPLog.i(TAG, "setup: recorderHandler==null");
            return;
        }
        recorderHandler.post(new Runnable() {
            @Override
            public void run() {
                doSetup();
            }
        });
    }

    /**
     * Creates the virtual display on the current reader, or moves an existing one onto it at the
     * given size so the projection is not asked for a second display.
     */
    private VirtualDisplay createOrResizeDisplay(int width, int height) {
        // mMediaProjection and mImageReader must already be set; doSetup assigns both before
        // calling this.
        if (mVirtualDisplay == null)
            return mMediaProjection.createVirtualDisplay("ScreenCapture", width, height, mDisplayMetric.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
        mVirtualDisplay.resize(width, height, mDisplayMetric.densityDpi);
        mVirtualDisplay.setSurface(mImageReader.getSurface());
        return mVirtualDisplay;
    }

    /**
     * Runs on the recorder thread. It returns quietly after release (no manager) or when no
     * projection can be made from the stored result. Example in landscape with stale portrait
     * metrics of 1080x1920: the reader becomes 1920x1080, and a crop of 2000x1200 is clamped to
     * 1920x1080.
     */
    private void doSetup() {
        LPLog.d(TAG, "setup");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (mMediaProjectionManager == null)
            return;
        if (mMediaProjection == null) {
            // Only called when no projection is held, because onConfigurationChanged keeps the
            // existing one across a rebuild.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            if (mMediaProjection == null) {
                return;
            }
        }
        // A reader left from an earlier setup is closed; an existing display is moved onto the
        // new reader by createOrResizeDisplay.
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            LPLog.d(TAG, "ORIENTATION_LANDSCAPE : mDisplayMetric" + mDisplayMetric.toString());
            if (mDisplayMetric.heightPixels < mDisplayMetric.widthPixels) {
                // An RGBA_8888 reader holding at most two images; its bytes copy directly into an
                // ARGB_8888 bitmap.
                mImageReader = ImageReader.newInstance(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels, PixelFormat.RGBA_8888, 2);
                mVirtualDisplay = createOrResizeDisplay(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels);
            } else {
                mImageReader = ImageReader.newInstance(mDisplayMetric.heightPixels, mDisplayMetric.widthPixels, PixelFormat.RGBA_8888, 2);
                mVirtualDisplay = createOrResizeDisplay(mDisplayMetric.heightPixels, mDisplayMetric.widthPixels);
            }
            // In landscape the frame is as wide as the longer side and as tall as the shorter one.
            if (mnW > Math.max(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels))
                mnW = Math.max(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels);
            if (mnH > Math.min(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels))
                mnH = Math.min(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels);
        } else {
            LPLog.d(TAG, "ORIENTATION_PORTRAIT : mDisplayMetric" + mDisplayMetric.toString());
            mImageReader = ImageReader.newInstance(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels, PixelFormat.RGBA_8888, 2);
            mVirtualDisplay = createOrResizeDisplay(mDisplayMetric.widthPixels, mDisplayMetric.heightPixels);
            // In portrait the metrics are used as given, without swapping width and height.
            if (mnW > mDisplayMetric.widthPixels)
                mnW = mDisplayMetric.widthPixels;
            if (mnH > mDisplayMetric.heightPixels)
                mnH = mDisplayMetric.heightPixels;
        }
        isEnabled = true;
        // With a null handler, callbacks run on the looper of the calling thread, which is the
        // recorder thread because doSetup runs there.
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Even when nothing is sent, the latest image is acquired and closed so the
                // reader's two-image queue does not fill up.
                if (!(LejaProjectManager.getInstance().isConnected() && LejaProjectManager.getInstance().isSend())) {
                    //不走数据流就直接close()释放资源
                    Image image = mImageReader.acquireLatestImage();
                    if (image != null) {
                        image.close();
                    }
                    return;
                }
                // Taken on the same lock as stop, so teardown waits for the current frame to
                // finish.
                synchronized (ScreenRecorder.this) {
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        // Frames are converted only when someone wants them: getBitmap has been
                        // called or a bitmap callback is registered; otherwise the image is just
                        // closed.
                        if (bNeeded || LejaProjectManager.getInstance().getmIBitmap4Out() != null) {
                            int width = image.getWidth();
                            int height = image.getHeight();

                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            // Extra bytes per row beyond the pixels, e.g. width 1080, pixelStride
                            // 4 and rowStride 4352 give 32 bytes, which is 8 extra pixels, so the
                            // capture bitmap is 1088 wide.
                            int rowPadding = planes[0].getRowStride() - pixelStride * width;
                            // This reuse path assumes the frame size has not changed since the
                            // capture bitmap was made; a reconfiguration runs stop, which nulls
                            // both bitmaps so they are reallocated.
                            if (mBitmap4Capture != null && mBitmap4Out != null) {
                                mBitmap4Capture.copyPixelsFromBuffer(buffer);
                                if (mnW > 0 && mnH > 0) {
                                    // A new crop size allocates a new output bitmap; an unchanged
                                    // size draws the region into the existing output instead.
                                    // Locking on mBitmap4Out keeps getBitmap from copying it while
                                    // it is recycled.
                                    if (mBitmap4Out.getHeight() != mnH || mBitmap4Out.getWidth() != mnW) {
                                        synchronized (mBitmap4Out) {
                                            if (!mBitmap4Out.isRecycled())
                                                mBitmap4Out.recycle();
                                            // The region must lie inside the capture bitmap, or
                                            // Bitmap.createBitmap throws IllegalArgumentException.
                                            mBitmap4Out = Bitmap.createBitmap(mBitmap4Capture, mnTopX, mnTopY, mnW, mnH);
                                        }
                                    } else {
                                        Canvas cas = new Canvas(mBitmap4Out);
                                        Rect src_rect = new Rect(mnTopX, mnTopY, mnTopX + mnW, mnTopY + mnH);
                                        Rect dst_rect = new Rect(0, 0, mBitmap4Out.getWidth(), mBitmap4Out.getHeight());
                                        cas.drawBitmap(mBitmap4Capture, src_rect, dst_rect, null);
                                    }
                                } else {
                                    // Without a crop the output is width x height, which drops the
                                    // padding columns on the right.
                                    if (mBitmap4Out.getHeight() != height || mBitmap4Out.getWidth() != width) {
                                        synchronized (mBitmap4Out) {
                                            if (!mBitmap4Out.isRecycled())
                                                mBitmap4Out.recycle();
                                            mBitmap4Out = Bitmap.createBitmap(mBitmap4Capture, 0, 0, width, height);
                                        }
                                    } else {
                                        synchronized (mBitmap4Out) {
                                            Canvas cas = new Canvas(mBitmap4Out);
                                            // The output is filled with black, then the capture is
                                            // drawn at the origin; its padding columns fall
                                            // outside the output's width.
                                            cas.drawColor(Color.BLACK);
                                            cas.drawBitmap(mBitmap4Capture, 0, 0, null);
                                        }
                                    }
                                }
                            } else {
                                // the capture bitmap includes the row padding so the buffer copies in one go
                                mBitmap4Capture = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                                // First frame after setup or stop: both bitmaps are created here
                                // instead of reused.
                                mBitmap4Capture.copyPixelsFromBuffer(buffer);
                                if (mnW > 0 && mnH > 0)
                                    mBitmap4Out = Bitmap.createBitmap(mBitmap4Capture, mnTopX, mnTopY, mnW, mnH);
                                else
                                    mBitmap4Out = Bitmap.createBitmap(mBitmap4Capture, 0, 0, width, height);
                            }
                            // The callback receives mBitmap4Out itself, which later frames redraw
                            // or replace.
                            if (LejaProjectManager.getInstance().getmIBitmap4Out() != null) {
                                synchronized (LejaProjectManager.getInstance().getmIBitmap4Out()) {
                                    LejaProjectManager.getInstance().getmIBitmap4Out().onGetBitmap(mBitmap4Out);
                                }
                            }
                        }

                        // Every acquired image is closed, so the reader can keep delivering
                        // frames.
                        image.close();
                    }
                }
            }

        }, null);
    }


    /**
     * The first call turns frame conversion on, so it returns null until a frame has been produced
     * after that. It runs on the caller's thread without the instance lock.
     */
    public Bitmap getBitmap() {
        if (!bNeeded) {
            bNeeded = true;
        }

        if (mBitmap4Out != null) {
            // The same mBitmap4Get object is redrawn while its size matches the output, so earlier
            // returned references see the new contents.
            if (mBitmap4Get != null && !mBitmap4Get.isRecycled()
                    && mBitmap4Get.getWidth() == mBitmap4Out.getWidth()
                    && mBitmap4Get.getHeight() == mBitmap4Out.getHeight()) {
                Canvas cas = new Canvas(mBitmap4Get);
                synchronized (mBitmap4Out) {
                    cas.drawBitmap(mBitmap4Out, 0, 0, null);
                }
            } else {
                synchronized (mBitmap4Out) {
                    // On the first call or after a size change, a new copy of the output is made.
                    mBitmap4Get = Bitmap.createBitmap(mBitmap4Out);
                }
            }
            return mBitmap4Get;
        } else
            LPLog.e(TAG, "getBitmap: null");
        return null;

    }
}
