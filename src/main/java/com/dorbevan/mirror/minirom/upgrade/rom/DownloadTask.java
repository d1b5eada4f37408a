package com.dorbevan.mirror.minirom.upgrade.rom;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the upgrade package to the info's temp file, through a ".tmp" file renamed once
 * complete. A network failure reports error 4, which the manager retries for 30 seconds.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";

    private final RomUpgradeInfo mInfo;
    private final OkHttpClient mClient;
    private IRomUpgradeListener mCB;
    private Call mCall;
    private volatile boolean stop = false;

    public DownloadTask(RomUpgradeInfo info, IRomUpgradeListener cb, OkHttpClient client) {
        mInfo = info;
        mCB = cb;
        mClient = client;
    }

    public synchronized void stop() {
        stop = true;
        mCB = null;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private synchronized IRomUpgradeListener listener() {
        return mCB;
    }

    @Override
    public void run() {
        File target = new File(mInfo.mTmpFile);
        File part = new File(mInfo.mTmpFile + ".tmp");
        try {
            Call call = mClient.newCall(new Request.Builder().url(mInfo.mDownloadUrl).build());
            synchronized (this) {
                if (stop) {
                    return;
                }
                mCall = call;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                if (total <= 0) {
                    total = mInfo.getSize();
                }
                long current = 0;
                byte[] buffer = new byte[16 * 1024];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    int len;
                    while ((len = in.read(buffer)) > 0 && !stop) {
                        out.write(buffer, 0, len);
                        current += len;
                        IRomUpgradeListener cb = listener();
                        if (cb != null && total > 0) {
                            cb.onDownloadProgress(total, current);
                        }
                    }
                }
            }
            if (stop) {
                part.delete();
                return;
            }
            target.delete();
            if (!part.renameTo(target)) {
                throw new IOException("rename " + part);
            }
            IRomUpgradeListener cb = listener();
            if (cb != null) {
                cb.onDowanloadFinished();
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + mInfo.mDownloadUrl + ": " + e.getMessage());
            part.delete();
            IRomUpgradeListener cb = listener();
            if (cb != null && !stop) {
                cb.onError(4);
            }
        } catch (IllegalArgumentException e) {
            IRomUpgradeListener cb = listener();
            if (cb != null) {
                cb.onError(0);
            }
        }
    }
}
