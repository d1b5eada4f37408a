/*
 * Runs a ROM upgrade as a chain of background jobs: a query for upgrade info, a download, an MD5
 * check, an unzip and a push, each on its own thread. Each task reports back through the
 * IRomUpgradeListener methods here, and these turn every event into a Message with a numeric
 * `what` code posted to the Handler set by setHandler. Errors arrive as `what` 0 with the error
 * code in arg1. mInfo is the state that all steps share: setRomUpgradeInfo copies it from the
 * query, download fills mTmpFile, and unZip and pushFilse need mTmpFile set, so the steps must run
 * in that order.
 */
package com.dorbevan.mirror.minirom.upgrade.rom;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.dorbevan.mirror.minirom.tools.MD5Util;

import java.io.File;

import okhttp3.OkHttpClient;

public class RomUpgradeManager implements IRomUpgradeListener {

    /**
     * Free space must be strictly greater than this (50 MiB) for a download to start; see
     * checkSDspace.
     */
    public static final long MINI_SDCARD_SPACE = 50 * 1024 * 1024; // SD卡剩余空间不能少于50m
    /**
     * Joined to either the external storage root or the app files dir, so it needs both its
     * leading and its trailing slash.
     */
    static final String UPGRADE_DIR = "/lanrovioUpgrade/rom/";
    private static final String TAG = "RomUpgradeManager";
    private static volatile RomUpgradeManager mRomUpgradeManager;
    protected final String UPGRADE_TMP_FILE_SUFFIX = ".tmp";
    /**
     * Static and shared by all callers; holds the time of the first retryable download error (code
     * 4). download() resets it to 0 so each new download gets its own retry window.
     */
    static long timeStamap = 0;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private Handler mHandler;
    private DownloadTask mTask = null;
    private UnzipTask mUnzipTask = null;
    private QueryTask mQueryTask = null;
    private PushTask mPushTask = null;
    private RomUpgradeInfo mInfo;
    private String mUrl;
    /**
     * Last percent sent to the handler; progress messages go out only when the integer value
     * changes. Query, download and unzip start reset it to 0.
     */
    private int mPercent;

    public RomUpgradeManager() {
    }


    /**
     * Stops every running task and drops its reference, so the next call to each step builds a new
     * task instead of reusing a stopped one.
     */
    public void stop() {
        Log.d(TAG, "stop: ");
        if (mTask != null) {
            mTask.stop();
        }
        if (mUnzipTask != null) {
            mUnzipTask.stop();
        }

        if (mQueryTask != null) {
            mQueryTask.stop();
        }

        if(mPushTask != null){
            mPushTask.stop();
        }
        mTask = null;
        mUnzipTask = null;
        mQueryTask = null;
        mPushTask = null;
    }

    public RomUpgradeInfo getRomUpgradeinfo() {
        return mInfo;
    }

    /**
     * Copies the query result under the query task's monitor; if no query has been started, mInfo
     * keeps its old value.
     */
    public void setRomUpgradeInfo() {

        if (mQueryTask != null) {
            synchronized (mQueryTask) {
                mInfo = mQueryTask.getInfo();
            }
        }

    }


    /**
     * Needs mTmpFile from a prior download; message 9 (push start) is posted here right away,
     * besides any that the task itself sends through onPushStart.
     */
    public boolean pushFilse() {
        Log.d(TAG, "pushFilse: ");
        if (mInfo != null && !TextUtils.isEmpty(mInfo.mTmpFile)) {
            if (mPushTask != null) {
                mPushTask.stop();
            }
            mPushTask = new PushTask(null,this);

            new Thread(mPushTask).start();
            mHandler.sendMessage(this.mHandler.obtainMessage(9));
            return true;
        } else {
            return false;
        }

    }

    public boolean unZip() {
        Log.d(TAG, "unZip: ");
        if (mInfo != null && !TextUtils.isEmpty(mInfo.mTmpFile)) {
            if (mUnzipTask != null) {
                mUnzipTask.stop();
            }
            // Keeps everything up to and including the last '/', e.g. "/x/rom/rom.zip" gives
            // "/x/rom/", so the archive unpacks next to itself.
            String dir = mInfo.mTmpFile.substring(0, mInfo.mTmpFile.lastIndexOf('/') + 1);
            mUnzipTask = new UnzipTask(mInfo, this, dir);

            new Thread(mUnzipTask).start();
            return true;

        } else {
            onError(0);
        }
        return false;
    }

    /**
     * Hashes the downloaded file at mTmpFile and compares it to the expected mMD5 with case
     * ignored; any failure also reports onError(0) before returning false. UnzipTask calls this
     * through the singleton before extracting.
     */
    public boolean checkFile(RomUpgradeInfo info) {
        Log.d(TAG, "checkFile: ");
        if (info == null || TextUtils.isEmpty(info.mDownloadUrl) || TextUtils.isEmpty(info.mFileName)) {

            onError(0);
        } else {
            String md5 = MD5Util.getFileMD5(new File(info.mTmpFile));
            if (TextUtils.isEmpty(md5)) {
                onError(0);
            } else if (md5.compareToIgnoreCase(info.mMD5) == 0) {
                return true;
            } else {
                onError(0);
            }
        }

        return false;
    }

    /**
     * Fails with code 0 on missing info or when no dir can be made, and with code 3 on low space.
     * Otherwise it fixes mTmpFile, replaces any running download and posts message 3 before the
     * thread starts.
     */
    public void download(Context context) {
        Log.d(TAG, "download: ");
        if (mInfo == null || TextUtils.isEmpty(mInfo.mDownloadUrl) || TextUtils.isEmpty(mInfo.mFileName)) {
            onError(0);
            return;
        }

        if (!checkSDspace(MINI_SDCARD_SPACE)) {
            onError(3);
            return;
        }

        if (!makeDirs(context)) {
            onError(0);
            return;
        }
        timeStamap = 0;
        if (mTask != null) {
            mTask.stop();
        }

        mTask = new DownloadTask(mInfo, this, mOkHttpClient);
        onDowanloadStart();
        new Thread(mTask).start();
    }

    /**
     * 检查 SD卡 剩余空间不能低于阈值
     *
     * @param min_space 单位 byte
     * @return true 足够空间， false 不足。
     */
    public static boolean checkSDspace(long min_space) {
        // Only a mounted external storage is measured; anything else counts as not enough space.
        String sdcard = Environment.getExternalStorageState();
        boolean sd_have;
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            sd_have = true;
        } else {
            sd_have = false;
        }
        boolean space_enough;
        if (sd_have) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
                    + "/");
            long blockSize = sf.getBlockSize();
            long availableBlocks = sf.getAvailableBlocks();
            // Strict comparison: 4096-byte blocks times 12800 free blocks is 52,428,800 bytes,
            // exactly 50 MiB, which fails the check.
            if (blockSize * availableBlocks > min_space) {
                space_enough = true;
            } else {
                space_enough = false;
            }
        } else {
            space_enough = false;
        }

        return space_enough;
    }

    /**
     * Picks internal storage when external is not mounted, creates the upgrade dir if needed and
     * only on success sets mTmpFile to dir plus the part of mFileName after its last '/'.
     */
    private boolean makeDirs(Context context) {
        boolean remk = false;

        int idx = mInfo.mFileName.lastIndexOf("/");
        if (idx < 0) {
            idx = 0;
        }

        String fname = mInfo.mFileName.substring(idx + 1);
        String dir = null;
        String sdcard = Environment.getExternalStorageState();
        boolean sd_have;
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            sd_have = true;
        } else {
            sd_have = false;
        }

        if (!sd_have) {
            dir = context.getFilesDir().getAbsolutePath() + UPGRADE_DIR;
        } else {
            dir = Environment.getExternalStorageDirectory() + UPGRADE_DIR;
        }

        File df = new File(dir);
        if (df.exists() || df.mkdirs()) {
            remk = true;
            mInfo.mTmpFile = String.format("%s%s", dir, fname);
        }

        return remk;
    }

    /**
     * Returns {major, minor} from the first "_"-separated part starting with 'V' and the part
     * after it, e.g. "X_V12_3" gives i=1, major 12 from "V12", minor 3.
     */
    public int[] getRomVersion(String curVersion) {
        int version[] = new int[2];
        try {
            String vers[] = curVersion.split("_");
            int i;
            for (i = 0; i < vers.length; ++i) {
                if (vers[i].startsWith("V")) {
                    break;
                }
            }
            // no part starting with "V"
            if (i >= vers.length) {
                i = -1;
            }

            // When the 'V' part is the first one (i == 0) the minor is left at 0; a 'V' part at
            // the end throws on vers[i + 1] and also ends at {0, 0}.
            if (i > 0) {

                version[1] = Integer.parseInt(vers[i + 1]);
            } else {
                version[1] = 0;
            }
            if (!TextUtils.isEmpty(vers[i])) {
                int idx = vers[i].indexOf('V');
                String tmp = vers[i].substring(idx + 1, vers[i].length());
                version[0] = Integer.parseInt(tmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            version[0] = 0;
            version[1] = 0;
        }

        return version;
    }


    public void getRomUpgradeInfo(String curVersion) {

        if (mQueryTask != null) {
            mQueryTask.stop();
        }

        // An empty version skips the query and reports error code 2 as message 0 straight away.
        if("".equalsIgnoreCase(curVersion)){
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
            }
        } else {
            getRomVersion(curVersion);
            // The query uses the address from setUrl, so setUrl must be called first.
            mQueryTask = new QueryTask(mUrl, this, mOkHttpClient);
            new Thread(mQueryTask).start();
        }
    }

    /**
     * Address of the upgrade server's query, which answers the JSON that RomUpgradeInfo parses.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public static RomUpgradeManager getInstance() {
        if (mRomUpgradeManager == null) {
            synchronized (RomUpgradeManager.class) {
                mRomUpgradeManager = new RomUpgradeManager();
            }
        }
        return mRomUpgradeManager;
    }


    /**
     * Deletes the files directly inside the upgrade dir on the same storage choice as makeDirs;
     * File.delete does not remove subdirectories that still hold files.
     */
    public void clear(Context context) {
        Log.d(TAG, "clear: ");
        String dir = null;
        String sdcard = Environment.getExternalStorageState();
        boolean sd_have;
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            // 有SD卡
            sd_have = true;
        } else {
            sd_have = false;
        }

        if (!sd_have) {
            dir = context.getFilesDir().getAbsolutePath() + UPGRADE_DIR;
        } else {
            dir = Environment.getExternalStorageDirectory() + UPGRADE_DIR;
        }

        File file = new File(dir);
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }
            for (File f : files) {
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
    }


    @Override
    public void onQueryStart() {
        mPercent = 0;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onQueryFinished() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDowanloadStart() {
        mPercent = 0;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(3);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDownloadProgress(long total, long current) {
        // 计算百分比
        int percent = (int) (50 * current / total);
        if (percent != mPercent) {
            Log.d(TAG, "onDownloadProgress: " + percent + "%");
            mPercent = percent;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(4);
                msg.arg1 = mPercent;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDowanloadFinished() {
        Log.d(TAG, "onDowanloadFinished: ");
        if (mHandler != null) {
            // The 100 goes into Message.obj, not arg1, unlike message 8.
            Message msg = mHandler.obtainMessage(5, 100);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUnzipStart() {
        Log.d(TAG, "onUnzipStart: ");
        mPercent = 0;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(6);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUnzipProgress(long total, long current) {
        // 计算百分比
        int percent = (int) (50 * current / total);
        if (percent != mPercent) {
            Log.d(TAG, "onUnzipProgress: " + percent + "%");
            mPercent = percent;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(7);
                msg.arg1 = mPercent;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onUnzipFinished() {
        Log.d(TAG, "onUnzipFinished: ");
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(8);
            msg.arg1 = 100; // 100%
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPushStart() {
        if(mHandler != null){
            Message msg = mHandler.obtainMessage(9);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPushProgress(long total, long current) {
        // 计算百分比
        int percent = (int) (100 * current / total);
        Log.d(TAG, "onPushProgress: "+percent+"%");
        if(percent != mPercent){
            mPercent = percent;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(10);
                msg.arg1 = mPercent;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onPushFinished() {
        if(mHandler != null){
            Message msg = mHandler.obtainMessage(11);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(int err) {
        Log.d(TAG, "onError: " + err);
        switch (err) {
            // Code 4 restarts the download from scratch while less than 30000 ms have passed since
            // the first code 4; after that window the case falls through to default and the error
            // reaches the handler.
            case 4:
                if (timeStamap == 0) {
                    timeStamap = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - timeStamap < 30000) {
                    if (mTask != null) {
                        mTask.stop();
                    }

                    // A retry needs both the info and the client, so without them the error is
                    // posted instead.
                    if (mInfo == null || mOkHttpClient == null) {
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(0, err, 0));
                        }
                        return;
                    }
                    mTask = new DownloadTask(mInfo, this, mOkHttpClient);
                    new Thread(mTask).start();
                    return;
                }
            default:
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(0, err, 0));
                }
        }
    }
}
