/*
 * Dashboard widget for sharing the device location, showing a status line, a share link and a
 * button to pass that link on. The views are built in onAttached. The status, link and share
 * button stay invisible until the share helper reports a ticket. setPageManager takes the
 * geolocator and share helper from the activity's data context and starts the geolocator. Both the
 * helper's listener callbacks and a main-thread refresh loop call updateShareState. That method
 * reads mShareHelper without a null check, so setPageManager must run before the first refresh,
 * one second after attach.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovel.cast.BLL.ShareLocation.BrirotoWrapper;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;

import java.util.TimerTask;

import objc.HWCore.jni.HWDataContext;
import objc.HWGeoCore.jni.HWGeoLocator;

public class HCDashboardShareLocationView extends HCDashboardWidgetView {
    private ConstraintLayout mShareLayout;
    private Button mLocationButton;
    private Button mShareButton;
    private TextView mStatus;
    private TextView mLinkText;
    private HWGeoLocator mGeoLocator;
    private LocationShareHelper mShareHelper;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // Refreshes the sharing state and reschedules itself every 3 seconds
    private TimerTask mRefreshTask = new TimerTask() {
        @Override
        public void run() {
            updateShareState();
            // Reposting itself keeps the refresh loop running until onViewRemoved or
            // onDetachedFromWindow removes the
            // pending callback. The TimerTask is only used as a Runnable on the main-thread
            // handler, never scheduled on a Timer, so its view updates run on the UI thread.
            mHandler.postDelayed(mRefreshTask, 3000);
        }
    };

    public HCDashboardShareLocationView(Context context) {
        super(context);
    }

    public HCDashboardShareLocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // A null root means the XML root's layout params are dropped, which is why they are set by
        // hand before addView.
        mShareLayout = (ConstraintLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.controller_hcdashboard_sharelocation, null, false);

        mLocationButton = (Button) mShareLayout.findViewById(R.id.share_location_button);
        mShareButton = (Button) mShareLayout.findViewById(R.id.b_share);
        mStatus = (TextView) mShareLayout.findViewById(R.id.glymps_status);
        mLinkText = (TextView) mShareLayout.findViewById(R.id.glymps_link);
        // The views are only transparent, not gone, so they can still take touches; the share
        // listener therefore checks that a link exists.
        mStatus.setAlpha(0.0f);
        mShareButton.setAlpha(0.0f);
        mLinkText.setAlpha(0.0f);

        mLocationButton.setOnClickListener(view -> toggleShare());

        mShareButton.setOnClickListener((view) -> {
            // Nothing is sent while the link text is empty, for example before any ticket has
            // arrived.
            if (!TextUtils.isEmpty(mLinkText.getText().toString())) {
                final Intent lsIntent = new Intent();
                // NEW_TASK is required because the chooser is started from the application context
                // rather than an Activity.
                lsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lsIntent.setAction(Intent.ACTION_SEND);

                lsIntent.putExtra(Intent.EXTRA_TEXT, mLinkText.getText().toString());
                lsIntent.setType("text/plain");

                getContext().getApplicationContext().startActivity(lsIntent);
            }
        });

        mShareLayout.setBackgroundColor(Color.BLACK);
        mShareLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        addView(mShareLayout);

        // The first refresh runs one second after attach; from then on the task reposts itself.
        mHandler.postDelayed(mRefreshTask, 1000);
    }


    @Override
    public void setDataContext(HWDataContext dataContext) {
        super.setDataContext(dataContext);
    }

    @Override
    public void setPageManager(ControllerListener pageManager) {
        super.setPageManager(pageManager);

        // pageManager must be an HCCoreAppActivity or this cast throws; both objects are fetched
        // by fixed string keys.
        mGeoLocator = (HWGeoLocator) ((HCCoreAppActivity) pageManager).getDataContext().get("CommonDataContextKeyGeoLocator");
        mShareHelper = (LocationShareHelper) ((HCCoreAppActivity) pageManager).getDataContext().get("CommonDataContextKeyHCGlypmseShareHelper");
        // Ticket arrival and loss both re-render at once instead of waiting for the next
        // three-second tick.
        mShareHelper.setListener(new LocationShareHelper.ShareListener() {
            @Override
            public void onTicketReady() {
                updateShareState();
            }

            @Override
            public void onTicketMissing() {
                updateShareState();
            }
        });

        // Without a geolocator in the data context, sharing is still wired up but no location
        // service is started.
        if (mGeoLocator != null) {
            mGeoLocator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "dash_share_location");
        }
    }


    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Removing any child stops the refresh loop, not only removal of this widget's layout.
        mHandler.removeCallbacks(mRefreshTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRefreshTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void setStatic() {
        super.setStatic();
    }

    @Override
    public void setDimanic() {
        super.setDimanic();
    }

    private void toggleShare() {
        // Without a network a short toast is shown and the helper is never touched.
        if (!HCApplication.instance.isNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mShareHelper == null) {
            return;
        }

        // Every tap calls the helper's start; the button label is changed only by
        // updateShareState.
        mShareHelper.start();
    }

    /**
     * Fades the status, link and share button in or out over 400 ms depending on hasTicket, and
     * sets the location button label to match.
     */
    private void updateShareState() {
        if (mShareHelper.hasTicket()) {
            mStatus.setText(mShareHelper.getFollowingText());
            mStatus.animate().alpha(1.0f).setDuration(400).start();
            mShareButton.animate().alpha(1.0f).setDuration(400).start();
            mLinkText.setText(mShareHelper.getStatusText());
            mLinkText.animate().alpha(1.0f).setDuration(400).start();

            // The button is looked up again from the inflated layout on each update and only
            // relabelled if found.
            mLocationButton = (Button) mShareLayout.findViewById(R.id.share_location_button);

            if (mLocationButton != null) {
                mLocationButton.setText(R.string.briroto_stop_sharing);
            }
        } else {
            mStatus.animate().alpha(0).setDuration(400).start();
            mStatus.setText(mShareHelper.getFollowingText());
            mShareButton.animate().alpha(0).setDuration(400).start();
            mLinkText.animate().alpha(0).setDuration(400).start();

            mLocationButton = (Button) mShareLayout.findViewById(R.id.share_location_button);

            if (mLocationButton != null) {
                // With no ticket, the button is enabled only once the messaging platform's history
                // has loaded.
                mLocationButton.setEnabled(BrirotoWrapper.getInstance().getPlatform().getMessageManager().isHistoryLoaded());
                mLocationButton.setText(R.string.title_briroto_button);
            }
        }
    }

    /**
     * No static image or title resource is given; 0 is returned for both.
     */
    @Override
    public int getStaticImage() {
        return 0;
    }

    @Override
    public int getStaticTitle() {
        return 0;
    }
}
