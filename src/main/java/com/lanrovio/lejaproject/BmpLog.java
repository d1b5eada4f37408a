/*
 * Writes captured image bytes to files under lpsdklog/bmp on external storage from a background
 * loop thread, keeping memory bounded. log copies each accepted frame into a queue of at most 10.
 * The worker writes one queued frame about every 2 seconds and stops once the queue is empty; the
 * next log call then starts a new worker.
 */
package com.lanrovio.lejaproject;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

public class BmpLog {

    private final static String TAG = BmpLog.class.getSimpleName();

    private MyLoopThread workThread;

    /**
     * When full, add throws and log clears the whole queue.
     */
    private ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(10); // 避免log太多导致内存OOM

    /**
     * Time of the last accepted frame; it starts at 0, so the first call always passes.
     */
    private long logTime;

    private final String bmpPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separatorChar + "lpsdklog/bmp/";
    @SuppressWarnings("FieldCanBeLocal")
    private final File file;

    private BmpLog() {
        file = new File(bmpPath);
    }

    class MyLoopThread extends LoopThread {

        @Override
        public void loopRun() {
            // More than 10 entries in the folder wipes all of them before the next write.
            if (file.exists() && file.list().length > 10) {
                FileUitls.delAllFile(bmpPath);
            }

            byte[] bytes = queue.poll();
            if (bytes != null) {
                FileUitls.writeBmpLog(bmpPath, bytes);
            } else {
                stopRun();
                LPLog.i(TAG, "stopRun");
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }

    public void log(byte[] bytes) {
        if (workThread == null || !workThread.isAlive()) {
            workThread = new MyLoopThread();
            workThread.start();
        }

        long now = System.currentTimeMillis();
        // At most one frame per second is kept: a call exactly 1000 ms after a kept frame is
        // dropped, one at 1001 ms is kept.
        if (now - logTime > 1000) {
            logTime = now;
            try {
                // Copied so the caller may reuse its buffer after the call.
                queue.add(Arrays.copyOf(bytes, bytes.length));
            } catch (Exception e) {
                LPLog.i(TAG, "too many bmp log, clear!!!");
                queue.clear();
            }
        }
    }

    public static BmpLog getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static final BmpLog sInstance = new BmpLog();
    }
}
