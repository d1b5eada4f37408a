package com.renrovel.cast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider for the external screen's brightness (0..100); tells its listener each change the user makes.
 */
public class HCExternalScreenBrightnessSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface BrightnessChangeListener {
        void onBrightnessChanged(int brightness);
    }

    private BrightnessChangeListener listener;

    public HCExternalScreenBrightnessSlider(Context context) {
        this(context, null);
    }

    public HCExternalScreenBrightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setBrightness(int brightness) {
        setProgress(brightness);
    }

    public void setBrightnessChangeListener(BrightnessChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onBrightnessChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
