/*
 * Unpacks the downloaded ROM archive into a directory on a worker thread after checking its MD5
 * through the RomUpgradeManager singleton. Extraction makes two passes over the zip: the first
 * adds up the sizes of the file entries for progress, and the second writes each file flat into
 * the target dir using only the name after its last '/'. stop() can be called from another thread;
 * it clears the callback and sets the flag that both passes check.
 */
package com.dorbevan.mirror.minirom.upgrade.rom;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask implements Runnable {

    IRomUpgradeListener mCB;
    private RomUpgradeInfo mInfo;
    private String mDir;
    private boolean stop = false;

    public UnzipTask(RomUpgradeInfo info, IRomUpgradeListener cb, String dir) {
        this.mCB = cb;
        this.mInfo = info;

        // With no dir given, it is taken from mTmpFile only if that path has a '/' after its first
        // character; otherwise mDir stays null and run reports error 0.
        if (TextUtils.isEmpty(dir)) {
            if (mInfo.mTmpFile.lastIndexOf('/') > 0) {
                mDir = mInfo.mTmpFile.substring(0, mInfo.mTmpFile.lastIndexOf('/') + 1);
            }
        } else {
            mDir = dir;
        }


    }

    /**
     * Nulling mCB first means that once stopped, no later event reaches the manager, including the
     * onError calls that follow the stop checks.
     */
    public synchronized void stop() {
        mCB = null;
        if (!stop) {
            stop = true;
        }
    }

    @Override
    public void run() {
        if (mInfo == null || TextUtils.isEmpty(mInfo.mTmpFile) || TextUtils.isEmpty(mDir)) {
            stop = true;
            if(mCB != null) {
                mCB.onError(0);
            }
            return;
        }
        // Checks the MD5 through the singleton's checkFile, so a mismatch is reported there and
        // reported again here.
        if (!RomUpgradeManager.getInstance().checkFile(mInfo)) {
            if (mCB != null) {
                mCB.onError(0);
            }
            return;
        }

        File file = new File(mInfo.mTmpFile);
        if (!file.exists()) {
            if (mCB != null) {
                mCB.onError(0);
            }
            return;
        }
        if (mCB != null) {
            mCB.onUnzipStart();
        }
        // onUnzipFinished is sent only when Extract returns true; every failure path has already
        // reported an error.
        if (Extract(mDir, file, mCB)) {
            if (mCB != null) {
                mCB.onUnzipFinished();
            }
        }
    }

    private boolean Extract(String dir, File file, IRomUpgradeListener cb) {

        ZipInputStream in = null;
        ZipEntry entry = null;
        long totalSize = 0, byte_read = 0;

        // The size pass runs only with a callback, since its total is used just for progress;
        // without one totalSize stays 0.
        if (cb != null) {

            try {
                in = new ZipInputStream(new FileInputStream(file));
                while ((entry = in.getNextEntry()) != null) {
                    if (!entry.isDirectory()) {
                        totalSize += entry.getSize();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                cb.onError(0);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                cb.onError(0);
                return false;
            } finally {
                closeWithoutIOException(in);
            }

        }

        // Checked between the passes so a stop during the size scan skips extraction.
        if (stop) {
            if (mCB != null) {
                mCB.onError(0);
            }
            return false;
        }

        FileOutputStream out = null;
        byte[] data = new byte[1024 * 16];
        in = null;
        int len = 0;
        try {
            in = new ZipInputStream(new FileInputStream(file));
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Directory parts are stripped, e.g. "a/b/boot.img" is written as dir +
                    // "boot.img", so entries with the same base name overwrite each other.
                    String filename = entry.getName().substring(entry.getName().lastIndexOf("/") + 1, entry.getName().length());
                    // Only one output file is open at a time: the previous entry's stream is
                    // closed before the next one is opened.
                    closeWithoutIOException(out);
                    out = new FileOutputStream(dir + filename);
                } else {
                    continue;
                }

                while ((len = in.read(data)) > 0) {
                    // Checked after each read of up to 16 KiB so a stop ends the copy quickly; the
                    // finally block still closes both streams.
                    if (stop) {
                        if (mCB != null) {
                            mCB.onError(0);
                        }
                        return false;
                    }
                    byte_read += len;
                    out.write(data, 0, len);
                    if (cb != null) {
                        cb.onUnzipProgress(totalSize, byte_read);
                    }
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cb.onError(0);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            cb.onError(0);
            return false;
        } finally {
            closeWithoutIOException(out);
            closeWithoutIOException(in);
        }


    }

    /**
     * Swallows and logs IOException so cleanup in finally blocks cannot hide the result; accepts
     * null.
     */
    private boolean closeWithoutIOException(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
