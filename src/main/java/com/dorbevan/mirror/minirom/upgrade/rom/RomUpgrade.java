/*
 * Streams a ROM update to a connected device on a background thread. The config file goes first as
 * data type 5, then the image as type 6, each in chunks of up to BUF_SIZE bytes through
 * LejaProjectManager.sendDataByType. sendFiles sets the callback and starts the worker, and clear
 * reports an error, drops the callback and tells the worker to stop. The worker and calling
 * threads share mSndCB, mStop and mSendthread. The worker re-reads mSndCB at every report, so a
 * callback swapped in mid-transfer gets the remaining progress and errors. Each failure path calls
 * onError when a callback is set and then leaves the labelled transfer block.
 */
package com.dorbevan.mirror.minirom.upgrade.rom;

import android.util.Log;

import com.lanrovio.lejaproject.LejaProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RomUpgrade {
    static final String TAG = RomUpgrade.class.getSimpleName();
    /**
     * Chunk size of 32768 bytes. Every sendDataByType call carries at most this much, and only the
     * last chunk of each file may be shorter.
     */
    static final int BUF_SIZE = 1024 * 32;

    private String mstrPackage;
    private String mstrConfig;
    private String mstrImg;
    private RomSendCB mSndCB;
    /**
     * isStopRequested compares this with the current thread, so setting it to null stops an old
     * worker even if a later sendFiles call resets mStop.
     */
    private volatile Thread mSendthread;
    private volatile boolean mStop;
    /**
     * Lock for the pause between image chunks and for the exit notification.
     * Boolean.valueOf(false) returns the shared Boolean.FALSE instance, so reassigning it at exit
     * keeps the same lock object.
     */
    private Boolean mRunning;

    public RomUpgrade() {
        // The trailing slash matters because the file names are appended to this folder directly.
        this("/sdcard/data/");
    }

    /**
     * @param packageDir folder holding config.txt and update.img, ending with a separator
     */
    public RomUpgrade(String packageDir) {
        mstrPackage = packageDir;
        mstrConfig = mstrPackage + "config.txt";
        mstrImg = mstrPackage + "update.img";
        mSndCB = null;
        mSendthread = null;
        mStop = false;
        mRunning = Boolean.valueOf(false);
    }

    /**
     * Ends the current transfer. The callback gets onError and is dropped, then mStop is set and
     * the worker is interrupted and forgotten. The worker sees the stop at its next
     * isStopRequested check, and its error paths skip onError while mSndCB is null. After this,
     * the next sendFiles call starts a fresh thread.
     */
    public void clear() {
        if (mSndCB != null) {
            mSndCB.onError();
            mSndCB = null;
        }
        if (mSendthread != null) {
            mStop = true;
            mSendthread.interrupt();
            mSendthread = null;
        }
    }

    /**
     * A different earlier callback is told onError before it is replaced, while the same callback
     * passed again is kept without an error. A worker is started only if none is recorded.
     * mSendthread is not reset when the worker finishes, so until clear() is called, a later call
     * only swaps the callback and clears mStop without sending again.
     */
    public void sendFiles(RomSendCB sndCB) {
        if (mSndCB != null && !mSndCB.equals(sndCB)) {
            mSndCB.onError();
        }
        mSndCB = sndCB;
        mStop = false;
        if (mSendthread == null) {
            mSendthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(RomUpgrade.TAG, "sendFiles: S");
                    FileInputStream inputStream = null;
                    int nPos = 0;
                    int nTotalSend = 0;
                    boolean first = true;
                    int nTotalSize4Send = 0;
                    if (!isStopRequested()) {
                        // getInstance(null) is fetched at each use. Without a connection the
                        // worker reports onError and exits without opening either file.
                        if (LejaProjectManager.getInstance(null).isConnected()) {
                            File fCfg = new File(mstrConfig);
                            if (!fCfg.exists()) {
                                Log.e(RomUpgrade.TAG, "sendFiles: " + mstrConfig + " not exist!");
                                if (mSndCB != null) {
                                    mSndCB.onError();
                                }
                            } else {
                                // Both sizes are read once before sending and are used for the
                                // first-chunk size field and the progress denominator. For
                                // example, a 40000-byte config and a 60000-byte image give a
                                // denominator of 100000.
                                int nCfgSize = 0 + ((int) fCfg.length());
                                File fImg = new File(mstrImg);
                                if (fImg.exists()) {
                                    int nImgSize = 0 + ((int) fImg.length());
                                    byte[] buf = new byte[BUF_SIZE];
                                    Log.i(RomUpgrade.TAG, "run: send config " + mstrConfig);
                                    transfer:
                                    {
                                        // config file, sent as type 5
                                        try {
                                            inputStream = new FileInputStream(new File(mstrConfig));
                                            int nSize;
                                            // Reads until end of file or a stop request, filling
                                            // buf from nPos so that short reads accumulate. Only a
                                            // full 32768-byte buffer is sent inside the loop.
                                            for (nSize = inputStream.read(buf, 0, BUF_SIZE); nSize > 0 && !isStopRequested();
                                                    nSize = inputStream.read(buf, nPos, BUF_SIZE - nPos)) {
                                                nPos += nSize;
                                                if (nPos == BUF_SIZE) {
                                                    if (first) {
                                                        // Full config chunks pass nCfgSize as the total.
                                                        // With the 40000-byte config, the first 32768 bytes
                                                        // go with 40000 and progress becomes 32.
                                                        nTotalSize4Send = nCfgSize;
                                                    }
                                                    if (!LejaProjectManager.getInstance(null).sendDataByType(5, buf, nPos, nTotalSize4Send, mSndCB)) {
                                                        if (mSndCB != null) {
                                                            mSndCB.onError();
                                                        }
                                                        // This leaves the whole transfer, so nothing more is
                                                        // sent after the failure has been reported.
                                                        break transfer;
                                                    }
                                                    nTotalSend += nPos;
                                                    first = false;
                                                    Log.i(RomUpgrade.TAG, "run sending:  nSize = " + nSize + " nPos = " + nPos + " nTotalSend = " + nTotalSend + " nTotalSize = " + (nCfgSize + nImgSize) + " nTotalSize4Send =" + nTotalSize4Send);
                                                    if (mSndCB != null) {
                                                        // Progress counts config and image bytes together.
                                                        // For example, a 1000-byte config and a 99000-byte
                                                        // image give 1 after the first 1000 bytes.
                                                        // nTotalSend * 100 is computed as a long, so it
                                                        // does not overflow for large files.
                                                        mSndCB.onProgress((int) ((long) nTotalSend * 100 / (nCfgSize + nImgSize)));
                                                    }
                                                    nPos = 0;
                                                }
                                            }
                                            // Reached after end of file or after a stop. A stop is
                                            // reported as an error before any remainder is sent.
                                            if (isStopRequested()) {
                                                if (mSndCB != null) {
                                                    mSndCB.onError();
                                                }
                                                break transfer;
                                            }
                                            if (nPos != 0) {
                                                // The remainder carries the file size only if no
                                                // full chunk went before it. In the 40000-byte
                                                // example the last 7232 bytes go with -1 and
                                                // progress reaches 40. A config under 32768 bytes is
                                                // sent in one call with its size, and an empty
                                                // config sends nothing.
                                                int nLastSize4Send = first ? nCfgSize : -1;
                                                if (!LejaProjectManager.getInstance(null).sendDataByType(5, buf, nPos, nLastSize4Send, mSndCB)) {
                                                    if (mSndCB != null) {
                                                        mSndCB.onError();
                                                    }
                                                    break transfer;
                                                }
                                                nTotalSend += nPos;
                                                Log.i(RomUpgrade.TAG, "run sending:  nSize = " + nSize + " nPos = " + nPos + " nTotalSend = " + nTotalSend + " nTotalSize = " + (nCfgSize + nImgSize) + " nTotalSize4Send =" + nLastSize4Send);
                                                if (mSndCB != null) {
                                                    mSndCB.onProgress((int) ((long) nTotalSend * 100 / (nCfgSize + nImgSize)));
                                                }
                                                // Reset so the image read starts at the beginning of
                                                // buf, which means no chunk mixes config and image
                                                // bytes.
                                                nPos = 0;
                                            }
                                        } catch (FileNotFoundException e) {
                                            Log.e(RomUpgrade.TAG, "sendFiles: config: " + e.getMessage());
                                            if (mSndCB != null) {
                                                mSndCB.onError();
                                            }
                                            break transfer;
                                        } catch (IOException e) {
                                            Log.e(RomUpgrade.TAG, "sendFiles: config: " + e.getMessage());
                                            if (mSndCB != null) {
                                                mSndCB.onError();
                                            }
                                            break transfer;
                                        } finally {
                                            // A break out of the try still runs this finally, so
                                            // the stream is closed on every exit from the config
                                            // step.
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                        }

                                        // image file, sent as type 6
                                        boolean bImgFirst = true;
                                        Log.i(RomUpgrade.TAG, "run: send img: " + mstrImg);
                                        try {
                                            inputStream = new FileInputStream(new File(mstrImg));
                                            int nSize;
                                            // Same chunking as for the config, except that only
                                            // the first full image chunk carries nImgSize and
                                            // later ones carry -1.
                                            for (nSize = inputStream.read(buf, nPos, BUF_SIZE - nPos); nSize > 0 && !isStopRequested();
                                                    nSize = inputStream.read(buf, nPos, BUF_SIZE - nPos)) {
                                                nPos += nSize;
                                                if (nPos == BUF_SIZE) {
                                                    int i;
                                                    if (bImgFirst) {
                                                        bImgFirst = false;
                                                        i = nImgSize;
                                                    } else {
                                                        i = -1;
                                                    }
                                                    if (!LejaProjectManager.getInstance(null).sendDataByType(6, buf, nPos, i, mSndCB)) {
                                                        if (mSndCB != null) {
                                                            mSndCB.onError();
                                                        }
                                                        break transfer;
                                                    }
                                                    nTotalSend += nPos;
                                                    Log.i(RomUpgrade.TAG, "run sending:  nSize = " + nSize + " nPos = " + nPos + " nTotalSend = " + nTotalSend + " nTotalSize = " + (nCfgSize + nImgSize) + " nTotalSize4Send =" + i);
                                                    if (mSndCB != null) {
                                                        mSndCB.onProgress((int) ((long) nTotalSend * 100 / (nCfgSize + nImgSize)));
                                                    }
                                                    nPos = 0;
                                                    // Pauses up to 100 ms after each full image chunk.
                                                    // An interrupt from clear ends the wait early, the
                                                    // exception is ignored, and the loop condition then
                                                    // sees the stop request.
                                                    synchronized (mRunning) {
                                                        try {
                                                            mRunning.wait(100);
                                                        } catch (InterruptedException e) {
                                                        }
                                                    }
                                                }
                                            }
                                            if (isStopRequested()) {
                                                if (mSndCB != null) {
                                                    mSndCB.onError();
                                                }
                                                break transfer;
                                            }
                                            if (nPos != 0) {
                                                int i;
                                                // With the 60000-byte image, the first 32768 bytes
                                                // went with 60000 and progress 72, so these last
                                                // 27232 bytes go with -1 and progress reaches 100.
                                                // An image under 32768 bytes is sent here in one
                                                // call with its size.
                                                if (bImgFirst) {
                                                    i = nImgSize;
                                                } else {
                                                    i = -1;
                                                }
                                                if (!LejaProjectManager.getInstance(null).sendDataByType(6, buf, nPos, i, mSndCB)) {
                                                    if (mSndCB != null) {
                                                        mSndCB.onError();
                                                    }
                                                    break transfer;
                                                }
                                                nTotalSend += nPos;
                                                Log.i(RomUpgrade.TAG, "run sending:  nSize = " + nSize + " nPos = " + nPos + " nTotalSend = " + nTotalSend + " nTotalSize = " + (nCfgSize + nImgSize) + " nTotalSize4Send =" + i);
                                                if (mSndCB != null) {
                                                    mSndCB.onProgress((int) ((long) nTotalSend * 100 / (nCfgSize + nImgSize)));
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            Log.e(RomUpgrade.TAG, "sendFiles: config: " + e.getMessage());
                                            if (mSndCB != null) {
                                                mSndCB.onError();
                                            }
                                            break transfer;
                                        } catch (IOException e) {
                                            Log.e(RomUpgrade.TAG, "sendFiles: config: " + e.getMessage());
                                            if (mSndCB != null) {
                                                mSndCB.onError();
                                            }
                                            break transfer;
                                        } finally {
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                        }
                                        // Reached only when both files were sent without a break.
                                        Log.i(RomUpgrade.TAG, "run: nTotalSend = " + nTotalSend + " nTotalSize = " + (nCfgSize + nImgSize));
                                    }
                                } else {
                                    Log.e(RomUpgrade.TAG, "sendFiles: " + mstrImg + " not exist!");
                                    if (mSndCB != null) {
                                        mSndCB.onError();
                                    }
                                }
                            }
                        } else if (mSndCB != null) {
                            mSndCB.onError();
                        }
                    }
                    Log.i(RomUpgrade.TAG, "sendFiles: Exit");
                    // Runs on every exit path, including early errors and stops, and wakes any
                    // thread waiting on the lock.
                    synchronized (mRunning) {
                        mRunning = Boolean.valueOf(false);
                        mRunning.notifyAll();
                    }
                }
            });
            mSendthread.start();
        }
    }


    /**
     * True when clear() has set mStop or when this worker is no longer the recorded thread. The
     * thread check still stops an old worker after clear() even if a later sendFiles resets mStop.
     */
    private boolean isStopRequested() {
        return mStop || mSendthread != Thread.currentThread();
    }

    /**
     * onProgress receives the percentage of config plus image bytes sent so far. The onError
     * called throughout the worker comes from SendCB.
     */
    public interface RomSendCB extends LejaProjectManager.SendCB {
        void onProgress(int progress);
    }
}
