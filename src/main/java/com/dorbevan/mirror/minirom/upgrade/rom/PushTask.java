package com.dorbevan.mirror.minirom.upgrade.rom;

/**
 * Pushes the unzipped config.txt and update.img to the HUD through RomUpgrade. A null info means
 * the manager's current one; the files are read from the folder of its downloaded package, where
 * UnzipTask put them.
 */
public class PushTask implements Runnable {
    private final RomUpgradeInfo mInfo;
    private IRomUpgradeListener mCB;
    private RomUpgrade mUpgrade;

    public PushTask(RomUpgradeInfo info, IRomUpgradeListener cb) {
        mInfo = info != null ? info : RomUpgradeManager.getInstance().getRomUpgradeinfo();
        mCB = cb;
    }

    public synchronized void stop() {
        mCB = null;
        if (mUpgrade != null) {
            mUpgrade.clear();
        }
    }

    private synchronized IRomUpgradeListener listener() {
        return mCB;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (mCB == null) {
                return;
            }
            String dir = mInfo.mTmpFile.substring(0, mInfo.mTmpFile.lastIndexOf('/') + 1);
            mUpgrade = new RomUpgrade(dir);
        }
        mUpgrade.sendFiles(new RomUpgrade.RomSendCB() {
            @Override
            public void onProgress(int progress) {
                IRomUpgradeListener cb = listener();
                if (cb != null) {
                    cb.onPushProgress(100, progress);
                    if (progress >= 100) {
                        cb.onPushFinished();
                    }
                }
            }

            @Override
            public void onRespose(int type, byte[] orignal_buf, int ndata) {
            }

            @Override
            public void onError() {
                IRomUpgradeListener cb = listener();
                if (cb != null) {
                    cb.onError(0);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
