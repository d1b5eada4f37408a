package com.dorbevan.mirror.minirom.upgrade.rom;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the upgrade server for the latest firmware: a GET of the query url answering the JSON that
 * RomUpgradeInfo.parser reads.
 */
public class QueryTask implements Runnable {
    private static final String TAG = "QueryTask";

    private final String mUrl;
    private final OkHttpClient mClient;
    private IRomUpgradeListener mCB;
    private RomUpgradeInfo mInfo;
    private Call mCall;

    public QueryTask(String url, IRomUpgradeListener cb, OkHttpClient client) {
        mUrl = url;
        mCB = cb;
        mClient = client;
    }

    public synchronized RomUpgradeInfo getInfo() {
        return mInfo;
    }

    public synchronized void stop() {
        mCB = null;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    @Override
    public void run() {
        IRomUpgradeListener cb;
        synchronized (this) {
            cb = mCB;
            if (cb == null) {
                return;
            }
        }
        cb.onQueryStart();
        try {
            Call call = mClient.newCall(new Request.Builder().url(mUrl).build());
            synchronized (this) {
                mCall = call;
            }
            Response response = call.execute();
            String body = response.body().string();
            response.close();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            RomUpgradeInfo info = RomUpgradeInfo.parser(body);
            synchronized (this) {
                mInfo = info;
                cb = mCB;
            }
            if (cb != null) {
                cb.onQueryFinished();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "query " + mUrl + ": " + e.getMessage());
            synchronized (this) {
                cb = mCB;
            }
            if (cb != null) {
                cb.onError(1);
            }
        }
    }
}
