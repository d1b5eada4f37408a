package com.renrovel.cast.BLL.Firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dorbevan.mirror.minirom.upgrade.rom.RomUpgradeInfo;
import com.dorbevan.mirror.minirom.upgrade.rom.RomUpgradeManager;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import objc.HWSettings.jni.HWSettings;

/**
 * The HUD firmware update over RomUpgradeManager: asks the upgrade server for the newest firmware,
 * downloads and unzips it, then installs (pushes) it to the HUD. The server's query address is
 * the setting "FirmwareServerUrl" (default preferences), else R.string.firmware_server_url; the
 * HUD's version is the setting "CURRENT_FIRMWARE_VERSION".
 */
public class FirmwareManager {

    public static class FirmwareException extends Exception {
        public FirmwareException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final RomUpgradeManager manager = RomUpgradeManager.getInstance();
    private FirmwareListener listener;
    private boolean querying;
    private boolean downloadPending;

    /** RomUpgradeManager's steps, in its message numbers. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    querying = false;
                    downloadPending = false;
                    if (listener != null)
                        listener.onError(new FirmwareException(msg.arg1 == 3 ? "CANT_CREATE_TEMP_DIR" : msg.arg1 == 1 || msg.arg1 == 4 ? "CONNECTION_ERROR" : "UNKNOWN_ERROR"));
                    break;
                case 2:
                    querying = false;
                    manager.setRomUpgradeInfo();
                    if (downloadPending) {
                        downloadPending = false;
                        manager.download(context);
                    }
                    break;
                case 4:
                    if (listener != null) {
                        int total = (int) manager.getRomUpgradeinfo().getSize();
                        listener.onDownloadProgress(msg.arg1 * 2, (int) ((long) total * msg.arg1 / 50), total);
                    }
                    break;
                case 5:
                    if (listener != null)
                        listener.onDownloadFinished();
                    manager.unZip();
                    break;
                case 8:
                    if (listener != null)
                        listener.onUnzipFinished();
                    break;
                case 9:
                    if (listener != null)
                        listener.onInstallStarted();
                    break;
                case 11:
                    if (listener != null)
                        listener.onInstallFinished();
                    break;
            }
        }
    };

    public FirmwareManager(Context context) {
        this.context = context;
        manager.setHandler(handler);
    }

    private String currentVersion() {
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        return settings != null && settings.hasSettings("CURRENT_FIRMWARE_VERSION") ? settings.getString("CURRENT_FIRMWARE_VERSION") : "";
    }

    private void query() {
        if (querying)
            return;
        querying = true;
        manager.setUrl(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("FirmwareServerUrl", context.getString(R.string.firmware_server_url)));
        manager.getRomUpgradeInfo(currentVersion());
    }

    /**
     * True once the server has offered a firmware newer than the HUD's; the first call asks the
     * server, so it answers false until the reply has come.
     */
    public boolean isUpdateAvailable() {
        RomUpgradeInfo info = manager.getRomUpgradeinfo();
        if (info == null) {
            query();
            return false;
        }
        return RomUpgradeInfo.compareRomVersion(info, currentVersion());
    }

    /** Asks the server again, then downloads and unzips the newest firmware; the steps reach the listener. */
    public void downloadFirmware(FirmwareListener listener) throws FirmwareException {
        this.listener = listener;
        if (!RomUpgradeManager.checkSDspace(RomUpgradeManager.MINI_SDCARD_SPACE))
            throw new FirmwareException("CANT_CREATE_TEMP_DIR");
        downloadPending = true;
        query();
    }

    public void cancelDownload() {
        downloadPending = false;
        manager.stop();
    }

    /** Installs the downloaded firmware on the HUD. */
    public void installPending(FirmwareListener listener) {
        this.listener = listener;
        if (!manager.pushFilse())
            listener.onError(new FirmwareException("CANT_UPLOAD_TO_DEVICE"));
    }
}
