/*
 * Runs a firmware update screen on a two-page ViewFlipper: a download page that shows progress
 * while the firmware manager downloads and unpacks, and an install page with now and later
 * choices. attach must run before the view is created, because the FirmwareManager it supplies is
 * used to start the download and by every button. The manager reports back through
 * FirmwareListener callbacks. These update the status text, flip to the install page after
 * unpacking, and store HAS_CASHED_UPDATE so a later opening skips the download page. Every close
 * goes through dismiss, which records whether the update was skipped and tells the listener to go
 * back.
 */
package com.renrovel.cast.Controllers.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renrovel.cast.BLL.Firmware.FirmwareListener;
import com.renrovel.cast.BLL.Firmware.FirmwareManager;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;

import java.util.HashMap;
import java.util.Locale;

import objc.HWSettings.jni.HWSettings;

public class UpdateCastController extends BaseController implements FirmwareListener
{
    //------------------------------------------------------------------------------------------------

    // Consts

    public static String TAG = "UpdateCastController";

    /**
     * dismiss sends this on every close, just before the back action.
     */
    public static final String ACTION_SHOW_RED_MARKER = "ACTION_SHOW_RED_MARKER";

    //------------------------------------------------------------------------------------------------

    // Fields

    private ViewFlipper flipper;

    // Buttons
    private HWButton nowButton, laterButton;


    // Downloading screen
    private TextView statusText;
    private ProgressBar progressBar;
    private Button skipButton;

    private Button upgradeButton;

    // Installing screen
    private ProgressBar spinnerProgressBar;

    /**
     * Set only by attach from the "firmwaremanager" param.
     */
    private FirmwareManager firmwareManager;

    /**
     * Set once the install has finished, so dismiss() keeps the skipped flag cleared.
     */
    private boolean installFinished;

    //------------------------------------------------------------------------------------------------

    // Events

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Base layout
        View layout = inflater.inflate(R.layout.controller_update_cast, container, false);

        // Find views
        this.flipper = (ViewFlipper) layout.findViewById(R.id.update_firmware_view_flipper);
        this.statusText = (TextView) layout.findViewById(R.id.update_cast_progress_tv);
        this.progressBar = (ProgressBar) layout.findViewById(R.id.update_cast_progress_bar);
        this.skipButton = (Button) layout.findViewById(R.id.update_cast_btn_skip);
        this.upgradeButton = (Button) layout.findViewById(R.id.update_cast_btn_upgrade);
        this.spinnerProgressBar = (ProgressBar) layout.findViewById(R.id.update_firmware_progressbar);
        this.laterButton = (HWButton) layout.findViewById(R.id.update_firmware_later_btn);
        this.nowButton = (HWButton) layout.findViewById(R.id.update_firmware_now_btn);

        // Add listeners to actions buttons
        layout.findViewById(R.id.update_cast_btn_cancel).setOnClickListener((v) -> {
            // Cancel stops the download, then closes. Because installFinished is still false, the
            // update is marked skipped.
            this.firmwareManager.cancelDownload();
            this.statusText.setText("Download canceled");
            this.dismiss();
        });
        this.laterButton.setOnClickListener(v -> this.dismiss());
        // Hiding both choices stops further taps, because invisible views get no clicks. The
        // spinner then shows until the install callbacks close the screen.
        this.nowButton.setOnClickListener(v -> {
            this.nowButton.setVisibility(View.INVISIBLE);
            this.laterButton.setVisibility(View.INVISIBLE);
            this.spinnerProgressBar.setVisibility(View.VISIBLE);
            this.firmwareManager.installPending(this);
        });
        // Starts the same install without changing any views.
        this.upgradeButton.setOnClickListener((v) -> firmwareManager.installPending(this));
        this.skipButton.setOnClickListener((v) -> this.dismiss());

        // Data context
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");

        // Check if we already downloaded that file before, so we show next screen if this is true
        if(settings.hasSettings("HAS_CASHED_UPDATE") &&
            settings.getPropertyRecord("HAS_CASHED_UPDATE").getBooleanValue() == true)
        {
            // hasSettings is checked first, so a missing record counts as not cached and the
            // download page is shown.
            this.flipper.showNext();
        }
        else
        {
            // Start downloading firmware
            this.statusText.setText(R.string.firmware_update_downloading);

            try
            {
                // Failures during start-up throw here; progress and later errors arrive through
                // the listener callbacks.
                firmwareManager.downloadFirmware(this);
            }
            catch (FirmwareManager.FirmwareException e)
            {
                e.printStackTrace();

                // Show alert view
                AlertDialog.Builder descriptionBuilder = new AlertDialog.Builder(this.getActivity())
                        .setTitle(R.string.alert_update_error_title);

                // Switch based on exception
                switch (e.getMessage())
                {
                    // The exception message selects the alert text, and any other message gets the
                    // generic error string.
                    case "CONNECTION_ERROR":
                        descriptionBuilder.setMessage(R.string.alert_update_error_connection_failure_message);
                        break;

                    case "CANT_CREATE_TEMP_DIR":
                        descriptionBuilder.setMessage(R.string.alert_update_error_no_space_message);
                        break;

                    case "CANT_UNZIP_FILE":
                        descriptionBuilder.setMessage(R.string.alert_update_error_unpacking_message);
                        break;

                    case "CANT_UPLOAD_TO_DEVICE":
                        descriptionBuilder.setMessage(R.string.alert_update_error_uploading_message);
                        break;

                    default:
                        descriptionBuilder.setMessage(R.string.firmware_update_some_error);
                        break;
                }

                // Set button
                descriptionBuilder.setPositiveButton(R.string.alert_update_error_button, new DialogInterface.OnClickListener() {
                    // Closing from the alert also marks the update skipped.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Close this
                        UpdateCastController.this.dismiss();
                    }
                });

                // Show message
                descriptionBuilder.create().show();
            }
        }

        return layout;
    }

    @Override
    public void attach(ControllerListener newListener, HashMap<String, Object> params) {
        super.attach(newListener, params);
        // onCreateView relies on this being set by the time the view is built.
        firmwareManager = (FirmwareManager) params.get("firmwaremanager");
    }

    //------------------------------------------------------------------------------------------------

    // FirmwareListener Implementation

    @Override
    public void onDownloadProgress(int progress, int downloaded, int total)
    {
        // Show progress
        this.statusText.setText(String.format(
            Locale.ROOT,
            HCApplication.instance
                .getBaseContext()
                .getResources()
                .getString(R.string.firmware_update_downloading) + " (%.1fMB/%.1fMB)",
            downloaded / 1024f / 1024f, total / 1024f / 1024f));

        // The byte count is widened to long before multiplying by 100, so counts above about 21
        // million do not overflow int. For example, 15,728,640 of 31,457,280 bytes gives 50, and
        // the label shows 15.0MB/30.0MB. A total of zero would throw.
        int percentage = (int) (((long) downloaded * 100) / total);
        progressBar.setProgress(percentage);
    }

    /**
     * After any reported error, the screen closes two seconds later and the update counts as
     * skipped.
     */
    @Override
    public void onError(Exception e)
    {
        // Show error
        this.statusText.setText(R.string.firmware_update_some_error);

        // Close after a few seconds
        this.scheduleDismiss();
    }

    /**
     * The status reads unpacking until onUnzipFinished flips the page.
     */
    @Override
    public void onDownloadFinished()
    {
        // Show unzipping
        this.statusText.setText(R.string.firmware_update_unzipping);
    }

    /**
     * The flag is stored before flipping, so if the screen is closed and opened again,
     * onCreateView goes straight to the install page.
     */
    @Override
    public void onUnzipFinished()
    {
        // Move to next screen
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        settings.getPropertyRecord("HAS_CASHED_UPDATE").setBooleanValue(true);

        // Flipper flip
        this.flipper.showNext();
    }

    /**
     * Status shown while the firmware is sent to the device.
     */
    @Override
    public void onInstallStarted()
    {
        // Show upload status
        this.statusText.setText(R.string.firmware_update_upload_to_device);
    }

    @Override
    public void onInstallFinished()
    {
        // Set settings to reflect upgrade
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        // Both assignments must happen before the delayed dismiss runs, because it reads
        // installFinished.
        settings.getPropertyRecord("IS_FIRMWARE_UPDATE_SKIPPED").setBooleanValue(false);
        this.installFinished = true;

        // Close after a few seconds
        this.scheduleDismiss();
    }

    //------------------------------------------------------------------------------------------------

    // Private Methods

    /**
     * Closes this controller after a few seconds
     */
    private void scheduleDismiss()
    {
        // Schedule
        new Handler().postDelayed(() -> this.dismiss(), 2000);
    }

    /**
     * Closes this controller
     */
    private void dismiss()
    {
        // Every close path (later, skip, cancel, error, finished) runs through here. All but a
        // finished install set IS_FIRMWARE_UPDATE_SKIPPED to true.
        HWSettings settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        if (!this.installFinished)
        {
            settings.getPropertyRecord("IS_FIRMWARE_UPDATE_SKIPPED").setBooleanValue(true);
        }

        // If attach never set a listener, the hosting activity is used instead, which the cast
        // requires to be an HCCoreAppActivity. With no activity, nothing is sent.
        if (this.listener == null) {
            this.listener = (HCCoreAppActivity) this.getActivity();
        }

        if (this.listener != null)
        {
            // The red-marker action goes out before the back action that leaves this screen.
            this.listener.onAction(ACTION_SHOW_RED_MARKER);
            this.listener.onAction("HCMessagePatternControllerAction_Back");
        }
    }


}
