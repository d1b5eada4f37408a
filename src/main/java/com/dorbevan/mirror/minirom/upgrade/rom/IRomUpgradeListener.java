package com.dorbevan.mirror.minirom.upgrade.rom;

/**
 * Steps of a HUD firmware upgrade: query, download, unzip, push; onError carries the failure code.
 */
public interface IRomUpgradeListener {
    void onQueryStart();

    void onQueryFinished();

    void onDowanloadStart();

    void onDownloadProgress(long total, long current);

    void onDowanloadFinished();

    void onUnzipStart();

    void onUnzipProgress(long total, long current);

    void onUnzipFinished();

    void onPushStart();

    void onPushProgress(long total, long current);

    void onPushFinished();

    void onError(int err);
}
