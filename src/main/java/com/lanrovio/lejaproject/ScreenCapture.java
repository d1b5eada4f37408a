/*
 * Captures one frame from an app view or a screen recorder, scales it to the HUD's size, encodes
 * it as JPEG and passes the bytes to the sender set through setBitmapSender. getBitmapFromView
 * chooses the source: a view that implements IView4Project supplies its own bitmap; on Lollipop
 * and later, when not paused and the recorder is enabled, the recorder supplies it; otherwise a
 * runnable posted to the view reads its drawing cache while the calling thread waits on
 * mBitLayout. send1Bitmap then runs the frame through the static getBitmap, which draws into one
 * shared static bitmap.
 */
package com.lanrovio.lejaproject;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * object to capture the bitmap from screen or application's view
 */

public class ScreenCapture {

    private final static String TAG = ScreenCapture.class.getSimpleName();
    private View mView = null;
    /**
     * Serves only as the monitor that the posted runnable notifies and getBitmapFromView waits on;
     * its value is never read.
     */
    private Boolean mBitLayout = false;
    /**
     * Holds the last captured frame. Both the calling thread and the UI runnable write it, and the
     * drawing-cache path reuses it as a mutable buffer when the size stays the same.
     */
    private Bitmap mBitmap = null;

    private ScreenRecorder mScreenRecorder = null;
    private IBitmapSender mSender;
    /**
     * Static, so every instance and every caller of getBitmap shares it; a scaled result is this
     * object itself and is overwritten by the next call of the same size.
     */
    private static Bitmap transformBitmapCache = null;


    public void setBitmapSender(IBitmapSender sender) {
        mSender = sender;
    }

    /**
     * Returns false when not connected, when no view is found, when the recorder is disabled on
     * Lollipop or later while not paused, when posting fails, or when the wait is interrupted. A
     * null frame from the first two sources counts as true, because send1Bitmap treats null as
     * success.
     */
    public boolean getBitmapFromView(View viewIn) {
        boolean result = false;

        if (LejaProjectManager.getInstance().isConnected()) {
            View viewFromSet = viewIn;
            if (viewFromSet == null) {
                // A null argument falls back to the view registered with the manager.
                viewFromSet = LejaProjectManager.getInstance().getView4Send();
            }
            if (viewFromSet == null) {
                LPLog.i(TAG, "getBitmapFromView with: viewIn = " + viewFromSet + "");

            } else {
                if (viewFromSet instanceof LejaProjectManager.IView4Project) {
                    mBitmap = ((LejaProjectManager.IView4Project) viewFromSet).getBitmap();
                    result = send1Bitmap(mBitmap);
                    if (!result) {
                        LPLog.i(TAG, "getBitmapFromView with: send1Bitmap 1 = " + null + "");
                    }

                } else {
                    if (mScreenRecorder == null) {
                        mScreenRecorder = LejaProjectManager.getInstance().getSRecoder();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        mScreenRecorder.isEnabled() && !LejaProjectManager.getInstance().isPaused()) {
                        mBitmap = mScreenRecorder.getBitmap();
                        result = send1Bitmap(mBitmap);
                        if (!result) {
                            LPLog.i(TAG, "getBitmapFromView with: send1Bitmap 2 = " + null + "");
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !LejaProjectManager.getInstance().isPaused()) {
                        LPLog.i(TAG, "getBitmapFromView with: 5.0 以上手机非锁屏状态下不通过此种方式截屏");
                    } else {
                        // Stored in the field so the runnable reads the view when it runs on the
                        // UI thread.
                        mView = viewFromSet;
                        // capture on the UI thread, then wait here for it to finish
                        if (viewFromSet.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the recorder or pause state may have
                                // changed between posting and running.
                                if (mScreenRecorder.isEnabled() && !LejaProjectManager.getInstance().isPaused() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    LPLog.d(TAG, "getBitmapFromView: by 5.0 in ui thread");
                                    mBitmap = mScreenRecorder.getBitmap();
                                } else {
                                    View view = mView;
                                    LPLog.d(TAG, "get screen view 2: " + view);

                                    if (view != null) {

                                        //for fragments who is't displayed, it's layouts width=0
                                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                        // While paused, a view whose layout width is not positive
                                        // gets layout params with the larger dimension as width.
                                        // For example, a 1080x1920 view becomes width 1920 and
                                        // height 1080, while a 1920x1080 view keeps its sizes.
                                        if (LejaProjectManager.getInstance().isPaused() && layoutParams.width <= 0) {
                                            LPLog.d(TAG, "get screen map ... 2.2 ...layout: w=" + layoutParams.width + ",h=" + layoutParams.height);
                                            if (view.getHeight() < view.getWidth()) {
                                                layoutParams.width = view.getWidth();
                                                layoutParams.height = view.getHeight();
                                            } else {
                                                layoutParams.width = view.getHeight();
                                                layoutParams.height = view.getWidth();
                                            }
                                            view.setLayoutParams(layoutParams);
                                            LPLog.d(TAG, "get screen map ... 2.2 ...setlayout: w=" + view.getWidth() + ",h=" + view.getHeight());
                                            view.invalidate();
                                        }

                                        //use this method, this application's view or part of view is captured
                                        //but not the whole screen
                                        view.setDrawingCacheEnabled(true);
                                        Bitmap tmp_bitmap = view.getDrawingCache();
                                        if (tmp_bitmap != null && !tmp_bitmap.isRecycled()) {
                                            // Allocate a new mutable copy only when the size changes
                                            // or mBitmap is immutable; otherwise draw into the
                                            // existing mBitmap so same-size frames reuse one buffer.
                                            if (mBitmap == null || !mBitmap.isMutable() || mBitmap.getWidth() != tmp_bitmap.getWidth() || mBitmap.getHeight() != tmp_bitmap.getHeight()) {
                                                mBitmap = tmp_bitmap.copy(tmp_bitmap.getConfig(), true);
                                            } else {
                                                Canvas canvas = new Canvas(mBitmap);
                                                canvas.drawBitmap(tmp_bitmap, 0, 0, null);
                                            }
                                        }
                                        // Disabling the drawing cache discards it, so the next
                                        // capture builds it again from current content.
                                        view.setDrawingCacheEnabled(false);
                                    }
                                }
                                // Notifies even when no bitmap was taken, so the waiting caller
                                // does not sit out the full timeout.
                                synchronized (mBitLayout) {
                                    mBitLayout.notify();
                                }
                            }
                        })) {
                            try {
                                synchronized (mBitLayout) {
                                    // Returns on notify or after 500 ms. If the runnable finished
                                    // before this wait began, its notify is not seen and the full
                                    // timeout passes.
                                    mBitLayout.wait(500);
                                }
                                // mBitmap may still hold a frame from an earlier call when the
                                // runnable did not replace it in time.
                                if (mBitmap != null) {
                                    result = send1Bitmap(mBitmap);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LPLog.e(TAG, "post failed !");
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * A null bitmap counts as success. An encoding exception leaves picData null, and then the
     * result is false, as it is when no sender is set.
     */
    private boolean send1Bitmap(Bitmap bitmap) {
        boolean success = false;
        if (bitmap == null) {
            success = true;
        } else {
            byte[] picData = null;
            ByteArrayOutputStream os = null;
            try {
                //encode as JPEG to reduce the bytes sent
                Bitmap newBitmap = getBitmap(bitmap, LejaProjectManager.getInstance().getHudWidth(), LejaProjectManager.getInstance().getHudHeight());

                os = new ByteArrayOutputStream();
                // JPEG at quality 100; alpha is not kept in this format.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                picData = os.toByteArray();
            } catch (Exception e) {
                LPLog.e(TAG, "error in send1Bitmap ");
                e.printStackTrace();
            } finally {
                try {
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (picData != null && mSender != null) {
                // The result is whatever the sender reports.
                success = mSender.send(picData, picData.length);
            }
        }
        return success;
    }

    /**
     * scale the bitmap to the obliged size
     * window size maybe differnet from HUD size, but
     * HUD needs the resolotion as it's native resolution
     */
    public static Bitmap getBitmap(Bitmap bitmap, int w, int h) {
        // Returns the input unchanged when it already matches w by h; otherwise it returns the
        // shared cache bitmap with the input scaled to fit and centred.
        int wBitmap = bitmap.getWidth();
        int hBitmap = bitmap.getHeight();
        if ((bitmap.getHeight() != h || bitmap.getWidth() != w)) {
            if (LejaProjectManager.getInstance().getOriention() == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape mode a portrait bitmap has its width and height swapped for the
                // scale and offset math only; the matrix scales and translates but does not
                // rotate.
                if (wBitmap < hBitmap) {
                    LPLog.d(TAG, "getBitmap: 1 [" + wBitmap +"," + hBitmap +"]");

                    //change w h for transform
                    wBitmap = bitmap.getHeight();
                    hBitmap = bitmap.getWidth();
                }
            }
            Matrix mtx = new Matrix();
            // Uses the smaller of the two ratios so the whole image fits. For example, 1080x1920
            // into 800x480 gives min(0.741, 0.25) = 0.25, a 270x480 image offset by (265, 0).
            float scaleRate = (float) w / wBitmap;
            if (scaleRate > (float) h / hBitmap) {
                scaleRate = (float) h / hBitmap;
            }
            mtx.postScale(scaleRate, scaleRate, 0, 0);
            mtx.postTranslate((w - wBitmap * scaleRate) / 2, (h - hBitmap * scaleRate) / 2);

            //reuse same bitmap transformBitmapCache
            Bitmap bt;
            // Reused only when its size matches. A reused bitmap keeps the config it was first
            // created with, which may differ from the current source's config.
            if (transformBitmapCache != null
                    && transformBitmapCache.getHeight() == h
                    && transformBitmapCache.getWidth() == w) {
                bt = transformBitmapCache;
            } else {
                bt = Bitmap.createBitmap(w, h, bitmap.getConfig());
                transformBitmapCache = bt;
            }

            final Canvas canvas = new Canvas(bt);
            // CLEAR mode wipes every pixel to transparent whatever the colour, so borders from a
            // previous, larger frame do not remain.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, mtx, null);
            bitmap = bt;
        }
        return bitmap;
    }

    /**
     * Receives encoded frame bytes together with their length; within this class only send is
     * called.
     */
    public interface IBitmapSender {
        public boolean send(byte[] data, int len);
        public boolean sendByType(byte[] data, int len, int type, int subType, LejaProjectManager.SendCB sendCallback);
    }
}
