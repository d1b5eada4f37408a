/*
 * Routes the locator to the device's own positioning: start installs the shared
 * AndroidLocationProvider instance on the locator. The panel inflates a layout holding one text
 * view, binds it, and unbinds it on detach.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrovel.cast.android.R;

import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeoLocator;

public class FakeLocatorRealPanel extends FakeLocatorPanel {
    @BindView(R.id.real_location_button) TextView _realPanelText;

    private Unbinder unbinder;
    /**
     * Holds the shared instance obtained in start; nothing else in this class reads it.
     */
    private AndroidLocationProvider locationProvider;

    public FakeLocatorRealPanel(Context context) {
        super(context);
        setupViews();
    }

    public FakeLocatorRealPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FakeLocatorRealPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @Override
    public void start(HWGeoLocator locator, Context context) {
        // The shared instance is fetched on each start, so this field always refers to the same
        // provider the locator was given.
        locationProvider = AndroidLocationProvider.getSharedInstance();
        locator.setLocationProvider(locationProvider);
    }

    /**
     * Does nothing, so the shared provider stays installed on the locator until another panel's
     * start replaces it.
     */
    @Override
    public void stop() {

    }

    private void setupViews() {
        //Bind Views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.fake_locator_real_panel, this, true);
        // The returned view is this panel itself, because the layout is attached to it.
        this.unbinder = ButterKnife.bind(this, view);
    }


    /**
     * Unlike the other panels, this one keeps unbinder after unbinding and has no rebinding on
     * attach. A later detach therefore unbinds the spent binding again, which throws
     * IllegalStateException that is printed and ignored, and _realPanelText stays null after a
     * reattach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            this.unbinder.unbind();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
