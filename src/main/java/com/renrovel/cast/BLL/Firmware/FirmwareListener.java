package com.renrovel.cast.BLL.Firmware;

/**
 * The steps of a HUD firmware update as FirmwareManager reports them, on the main thread.
 */
public interface FirmwareListener {
    void onDownloadProgress(int progress, int downloaded, int total);

    void onError(Exception e);

    void onDownloadFinished();

    void onUnzipFinished();

    void onInstallStarted();

    void onInstallFinished();
}
